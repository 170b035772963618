/*
 * Holds one trkpt as a LatLng read from its lat and lon attributes, with the caller placing the
 * cursor on the element.
 */
package app.gpx;

import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import com.google.android.gms.maps.model.LatLng;

public class TrackPoint {

	public final LatLng position;

	public TrackPoint(VTDNav doc)
			throws NavException
	{
		double lat;
		double lng;

		lat = doc.parseDouble(doc.getAttrVal("lat"));
		lng = doc.parseDouble(doc.getAttrVal("lon"));

		this.position = new LatLng(lat, lng);
	}
}
