package app.parking

import android.view.View
import app.forms.AppConstants
import app.forms.TimerDisplay

/**
 * The bike cards' state that outlives a rebuilt page, keyed by plate: the side each card shows and
 * the timer of each running journey.
 */
object JourneyManager {
    val cardStates get() = AppConstants.cardStates
    val timers = HashMap<String, JourneyTimer>()

    /** A running journey: durationSeconds from the server, millis elapsed. */
    class JourneyTimer(
        val durationSeconds: Long,
        var millis: Long,
        var running: Boolean,
        val licensePlate: String
    ) {
        var binder: TimerBinder? = TimerBinder()
    }

    /** Shows a journey's elapsed time on its card as a running chronometer. */
    class TimerBinder {
        fun bind(view: View, timer: JourneyTimer) =
            TimerDisplay.updateTimer(timer.licensePlate, timer.millis / 1000, view, true)
    }
}
