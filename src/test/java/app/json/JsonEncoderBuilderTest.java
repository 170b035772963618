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

import descriptor.a_2;
import descriptor.b_2;
import descriptor.e_2;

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

    private static String encode(a_2 encoder, Object object) throws IOException {
        StringWriter out = new StringWriter();
        encoder.a(object, out);
        return out.toString();
    }

    @Test
    public void encodesThroughTheRegisteredEncoders() throws IOException {
        JsonEncoderBuilder builder = new JsonEncoderBuilder().configure(config -> config.a(Stop.class, (object, context) -> {
            Stop stop = (Stop) object;
            ((e_2) context).a("name", stop.name).a("open", stop.open).a("since", stop.since).a("note", stop.note);
        }));
        Stop stop = new Stop("Brücke", true, new Date(0), null);

        assertEquals("{\"name\":\"Brücke\",\"open\":true,\"since\":\"1970-01-01T00:00:00.000Z\",\"note\":null}",
                encode(builder.build(), stop));
        assertEquals("{\"name\":\"Brücke\",\"open\":true,\"since\":\"1970-01-01T00:00:00.000Z\"}",
                encode(builder.setIgnoreNullValues(true).build(), stop));
    }

    @Test
    public void encodesListsArraysAndMapsAsJson() throws IOException {
        Map<String, Object> lines = new LinkedHashMap<>();
        lines.put("bus", new int[]{7, 9});
        lines.put("since", new Date(0));
        JsonEncoderBuilder builder = new JsonEncoderBuilder().configure(config -> config.a(Stop.class, (object, context) ->
                ((e_2) context).a("names", Arrays.asList(((Stop) object).name, null)).a("lines", lines)));

        assertEquals("{\"names\":[\"Brücke\",null],\"lines\":{\"bus\":[7,9],\"since\":\"1970-01-01T00:00:00.000Z\"}}",
                encode(builder.build(), new Stop("Brücke", true, null, null)));
    }

    @Test(expected = b_2.class)
    public void anUnknownTypeIsAnError() throws IOException {
        encode(new JsonEncoderBuilder().build(), new Object());
    }
}
