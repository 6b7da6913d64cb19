/*
 * Pages corporate bookings, repeating PageInfo's count and next/previous fields rather than
 * extending it.
 */
package `in`.garlarel.prm.model.response

import `in`.garlarel.prm.model.common.CorporateBookedItem

class CorporateBookingHistoryResponse {

    var count = 0
    var next: String? = null
    var previous:String? = null
    var results: List<CorporateBookedItem>? = null
        private set
 }
