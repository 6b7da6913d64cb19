/*
 * Shows one terms-and-conditions row in a RecyclerView: the constructor finds the info view once,
 * and bindValues copies the content into it as plain text.
 */
package in.garlarel.prm.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import in.garlarel.prm.R;
import in.garlarel.prm.model.common.TermsCondition;

public class TermsConditionViewHolder extends RecyclerView.ViewHolder {

    private TextView mTvInfo;

    public TermsConditionViewHolder(View itemView) {
        super(itemView);
        bindHolder();
    }

    private void bindHolder() {
        mTvInfo = itemView.findViewById(R.id.tvInfo);
    }

    public void bindValues(TermsCondition item) {
        // Empty or null content leaves the view's current text unchanged.
        if (!TextUtils.isEmpty(item.getContent())) {
            mTvInfo.setText(item.getContent());
        }
    }

}
