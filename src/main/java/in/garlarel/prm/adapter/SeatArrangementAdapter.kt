/*
 * Binds each BusSeat in the list to a seat cell whose visible image, enabled state and checked
 * state follow the seat's status id. A tap flips isChecked on the shared BusSeat object itself, so
 * selectedSeats, a filter over the list, reflects taps without any rebinding. setChecked adds the
 * listener's count from the other deck and undoes the flip when the total passes
 * Constant.MAX_SEAT. It then reports the seat, its position and the final count back to the
 * listener.
 */
package `in`.garlarel.prm.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import `in`.garlarel.prm.R
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.app.inflate
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.model.common.BusSeat
import kotlinx.android.synthetic.main.list_item_seat.view.*

class SeatArrangementAdapter(private val seatList: MutableList<BusSeat>,
                             private val onSeatSelectionListener: OnSeatSelectionListener) :
        RecyclerView.Adapter<SeatArrangementAdapter.SeatArrangementHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SeatArrangementHolder(parent.inflate(R.layout.list_item_seat))

    override fun onBindViewHolder(holder: SeatArrangementHolder, position: Int) =
            holder.bindViewHolder(seatList[position])

    override fun getItemCount() = seatList.size

    // Recomputed by scanning the whole list on every read, so it always matches the current
    // isChecked flags; an empty list gives an empty result.
    val selectedSeats: List<BusSeat>
        get() = seatList.filter { it.isChecked }

    inner class SeatArrangementHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A null status, or an id matching none of the four branches, leaves all three views as
         * they were.
         */
        fun bindViewHolder(busSeat: BusSeat) {

            // Status ids: available, not available, booked (shown disabled), ladies
            if (busSeat.status?.id == Constant.SEAT_AVAILABLE) {
                itemView.img_seat_open_book.visibility = View.VISIBLE
                itemView.img_seat_no_available.visibility = View.GONE
                itemView.img_seat_open_book.isEnabled = true
                itemView.img_seat_open_book.isChecked = busSeat.isChecked
                itemView.img_seat_open_book_ladies.visibility = View.GONE
            } else if (busSeat.status?.id == Constant.SEAT_NOT_AVAILABLE) {
                itemView.img_seat_open_book.visibility = View.GONE
                itemView.img_seat_no_available.visibility = View.VISIBLE
                itemView.img_seat_open_book_ladies.visibility = View.GONE
            } else if (busSeat.status?.id == Constant.SEAT_BOOKED) {
                itemView.img_seat_open_book.visibility = View.VISIBLE
                itemView.img_seat_no_available.visibility = View.GONE
                itemView.img_seat_open_book_ladies.visibility = View.GONE
                // Booked seats reuse the open image but disabled, so the click listener attached
                // below does not fire for them, and their checked state is not set.
                itemView.img_seat_open_book.isEnabled = false
            } else if (busSeat.status?.id == Constant.LADIES_SEATS) {
                itemView.img_seat_open_book.visibility = View.GONE
                itemView.img_seat_no_available.visibility = View.GONE
                itemView.img_seat_open_book_ladies.visibility = View.VISIBLE
                itemView.img_seat_open_book_ladies.isChecked = busSeat.isChecked
            }

            // Listeners are set again on each bind, capturing this seat and replacing the ones
            // from the holder's previous binding.
            itemView.img_seat_open_book.setOnClickListener { setChecked(busSeat) }
            itemView.img_seat_open_book_ladies.setOnClickListener { setChecked(busSeat) }
        }

        fun setChecked(busSeat: BusSeat) {
            // Unchecking also passes through here and only lowers the count, so it never hits the
            // limit.
            busSeat.isChecked = !busSeat.isChecked
            // At most six seats may be selected across this and the other deck
            var currentSeats = selectedSeats.size + onSeatSelectionListener.getOtherDockCount()
            // If MAX_SEAT were 6, with 4 selected here and 2 on the other deck, a fifth tap here
            // gives 7, so the flag is cleared and 6 is reported.
            if (currentSeats > Constant.MAX_SEAT) {
                busSeat.isChecked = false
                currentSeats--
                itemView.context.getString(R.string.txt_max_seat_selected).toast(itemView.context)
            }
            // This runs even after a rejected selection, with the count taken after the revert.
            onSeatSelectionListener.onSeatSelected(busSeat, adapterPosition, currentSeats)
        }
    }

    interface OnSeatSelectionListener {
        fun onSeatSelected(busSeat: BusSeat, position: Int, selectedCount: Int)
        /**
         * Seats selected on the other deck; setChecked adds this before comparing against the
         * limit.
         */
        fun getOtherDockCount(): Int
    }
}
