// Stands in for EasyPermissions' pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks under
// its obfuscated name f0.a.a.c (J = onPermissionsGranted, C = onPermissionsDenied). Written in Java so
// that implementers may take the list as List or MutableList.
package f0.a.a;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public interface c extends EasyPermissions.PermissionCallbacks {
    void J(int requestCode, List<String> perms);

    void C(int requestCode, List<String> perms);

    @Override
    default void onPermissionsGranted(int requestCode, List<String> perms) {
        J(requestCode, perms);
    }

    @Override
    default void onPermissionsDenied(int requestCode, List<String> perms) {
        C(requestCode, perms);
    }
}
