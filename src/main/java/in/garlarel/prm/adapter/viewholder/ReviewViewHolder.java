/*
 * Shows one review row in a RecyclerView: the constructor finds the view with id tvAmenitiesName
 * once, and bindValues writes the review text into it.
 */
package in.garlarel.prm.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.garlarel.prm.R;
import in.garlarel.prm.model.common.Review;

public class ReviewViewHolder extends RecyclerView.ViewHolder {

    private TextView mTvName;

    public ReviewViewHolder(View itemView) {
        super(itemView);
        bindHolder();
    }

    private void bindHolder() {
        mTvName = itemView.findViewById(R.id.tvAmenitiesName);
    }

    public void bindValues(Review item) {
        // The text is set with no empty or null check first.
        mTvName.setText(item.getReview());
    }
}
