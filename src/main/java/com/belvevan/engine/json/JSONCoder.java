/*
 * Converts between objects and nested maps of JSON values. Encode calls fill the current
 * properties map and decode calls read from it, while JSONString and the String constructor cross
 * to and from text through Gson. Nested objects are handled by swapping the properties field for a
 * fresh or child map while the object's encodeJSON or its JSONCoder constructor runs, then
 * restoring the outer map, so all encoding and decoding share one mutable cursor. Classes
 * registered with registerType are tagged with $type on output and resolved back to that class on
 * input. Identifiable objects carry an $id taken from their hashCode the first time they are
 * written and a $ref afterwards, and the references map of the same coder links them back when
 * decoding.
 */
package com.belvevan.engine.json;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class JSONCoder {
    /**
     * The map currently being written or read; nested object and array calls temporarily replace
     * it and then put the outer map back.
     */
    protected Map<String, Object> properties;
    final String ObjectTypeKey = "$type";
    final String ObjectIDKey = "$id";
    final String ReferenceKey = "$ref";
    /**
     * Type name to class, filled by registerType; used to emit the $type tag when encoding and to
     * choose the class to construct when decoding.
     */
    Map<String, Class<? extends JSONCoding>> subTypes = new HashMap<>();
    /**
     * hashCode to object for identifiable objects, filled both when encoding (an $id is written)
     * and when decoding (an $id is read); $ref entries are resolved against it.
     */
    Map<Long, JSONCoding> references = new HashMap<>();
    private SimpleDateFormat dateFormat;

    public JSONCoder(String JSON) {
        // Gson turns nested objects into maps, arrays into lists and every number into a Double,
        // which is why the numeric decoders cast to Number rather than to the boxed type they
        // return.
        properties = new Gson().fromJson(JSON, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    public JSONCoder(Map<String, Object> properties) {
        // The given map is kept, not copied, so encoding writes straight into it.
        this.properties = properties;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public JSONCoder() {
        this(new HashMap<String, Object>());
    }

    public void encodeBool(Boolean value, String key) {
        nullSafePut(key, value);
    }

    /**
     * A null value removes the key rather than storing null, so the key is absent from the JSON
     * and a later decode returns null or the caller's default.
     */
    private void nullSafePut(String key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public void encodeString(String value, String key) {
        nullSafePut(key, value);
    }

    public void encodeDouble(Double value, String key) {
        nullSafePut(key, value);
    }

    public void encodeFloat(Float value, String key) {
        nullSafePut(key, value);
    }

    public void encodeInt(Integer value, String key) {
        nullSafePut(key, value);
    }

    public void encodeDate(Date value, String key) {
        if (value != null) {
            DateFormat dateFormat = getDateFormat();
            // With the UTC zone the Z pattern letter prints +0000, which is rewritten to Z;
            // decodeDateForKey reverses the substitution before parsing. For example a value
            // ending .250+0000 is stored ending .250Z.
            properties.put(key, dateFormat.format(value).replace("+0000", "Z"));
        } else {
            properties.remove(key);
        }
    }

    @NonNull
    public DateFormat getDateFormat() {
        // Built lazily once per coder with the UTC zone, US locale and millisecond precision, then
        // reused by both date encoding and decoding.
        if (dateFormat == null) {
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                    Locale.US);
            dateFormat.setTimeZone(timeZone);
        }
        return dateFormat;
    }

    public void encodeValue(Object value, String key) {
        nullSafePut(key, value);
    }

    public <T extends JSONCoding> void encodeObject(T object, String key) {
        if (object == null) {
            properties.remove(key);
        } else {
            // Holds the outer map: encodeObject(T) replaces this.properties with the nested
            // object's map, which is stored under key before the outer map is put back.
            Map<String, Object> properties = this.properties;
            encodeObject(object);
            properties.put(key, this.properties);
            this.properties = properties;
        }
    }

    /**
     * list must be non-null. Each element is encoded into its own map and empty maps are dropped,
     * so an element whose encodeJSON writes nothing leaves no entry; the key always ends up
     * holding a list, possibly empty.
     */
    public <T extends JSONCoding> void encodeArray(List<T> list, String key) {
        Map<String, Object> properties = this.properties;
        List<Map<String, Object>> array = new ArrayList<>();
        for (T object : list) {
            encodeObject(object);
            if (!this.properties.isEmpty()) {
                array.add(this.properties);
            }
        }
        properties.put(key, array);
        this.properties = properties;
    }

    /**
     * A repeat identifiable object becomes a bare $ref map. Otherwise a fresh map receives the
     * object's fields, and only when it is non-empty are the $type tag and $id added and the
     * object recorded in references, so the next encounter with the same hashCode yields a $ref.
     */
    private <T extends JSONCoding> void encodeObject(T object) {
        if (encodeObjectReference(object)) {
            return;
        }
        properties = new HashMap<>();
        object.encodeJSON(this);
        if (!properties.isEmpty()) {
            Class klass = object.getClass();
            try {
                // Tagging requires the concrete class to declare its own JSONTypeName and that
                // name to be registered; a class without one throws NoSuchFieldException here and
                // is written untagged.
                String typeName = getSubtypeName(klass);
                if (subTypes.get(typeName) != null) {
                    properties.put(ObjectTypeKey, typeName);
                }
            } catch (NoSuchFieldException ignored) {
            }
            if (object.isJSONIdentifiable()) {
                // The id is the object's hashCode, so two identifiable objects with equal hash
                // codes are treated as one object.
                long hashCode = object.hashCode();
                properties.put(ObjectIDKey, hashCode);
                references.put(hashCode, object);
            }
        }
    }

    private String getSubtypeName(Class<?> klass) throws NoSuchFieldException {
        String typeName;
        // getDeclaredField sees only fields declared on klass itself, not the one inherited from
        // JSONCoding, so the interface's JSONTypeName never counts.
        Field JSONTypeNameField = klass.getDeclaredField("JSONTypeName"); // NoSuchField Exception
        if (JSONTypeNameField != null) {
            try {
                // A null receiver reads the static field.
                typeName = (String) JSONTypeNameField.get(null);// IllegalAccessException
            } catch (IllegalAccessException e) {
                throw new RuntimeException(klass.toString()
                        + ".JSONTypeName is not accessible. Make sure it is public and static");
            }
        } else {
            typeName = klass.getSimpleName();
        }
        return typeName;
    }

    /**
     * Returns true after replacing properties with a map holding only $ref when an identifiable
     * object's hashCode is already in references; the caller then skips encoding its fields.
     */
    private boolean encodeObjectReference(JSONCoding object) {
        if ((object != null) && object.isJSONIdentifiable()) {
            long objectHash = object.hashCode();
            JSONCoding retrievedObject = references.get(objectHash);
            if (retrievedObject != null) {
                properties = new HashMap<>();
                properties.put(ReferenceKey, objectHash);
                return true;
            }
        }
        return false;
    }

    public Boolean decodeBoolForKey(String key) {
        // Casts directly, so a value of another type throws ClassCastException; a missing key
        // returns null.
        return (Boolean) properties.get(key);
    }

    public boolean decodeBoolForKeyWithDefault(String key, boolean defaultValue) {
        Boolean value = decodeBoolForKey(key);
        return value != null ? value : defaultValue;
    }

    public String decodeStringForKey(String key) {
        return (String) properties.get(key);
    }

    public String decodeStringForKeyWithDefault(String key, String defaultValue) {
        String stringForKey = decodeStringForKey(key);
        return stringForKey == null ? defaultValue : stringForKey;
    }

    public Double decodeDoubleForKey(String key) {
        // Any Number is accepted and converted, since parsed JSON numbers arrive as Double.
        Number number = (Number) properties.get(key);
        return number == null ? null : number.doubleValue();
    }

    public double decodeDoubleForKeyWithDefault(String key, double defaultValue) {
        Double doubleForKey = decodeDoubleForKey(key);
        return doubleForKey != null ? doubleForKey : defaultValue;
    }

    public Float decodeFloatForKey(String key) {
        Number number = (Number) properties.get(key);
        return number == null ? null : number.floatValue();
    }

    public float decodeFloatForKeyWithDefault(String key, float defaultValue) {
        Float floatForKey = decodeFloatForKey(key);
        return floatForKey != null ? floatForKey : defaultValue;
    }

    public Integer decodeIntForKey(String key) {
        Number number = (Number) properties.get(key);
        // intValue truncates, so a parsed 3.7 becomes 3.
        return number == null ? null : number.intValue();
    }

    public int decodeIntForKeyWithDefault(String key, int defaultValue) {
        Integer intForKey = decodeIntForKey(key);
        return intForKey != null ? intForKey : defaultValue;
    }

    public Date decodeDateForKey(String key) {
        String dateString = (String) properties.get(key);
        if (dateString != null) {
            try {
                // Every Z is replaced, which matches only the zone suffix written by encodeDate. A
                // parse failure prints the stack trace and returns null.
                return getDateFormat().parse(dateString.replace("Z", "+0000"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Object decodeValueForKey(String key) {
        return properties.get(key);
    }

    public Object decodeValueForKeyWithDefault(String key, Object defaultValue) {
        Object valueForKey = decodeValueForKey(key);
        return valueForKey == null ? defaultValue : valueForKey;
    }

    public <T extends JSONCoding> T decodeObjectOfType(Class<T> targetClass) {
        return decodeObjectOfType(targetClass, properties);
    }

    public <T extends JSONCoding> T decodeObjectOfType(Class<T> targetClass, String key) {
        // A missing key returns null; a non-map value throws ClassCastException.
        Map<String, Object> hashMap = (Map<String, Object>) properties.get(key);
        if (hashMap != null) {
            return decodeObjectOfType(targetClass, hashMap);
        }
        return null;
    }

    /**
     * Always returns a list: a missing or non-list value gives an empty one and non-map items are
     * skipped. Items are decoded in order, so a $ref item resolves only to an object with that $id
     * decoded earlier on this coder.
     */
    public <T extends JSONCoding> List<T> decodeArrayOfType(Class<T> targetClass, String key) {
        List<T> array = new ArrayList<>();
        Object items = properties.get(key);
        if (items instanceof List) {
            for (Object item : (List) items) {
                if (item instanceof Map) {
                    array.add(decodeObjectOfType(targetClass, (Map<String, Object>) item));
                }
            }
        }
        return array;
    }

    /**
     * A $ref returns the recorded object, or null if that id has not been decoded yet. Otherwise
     * this.properties points at the child map so the constructor's decode calls read it, a
     * registered $type class is preferred over targetClass, and the outer map is restored
     * afterwards. A reflection failure is logged and leaves the result null; the $id is recorded
     * only after construction finishes.
     */
    private <T extends JSONCoding> T decodeObjectOfType(Class<T> targetClass, Map<String, Object> properties) {
        Object ref = properties.get(ReferenceKey);
        if (ref != null) {
            // Ids pass through JSON as doubles, e.g. 12345 comes back as 12345.0; longValue
            // restores the key used in references.
            return (T) references.get(((Number) ref).longValue());
        }
        JSONCoding object = null;
        Map<String, Object> oldProperties = this.properties;
        this.properties = properties;
        Object type = properties.get(ObjectTypeKey);
        try {
            if (type != null && type instanceof String) {
                Class<? extends JSONCoding> typedClass = subTypes.get(type);
                if (typedClass != null) {
                    // The chosen class needs a public constructor taking a JSONCoder, which reads
                    // its fields from this coder while properties points at the child map.
                    object = typedClass.getConstructor(JSONCoder.class).newInstance(this);
                }
            }
            if (object == null) {
                object = targetClass.getConstructor(JSONCoder.class).newInstance(this);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("DetourEngine", "Could not instantiate a " + targetClass.getCanonicalName() + " (subtype=" + type + "). Make sure there is a public constructor accepting a JSONCoder");
        } catch (InstantiationException e) {
            e.printStackTrace();
            Log.e("DetourEngine", "Could not instantiate a " + targetClass.getCanonicalName() + " (subtype=" + type + "). Make sure there is a public constructor accepting a JSONCoder");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("DetourEngine", "Could not instantiate a " + targetClass.getCanonicalName() + " (subtype=" + type + "). Make sure there is a public constructor accepting a JSONCoder");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e("DetourEngine", "Could not instantiate a " + targetClass.getCanonicalName() + " (subtype=" + type + "). Make sure there is a public constructor accepting a JSONCoder");
        }
        // Restored on every path, including after a failed instantiation, so the caller goes on
        // reading its own map.
        this.properties = oldProperties;
        Object reference = properties.get(ObjectIDKey);
        if (reference != null) {
            references.put(((Number) reference).longValue(), object);
        }
        return (T) object;
    }

    @SuppressWarnings("unchecked")
    public <T extends JSONCoding> void registerType(Class<T> klass) {
        try {
            subTypes.put(getSubtypeName(klass), klass);
        } catch (NoSuchFieldException ignored) {
            // Without its own JSONTypeName the base type is never tagged, so it needs no entry.
        }
        try {
            Field customHandledTypesField = klass.getDeclaredField("JSONSubTypes");
            List<Class<? extends JSONCoding>> customHandledTypes = (List<Class<? extends JSONCoding>>) customHandledTypesField.get(null);
            for (Class<? extends JSONCoding> customHandledType : customHandledTypes) {
                try {
                    String typeID = getSubtypeName(customHandledType);
                    subTypes.put(typeID, customHandledType);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(customHandledType.getCanonicalName() + " is a registered subtype of "
                            + klass.getCanonicalName() + " but has no public static String JSONTypeName field");
                }
            }
        } catch (NoSuchFieldException e) {
            //This is fine, it simply has no declared JSONSubTypes
        } catch (IllegalAccessException e) {
            throw new RuntimeException(klass.getCanonicalName() + ".JSONSubTypes should be a static public List");
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Object> JSONObject() {
        return properties;
    }

    public String JSONString(boolean prettyPrint) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        if (prettyPrint) {
            gsonBuilder.setPrettyPrinting();
        }
        Gson gson = gsonBuilder.create();
        // Serialises the current map, so while a nested encode is in progress it reflects only the
        // nested object.
        return gson.toJson(properties);

    }

    @Override
    public String toString() {
        return "JSONCoder{" +
                JSONString(true) +
                '}';
    }
}
