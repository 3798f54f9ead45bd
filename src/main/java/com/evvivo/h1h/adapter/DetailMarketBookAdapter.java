/*
 * Shows the sellers offering a market book: avatar, shop name, price, an optional brief, and city
 * plus place name. Each row also has buy, add-to-cart and phone controls. getView reuses views
 * through a holder in the view tag and attaches five small listener classes, each holding the
 * adapter and row position. When tapped, each calls one method of the MarketClickListener
 * registered through setClickInterface. The listener is read at tap time, so it must be set before
 * the rows can be tapped.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.balibrary.view.custom.RoundImageView;
import com.evvivo.h1h.R;
import com.evvivo.h1h.model.MarketInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的集市中书籍详情中 图书相关描述adapter
 */
public class DetailMarketBookAdapter extends BaseAdapter {

    /** 物品信息list列表 */
    private List<MarketInfo> markets;
    private LayoutInflater inflater;
    public ImageLoader imageLoader01;
    public DisplayImageOptions displayImageOptions;
    /**
     * Receiver of every row tap; the listener classes below read it at click time.
     */
    MarketClickListener clickListener;

    public DetailMarketBookAdapter(Context context, List<MarketInfo> markets) {
        this.markets = markets;
        inflater = LayoutInflater.from(context);
        imageLoader01 = ImageLoader.getInstance();
        // Avatars show default_icon while loading, are cached in memory and on disk, and have
        // corners rounded by a radius of 2.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_icon).cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(2)).build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return markets == null ? 0 : markets.size();
    }

    @Override
    public Object getItem(int position) {
        return markets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailMarketViewHolder viewHolder;
        // Child views are looked up only when a view is first inflated and are then read back from
        // the tag.
        if (convertView == null) {
            viewHolder = new DetailMarketViewHolder();
            convertView = inflater.inflate(R.layout.item_detail, null);
            viewHolder.avatarImg = (RoundImageView) convertView.findViewById(R.id.iconImg);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
            viewHolder.telImg = (ImageView) convertView.findViewById(R.id.telImg);
            viewHolder.shellText = (TextView) convertView.findViewById(R.id.shellTx);
            viewHolder.detailText = (TextView) convertView.findViewById(R.id.detailTx);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.addressTx);
            viewHolder.buyLayout = (RelativeLayout) convertView.findViewById(R.id.buyRt);
            viewHolder.addCarLayout = (RelativeLayout) convertView.findViewById(R.id.addCarRt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DetailMarketViewHolder) convertView.getTag();
        }
        // An empty avatar still goes to the loader as an empty URI rather than being skipped, so a
        // reused view does not keep the previous row's request.
        if (!markets.get(position).avatar.equals("")) {
            imageLoader01.displayImage(markets.get(position).avatar,
                    viewHolder.avatarImg, displayImageOptions);
        } else {
            imageLoader01.displayImage("", viewHolder.avatarImg, displayImageOptions);
        }
        viewHolder.nameText.setText(markets.get(position).shop_name);
        // The price is shown after a ￥ sign, for example 12 becomes ￥12.
        viewHolder.shellText.setText("￥" + markets.get(position).price);
        // A null or empty brief hides the detail text. Otherwise it is shown, and the visibility
        // is set again each time because views are reused.
        if (markets.get(position).brief != null &&
                !markets.get(position).brief.equals("")) {
            viewHolder.detailText.setVisibility(View.VISIBLE);
            viewHolder.detailText.setText(markets.get(position).brief);
        } else {
            viewHolder.detailText.setVisibility(View.GONE);
        }
        // Joined as city|poi_name, for example Beijing and Haidian give Beijing|Haidian.
        viewHolder.addressText.setText(markets.get(position).city + "|"
                + markets.get(position).poi_name);
        // A tap on the shop name reports doAvatar, and each control gets a fresh listener holding
        // this position.
        viewHolder.nameText.setOnClickListener(new MarketNameClickListener(this, position));
        viewHolder.addressText.setOnClickListener(new MarketAddressClickListener(this, position));
        viewHolder.buyLayout.setOnClickListener(new MarketBuyClickListener(this, position));
        viewHolder.addCarLayout.setOnClickListener(new MarketAddCarClickListener(this, position));
        viewHolder.telImg.setOnClickListener(new MarketTelClickListener(this, position));
        return convertView;
    }

    /**
     * Replaces any earlier receiver; listeners already attached pick up the new one on their next
     * tap.
     */
    public void setClickInterface(MarketClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 刷新数据
     * @param markets  最新的数据
     */
    public void setData(List<MarketInfo> markets) {
        // Only swaps the list reference. The rows change on screen once notifyDataSetChanged is
        // called.
        this.markets = markets;
    }

    /**
     * 界面中各个区域的点击事件监听
     */
    public interface MarketClickListener {
        /**
         * 头像点击监听
         * @param position 位置下标
         */
        public void doAvatar(int position);

        /**
         * 拨打电话
         * @param position 位置
         */
        public void doCallTelphone(int position);

        /**
         * 地址点击
         * @param position 当前位置
         */
        public void doAddress(int position);

        /**
         * 点击购买
         * @param position 当前位置
         */
        public void doBuyBook(int position);

        /**
         * 点击加入购物车
         * @param position 当前位置
         */
        public void doAddCar(int position);
    }

    class DetailMarketViewHolder {

        RoundImageView avatarImg;
        TextView addressText;
        TextView nameText;
        ImageView telImg;
        TextView shellText;
        RelativeLayout addCarLayout;
        TextView detailText;
        RelativeLayout buyLayout;
    }
}

/**
 * Reports a tap on a row's shop name as doAvatar with that row's position.
 */
class MarketNameClickListener implements View.OnClickListener {
    private final DetailMarketBookAdapter adapter;
    private final int position;

    MarketNameClickListener(DetailMarketBookAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.clickListener.doAvatar(position);
    }
}

/**
 * Reports a tap on a row's address as doAddress.
 */
class MarketAddressClickListener implements View.OnClickListener {
    private final DetailMarketBookAdapter adapter;
    private final int position;

    MarketAddressClickListener(DetailMarketBookAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.clickListener.doAddress(position);
    }
}

/**
 * Reports a tap on a row's buy area as doBuyBook.
 */
class MarketBuyClickListener implements View.OnClickListener {
    private final DetailMarketBookAdapter adapter;
    private final int position;

    MarketBuyClickListener(DetailMarketBookAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.clickListener.doBuyBook(position);
    }
}

/**
 * Reports a tap on a row's add-to-cart area as doAddCar.
 */
class MarketAddCarClickListener implements View.OnClickListener {
    private final DetailMarketBookAdapter adapter;
    private final int position;

    MarketAddCarClickListener(DetailMarketBookAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.clickListener.doAddCar(position);
    }
}

/**
 * Reports a tap on a row's phone icon as doCallTelphone.
 */
class MarketTelClickListener implements View.OnClickListener {
    private final DetailMarketBookAdapter adapter;
    private final int position;

    MarketTelClickListener(DetailMarketBookAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.clickListener.doCallTelphone(position);
    }
}
