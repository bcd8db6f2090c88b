/*
 * Dialog button handler for a MapFragment, and both modes dismiss the dialog first. Mode 0 then
 * sends a finish journey request for the fragment's selectedVehicle with true, and does nothing
 * more if no vehicle is selected. Mode 1 hides the fragment's progressBar if it exists. Any other
 * mode throws NullPointerException.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.ProgressBar;

import app.model.Vehicle;
import app.map.MapFragment;

public final class ProgressDismissClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object activity;
    public final Object unused1;
    public final Object unused2;
    public final Object unused3;

    public ProgressDismissClickListener(int mode, Object activity, Object unused1, Object unused2, Object unused3) {
        this.mode = mode;
        this.activity = activity;
        this.unused1 = unused1;
        this.unused2 = unused2;
        this.unused3 = unused3;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case (0):  {
                dialog.dismiss();
                // selectedVehicle is read at click time, so the request goes out for whichever
                // vehicle is selected when the button is pressed.
                Vehicle it = ((MapFragment) this.activity).selectedVehicle;
                if (it != null) {
                    MapFragment.sendFinishJourneyRequest((MapFragment) this.activity, it, true);
                }
            } break;
            case (1):  {
                dialog.dismiss();
                ProgressBar it = ((MapFragment) this.activity).progressBar;
                if (it != null) {
                    it.setVisibility(8);
                }
            } break;
            default:
                throw null;
        }
    }
}
