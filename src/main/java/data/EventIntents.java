package data;

import android.content.Intent;
import android.provider.CalendarContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an event's JSON (title, description, location, begin and end as "yyyy-MM-dd HH:mm" in the
 * device's time zone, all_day) into the calendar's intent to insert it.
 */
public abstract class EventIntents {

    public static Intent createInsertEventIntent(JSONObject json) throws JSONException, ParseException {
        // Locale.US keeps the digits ASCII whatever the device's language; the time zone is the
        // device's default.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Strict: an out-of-range day or hour throws ParseException instead of rolling over into
        // the next month or day.
        format.setLenient(false);
        final Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        // Only title, begin and end are required; a missing one throws JSONException.
        intent.putExtra(CalendarContract.Events.TITLE, json.getString("title"));
        intent.putExtra(CalendarContract.Events.DESCRIPTION, json.optString("description"));
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, json.optString("location"));
        // Milliseconds since the epoch, as the calendar extras take.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, format.parse(json.getString("begin")).getTime());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, format.parse(json.getString("end")).getTime());
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, json.optBoolean("all_day"));
        return intent;
    }
}
