/*
 * Turns a mixed list of tickets and vehicles into ViewPager pages, choosing a card layout from
 * each item's type and state and wiring its buttons to ResultCallback. setItems replaces the list,
 * and because getItemPosition answers POSITION_NONE, every page is destroyed and inflated again
 * afterwards. Vehicle cards share state with JourneyManager, whose timers and cardStates maps are
 * keyed by license plate. This lets a freshly built card restore the side last shown and pick up a
 * running journey timer. instantiateItem adds the root view to the container and also returns it
 * as the page key, which isViewFromObject compares and destroyItem removes. findItemIndex maps an
 * item back to its page by id or plate.
 */
package app.ui.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import app.map.MapFragment
import app.model.BikeStation
import app.model.BikeView
import app.model.CarView
import app.model.StationView
import app.model.Ticket
import app.model.TicketClickListener
import app.model.Vehicle
import app.parking.JourneyManager
import app.forms.MessageRouter
import app.parking.model.ScreenName
import app.prefs.AppPreferences
import app.ui.base.ResultCallback
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox

class TicketPagerAdapter (
    private val context: Activity,
    private val mapsFragment: MapFragment,
    private val appPreferenceHelper: AppPreferences,
    private val buttonCallback: ResultCallback
) : PagerAdapter() {

    /**
     * Holds Ticket, Vehicle or BikeStation objects; the methods below branch on each element's
     * runtime type, and only setItems writes the list.
     */
    private val items: ArrayList<Any> = ArrayList()

    override fun getPageTitle(position: Int): CharSequence? {
        // Any item that is not a Ticket is cast to Vehicle, so a BikeStation at this position
        // throws ClassCastException.
        return if (items[position] is Ticket) {
            (items[position] as Ticket).ticketType
        } else {
            (items[position] as Vehicle).licensePlate
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Holds because instantiateItem returns the page's own root view as its key object.
        return view == `object`
    }

    override fun getItemPosition(`object`: Any): Int {
        // Tells ViewPager that no existing page keeps its place, so after notifyDataSetChanged
        // every page is destroyed and re-instantiated from the current items.
        return POSITION_NONE
    }

    override fun getCount(): Int = items.size

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // Removes the view that instantiateItem added to the container.
        collection.removeView(view as View)
    }

    override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(context)
        // Each branch yields the page's root view, or null when no layout matches the item.
        val view: View? = when {
            // Bike-station flavors show station cards
            ("mobfacil" == "bicicletar" || "mobfacil" == "marica") -> {
                val stationView = StationView(
                    layoutInflater,
                    items[position],
                    viewGroup,
                    buttonCallback,
                    mapsFragment,
                    appPreferenceHelper
                )
                val stationContext = stationView.layoutInflater.context
                val viewRoot = stationView.layoutInflater.inflate(
                    R.layout.item_bike_station_card,
                    stationView.parent,
                    false
                ) as ViewGroup
                val station = stationView.item
                if (station is BikeStation) {
                    MessageRouter.bindStation(stationContext, viewRoot, station)
                    viewRoot.findViewById<ConstraintLayout>(R.id.cl_active_station).setOnClickListener {
                        buttonCallback.onStationClick(station)
                    }
                    viewRoot.findViewById<MaterialButton>(R.id.btn_retirar).setOnClickListener {
                        buttonCallback.onWithdraw(station)
                    }
                    viewRoot.findViewById<MaterialCheckBox>(R.id.btn_favorite).setOnClickListener {
                        buttonCallback.onFavoriteClick(
                            station,
                            viewRoot.findViewById<MaterialCheckBox>(R.id.btn_favorite).isChecked
                        )
                    }
                    viewRoot.findViewById<MaterialButton>(R.id.btn_reservar).setOnClickListener {
                        buttonCallback.onReserve(station)
                    }
                }
                viewRoot
            }
            else -> {
                // Tickets and type "B" vehicles get bike cards; every other item takes the CarView
                // path below.
                if (items[position] is Ticket || (items[position] is Vehicle && (items[position] as Vehicle).type == "B")) {
                    // In this method the BikeView is used only for its inflater, item, parent and
                    // cardTexts.
                    val bikeView = BikeView(
                        layoutInflater,
                        items[position],
                        viewGroup,
                        buttonCallback,
                        mapsFragment,
                        appPreferenceHelper
                    )
                    val bikeContext = bikeView.layoutInflater.context
                    val item = bikeView.item
                    if (item is Ticket) {
                        // The branches are tried in order, so a ticket of type "default" or
                        // "avulso" gets the purchase card even when it is used; only other types
                        // reach the used check.
                        when {
                            item.ticketType == "default" -> {
                                val viewRoot = bikeView.layoutInflater.inflate(
                                    R.layout.item_no_ticket,
                                    bikeView.parent,
                                    false
                                ) as ViewGroup
                                // Without a matching entry, or when cardTexts is null, the
                                // layout's own texts stay on the card.
                                val cardText = bikeView.cardTexts?.firstOrNull {
                                    it.screen == ScreenName.BIKE_CARD_ASSINATURA.name
                                }
                                if (cardText != null) {
                                    viewRoot.findViewById<TextView>(R.id.tv_buy_ticket).text = cardText.buttonText
                                    viewRoot.findViewById<TextView>(R.id.tv_label_ticket_).text = cardText.label
                                }
                                // Here the buy button calls onBuyTicket directly, unlike the
                                // "avulso" branch, which hands the click to TicketClickListener.
                                viewRoot.findViewById<TextView>(R.id.tv_buy_ticket).setOnClickListener {
                                    buttonCallback.onBuyTicket(item)
                                }
                                viewRoot
                            }
                            item.ticketType == "avulso" -> {
                                val viewRoot = bikeView.layoutInflater.inflate(
                                    R.layout.item_no_ticket,
                                    bikeView.parent,
                                    false
                                ) as ViewGroup
                                // Same lookup as for "default", but against the BIKE_CARD_AVULSO
                                // screen name.
                                val cardText = bikeView.cardTexts?.firstOrNull {
                                    it.screen == ScreenName.BIKE_CARD_AVULSO.name
                                }
                                if (cardText != null) {
                                    viewRoot.findViewById<TextView>(R.id.tv_label_ticket_).text = cardText.label
                                    viewRoot.findViewById<TextView>(R.id.tv_buy_ticket).text = cardText.buttonText
                                }
                                viewRoot.findViewById<TextView>(R.id.tv_buy_ticket)
                                    .setOnClickListener(TicketClickListener(bikeView))
                                // Same item_no_ticket layout as "default", but with its icon
                                // replaced by ic_card.
                                viewRoot.findViewById<AppCompatImageView>(R.id.iv_ticket_)
                                    .setImageDrawable(ContextCompat.getDrawable(bikeContext, R.drawable.ic_card))
                                viewRoot
                            }
                            // An unused ticket of any other type shows the active-ticket card; a
                            // used one falls through to null, and the method then throws.
                            !item.used -> {
                                val viewRoot = bikeView.layoutInflater.inflate(
                                    R.layout.item_ticket_active,
                                    bikeView.parent,
                                    false
                                ) as ViewGroup
                                viewRoot.findViewById<TextView>(R.id.tv_unlock_new_bike).setOnClickListener {
                                    buttonCallback.onUnlockNewBike(item)
                                }
                                viewRoot.findViewById<TextView>(R.id.tv_title_ticket).text = item.title
                                viewRoot.findViewById<TextView>(R.id.tv_label_ticket).text = item.label
                                viewRoot
                            }
                            else -> null
                        }
                    } else {
                        val vehicle = item as Vehicle
                        val licensePlate = vehicle.licensePlate
                        // Read before choosing the layout because both vehicle cards restore their
                        // visible side from it; it is null when the plate has no saved state.
                        val cardState = JourneyManager.cardStates[licensePlate]
                        // Any status other than 3, including a missing parkingUsage, gets the
                        // limit card, and only status 3 gets the journey card with a timer.
                        if (vehicle.parkingUsage?.status != 3) {
                            val viewRoot = bikeView.layoutInflater.inflate(
                                R.layout.item_limite_bike,
                                bikeView.parent,
                                false
                            ) as ViewGroup
                            val viewFront = viewRoot.findViewById<View>(R.id.layout_limite_active_bike_front)
                            val viewBack = viewRoot.findViewById<View>(R.id.layout_limite_active_bike_back)
                            // Restore the side of the card that was last shown
                            if (cardState != null && cardState.showingBack) {
                                viewFront.visibility = View.GONE
                                viewBack.visibility = View.VISIBLE
                            } else {
                                viewFront.visibility = View.VISIBLE
                                viewBack.visibility = View.GONE
                            }
                            // Both flip icons only swap visibility inside this view; cardStates is
                            // only read in this file.
                            viewFront.findViewById<ImageView>(R.id.img_more_front_limit).setOnClickListener {
                                viewBack.visibility = View.VISIBLE
                                viewFront.visibility = View.GONE
                            }
                            // Give-back and unlock hand the whole Vehicle to the callback, and the
                            // journey card below does the same.
                            viewFront.findViewById<TextView>(R.id.tv_give_back).setOnClickListener {
                                buttonCallback.onGiveBack(vehicle)
                            }
                            viewFront.findViewById<TextView>(R.id.tv_unlock).setOnClickListener {
                                buttonCallback.onUnlock(vehicle)
                            }
                            viewBack.findViewById<ImageView>(R.id.img_more_back_vehicle).setOnClickListener {
                                viewFront.visibility = View.VISIBLE
                                viewBack.visibility = View.GONE
                            }
                            viewRoot
                        } else {
                            val viewRoot = bikeView.layoutInflater.inflate(
                                R.layout.item_active_bike,
                                bikeView.parent,
                                false
                            ) as ViewGroup
                            // Looked up by plate so that a card rebuilt after setItems can reuse
                            // the timer of the journey shown before.
                            val journeyTimer = JourneyManager.timers[licensePlate]
                            val viewFront = viewRoot.findViewById<View>(R.id.layout_active_bike_front)
                            val viewBack = viewRoot.findViewById<View>(R.id.layout_active_bike_back)
                            // The `!!` throws when durationSeconds is null; parkingUsage itself is
                            // non-null here, since status 3 was matched.
                            val duration: Long = vehicle.parkingUsage?.durationSeconds!!
                            // Reuse a running timer for this vehicle or start a new one
                            if (journeyTimer != null && journeyTimer.running) {
                                // A running timer has its millis reset from the vehicle's current
                                // duration, for example 125 s gives 125000 ms, and is then bound
                                // to the newly inflated view.
                                journeyTimer.millis = 1000 * duration
                                journeyTimer.binder!!.bind(viewRoot, journeyTimer)
                            } else {
                                // Otherwise a new running timer starts from the same duration and
                                // is stored under the plate, or under "" when the plate is null.
                                val newTimer = JourneyManager.JourneyTimer(
                                    duration,
                                    millis = duration * 1000,
                                    running = true,
                                    licensePlate = licensePlate ?: ""
                                )
                                JourneyManager.timers[licensePlate ?: ""] = newTimer
                                JourneyManager.timers[licensePlate]!!.binder!!.bind(viewRoot, newTimer)
                            }
                            // Restore the side of the card that was last shown
                            if (cardState != null && cardState.showingBack) {
                                viewFront.visibility = View.GONE
                                viewBack.visibility = View.VISIBLE
                            } else {
                                viewFront.visibility = View.VISIBLE
                                viewBack.visibility = View.GONE
                            }
                            // The front flip icon is hidden on the journey card, though its
                            // listener is still attached below.
                            viewFront.findViewById<ImageView>(R.id.img_more_front).visibility = View.GONE
                            viewFront.findViewById<ImageView>(R.id.img_more_front).setOnClickListener {
                                viewBack.visibility = View.VISIBLE
                                viewFront.visibility = View.GONE
                            }
                            viewBack.findViewById<ImageView>(R.id.img_more_back).setOnClickListener {
                                viewFront.visibility = View.VISIBLE
                                viewBack.visibility = View.GONE
                            }
                            // The journey card's front title shows the license plate.
                            viewFront.findViewById<TextView>(R.id.tv_title_time).text = vehicle.licensePlate
                            viewFront.findViewById<TextView>(R.id.tv_give_back_journey).setOnClickListener {
                                buttonCallback.onGiveBack(vehicle)
                            }
                            viewFront.findViewById<TextView>(R.id.tv_unlock_journey).setOnClickListener {
                                buttonCallback.onUnlock(vehicle)
                            }
                            viewRoot
                        }
                    }
                } else {
                    // Here the item is cast to Vehicle, so any other type at this position throws
                    // ClassCastException.
                    CarView(
                        layoutInflater,
                        items[position] as Vehicle,
                        viewGroup,
                        buttonCallback,
                        mapsFragment,
                        appPreferenceHelper
                    ).buildView()
                }
            }
        }
        // Reached for a used ticket of a type other than "default" or "avulso".
        if (view == null) {
            throw UnsupportedOperationException("Required method instantiateItem was not overridden")
        }
        // The page must be added to the container before it is returned, and destroyItem later
        // removes it.
        viewGroup.addView(view)
        return view
    }

    /**
     * Finds a stored element matching item by ticketId, stationId or licensePlate, chosen by
     * item's type, and returns that element's index; an empty list returns 0.
     */
    fun findItemIndex(item: Any): Int {
        return try {
            var index = 0
            if (items.size > 0) {
                // first casts each element it checks to item's type, so a list such as [Vehicle,
                // Ticket] searched for that Ticket fails on the Vehicle and the catch returns 0.
                val comparable = when (item) {
                    is Ticket -> items.first { (it as Ticket).ticketId == item.ticketId }
                    is BikeStation -> items.first { (it as BikeStation).stationId == item.stationId }
                    else -> items.first { (it as Vehicle).licensePlate == (item as Vehicle).licensePlate }
                }
                // indexOf runs on the element found above rather than on item, so an equal id or
                // plate is enough to match.
                index = items.indexOf(comparable)
            }
            index
        } catch (err: Exception) {
            // Any failure, such as no matching element or a failed cast, answers 0, the first
            // page.
            0
        }
    }

    /** The page of item; throws when item is null. */
    fun positionOf(item: Any?): Int = findItemIndex(item!!)

    /**
     * Copies the new elements into the adapter's own list, so later changes to newItems do not
     * reach it; the notify then rebuilds every page because of POSITION_NONE.
     */
    fun setItems(newItems: ArrayList<Any>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
