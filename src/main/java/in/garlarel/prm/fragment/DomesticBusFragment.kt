/*
 * Collects a domestic search and opens BusesActivity with it as an EndPointInfo. The two cities
 * come back from SelectCityActivity and the date from a DatePickerDialog. The same search path
 * runs from the search button and from a recent entry tapped through RecentHistoryAdapter's
 * callback. Each search refreshes mRecentList, which is loaded from MyPreference when the view is
 * created and written back after every search.
 */
package `in`.garlarel.prm.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson

import `in`.garlarel.prm.BusesActivity
import `in`.garlarel.prm.R
import `in`.garlarel.prm.SelectCityActivity
import `in`.garlarel.prm.adapter.RecentHistoryAdapter
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.City
import `in`.garlarel.prm.model.common.EndPointInfo

import kotlinx.android.synthetic.main.fragment_domestic_bus.*

import java.util.Calendar

/**
 * Domestic search: from and to city, journey date, and the recent searches kept in
 * MyPreference.recentSearch as a JSON list, newest first, one entry per route.
 */
class DomesticBusFragment : Fragment(), RecentHistoryAdapter.RecentHistoryCallback {
    /**
     * Null until a city comes back from SelectCityActivity; search refuses to run while either
     * city is null.
     */
    private var mFromCity: City? = null
    private var mToCity: City? = null
    /**
     * Starts at the current date and time. Picking a date changes only year, month and day, so the
     * time of day stays as it was when the fragment was made.
     */
    private val mJourneyDate: Calendar = Calendar.getInstance()
    /**
     * This same list is passed to RecentHistoryAdapter, which is why search changes it in place
     * and then asks the adapter to redraw.
     */
    private val mRecentList = ArrayList<EndPointInfo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_domestic_bus, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_journey_date.text = CodeSnippet.getJourneyDateText(mJourneyDate)
        // Started through the fragment, so the picked city comes back to this onActivityResult.
        tv_from_city.setOnClickListener {
            MyActivity.launchWithResult(this, SelectCityActivity::class.java, Constant.REQUEST_CITY_FROM)
        }
        tv_to_city.setOnClickListener {
            MyActivity.launchWithResult(this, SelectCityActivity::class.java, Constant.REQUEST_CITY_TO)
        }
        tv_journey_date.setOnClickListener { showDatePicker() }
        btn_search.setOnClickListener {
            // A new EndPointInfo on each tap, holding the current cities and the date as
            // milliseconds.
            search(EndPointInfo().apply {
                fromCity = mFromCity
                toCity = mToCity
                timeInMilliSec = mJourneyDate.timeInMillis
            })
        }
        // When no search has been saved, the list starts empty.
        MyPreference(requireContext()).recentSearch?.let {
            mRecentList.addAll(Gson().fromJson(it, Array<EndPointInfo>::class.java))
        }
        rv_recent.layoutManager = LinearLayoutManager(activity)
        rv_recent.adapter = RecentHistoryAdapter(mRecentList, this)
    }

    override fun onClick(endPointInfo: EndPointInfo) {
        search(endPointInfo)
    }

    private fun showDatePicker() {
        val dialog = DatePickerDialog(requireContext(), DatePickerDialog.OnDateSetListener { _, year, month, day ->
            mJourneyDate.set(year, month, day)
            tv_journey_date.text = CodeSnippet.getJourneyDateText(mJourneyDate)
        }, mJourneyDate.get(Calendar.YEAR), mJourneyDate.get(Calendar.MONTH), mJourneyDate.get(Calendar.DAY_OF_MONTH))
        // Dates before today cannot be picked; today itself stays selectable.
        dialog.datePicker.minDate = System.currentTimeMillis() - 1000
        dialog.show()
    }

    private fun search(endPoints: EndPointInfo) {
        if (endPoints.fromCity == null || endPoints.toCity == null) {
            getString(R.string.txt_error_choose_cities).toast(requireContext())
            return
        }
        // Matches by city id on both ends. Searching A→B removes an older A→B entry but keeps B→A.
        mRecentList.removeAll { it.fromCity?.id == endPoints.fromCity?.id && it.toCity?.id == endPoints.toCity?.id }
        // The new search goes to index 0, so the list stays newest first.
        mRecentList.add(0, endPoints)
        // Redraws every row, since entries moved and one may have been removed.
        rv_recent.adapter?.notifyDataSetChanged()
        // Writes the whole list each time, not just the new entry.
        MyPreference(requireContext()).recentSearch = Gson().toJson(mRecentList)

        val bundle = Bundle()
        bundle.putParcelable(Constant.BundleKey.KEY_END_POINTS, endPoints)
        // The chosen end points travel to BusesActivity as a Parcelable under KEY_END_POINTS.
        MyActivity.launchWithBundle(this, BusesActivity::class.java, bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick keeps the city chosen before.
        if (resultCode != Activity.RESULT_OK) return
        // A result without the extra sets the city to null, which blanks its text and blocks
        // search until a city is picked again.
        val city: City? = data?.getParcelableExtra(Constant.EXTRA_CITY)
        // Request codes other than the two city requests are ignored.
        when (requestCode) {
            Constant.REQUEST_CITY_FROM -> {
                mFromCity = city
                tv_from_city.text = city?.title
            }
            Constant.REQUEST_CITY_TO -> {
                mToCity = city
                tv_to_city.text = city?.title
            }
        }
    }
}
