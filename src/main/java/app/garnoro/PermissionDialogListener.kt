/*
 * Dialog callback for MainActivity that checks READ_PHONE_STATE, then dismisses the dialog and
 * passes the activity's required permissions on.
 */
package app.garnoro

import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity

class PermissionDialogListener(private val activity: MainActivity) : x.a.a.g.f {

    override fun a(dialog: x.a.a.g, which: x.a.a.b) {
        // O gets the permissao_app text and permissionRequestCode only when A returns false. The
        // dismiss and the w.h.b.a.c call run either way.
        if (!z.a.p.a.A(activity, "android.permission.READ_PHONE_STATE"))
            z.a.p.a.O(
                activity,
                activity.getString(R.string.permissao_app),
                activity.permissionRequestCode,
                "android.permission.READ_PHONE_STATE"
            )
        dialog.dismiss()
        w.h.b.a.c(activity, activity.requiredPermissions, activity.defaultRequestCode)
    }

}
