/*
 * Evaluates boolean predicates written as text against an object and a map of named variables. On
 * the first evaluation, Parser splits the format into tokens and builds a tree of Node objects
 * (Comparison, Not, Compound, Constant), and the root is then cached. Each Comparison reads its
 * two Expression values (a constant, a variable from the map, or a key path read off the object by
 * reflection) and passes them to compare. Parse errors surface as ParseException with the
 * character offset and the whole format.
 */
package com.belvevan;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A predicate written as a format string, as the tour data's transition rules are. For example
 * {@code $DTR_HOUR >= 6 AND $DTR_HOUR < 12} or {@code NOT ($choice == "left" || $choice == 'right')}.
 *
 * <p>Operands are {@code $name} variables, key paths on the evaluated object ({@code name},
 * {@code a.b}), numbers, quoted strings, {@code TRUE}/{@code YES}, {@code FALSE}/{@code NO} and
 * {@code NULL}/{@code NIL}. Comparisons are {@code ==} ({@code =}), {@code !=} ({@code <>}),
 * {@code <}, {@code <=} ({@code =<}), {@code >} and {@code >=} ({@code =>}). Predicates combine
 * with {@code NOT} ({@code !}), then {@code AND} ({@code &&}), then {@code OR} ({@code ||}), and
 * parentheses; {@code TRUEPREDICATE} and {@code FALSEPREDICATE} are constant. Keywords are case
 * insensitive.
 *
 * <p>The format is parsed on the first evaluation and the parsed form is kept.
 */
public class JPredicate {

    /**
     * Kept so that toString can return the text exactly as given.
     */
    private final String format;
    /**
     * Null until the first successful parse. A failed parse leaves it null, so each later call
     * parses again and throws the same error.
     */
    private Node root;

    public JPredicate(String format) {
        this.format = format;
    }

    /**
     * A variable missing from the map, or a key path the object does not have, reads as null.
     */
    public boolean evaluateWithObject(Object obj, Map<String, Object> variables) throws ParseException {
        // The object and variables play no part in parsing, so one tree serves every later call
        // with different inputs.
        if (root == null) {
            root = new Parser(format).parse();
        }
        return root.evaluate(obj, variables);
    }

    @Override
    public String toString() {
        return format;
    }

    //----------------------------------------------------------------------------------------------
    // Comparison rules

    /**
     * Numbers compare by value whatever their boxed type; a boolean counts as 1 or 0 against a
     * number. Strings compare with strings. Null equals only null, and orders with nothing.
     */
    static boolean compare(String operator, Object left, Object right) {
        // Only the normalized operators reach here, because the tokenizer rewrites "=", "<>", "=<"
        // and "=>" to their canonical forms.
        if (operator.equals("==")) {
            return valuesEqual(left, right);
        }
        if (operator.equals("!=")) {
            return !valuesEqual(left, right);
        }

        int order;
        // Each side is converted with the other side in view, so a boolean becomes 1 or 0 only
        // against a number. For example, compare("==", true, 1L) gives 1.0 == 1.0, which is true.
        Double leftNumber = numericValue(left, right);
        Double rightNumber = numericValue(right, left);
        // Long and Double compare by value. For example, compare("<", 5L, 6.5) gives
        // Double.compare(5.0, 6.5) = -1, which is true.
        if (leftNumber != null && rightNumber != null) {
            order = Double.compare(leftNumber, rightNumber);
        } else if (left instanceof String && right instanceof String) {
            order = ((String) left).compareTo((String) right);
        } else {
            // Mixed or non-orderable pairs, such as a null, two booleans, or a string against a
            // number, make every ordering comparison false rather than throwing.
            return false;
        }

        switch (operator) {
            case "<": return order < 0;
            case "<=": return order <= 0;
            case ">": return order > 0;
            // Only ">=" can reach the default case, because the four ordering operators are the
            // only other normalized tokens.
            default: return order >= 0;
        }
    }

    private static boolean valuesEqual(Object left, Object right) {
        // Both null gives true; one null gives false. This keeps equals from ever being called on
        // null.
        if (left == null || right == null) {
            return left == right;
        }
        Double leftNumber = numericValue(left, right);
        Double rightNumber = numericValue(right, left);
        if (leftNumber != null && rightNumber != null) {
            // Numeric equality ignores the boxed type, so 2L equals 2.0, which Long.equals would
            // reject.
            return leftNumber.doubleValue() == rightNumber.doubleValue();
        }
        // Covers strings and booleans. For example, true == true holds here, because with no
        // number on either side neither value is converted.
        return left.equals(right);
    }

    /**
     * The value as a number, or null when it is not one. A boolean is a number only when the other
     * side is a number.
     */
    private static Double numericValue(Object value, Object other) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // Without a number opposite, a boolean stays non-numeric and falls through to equals, or
        // to false for orderings.
        if (value instanceof Boolean && other instanceof Number) {
            return ((Boolean) value) ? 1.0 : 0.0;
        }
        return null;
    }

    /**
     * Follows the key path through maps, public fields and public getters; null where it breaks.
     */
    static Object valueForKeyPath(Object obj, String keyPath) {
        Object value = obj;
        // "a.b" splits into the keys "a" and "b", each read from the previous value. A path
        // without dots is a single lookup.
        for (String key : keyPath.split("\\.")) {
            // A null at any step ends the walk with null instead of reading a key from null.
            if (value == null) {
                return null;
            }
            value = valueForKey(value, key);
        }
        return value;
    }

    private static Object valueForKey(Object obj, String key) {
        // A map is read only by get, so a missing key and a key mapped to null both give null.
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).get(key);
        }
        try {
            // getField finds public fields only, including inherited public ones. A missing or
            // inaccessible field falls through to the getters.
            Field field = obj.getClass().getField(key);
            return field.get(obj);
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }
        // For "name", this builds "Name", so the getters tried are getName and then isName.
        String capitalized = Character.toUpperCase(key.charAt(0)) + key.substring(1);
        // Only public methods without parameters match. An exception thrown inside the getter is
        // also a ReflectiveOperationException, so it moves on to the next name and can end in
        // null.
        for (String name : new String[] { "get" + capitalized, "is" + capitalized }) {
            try {
                Method method = obj.getClass().getMethod(name);
                return method.invoke(obj);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }

    //----------------------------------------------------------------------------------------------
    // Parsed form

    private interface Node {
        boolean evaluate(Object obj, Map<String, Object> variables);
    }

    private interface Expression {
        Object value(Object obj, Map<String, Object> variables);
    }

    /**
     * Serves both as a value and as the TRUEPREDICATE or FALSEPREDICATE node. The parser builds
     * node Constants only from those two keywords, so evaluate always finds a Boolean there.
     */
    private static final class Constant implements Node, Expression {
        final Object value;

        Constant(Object value) {
            this.value = value;
        }

        @Override
        public boolean evaluate(Object obj, Map<String, Object> variables) {
            return (Boolean) value;
        }

        @Override
        public Object value(Object obj, Map<String, Object> variables) {
            return value;
        }
    }

    private static final class Variable implements Expression {
        final String name;

        Variable(String name) {
            this.name = name;
        }

        @Override
        public Object value(Object obj, Map<String, Object> variables) {
            // A null variables map makes every variable read as null, so "$x == NULL" is true.
            return variables != null ? variables.get(name) : null;
        }
    }

    private static final class KeyPath implements Expression {
        final String keyPath;

        KeyPath(String keyPath) {
            this.keyPath = keyPath;
        }

        @Override
        public Object value(Object obj, Map<String, Object> variables) {
            return valueForKeyPath(obj, keyPath);
        }
    }

    private static final class Comparison implements Node {
        final Expression left;
        final String operator;
        final Expression right;

        Comparison(Expression left, String operator, Expression right) {
            this.left = left;
            this.operator = operator;
            this.right = right;
        }

        @Override
        public boolean evaluate(Object obj, Map<String, Object> variables) {
            return compare(operator, left.value(obj, variables), right.value(obj, variables));
        }
    }

    private static final class Not implements Node {
        final Node operand;

        Not(Node operand) {
            this.operand = operand;
        }

        @Override
        public boolean evaluate(Object obj, Map<String, Object> variables) {
            return !operand.evaluate(obj, variables);
        }
    }

    private static final class Compound implements Node {
        final boolean isAnd;
        final List<Node> operands;

        Compound(boolean isAnd, List<Node> operands) {
            this.isAnd = isAnd;
            this.operands = operands;
        }

        @Override
        public boolean evaluate(Object obj, Map<String, Object> variables) {
            // Short-circuits on the first operand that disagrees with the operator. For AND, the
            // first false returns false. For OR, isAnd is false, so the first true returns true.
            // If no operand disagrees, the result is true for AND and false for OR.
            for (Node operand : operands) {
                if (operand.evaluate(obj, variables) != isAnd) {
                    return !isAnd;
                }
            }
            return isAnd;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Parser

    private enum TokenType { LeftParen, RightParen, Operator, And, Or, Not, Variable, Identifier, Number, String, End }

    private static final class Token {
        final TokenType type;
        final String text;
        /**
         * The character offset of the token's first character in the format, used in error
         * messages.
         */
        final int position;

        Token(TokenType type, String text, int position) {
            this.type = type;
            this.text = text;
            this.position = position;
        }
    }

    /**
     * Recursive descent over: or := and (OR and)*; and := not (AND not)*; not := NOT not | primary;
     * primary := ( or ) | TRUEPREDICATE | FALSEPREDICATE | expression operator expression.
     */
    private static final class Parser {
        final String format;
        final List<Token> tokens;
        /**
         * The next unread token. Every rule advances it only after peek has shown a token other
         * than End, so peek never reads past the End token that tokenize appends.
         */
        int index = 0;

        Parser(String format) throws ParseException {
            this.format = format;
            // A null format tokenizes as empty text, which then fails at parse time with
            // "Unexpected end of format".
            this.tokens = tokenize(format == null ? "" : format);
        }

        Node parse() throws ParseException {
            Node node = parseOr();
            // Rejects trailing text after a complete predicate, such as the second comparison in
            // "$a == 1 $b == 2".
            if (peek().type != TokenType.End) {
                throw error("Unexpected '" + peek().text + "'");
            }
            return node;
        }

        private Node parseOr() throws ParseException {
            List<Node> operands = new ArrayList<>();
            operands.add(parseAnd());
            while (peek().type == TokenType.Or) {
                index++;
                operands.add(parseAnd());
            }
            // A single operand is returned without a wrapper, so "$a == 1" parses straight to a
            // Comparison.
            return operands.size() == 1 ? operands.get(0) : new Compound(false, operands);
        }

        private Node parseAnd() throws ParseException {
            List<Node> operands = new ArrayList<>();
            operands.add(parseNot());
            while (peek().type == TokenType.And) {
                index++;
                operands.add(parseNot());
            }
            // Because AND is parsed inside OR, "a == 1 OR b == 2 AND c == 3" groups as a == 1 OR
            // (b == 2 AND c == 3).
            return operands.size() == 1 ? operands.get(0) : new Compound(true, operands);
        }

        private Node parseNot() throws ParseException {
            if (peek().type == TokenType.Not) {
                index++;
                // Recursion allows stacked negations such as "NOT NOT $x == 1". NOT binds tighter
                // than AND, so "NOT a == 1 AND b == 2" negates only a == 1.
                return new Not(parseNot());
            }
            return parsePrimary();
        }

        private Node parsePrimary() throws ParseException {
            Token token = peek();
            if (token.type == TokenType.LeftParen) {
                index++;
                // Parentheses group predicates only, not values. In "($x) == 1", the inner parse
                // stops at ")" and fails with "Expected a comparison operator".
                Node node = parseOr();
                if (peek().type != TokenType.RightParen) {
                    throw error("Expected ')'");
                }
                index++;
                return node;
            }
            if (token.type == TokenType.Identifier) {
                // Locale.US keeps case folding of keywords the same on every device locale.
                String keyword = token.text.toUpperCase(Locale.US);
                if (keyword.equals("TRUEPREDICATE") || keyword.equals("FALSEPREDICATE")) {
                    index++;
                    return new Constant(keyword.equals("TRUEPREDICATE"));
                }
            }

            // Every other primary must be a full comparison, so a bare value such as "$flag" is
            // rejected rather than tested for truth.
            Expression left = parseExpression();
            Token operator = peek();
            if (operator.type != TokenType.Operator) {
                throw error("Expected a comparison operator");
            }
            index++;
            Expression right = parseExpression();
            return new Comparison(left, operator.text, right);
        }

        private Expression parseExpression() throws ParseException {
            Token token = peek();
            switch (token.type) {
                case Variable:
                    index++;
                    return new Variable(token.text);
                case Number:
                    index++;
                    return new Constant(parseNumber(token));
                case String:
                    index++;
                    return new Constant(token.text);
                case Identifier:
                    index++;
                    // Any other identifier is a key path. Value keywords match in any case, so
                    // "yes", "Nil" and "TRUE" are all recognised.
                    switch (token.text.toUpperCase(Locale.US)) {
                        case "TRUE":
                        case "YES":
                            return new Constant(Boolean.TRUE);
                        case "FALSE":
                        case "NO":
                            return new Constant(Boolean.FALSE);
                        case "NULL":
                        case "NIL":
                            return new Constant(null);
                        // The predicate keywords are valid only in predicate position, not as
                        // operands of a comparison.
                        case "TRUEPREDICATE":
                        case "FALSEPREDICATE":
                            throw error("'" + token.text + "' is not a value");
                        default:
                            return new KeyPath(token.text);
                    }
                default:
                    throw error(token.type == TokenType.End ? "Unexpected end of format" : "Unexpected '" + token.text + "'");
            }
        }

        private Number parseNumber(Token token) throws ParseException {
            try {
                // "6" becomes a Long and "6.5" a Double. Either compares by value in compare.
                if (token.text.contains(".")) {
                    return Double.valueOf(token.text);
                }
                return Long.valueOf(token.text);
            } catch (NumberFormatException e) {
                throw error("Bad number '" + token.text + "'");
            }
        }

        private Token peek() {
            return tokens.get(index);
        }

        private ParseException error(String message) {
            // Reports the offset of the token after the cursor, or the End token's offset, which
            // is the format's length.
            return new ParseException(message + " at " + peek().position + " in '" + format + "'");
        }

        private static List<Token> tokenize(String s) throws ParseException {
            List<Token> tokens = new ArrayList<>();
            int i = 0;
            // Each branch either consumes at least one character or throws, so the loop always
            // ends.
            while (i < s.length()) {
                char c = s.charAt(i);
                int start = i;
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '(') {
                    tokens.add(new Token(TokenType.LeftParen, "(", i++));
                } else if (c == ')') {
                    tokens.add(new Token(TokenType.RightParen, ")", i++));
                } else if (s.startsWith("&&", i)) {
                    tokens.add(new Token(TokenType.And, "&&", i));
                    i += 2;
                } else if (s.startsWith("||", i)) {
                    tokens.add(new Token(TokenType.Or, "||", i));
                    i += 2;
                } else if ("=!<>".indexOf(c) >= 0) {
                    String operator = operatorAt(s, i);
                    if (operator == null) {
                        if (c != '!') {
                            throw new ParseException("Bad operator at " + i + " in '" + s + "'");
                        }
                        tokens.add(new Token(TokenType.Not, "!", i++));
                    } else {
                        i += operator.length();
                        tokens.add(new Token(TokenType.Operator, normalizedOperator(operator), start));
                    }
                } else if (c == '"' || c == '\'') {
                    StringBuilder text = new StringBuilder();
                    i++;
                    // A backslash makes the next character literal, so 'it\'s' yields it's. A
                    // trailing backslash at the very end is kept as-is, and the string is then
                    // reported unterminated.
                    while (i < s.length() && s.charAt(i) != c) {
                        if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                            i++;
                        }
                        text.append(s.charAt(i++));
                    }
                    if (i >= s.length()) {
                        throw new ParseException("Unterminated string at " + start + " in '" + s + "'");
                    }
                    i++;
                    tokens.add(new Token(TokenType.String, text.toString(), start));
                } else if (Character.isDigit(c) || ((c == '-' || c == '.') && i + 1 < s.length() && (Character.isDigit(s.charAt(i + 1)) || s.charAt(i + 1) == '.'))) {
                    i++;
                    // Letters are swallowed too, so "12abc" or "1.2.3" form one Number token,
                    // which parseNumber then rejects.
                    while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                        i++;
                    }
                    tokens.add(new Token(TokenType.Number, s.substring(start, i), start));
                } else if (c == '$' || Character.isLetter(c) || c == '_') {
                    i++;
                    // Identifiers may contain dots to form key paths, but variable names may not,
                    // so "$a.b" reads as the variable "a" followed by an unexpected ".b" token.
                    while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_'
                            || (c != '$' && s.charAt(i) == '.'))) {
                        i++;
                    }
                    String word = s.substring(start, i);
                    // The "$" is dropped, so the map lookup uses the bare name. "$" alone is an
                    // error.
                    if (c == '$') {
                        if (word.length() == 1) {
                            throw new ParseException("Missing variable name at " + start + " in '" + s + "'");
                        }
                        tokens.add(new Token(TokenType.Variable, word.substring(1), start));
                    } else {
                        switch (word.toUpperCase(Locale.US)) {
                            case "AND": tokens.add(new Token(TokenType.And, word, start)); break;
                            case "OR": tokens.add(new Token(TokenType.Or, word, start)); break;
                            case "NOT": tokens.add(new Token(TokenType.Not, word, start)); break;
                            default: tokens.add(new Token(TokenType.Identifier, word, start));
                        }
                    }
                } else {
                    throw new ParseException("Unexpected '" + c + "' at " + i + " in '" + s + "'");
                }
            }
            // The sentinel lets peek run safely after the last real token and gives end-of-input
            // errors an offset.
            tokens.add(new Token(TokenType.End, "", s.length()));
            return tokens;
        }

        private static String operatorAt(String s, int i) {
            // Two-character operators come first, so "<=" is not read as "<" followed by a stray
            // "=".
            for (String operator : new String[] { "==", "!=", "<>", "<=", "=<", ">=", "=>", "<", ">", "=" }) {
                if (s.startsWith(operator, i)) {
                    return operator;
                }
            }
            return null;
        }

        /**
         * Rewrites the alternative spellings so that compare only ever sees ==, !=, <, <=, > and
         * >=.
         */
        private static String normalizedOperator(String operator) {
            switch (operator) {
                case "=": return "==";
                case "<>": return "!=";
                case "=<": return "<=";
                case "=>": return ">=";
                default: return operator;
            }
        }
    }
}
