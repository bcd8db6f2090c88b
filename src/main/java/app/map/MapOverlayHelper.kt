/*
 * Draws Google Maps overlays for the map screen: icon markers, markers for each point type, a
 * weighted heatmap tile overlay and one current-position marker. addTypeMarkers picks an icon for
 * each PointType and delegates to addMarker, which records each created Marker in the caller's
 * list so that removeMarkers can later take them off the map. State is kept across calls in
 * heatmapPoints, which addHeatmap appends to, and in positionMarker, which showCurrentPosition
 * replaces.
 */
package app.map

import android.content.Context
import android.graphics.Color
import app.model.HeatPoint
import app.model.MapMarker
import app.parking.model.PointType
import br.com.renvavex.mobfacil.R
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.maps.android.heatmaps.Gradient
import com.google.maps.android.heatmaps.HeatmapTileProvider
import com.google.maps.android.heatmaps.WeightedLatLng
import com.google.maps.android.ui.IconGenerator
import kotlin.math.max
import kotlin.math.min

object MapOverlayHelper {

    /**
     * Gradient pairs each colour with the start point at the same index in heatmapGradient, so
     * both arrays must keep equal length and the start points must keep rising.
     */
    private val markerColors = intArrayOf(
        Color.GREEN,
        Color.YELLOW,
        Color.rgb(255, 165, 0), // orange
        Color.RED,
        Color.rgb(153, 50, 204), // dark orchid
        Color.rgb(165, 42, 42)  // brown
    )

    private val heatmapGradient = floatArrayOf(0.1f, 0.2f, 0.3f, 0.4f, 0.6f, 1.0f)
    /**
     * addHeatmap appends every point that has both coordinates, with or without intensity; nothing
     * in this object clears the list, so it grows across calls.
     */
    val heatmapPoints = ArrayList<LatLng>()

    fun moveCamera(mGoogleMap: GoogleMap, latLng: LatLng, zoom: Float = 20f, animate: Boolean = true) {
        if (animate) {
            val update = CameraUpdateFactory.newLatLngZoom(latLng, zoom)
            mGoogleMap.animateCamera(update)
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
        }
    }

    fun addMarker(
        context: Context,
        mGoogleMap: GoogleMap,
        makerMap: MapMarker,
        iconRes: Int,
        arraylist: ArrayList<Marker>
    ) {

        val point = LatLng(makerMap.latitude, makerMap.longitude)
        val drawable = context.getDrawable(iconRes)
        val iconGenerator = IconGenerator(context)
        iconGenerator.setBackground(drawable)
        val bitmap = iconGenerator.makeIcon()
        // Anchor (0.5, 1.0) puts the bottom centre of the icon on the point. The title appears in
        // the info window.
        val marker = MarkerOptions()
            .position(point)
            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            .anchor(0.5f, 1.0f)
            .title(makerMap.marker)

        // GoogleMap holds a single info-window click listener, so each call replaces it with a new
        // one for the whole map.
        mGoogleMap.setOnInfoWindowClickListener(NavigateMapListener(context))

        val maker = mGoogleMap.addMarker(marker)
        // Only markers the map actually created are recorded, for removeMarkers to use later.
        maker?.let { arraylist.add(it) }

    }

    /**
     * Returns null when the list is empty or no point has latitude, longitude and intensity all
     * set; otherwise it adds the overlay and returns it.
     */
    fun addHeatmap(context: Context, mGoogleMap: GoogleMap, response: ArrayList<HeatPoint>): TileOverlay? {
        if (response.isEmpty()) {
            return null
        }
        val intColors = markerColors
        val colorMap = Gradient(intColors, heatmapGradient)
        val data = HeatmapTileProvider.Builder()
        val values = ArrayList<WeightedLatLng>()

        // Infinities let the first point set both latitude ends. NaN marks longitude as unset,
        // because the longitude span can wrap across ±180.
        var minLat = Double.POSITIVE_INFINITY
        var maxLat = Double.NEGATIVE_INFINITY
        var minLng = Double.NaN
        var maxLng = Double.NaN


        for (key in response) {
            val latLngKey: LatLng? =
                if (key.latitude != null) {
                    if (key.longitude != null) {
                        LatLng(key.latitude!!.toDouble(), key.longitude!!.toDouble())
                    } else null
                } else null

            // Points missing either coordinate are skipped completely and affect neither
            // heatmapPoints nor the bounds.
            if (latLngKey!=null) {
                heatmapPoints.add(latLngKey)
            } else {
                continue
            }

            val intensity = key.intensity
            // A point without intensity still extends the bounds and heatmapPoints but is left out
            // of the heatmap data.
            if (intensity != null) {
                values.add(WeightedLatLng(latLngKey, intensity!!.toDouble()))
            }

            minLat = min(minLat,latLngKey!!.latitude)
            maxLat = max(maxLat,latLngKey.latitude)
            val lng = latLngKey.longitude
            // The span grows on whichever side needs the shorter step and may wrap, leaving minLng
            // > maxLng. Example: lng 10 sets both ends to 10. Then lng 20 gives
            // (10-20+360)%360=350 against 10, so maxLng=20. Then lng -170 gives 180 against
            // (-170-20+360)%360=170, so maxLng=-170, and the span runs east from 10 across 180.
            if (minLng.isNaN()) {
                minLng = lng
                maxLng = lng
            } else if (minLng <= maxLng && lng in minLng..maxLng || minLng > maxLng && (lng >= minLng || lng <= maxLng)) {
                // already inside the longitude span
            } else if ((minLng - lng + 360.0) % 360.0 < (lng - maxLng + 360.0) % 360.0) {
                minLng = lng
            } else {
                maxLng = lng
            }

        }
        if (values.isNotEmpty()) {
            // This holds whenever values is non-empty, because any point in values has already set
            // minLng.
            Preconditions.checkState(!minLng.isNaN(), "no included points")
            // LatLngBounds reads a southwest longitude above the northeast one as a box that
            // crosses the 180th meridian.
            val boundsLocation =
                LatLngBounds(LatLng(minLat, minLng), LatLng(maxLat, maxLng))
            val screenWidth = context.resources.displayMetrics.widthPixels
            val screenHeight = context.resources.displayMetrics.heightPixels
            val minDimension = (screenWidth * 0.1).toInt()
            CameraUpdateFactory.newLatLngBounds(
                boundsLocation,
                screenWidth,
                screenHeight,
                minDimension
            )
        }

        if (values.isEmpty()) {
            return null
        }
        data.weightedData(values)
        data.gradient(colorMap)
        val provider = data.build()
        val tileOverlayOptions = TileOverlayOptions()
        tileOverlayOptions.tileProvider(provider)

        return mGoogleMap.addTileOverlay(tileOverlayOptions)

    }

    fun addTypeMarkers(
        context: Context,
        mGoogleMap: GoogleMap,
        type: PointType,
        markers: ArrayList<MapMarker>,
        mapMarkers: ArrayList<Marker>
    ) {
        // The markers already in mapMarkers are taken off the map first. Then one marker is added
        // for each entry, and types with no branch add nothing.
        removeMarkers(mapMarkers)
        for (m in markers) {
            when (type) {
                PointType.BIKE -> {
                    addMarker(context, mGoogleMap, m, R.drawable.ic_maker_bike, mapMarkers)
                }
                PointType.PARQUIMETRO -> {
                    addMarker(
                        context,
                        mGoogleMap,
                        m,
                        R.drawable.ic_marker_parkingmeter,
                        mapMarkers
                    )
                }
                PointType.AGENTE -> {
                    addMarker(context, mGoogleMap, m, R.drawable.ic_marker_agent, mapMarkers)
                }
                PointType.SENSOR -> {
                    // Sensor status 1 gets the occupied icon; any other status gets the free icon.
                    if (m.status == 1) {
                        addMarker(
                            context,
                            mGoogleMap,
                            m,
                            R.drawable.ic_marker_sensor_ocupado,
                            mapMarkers
                        )
                    } else {
                        addMarker(
                            context,
                            mGoogleMap,
                            m,
                            R.drawable.ic_marker_sensor_livre,
                            mapMarkers
                        )
                    }
                }
                PointType.POS -> {
                    addMarker(context, mGoogleMap, m, R.drawable.ic_marker_pos, mapMarkers)
                }
                PointType.STATIONS -> {
                    addMarker(context, mGoogleMap, m, R.drawable.ic_station_marker, mapMarkers)
                }
                else -> {
                }
            }
        }

    }

    /**
     * The last marker drawn by showCurrentPosition, kept so the next call can remove it; null
     * before the first call.
     */
    private var positionMarker: Marker? = null

    /** Draws the "my position" marker at latLng, in place of the one drawn before. */
    fun showCurrentPosition(mGoogleMap: GoogleMap, latLng: LatLng, zoom: Float) {
        positionMarker?.remove()
        positionMarker = mGoogleMap.addMarker(
            MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                .title("Você está aqui")
        )
    }

    fun removeMarkers(markers: ArrayList<Marker>) {
        for (m in markers) {
            m.remove()
        }
    }
}
