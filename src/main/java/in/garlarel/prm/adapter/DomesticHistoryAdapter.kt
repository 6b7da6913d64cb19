package `in`.garlarel.prm.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import `in`.garlarel.prm.R
import `in`.garlarel.prm.app.inflate
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.common.DomesticBookedItem

/**
 * Read-only history list with one domestic booking per row.
 */
class DomesticHistoryAdapter(private val cityList: List<DomesticBookedItem>) :
    RecyclerView.Adapter<DomesticHistoryAdapter.CityHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityHolder {

        return CityHolder(
            parent.inflate(
                R.layout.adapter_item_domestic_booking
            )
        );
    }


    override fun onBindViewHolder(holder: CityHolder, position: Int) {
        holder.bindViewHolder(cityList[position])
    }

    override fun getItemCount(): Int {
        return cityList.size
    }

    inner class CityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindViewHolder(corporateBookedItem: DomesticBookedItem) {
            // txt_from_to takes source and destination in that order.
            itemView.findViewById<TextView>(R.id.tv_route_info).text =
                itemView.context.getString(
                    R.string.txt_from_to,
                    corporateBookedItem.journey?.source,
                    corporateBookedItem.journey?.destination
                )
            itemView.findViewById<TextView>(R.id.tv_date).text =
                CodeSnippet.getMonthDay(corporateBookedItem.journey_date)
            itemView.findViewById<TextView>(R.id.tv_day).text =
                CodeSnippet.getDayText(corporateBookedItem.journey_date)
            itemView.findViewById<TextView>(R.id.tv_time).text =
                CodeSnippet.getJourneyDateText(corporateBookedItem.journey?.depart_time)

            itemView.findViewById<TextView>(R.id.tv_bus_title).text =
                corporateBookedItem.journey?.bus?.title
            // Joins the seat indexes by stripping the brackets from the list's text. For seats 3
            // and 4, "[3, 4]" becomes "3, 4". A passenger with no seat adds "null", and a missing
            // passenger list leaves seatNo null.
            var seatNo = corporateBookedItem.passenger?.map { it.seat?.index }
                ?.toString()
                ?.replace("[", "")
                ?.replace("]", "")

            itemView.findViewById<TextView>(R.id.tv_booking_seats).text =
                itemView.context.getString(R.string.booking_seat_no, seatNo)

            itemView.findViewById<TextView>(R.id.tv_boaring_point).text =
                itemView.context.getString(
                    R.string.boarding_point,
                    corporateBookedItem.boarding_point
                )


            var rating = corporateBookedItem.journey?.bus?.rating?.toFloat()
            // A missing or zero rating empties the bar, which may still hold a recycled row's stars.
            if (rating != null && rating > 0) {
                itemView.findViewById<RatingBar>(R.id.rating).rating = rating


            } else {
                itemView.findViewById<RatingBar>(R.id.rating).rating = 0f
            }

        }
    }
}
