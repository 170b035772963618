/*
 * Streams an object graph as JSON through one JsonWriter. encode chooses a branch by runtime type
 * and recurses for elements and entries, and object encoders call back add(name, value), which
 * writes the name and recurses through encode, so nesting follows the object graph. Nothing is
 * complete in the destination until finish flushes the writer.
 */
package app.json;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import descriptor.ObjectEncoder;
import descriptor.ObjectEncoderContext;
import descriptor.ValueEncoder;
import descriptor.ValueEncoderContext;

/**
 * Writes one object as JSON: value encoders write single values, object encoders their fields
 * (through add), numbers and null are written as they are, collections and arrays as JSON arrays,
 * maps as JSON objects, and any other type goes to the fallback.
 */
final class JsonEncoderContext implements ObjectEncoderContext, ValueEncoderContext {

    private final JsonWriter writer;
    /**
     * Keyed by exact Class: encode looks up object.getClass(), so a subclass does not match an
     * entry made for its parent.
     */
    private final Map objectEncoders;
    private final Map valueEncoders;
    private final ObjectEncoder fallbackEncoder;
    /**
     * When true, add drops a null value together with its name; when false it writes the name with
     * a JSON null.
     */
    private final boolean ignoreNullValues;

    JsonEncoderContext(Writer destination, Map objectEncoders, Map valueEncoders, ObjectEncoder fallbackEncoder,
            boolean ignoreNullValues) {
        this.writer = new JsonWriter(destination);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /**
     * @param inline true writes an object encoder's fields into the object being written, without
     *               opening one of its own
     */
    JsonEncoderContext encode(Object object, boolean inline) throws IOException {
        // The checks run in this order, so numbers, collections, arrays and maps never reach a
        // registered value or object encoder, even one registered for their exact class.
        if (object == null) {
            writer.nullValue();
        } else if (object instanceof Number) {
            writer.value((Number) object);
        } else if (object instanceof Collection || object.getClass().isArray()) {
            writer.beginArray();
            // Arrays, primitive ones included, are boxed element by element through asList; for
            // example int[]{1, 2} is written as [1,2].
            for (Object element : object instanceof Collection ? (Collection) object : asList(object)) {
                encode(element, false);
            }
            writer.endArray();
        } else if (object instanceof Map) {
            writer.beginObject();
            for (Object entry : ((Map) object).entrySet()) {
                // Keys become names through String.valueOf, so an Integer key 5 is written as "5"
                // and a null key as "null".
                add(String.valueOf(((Map.Entry) entry).getKey()), ((Map.Entry) entry).getValue());
            }
            writer.endObject();
        } else if (valueEncoders.containsKey(object.getClass())) {
            ((ValueEncoder) valueEncoders.get(object.getClass())).encode(object, this);
        } else {
            // A class with no object encoder falls through to the fallback encoder.
            ObjectEncoder encoder = (ObjectEncoder) objectEncoders.get(object.getClass());
            if (encoder == null) {
                encoder = fallbackEncoder;
            }
            // With inline the fields land in the object already open on the writer, which flattens
            // a nested value into its parent.
            if (!inline) {
                writer.beginObject();
            }
            encoder.encode(object, this);
            if (!inline) {
                writer.endObject();
            }
        }
        return this;
    }

    private static List<Object> asList(Object array) {
        List<Object> elements = new ArrayList<>();
        for (int i = 0; i < Array.getLength(array); i++) {
            elements.add(Array.get(array, i));
        }
        return elements;
    }

    @Override
    public ObjectEncoderContext add(String name, Object value) throws IOException {
        if (value == null && ignoreNullValues) {
            return this;
        }
        // The name has to be written before the value; JsonWriter throws IllegalStateException for
        // a value inside an object that has no name.
        writer.name(name);
        return encode(value, false);
    }

    @Override
    public ValueEncoderContext add(String value) throws IOException {
        writer.value(value);
        return this;
    }

    @Override
    public ValueEncoderContext add(boolean value) throws IOException {
        writer.value(value);
        return this;
    }

    /**
     * Flushes the writer's buffered output without closing it, so the destination stays open for
     * the caller.
     */
    void finish() throws IOException {
        writer.flush();
    }
}
