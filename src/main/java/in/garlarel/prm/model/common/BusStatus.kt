package `in`.garlarel.prm.model.common

import java.io.Serializable

/**
 * Seat status label; equality compares only id, not the status text.
 */
data class BusStatus(var id: Int = 0) : Serializable {
    var status: String? = null
}
