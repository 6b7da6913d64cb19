/*
 * Shows one refund-policy row in a RecyclerView: the constructor finds the info view once, and
 * bindValues writes the policy content into it.
 */
package in.garlarel.prm.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import in.garlarel.prm.R;
import in.garlarel.prm.model.common.RefundPolicy;

public class RefundPolicyViewHolder extends RecyclerView.ViewHolder {

    private TextView mTvInfo;

    public RefundPolicyViewHolder(View itemView) {
        super(itemView);
        bindHolder();
    }

    private void bindHolder() {
        mTvInfo = itemView.findViewById(R.id.tvInfo);
    }

    public void bindValues(RefundPolicy item) {
        if (!TextUtils.isEmpty(item.getContent())) {
            // The content is placed into the txt_refund_policy format string, and this step is
            // skipped for empty or null content.
            mTvInfo.setText(itemView.getContext().getString(R.string.txt_refund_policy, item.getContent()));
        }
    }

}
