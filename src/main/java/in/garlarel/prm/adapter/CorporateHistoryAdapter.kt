/*
 * Turns corporate booking records into history rows showing the route, the journey date split into
 * month-day and weekday text, the fare, the booking code and a package line. Rows have no click
 * handling, and binding only fills text views from the item at that position.
 */
package `in`.garlarel.prm.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import `in`.garlarel.prm.R
import `in`.garlarel.prm.app.inflate
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.common.CorporateBookedItem

class CorporateHistoryAdapter(private val bookingList: List<CorporateBookedItem>) :
    RecyclerView.Adapter<CorporateHistoryAdapter.BookingHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingHolder {

        return BookingHolder(
            parent.inflate(
                R.layout.adapter_item_corporate_booking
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

        fun bindViewHolder(corporateBookedItem: CorporateBookedItem) {
            // When destination is null, the safe call yields null and the string template writes
            // the text "null" after the dash.
            itemView.findViewById<TextView>(R.id.tv_route_info).text =
                "${corporateBookedItem.pickup_address} - ${corporateBookedItem.destination?.title}"
            itemView.findViewById<TextView>(R.id.tv_date).text =
                CodeSnippet.getMonthDay(corporateBookedItem.journey_date)
            itemView.findViewById<TextView>(R.id.tv_day).text =
                CodeSnippet.getDayText(corporateBookedItem.journey_date)
            // The fare and the booking code go through format string resources, so the text around
            // each value comes from the resources rather than this code.
            itemView.findViewById<TextView>(R.id.tv_fare).text =
                itemView.context.getString(R.string.txt_booking_fee, corporateBookedItem.total_cost)
            itemView.findViewById<TextView>(R.id.tv_booking_code).text =
                itemView.context.getString(
                    R.string.txt_booking_code,
                    corporateBookedItem.booking_code
                )

            // The package title and the days-left text are joined with one space, and a missing
            // packageInfo passes null to both the template and the format argument.
            itemView.findViewById<TextView>(R.id.tv_package).text =
                "${corporateBookedItem.packageInfo?.title} " +
                        itemView.context.getString(
                    R.string.txt_days_left,
                    corporateBookedItem.packageInfo?.valid_days
                )



        }
    }
}
