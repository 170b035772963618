/*
 * Parses GPX 1.1 data with VTD-XML XPath queries into unmodifiable lists of waypoints and tracks.
 * It then copies the first track point onto the route's start marker and the last one onto its end
 * marker. Raw GPX bytes are cached in a file named by hashing the route URL. Beside it, a
 * '.lastchanged' file holds the route's lastChange as decimal text, and load reads both back. The
 * lastChanged field lets two documents be compared by the timestamps they were stored with.
 */
package app.gpx;

import com.ximpleware.XPathParseException;
import com.ximpleware.XPathEvalException;
import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.ParseException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.CacheFiles;
import app.data.ObjectLoader;
import app.data.UrlHasher;
import app.util.IoUtils;

/**
 * A parsed GPX document of a route: its waypoints and tracks
 */
public class GpxDocument
		implements ObjectLoader.ObjectValidator
{

	/**
	 * Route this document was parsed for; the constructor writes into its start and end markers.
	 */
	public final RouteConfig route;
	/**
	 * Unmodifiable list of Waypoint, one per top-level wpt element, in document order.
	 */
	public final List waypoints;
	/**
	 * Unmodifiable list of Track, one per top-level trk element. When it is empty, the start and
	 * end markers keep whatever location they had.
	 */
	public final List tracks;
	/**
	 * The route's last change that this document was stored with.
	 */
	long lastChanged;

	/**
	 * The gpx prefix is declared once on the shared AutoPilot because both XPath queries use it.
	 * lastChanged is left 0 here, for load or the downloader to set.
	 */
	public GpxDocument(RouteConfig route, VTDNav doc)
			throws XPathParseException, XPathEvalException, NavException
	{
		AutoPilot reader;
		this.route = route;

		reader = new AutoPilot(doc);
		reader.declareXPathNameSpace("gpx", "http://www.topografix.com/GPX/1/1");
		this.waypoints = parseWaypoints(doc, reader);
		this.tracks = parseTracks(doc, reader);
		// The start marker gets the first point of the first segment of the first track; an empty
		// track list, segment list or point list leaves its location unchanged.
		if (route.start != null && this.tracks.size() > 0) {
			Track track = (Track) this.tracks.get(0);
			if (track.segments.size() > 0) {
				TrackSegment segment = (TrackSegment) track.segments.get(0);
				if (segment.points.size() > 0) {
					TrackPoint point = (TrackPoint) segment.points.get(0);
					route.start.location = point.position;
				}
			}
		}
		// Mirror image for the end marker. For example, with two tracks whose last segment holds
		// 50 points, it takes point index 49 of that segment in the second track.
		if (route.end != null && this.tracks.size() > 0) {
			Track track = (Track) this.tracks.get(this.tracks.size() - 1);
			if (track.segments.size() > 0) {
				TrackSegment segment = (TrackSegment) track.segments.get(track.segments.size() - 1);
				if (segment.points.size() > 0) {
					TrackPoint point = (TrackPoint) segment.points.get(segment.points.size() - 1);
					route.end.location = point.position;
					route.end.location.toString();
				}
			}
		}
	}

	/**
	 * Stores route.lastChange as decimal text in the timestamp file, replacing earlier contents;
	 * readLastChanged parses it back.
	 */
	static void writeLastChanged(Context context, RouteConfig route)
			throws IOException
	{
		OutputStreamWriter out;
		File file;

		file = getTimestampFile(context, route);
		file.createNewFile();
		out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
		try {
			out.write("" + route.lastChange);
		} finally {
			IoUtils.closeQuietly(out);
		}
	}

	static long readLastChanged(Context context, RouteConfig route)
			throws IOException
	{
		InputStreamReader in;
		File file;

		file = getTimestampFile(context, route);
		// A route that was never cached reads as timestamp 0.
		if (! file.exists())
			return 0;
		in = new InputStreamReader(new FileInputStream(file), "utf-8");
		try {
			return Long.parseLong(IoUtils.readerToString(in), 10);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	/**
	 * Same path as the cache file with '.lastchanged' appended, so each cached route has exactly
	 * one timestamp file.
	 */
	public static File getTimestampFile(Context context, RouteConfig route) {
		return new File(getCacheFile(context, route) + ".lastchanged");
	}

	private List parseTracks(VTDNav doc, AutoPilot reader)
			throws XPathParseException, XPathEvalException, NavException
	{
		List<Track> tracks;

		tracks = new ArrayList<Track>();

		/*
		 * /gpx/trk+
		 */
		reader.resetXPath();
		reader.selectXPath("/gpx:gpx/gpx:trk");
		// push and pop save and restore the cursor, so Track's navigation into child elements does
		// not shift the AutoPilot's position for the next match.
		while (reader.evalXPath() != -1) {
			doc.push();
			tracks.add(new Track(doc));
			doc.pop();
		}

		return Collections.unmodifiableList(tracks);
	}

	private List parseWaypoints(VTDNav doc, AutoPilot reader)
			throws XPathParseException, XPathEvalException, NavException
	{
		List<Waypoint> waypoints;

		waypoints = new ArrayList<Waypoint>();

		/*
		 * /gpx/wpt*
		 */
		reader.resetXPath();
		reader.selectXPath("/gpx:gpx/gpx:wpt");
		while (reader.evalXPath() != -1) {
			doc.push();
			waypoints.add(new Waypoint(doc));
			doc.pop();
		}

		return Collections.unmodifiableList(waypoints);
	}

	/**
	 * The cache file name is the hash of the route URL inside the GPX cache directory, so each
	 * distinct URL maps to its own file.
	 */
	public static File getCacheFile(Context context, RouteConfig route) {
		return new File(CacheFiles.getGpxDir(context), UrlHasher.hash(route.url.toString()));
	}

	static VTDNav parseGpx(byte[] data)
			throws ParseException
	{
		VTDGen parser;

		parser = new VTDGen();
		parser.setDoc(data);
		// true turns on namespace awareness, which the gpx-prefixed XPath queries and the
		// toElementNS lookups rely on.
		parser.parse(true);

		return parser.getNav();
	}

	/**
	 * Reads the cached GPX as UTF-8 text, re-encodes it to bytes, parses it and attaches the
	 * stored timestamp. A missing cache file surfaces as an IOException from the stream.
	 */
	public static GpxDocument load(Context context, RouteConfig route)
			throws XPathParseException, XPathEvalException, NavException, ParseException, IOException
	{
		VTDNav doc;

		InputStreamReader reader = new InputStreamReader(
				new FileInputStream(getCacheFile(context, route)),
				"utf-8");
		try {
			doc = parseGpx(IoUtils.readerToString(reader).getBytes("utf-8"));
			GpxDocument gpx = new GpxDocument(route, doc);
			gpx.lastChanged = readLastChanged(context, route);
			return gpx;
		} finally {
			IoUtils.closeQuietly(reader);
		}
	}

	/**
	 * Compares the timestamps that this document and the other one were stored with.
	 */
	public boolean isChangedSince(Context context, GpxDocument self) {
		return this.lastChanged != self.lastChanged;
	}

	/**
	 * Delegates to isChangedSince, so it returns true exactly when the two stored timestamps
	 * differ; oldObj must be a GpxDocument or the cast throws.
	 */
	@Override
	public boolean isValid(Context context, Object oldObj) {
		return isChangedSince(context, (GpxDocument) oldObj);
	}
}
