/*
 * Shows a three-page onboarding pager and lets the user leave it either by skipping or by
 * finishing the last page. The adapter is built over mFragmentList before any pages exist;
 * populateData then fills that same list and notifies the adapter. Page index 2 is treated as the
 * last page: the button label switches, and pressing next there opens RegisterActivity. Skipping
 * instead goes to LoginActivity through launchClearStack. Both exits set isFirstTime to false in
 * MyPreference.
 */
package `in`.garlarel.prm

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.eftimoff.viewpagertransformers.ZoomOutSlideTransformer

import `in`.garlarel.prm.adapter.MyPagerAdapter
import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.fragment.IntroFragment

import kotlinx.android.synthetic.main.activity_intro.*

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class IntroActivity : AppCompatActivity() {

    private lateinit var mPreference: MyPreference

    private val mFragmentList: ArrayList<Fragment> = arrayListOf()
    /**
     * The adapter holds this very list instance, so the fragments added later in populateData
     * reach it without building a new adapter.
     */
    private val mPagerAdapter = MyPagerAdapter(supportFragmentManager, mFragmentList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        initObjects()
        initCallbacks()
        initViewpager()
        populateData()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    private fun initObjects() {
        mPreference = MyPreference(this)
    }

    private fun initCallbacks() {
        intro.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Indexes 0 and 1 show Next and index 2 shows Get Started. Any higher index leaves
                // the label unchanged, so the labels assume exactly three pages.
                if (position < 2) {
                    btn_next.text = getString(R.string.btn_next)
                } else if (position == 2) {
                    btn_next.text = getString(R.string.btn_get_started)
                }
            }

        })

        btn_skip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mPreference.isFirstTime = false
                MyActivity.launchClearStack(this@IntroActivity, LoginActivity::class.java)
            }
        })

        btn_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // On the third page, the flag is cleared and registration is opened. Otherwise the
                // pager advances one page, which fires onPageSelected and updates the label.
                if (intro.currentItem == 2) {
                    mPreference.isFirstTime = false
                    MyActivity.launch(this@IntroActivity, RegisterActivity::class.java)
                } else
                    intro.currentItem = intro.currentItem + 1
            }
        })
    }

    private fun initViewpager() {
        intro.adapter = mPagerAdapter
        // Passing true makes the pager draw pages in reverse order while the zoom-out transformer
        // animates them.
        intro.setPageTransformer(true, ZoomOutSlideTransformer())
    }

    private fun populateData() {
        mFragmentList.add(IntroFragment.newInstance(R.drawable.intro1, "Easy Booking!", "Booking your preferred bus ticket is just a few taps away"))
        mFragmentList.add(IntroFragment.newInstance(R.drawable.intro2, "Manage Trips!", "All your trips in one place. Regular reminders about your upcoming trips."))
        mFragmentList.add(IntroFragment.newInstance(R.drawable.intro3, "Track Bus!", "Track real time location of your bus and share with friends & family."))
        // Called once after all three additions so the pager picks up the pages that were added to
        // its list.
        mPagerAdapter.notifyDataSetChanged()

        // The indicator count is taken from the list, so it stays equal to the number of pages
        // added above.
        indicator.count = mFragmentList.size
    }
}
