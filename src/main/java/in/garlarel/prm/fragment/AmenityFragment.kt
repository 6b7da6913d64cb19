/*
 * Lists the amenities of one bus in a RecyclerView through AmenitiesAdapter.
 */
package `in`.garlarel.prm.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.garlarel.prm.R
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.adapter.AmenitiesAdapter
import `in`.garlarel.prm.model.common.SearchBusInfo

/**
 * Shows the amenities of the bus passed in the arguments under "busItem".
 */
class AmenityFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_amenity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle, bus item, bus or amenity list yields null, which
        // AmenitiesAdapter shows as no rows.
        val item: SearchBusInfo? = arguments?.getParcelable(Constant.BundleKey.KEY_BUS_ITEM)
        val rvAmenities = view.findViewById<RecyclerView>(R.id.rvAmenities)
        rvAmenities.layoutManager = LinearLayoutManager(activity)
        // Set once when the view is created; the list does not change while the fragment is shown.
        rvAmenities.adapter = AmenitiesAdapter(item?.bus?.amenities)
    }
}
