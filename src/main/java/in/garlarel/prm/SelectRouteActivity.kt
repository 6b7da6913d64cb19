/*
 * Shows the route selection screen with an Up arrow in the toolbar. Tapping the route view opens
 * CorporateBookingActivity and passes along the extras this activity was started with.
 */
package `in`.garlarel.prm

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import `in`.garlarel.prm.app.MyActivity

import kotlinx.android.synthetic.main.activity_select_route.*

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class SelectRouteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_route)
        initToolbar()
        initCallbacks()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's Up arrow behaves like the Back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    private fun initCallbacks() {
        route.setOnClickListener {
            // This activity must be started with extras; if it has none, the !! throws when the
            // route is tapped.
            MyActivity.launchWithBundle(this, CorporateBookingActivity::class.java, intent.extras!!)
        }

    }
}
