/*
 * Shows one cancellation-policy row in a RecyclerView: the constructor finds the info and amount
 * views once, and bindValues fills both from a CancelPolicy.
 */
package in.garlarel.prm.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import in.garlarel.prm.R;
import in.garlarel.prm.model.common.CancelPolicy;

public class CancelPolicyViewHolder extends RecyclerView.ViewHolder {

    private TextView mTvInfo, mTvAmount;

    public CancelPolicyViewHolder(View itemView) {
        super(itemView);
        bindHolder();
    }

    private void bindHolder() {
        mTvInfo = itemView.findViewById(R.id.tvInfo);
        mTvAmount = itemView.findViewById(R.id.tvAmount);
    }

    public void bindValues(CancelPolicy item) {
        // An empty or null title leaves the info view's current text unchanged.
        if (!TextUtils.isEmpty(item.getTitle())) {
            mTvInfo.setText(item.getTitle());
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            // The percentage goes through the txt_fare format string, resolved with the item
            // view's context.
            mTvAmount.setText(itemView.getContext().getString(R.string.txt_fare, item.getPercentage()));
        }
    }

}
