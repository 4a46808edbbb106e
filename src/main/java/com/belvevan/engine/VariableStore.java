/*
 * Keeps user variables by name and builds a combined map that adds current date fields and a
 * random number. Only the user variables are saved to and loaded from JSON.
 */
package com.belvevan.engine;

import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class VariableStore implements JSONCoding {

    public Map<String, Object> userVariables = new HashMap<String, Object>();

    public VariableStore() {
    }

    public VariableStore(JSONCoder coder) {

        // A stored value that is not a map leaves the empty default in place.
        Object map = coder.decodeValueForKey("userVariables");
        if (map instanceof Map) {
            userVariables = (Map<String, Object>)map;
        }
    }

    public void updateInputValue(Object value, String name)
    {
        userVariables.put(name, value);
    }

    public Map<String, Object> dateVariables()
    {
        Map<String, Object> map = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        map.put("DTR_MONTH", calendar.get(Calendar.MONTH)); // 0 - 11
        map.put("DTR_DAY", calendar.get(Calendar.DAY_OF_MONTH)); // 1-31
        map.put("DTR_WEEKDAY", calendar.get(Calendar.DAY_OF_WEEK)); // 1-7: Sunday-Saturday
        // HOUR is the 12-hour field, so afternoon hours repeat 0-11 with no AM/PM marker.
        map.put("DTR_HOUR", calendar.get(Calendar.HOUR)); // 0 - 11
        map.put("DTR_MINUTE", calendar.get(Calendar.MINUTE)); // 0 - 59
        return map;
    }

    /**
     * This pulls together all the state-general variables such as dates and random numbers
     */
    Map<String, Object> allVariables() {
        Map<String, Object> generalVariables = dateVariables();
        // Each call draws from a new Random, giving a value from 0 to 99.
        generalVariables.put("DTR_RANDOM", new Random().nextInt(100)); // 0 - (n-1)

        // User variables are added last, so one with the same name as a DTR_ key overrides the
        // built-in value.
        generalVariables.putAll(userVariables);

        return generalVariables;
    }

    @Override
    public boolean isJSONIdentifiable() {
        return false;
    }

    @Override
    public void encodeJSON(JSONCoder coder) {
        coder.encodeValue(userVariables, "userVariables");
    }
}
