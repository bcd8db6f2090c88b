/*
 * Lists Item entries as labelled check boxes whose checked state is kept in each item's isCheck.
 * Each bind installs a ReportCheckListener for the row's item and then restores the saved state.
 * Toggles therefore flow to the ItemListener and back into the item.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import app.maps.listener.ItemListener
import app.model.Item
import br.com.renvavex.mobfacil.R

class ReportProblemAdapter(var list: ArrayList<Item>, val context: Context, var onClickAdapter: ItemListener<Item>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as ReportProblemViewHolder) {
            val item = list[position]
            reportCheckBox.text = item.description
            // The listener is replaced before isChecked is set, so restoring state on a recycled
            // row notifies this row's item, not the item bound there before. When the restored
            // state differs from the box's current state, that call still reaches the
            // ItemListener.
            reportCheckBox.setOnCheckedChangeListener(ReportCheckListener(holder, item, onClickAdapter))
            reportCheckBox.isChecked = item.isCheck
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_report_problem, parent, false)
        return ReportProblemViewHolder(itemLayoutView)
    }

    // View Holder
    inner class ReportProblemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val reportCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.chk_report_problem)
    }
}
