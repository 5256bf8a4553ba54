/*
 * Binds VoucherSign entries to VoucherSignViewHolder rows and forwards taps on the state label to
 * an optional ClickSignCallback. The state code decides both the label text and whether it is
 * enabled, and only state 2 is enabled for a claim.
 */
package com.tencent.qt.sns.cfvoucher;

import android.view.View;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.uicomponent.ListAdapterEx;

public class VoucherSignAdapter extends ListAdapterEx<VoucherSignViewHolder, VoucherSign> {
    ClickSignCallback clickCallback;

    public void setClickSignCallback(ClickSignCallback callback) {
        this.clickCallback = callback;
    }

    @Override
    public void bindViewHolder(VoucherSignViewHolder holder, final VoucherSign sign, int position) {
        // A null entry binds nothing, so a reused holder keeps its previous contents.
        if(sign != null) {
            holder.dateText.setText(sign.date);
            holder.countText.setText("+" + sign.count);

            // State 0 shows the days still missing, 1 claimed, 2 claimable and 3 expired. Any
            // other value leaves the text and enabled flag as they were last bound on this holder.
            switch(sign.state) {
                case 0:
                    holder.stateText.setEnabled(false);
                    holder.stateText.setText(String.format("差%d天", sign.daysLeft));
                    break;
                case 1:
                    holder.stateText.setEnabled(false);
                    holder.stateText.setText("已领取");
                    break;
                case 2:
                    holder.stateText.setEnabled(true);
                    holder.stateText.setText("领取");
                    break;
                case 3:
                    holder.stateText.setEnabled(false);
                    holder.stateText.setText("已过期");
                    break;
            }

            // The listener is attached in every state, but a disabled view receives no taps, so in
            // practice only state 2 reaches the callback.
            holder.stateText.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClicked(View v) {
                    if(clickCallback != null) {
                        clickCallback.onSignClick(sign);
                    }
                }
            });
        }
    }

    public interface ClickSignCallback {
        void onSignClick(VoucherSign sign);
    }
}
