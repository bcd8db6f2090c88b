/*
 * Handles clicks in a rate list row. Mode 0 builds an AlertDialog on the adapter's activity,
 * titled with R.string.ajuda, showing the rate's help text and an OK button wired to
 * DismissDialogListener.INSTANCE. Mode 1 passes the row's itemView and Rate to the adapter's
 * onRateClick listener. Any other mode throws NullPointerException.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.renvavex.mobfacil.R;

import app.model.Rate;
import app.ui.adapters.RateHelpClickListener.DismissDialogListener;
import app.ui.adapters.RateListAdapter.RateViewHolder;
import app.maps.listener.ItemListener;
import b0.o.c.j;

public final class RentalHelpClickListener implements View.OnClickListener {

    public final int mode;
    public final Object holder;
    public final Object item;

    public RentalHelpClickListener(int mode, Object holder, Object item) {
        this.mode = mode;
        this.holder = holder;
        this.item = item;
    }

    public final void onClick(View it) {
        switch (this.mode) {
            case (0):  {
                // The builder takes the adapter's activity as its context, and the title and
                // button label come from that activity's string resources.
                AlertDialog.Builder builder = new AlertDialog.Builder(((RateViewHolder) this.holder).adapter.activity);
                String title = ((RateViewHolder) this.holder).adapter.activity.getString(R.string.ajuda);
                builder.setTitle(title);
                builder.setMessage(((Rate) this.item).help);
                builder.setPositiveButton(((RateViewHolder) this.holder).adapter.activity.getString(R.string.ok), DismissDialogListener.INSTANCE);
                builder.show();
            } break;
            case (1):  {
                ItemListener<Rate> listener = ((RateViewHolder) this.holder).adapter.onRateClick;
                View itemView = ((RateViewHolder) this.holder).itemView;
                j.d(itemView, "itemView");
                listener.onItemClick(itemView, (Rate) this.item);
            } break;
            default:
                throw null;
        }
    }
}
