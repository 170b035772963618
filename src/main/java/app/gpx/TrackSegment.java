/*
 * Reads one trkseg into an unmodifiable list of TrackPoint by stepping from the first trkpt child
 * through its trkpt siblings, then restores the cursor to the segment.
 */
package app.gpx;

import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackSegment {

	public final List points;

	public TrackSegment(VTDNav doc)
			throws NavException
	{
		List<TrackPoint> points;

		points = new ArrayList<TrackPoint>();

		/*
		 * /gpx/trk?/trkseg/trkpt+
		 */
		doc.push();
		doc.toElementNS(2, "http://www.topografix.com/GPX/1/1",
				"trkpt");
		do {
			doc.push();
			points.add(new TrackPoint(doc));
			doc.pop();
		} while (doc.toElementNS(4, "http://www.topografix.com/GPX/1/1",
				"trkpt"));
		doc.pop();

		this.points = Collections.unmodifiableList(points);
	}
}
