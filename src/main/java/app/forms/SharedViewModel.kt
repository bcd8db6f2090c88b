package app.forms

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.model.HistoryResponseHolder
import app.api.model.StationResponseHolder
import app.api.model.VehicleResponseHolder
import app.model.Vehicle

/**
 * State shared by the fragments of one activity (taken with ViewModelProvider(activity)).
 */
class SharedViewModel : ViewModel() {
    /** A new plate text; observers recount the badges. */
    val plateSelection = MutableLiveData<String>()

    val vehicleList = MutableLiveData<VehicleResponseHolder>()
    val vehicleChoice = MutableLiveData<VehicleResponseHolder>()

    /** The vehicle picked in the vehicle list. */
    val loadingState = MutableLiveData<Vehicle>()
    val messageText = MutableLiveData<String>()

    /** "OK" when a card was touched or saved. */
    val errorMessage = MutableLiveData<String>()
    val statusMessage = MutableLiveData<String>()

    /**
     * The last usage/purchase history and station lists that were loaded. The usage pages publish
     * the history under either name and the purchase pages observe alarmState: one LiveData.
     */
    val alarmState = MutableLiveData<HistoryResponseHolder>()
    val historyState get() = alarmState
    val alarmEvents = MutableLiveData<StationResponseHolder>()
    val alarmResult = MutableLiveData<StationResponseHolder>()

    var plateText: String
        get() = plateSelection.value ?: ""
        set(value) {
            plateSelection.value = value
        }

    fun updateValue(value: String) {
        plateText = value
    }

    fun setVehicleChoice(choice: VehicleResponseHolder) {
        vehicleChoice.value = choice
    }
}

/**
 * The same activity-scoped view model, under the name the vehicle and history screens use.
 */
typealias VehicleViewModel = SharedViewModel
