/*
 * Binds a list of Review items to rows inflated from item_amenity, each row filled by
 * ReviewViewHolder.bindValues.
 */
package `in`.garlarel.prm.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import `in`.garlarel.prm.R
import `in`.garlarel.prm.adapter.viewholder.ReviewViewHolder
import `in`.garlarel.prm.app.inflate
import `in`.garlarel.prm.model.common.Review

/**
 * A null list shows no rows.
 */
class ReviewListAdapter(private val itemList: List<Review>?) : RecyclerView.Adapter<ReviewViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ReviewViewHolder(parent.inflate(R.layout.item_amenity))

    /**
     * The !! holds because getItemCount reports 0 for a null list, so no position is ever bound
     * then.
     */
    override fun onBindViewHolder(holder: ReviewViewHolder, position: Int) = holder.bindValues(itemList!![position])

    override fun getItemCount() = itemList?.size ?: 0
}
