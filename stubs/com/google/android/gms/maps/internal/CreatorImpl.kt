// Stands in for Google Play services' maps module (its com.google.android.gms.maps.internal.CreatorImpl,
// loaded from the Play services APK), which Robolectric lacks. CreatorImpl.install() gives the served Maps
// SDK (SupportMapFragment, GoogleMap, Marker, MapsInitializer, CameraUpdateFactory, BitmapDescriptorFactory,
// SupportStreetViewPanoramaFragment) this creator in place of the module's. A map is a plain View that draws
// its markers and polylines around the camera; it keeps its markers and camera and takes marker and
// info-window clicks from a touch or from a test: CreatorImpl.maps.last().click(marker).
package com.google.android.gms.maps.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zzt
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.StreetViewPanoramaCamera
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlin.math.hypot
import kotlin.math.pow

object CreatorImpl {
    /** Every map and Street View panorama handed out, the newest last. */
    val maps = ArrayList<StandInMap>()
    val panoramas = ArrayList<StandInPanorama>()

    /** A camera update is kept as the change it makes to the camera. */
    private val cameraFactory: ICameraUpdateFactoryDelegate = proxy(ICameraUpdateFactoryDelegate::class.java) { m, a ->
        val change = { c: CameraPosition ->
            when (m.name) {
                "newLatLngZoom" -> CameraPosition(a[0] as LatLng, a[1] as Float, 0f, 0f)
                "newLatLng" -> CameraPosition(a[0] as LatLng, c.zoom, 0f, 0f)
                "newCameraPosition" -> a[0] as CameraPosition
                "newLatLngBounds", "newLatLngBoundsWithSize" -> CameraPosition((a[0] as LatLngBounds).center, c.zoom, 0f, 0f)
                "zoomTo" -> CameraPosition(c.target, a[0] as Float, 0f, 0f)
                "zoomBy", "zoomByWithFocus" -> CameraPosition(c.target, c.zoom + a[0] as Float, 0f, 0f)
                "zoomIn" -> CameraPosition(c.target, c.zoom + 1, 0f, 0f)
                "zoomOut" -> CameraPosition(c.target, c.zoom - 1, 0f, 0f)
                else -> c
            }
        }
        ObjectWrapper.wrap(change)
    }

    /** A bitmap descriptor is kept as what it was made from (a Bitmap, a resource id, a hue...). */
    private val bitmapFactory: com.google.android.gms.internal.maps.zze =
        proxy(com.google.android.gms.internal.maps.zze::class.java) { _, a -> ObjectWrapper.wrap(a.firstOrNull()) }

    private val creator: zze = proxy(zze::class.java) { m, a ->
        when (m.name) {
            "zzc" -> StandInMap().also { maps += it }.fragment
            "zzd" -> StandInPanorama().also { panoramas += it }.fragment
            "zze" -> cameraFactory
            "zzf" -> bitmapFactory
            else -> Unhandled
        }
    }

    /** Hands the Maps SDK this creator; call once before a map fragment is attached. */
    fun install() {
        zzbz::class.java.declaredFields.first { it.type == zze::class.java }.apply { isAccessible = true }.set(null, creator)
        CameraUpdateFactory.zza(cameraFactory)
        BitmapDescriptorFactory.zza(bitmapFactory)
    }

}

/** What a handler answers for a method it leaves to the zero value of the return type. */
internal object Unhandled

/** An implementation of a Play services interface: handle answers, or Unhandled for a zero value. */
@Suppress("UNCHECKED_CAST")
internal fun <T> proxy(type: Class<T>, handle: (Method, Array<Any?>) -> Any? = { _, _ -> Unhandled }): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, m, args ->
            val a = args ?: emptyArray()
            when (m.name) {
                "equals" -> return@newProxyInstance self === a[0]
                "hashCode" -> return@newProxyInstance System.identityHashCode(self)
                "toString" -> return@newProxyInstance type.simpleName
                "asBinder" -> return@newProxyInstance null
            }
            val result = handle(m, a)
            if (result !== Unhandled) result else when (val t = m.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Float.TYPE -> 0f
                java.lang.Long.TYPE -> 0L
                java.lang.Double.TYPE -> 0.0
                IObjectWrapper::class.java -> ObjectWrapper.wrap(null)
                else -> if (t.isInterface) proxy(t) else null
            }
        } as T

private fun inflater(wrapper: Any?) = ObjectWrapper.unwrap(wrapper as IObjectWrapper) as LayoutInflater

/** One map: its camera, markers and polylines, and the listeners the app set. */
class StandInMap {
    var camera = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
        private set
    val markers = ArrayList<StandInMarker>()
    val polylines = ArrayList<PolylineOptions>()
    private var markerClick: zzar? = null
    private var infoWindowClick: zzab? = null
    private var view: View? = null

    val delegate: IGoogleMapDelegate = proxy(IGoogleMapDelegate::class.java) { m, a ->
        when (m.name) {
            "getCameraPosition" -> camera
            "getMaxZoomLevel" -> 21f
            "getMinZoomLevel" -> 2f
            "moveCamera", "animateCamera", "animateCameraWithCallback", "animateCameraWithDurationAndCallback" -> {
                @Suppress("UNCHECKED_CAST")
                camera = (ObjectWrapper.unwrap(a[0] as IObjectWrapper) as (CameraPosition) -> CameraPosition)(camera)
                (a.lastOrNull() as? zzc)?.onFinish()
                redraw()
            }
            "addMarker" -> StandInMarker(this, a[0] as MarkerOptions).also { markers += it; redraw() }.delegate
            "addPolyline" -> { polylines += a[0] as PolylineOptions; redraw(); Unhandled }
            "clear" -> { markers.clear(); polylines.clear(); redraw() }
            "setOnMarkerClickListener" -> { markerClick = a[0] as zzar? }
            "setOnInfoWindowClickListener" -> { infoWindowClick = a[0] as zzab? }
            else -> Unhandled
        }
    }

    val fragment: IMapFragmentDelegate = proxy(IMapFragmentDelegate::class.java) { m, a ->
        when (m.name) {
            "getMapAsync" -> (a[0] as zzap).zza(delegate)
            "getMap" -> delegate
            "isReady" -> true
            "onCreateView" -> ObjectWrapper.wrap(Renderer(inflater(a[0]).context).also { view = it })
            else -> Unhandled
        }
    }

    /** The app's markers still on the map. */
    val shownMarkers: List<Marker> get() = markers.filter { it.visible }.map { it.marker }

    fun find(marker: Marker) = markers.first { it.marker == marker }

    /** A tap on a marker: the app's marker-click listener, else the default (info window, camera). */
    fun click(marker: Marker) {
        val m = find(marker)
        if (markerClick?.zza(m.delegate) != true) {
            markers.forEach { it.infoShown = false }
            m.infoShown = true
            camera = CameraPosition(m.position, camera.zoom, 0f, 0f)
        }
        redraw()
    }

    /** A tap on the marker's info window. */
    fun clickInfoWindow(marker: Marker) {
        infoWindowClick?.zze(find(marker).delegate)
    }

    fun redraw() {
        view?.invalidate()
    }

    /** The map view: a plain drawing of the markers and polylines, north up, around the camera. */
    private inner class Renderer(context: Context) : View(context) {
        private val density = resources.displayMetrics.density
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * density }

        fun point(p: LatLng): PointF {
            val pxPerDegree = 256 * 2.0.pow(camera.zoom.toDouble()) / 360 * density
            return PointF((width / 2 + (p.longitude - camera.target.longitude) * pxPerDegree).toFloat(),
                (height / 2 - (p.latitude - camera.target.latitude) * pxPerDegree).toFloat())
        }

        fun distance(m: StandInMarker, x: Float, y: Float) = point(m.position).let { hypot(it.x - x, it.y - y) }

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(Color.rgb(232, 228, 216))
            paint.color = Color.BLUE
            for (line in polylines) {
                paint.strokeWidth = line.width
                line.points.zipWithNext { p, q -> val a = point(p); val b = point(q); canvas.drawLine(a.x, a.y, b.x, b.y, paint) }
            }
            for (m in markers.filter { it.visible }) {
                val at = point(m.position)
                val icon = m.icon
                paint.color = Color.RED
                if (icon is Bitmap) canvas.drawBitmap(icon, at.x - icon.width / 2, at.y - icon.height, null)
                else canvas.drawCircle(at.x, at.y, 8 * density, paint)
                paint.color = Color.BLACK
                if (m.infoShown) canvas.drawText(m.title ?: "", at.x, at.y + paint.textSize, paint)
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                markers.filter { it.visible }.minByOrNull { distance(it, event.x, event.y) }
                    ?.takeIf { distance(it, event.x, event.y) < 48 * density }?.let { click(it.marker) }
            }
            return true
        }
    }
}

/** One marker: the options it was added with, changed through the app's Marker. */
class StandInMarker(private val map: StandInMap, options: MarkerOptions) {
    var position: LatLng = options.position
    var title: String? = options.title
    var snippet: String? = options.snippet
    var visible = options.isVisible
    var infoShown = false
    /** What the icon was made from: a Bitmap for the app's drawn icons. */
    var icon: Any? = options.icon?.zzb()?.let { ObjectWrapper.unwrap(it) }
    var tag: Any? = null
    private val id = "m${map.markers.size}"

    val delegate: zzt = proxy(zzt::class.java) { m, a ->
        when (m.name) {
            "getId" -> id
            "getPosition" -> position
            "setPosition" -> { position = a[0] as LatLng }
            "getTitle" -> title
            "setTitle" -> { title = a[0] as String? }
            "getSnippet" -> snippet
            "setSnippet" -> { snippet = a[0] as String? }
            "isVisible" -> visible
            "setVisible" -> { visible = a[0] as Boolean }
            "showInfoWindow" -> { infoShown = true }
            "hideInfoWindow" -> { infoShown = false }
            "isInfoWindowShown" -> infoShown
            "getAlpha" -> 1f
            "zzg" -> { icon = (a[0] as IObjectWrapper?)?.let { ObjectWrapper.unwrap(it) } }
            "zze" -> { tag = ObjectWrapper.unwrap(a[0] as IObjectWrapper) }
            "zzk" -> ObjectWrapper.wrap(tag)
            "zzj" -> if (a.isEmpty()) id.hashCode() else a[0] === delegate
            "remove" -> map.markers.remove(this)
            else -> Unhandled
        }.also { map.redraw() }
    }

    /** The app's view of this marker, equal to the one addMarker returned. */
    val marker = Marker(delegate)
}

/** One Street View panorama: its position and camera, shown as text. */
class StandInPanorama {
    var position: LatLng? = null
        private set
    var camera = StreetViewPanoramaCamera(0f, 0f, 0f)
        private set
    private var view: TextView? = null

    val delegate: IStreetViewPanoramaDelegate = proxy(IStreetViewPanoramaDelegate::class.java) { m, a ->
        when (m.name) {
            "setPosition", "setPositionWithRadius", "setPositionWithSource", "setPositionWithRadiusAndSource" -> { position = a[0] as LatLng }
            "getPanoramaCamera" -> camera
            "animateTo" -> { camera = a[0] as StreetViewPanoramaCamera }
            else -> Unhandled
        }.also { show() }
    }

    val fragment: IStreetViewPanoramaFragmentDelegate = proxy(IStreetViewPanoramaFragmentDelegate::class.java) { m, a ->
        when (m.name) {
            "getStreetViewPanoramaAsync" -> (a[0] as zzbp).zza(delegate)
            "getStreetViewPanorama" -> delegate
            "isReady" -> true
            "onCreateView" -> ObjectWrapper.wrap(TextView(inflater(a[0]).context).also { view = it; show() })
            else -> Unhandled
        }
    }

    private fun show() {
        view?.text = "Street View ${position?.latitude}, ${position?.longitude} (${camera.tilt}°, ${camera.bearing}°)"
    }
}
