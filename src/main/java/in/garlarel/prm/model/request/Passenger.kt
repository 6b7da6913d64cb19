/*
 * Mutable per-passenger record pairing identity and fare breakdown with a seat. Numbers start at 0
 * and strings at null.
 */
package `in`.garlarel.prm.model.request

import `in`.garlarel.prm.model.common.BusSeat

class Passenger {
    var age: Int = 0
    var base_fare: Int = 0
    var gender: String? = null
    var id: Int = 0
    var seat_fare: Int = 0
    var seat_id: Int = 0
    var service_charge: Int = 0
    var service_tax: Int = 0
    var name: String? = null
    var seat: BusSeat? = null
}
