/*
 * Fetches one route's GPX file over HTTP, parses it, caches the bytes together with the route's
 * lastChange and returns a GpxDocument, or instead rebuilds that document from the cache.
 * Staleness is decided by comparing the route's current lastChange with the timestamp written
 * beside the cached copy.
 */
package app.gpx;

import com.ximpleware.XPathParseException;
import com.ximpleware.XPathEvalException;
import com.ximpleware.NavException;
import com.ximpleware.ParseException;
import com.ximpleware.VTDException;
import com.ximpleware.VTDNav;

import android.content.Context;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import app.data.ObjectLoader;
import app.data.ServerRequest;
import config.AppSettings;
import app.util.IoUtils;

public class GpxDownloadLoader extends ObjectLoader {

	private static final String TAG = "t2.c";

	private final RouteConfig route;

	public GpxDownloadLoader(RouteConfig route) {
		super(TAG, null);
		this.route = route;
	}

	/**
	 * Writes the raw bytes first and the timestamp file second, so a timestamp is recorded only
	 * after the data it describes was written without error.
	 */
	private void saveToCache(Context context, byte[] src)
			throws IOException
	{
		File file;
		FileOutputStream out;

		file = GpxDocument.getCacheFile(context, this.route);
		file.getParentFile().mkdirs();
		file.createNewFile();
		out = new FileOutputStream(file);
		try {
			out.write(src);
		} finally {
			IoUtils.closeQuietly(out);
		}
		GpxDocument.writeLastChanged(context, this.route);
	}

	@Override
	protected Object download(Context context, AppSettings settings,
			Object oldObj)
			throws XPathParseException, XPathEvalException, NavException, ParseException, IOException
	{
		return downloadDocument(context, settings, (GpxDocument) oldObj);
	}

	protected GpxDocument downloadDocument(Context context, AppSettings settings, GpxDocument oldDoc)
			throws XPathParseException, XPathEvalException, NavException, ParseException, IOException
	{
		VTDNav doc;
		InputStream in = null;
		HttpURLConnection conn = null;
		GpxDocument route;

		try {
			conn = ServerRequest.RequestFactory.openConnection(
					context,
					settings,
					null,
					this.route.url,
					null
			);

			in = conn.getInputStream();
			byte[] gpx = IoUtils.readAllBytes(in);
			// Parsing runs before caching, so data that fails to parse throws here and never
			// replaces the cached copy.
			doc = GpxDocument.parseGpx(gpx);
			saveToCache(context, gpx);

			route = new GpxDocument(this.route, doc);
			// Matches the value saveToCache just stored, so an immediate staleness check sees
			// equal timestamps.
			route.lastChanged = this.route.lastChange;
		} finally {
			IoUtils.closeQuietly(in);
			if (conn != null)
				conn.disconnect();
		}

		return route;
	}

	@Override
	protected boolean needsRefresh(Context context, Object oldObj) {
		return isStale(context, (GpxDocument) oldObj);
	}

	/**
	 * Stale when the route's lastChange differs from the timestamp file of the old document's
	 * route, or when that file can't be read. A missing file reads as 0.
	 */
	protected boolean isStale(Context context, GpxDocument oldDoc) {
		try {
			return this.route.lastChange != GpxDocument.readLastChanged(context, oldDoc.route);
		} catch (IOException ex) {
			ex.printStackTrace();
			return true;
		}
	}

	@Override
	protected Message createMessage(Object obj) {
		return makeMessage((GpxDocument) obj);
	}

	protected Message makeMessage(GpxDocument route) {
		return ObjectLoader.ResultHandler.createResultMessage(route);
	}

	@Override
	protected GpxDocument readLocal(Context context) {
		// Returns null when nothing is cached, and also when loading throws a VTD, IO or
		// array-index exception.
		if (! GpxDocument.getCacheFile(context, this.route).exists())
			return null;
		try {
			return GpxDocument.load(context, this.route);
		} catch (VTDException | IOException | ArrayIndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
