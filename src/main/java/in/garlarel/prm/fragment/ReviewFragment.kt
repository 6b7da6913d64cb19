/*
 * Shows a bus's ratings for staff behaviour, punctuality and cleanliness, each as a formatted
 * number and a circular progress ring, above a list of its reviews. After the view is created,
 * bindFragment sets the review list's layout manager. fetchData then reads a SearchBusInfo from
 * the fragment arguments, fills the three value labels and rings from its bus, and attaches the
 * review adapter.
 */
package `in`.garlarel.prm.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import `in`.garlarel.prm.R
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.adapter.ReviewListAdapter
import `in`.garlarel.prm.model.common.Review
import `in`.garlarel.prm.model.common.SearchBusInfo
import java.text.DecimalFormat

class ReviewFragment : Fragment() {

    /* ---------------------------------------------------------------------------------------------
     * Fragment Lifecycle Callbacks
     * ---------------------------------------------------------------------------------------------
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_review, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindFragment()
    }

    /* ---------------------------------------------------------------------------------------------
     * Private Methods
     * ---------------------------------------------------------------------------------------------
     */

    private fun bindFragment() {
        view!!.findViewById<RecyclerView>(R.id.rvReviewList).layoutManager =
                LinearLayoutManager(activity)
        fetchData()
    }

    private fun fetchData() {
        // When the arguments carry no SearchBusInfo, every label, ring and list keeps its layout
        // state.
        val item: SearchBusInfo? = arguments?.getParcelable(Constant.BundleKey.KEY_BUS_ITEM)
        item?.let { busInfo ->
            val valueFormatter = DecimalFormat("#.##")
            // A missing bus or rating is shown as 0 and causes no failure.
            view!!.findViewById<TextView>(R.id.tvStaffValue).text =
                    valueFormatter.format(busInfo.bus?.staff_behaviour ?: 0f)
            view!!.findViewById<TextView>(R.id.tvPunctualityValue).text =
                    valueFormatter.format(busInfo.bus?.punctuality ?: 0f)
            view!!.findViewById<TextView>(R.id.tvCleanlinessValue).text =
                    valueFormatter.format(busInfo.bus?.bus_quality ?: 0f)

            view!!.findViewById<CircularProgressBar>(R.id.progressStaff).setProgress(getProgress
                (busInfo.bus?.staff_behaviour))
            view!!.findViewById<CircularProgressBar>(R.id.progressPunctuality).setProgress(getProgress
                (busInfo.bus?.punctuality))
            view!!.findViewById<CircularProgressBar>(R.id.progressCleanliness).setProgress(getProgress
                (busInfo.bus?.bus_quality))

            setReviewAdapter(busInfo.bus?.reviews)
        }
    }

    /**
     * Scales a rating by 20 for the ring, so 5 gives 100 and 3.5 gives 70. Null gives 0, which
     * matches the label fallback.
     */
    private fun getProgress(value: Float?): Float {
        return if (value == null)
            0.0f
        else
            value * 20
    }

    /**
     * A null review list, as when bus is null, is passed to the adapter as it is.
     */
    private fun setReviewAdapter(listOfReview: List<Review>?) {
        val adapter = ReviewListAdapter(listOfReview)
        view!!.findViewById<RecyclerView>(R.id.rvReviewList).adapter = adapter
    }
}
