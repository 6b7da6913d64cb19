/*
 * Shows one amenity row in a RecyclerView: the constructor finds the name view once, and
 * bindValues writes the amenity's title into it.
 */
package in.garlarel.prm.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import in.garlarel.prm.R;
import in.garlarel.prm.model.common.AmenitiesHolder;

public class AmenitiesViewHolder extends RecyclerView.ViewHolder {

    private TextView mTvName;

    public AmenitiesViewHolder(View itemView) {
        super(itemView);
        bindHolder();
    }

    private void bindHolder() {
        mTvName = itemView.findViewById(R.id.tvAmenitiesName);
    }

    public void bindValues(AmenitiesHolder item) {
        // A null amenity or an empty or null title skips the update and leaves the view's current
        // text as it is.
        if (item.getAmenities() != null && !TextUtils.isEmpty(item.getAmenities().getTitle())) {
            mTvName.setText(item.getAmenities().getTitle());
        }
    }

}
