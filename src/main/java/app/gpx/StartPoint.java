/*
 * Route start marker whose LatLng location starts null and is set by GpxDocument from the first
 * track point; hasLocation reports false until then.
 */
package app.gpx;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import app.map.PoiItem;

public class StartPoint extends PoiItem {
	public StartPoint(Context context, JSONObject definition)
			throws MalformedURLException, JSONException
	{
		super(context, definition);
	}

	@Override
	public boolean hasLocation() {
		return (this.location != null);
	}

	public LatLng location;
}
