package app.gpx;

import I1.p_2;
import I1.y_2;

import com.google.android.gms.maps.model.LatLng;

public class TrackPoint {

	public final LatLng position;

	public TrackPoint(y_2 doc)
			throws p_2
	{
		double lat;
		double lng;

		// Reads the "lat" and "lon" attributes of trkpt as doubles.
		lat = doc.h0(doc.n("lat"));
		lng = doc.h0(doc.n("lon"));

		this.position = new LatLng(lat, lng);
	}
}
