/*
 * App-wide compile-time constants: integer request codes, an intent extra key, support phone
 * numbers, seat and age limits, seat status codes, a role value, and nested bundle keys.
 */
package `in`.garlarel.prm.app

object Constant {
    const val REQUEST_CITY_FROM = 1
    const val REQUEST_CITY_TO = 2
    const val EXTRA_CITY = "city"
    const val REQUEST_LOCATION = 2
    const val PLACE_AUTOCOMPLETE_REQUEST_CODE = 3
    const val REQUEST_UPDATE_PROFILE = 3
    const val REQUEST_BOOK_DOMESTIC = 4
    const val REQUEST_READ_SMS = 1
    const val CONTACT_SUPPORT = "+91900000000"
    const val ROUTE_QUERY_CONTACT = "+919000000000"
    const val CORPORATE_CONTACT_SUPPORT = "180000000000"
    const val MAX_SEAT = 6
    /**
     * Seat status codes are compared by value; the three codes 3, 2 and 1 are distinct from each
     * other.
     */
    const val SEAT_AVAILABLE = 3
    const val SEAT_BOOKED = 2
    const val SEAT_NOT_AVAILABLE = 1
    const val MIN_AGE = 4
    const val LADIES_SEATS = 4
    const val ROLE_USER = 3
    const val RC_GOOGLE_LOGIN = 201
    const val LOCATION_SETTINGS_REQUEST = 4

    /**
     * Sender and receiver must use the same constant here, or the receiving screen reads null for
     * that extra.
     */
    object BundleKey {
        const val KEY_END_POINTS = "endPoints"
        const val KEY_JOURNEY_INFO = "journeyInfo"
        const val KEY_BUS_ITEM = "busItem"
        const val KEY_SELECTED_SEATS = "selectedSeats"
        const val KEY_IS_FROM_BOOKING = "isFromBooking"
        const val KEY_IS_COMPLETED_TAB = "isCompleted"
    }
}
