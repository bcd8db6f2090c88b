/*
 * Handles the card registration screen buttons: mode 0 calls submitCard on the
 * RegisterCardActivity, mode 1 finishes the activity, and any other mode throws
 * NullPointerException.
 */
package unnamed;

import android.view.View;

import br.com.renvavex.plataformamobc.ui.activities.registercard.RegisterCardActivity;

public final class RegisterCardClickListener implements View.OnClickListener {
    public final int mode;
    public final Object activity;

    public RegisterCardClickListener(int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void onClick(View it) {
        switch (this.mode) {
            case (0):
                ((RegisterCardActivity) this.activity).submitCard();
                break;
            case (1):
                ((RegisterCardActivity) this.activity).finish();
                break;
            default:
                throw null;
        }

    }
}
