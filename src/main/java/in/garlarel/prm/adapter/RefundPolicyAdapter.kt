/*
 * Binds a list of RefundPolicy items to rows inflated from item_policy, each row filled by
 * RefundPolicyViewHolder.bindValues.
 */
package `in`.garlarel.prm.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import `in`.garlarel.prm.R
import `in`.garlarel.prm.adapter.viewholder.RefundPolicyViewHolder
import `in`.garlarel.prm.app.inflate
import `in`.garlarel.prm.model.common.RefundPolicy

/**
 * A null list shows no rows.
 */
class RefundPolicyAdapter(private val itemList: List<RefundPolicy>?) : RecyclerView.Adapter<RefundPolicyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RefundPolicyViewHolder(parent.inflate(R.layout.item_policy))

    /**
     * The !! holds because getItemCount reports 0 for a null list, so no position is ever bound
     * then.
     */
    override fun onBindViewHolder(holder: RefundPolicyViewHolder, position: Int) = holder.bindValues(itemList!![position])

    override fun getItemCount() = itemList?.size ?: 0
}
