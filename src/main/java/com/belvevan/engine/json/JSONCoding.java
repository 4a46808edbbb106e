/*
 * Objects a JSONCoder writes through encodeJSON; identifiable ones are written once, then by
 * reference.
 */
package com.belvevan.engine.json;

import java.util.ArrayList;

public interface JSONCoding {
    String JSONTypeName = "JSONCoding";
    ArrayList<Class<? extends JSONCoding>> JSONSubTypes = new ArrayList<>();

    boolean isJSONIdentifiable();

    void encodeJSON(JSONCoder coder);
}
