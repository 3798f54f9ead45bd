/*
 * Lists score records, each showing its score, an amount line, an expiry date and a recovery
 * button. The amount line folds the deposit into the total whenever deposit is anything but "0",
 * and the expiry text is built by DateUtil from the creation time and a month count. Taps on the
 * recovery button go to the OnRecoveryClickListener set through setOnRecoveryClickListener, with
 * the row position.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.utils.DateUtil;

import java.util.List;

public class DriftScoreAdapter extends BaseAdapter {

    private List<DriftScoreInfo> driftScores;
    private LayoutInflater inflater;
    /**
     * Set after construction; the recovery handler reads it only at tap time.
     */
    private OnRecoveryClickListener listener;

    public DriftScoreAdapter(Context context, List<DriftScoreInfo> driftScores) {
        this.inflater = LayoutInflater.from(context);
        this.driftScores = driftScores;
    }

    /**
     * 设置回收按钮点击监听器
     */
    public void setOnRecoveryClickListener(OnRecoveryClickListener listener) {
        this.listener = listener;
    }

    /**
     * 回收按钮点击监听器
     */
    public interface OnRecoveryClickListener {
        void onRecoveryClick(int position);
    }

    @Override
    public int getCount() {
        return (driftScores == null) ? 0 : driftScores.size();
    }

    @Override
    public Object getItem(int position) {
        return driftScores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_group_recovery_shell, null);
            holder.shellText = (TextView) convertView.findViewById(R.id.shellTx);
            holder.priceText = (TextView) convertView.findViewById(R.id.priceTx);
            holder.dateText = (TextView) convertView.findViewById(R.id.dateTx);
            holder.recoveryText = (TextView) convertView.findViewById(R.id.recoveryTx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.shellText.setText(driftScores.get(position).score);
        // Only the exact string "0" counts as no deposit; any other text, such as "0.0", takes the
        // summing branch.
        if ("0".equals(driftScores.get(position).deposit)) {
            holder.priceText.setText("金额：￥" + driftScores.get(position).price);
        } else {
            // Both strings are parsed as doubles and summed, so price "20" with deposit "5" shows
            // 金额：￥25.0（包含￥5押金）, the total carrying a decimal while the deposit keeps its original
            // text.
            holder.priceText.setText("金额：￥" + (Double.valueOf(driftScores.get(position).price) + Double.valueOf(driftScores.get(position).deposit)) + "（包含￥" + driftScores.get(position).deposit + "押金）");
        }
        // createTime is parsed as a long and expired as an int before DateUtil.formatMonthsLater
        // builds the text; a non-numeric value makes the parse throw NumberFormatException.
        holder.dateText.setText("有效期至：" + DateUtil.formatMonthsLater(Long.valueOf(driftScores.get(position).createTime), Integer.valueOf(driftScores.get(position).expired)));
        // Re-registered on every bind so a recycled row passes its current position.
        holder.recoveryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRecoveryClick(position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView shellText;
        TextView priceText;
        TextView dateText;
        TextView recoveryText;
    }
}
