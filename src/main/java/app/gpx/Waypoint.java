/*
 * Holds one wpt element: its position from the lat and lon attributes, plus the texts of its name
 * and sym children with whitespace normalised.
 */
package app.gpx;

import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import com.google.android.gms.maps.model.LatLng;

public class Waypoint {

	public final LatLng position;
	public final String name;
	public final String symbol;

	public Waypoint(VTDNav doc)
			throws NavException
	{
		double lat;
		double lng;

		lat = doc.parseDouble(doc.getAttrVal("lat"));
		lng = doc.parseDouble(doc.getAttrVal("lon"));

		this.position = new LatLng(lat, lng);

		// Each child lookup is wrapped in push and pop, so the cursor is back on the wpt element
		// before the next lookup.
		doc.push();
		doc.toElementNS(2, "http://www.topografix.com/GPX/1/1", "name");
		this.name = doc.toNormalizedString(doc.getText());
		doc.pop();

		doc.push();
		doc.toElementNS(2, "http://www.topografix.com/GPX/1/1", "sym");
		this.symbol = doc.toNormalizedString(doc.getText());
		doc.pop();
	}
}
