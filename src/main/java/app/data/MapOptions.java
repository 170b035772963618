package app.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A link a page hands the app, such as moapp://openmap?url=...&cluster_pins=on: its scheme, its
 * action (the host), its query parameters, and the parameters other than url, which override the
 * same keys of a map configuration.
 */
public class MapOptions implements Parcelable {

    public final Uri uri;
    public final String scheme;
    public final String action;
    public final Map<String, String> params = new HashMap<>();
    public final Map overrides = new HashMap<String, String>();

    public MapOptions(Uri uri) {
        this.uri = uri;
        this.scheme = uri.getScheme();
        this.action = uri.getHost();
        // getQueryParameterNames throws on an opaque URI such as mailto:x, so only hierarchical
        // URIs give parameters.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                // With a repeated name, only its first value is kept.
                params.put(name, uri.getQueryParameter(name));
            }
        }
        // overrides is params without url; it is filled here only.
        overrides.putAll(params);
        overrides.remove("url");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the URI is written; everything else is derived from it again.
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<MapOptions> CREATOR = new Creator<MapOptions>() {
        @Override
        public MapOptions createFromParcel(Parcel source) {
            // Rebuilt from the URI alone, so scheme, action and both maps come back as parsed.
            return new MapOptions((Uri) source.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public MapOptions[] newArray(int size) {
            return new MapOptions[size];
        }
    };
}
