/*
 * Runs the main screen: a toolbar whose menu icon opens a navigation drawer, and a two-tab strip
 * kept in step with a ViewPager that holds a corporate bus fragment and a domestic bus fragment.
 * onCreate works in a fixed order: toolbar, listeners, pager adapter, then tabs and fragments,
 * then tab fonts, which need the tab views to exist. Drawer items launch other screens, share the
 * app or show a logout dialog.
 */
package `in`.garlarel.prm

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView

import `in`.garlarel.prm.adapter.MyPagerAdapter
import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.fragment.CorporateBusFragment
import `in`.garlarel.prm.fragment.DomesticBusFragment
import `in`.garlarel.prm.fragment.LogoutFragment

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class MainActivity : AppCompatActivity(),
    TabLayout.OnTabSelectedListener,
    NavigationView.OnNavigationItemSelectedListener {


    /**
     * Pages in tab order: index 0 is the corporate page and index 1 the domestic page. The list
     * starts empty and populateData fills it.
     */
    private val mFragmentList: ArrayList<Fragment> = ArrayList()
    /**
     * Built over the still-empty list. populateData adds the fragments and then calls
     * notifyDataSetChanged so the pager shows them.
     */
    private val mPagerAdapter = MyPagerAdapter(supportFragmentManager, mFragmentList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initToolbar()
        initCallbacks()
        initViewPager()
        populateData()
        // Runs last because addTab in populateData is what creates the tab views it restyles.
        setTabFont()
    }

    /**
     * Wrapping the base context lets Calligraphy apply its font handling to this activity's views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The home button carries the menu icon set in initToolbar, so it opens the drawer
            // from the start edge. Returning true marks the tap as handled.
            android.R.id.home -> {
                findViewById<DrawerLayout>(R.id.drawer).openDrawer(Gravity.START); true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    /**
     * Tab position is used directly as the page index, so the tab order in populateData must match
     * the fragment order.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        findViewById<ViewPager>(R.id.buses).currentItem = tab.position
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Closes the drawer first, so it is not left open behind the screen or dialog that
        // follows.
        findViewById<DrawerLayout>(R.id.drawer).closeDrawers()
        when (item.itemId) {
            R.id.nav_my_bookings -> {
                MyActivity.launch(this, MyBookingDomesticActivity::class.java)
            }
            R.id.nav_my_bookings_corporate -> {
                MyActivity.launch(this, MyBookingActivity::class.java)
            }
            R.id.nav_my_profile -> {
                MyActivity.launch(this, ProfileActivity::class.java)
            }
            R.id.nav_share -> {
                MyActivity.shareApp(this)
            }
            R.id.nav_call -> {
                MyActivity.launch(this, ContactActivity::class.java)
            }
            R.id.nav_logout -> {
                LogoutFragment().show(supportFragmentManager, "logout")
            }
        }
        // Returning false means the tapped item is never shown as selected in the drawer.
        return false
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_menu)
    }

    private fun initCallbacks() {
        findViewById<TabLayout>(R.id.tab).addOnTabSelectedListener(this)
        findViewById<NavigationView>(R.id.nav).setNavigationItemSelectedListener(this)
    }

    private fun initViewPager() {
        findViewById<ViewPager>(R.id.buses).adapter = mPagerAdapter
        // Swipes move the tab indicator, and onTabSelected moves the pager on tab taps. This keeps
        // the tabs and the pager in step in both directions.
        findViewById<ViewPager>(R.id.buses).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById(R.id.tab)))

    }

    private fun populateData() {
        findViewById<TabLayout>(R.id.tab).addTab(findViewById<TabLayout>(R.id.tab).newTab().setText("Corporate Buses"))
        findViewById<TabLayout>(R.id.tab).addTab(findViewById<TabLayout>(R.id.tab).newTab().setText("Domestic Buses"))
        mFragmentList.add(CorporateBusFragment())
        mFragmentList.add(DomesticBusFragment())
        mPagerAdapter.notifyDataSetChanged()
    }

    private fun setTabFont() {
        // Child 0 of the TabLayout holds one view per tab. Every TextView inside each tab view
        // gets the medium font, and a Typeface is loaded from assets once per label found.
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


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go only to the first page, the corporate bus fragment, and only after both pages
        // have been added. The domestic page gets none from here.
        if (mFragmentList.size >= 2) {
            mFragmentList[0].onActivityResult(requestCode, resultCode, data)
        }
    }
}
