package app.gpx;

import I1.p_2;
import I1.y_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Track {

	public final List segments;

	public Track(y_2 doc)
			throws p_2
	{
		this.segments = parseSegments(doc);
	}

	private List parseSegments(y_2 doc)
			throws p_2
	{
		List<TrackSegment> segments;

		segments = new ArrayList<TrackSegment>();

		/*
		 * /gpx/trk?/trkseg+
		 */
		doc.k0();
		// Moves to the first trkseg child. The do-while assumes at least one segment exists, and
		// the rest are reached as siblings.
		doc.y0(2, "http://www.topografix.com/GPX/1/1",
				"trkseg");
		do {
			doc.k0();
			segments.add(new TrackSegment(doc));
			doc.i0();
		} while (doc.y0(4, "http://www.topografix.com/GPX/1/1",
				"trkseg"));
		// Leaves the position inside the trk element for the caller's own restore step.
		doc.i0();

		return Collections.unmodifiableList(segments);
	}
}
