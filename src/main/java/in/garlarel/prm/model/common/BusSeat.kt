package `in`.garlarel.prm.model.common

import java.io.Serializable

/**
 * Describes one seat in a bus layout and is Serializable; as a data class, only id takes part in
 * equals, hashCode and copy.
 */
data class BusSeat(var id: Int = 0) : Serializable {
    var type: String? = null
    var row: Int = 0
    var column: Int = 0
    var number: String? = null
    var index: String? = null
    var base_fare: Int = 0
    var service_charge: Int = 0
    var service_tax: Int = 0
    var seat_fare: Int = 0
    var is_window: Boolean = false
    var type_id: Int = 0
    var status: BusStatus? = null
    var isChecked: Boolean = false
}
