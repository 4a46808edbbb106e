package com.belvevan;

/**
 * Thrown when a predicate's format string cannot be parsed.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
