/*
 * Shows domestic booking history as two tabs, Upcoming and Completed, each backed by a
 * DomesticBookingHistoryFragment inside a ViewPager. The two fragments differ only in the
 * completed-tab flag in their arguments. onCreate sets up a toolbar with an up arrow, attaches the
 * tab listener and pager adapter, adds the tabs and fragments, then restyles the tab labels, which
 * needs the tab views created by addTab.
 */
package `in`.garlarel.prm

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView

import `in`.garlarel.prm.adapter.MyPagerAdapter
import `in`.garlarel.prm.app.Constant

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class MyBookingDomesticActivity : AppCompatActivity(),
    TabLayout.OnTabSelectedListener {

    /**
     * Pages in tab order: index 0 is upcoming and index 1 is completed. populateData fills the
     * list.
     */
    private val mFragmentList: ArrayList<Fragment> = ArrayList()
    /**
     * Created before any page exists. populateData calls notifyDataSetChanged after adding both
     * fragments.
     */
    private val mPagerAdapter = MyPagerAdapter(supportFragmentManager, mFragmentList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_history)
        initToolbar()
        initCallbacks()
        initViewPager()
        populateData()
        setTabFont()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    /**
     * Tab position maps straight to the page index. Swipes move the tab back through the listener
     * added in initViewPager.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        findViewById<ViewPager>(R.id.history).currentItem = tab.position
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.nav_my_bookings)
    }

    private fun initCallbacks() {
        findViewById<TabLayout>(R.id.tab).addOnTabSelectedListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // Up navigation goes through onBackPressed, the same as the back button.
            android.R.id.home -> {
                onBackPressed(); true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initViewPager() {
        findViewById<ViewPager>(R.id.history).adapter = mPagerAdapter
        findViewById<ViewPager>(R.id.history).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                findViewById(R.id.tab)
            )
        )

    }

    private fun populateData() {
        findViewById<TabLayout>(R.id.tab).addTab(findViewById<TabLayout>(R.id.tab).newTab().setText("Upcoming"))
        findViewById<TabLayout>(R.id.tab).addTab(findViewById<TabLayout>(R.id.tab).newTab().setText("Completed"))
        // Separate Bundles give the first fragment false and the second true for the completed-tab
        // flag. Tabs and fragments must be added in the same order.
        val bundle = Bundle()
        bundle.putBoolean(Constant.BundleKey.KEY_IS_COMPLETED_TAB, false)
        val fragmentUpComing = DomesticBookingHistoryFragment().apply { arguments = bundle }
        val bundleFinished = Bundle()
        bundleFinished.putBoolean(Constant.BundleKey.KEY_IS_COMPLETED_TAB, true)
        val fragmentCompleted = DomesticBookingHistoryFragment().apply { arguments = bundleFinished }
        mFragmentList.add(fragmentUpComing)
        mFragmentList.add(fragmentCompleted)
        mPagerAdapter.notifyDataSetChanged()
    }

    private fun setTabFont() {
        // Walks each tab view under child 0 of the TabLayout and sets the medium font on its
        // TextView children. A Typeface is loaded once per label.
        val vg: ViewGroup = findViewById<TabLayout>(R.id.tab).getChildAt(0) as ViewGroup
        for (i in 0 until vg.childCount) {
            val vgTab: ViewGroup = vg.getChildAt(i) as ViewGroup
            for (j in 0 until vgTab.childCount) {
                val tabViewChild = vgTab.getChildAt(j)
                if (tabViewChild is TextView) {
                    tabViewChild.setTypeface(Typeface.createFromAsset(assets, "fonts/AvenirNextLTPro-Medium.otf"), Typeface.NORMAL)
                }
            }
        }
    }
}
