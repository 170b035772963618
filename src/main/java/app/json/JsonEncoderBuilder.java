package app.json;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import descriptor.Configurator;
import descriptor.DataEncoder;
import descriptor.EncoderConfig;
import descriptor.EncodingException;
import descriptor.ObjectEncoder;
import descriptor.ObjectEncoderContext;
import descriptor.ValueEncoder;
import descriptor.ValueEncoderContext;

/**
 * Builds JSON encoders from registered object and value encoders.
 */
public final class JsonEncoderBuilder implements EncoderConfig {

    /* DateEncoder
     *
     * Writes dates as UTC timestamps in ISO 8601 form.
     */
    private final static class DateEncoder implements ValueEncoder {

        /**
         * SimpleDateFormat is not thread-safe, and this one formatter is shared by every encoder
         * built here, so it formats under its own lock.
         */
        private static final DateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US
        );
        static {
            // Together with the literal 'Z' in the pattern, this makes every date print as UTC.
            // For example, epoch 0 prints as 1970-01-01T00:00:00.000Z.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Object object, Object valueState) throws IOException {
            encodeDate((Date) object, (ValueEncoderContext) valueState);
        }

        public void encodeDate(Date date, ValueEncoderContext valueState) throws IOException {
            final String formatted;
            synchronized (formatter) {
                formatted = formatter.format(date);
            }
            valueState.add(formatted);
        }
    }


    // default encoders
    private static final ObjectEncoder unknownTypeEncoder = (type, output) ->
                                                 throwUnknownType(type, (ObjectEncoderContext) output);
    private static final ValueEncoder stringEncoder  = (s, output) -> encodeString((String) s, (ValueEncoderContext) output);
    private static final ValueEncoder booleanEncoder = (bool, output) -> encodeBoolean((Boolean) bool, (ValueEncoderContext) output);
    private static final DateEncoder dateEncoder = new DateEncoder();


    // encoders by type
    private final Map objectEncoders = new HashMap<Class<?>, ObjectEncoder>();
    private final Map valueEncoders  = new HashMap<Class<?>, ValueEncoder>();
    private ObjectEncoder fallbackEncoder = unknownTypeEncoder;
    private boolean ignoreNullValues = false;


    /*
     * instance constructor
     */
    public JsonEncoderBuilder() {
        // These defaults are registered as value encoders. A later object encoder for String,
        // Boolean or Date replaces them.
        registerValueEncoder(String.class, stringEncoder);
        registerValueEncoder(Boolean.class, booleanEncoder);

        registerValueEncoder(Date.class, dateEncoder);
    }


    /*
     * JSON writers
     */
    private static void encodeString(String s, ValueEncoderContext output) throws IOException {
        output.add(s);
    }

    private static void encodeBoolean(Boolean bool, ValueEncoderContext output) throws IOException {
        output.add(bool);
    }

    /**
     * This is the default fallback. Encoding a type with no registered encoder fails with
     * EncodingException instead of writing output.
     */
    private static void throwUnknownType(Object type, ObjectEncoderContext output) {
        throw new EncodingException("Couldn't find encoder for type "
                + type.getClass().getCanonicalName());
    }


    /*
     * instance factories
     */

    /**
     * @return an encoder that writes objects as JSON using the registered encoders
     */
    public DataEncoder build() {
        // The encoder holds the builder's live maps and settings, not copies. Registrations made
        // after build() still affect it.
        return new DataEncoder() {
            @Override
            public void encode(Object object, Writer destination)
                    throws IOException
            {
                // A new context is made for each encode call, so no state carries over between
                // outputs.
                final JsonEncoderContext ctx = new JsonEncoderContext(destination,
                        objectEncoders,
                        valueEncoders,
                        fallbackEncoder,
                        ignoreNullValues);

                ctx.encode(object, false);
                // Called after the whole object is encoded.
                ctx.finish();
            }
        };
    }


    /*
     * instance configurators
     */

    /**
     * Lets the given configurator register its encoders with this builder.
     *
     * @param sc serialiser configurator
     * @return this builder
     */
    public JsonEncoderBuilder configure(Configurator sc) {
        sc.configure(this);
        return this;
    }

    /**
     * @param doIgnore passed on to each encoding context
     * @return this builder
     */
    public JsonEncoderBuilder setIgnoreNullValues(boolean doIgnore) {
        ignoreNullValues = doIgnore;
        return this;
    }


    /**
     * Registers an object encoder, replacing any value encoder for the type.
     *
     * @param type the type to encode
     * @param encoder the encoder for that type
     * @return this builder
     */
    @Override
    public JsonEncoderBuilder registerEncoder(Class type, ObjectEncoder encoder) {
        objectEncoders.put(type, encoder);
        valueEncoders.remove(type);
        return this;
    }

    /**
     * Registers a value encoder, replacing any object encoder for the type.
     *
     * @param type the type to encode
     * @param encoder the encoder for that type
     * @return this builder
     */
    public JsonEncoderBuilder registerValueEncoder(Class type, ValueEncoder encoder) {
        valueEncoders.put(type, encoder);
        objectEncoders.remove(type);
        return this;
    }
}
