/*
 * Declares two requests that each take a context, a request object and a ProductCallback for the
 * reply, and return a z.a.k.b.
 */
package app.parking

import android.content.Context
import app.request.parking.LocationRequest2
import app.request.parking.ParkingStartRequest

interface ProductInteractor {
    fun registerProduct(context: Context, productRequest: LocationRequest2, registerListener: ProductCallback): z.a.k.b
    fun activateProduct(context: Context, productRequest: ParkingStartRequest, registerListener: ProductCallback): z.a.k.b
}
