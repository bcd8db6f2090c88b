/*
 * Shows the details of one ride passed in the intent under USAGE_HISTORY_KEY. Plate, date, hour,
 * price and usage time are written straight into their views. After that, each optional row is
 * hidden when its value is an empty string and shown with the value otherwise. A null value leaves
 * that row as the layout defines it. If the intent has no extras or no ride under that key, none
 * of the fields are filled and only the back button is set up.
 */
package br.com.renvavex.plataformamobc.ui.activities.detailhistoric

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.renvavex.mobfacil.R
import app.forms.AppConstants
import app.model.Ride
import app.ui.base2.BaseActivity

class DetailHistoricActivity : BaseActivity(){


     var historic: Ride? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_detail_historic)
        val extras = intent.extras
        if (extras != null) {
            if (intent.hasExtra(AppConstants.USAGE_HISTORY_KEY)) {
                // getParcelable can still return null, and every use below goes through a safe
                // call, so a missing ride leaves the views unchanged instead of crashing.
                historic = extras.getParcelable(AppConstants.USAGE_HISTORY_KEY)

                findViewById<TextView>(R.id.tv_plate).text = historic?.plate
                findViewById<TextView>(R.id.tv_date).text = historic?.date
                findViewById<TextView>(R.id.tv_hour).text = historic?.time
                findViewById<TextView>(R.id.tv_price).text = historic?.price
                findViewById<TextView>(R.id.tv_temp).text = historic?.usageTime

                // Maps the one-letter vehicle type to an icon. "D" and "F" share the truck icon,
                // and any other letter gets the car icon, the same as "C".
                historic?.vehicleType?.let { historicType ->

                    findViewById<ImageView>(R.id.iv_vehicle).setImageResource(

                        when(historicType){

                            "C" ->R.drawable.ic_car_black
                            "M" ->R.drawable.ic_moto_bike_black
                            "D" -> R.drawable.ic_truck_black
                            "F" ->R.drawable.ic_truck_black
                            "B" -> R.drawable.ic_nav_bike
                            else -> R.drawable.ic_car_black

                        }
                    )
                }

                // Usage time was already written to tv_temp above; this block also controls
                // whether its row is visible.
                historic?.usageTime?.let { time ->

                    if (time.isEmpty()) {
                        findViewById<ConstraintLayout>(R.id.cl_tempo).visibility = View.GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_tempo).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_temp).text = time
                    }

                }

                // The hour row follows the same rule: an empty time hides the row, and a non-empty
                // one shows it and fills tv_hour again.
                historic?.time?.let { time ->

                    if (time.isEmpty()) {
                        findViewById<ConstraintLayout>(R.id.cl_horario).visibility = View.GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_horario).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_hour).text = time
                    }


                }

                // Start and end times appear only in these rows, so an empty value leaves no trace
                // of them on screen.
                historic?.startTime?.let { time ->

                    if (time.isEmpty()) {
                        findViewById<ConstraintLayout>(R.id.cl_inicio).visibility = View.GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_inicio).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_inicio).text = time
                    }

                }

                historic?.endTime?.let { time ->

                    if (time.isEmpty()) {
                        findViewById<ConstraintLayout>(R.id.cl_termino).visibility = View.GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_termino).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_fim).text = time
                    }

                }


                // The quantity row is hidden when the count string is empty, not when it is zero.
                historic?.cadQty?.let { qty ->

                    if (qty.isEmpty()) {
                        findViewById<ConstraintLayout>(R.id.cl_cad).visibility = View.GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_cad).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_quantidade_cad).text = qty
                    }

                }

                // Both sides of each comparison are fixed literals that differ, so neither this
                // branch nor the next one runs, and the else branch always fills the code row.
                if("mobfacil" == "saojosedoscampos"){
                    findViewById<TextView>(R.id.tv_label_autentication).text = getString(R.string.num_tiquete)

                    historic?.ticketNumber?.let { number ->

                        if (number.isEmpty()) {
                            findViewById<ConstraintLayout>(R.id.cl_cod_autentication).visibility = View.GONE
                        } else {
                            findViewById<ConstraintLayout>(R.id.cl_cod_autentication).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_code).text = number
                        }
                    }
                } else if("mobfacil" == "saopaulo" ||"mobfacil" == "fortaleza"|| "mobfacil" == "curitiba"){

                    historic?.code?.let { code ->
                        if (code.isEmpty()) {
                            findViewById<ConstraintLayout>(R.id.cl_cod_autentication).visibility = View.GONE
                        } else {
                            findViewById<ConstraintLayout>(R.id.cl_cod_autentication).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_code).text = code
                        }

                    }

                }else {


                    // In the branch that runs, the activation code fills tv_code, and its row is
                    // hidden when the code is empty.
                    historic?.activationCode?.let { code ->

                        if (code.isEmpty()) {
                            findViewById<ConstraintLayout>(R.id.cl_cod_autentication).visibility = View.GONE
                        } else {
                            findViewById<ConstraintLayout>(R.id.cl_cod_autentication).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_code).text = code
                        }

                    }

                }


                // The description row is handled apart from the quantity row above, so it can show
                // even when the quantity row is hidden.
                historic?.description?.let { desc ->
                    if (desc.isEmpty()) {
                        findViewById<ConstraintLayout>(R.id.cl_cad_desc).visibility = View.GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_cad_desc).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_descricao).text = desc
                    }
                }


            }


        }


        // The back button is wired whether or not a ride was found in the intent.
        val back = findViewById<ImageButton>(R.id.iv_back)
        back.setOnClickListener {

            finish()
        }


    }




}
