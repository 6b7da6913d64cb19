/*
 * Shows SearchBusInfo rows through BusListViewHolder, which binds each entry and forwards clicks
 * to listOnClickListener. The list is kept in a var so that resetList can swap it.
 */
package `in`.garlarel.prm.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import `in`.garlarel.prm.R
import `in`.garlarel.prm.adapter.viewholder.BusListViewHolder
import `in`.garlarel.prm.model.common.SearchBusInfo

/**
 * Adapter class for the list of buses
 */
class SearchBusListAdapter(private var mSearchBusList: List<SearchBusInfo>,
                            private val listOnClickListener: IBaseOnClickListener<SearchBusInfo>) : RecyclerView.Adapter<BusListViewHolder>() {

    /**
     * Each holder receives the click listener once, when it is created, rather than on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BusListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the view itself, while parent still
        // supplies the layout params.
        val busView = inflater.inflate(R.layout.adapter_item_bus_item, parent, false)
        return BusListViewHolder(busView, listOnClickListener)
    }

    override fun onBindViewHolder(holder: BusListViewHolder, position: Int) {
        holder.bindValues(mSearchBusList[position])
    }

    /**
     * resets the list of bus
     */
    fun resetList(listOfBuses: List<SearchBusInfo>) {
        // notifyDataSetChanged follows so that every visible row rebinds against the new list.
        mSearchBusList = listOfBuses
        notifyDataSetChanged()
    }

    override fun getItemCount() = mSearchBusList.size

}
