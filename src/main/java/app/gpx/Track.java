/*
 * Holds one GPX trk element as an unmodifiable list of TrackSegment, read by walking the trkseg
 * children from the cursor position the caller leaves on the trk.
 */
package app.gpx;

import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Track {

	public final List segments;

	public Track(VTDNav doc)
			throws NavException
	{
		this.segments = parseSegments(doc);
	}

	private List parseSegments(VTDNav doc)
			throws NavException
	{
		List<TrackSegment> segments;

		segments = new ArrayList<TrackSegment>();

		/*
		 * /gpx/trk?/trkseg+
		 */
		doc.push();
		// Direction 2 moves to the first matching child and 4 to the next matching sibling; the
		// outer push and pop return the cursor to the trk element.
		doc.toElementNS(2, "http://www.topografix.com/GPX/1/1",
				"trkseg");
		do {
			doc.push();
			segments.add(new TrackSegment(doc));
			doc.pop();
		} while (doc.toElementNS(4, "http://www.topografix.com/GPX/1/1",
				"trkseg"));
		doc.pop();

		return Collections.unmodifiableList(segments);
	}
}
