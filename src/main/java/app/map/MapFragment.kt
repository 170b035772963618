/*
 * Hosts a map view, passes the fragment's lifecycle calls on to it, and fills it from a map config
 * chosen by the mode argument. onViewCreated reads the arguments and starts loadMapConfig. That
 * waits for the first settings value and asks the host for the last location. It then downloads
 * the config, or reuses a cached one, and calls showMap to build the camera, route and marker
 * overlays. The fields binding, config, loading and savedMapState are shared across view
 * recreation. onDestroyView saves the map state into savedMapState, so the next view restores it,
 * skips Maps initialization and leaves the camera where it was.
 */
package app.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.androidmapsextensions.GoogleMap
import com.androidmapsextensions.MapView
import com.androidmapsextensions.OnMapReadyCallback
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.MapStyleOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jallator.android.moapp2.R
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.net.MalformedURLException
import java.net.URL
import app.di.createViewModelExtras
import app.di.getClassName
import config.AppSettings
import app.data.MapOptions
import app.data.JsonDownloader
import databinding.MapLayoutBinding
import app.upload.HostCallback
import app.location.LastLocationSender
import app.location.FusedLocationProvider

class MapFragment : Fragment() {

    /**
     * Both listener and host are the same attached context cast to two interfaces. They are null
     * before onAttach and after onDetach, so every async callback reads them again before use.
     */
    private var listener: HostCallback? = null
    private var host: LastLocationSender? = null
    private var binding: MapLayoutBinding? = null
    /**
     * Stays null until the first onDestroyView. From then on it holds the old view's map state and
     * makes keepState true for the next view.
     */
    private var savedMapState: Bundle? = null
    /**
     * Cached on the retained instance, so a recreated view reuses a non-null config without
     * downloading again. A failed load leaves it null, and the next view downloads it again.
     */
    private var config: MapConfig? = null
    /**
     * True from the start of loadMapConfig until showMap finishes or the view is destroyed;
     * onResume hides the progress indicator only while it is false.
     */
    private var loading = false
    private var locationOverlay: InitialCameraSetter? = null
    private var markerLayer: MapOverlayController? = null
    private var routeOverlay: RouteOverlay? = null

    private val viewModel: MapViewModel by viewModels(
        extrasProducer = { createViewModelExtras() },
        factoryProducer = { MapViewModel.getFactory() }
    )

    companion object Factory {

        // Keys are prefixed with the class name, which gives for example app.map.MapFragment.mode,
        // so they cannot clash with other entries in the arguments bundle.
        private val modeKey: String = MapFragment::class.java.getName() + ".mode"

        private val customUriActionKey = MapFragment::class.java.getName() + ".customuriaction"

        // The mode must be a SingleUrlHolder or a UrlTriple, otherwise configUrl throws once a
        // location arrives. retainInstance keeps this instance, with its config and saved map
        // state, across activity recreation.
        fun newInstance(mode: Serializable, customUriAction: MapOptions) = MapFragment().apply {
            retainInstance = true
            arguments = Bundle().apply {
                putSerializable(modeKey, mode)
                putParcelable(customUriActionKey, customUriAction)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts throw ClassCastException if the activity does not implement the interface, so
        // the host must implement both.
        listener = context as HostCallback
        host = context as LastLocationSender
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        // The binding is kept in the field for the lifecycle methods; the local of the same name
        // only serves the return.
        val binding = MapLayoutBinding.inflate(inflater, container, false).also {
            binding = it
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val mv: MapView
        // keepState is false on the first view only; every later view of this instance restores
        // the saved map state instead.
        val keepState = savedMapState != null
        
        if (!keepState) {
            // Initializes the Maps SDK before the map view is created
            MapsInitializer.initialize(requireContext())
        }

        val b = binding!!
        
        // Gets the MapView from the XML layout and creates it
        mv = b.mapView

        // On the first view savedMapState is null, which MapView.onCreate takes as a fresh start.
        mv.onCreate(savedMapState)

        // Colors the view with the current app settings while started
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the collection when the view stops and starts it again on
            // STARTED, so the background follows settings changes only while visible.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.serverConfig.collect { settings ->
                    withContext(Dispatchers.Main) {
                        view.setBackgroundColor(settings.backgroundColor)
                    }
                }
            }
        }

        // Gets to GoogleMap from the MapView and does initialization stuff
        mv.getExtendedMapAsync(object : OnMapReadyCallback {

            // Sets the custom map style if needed
            private fun applyMapStyle(c: Context, m: GoogleMap) {
                // UI_MODE_NIGHT_MASK isolates the night bits of uiMode before they are compared
                // with UI_MODE_NIGHT_YES.
                val isNightMode: () -> Boolean = {
                    c.resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
                }

                // In day mode the style is null, which sets the map back to its default look.
                val mapStyle: MapStyleOptions? = when {
                    isNightMode() -> MapStyleOptions.loadRawResourceStyle(c, R.raw.map_style_night)
                    else -> null
                }

                // setMapStyle returns false when the style was not applied; the failure is only
                // logged and the map stays usable.
                if (!m.setMapStyle(mapStyle)) {
                    Log.e(getClassName(), "Map style could not be set")
                }
            }

            override fun onMapReady(m: GoogleMap) {
                // If the fragment was detached before the map became ready, no style or location
                // layer is set.
                context?.let { c ->
                    applyMapStyle(c, m)

                    // Either the fine or the coarse permission is enough. The my-location layer is
                    // enabled only when one of them is granted, since enabling it without a grant
                    // throws SecurityException.
                    if (
                        ContextCompat.checkSelfPermission(
                            c,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(
                            c,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        m.isMyLocationEnabled = true
                    }
                }
            }
        })

        // Listener for the route button
        binding!!.button.setOnClickListener {
            // routeOverlay is set only by showMap in UrlTriple mode, so a tap before that, or in
            // other modes, does nothing.
            routeOverlay?.show()
        }

        // Extracts current mode and custom URI action from arguments
        val modeType: Serializable?
        val customUriAction: MapOptions?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            modeType = requireArguments().getSerializable(modeKey, Serializable::class.java)
            customUriAction = requireArguments().getParcelable(
                customUriActionKey,
                MapOptions::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            modeType = requireArguments().getSerializable(modeKey)
            @Suppress("DEPRECATION")
            customUriAction = requireArguments().getParcelable<MapOptions>(customUriActionKey)
        }

        // Missing arguments fail fast here, before any load starts.
        if (modeType == null) {
            throw IllegalArgumentException("$modeKey expected")
        }
        if (customUriAction == null) {
            throw IllegalArgumentException("$customUriActionKey expected")
        }
        loadMapConfig(keepState, modeType, customUriAction)
    }

    override fun onResume() {
        super.onResume()
        binding!!.mapView.onResume()
        // While a load is running, showMap hides the progress indicator instead, once the map is
        // built.
        if (!loading) {
            listener?.hideProgress()
        }
    }

    override fun onPause() {
        super.onPause()
        binding!!.mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A fragment in the back stack has no view, and so no map state, to save.
        binding?.mapView?.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding?.mapView?.onLowMemory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * The map state is saved before mapView.onDestroy, and binding is cleared last. After that the
     * identity checks in pending load callbacks fail and nothing is drawn on a dead view.
     */
    override fun onDestroyView() {
        // Resetting this lets onResume on a later view hide the progress indicator left by a load
        // that never reached showMap.
        loading = false
        savedMapState = Bundle()
        binding?.mapView?.onSaveInstanceState(savedMapState!!)
        locationOverlay?.onDetach()
        locationOverlay = null

        routeOverlay?.destroy()
        routeOverlay = null

        markerLayer?.destroy()
        markerLayer = null

        binding?.mapView?.onDestroy()
        binding = null

        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        host = null
    }

    /**
     * The steps run in order: show progress, wait for one settings value, get the last location
     * through the host, then call showMap with the downloaded config, no config, or the cached
     * one.
     */
    private fun loadMapConfig(keepState: Boolean, modeType: Any,
        customUriAction: MapOptions) {
        listener?.showProgress()
        loading = true
        // The view this load is for; a view recreated meanwhile starts a load of its own.
        val loadView = binding!!.mapView

        viewLifecycleOwner.lifecycleScope.launch {
            // take(1) makes each call load exactly once; later settings changes only recolor the
            // background.
            viewModel.serverConfig.take(1).collect { theme ->
                withContext(Dispatchers.Main) {
                    // If the fragment has lost its context by the time settings arrive, nothing is
                    // loaded and loading stays true until the view is destroyed.
                    val context = context ?: return@withContext
                    host?.sendLastLocation(context, Handler(Looper.getMainLooper(),
                        object : FusedLocationProvider.LocationMessageCallback() {

                            // URL of the map config for the current mode
                            private fun configUrl(): URL? = when (modeType) {
                                is SingleUrlHolder -> modeType.url
                                is UrlTriple -> modeType.first
                                else -> throw IllegalArgumentException("Invalid mode")
                            }

                            override fun onLocation(location: Location?) {
                                // The check runs when the location arrives, so a config cached by
                                // an earlier view skips the download.
                                if (this@MapFragment.config == null) {
                                    // Map config is not there, download the config if a URL is given
                                    val url = configUrl()
                                    if (url != null) {
                                        JsonDownloader.downloadAsync(context, theme, location, url,
                                            Handler(Looper.getMainLooper(),
                                                object : JsonDownloader.JsonHandler() {
                                                    override fun onJson(json: JSONObject?) {
                                                        val context = this@MapFragment.context ?: return
                                                        // A null JSON, a bad URL or bad JSON all give a null
                                                        // config. The map is then shown without a marker
                                                        // layer, and the null is stored so the next view
                                                        // tries again.
                                                        val newConfig = if (json != null) {
                                                            try {
                                                                MapConfig(context, json, customUriAction)
                                                            } catch (e: MalformedURLException) {
                                                                Log.e(getClassName(), "Error with map configuration", e)
                                                                null
                                                            } catch (e: JSONException) {
                                                                Log.e(getClassName(), "Error with map configuration", e)
                                                                null
                                                            }
                                                        } else {
                                                            null
                                                        }
                                                        this@MapFragment.config = newConfig
                                                        // If the host or the view is gone or replaced by now,
                                                        // the config is kept but nothing is drawn, and the
                                                        // progress indicator is left to onResume.
                                                        val listener = this@MapFragment.listener ?: return
                                                        val mapView = this@MapFragment.binding?.mapView?.takeIf { it === loadView } ?: return
                                                        showMap(context, theme, listener, newConfig,
                                                            location, mapView, keepState, modeType)
                                                    }
                                                }))
                                        // Returning here leaves showMap to the download callback.
                                        return
                                    }
                                    // With no config URL, the map is shown at once with only the
                                    // camera and route parts.
                                    this@MapFragment.config = null
                                    val listener = this@MapFragment.listener ?: return
                                    val mapView = this@MapFragment.binding?.mapView?.takeIf { it === loadView } ?: return
                                    showMap(context, theme, listener, null, location, mapView,
                                        keepState, modeType)
                                } else {
                                    // Map config is already there, immediately reuse existing config
                                    val context = this@MapFragment.context ?: return
                                    val listener = this@MapFragment.listener ?: return
                                    val mapView = this@MapFragment.binding?.mapView?.takeIf { it === loadView } ?: return
                                    showMap(context, theme, listener, this@MapFragment.config,
                                        location, mapView, keepState, modeType)
                                }
                            }
                        }))
                }
            }
        }
    }

    // Creates the map view and shows it
    private fun showMap(context: Context, theme: AppSettings, listener: HostCallback, config:
        MapConfig?, lastLoc: Location?, mapView: MapView, keepState: Boolean, modeType:
        Any) {
        // Sets up the initial camera position
        locationOverlay = InitialCameraSetter(config, mapView, lastLoc)
        // On a recreated view the camera state comes from the restored bundle, so it is not moved
        // again.
        if (!keepState) {
            locationOverlay!!.start()
        }
        // Shows the route button and creates the route overlay
        if (modeType is UrlTriple) {
            // A new route overlay is made on every showMap; onDestroyView destroys the previous
            // one together with its view.
            routeOverlay = RouteOverlay(context, theme, listener, mapView, modeType)

            // The route button is made visible and colored only in UrlTriple mode, the only mode
            // where a route overlay exists.
            binding?.button?.apply {
                visibility = View.VISIBLE
                setBackgroundColor(theme.buttonColor)
                setTextColor(theme.buttonTextColor)
            }
        }

        // Creates marker layer if a map config is there
        config?.let {
            // The marker layer exists only with a config. Without one, markerLayer stays null, and
            // onDestroyView skips it.
            markerLayer = MapOverlayController(context, theme, listener, it, mapView)
        }

        listener.hideProgress()
        loading = false
    }
}
