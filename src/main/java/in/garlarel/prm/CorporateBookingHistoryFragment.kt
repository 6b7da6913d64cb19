/*
 * Fills BookingHistoryFragment's two hooks with the corporate bookings endpoint and an adapter
 * over the response's results.
 */
package `in`.garlarel.prm

import `in`.garlarel.prm.adapter.CorporateHistoryAdapter
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.model.response.CorporateBookingHistoryResponse

/**
 * One page of MyBookingActivity: the user's corporate bookings, ongoing or completed.
 */
class CorporateBookingHistoryFragment : BookingHistoryFragment<CorporateBookingHistoryResponse>() {

    override fun call(token: String, isCompleted: Boolean) = ApiClient.apiService.getCorporateBookings(token, isCompleted)

    /**
     * A null body gives an empty list, so the page shows no rows instead of failing.
     */
    override fun adapter(answer: CorporateBookingHistoryResponse?) = CorporateHistoryAdapter(answer?.results ?: emptyList())
}
