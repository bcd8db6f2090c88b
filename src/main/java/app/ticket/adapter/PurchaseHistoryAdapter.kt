/*
 * Feeds an expandable list in which each group is a PurchaseHistory from headers, and each group
 * has exactly one child. The child's details come from the children map, keyed by that header.
 * getGroupView shows the header's date and price. getChildView shows the mapped entry's
 * authentication code, time, price, type and payment option. Both reuse convertView when the list
 * offers one and inflate a new row only otherwise. Group and child ids are just their positions,
 * so hasStableIds reports false.
 */
package app.ticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.LinearLayout
import android.widget.TextView
import app.model.PurchaseHistory
import br.com.renvavex.mobfacil.R

class PurchaseHistoryAdapter(
    val context: Context,
    val headers: ArrayList<PurchaseHistory>,
    val children: HashMap<PurchaseHistory, PurchaseHistory>
) :
    BaseExpandableListAdapter() {

    /**
     * Read-only aliases that return the same list and map the adapter was built with.
     */
    val purchases get() = headers
    val purchaseIndex get() = children

    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // childPosition is ignored, because every group has a single child. The lookup relies on
        // PurchaseHistory equality and hashing, and the !! throws NullPointerException when a
        // header has no entry in children.
        return children[headers[groupPosition]]!!
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Position-based ids. These change whenever the data moves, which matches hasStableIds
        // returning false.
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var view = convertView

        val headerData = getChild(groupPosition, childPosition) as PurchaseHistory

        // A view is inflated only when none is recycled. Otherwise each field below overwrites old
        // contents, and a null code hides the code row like an empty one.
        if (view == null)
            view = inflater.inflate(R.layout.item_purchases_history_expandable, parent, false)

        headerData.apply {

            // The authentication code row is hidden when the code is null or empty
            (this.code ?: "").let { code ->
                if (code.isEmpty()) {
                    view?.findViewById<LinearLayout>(R.id.ll_cod_autenticacao)?.visibility = View.GONE
                } else {
                    view?.findViewById<LinearLayout>(R.id.ll_cod_autenticacao)?.visibility =
                        View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_code)?.text = code
                }
            }

            view?.findViewById<TextView>(R.id.tv_schedule)?.text = this.time
            view?.findViewById<TextView>(R.id.tv_price)?.text = this.price
            view?.findViewById<TextView>(R.id.tv_type)?.text = this.type
            view?.findViewById<TextView>(R.id.tv_form_pay)?.text = this.paymentOption
        }

        // The last child of a group gets 30 pixels of bottom padding, which separates it from the
        // next group.
        if (isLastChild && view != null)
            view.setPadding(0, 0, 0, 30)

        return view
    }

    /**
     * Always one child per group, so getChild and getChildView are only called with childPosition
     * 0.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 1
    }

    override fun getGroup(groupPosition: Int): Any {
        return headers[groupPosition]
    }

    override fun getGroupCount(): Int {
        return headers.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {

        var view = convertView
        val headerData = headers[groupPosition]
        if (view == null)
            view = inflater.inflate(R.layout.item_purchases_history, parent, false)

        headerData.apply {
            // The header row shows the date and the price taken from the header object itself, not
            // from its child entry.
            view?.findViewById<TextView>(R.id.tv_date)?.text = headerData.date
            view?.findViewById<TextView>(R.id.tv_cad)?.text = headerData.price
        }

        return view
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
