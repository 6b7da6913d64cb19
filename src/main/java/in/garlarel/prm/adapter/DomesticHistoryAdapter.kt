/*
 * Binds domestic bus bookings to history rows showing the route from the journey's source and
 * destination, the date and weekday, the departure time, the bus title, the seat list, the
 * boarding point and a star rating. Most values are reached through nullable chains, so a missing
 * journey, bus or passenger list reaches the views as null rather than throwing.
 */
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

class DomesticHistoryAdapter(private val bookingList: List<DomesticBookedItem>) :
    RecyclerView.Adapter<DomesticHistoryAdapter.BookingHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingHolder {

        return BookingHolder(
            parent.inflate(
                R.layout.adapter_item_domestic_booking
            )
        );
    }


    override fun onBindViewHolder(holder: BookingHolder, position: Int) {
        holder.bindViewHolder(bookingList[position])
    }

    override fun getItemCount(): Int {
        return bookingList.size
    }

    inner class BookingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindViewHolder(domesticBookedItem: DomesticBookedItem) {
            itemView.findViewById<TextView>(R.id.tv_route_info).text =
                itemView.context.getString(
                    R.string.txt_from_to,
                    domesticBookedItem.journey?.source,
                    domesticBookedItem.journey?.destination
                )
            itemView.findViewById<TextView>(R.id.tv_date).text =
                CodeSnippet.getMonthDay(domesticBookedItem.journey_date)
            itemView.findViewById<TextView>(R.id.tv_day).text =
                CodeSnippet.getDayText(domesticBookedItem.journey_date)
            // The departure time comes from the journey, while journey_date feeds both the date
            // and the weekday fields above.
            itemView.findViewById<TextView>(R.id.tv_time).text =
                CodeSnippet.getJourneyDateText(domesticBookedItem.journey?.depart_time)

            itemView.findViewById<TextView>(R.id.tv_bus_title).text =
                domesticBookedItem.journey?.bus?.title
            // The seat indexes are joined by taking the list's toString and stripping its
            // brackets. Seats 3 and 7 give "3, 7", a seat with no index gives "null" in its place,
            // and a null passenger list leaves seatNo null.
            var seatNo = domesticBookedItem.passenger?.map { it.seat?.index }
                ?.toString()
                ?.replace("[", "")
                ?.replace("]", "")

            // seatNo is passed as a format argument, so a null value is printed into the resource
            // text instead of failing.
            itemView.findViewById<TextView>(R.id.tv_booking_seats).text =
                itemView.context.getString(R.string.booking_seat_no, seatNo)

            itemView.findViewById<TextView>(R.id.tv_boaring_point).text =
                itemView.context.getString(
                    R.string.boarding_point,
                    domesticBookedItem.boarding_point
                )


            // The rating is converted to Float because RatingBar.rating takes a float, so a value
            // of 4 reaches the bar as 4.0f.
            var rating = domesticBookedItem.journey?.bus?.rating?.toFloat()
            // A missing or zero rating empties the bar, which may still hold a recycled row's stars.
            if (rating != null && rating > 0) {
                itemView.findViewById<RatingBar>(R.id.rating).rating = rating


            } else {
                itemView.findViewById<RatingBar>(R.id.rating).rating = 0f
            }

        }
    }
}
