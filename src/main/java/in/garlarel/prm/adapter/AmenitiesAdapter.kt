/*
 * Binds a list of AmenitiesHolder items to rows inflated from item_amenity, each row filled by
 * AmenitiesViewHolder.bindValues.
 */
package `in`.garlarel.prm.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import `in`.garlarel.prm.R
import `in`.garlarel.prm.adapter.viewholder.AmenitiesViewHolder
import `in`.garlarel.prm.app.inflate
import `in`.garlarel.prm.model.common.AmenitiesHolder

/**
 * A null list shows no rows.
 */
class AmenitiesAdapter(private val itemList: List<AmenitiesHolder>?) : RecyclerView.Adapter<AmenitiesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AmenitiesViewHolder(parent.inflate(R.layout.item_amenity))

    /**
     * The !! holds because getItemCount reports 0 for a null list, so no position is ever bound
     * then.
     */
    override fun onBindViewHolder(holder: AmenitiesViewHolder, position: Int) = holder.bindValues(itemList!![position])

    override fun getItemCount() = itemList?.size ?: 0
}
