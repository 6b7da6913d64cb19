/*
 * Shows a list of City items as rows, each with the city title and a click that hands that City to
 * the callback given at construction. Binding reads the list by position and the count reads its
 * size, so if the backing list changes, RecyclerView learns of it only through notify calls.
 */
package `in`.garlarel.prm.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import `in`.garlarel.prm.R
import `in`.garlarel.prm.app.inflate
import `in`.garlarel.prm.model.City

class CityAdapter(private val cityList: List<City>, val callback: CityCallback) :
    RecyclerView.Adapter<CityAdapter.CityHolder>() {


    interface CityCallback {
        fun onCityClick(city: City)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityHolder {

        return CityHolder(parent.inflate(R.layout.item_city));
    }

    override fun onBindViewHolder(holder: CityHolder, position: Int) {
        holder.bindViewHolder(cityList[position])
    }

    override fun getItemCount(): Int {
        return cityList.size
    }

    inner class CityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindViewHolder(city: City) {

            itemView.findViewById<TextView>(R.id.txt_city).text = city.title
            // The listener is replaced on every bind, so a recycled row reports the City it now
            // shows rather than the one it held before.
            itemView.setOnClickListener {
                callback.onCityClick(city)
            }
        }
    }


}
