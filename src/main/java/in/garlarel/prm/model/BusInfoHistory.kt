package `in`.garlarel.prm.model

/**
 * The bus of a booked journey, as the booking history gives it.
 */
class BusInfoHistory {
    var title: String? = null
    var rating: Int = 0
}
