/*
 * Asks the user to confirm removing a vehicle passed in its arguments under
 * AppConstants.VEHICLE_KEY, and shows an icon for its type and its plate. Yes sends that vehicle
 * back to the target fragment with RESULT_OK and the target request code, then dismisses; No only
 * dismisses. The arguments, the vehicle's type and a target fragment must all exist, since each is
 * read with !!.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import app.forms.AppConstants
import app.model.Vehicle
import br.com.renvavex.mobfacil.R

class RemovePlateDialog :DialogFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_remove_plate, container)

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val vehicle = arguments!!.getParcelable<Vehicle>(AppConstants.VEHICLE_KEY)

        val ivVehicle: AppCompatImageView = view.findViewById(R.id.iv_vehicle)
        val type = vehicle?.type!!
        // "F" and "D" share one drawable. Any type outside B, M, F and D, for example "C", falls
        // back to ic_veiculo_carro_copy.
        val resId = when (type) {
            "B" -> R.drawable.ic_nav_bike
            "M" -> R.drawable.ic_veiculo_moto_copy
            "F", "D" -> R.drawable.ic_veiculo_caminhao_copy
            else -> R.drawable.ic_veiculo_carro_copy
        }
        ivVehicle.setImageResource(resId)


        val tvPlate: TextView = view.findViewById(R.id.tv_plate)
        tvPlate.setText(vehicle!!.licensePlate)

        view.findViewById<Button>(R.id.btn_yes).setOnClickListener {
            val returnIntent = Intent()
            returnIntent.putExtra(AppConstants.VEHICLE_KEY, vehicle)
            // onActivityResult is called directly, so the target handles the result before dismiss
            // runs.
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, returnIntent)
            dismiss()
        }

        view.findViewById<Button>(R.id.btn_no).setOnClickListener {
            dismiss()
        }

    }

}
