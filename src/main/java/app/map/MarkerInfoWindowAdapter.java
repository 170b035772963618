/*
 * Supplies the contents of map info windows. Clusters show a count and a fixed hint, and POIs show
 * title, snippet and an optional image. Any other marker falls back to the map's default contents.
 * getInfoWindow returns null, so the map keeps its default frame around these contents. An image
 * that is not cached yet is loaded asynchronously, written into the view, and the window is
 * re-shown so the change becomes visible.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import app.data.ObjectLoader;
import config.AppSettings;

/**
 * Adapter for displaying infowindows
 */
public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * These view ids are looked up inside each inflated layout, not in any activity.
     */
    private final int iconViewId;
    private final int titleViewId;
    private final int snippetViewId;
    private final int layoutId;
    private final MapConfig config;
    private final AppSettings imageLoader;
    private final LayoutInflater inflater;
    private final Context context;

    public MarkerInfoWindowAdapter(Context context, AppSettings imageLoader, MapConfig config, int layoutId, int iconViewId,
                                   int titleViewId, int snippetViewId) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.config = config;
        this.layoutId = layoutId;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.snippetViewId = snippetViewId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        return null; // use default
    }

    @Override
    public View getInfoContents(final Marker marker) {
        // getInfoWindow always returns null here, so the layout is inflated without a parent and
        // not attached.
        View view = inflater.inflate(layoutId, (ViewGroup) getInfoWindow(marker), false);
        final ImageView icon = (ImageView) view.findViewById(iconViewId);
        TextView title = (TextView) view.findViewById(titleViewId);
        TextView snippet = (TextView) view.findViewById(snippetViewId);

        if (marker.isCluster()) {
            // The count comes first, then the configured name; for example, 5 markers and "places"
            // read "5 places".
            title.setText(String.format("%d %s", marker.getMarkers().size(), config.clusterItemName));
            // The fixed German hint tells the user that tapping opens the list, matching what
            // ClusterUrlClickHandler does for clusters.
            snippet.setText("Tippen, um die Liste zu \u00f6ffnen.");
        } else if (marker.getData() instanceof PoiItem) {
            PoiItem poiItem = ((PoiItem) marker.getData());
            title.setText(poiItem.title);
            snippet.setText(poiItem.snippet);

            final ObjectLoader imageLoader = poiItem.infoWindowImage;
            if (imageLoader != null) {
                // A cached bitmap is shown at once; otherwise the window first appears without an
                // icon.
                if (imageLoader.getCache() != null) {
                    icon.setImageBitmap((Bitmap) imageLoader.getCache());
                } else {
                    imageLoader.loadAsync(context, this.imageLoader, new Handler(new ObjectLoader.ResultHandler() {
                        @Override
                        public final void onResult(Object object) {
                            setBitmap((Bitmap) object);
                        }

                        public final void setBitmap(Bitmap bitmap) {
                            // The map renders info windows as a snapshot, so changing the
                            // ImageView alone changes nothing on screen. showInfoWindow rebuilds
                            // the contents, and it runs only while the window is still shown, so a
                            // closed window is not reopened.
                            icon.setImageBitmap(bitmap);

                            if (marker.isInfoWindowShown()) {
                                // refresh
                                marker.showInfoWindow();
                            }
                        }
                    }));
                }
            }
        } else {
            // Null makes the map use its default contents for route start, end and waypoint
            // markers.
            return null;
        }

        return view;
    }
}
