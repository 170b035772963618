package app.gpx;

import I1.p_2;
import I1.y_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackSegment {

	public final List points;

	public TrackSegment(y_2 doc)
			throws p_2
	{
		List<TrackPoint> points;

		points = new ArrayList<TrackPoint>();

		/*
		 * /gpx/trk?/trkseg/trkpt+
		 */
		doc.k0();
		// Moves to the first trkpt child. At least one point is assumed, and the loop then walks
		// the sibling points.
		doc.y0(2, "http://www.topografix.com/GPX/1/1",
				"trkpt");
		do {
			doc.k0();
			points.add(new TrackPoint(doc));
			doc.i0();
		} while (doc.y0(4, "http://www.topografix.com/GPX/1/1",
				"trkpt"));
		doc.i0();

		this.points = Collections.unmodifiableList(points);
	}
}
