/*
 * Loads one list of the user's bookings into a RecyclerView. onViewCreated reads the completed
 * flag from the arguments and passes it to getBookings. getBookings checks the network, shows the
 * loading overlay and enqueues the Call that the subclass builds in call. A successful answer goes
 * through the subclass's adapter into the list. Refused calls go to ErrorHandler and calls with no
 * answer go to FailureHandler. A subclass supplies only the request and the adapter.
 */
package `in`.garlarel.prm

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.helper.CodeSnippet
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One page of a booking history screen: the user's bookings of one kind, completed or not as the
 * "isCompleted" argument says, asked for with call and listed with the adapter made from the answer.
 */
abstract class BookingHistoryFragment<T> : Fragment() {

    /**
     * Built from the stored user token and the completed flag, and enqueued once each time the
     * view is created.
     */
    abstract fun call(token: String, isCompleted: Boolean): Call<T>

    /**
     * Receives the response body, which can be null even on success; the result replaces the
     * list's adapter.
     */
    abstract fun adapter(answer: T?): RecyclerView.Adapter<*>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_booking_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.bookings).layoutManager = LinearLayoutManager(activity)
        // A missing arguments bundle or key falls back to false, the not-completed list.
        getBookings(arguments?.getBoolean(Constant.BundleKey.KEY_IS_COMPLETED_TAB) ?: false)
    }

    private fun getBookings(isCompleted: Boolean) {
        // With no connection nothing is requested and the loading overlay is never shown.
        if (!CodeSnippet.hasNetworkConnection(requireContext())) {
            CodeSnippet.showNetworkError(requireContext())
            return
        }
        // view!! holds here because getBookings is called only from onViewCreated, while the view
        // exists.
        view!!.findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
        call(MyPreference(requireContext()).userToken, isCompleted).enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>?, response: Response<T>?) {
                // The answer can arrive after the page's view is gone.
                val view = view ?: return
                view.findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                // A null response leaves the list as it was, with only the overlay hidden.
                if (response == null) return
                if (response.isSuccessful) {
                    // An empty successful body reaches adapter as null, and each subclass turns
                    // that into an empty list.
                    view.findViewById<RecyclerView>(R.id.bookings).adapter = adapter(response.body())
                } else {
                    ErrorHandler.processError(view.context, response.code(), response.errorBody())
                }
            }

            override fun onFailure(call: Call<T>?, t: Throwable?) {
                // Same guard as in onResponse: a failure that arrives after the view is gone is
                // dropped silently.
                val view = view ?: return
                view.findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                FailureHandler.processFailure(view.context, t)
            }
        })
    }
}
