/*
 * Reads one route's settings from JSON: the GPX URL, the lastchange timestamp, a line colour
 * defaulting to blue, waypoint visibility and optional start and end markers.
 */
package app.gpx;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.JsonUtils;

public class RouteConfig {

	public final long lastChange;
	public final URL url;
	public int routeColor;
	public final StartPoint start;
	public final EndPoint end;
	public final boolean showWaypoints;

	public RouteConfig(Context context, JSONObject def)
			throws MalformedURLException, JSONException
	{
		JSONObject json;

		// Only the exact string "on" enables waypoints; a missing key yields an empty string and
		// so false.
		this.showWaypoints = TextUtils.equals(def.optString("waypoints"), "on");
		this.lastChange = def.getInt("lastchange");
		this.url = JsonUtils.getUrl(def, "url");
		this.routeColor = JsonUtils.getColor(
				def, "routecolor", Color.BLUE);
		json = def.optJSONObject("start");
		if (json == null)
			this.start = null;
		else {
			// Coordinates are removed from the nested object, which edits def itself, before the
			// marker is built. Its location is filled in later from the GPX track.
			json.remove("latitude");
			json.remove("longitude");
			this.start = new StartPoint(context, json);
		}
		json = def.optJSONObject("end");
		if (json == null)
			this.end = null;
		else {
			json.remove("latitude");
			json.remove("longitude");
			this.end = new EndPoint(context, json);
		}
	}
}
