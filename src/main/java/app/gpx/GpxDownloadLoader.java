package app.gpx;

import I1.A_2;
import I1.B_2;
import I1.p_2;
import I1.r_2;
import I1.w_2;
import I1.y_2;

import android.content.Context;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import app.data.ObjectLoader;
import app.data.ServerRequest;
import app.settings.AppSettings;
import x2.d_2;

public class GpxDownloadLoader extends ObjectLoader {

	private static final String TAG = "t2.c";

	private final RouteConfig route;

	public GpxDownloadLoader(RouteConfig route) {
		super(TAG, null);
		this.route = route;
	}

	private void saveToCache(Context context, byte[] src)
			throws IOException
	{
		File file;
		FileOutputStream out;

		file = GpxDocument.getCacheFile(context, this.route);
		// Creates the GPX cache directory on first use.
		file.getParentFile().mkdirs();
		file.createNewFile();
		out = new FileOutputStream(file);
		try {
			out.write(src);
		} finally {
			d_2.c(out);
		}
		// Written only after the GPX bytes are saved. A failed write leaves the old timestamp in
		// place.
		GpxDocument.writeLastChanged(context, this.route);
	}

	@Override
	protected Object download(Context context, AppSettings settings,
			Object oldObj)
			throws A_2, B_2, p_2, r_2, IOException
	{
		return downloadDocument(context, settings, (GpxDocument) oldObj);
	}

	protected GpxDocument downloadDocument(Context context, AppSettings settings, GpxDocument oldDoc)
			throws A_2, B_2, p_2, r_2, IOException
	{
		y_2 doc;
		InputStream in = null;
		HttpURLConnection conn = null;
		GpxDocument route;

		try {
			conn = ServerRequest.factory.openConnection(
					context,
					settings,
					null,
					this.route.url,
					null
			);

			in = conn.getInputStream();
			byte[] gpx = d_2.n(in);
			// Parsed before saving, so a malformed download throws and leaves the existing cache
			// untouched.
			doc = GpxDocument.parseGpx(gpx);
			saveToCache(context, gpx);

			route = new GpxDocument(this.route, doc);
		} finally {
			d_2.b(in);
			if (conn != null)
				conn.disconnect();
		}

		return route;
	}

	@Override
	protected boolean needsRefresh(Context context, Object oldObj) {
		return isStale(context, (GpxDocument) oldObj);
	}

	protected boolean isStale(Context context, GpxDocument oldDoc) {
		try {
			// Stale when the configured lastChange differs from the one stored with the cached
			// file. A read error also counts as stale.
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
		if (! GpxDocument.getCacheFile(context, this.route).exists())
			return null;
		try {
			return GpxDocument.load(context, this.route);
		} catch (w_2 | IOException | ArrayIndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
