/*
 * Shows a two-column grid of cities fetched from the API and hands the tapped city back to the
 * activity that started this one. onCreate sets up the toolbar, the grid and the pull-to-refresh
 * control. onResume and every pull both call getCities, which makes an asynchronous request and,
 * on success, refills mCityList in place. That list is shared with CityAdapter, so notifying the
 * adapter redraws the grid. A tap comes back through onCityClick, which stores the city as the
 * result and closes the screen.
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

import `in`.garlarel.prm.adapter.CityAdapter
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.City

import kotlinx.android.synthetic.main.activity_select_city.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class SelectCityActivity : AppCompatActivity(), CityAdapter.CityCallback {
    private val mCityList: ArrayList<City> = ArrayList<City>()
    /**
     * CityAdapter keeps a reference to mCityList, so getCities changes that list rather than
     * creating a new one. Properties are initialised in declaration order, so mCityList must stay
     * declared above this line.
     */
    private val mCityAdapter = CityAdapter(mCityList, this)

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
        // This runs on every resume, so coming back to the screen fetches the list again.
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
     * CityAdapter calls this on a tap. The caller gets RESULT_OK with the city under
     * Constant.EXTRA_CITY, so City must be a type that putExtra accepts.
     */
    override fun onCityClick(city: City) {
        val intent = Intent()
        intent.putExtra(Constant.EXTRA_CITY, city)
        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    private fun initRecyclerView() {
        cities.layoutManager = GridLayoutManager(this, 2)
        cities.adapter = mCityAdapter
    }

    private fun initRefresh() {
        refresh.setColorSchemeResources(R.color.primary)
        refresh.setOnRefreshListener {
            getCities()
        }
    }


    private fun getCities() {

        // No request is made without a connection. The spinner is turned off so a pull gesture
        // does not leave it running.
        if (!CodeSnippet.hasNetworkConnection(this)) {
            refresh.isRefreshing = false
            CodeSnippet.showNetworkError(this)
        } else {

            // Shows the spinner for loads started from onResume as well; both callbacks turn it
            // off again.
            refresh.isRefreshing = true

            val call = ApiClient.getApiService().getCities()

            call.enqueue(object : Callback<List<City>> {


                override fun onResponse(call: Call<List<City>>?, response: Response<List<City>>?) {
                    refresh.isRefreshing = false

                    // A null response only hides the spinner; the grid keeps its old contents.
                    if (response != null) {
                        if (response.isSuccessful && response.body() != null) {

                            // Becomes visible after a successful load; nothing in this class hides
                            // it again.
                            top_cities.visibility = View.VISIBLE
                            val addressList = response.body()!!
                            // Clearing first means a refresh replaces the list instead of
                            // appending, so repeated pulls do not duplicate cities. An empty body
                            // leaves an empty grid.
                            mCityList.clear()
                            mCityList.addAll(addressList)
                            mCityAdapter.notifyDataSetChanged()


                        } else {
                            // Reached for a non-success status, and also for a success status
                            // whose body is null.
                            ErrorHandler.processError(this@SelectCityActivity, response.code(), response.errorBody())
                        }


                    }


                }

                // Retrofit calls this when no response arrives, for example on an I/O error.
                override fun onFailure(call: Call<List<City>>?, t: Throwable?) {
                    refresh.isRefreshing = false
                    FailureHandler.processFailure(this@SelectCityActivity, t)
                }
            })

        }


    }
}
