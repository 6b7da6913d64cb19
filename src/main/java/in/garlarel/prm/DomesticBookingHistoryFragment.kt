/*
 * Fills BookingHistoryFragment's two hooks with the domestic bookings endpoint and an adapter over
 * the response's results.
 */
package `in`.garlarel.prm

import `in`.garlarel.prm.adapter.DomesticHistoryAdapter
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.model.response.DomesticHistoryResponse

/**
 * One page of MyBookingDomesticActivity: the user's domestic bookings, upcoming or completed.
 */
class DomesticBookingHistoryFragment : BookingHistoryFragment<DomesticHistoryResponse>() {

    override fun call(token: String, isCompleted: Boolean) = ApiClient.apiService.getDomesticBookings(token, isCompleted)

    /**
     * A null body gives an empty list, so the page shows no rows.
     */
    override fun adapter(answer: DomesticHistoryResponse?) = DomesticHistoryAdapter(answer?.results ?: emptyList())
}
