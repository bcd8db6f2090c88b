/*
 * Callback contract that reports both clicks and long clicks together with the item.
 */
package app.maps.listener

import android.view.View

 interface ItemListener<T> {

    fun onItemClick(v: View, t: T)

    fun onItemLongClick(v: View, t: T)

}
