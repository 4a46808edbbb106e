/*
 * Evaluates transition rules by building a Transition with a null source, a bare "Bridge" segment
 * as destination and a Condition parsed from a format string, then evaluating it against a fixed
 * variable map. holds() goes through Transition, which treats a rule that does not parse as true.
 * badFormats therefore calls Condition directly to see the ParseException. The cases cover
 * comparison operators and their alias spellings, boolean connectives with their precedence, and
 * malformed input.
 */
package com.belvevan.engine;

import android.app.Application;

import com.belvevan.ParseException;
import com.belvevan.engine.conditions.Condition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Transition rules: predicate formats evaluated against the destination segment and the scene's
 * variables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransitionTest {

    /**
     * A segment made with only a name; key paths written without $ are read from it, so name is
     * "Bridge".
     */
    private final Segment bridge = new Segment("Bridge");
    private final Map<String, Object> variables = new HashMap<>();

    public TransitionTest() {
        // As the tour JSON and the engine give them: JSON numbers arrive as Double, the engine's
        // date variables as Integer, answers as any JSON value.
        variables.put("count", 3.0);
        // An Integer compared with Double literals such as 8 and 10 in the tests below, so numeric
        // comparisons must go by value, not by boxed type.
        variables.put("DTR_HOUR", 9);
        variables.put("choice", "left");
        variables.put("audio", true);
        // a = 1, b = 0 and c = 0 feed the logic and precedence cases.
        variables.put("a", 1.0);
        variables.put("b", 0.0);
        variables.put("c", 0.0);
    }

    /**
     * The source is null because evaluation only needs the destination segment and the variables.
     */
    private boolean holds(String format) {
        return new Transition(null, bridge, new Condition(format)).evaluateWithVariables(variables);
    }

    @Test
    public void comparisons() {
        assertTrue(holds("$count == 3"));
        // The single "=" is accepted as equality, just as "<>" (asserted next), "=<" and "=>" are
        // accepted as aliases below.
        assertTrue(holds("$count = 3.0"));
        assertTrue(holds("$DTR_HOUR != 10"));
        assertFalse(holds("$DTR_HOUR <> 9"));
        assertTrue(holds("$count < 4"));
        assertFalse(holds("$count < 3"));
        assertTrue(holds("$count <= 3"));
        assertTrue(holds("$count =< 3"));
        assertFalse(holds("$count > 3"));
        assertTrue(holds("$DTR_HOUR > 8"));
        assertTrue(holds("$count >= 3"));
        assertFalse(holds("$count => 4"));
        assertTrue(holds("-1 < $count"));

        assertTrue(holds("$choice == 'left'"));
        // Double-quoted string literals parse as well as single-quoted ones.
        assertFalse(holds("$choice == \"right\""));
        // Strings compare in order: "left" sorts before "right".
        assertTrue(holds("$choice < 'right'"));
        // A string compared with a number is false rather than an error.
        assertFalse(holds("$choice == 3"));

        assertTrue(holds("$audio == YES"));
        assertTrue(holds("$audio == true"));
        assertFalse(holds("$audio == NO"));
        // A boolean true equals the number 1.
        assertTrue(holds("$audio == 1"));

        // A missing variable equals nil, but it is neither NO nor comparable with a number.
        assertTrue("a variable not set is nil", holds("$unanswered == nil"));
        assertFalse(holds("$unanswered == NO"));
        assertFalse(holds("$unanswered < 1"));

        assertTrue("key paths read the destination segment", holds("name == 'Bridge'"));
        // A Segment built with only a name has no positive duration.
        assertFalse(holds("duration > 0"));
    }

    @Test
    public void logicAndPrecedence() {
        assertTrue(holds("TRUEPREDICATE"));
        assertFalse(holds("FALSEPREDICATE"));
        assertTrue(holds("NOT FALSEPREDICATE"));
        assertTrue(holds("$a == 1 AND $b == 0"));
        assertFalse(holds("$a == 1 AND $b == 1"));
        assertTrue(holds("$a == 0 OR $b == 0"));
        assertFalse(holds("$a == 0 || $b == 1"));
        assertTrue(holds("!($a == 0) && $b == 0"));
        assertTrue(holds("not ($a == 0) and $b == 0"));

        // AND binds tighter than OR, NOT tighter than AND; parentheses regroup.
        assertTrue(holds("$a == 1 OR $b == 1 AND $c == 1"));
        // With AND binding tighter, the first line reads a==1 OR (b==1 AND c==1), which is true OR
        // false, so true. Parenthesised here, it becomes true AND false, so false.
        assertFalse(holds("($a == 1 OR $b == 1) AND $c == 1"));
        // NOT applies to a==1 alone, giving false AND false; the next line negates (true AND
        // false) and gets true.
        assertFalse(holds("NOT $a == 1 AND $b == 1"));
        assertTrue(holds("NOT ($a == 1 AND $b == 1)"));
    }

    @Test
    public void badFormats() {
        for (String format : new String[] { "", "$a", "$a ==", "== 1", "$a == 1 AND", "($a == 1", "$a == 1)",
                "$a 1", "$a == 'open", "$ == 1", "$a == 1 $b == 0", "$a === 1", "$a == 1.2.3", "TRUEPREDICATE == 1" }) {
            // Each bad format must throw ParseException, and its message must quote the offending
            // format text.
            ParseException e = assertThrows(format, ParseException.class,
                    () -> new Condition(format).evaluateWithVariables(variables));
            assertTrue(e.getMessage(), e.getMessage().contains(format));
        }
        // A transition whose rule does not parse stays open, as Transition documents.
        assertTrue(holds("$a =="));
    }
}
