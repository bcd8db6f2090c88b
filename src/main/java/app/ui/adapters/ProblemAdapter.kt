/*
 * Shows a list of Problem entries as one button each, labelled with the problem's title, and
 * forwards a tap to an ItemListener along with the row's view. onCreateViewHolder inflates the
 * rows. onBindViewHolder attaches a fresh ItemClickListener on each bind, so a recycled row
 * reports the problem it currently shows.
 */
package app.ui.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.maps.listener.ItemListener
import app.model.Problem
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton

class ProblemAdapter(var list: List<Problem>, val context: Context, var onClickAdapter: ItemListener<Problem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val clickListener get() = onClickAdapter

    override fun getItemCount(): Int {
        return list.size
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns a ProblemViewHolder for every view
        // type.
        with(holder as ProblemViewHolder) {
            val problem = list[position]
            talkButton.text = problem.title
            talkButton.setOnClickListener(ItemClickListener(holder, problem))
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_problem, parent, false)
        return ProblemViewHolder(itemLayoutView)
    }

    // Clicks
    @SuppressLint("LongLogTag")
    inner class ItemClickListener(val holder: ProblemViewHolder, val problem: Problem) : View.OnClickListener {
        override fun onClick(view: View) {
            try {
                // onClickAdapter is read at click time through the inner class, so assigning a new
                // listener to the adapter also applies to rows already bound. Any Exception it
                // throws is logged, not rethrown out of the click.
                onClickAdapter.onItemClick(holder.itemView, problem)
            } catch (e: java.lang.Exception) {
                Log.e("ProblemAdaper.ItemClickListener.onCreateViewHolder: ", e.toString())
            }
        }
    }

    // View Holder
    inner class ProblemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val talkButton: MaterialButton = itemView.findViewById(R.id.btn_talk)
        val adapter get() = this@ProblemAdapter
    }
}
