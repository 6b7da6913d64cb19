/*
 * Follows the same row pattern as the city list but for CooperateLocation items. It reuses the
 * item_city layout, shows each location's title, and passes the tapped location to its own
 * CityCallback, which is a separate interface from CityAdapter's even though the names match.
 */
package `in`.garlarel.prm.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import `in`.garlarel.prm.R
import `in`.garlarel.prm.app.inflate
import `in`.garlarel.prm.model.common.CooperateLocation

class DestinationAdapter(
    private val cityList: List<CooperateLocation>,
    val callback: CityCallback
) :
    RecyclerView.Adapter<DestinationAdapter.DestinationHolder>() {


    /**
     * A tap on any row invokes this on the main thread with the location bound to that row.
     */
    interface CityCallback {
        fun onCityClick(location: CooperateLocation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DestinationHolder {

        return DestinationHolder(parent.inflate(R.layout.item_city));
    }

    override fun onBindViewHolder(holder: DestinationHolder, position: Int) {
        holder.bindViewHolder(cityList[position])
    }

    override fun getItemCount(): Int {
        return cityList.size
    }

    inner class DestinationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindViewHolder(location: CooperateLocation) {

            itemView.findViewById<TextView>(R.id.txt_city).text = location.title
            // The listener is set on each bind, so a reused row reports its current location.
            itemView.setOnClickListener {
                callback.onCityClick(location)
            }
        }
    }


}
