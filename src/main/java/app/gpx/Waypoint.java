package app.gpx;

import I1.p_2;
import I1.y_2;

import com.google.android.gms.maps.model.LatLng;

public class Waypoint {

	public final LatLng position;
	public final String name;
	public final String symbol;

	public Waypoint(y_2 doc)
			throws p_2
	{
		double lat;
		double lng;

		lat = doc.h0(doc.n("lat"));
		lng = doc.h0(doc.n("lon"));

		this.position = new LatLng(lat, lng);

		doc.k0();
		// The name and sym children are each looked up from a saved position, so a missing name
		// does not shift where sym is searched.
		doc.y0(2, "http://www.topografix.com/GPX/1/1", "name");
		this.name = doc.N0(doc.y());
		doc.i0();

		doc.k0();
		doc.y0(2, "http://www.topografix.com/GPX/1/1", "sym");
		this.symbol = doc.N0(doc.y());
		doc.i0();
	}
}
