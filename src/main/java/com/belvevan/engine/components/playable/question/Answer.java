/*
 * Holds one selectable answer, a display title plus a value of any type, and converts it to and
 * from JSON under the keys "title" and "value".
 */
package com.belvevan.engine.components.playable.question;

import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

public class Answer implements JSONCoding {

    public String title;
    public Object value;

    public Answer(String title, Object value)
    {
        this.title = title;
        this.value = value;
    }

    public Answer(JSONCoder decoder)
    {
        this.title = decoder.decodeStringForKeyWithDefault("title", "");
        // A missing value decodes as the boolean false, and a missing title as an empty string.
        this.value = decoder.decodeValueForKeyWithDefault("value", false);
    }

    @Override
    public void encodeJSON(JSONCoder encoder) {
        encoder.encodeString(title, "title");
        encoder.encodeValue(value, "value");
    }

    @Override
    public boolean isJSONIdentifiable() {
        return false;
    }
}
