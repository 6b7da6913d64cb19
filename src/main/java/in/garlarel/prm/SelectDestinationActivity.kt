/*
 * Lists corporate locations in a two-column grid and returns the tapped one to the calling
 * activity. It reuses the activity_select_city layout, so the views named cities, refresh and
 * top_cities come from that layout. The lifecycle matches the city picker: the toolbar, grid and
 * refresh control are set up in onCreate, and onResume or a pull calls getCities. getCities
 * fetches getAllAvailableCooperateLocations asynchronously and refills mCityList, the list shared
 * with DestinationAdapter. A tap arrives in onCityClick, which stores the location as the result
 * and finishes.
 */
package `in`.garlarel.prm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View

import `in`.garlarel.prm.adapter.DestinationAdapter
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.common.CooperateLocation

import kotlinx.android.synthetic.main.activity_select_city.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class SelectDestinationActivity : AppCompatActivity(), DestinationAdapter.CityCallback {

    private val mCityList: ArrayList<CooperateLocation> = ArrayList<CooperateLocation>()
    /**
     * DestinationAdapter keeps a reference to mCityList and must be built after it. For that
     * reason this property has to stay declared below the list.
     */
    private val mDistinationAdapter = DestinationAdapter(mCityList, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_city)
        initToolbar()
        initRecyclerView()
        initRefresh()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onResume() {
        super.onResume()
        // The spinner is turned on here rather than inside getCities. A pull-to-refresh relies on
        // the widget showing its own spinner.
        refresh.isRefreshing = true
        getCities()

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The location goes under the same Constant.EXTRA_CITY key that the city picker uses, so the
     * caller reads it as a CooperateLocation extra.
     */
    override fun onCityClick(location: CooperateLocation) {
        val intent = Intent()
        intent.putExtra(Constant.EXTRA_CITY, location)
        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    private fun initRecyclerView() {
        cities.layoutManager = GridLayoutManager(this, 2)
        cities.adapter = mDistinationAdapter
    }

    private fun initRefresh() {
        refresh.setColorSchemeResources(R.color.primary)
        refresh.setOnRefreshListener {
            getCities()
        }
    }


    private fun getCities() {

        // Without a connection no request is sent. The spinner that onResume turned on is switched
        // off here.
        if (!CodeSnippet.hasNetworkConnection(this)) {
            refresh.isRefreshing = false
            CodeSnippet.showNetworkError(this)
        } else {


            val call = ApiClient.getApiService().getAllAvailableCooperateLocations()

            call.enqueue(object : Callback<List<CooperateLocation>> {


                override fun onResponse(call: Call<List<CooperateLocation>>?, response: Response<List<CooperateLocation>>?) {
                    refresh.isRefreshing = false

                    // A null response only hides the spinner and leaves the current grid
                    // unchanged.
                    if (response != null) {
                        if (response.isSuccessful && response.body() != null) {

                            top_cities.visibility = View.VISIBLE
                            val addressList = response.body()!!
                            // Replacing the contents rather than appending keeps repeated
                            // refreshes from duplicating locations. An empty body clears the grid.
                            mCityList.clear()
                            mCityList.addAll(addressList)
                            mDistinationAdapter.notifyDataSetChanged()


                        } else {
                            // Handles both a non-success status and a success status with a null
                            // body.
                            ErrorHandler.processError(this@SelectDestinationActivity, response.code(), response.errorBody())
                        }


                    }


                }

                // Retrofit calls this when no response arrived at all; the spinner is hidden
                // before the error is handled.
                override fun onFailure(call: Call<List<CooperateLocation>>?, t: Throwable?) {
                    refresh.isRefreshing = false
                    FailureHandler.processFailure(this@SelectDestinationActivity, t)
                }
            })

        }


    }
}
