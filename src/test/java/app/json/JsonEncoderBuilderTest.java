/*
 * Checks the JSON that an encoder built by JsonEncoderBuilder writes through registered per-type
 * encoders. Each test registers an encoder for Stop that adds named values to an
 * ObjectEncoderContext, encodes into a StringWriter and compares the text. The tests expect fields
 * in the order they were added, dates as UTC text with milliseconds, and nulls written or dropped
 * depending on setIgnoreNullValues. Lists and arrays become JSON arrays and maps become objects.
 */
package app.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import descriptor.DataEncoder;
import descriptor.EncodingException;
import descriptor.ObjectEncoderContext;

@RunWith(RobolectricTestRunner.class)
public class JsonEncoderBuilderTest {

    static final class Stop {
        final String name;
        final boolean open;
        final Date since;
        final String note;

        Stop(String name, boolean open, Date since, String note) {
            this.name = name;
            this.open = open;
            this.since = since;
            this.note = note;
        }
    }

    private static String encode(DataEncoder encoder, Object object) throws IOException {
        StringWriter out = new StringWriter();
        encoder.encode(object, out);
        return out.toString();
    }

    @Test
    public void encodesThroughTheRegisteredEncoders() throws IOException {
        JsonEncoderBuilder builder = new JsonEncoderBuilder().configure(config -> config.registerEncoder(Stop.class, (object, context) -> {
            Stop stop = (Stop) object;
            ((ObjectEncoderContext) context).add("name", stop.name).add("open", stop.open).add("since", stop.since).add("note", stop.note);
        }));
        // Date(0) is the epoch, so it is expected as its UTC text with zero milliseconds.
        Stop stop = new Stop("Brücke", true, new Date(0), null);

        assertEquals("{\"name\":\"Brücke\",\"open\":true,\"since\":\"1970-01-01T00:00:00.000Z\",\"note\":null}",
                encode(builder.build(), stop));
        // The same builder, once set to ignore nulls, leaves the null note field out entirely
        // instead of writing null.
        assertEquals("{\"name\":\"Brücke\",\"open\":true,\"since\":\"1970-01-01T00:00:00.000Z\"}",
                encode(builder.setIgnoreNullValues(true).build(), stop));
    }

    @Test
    public void encodesListsArraysAndMapsAsJson() throws IOException {
        // A LinkedHashMap keeps insertion order, so the expected text has bus before since.
        Map<String, Object> lines = new LinkedHashMap<>();
        lines.put("bus", new int[]{7, 9});
        lines.put("since", new Date(0));
        JsonEncoderBuilder builder = new JsonEncoderBuilder().configure(config -> config.registerEncoder(Stop.class, (object, context) ->
                ((ObjectEncoderContext) context).add("names", Arrays.asList(((Stop) object).name, null)).add("lines", lines)));

        // Nested values follow the same rules: the null list entry stays null inside its array,
        // the int array becomes a JSON array, and the date in the map is written like a top-level
        // date.
        assertEquals("{\"names\":[\"Brücke\",null],\"lines\":{\"bus\":[7,9],\"since\":\"1970-01-01T00:00:00.000Z\"}}",
                encode(builder.build(), new Stop("Brücke", true, null, null)));
    }

    @Test(expected = EncodingException.class)
    public void anUnknownTypeIsAnError() throws IOException {
        // No encoder is registered for Object, so encoding it is expected to throw
        // EncodingException.
        encode(new JsonEncoderBuilder().build(), new Object());
    }
}
