/*
 * Draws the configured overlay once the map is ready. It adds POI markers, turns on clustering
 * when configured, installs the info window adapter and click handler, and starts loading GPX
 * routes. Images and route documents arrive later through Handlers created on the thread running
 * onMapReady. Each callback adds markers or lines to the map it captured. The destroyed flag is
 * checked before using a ready map and inside each callback, so nothing is added after destroy(),
 * though loads already started are not cancelled.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.DefaultClusterOptionsProvider;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

import app.data.CachedImage;
import app.data.ObjectLoader;
import org.jallator.android.moapp2.R;
import app.gpx.EndPoint;
import app.gpx.GpxDocument;
import app.gpx.GpxDownloadLoader;
import app.gpx.StartPoint;
import app.gpx.Track;
import app.gpx.TrackPoint;
import app.gpx.TrackSegment;
import app.gpx.Waypoint;
import config.AppSettings;
import app.upload.HostCallback;

/**
 * Controls the map overlay generated from the config POIs
 */
public class MapOverlayController {

    private final Context context;
    private final HostCallback navigator;
    private final MapConfig config;
    private final MapView mapView;
    private final AppSettings imageLoader;
    /**
     * Set only by destroy() and never cleared, so a destroyed controller can't be reused.
     */
    private boolean destroyed;

    public MapOverlayController(Context context, AppSettings imageLoader, HostCallback navigator, MapConfig config, MapView mapView) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.navigator = navigator;
        this.config = config;
        this.mapView = mapView;

        // Work starts in the constructor, so creating the controller is enough to populate the
        // map.
        initialize();
    }

    public void destroy() {
        destroyed = true;
    }

    private void addPoiMarkerTo(GoogleMap map, PoiItem poi, Bitmap img) {
        // data(poi) lets ClusterUrlClickHandler and MarkerInfoWindowAdapter read the PoiItem back
        // from the marker. Group 0 is shared by all POIs so they can cluster together, while route
        // markers use -1, the library's unclustered group.
        final MarkerOptions markerOptions = new MarkerOptions()
                .data(poi)
                .position(poi.position)
                .title(poi.title)
                .snippet(poi.snippet)
                .clusterGroup(0);

        // Without a bitmap the marker keeps the default pin; this also covers an image load that
        // delivered null.
        if (img != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(img));
        }

        map.addMarker(markerOptions);
    }

    private void addPois(final GoogleMap map) {
        for (final PoiItem poi : config.pois) {
            // POIs without a position get no marker and so can only appear through a cluster list
            // URL.
            if (poi.hasPosition()) {

                final ObjectLoader imageLoader = poi.markerImage;
                if (imageLoader == null) {
                    addPoiMarkerTo(map, poi, null);
                } else {
                    // A POI with an image is added only after its image arrives, so markers can
                    // appear out of config order. The Handler binds to the looper of the thread
                    // running this loop.
                    imageLoader.loadAsync(context, this.imageLoader, new Handler(new ObjectLoader.ResultHandler() {
                        @Override
                        public final void onResult(Object object) {
                            setBitmap((Bitmap) object);
                        }

                        public final void setBitmap(Bitmap bitmap) {
                            if (!destroyed) {
                                addPoiMarkerTo(map, poi, bitmap);
                            }
                        }
                    }));
                }
            }
        }
    }

    private void addRoutePoints(final GoogleMap map, final GpxDocument document) {
        PolylineOptions polyline = new PolylineOptions().color(document.route.routeColor);
        // All tracks and segments are flattened into one polyline in document order. The last
        // point of one segment is therefore joined by a straight line to the first point of the
        // next.
        for (Track track : (List<Track>) document.tracks) {
            for (TrackSegment segment : (Iterable<TrackSegment>) track.segments) {
                for (TrackPoint point : (List<TrackPoint>) segment.points) {
                    polyline.add(point.position);
                }
            }
        }
        map.addPolyline(polyline);
    }

    private void loadRoutes(final Context context, final AppSettings imageLoader, final MapConfig config, final GoogleMap map) {
        for (GpxDownloadLoader route : config.gpxRoutes) {
            // load in parallel (cached)
            route.loadAsync(context, imageLoader, new Handler(new ObjectLoader.ResultHandler() {
                @Override
                public final void onResult(Object object) {
                    setDocument((GpxDocument) object);
                }

                public final void setDocument(GpxDocument document) {
                    // A null document skips the whole route, including its markers and line.
                    if (!destroyed && document != null) {
                        loadRouteDetails(context, imageLoader, config, document, map);
                    }
                }
            }));
        }
    }

    private void loadRouteDetails(final Context context, final AppSettings imageLoader, final MapConfig config, final GpxDocument document, final GoogleMap map) {
        // Waypoint markers are requested first but appear only as their images load, after the
        // start and end markers below.
        if (document.route.showWaypoints) {
            loadRouteStops(context, imageLoader, config, document, map);
        }

        StartPoint startPoint = document.route.start;
        if (startPoint != null && startPoint.hasLocation()) {
            // Hue 120 (green) for the start and 330 (rose) for the end tells them apart. Group -1
            // keeps both out of clustering.
            final MarkerOptions markerOptions = new MarkerOptions()
                    .data(startPoint)
                    .position(startPoint.location)
                    .title(startPoint.title)
                    .icon(BitmapDescriptorFactory.defaultMarker(120f))
                    .clusterGroup(-1);
            map.addMarker(markerOptions);
        }

        EndPoint endPoint = document.route.end;
        if (endPoint != null && endPoint.hasLocation()) {
            final MarkerOptions markerOptions = new MarkerOptions()
                    .data(endPoint)
                    .position(endPoint.location)
                    .title(endPoint.title)
                    .icon(BitmapDescriptorFactory.defaultMarker(330f))
                    .clusterGroup(-1);
            map.addMarker(markerOptions);
        }

        // The line is drawn after the start and end markers within the same callback.
        addRoutePoints(map, document);
    }

    private void loadRouteStops(final Context context, AppSettings imageLoader, final MapConfig config, GpxDocument document, final GoogleMap map) {
        for (final Waypoint waypoint : (List<Waypoint>) document.waypoints) {
            // The waypoint symbol is the key into config.images; a waypoint whose symbol has no
            // image gets no marker.
            CachedImage cachedImage = config.images.get(waypoint.symbol);
            if (cachedImage != null) {
                cachedImage.loadAsync(context, imageLoader, new Handler(new ObjectLoader.ResultHandler() {
                    @Override
                    public final void onResult(Object object) {
                        setBitmap((Bitmap) object);
                    }

                    public final void setBitmap(Bitmap bitmap) {
                        // Unlike POIs, a waypoint whose image load yields null gets no marker at
                        // all rather than a default pin.
                        if (!destroyed && bitmap != null) {
                            final MarkerOptions markerOptions = new MarkerOptions()
                                    .data(waypoint)
                                    .position(waypoint.position)
                                    .title(waypoint.name)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                    .clusterGroup(-1);
                            map.addMarker(markerOptions);
                        }
                    }
                }));
            }
        }
    }

    private void initialize() {
        // load pins
        mapView.getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                // Destroyed before the map was ready: nothing is added or loaded.
                if (destroyed) {
                    return;
                }
                addPois(map);
                // cluster pins
                if (config.clusterPins) {
                    map.setClustering(new ClusteringSettings().clusterOptionsProvider(new DefaultClusterOptionsProvider(context.getResources())));
                }

                // set custom infowindow adapter
                map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(context, imageLoader, config, R.layout.marker, android.R.id.icon, android.R.id.text1, android.R.id.text2));

                loadRoutes(context, imageLoader, config, map);

                // Set last, after POIs, clustering, adapter and route loads are in place.
                map.setOnInfoWindowClickListener(new ClusterUrlClickHandler(config, navigator));
            }
        });
    }
}
