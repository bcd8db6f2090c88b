/*
 * Handles two login screen buttons on the given LoginActivity: mode 0 asks the activity's
 * presenter to load, mode 1 calls doLogin, and any other mode throws NullPointerException.
 */
package unnamed;

import android.view.View;

import br.com.renvavex.plataformamobc.ui.activities.login.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {
    public final int mode;
    public final Object activity;

    /**
     * The activity is held as Object and cast on each click.
     */
    public LoginClickListener(int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void onClick(View it) {
        switch (this.mode) {
            case (0):
                ((LoginActivity) this.activity).presenter.load();
                break;
            case (1):
                ((LoginActivity) this.activity).doLogin();
                break;
            default:
                throw null;
        }

    }
}
