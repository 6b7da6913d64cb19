/*
 * Serves a fixed list of fragments to a ViewPager by index.
 */
package `in`.garlarel.prm.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import java.util.ArrayList

class MyPagerAdapter(fragmentManager: FragmentManager, private val fragmentList: ArrayList<Fragment>) : FragmentPagerAdapter(fragmentManager) {


    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    /**
     * Returning POSITION_NONE marks every page as changed on each notifyDataSetChanged, so the
     * ViewPager re-instantiates pages instead of keeping them in place.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }


}
