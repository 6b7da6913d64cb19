/*
 * Shows bus search results between two cities for one journey date and lets the user move that
 * date one day at a time. The route and start date arrive in the launching intent. fetchIntentData
 * copies them into mEndPoints and mJourneyDateCalender, and every later search reads those two
 * fields. Each date change or swipe refresh rewrites the date label and calls searchBuses, whose
 * asynchronous reply fills or refills the list through setSearchListAdapter. Tapping a result
 * opens BusSeatActivity with that bus in a bundle.
 */
package `in`.garlarel.prm

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import `in`.garlarel.prm.adapter.IBaseOnClickListener
import `in`.garlarel.prm.adapter.SearchBusListAdapter
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.common.EndPointInfo
import `in`.garlarel.prm.model.common.SearchBusInfo
import `in`.garlarel.prm.model.response.BusSearchResponse

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class BusesActivity : AppCompatActivity() {

    /**
     * Created on the first successful search and reused afterwards, so the RecyclerView keeps a
     * single adapter instance.
     */
    private var mSearchBusListAdapter: SearchBusListAdapter? = null
    /**
     * The one date that all searches and the date label use; nextDay and previousDay change it in
     * place.
     */
    private val mJourneyDateCalender: Calendar = Calendar.getInstance()
    /**
     * Holds a default instance until fetchIntentData replaces it with the intent's route;
     * searchBuses needs both cities set.
     */
    private var mEndPoints: EndPointInfo = EndPointInfo()

    /**
     * Toolbar and listeners are set up before fetchIntentData, because that method sets the action
     * bar title and may start the first search.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buses)
        initToolbar()
        initCallbacks()
        fetchIntentData()
    }

    /**
     * Wraps the context with Calligraphy so that the fonts declared for the layouts are applied.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setJourneyDate() {
        val tvJourneyDate = findViewById<TextView>(R.id.tvJourneyDate)
        tvJourneyDate.text = CodeSnippet.getJourneyDateText(mJourneyDateCalender)
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Without extras no route is known, so no search runs and the title and date label keep their
     * layout defaults.
     */
    private fun fetchIntentData() {
        if (intent.extras != null) {
            mEndPoints = intent.extras.getParcelable(Constant.BundleKey.KEY_END_POINTS)
            mJourneyDateCalender.timeInMillis = mEndPoints.timeInMilliSec
            // The toolbar is the action bar by now, so its title is set through the action bar.
            supportActionBar?.title = getString(R.string.title_bus_search, mEndPoints.fromCity?.title,
                    mEndPoints.toCity?.title)
            setJourneyDate()
            searchBuses()
        }
    }

    private fun initCallbacks() {
        findViewById<ImageView>(R.id.imageForward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                nextDay()
            }
        })

        findViewById<ImageView>(R.id.imageBackward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                previousDay()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(
                object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        searchBuses()
                    }
                })

        // The list needs a layout manager before setSearchListAdapter attaches an adapter to it.
        findViewById<RecyclerView>(R.id.rvBusesList).layoutManager = LinearLayoutManager(this)
    }

    /**
     * Hands the tapped bus to BusSeatActivity as a parcelable; the position argument is not used.
     */
    private val onBusItemOnClickListener = object: IBaseOnClickListener<SearchBusInfo> {
        override fun onItemClick(data: SearchBusInfo, position: Int) {
            val bundle = Bundle()
            bundle.putParcelable(Constant.BundleKey.KEY_BUS_ITEM, data)
            MyActivity.launchWithBundle(this@BusesActivity, BusSeatActivity::class.java, bundle)
        }
    }

    /**
     * Text form of the journey date, sent to the API and compared in previousDay.
     */
    private fun getJourneyDate() = CodeSnippet.getTextDate(mJourneyDateCalender)

    /**
     * There is no upper limit, and Calendar.add rolls over months, so 31 January becomes 1
     * February.
     */
    private fun nextDay() {
        mJourneyDateCalender.add(Calendar.DAY_OF_MONTH, 1)
        setJourneyDate()
        searchBuses()
    }

    private fun previousDay() {
        // The check compares the text from CodeSnippet.getTextDate, so it follows calendar order
        // only as far as that text sorts like the dates it stands for.
        val today = Calendar.getInstance()
        // Going back is only allowed while the journey date lies on a day after today
        if (getJourneyDate() > CodeSnippet.getTextDate(today)) {
            // Only the day counts: a journey date of today at any hour is refused, while tomorrow
            // at 09:00 steps back to today at 09:00.
            mJourneyDateCalender.add(Calendar.DAY_OF_MONTH, -1)
            setJourneyDate()
            searchBuses()
        } else {
            // A refused step changes neither the date nor the list.
            toast("Date not available!", this)
        }

    }

    private fun searchBuses() {

        // When offline, the spinner is stopped so that a swipe refresh does not keep spinning.
        if (!CodeSnippet.hasNetworkConnection(this)) {
            findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            CodeSnippet.showNetworkError(this)
            return
        }
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        // The !! operators throw if either city is null.
        val call = ApiClient.apiService.searchBuses(
                mEndPoints.fromCity!!.id,
                mEndPoints.toCity!!.id, getJourneyDate(), false)
        // Retrofit delivers these callbacks on the main thread, so they can touch views directly;
        // each path stops the spinner first.
        call.enqueue(object: Callback<BusSearchResponse> {
            override fun onResponse(call: Call<BusSearchResponse>?, response: Response<BusSearchResponse>?) {
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                // A null response only stops the spinner. A successful reply that has no body goes
                // on to ErrorHandler with its status code.
                if (response != null) {
                    if (response.isSuccessful && response.body() != null) {
                        setSearchListAdapter(response.body()?.results)
                        return
                    }
                    ErrorHandler.processError(this@BusesActivity, response.code(), response.errorBody())
                }
            }

            override fun onFailure(call: Call<BusSearchResponse>?, t: Throwable?) {
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                FailureHandler.processFailure(this@BusesActivity, t)
            }
        })
    }

    /**
     * A null list leaves whatever is already shown. Otherwise the first list creates and attaches
     * the adapter, and later lists replace its contents through resetList.
     */
    private fun setSearchListAdapter(busList: List<SearchBusInfo>?) {
        if (busList == null) {
            return
        }
        if (mSearchBusListAdapter == null) {
            mSearchBusListAdapter = SearchBusListAdapter(busList, onBusItemOnClickListener)
            findViewById<RecyclerView>(R.id.rvBusesList).adapter = mSearchBusListAdapter
            return
        }
        mSearchBusListAdapter?.resetList(busList)
    }
}
