/*
 * Describes one deck's seat grid and its seats; bus_seats starts as an empty list, never null.
 */
package `in`.garlarel.prm.model.response

import `in`.garlarel.prm.model.common.BusSeat

class DeckType {

    var id = 0
    var deck_type: String? = null
    var total_seat = 0
    var row_count = 0
    var column_count = 0
    var bus_seats = ArrayList<BusSeat>()
    var bus = 0
}
