/*
 * Relays the callbacks of x.c.a.f to a CameraListener: a and b forward to onCameraStopped and
 * onCameraMoved, c does nothing, and d draws the first route as a polyline and computes bounds
 * around its points before passing both to onBoundsChanged.
 */
package app.forms;

import android.content.Context;

import androidx.core.content.ContextCompat;

import br.com.renvavex.mobfacil.R;

import app.maps.listener.CameraListener;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class MapHelper extends BaseMapPresenter implements x.c.a.f
{
    public CameraListener view;
    private final Context context;

    public MapHelper(Context context, final CameraListener view)
    {
        super(context);

        this.view = view;
        this.context = context;
    }
    @Override
    public void a(x.c.a.d error)
    {
        view.onCameraStopped();
    }

    @Override
    public void b()
    {
        view.onCameraMoved();
    }

    @Override
    public void c()
    {

    }
    @Override
    public void d(ArrayList<x.c.a.c> routes, int index)
    {
        // An empty route list falls through to onCameraStopped; otherwise only routes.get(0) is
        // drawn.
        if (!routes.isEmpty()) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(ContextCompat.getColor(context, R.color.color_route));
            polylineOptions.width(15.0f);
            polylineOptions.addAll(routes.get(0).a);
            // Latitude bounds are a plain min/max, but longitude is tracked as a west-east arc
            // that may cross the ±180 meridian, with NaN marking that no point has been seen yet.
            double minLat = Double.POSITIVE_INFINITY;
            double maxLat = Double.NEGATIVE_INFINITY;
            double west = Double.NaN;
            double east = Double.NaN;
            for (LatLng point : polylineOptions.getPoints()) {
                double latitude = point.latitude;
                double longitude = point.longitude;
                minLat = Math.min(minLat, latitude);
                maxLat = Math.max(maxLat, latitude);
                if (Double.isNaN(west)) {
                    west = longitude;
                    east = longitude;
                } else {
                    // When west > east the arc wraps across ±180, so a point is inside if it lies
                    // east of west or west of east.
                    boolean included = west <= east ? west <= longitude && longitude <= east : west <= longitude || longitude <= east;
                    if (!included) {
                        // extend the longitude range on the side that needs the smaller step
                        if (((west - longitude) + 360.0d) % 360.0d < ((longitude - east) + 360.0d) % 360.0d) {
                            west = longitude;
                        } else {
                            // e.g. arc west 170, east 175, point -178: stepping west costs
                            // (170+178+360)%360 = 348, stepping east costs (-178-175+360)%360 = 7,
                            // so east becomes -178 and the arc now wraps.
                            east = longitude;
                        }
                    }
                }
            }
            // A first route with no points leaves west NaN, and this throws IllegalStateException.
            com.google.android.gms.common.internal.Preconditions.checkState(!Double.isNaN(west), "no included points");
            LatLngBounds latLngBounds = new LatLngBounds(new LatLng(minLat, west), new LatLng(maxLat, east));
            view.onBoundsChanged(polylineOptions, latLngBounds);
            return;
        }
        view.onCameraStopped();
    }
}
