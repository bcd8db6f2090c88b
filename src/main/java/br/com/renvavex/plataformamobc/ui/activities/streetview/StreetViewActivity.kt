/*
 * Opens a Street View panorama at the LatLng passed under the "latlng" extra, which must be
 * present or onCreate throws. The activity passes itself to getStreetViewPanoramaAsync. Once b0
 * receives the panorama object, it makes five calls on its a_4 member, the first with the position
 * and the rest with true. It then builds a camera from the current zoom, with tilt and bearing
 * taken from o(20F, 20F), and submits it with 2000. Every RemoteException from these calls is
 * rethrown wrapped in n.
 */
package br.com.renvavex.plataformamobc.ui.activities.streetview

import android.os.Bundle
import android.os.RemoteException
import app.ui.base2.BaseActivity
import br.com.renvavex.mobfacil.R
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.StreetViewPanoramaCamera
import x.e.a.c.j.e_2
import x.e.a.c.j.g
import x.e.a.c.j.j.n
import x.e.a.c.j.j.o

class StreetViewActivity : BaseActivity(), e_2 {

    lateinit var latLng: LatLng

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_street_view)

        latLng = intent.getParcelableExtra<LatLng>("latlng")!!

        (supportFragmentManager.findFragmentById(R.id.streetviewpanorama) as SupportStreetViewPanoramaFragment?)?.getStreetViewPanoramaAsync(this)
    }

    override fun b0(streetViewPanorama: g) {
        try {
            streetViewPanorama.a_4.d0(latLng)
        } catch (e: RemoteException) {
            throw n(e)
        }
        try {
            streetViewPanorama.a_4.L(true)
        } catch (e: RemoteException) {
            throw n(e)
        }
        try {
            streetViewPanorama.a_4.Y(true)
        } catch (e: RemoteException) {
            throw n(e)
        }
        try {
            streetViewPanorama.a_4.v0(true)
        } catch (e: RemoteException) {
            throw n(e)
        }
        try {
            streetViewPanorama.a_4.g0(true)
        } catch (e: RemoteException) {
            throw n(e)
        }

        // Tilt and bearing are read from fields e and f of this object rather than passed as
        // literals.
        val orientation = o(20F, 20F)

        val tilt = orientation.e
        val bearing = orientation.f

        val d = try {
            streetViewPanorama.a_4.p0()
        } catch (e: RemoteException) {
            throw n(e)
        }
        // Keeps the current zoom and applies the new tilt and bearing
        val novaCamera = StreetViewPanoramaCamera(d.e, tilt, bearing)
        try {
            streetViewPanorama.a_4.C(novaCamera, 2000)
        } catch (e: RemoteException) {
            throw n(e)
        }
    }

}
