/*
 * Holds the views of one bus search result row and fills them from a SearchBusInfo. The row shows
 * the bus name and type, departure and arrival text, fare range, seats left and rating. The
 * constructor looks the views up once through bindHolder. bindValues runs on every bind and points
 * the row's click at the listener the adapter passed in.
 */
package in.garlarel.prm.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import in.garlarel.prm.R;
import in.garlarel.prm.adapter.IBaseOnClickListener;
import in.garlarel.prm.helper.CodeSnippet;
import in.garlarel.prm.model.common.SearchBusInfo;

public class BusListViewHolder extends RecyclerView.ViewHolder {

    /**
     * One listener for the row's whole life; it receives the tapped item together with its adapter
     * position.
     */
    private final IBaseOnClickListener<SearchBusInfo> mListener;
    private TextView mTvName, mTvType, mTvTimes, mTvFare, mTvSeats;
    private RatingBar mRating;

    public BusListViewHolder(View itemView, IBaseOnClickListener<SearchBusInfo> listener) {
        super(itemView);
        mListener = listener;
        bindHolder();
    }

    private void bindHolder() {
        mTvName = itemView.findViewById(R.id.tvBusName);
        mTvType = itemView.findViewById(R.id.tvBusType);
        mTvTimes = itemView.findViewById(R.id.tvTimes);
        mTvFare = itemView.findViewById(R.id.tvFare);
        mTvSeats = itemView.findViewById(R.id.tvSeatsLeft);
        mRating = itemView.findViewById(R.id.rating);
    }

    /**
     * The listener is set again on every bind, so a recycled row reports the bus it now shows.
     */
    public void bindValues(final SearchBusInfo item) {
        // A missing bus or bus type sets the text to null, which clears any value a recycled row
        // still showed.
        mTvName.setText(item.getBus() == null ? null : item.getBus().getTitle());
        mTvType.setText(item.getBus() == null || item.getBus().getType() == null ? null : item.getBus().getType().getTitle());
        mTvTimes.setText(itemView.getContext().getString(R.string.txt_bus_times,
                CodeSnippet.Companion.getJourneyDateText(item.getDepart_time()),
                CodeSnippet.Companion.getJourneyDateText(item.getArrive_time())));
        // With no price range the fare text is cleared; otherwise the min and max fill the
        // txt_fare_range format.
        mTvFare.setText(item.getPrice_range() == null ? null : itemView.getContext().getString(R.string.txt_fare_range,
                item.getPrice_range().getMin(), item.getPrice_range().getMax()));
        mTvSeats.setText(itemView.getContext().getString(R.string.txt_seats_left, item.getRemaining_seats()));
        // A missing bus shows zero stars.
        mRating.setRating(item.getBus() == null ? 0 : item.getBus().getRating());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so it reflects the row's current
                // place. It can be RecyclerView.NO_POSITION (-1) while the list is being laid out
                // again.
                mListener.onItemClick(item, getAdapterPosition());
            }
        });
    }
}
