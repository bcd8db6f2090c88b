// Stands in for the class of merged statics z.a.p.a: EasyPermissions (A = hasPermissions,
// O = requestPermissions, N = onRequestPermissionsResult) and Okio's Util.checkOffsetAndCount (k).
package z.a.p

import android.app.Activity
import android.content.Context
import pub.devrel.easypermissions.EasyPermissions

object a {
    fun A(context: Context, permission: String) = EasyPermissions.hasPermissions(context, permission)

    fun O(host: Activity, rationale: String, requestCode: Int, vararg permissions: String) =
        EasyPermissions.requestPermissions(host, rationale, requestCode, *permissions)

    fun N(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, vararg receivers: Any) =
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, *receivers)

    fun k(size: Long, offset: Long, byteCount: Long) {
        if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }
}
