/*
 * Binds a list of CancelPolicy items to rows inflated from item_policy, each row filled by
 * CancelPolicyViewHolder.bindValues.
 */
package `in`.garlarel.prm.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import `in`.garlarel.prm.R
import `in`.garlarel.prm.adapter.viewholder.CancelPolicyViewHolder
import `in`.garlarel.prm.app.inflate
import `in`.garlarel.prm.model.common.CancelPolicy

/**
 * A null list shows no rows.
 */
class CancelPolicyAdapter(private val itemList: List<CancelPolicy>?) : RecyclerView.Adapter<CancelPolicyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CancelPolicyViewHolder(parent.inflate(R.layout.item_policy))

    /**
     * The !! holds because getItemCount reports 0 for a null list, so no position is ever bound
     * then.
     */
    override fun onBindViewHolder(holder: CancelPolicyViewHolder, position: Int) = holder.bindValues(itemList!![position])

    override fun getItemCount() = itemList?.size ?: 0
}
