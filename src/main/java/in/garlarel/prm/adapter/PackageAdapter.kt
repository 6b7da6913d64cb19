/*
 * Shows a mutable list of PackageInfo as rows, each with a checkbox, a title and a days-left text,
 * and handles selection like a single-choice group. The fields lastChecked and lastCheckedPos
 * remember the checked box and its row. When a box is clicked, the previous box is unchecked, each
 * isSelected flag in packageList is updated and the click goes to IBaseOnClickListener.
 * getSelectedPackage reads packageList at lastCheckedPos.
 */
package `in`.garlarel.prm.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import `in`.garlarel.prm.R
import `in`.garlarel.prm.app.inflate
import `in`.garlarel.prm.model.common.PackageInfo

class PackageAdapter(private val packageList: MutableList<PackageInfo>,
                      private val iBaseOnClickListener: IBaseOnClickListener<PackageInfo>) : RecyclerView.Adapter<PackageAdapter.PackageInfoHolder>() {
    /**
     * The checkbox view currently treated as checked; it is set to null when the user unchecks it.
     */
    private var lastChecked: CheckBox? = null
    /**
     * The row of the last checked box; it starts at 0 and stays unchanged when a box is unchecked.
     */
    private var lastCheckedPos = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageInfoHolder {
        return PackageInfoHolder(parent.inflate(R.layout.adapter_item_package, false))
    }

    override fun onBindViewHolder(holder: PackageInfoHolder, position: Int) {
        holder.bindViewHolder(packageList[position])
    }

    override fun getItemCount() = packageList.size

    inner class PackageInfoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bindViewHolder(packageInfo: PackageInfo) {

            with(itemView) {
                findViewById<CheckBox>(R.id.check_selected).isChecked = packageInfo.isSelected
                // The row position goes into the tag so that the click listener can find which
                // list entry to update.
                findViewById<CheckBox>(R.id.check_selected).tag = adapterPosition
                // Records row 0 as lastChecked when it is bound already selected, so that checking
                // another row later unchecks it.
                if (adapterPosition == 0 && packageList[0].isSelected) {
                    if (findViewById<CheckBox>(R.id.check_selected).isChecked) {
                        lastChecked = findViewById(R.id.check_selected)
                        lastCheckedPos = 0
                    }
                }
                findViewById<TextView>(R.id.tv_plan_text).text = packageInfo.title
                findViewById<TextView>(R.id.tv_price).text = context.getString(R.string.txt_days_left, packageInfo.valid_days)
                findViewById<CheckBox>(R.id.check_selected).setOnClickListener {
                    val cb: CheckBox = it as CheckBox
                    val clickedPos = (cb.tag as Int)
                    // When there is only one row, clicking it keeps it checked instead of toggling
                    // it off.
                    if (clickedPos == 0 && itemCount == 1) {
                        cb.isChecked = true
                        lastChecked = cb
                        lastCheckedPos = clickedPos
                        iBaseOnClickListener.onItemClick(packageInfo, adapterPosition)
                    } else {
                        // Checking a new box clears the previous box and its entry's isSelected
                        // flag before the new box is recorded.
                        if (cb.isChecked) {
                            if (lastChecked != null) {
                                lastChecked?.isChecked = false
                                packageList[lastCheckedPos].isSelected = false
                            }
                            lastChecked = cb
                            lastCheckedPos = clickedPos
                        } else
                            lastChecked = null
                        // Writes the box state back into the list so that rebinding the row shows
                        // the same state.
                        packageList[clickedPos].isSelected = cb.isChecked
                        iBaseOnClickListener.onItemClick(packageInfo, adapterPosition)
                    }
                }
            }
        }

    }

    /**
     * Returns the entry at lastCheckedPos whenever the list is non-empty; for example, it returns
     * entry 0 if no box was ever clicked, and null only for an empty list.
     */
    fun getSelectedPackage(): PackageInfo? {
        return if (packageList.isNotEmpty())
            packageList[lastCheckedPos]
        else
            null
    }

}
