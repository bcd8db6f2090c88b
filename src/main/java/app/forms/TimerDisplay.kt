package app.forms

import android.os.CountDownTimer
import android.os.SystemClock
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.Chronometer
import android.widget.TextView
import br.com.renvavex.mobfacil.R
import java.util.Calendar

/**
 * Shows the time of a ticket either as a running chronometer or as a countdown
 * */
class TimerDisplay {

    /**
     * All ticket state lives in AppConstants.tickets, keyed by the id passed in, which also
     * becomes licensePlate.
     */
    companion object {

        /**
         * The milliseconds argument is multiplied by 1000 before use, so 90 becomes 90000 ms.
         * infinite selects the counting-up chronometer, otherwise a countdown is shown.
         */
        @JvmStatic
        fun updateTimer(id: String, milliseconds: Long, view: View, infinite: Boolean) {

            val vehicle = AppConstants.tickets[id]

            if (infinite)
            {
                if (vehicle != null && vehicle.paid) {

                    // Only the scaled duration is refreshed here, and remainingMillis keeps its
                    // earlier value.
                    vehicle.durationMillis = 1000 * milliseconds

                    // shows the chronometer for the existing paid ticket
                    vehicle.details?.showChronometer(view, vehicle)
                }
                else {
                    // there is no paid ticket yet, so creates one
                    val ticketVehicle = AppConstants.ParkingTicket(
                        remainingMillis = milliseconds,
                        durationMillis = milliseconds * 1000,
                        paid = true,
                        licensePlate = id
                    )

                    // assign a ticket and shows it to the user
                    AppConstants.tickets[id] = ticketVehicle
                    // The display goes through the stored ticket's details. When details is null,
                    // nothing is shown.
                    AppConstants.tickets[id]?.details?.showChronometer(view, ticketVehicle)
                }
            }
            else {

                val mills = milliseconds * 1000

                if (vehicle != null && vehicle.paid) {

                    // An unchanged value skips the reassignments and continues from the stored
                    // endTime instead.
                    if (mills != vehicle.remainingMillis) {

                        // The new value is stored, so a later identical call resumes the countdown.
                        vehicle.remainingMillis = mills

                        // The countdown starts from the new value.
                        vehicle.durationMillis = milliseconds * 1000
                    }
                    else {
                        // same time as stored: takes the remaining time from the stored end time
                        vehicle.durationMillis = vehicle.endTime - System.currentTimeMillis()
                    }

                    // shows the countdown now, for existing paid ticket
                    vehicle.details?.showCountdown(view, vehicle)
                    Log.d("TIMER", "vehicleChronometer.count 1 -> " + vehicle.durationMillis)
                }
                else {
                    // there is no paid ticket yet, so creates one
                    val ticketVehicle = AppConstants.ParkingTicket(
                        remainingMillis = mills,
                        durationMillis = mills,
                        paid = true,
                        licensePlate = id
                    )

                    // assign and shows the ticket to the user
                    AppConstants.tickets[id] = ticketVehicle
                    AppConstants.tickets[id]?.details?.showCountdown(view, ticketVehicle)
                }
            }
        }
    }

    /**
     * Counts up from the ticket's stored elapsed time, and tick listener A keeps that time
     * current.
     */
    fun showChronometer(view: View, vehicle: AppConstants.ParkingTicket)
    {
        with (view) {

            vehicle.timer?.cancel()
            findViewById<TextView>(R.id.tv_timer_countdown)?.visibility = View.GONE

            findViewById<Chronometer>(R.id.chronometer).visibility = View.VISIBLE
            findViewById<Chronometer>(R.id.chronometer).onChronometerTickListener = ChronometerTickListenerA(vehicle)

            // Backdating base by durationMillis makes the count resume: 5000 ms shows 00:00:05. It
            // uses the same clock as the tick listeners.
            findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime() - vehicle.durationMillis
            findViewById<Chronometer>(R.id.chronometer).start()
        }
    }

    /**
     * Like showChronometer, it hides the countdown text first, but it uses tick listener B.
     */
    fun showChronometerHidingCountdown(view: View, vehicle: AppConstants.ParkingTicket)
    {
        with (view) {

            findViewById<TextView>(R.id.tv_timer_countdown).visibility = View.GONE

            findViewById<Chronometer>(R.id.chronometer).visibility = View.VISIBLE
            findViewById<Chronometer>(R.id.chronometer).onChronometerTickListener = ChronometerTickListenerB(vehicle)

            findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime() - vehicle.durationMillis
            findViewById<Chronometer>(R.id.chronometer).start()
        }
    }

    fun showCountdown(view: View, vehicle: AppConstants.ParkingTicket) {

        with(view) {

            // Shows the countdown text
            findViewById<TextView>(R.id.tv_timer_countdown).visibility = View.VISIBLE

            // Hides the chronometer
            findViewById<Chronometer>(R.id.chronometer).visibility = View.GONE

            // endTime uses wall-clock time. The unchanged-value branch in updateTimer subtracts
            // System.currentTimeMillis() from it.
            vehicle.endTime = System.currentTimeMillis() + vehicle.durationMillis

            // Cancelling first keeps one countdown per ticket. Otherwise two timers would write
            // the same fields.
            vehicle.timer?.cancel()
            vehicle.timer = object : CountDownTimer(vehicle.durationMillis, 1000) {

                override fun onTick(millisUntilFinished: Long) {

                    // durationMillis tracks the remaining time, so a later call resumes from here.
                    vehicle.durationMillis = millisUntilFinished
                    AppConstants.tickets[vehicle.licensePlate] = vehicle

                    var timerDisplay = ""

                    // Example: 3723000 ms gives 1 h, 2 min and 3 s, shown as 01:02:03. Hours wrap
                    // at 24, so 25 h shows 01.
                    val seconds: Long = millisUntilFinished / 1000 % 60
                    val minutes: Long = millisUntilFinished / (60 * 1000) % 60
                    val hours: Long = millisUntilFinished / (60 * 60 * 1000) % 24

                    // Each field is padded to two digits by hand.
                    timerDisplay = if (hours < 10) "0$hours:" else "$hours:"
                    timerDisplay += if (minutes < 10) "0$minutes:" else "$minutes:"
                    timerDisplay += if (seconds < 10) "0$seconds" else seconds

                    view.findViewById<TextView>(R.id.tv_timer_countdown).text = timerDisplay
                }

                override fun onFinish() {

                    // Marking the ticket unpaid makes the next updateTimer call create a new
                    // ticket for this id.
                    vehicle.paid = false
                    AppConstants.tickets[vehicle.licensePlate] = vehicle
                }
            }.start()
        }
    }

    /**
     * Stores the elapsed time in the ticket and shows it on each tick
     * */
    class ChronometerTickListenerA(val vehicle: AppConstants.ParkingTicket) : Chronometer.OnChronometerTickListener {

        override fun onChronometerTick(chronometer: Chronometer)
        {
            val elapsed = SystemClock.elapsedRealtime()
            // Stores the elapsed time so that a later showChronometer resumes from it.
            vehicle.durationMillis = (elapsed - chronometer.base)
            AppConstants.tickets[vehicle.licensePlate] = vehicle

            Calendar.getInstance().apply {

                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, (elapsed - chronometer.base).toInt())

                val dateDisplay = DateFormat.format("HH:mm:ss", time)

                // Replaces the chronometer's own text on every tick.
                chronometer.text = dateDisplay
                Log.d("TIMER", "calendar -> " + dateDisplay)
            }
        }
    }

    /**
     * Stores the elapsed time in the ticket and shows it on each tick
     * */
    class ChronometerTickListenerB(val vehicle: AppConstants.ParkingTicket) : Chronometer.OnChronometerTickListener {

        /**
         * Identical to listener A: it writes the elapsed time back into the ticket map and shows
         * it as HH:mm:ss.
         */
        override fun onChronometerTick(chronometer: Chronometer)
        {
            val elapsed = SystemClock.elapsedRealtime()
            vehicle.durationMillis = (elapsed - chronometer.base)
            AppConstants.tickets[vehicle.licensePlate] = vehicle

            Calendar.getInstance().apply {

                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, (elapsed - chronometer.base).toInt())

                val dateDisplay = DateFormat.format("HH:mm:ss", time)

                chronometer.text = dateDisplay
                Log.d("TIMER", "calendar -> " + dateDisplay)
            }
        }
    }
}
