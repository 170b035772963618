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

import descriptor.a_2;
import descriptor.b_2;
import descriptor.d_2;
import descriptor.e_2;
import descriptor.f_2;
import descriptor.g_2;

/**
 * Builds JSON encoders from registered object and value encoders.
 */
public final class JsonEncoderBuilder implements s1.b_2 {

    /* DateEncoder
     *
     * Writes dates as UTC timestamps in ISO 8601 form.
     */
    private final static class DateEncoder implements f_2 {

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
        public void a(Object object, Object valueState) throws IOException {
            encodeDate((Date) object, (g_2) valueState);
        }

        public void encodeDate(Date date, g_2 valueState) throws IOException {
            final String formatted;
            synchronized (formatter) {
                formatted = formatter.format(date);
            }
            valueState.a(formatted);
        }
    }


    // default encoders
    private static final d_2       unknownTypeEncoder = (type, output) ->
                                                 throwUnknownType(type, (e_2) output);
    private static final f_2 stringEncoder  = (s, output) -> encodeString((String) s, (g_2) output);
    private static final f_2 booleanEncoder = (bool, output) -> encodeBoolean((Boolean) bool, (g_2) output);
    private static final DateEncoder dateEncoder = new DateEncoder();


    // encoders by type
    private final Map objectEncoders = new HashMap<Class<?>, d_2>();
    private final Map valueEncoders  = new HashMap<Class<?>, f_2>();
    private d_2 fallbackEncoder = unknownTypeEncoder;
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
    private static void encodeString(String s, g_2 output) throws IOException {
        output.a(s);
    }

    private static void encodeBoolean(Boolean bool, g_2 output) throws IOException {
        output.b(bool);
    }

    /**
     * This is the default fallback. Encoding a type with no registered encoder fails with b_2
     * instead of writing output.
     */
    private static void throwUnknownType(Object type, e_2 output) {
        throw new b_2("Couldn't find encoder for type "
                + type.getClass().getCanonicalName());
    }


    /*
     * instance factories
     */

    /**
     * @return an encoder that writes objects as JSON using the registered encoders
     */
    public a_2 build() {
        // The encoder holds the builder's live maps and settings, not copies. Registrations made
        // after build() still affect it.
        return new a_2() {
            @Override
            public void a(Object object, Writer destination)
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
    public JsonEncoderBuilder configure(s1.a_2 sc) {
        sc.a(this);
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
    public JsonEncoderBuilder a(Class type, d_2 encoder) {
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
    public JsonEncoderBuilder registerValueEncoder(Class type, f_2 encoder) {
        valueEncoders.put(type, encoder);
        objectEncoders.remove(type);
        return this;
    }
}
