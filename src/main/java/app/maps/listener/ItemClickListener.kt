/*
 * Callback contract that reports a click on a view together with its item.
 */
package app.maps.listener

import android.view.View

interface ItemClickListener<T> {

    fun onItemClick(v: View, t: T)

}
