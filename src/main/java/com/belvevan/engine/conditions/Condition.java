/*
 * Wraps a predicate format string that can be stored as JSON and evaluated against an object and a
 * map of variables. Evaluation goes through getPredicate, which builds a fresh JPredicate from the
 * format on each call, so each result depends on the format string and the arguments.
 */
package com.belvevan.engine.conditions;

import com.belvevan.JPredicate;
import com.belvevan.ParseException;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

import java.util.Map;

public class Condition implements JSONCoding {

    String format;
    JPredicate predicate = null;

    public JPredicate getPredicate()
    {
        return new JPredicate(format);
    }

    public Condition(JSONCoder decoder)
    {
        this.format = decoder.decodeStringForKeyWithDefault("format", "");
    }

    public Condition(String format)
    {
        this.format = format;
    }

    public boolean evaluateWithObject(Object obj, Map<String, Object> variables) throws ParseException {
        return getPredicate().evaluateWithObject(obj, variables);
    }

    public boolean evaluateWithVariables(Map<String, Object> variables) throws ParseException {
        // Passes null as the object, so only the variables map is given to the predicate; a
        // ParseException from it is passed on to the caller.
        return evaluateWithObject(null, variables);
    }

    @Override
    public String toString() {
        return "Condition{" +
                "format='" + format + '\'' +
                '}';
    }

    @Override
    public void encodeJSON(JSONCoder encoder) {
        encoder.encodeString(format, "format");
    }

    @Override
    public boolean isJSONIdentifiable() {
        return false;
    }
}
