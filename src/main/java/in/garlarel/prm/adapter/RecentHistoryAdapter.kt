/*
 * Shows recent searches as rows with a from-city, a to-city and a date, and hands the tapped
 * EndPointInfo to a RecentHistoryCallback. onBindViewHolder passes the entry at each position to
 * CityHolder.bindViewHolder, which fills the text views and sets the row's click listener.
 */
package `in`.garlarel.prm.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import `in`.garlarel.prm.R
import `in`.garlarel.prm.app.inflate
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.common.EndPointInfo

class RecentHistoryAdapter(private val cityList: MutableList<EndPointInfo>, private val callback: RecentHistoryCallback) : RecyclerView.Adapter<RecentHistoryAdapter.CityHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityHolder {
        return CityHolder(parent.inflate(R.layout.adapter_item_recent_search, false))
    }

    override fun onBindViewHolder(holder: CityHolder, position: Int) {
        holder.bindViewHolder(cityList[position])
    }

    override fun getItemCount(): Int {
        return cityList.size
    }

    inner class CityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindViewHolder(endPointInfo: EndPointInfo) {
            with(itemView) {
                // A null fromCity or toCity leaves a null title here, so the text view shows empty
                // text.
                findViewById<TextView>(R.id.tv_from).text = endPointInfo.fromCity?.title
                findViewById<TextView>(R.id.tv_to).text = endPointInfo.toCity?.title
                // The date text comes from CodeSnippet.getTextDate applied to timeInMilliSec.
                findViewById<TextView>(R.id.tv_date).text = CodeSnippet.getTextDate(endPointInfo.timeInMilliSec)
                // Each bind replaces the listener, so a recycled row reports the entry it
                // currently shows.
                setOnClickListener {
                    callback.onClick(endPointInfo)
                }
            }
        }
    }

    /**
     * Implemented by the list's owner to receive the tapped entry.
     */
    interface RecentHistoryCallback {
        fun onClick(endPointInfo: EndPointInfo)
    }

}
