/*
 * Button callback for dialogs shown by QrCodeActivity, and each mode dismisses the dialog before
 * acting. Modes 0, 2 and 3 restart the camera so scanning can resume. Mode 1 sends an unlock
 * request with the static qrCodeText. When the static isAvulso flag is set it passes the string
 * "0" in place of bikeMac, and otherwise it passes bikeMac. Any other mode throws
 * NullPointerException.
 */
package unnamed;

import br.com.renvavex.plataformamobc.ui.activities.qrcode.QrCodeActivity;

import com.afollestad.materialdialogs.DialogAction;
import x.a.a.g;

import b0.o.c.j;

public final class QrCodeDialogListener implements g.f {
    public final int mode;
    public final Object activity;

    public QrCodeDialogListener(int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void a(g dialog, DialogAction which) {
        switch (this.mode) {
            case (0):  {
                j.e(dialog, "dialog");
                j.e(which, "<anonymous parameter 1>");
                dialog.dismiss();
                ((QrCodeActivity) this.activity).restartCamera();
            } break;
            case (1):  {
                j.e(dialog, "dialog");
                j.e(which, "<anonymous parameter 1>");
                dialog.dismiss();
                // These static fields are read when the button is pressed, not when the dialog is
                // built, so they must still hold the values set before the dialog opened.
                if (QrCodeActivity.isAvulso) {
                    QrCodeActivity.sendUnlockRequest((QrCodeActivity) this.activity, String.valueOf(0), QrCodeActivity.qrCodeText);
                } else {
                    QrCodeActivity.sendUnlockRequest((QrCodeActivity) this.activity, QrCodeActivity.bikeMac, QrCodeActivity.qrCodeText);
                }

            } break;
            case (2): {
                j.e(dialog, "dialog");
                j.e(which, "<anonymous parameter 1>");
                dialog.dismiss();
                ((QrCodeActivity) this.activity).restartCamera();
            } break;
            case (3): {
                j.e(dialog, "dialog");
                j.e(which, "<anonymous parameter 1>");
                dialog.dismiss();
                ((QrCodeActivity) this.activity).restartCamera();
            } break;
            default:
                throw null;
        }
    }
}
