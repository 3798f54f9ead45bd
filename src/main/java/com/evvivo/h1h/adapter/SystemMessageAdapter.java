/*
 * Shows messages as rows with a formatted time, a type label and a text body, and reports a tap on
 * the body by position to one MessageClickInterface. Type "1" is a system notice whose body is the
 * message content. Every other type is a trade notice whose body is built from a JSON string in
 * the message's data, parsed through the orderJson field, which getView replaces on each call.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.SystemMessage;
import com.evvivo.h1h.utils.DateUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Held by reference and must not be null, since getCount reads its size directly.
     */
    private List<SystemMessage> messages;

    public MessageClickInterface syetemMessageInterface;

    public SystemMessageAdapter(Context context, List<SystemMessage> list) {
        this.inflater = LayoutInflater.from(context);
        this.messages = list;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated, then reused through the
        // holder in the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_message_system, null);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeTx);
            holder.typeText = (TextView) convertView.findViewById(R.id.typeTx);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentRt);
            holder.contentText = (TextView) convertView.findViewById(R.id.contentTx);
            holder.moreText = (TextView) convertView.findViewById(R.id.moreTx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getCreate_time must hold a whole number as text; Long.valueOf throws
        // NumberFormatException on anything else.
        holder.timeText.setText(DateUtils.format(Long.valueOf(messages.get(position).getCreate_time())));
        // The more link is hidden only when redirect_url is exactly the empty string; a null URL
        // leaves it visible.
        if ("1".equals(messages.get(position).getType())) {
            holder.typeText.setText("系统通知");
            holder.contentText.setText(messages.get(position).getContent());
            if ("".equals(messages.get(position).getRedirect_url())) {
                holder.moreText.setVisibility(View.GONE);
            } else {
                holder.moreText.setVisibility(View.VISIBLE);
            }
        } else {
            holder.typeText.setText("交易通知");
            // A null or malformed data string falls back to an empty object, so each optString
            // below returns an empty string and the body keeps its labels with blank values.
            try {
                orderJson = new JSONObject(messages.get(position).getData());
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                orderJson = new JSONObject();
            }
            // The body has four lines: buyer, order number, title with quantity, and time. A
            // number field of "2" shows as ×2 after the closing title bracket.
            holder.contentText.setText(orderJson.optString("buyer_name")+" 支付了订单"
                    + "\n" + "编号：" + orderJson.optString("order_no")
                    + "\n" + "图书：《" + orderJson.optString("book_title") + "》×" + orderJson.optString("number")
                    + "\n" + "时间：" + orderJson.optString("format_time"));
            // Trade notices always show the more link, whatever their data holds.
            holder.moreText.setVisibility(View.VISIBLE);
        }

        // Rebound on each call so a recycled row reports its current position; the interface must
        // be set before any body is tapped.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syetemMessageInterface.onMessageClick(position);
            }
        });

        return convertView;
    }

    public class ViewHolder {
        TextView timeText;
        TextView typeText;
        RelativeLayout contentLayout;
        TextView contentText;
        TextView moreText;
    }

    /**
     * Working space for getView only; after a bind it holds the parse result of the last trade
     * notice bound.
     */
    private JSONObject orderJson ;

    public interface MessageClickInterface {
        void onMessageClick(int index);
    }

    public void setSyetemMessageInterface(MessageClickInterface syetemMessageInterface) {
        this.syetemMessageInterface = syetemMessageInterface;
    }
}
