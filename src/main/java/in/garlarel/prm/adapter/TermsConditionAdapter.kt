/*
 * Binds a list of TermsCondition items to rows inflated from item_policy, each row filled by
 * TermsConditionViewHolder.bindValues.
 */
package `in`.garlarel.prm.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import `in`.garlarel.prm.R
import `in`.garlarel.prm.adapter.viewholder.TermsConditionViewHolder
import `in`.garlarel.prm.app.inflate
import `in`.garlarel.prm.model.common.TermsCondition

/**
 * A null list shows no rows.
 */
class TermsConditionAdapter(private val itemList: List<TermsCondition>?) : RecyclerView.Adapter<TermsConditionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TermsConditionViewHolder(parent.inflate(R.layout.item_policy))

    /**
     * The !! holds because getItemCount reports 0 for a null list, so no position is ever bound
     * then.
     */
    override fun onBindViewHolder(holder: TermsConditionViewHolder, position: Int) = holder.bindValues(itemList!![position])

    override fun getItemCount() = itemList?.size ?: 0
}
