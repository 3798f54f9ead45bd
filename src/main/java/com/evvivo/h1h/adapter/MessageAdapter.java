/*
 * Renders system messages as rows with a relative time, a category label and a body. Type "1" is
 * shown as a system notice with the message content as its body. Any other type is shown as a
 * trade notice, and its body is built from an order JSON held in the message's data field. The
 * orderJson field is reassigned on every trade-row bind, so it holds only the last parsed order.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.SystemMessage;
import com.evvivo.h1h.utils.DateUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter{

	private List<SystemMessage> messages;
	private LayoutInflater inflater;
	private JSONObject orderJson;

	public MessageAdapter(Context context,List<SystemMessage> messages){
		inflater = LayoutInflater.from(context);
		this.messages = messages;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_message_system, null);
			holder.time = (TextView)view.findViewById(R.id.timeTx);
			holder.type = (TextView)view.findViewById(R.id.typeTx);
			holder.content = (TextView)view.findViewById(R.id.contentTx);
			view.setTag(holder);
		}else 
			holder = (ViewHolder) view.getTag();
		// create_time must be a numeric string; Long.valueOf throws NumberFormatException
		// otherwise, for example on an empty value.
		holder.time.setText(DateUtil.formatTimeAgo(Long.valueOf(messages.get(position).getCreate_time())));
		if("1".equals(messages.get(position).getType())){
			holder.type.setText("系统通知");
			holder.content.setText(messages.get(position).getContent());
		}else{
			holder.type.setText("交易通知");
			// Cleared first so a recycled row keeps no old body when data is empty or the order
			// text below can't be built.
			holder.content.setText("");
			if(!"".equals(messages.get(position).getData())){
				try {
					orderJson = new JSONObject(messages.get(position).getData());
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed data falls back to an empty object, so the previous row's order is
					// never reused for this row.
					orderJson = new JSONObject();
				}
				// optString gives "" for missing keys, but getJSONArray and getJSONObject(0) throw
				// when goods is absent or empty. The exception is only logged and the content text
				// stays empty.
				try {
					holder.content.setText(orderJson.optString("buyer_name")+" 支付了订单\n"
						+"编号："+orderJson.optString("order_no")+"\n"
						+"图书：《"+orderJson.getJSONArray("goods").getJSONObject(0).optString("goods_name")+"》×"
						+orderJson.getJSONArray("goods").getJSONObject(0).optString("number"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return view;
	}
	
	public class ViewHolder{
		TextView time,type,content;
	}

}
