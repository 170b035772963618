/*
 * Binds map_layout: bind looks up the map view and then the map button and wraps them with the
 * root, which must be a MoAppFrameLayout. Only the three-argument inflate exists, so callers
 * always supply the parent and attach flag.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.androidmapsextensions.MapView;

import org.jallator.android.moapp2.R;

public final class MapLayoutBinding {
    public final Button button;

    public final MapView mapView;

    private final org.jallator.android.moapp2.ui.MoAppFrameLayout root;

    private MapLayoutBinding(org.jallator.android.moapp2.ui.MoAppFrameLayout rootView,
            MapView mapView, Button button) {
        this.root = rootView;
        this.mapView = mapView;
        this.button = button;
    }

    public static MapLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching so the returned view is the layout root; the parent only
        // supplies layout params, and attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.map_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MapLayoutBinding bind(View rootView) {
        // id follows each lookup; if only the button is missing, id is R.id.mapButton when the
        // message is built.
        int id = R.id.mapView;
        MapView mapView = (MapView) rootView.findViewById(id);
        if (mapView != null) {
            id = R.id.mapButton;
            Button button = (Button) rootView.findViewById(id);
            if (button != null) {
                return new MapLayoutBinding((org.jallator.android.moapp2.ui.MoAppFrameLayout) rootView, mapView,
                        button);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public org.jallator.android.moapp2.ui.MoAppFrameLayout getRoot() {
        return this.root;
    }
}
