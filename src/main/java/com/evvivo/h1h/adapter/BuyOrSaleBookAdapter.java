/*
 * Shows buy or sale orders in two row layouts, picked for each order by its item_num. One is a
 * multi-book row with up to three cover thumbnails, the other a single-book row with name, price
 * and quantity. The constructor's type string, "buy" or "sale", decides whose name is shown and
 * which action areas each order status reveals. getView first creates or recovers the view holder
 * for the row's layout, then binds status, shipping, covers, totals and click handlers. Taps on
 * the detail, pay, cancel and confirm areas go with the row position to an OrderActionListener set
 * through setBuyorSaleInterface.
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

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.model.OrderInfo;
import com.evvivo.h1h.utils.ImageLoader;

import java.util.List;

/**
 * 买入/卖出订单适配器
 */
public class BuyOrSaleBookAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference; each order's item_num selects its layout and its goods list feeds the
     * covers and the single-book details.
     */
    private List<OrderInfo> orders; // 数据
    public MarketInfo params;
    /**
     * Needed during binding for color resources and for the ImageLoader calls.
     */
    private Context context;
    public String result;
    /**
     * Compared against "buy" and "sale"; any other value leaves the name text and several action
     * layouts unchanged during binding. The local variable of the same name in getView shadows
     * this field, so the binding code reads it as this.type.
     */
    private String type;
    /**
     * Set only through setBuyorSaleInterface; every row click handler calls it when tapped.
     */
    private OrderActionListener listener;

    public BuyOrSaleBookAdapter(Context context, List<OrderInfo> orders, String type) {
        this.inflater = LayoutInflater.from(context);
        this.orders = orders;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when orders are inserted or removed.
        return position;
    }

    /**
     * 获取布局的type名称
     */
    @Override
    public int getItemViewType(int position) {
        // The list view requires a value from 0 to getViewTypeCount() - 1, so item_num must be 0,
        // the multi-book layout, or 1, the single-book layout. The list view uses this value to
        // hand back only convertViews that were built for the same layout.
        return orders.get(position).item_num;
    }

    /**
     * 指定布局的种类
     */
    @Override
    public int getViewTypeCount() {
        // Two recycling pools, one per layout, matching the two cases handled in getView.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BookOrderViewHolder bookOrderHolder = null;
        SingleOrderViewHolder singleOrderHolder = null;
        // Layout index for this row; the constructor's buy/sale string stays reachable as
        // this.type.
        int type = getItemViewType(position);

        // Only the holder of the matching layout is filled; the other stays null and is not
        // touched by the bind switch below.
        if (convertView == null) {

            switch (type) {
                case 0: // 三本书的布局
                    bookOrderHolder = new BookOrderViewHolder();
                    // Inflated without a parent, so the inflater does not apply the row root's
                    // layout_ attributes.
                    convertView = inflater.inflate(R.layout.item_buy_or_sale_three_book, null);
                    bookOrderHolder.typeImage = (ImageView) convertView.findViewById(R.id.typeImg);
                    bookOrderHolder.peopleText = (TextView) convertView.findViewById(R.id.peopleTx);
                    bookOrderHolder.statusText = (TextView) convertView.findViewById(R.id.statusTx);
                    bookOrderHolder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.detailRt);
                    bookOrderHolder.book1Image = (ImageView) convertView.findViewById(R.id.book1Img);
                    bookOrderHolder.book2Image = (ImageView) convertView.findViewById(R.id.book2Img);
                    bookOrderHolder.book3Image = (ImageView) convertView.findViewById(R.id.book3Img);
                    bookOrderHolder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.moreRt);
                    bookOrderHolder.freightText = (TextView) convertView.findViewById(R.id.freightTx);
                    bookOrderHolder.totalText = (TextView) convertView.findViewById(R.id.totalTx);
                    bookOrderHolder.unpayLayout = (RelativeLayout) convertView.findViewById(R.id.unpayRt);
                    bookOrderHolder.payLayout = (RelativeLayout) convertView.findViewById(R.id.payRt);
                    bookOrderHolder.cancelLayout = (RelativeLayout) convertView.findViewById(R.id.cancelRt);
                    bookOrderHolder.unconfirmLayout = (RelativeLayout) convertView.findViewById(R.id.unconfirmRt);
                    bookOrderHolder.confirmLayout = (RelativeLayout) convertView.findViewById(R.id.confirmRt);
                    bookOrderHolder.confirmText = (TextView) convertView.findViewById(R.id.confirmTx);

                    convertView.setTag(bookOrderHolder);
                    break;
                case 1: // 一本书的布局
                    singleOrderHolder = new SingleOrderViewHolder();
                    convertView = inflater.inflate(R.layout.item_buy_or_sale_single_book, null);
                    singleOrderHolder.typeImage = (ImageView) convertView.findViewById(R.id.typeImg);
                    singleOrderHolder.peopleText = (TextView) convertView.findViewById(R.id.peopleTx);
                    singleOrderHolder.statusText = (TextView) convertView.findViewById(R.id.statusTx);
                    singleOrderHolder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.detailRt);
                    singleOrderHolder.bookImage = (ImageView) convertView.findViewById(R.id.bookImg);
                    singleOrderHolder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
                    singleOrderHolder.priceText = (TextView) convertView.findViewById(R.id.priceTx);
                    singleOrderHolder.numText = (TextView) convertView.findViewById(R.id.numTx);
                    singleOrderHolder.freightText = (TextView) convertView.findViewById(R.id.freightTx);
                    singleOrderHolder.totalText = (TextView) convertView.findViewById(R.id.totalTx);
                    singleOrderHolder.unpayLayout = (RelativeLayout) convertView.findViewById(R.id.unpayRt);
                    singleOrderHolder.payLayout = (RelativeLayout) convertView.findViewById(R.id.payRt);
                    singleOrderHolder.cancelLayout = (RelativeLayout) convertView.findViewById(R.id.cancelRt);
                    singleOrderHolder.unconfirmLayout = (RelativeLayout) convertView.findViewById(R.id.unconfirmRt);
                    singleOrderHolder.confirmLayout = (RelativeLayout) convertView.findViewById(R.id.confirmRt);
                    singleOrderHolder.confirmText = (TextView) convertView.findViewById(R.id.confirmTx);
                    convertView.setTag(singleOrderHolder);
                    break;
            }

        } else {

            // The list view keeps separate pools per view type, so a recycled view here carries
            // the holder class of its own layout and the cast matches.
            switch (type) {
                case 0:
                    bookOrderHolder = (BookOrderViewHolder) convertView.getTag();
                    break;
                case 1:
                    singleOrderHolder = (SingleOrderViewHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 0:
                // The buying side sees the shop name, the selling side the buyer name.
                if ("buy".equals(this.type)){
                    bookOrderHolder.peopleText.setText(orders.get(position).shop_name);
                }else if ("sale".equals(this.type)){
                    bookOrderHolder.peopleText.setText(orders.get(position).buyer_name);
                }

                // status is parsed as an integer, so a non-numeric value throws
                // NumberFormatException. A number outside 0 to 3 matches no case and leaves the
                // recycled row's status text and layouts as they were.
                switch (Integer.valueOf(orders.get(position).status)) {
                    case 0: // 未付款
                        bookOrderHolder.statusText.setText("待支付");
                        bookOrderHolder.statusText.setTextColor(context.getResources().getColor(R.color.bg_red));
                        // Unpaid: the unpay group is shown to both sides, but its pay button only
                        // to the buyer. Each branch sets every visibility it depends on, because
                        // recycled rows keep those of the order they showed before.
                        bookOrderHolder.unpayLayout.setVisibility(View.VISIBLE);
                        if ("buy".equals(this.type)){
                            bookOrderHolder.payLayout.setVisibility(View.VISIBLE);
                        }else if ("sale".equals(this.type)){
                            bookOrderHolder.payLayout.setVisibility(View.GONE);
                        }
                        bookOrderHolder.unconfirmLayout.setVisibility(View.GONE);
                        break;
                    case 1: // 确认，等待发货
                        bookOrderHolder.statusText.setText("待发货");
                        bookOrderHolder.statusText.setTextColor(context.getResources().getColor(R.color.bg_red));
                        // Awaiting shipment: only the seller gets the confirm group, labelled
                        // "确认发货"; the buyer sees no action group.
                        if ("buy".equals(this.type)) {
                            bookOrderHolder.unpayLayout.setVisibility(View.GONE);
                            bookOrderHolder.unconfirmLayout.setVisibility(View.GONE);
                        } else if ("sale".equals(this.type)) {
                            bookOrderHolder.unpayLayout.setVisibility(View.GONE);
                            bookOrderHolder.unconfirmLayout.setVisibility(View.VISIBLE);
                            bookOrderHolder.confirmText.setText("确认发货");
                        }
                        break;
                    case 2: // 发货
                        bookOrderHolder.statusText.setText("待收货");
                        bookOrderHolder.statusText.setTextColor(context.getResources().getColor(R.color.bg_red));
                        // Shipped: only the buyer gets the confirm group, labelled "确认收货"; the
                        // seller sees no action group.
                        if ("buy".equals(this.type)) {
                            bookOrderHolder.unpayLayout.setVisibility(View.GONE);
                            bookOrderHolder.unconfirmLayout.setVisibility(View.VISIBLE);
                            bookOrderHolder.confirmText.setText("确认收货");
                        } else if ("sale".equals(this.type)) {
                            bookOrderHolder.unpayLayout.setVisibility(View.GONE);
                            bookOrderHolder.unconfirmLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 3: // 确认收货,订单完成
                        bookOrderHolder.statusText.setText("交易完成");
                        // Completed orders use the gray color instead of red and hide both action
                        // groups for either side.
                        bookOrderHolder.statusText.setTextColor(context.getResources().getColor(R.color.bg_gray));
                        bookOrderHolder.unpayLayout.setVisibility(View.GONE);
                        bookOrderHolder.unconfirmLayout.setVisibility(View.GONE);
                        break;
                }
                // shipping_way "0" selects the meeting icon; every other value, including an empty
                // string, selects the express icon, and a null value throws.
                if (orders.get(position).shipping_way.equals("0")) {
                    bookOrderHolder.typeImage.setImageResource(R.drawable.icon_meet);
                } else {
                    bookOrderHolder.typeImage.setImageResource(R.drawable.icon_express);
                }

                // The first cover is loaded unconditionally, so goods must hold at least one item.
                ImageLoader.loadImageWithPlaceholder(context, orders.get(position).goods.get(0).image, bookOrderHolder.book1Image,R.drawable.load_image);
                // Covers follow the goods count: 2 shows two covers and hides the third and the
                // more indicator, and 3 shows three. Any other count reads items 1 and 2 and also
                // shows the more indicator, e.g. 5 goods show the first three covers plus more.
                if (orders.get(position).goods.size() == 2) {
                    ImageLoader.loadImageWithPlaceholder(context, orders.get(position).goods.get(1).image, bookOrderHolder.book2Image,R.drawable.load_image);
                    bookOrderHolder.book3Image.setVisibility(View.GONE);
                    bookOrderHolder.moreLayout.setVisibility(View.GONE);

                } else if (orders.get(position).goods.size() == 3) {
                    // Made visible again because a recycled row may have hidden it while showing a
                    // two-book order.
                    bookOrderHolder.book3Image.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithPlaceholder(context, orders.get(position).goods.get(1).image, bookOrderHolder.book2Image,R.drawable.load_image);
                    ImageLoader.loadImageWithPlaceholder(context, orders.get(position).goods.get(2).image, bookOrderHolder.book3Image,R.drawable.load_image);
                    bookOrderHolder.moreLayout.setVisibility(View.GONE);

                } else {
                    ImageLoader.loadImageWithPlaceholder(context, orders.get(position).goods.get(1).image, bookOrderHolder.book2Image,R.drawable.load_image);
                    ImageLoader.loadImageWithPlaceholder(context, orders.get(position).goods.get(2).image, bookOrderHolder.book3Image,R.drawable.load_image);
                    bookOrderHolder.book3Image.setVisibility(View.VISIBLE);
                    bookOrderHolder.moreLayout.setVisibility(View.VISIBLE);
                }
                // Exact string comparison: only the text "0.00" clears the note, e.g. a fee of
                // "5.00" shows "(含运费￥5.00)".
                if (!orders.get(position).shipping_fee.equals("0.00")) {
                    bookOrderHolder.freightText.setText("(含运费￥" + orders.get(position).shipping_fee + ")");
                } else {
                    bookOrderHolder.freightText.setText("");
                }

                // total is shown as received, prefixed with the yuan sign.
                bookOrderHolder.totalText.setText("￥" + orders.get(position).total);
                /**详情*/
                bookOrderHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the position captured when this row was last bound; rebinding on
                        // every call keeps it current for recycled rows.
                        listener.onItemClick(position);
                    }
                });
                /**去支付*/
                bookOrderHolder.payLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pay goes through the same onItemClick as the detail area, so the
                        // listener receives identical calls for both taps.
                        listener.onItemClick(position);
                    }
                });
                /**取消订单*/
                bookOrderHolder.cancelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel is reported separately, through onCancelClick.
                        listener.onCancelClick(position);
                    }
                });
                /**点击确认收货/发货*/
                final String confirmText = bookOrderHolder.confirmText.getText().toString();
                // The label is captured after the status switch above, so it includes any text
                // that switch set for this row. The listener gets it as the second argument and
                // can use it to tell shipment confirmation from receipt confirmation.
                bookOrderHolder.confirmLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onConfirmClick(position,confirmText);
                    }
                });
                break;
            // Single-book rows repeat the multi-book name, status, shipping icon, fee and handler
            // logic; only the goods section differs.
            case 1:
                if ("buy".equals(this.type)){
                    singleOrderHolder.peopleText.setText(orders.get(position).shop_name);
                }else if ("sale".equals(this.type)){
                    singleOrderHolder.peopleText.setText(orders.get(position).buyer_name);
                }
                // Same status handling as the multi-book branch, including the
                // NumberFormatException on non-numeric status and the unchanged row for numbers
                // outside 0 to 3.
                switch (Integer.valueOf(orders.get(position).status)) {
                    case 0: // 未付款
                        singleOrderHolder.statusText.setText("待支付");
                        singleOrderHolder.statusText.setTextColor(context.getResources().getColor(R.color.bg_red));
                        singleOrderHolder.unpayLayout.setVisibility(View.VISIBLE);
                        if ("buy".equals(this.type)){
                            singleOrderHolder.payLayout.setVisibility(View.VISIBLE);
                        }else if ("sale".equals(this.type)){
                            singleOrderHolder.payLayout.setVisibility(View.GONE);
                        }
                        singleOrderHolder.unconfirmLayout.setVisibility(View.GONE);
                        break;
                    case 1: // 确认，等待发货
                        singleOrderHolder.statusText.setText("待发货");
                        singleOrderHolder.statusText.setTextColor(context.getResources().getColor(R.color.bg_red));
                        if ("buy".equals(this.type)) {
                            singleOrderHolder.unpayLayout.setVisibility(View.GONE);
                            singleOrderHolder.unconfirmLayout.setVisibility(View.GONE);
                        } else if ("sale".equals(this.type)) {
                            singleOrderHolder.unpayLayout.setVisibility(View.GONE);
                            singleOrderHolder.unconfirmLayout.setVisibility(View.VISIBLE);
                            singleOrderHolder.confirmText.setText("确认发货");
                        }
                        break;
                    case 2: // 发货
                        singleOrderHolder.statusText.setText("待收货");
                        singleOrderHolder.statusText.setTextColor(context.getResources().getColor(R.color.bg_red));
                        if ("buy".equals(this.type)) {
                            singleOrderHolder.unpayLayout.setVisibility(View.GONE);
                            singleOrderHolder.unconfirmLayout.setVisibility(View.VISIBLE);
                            singleOrderHolder.confirmText.setText("确认收货");
                        } else if ("sale".equals(this.type)) {
                            singleOrderHolder.unpayLayout.setVisibility(View.GONE);
                            singleOrderHolder.unconfirmLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 3: // 确认收货,订单完成
                        singleOrderHolder.statusText.setText("交易完成");
                        singleOrderHolder.statusText.setTextColor(context.getResources().getColor(R.color.bg_gray));
                        singleOrderHolder.unpayLayout.setVisibility(View.GONE);
                        singleOrderHolder.unconfirmLayout.setVisibility(View.GONE);
                        break;
                }
                if (orders.get(position).shipping_way.equals("0")) {
                    singleOrderHolder.typeImage.setImageResource(R.drawable.icon_meet);
                } else {
                    singleOrderHolder.typeImage.setImageResource(R.drawable.icon_express);
                }

                // Only goods item 0 is shown in this layout, so goods must hold at least one item.
                ImageLoader.loadImageWithPlaceholder(context, orders.get(position).goods.get(0).image, singleOrderHolder.bookImage,R.drawable.load_image);

                singleOrderHolder.nameText.setText(orders.get(position).goods.get(0).goods_name);
                // Unit price as received, e.g. price "12.50" shows "￥12.50".
                singleOrderHolder.priceText.setText("￥" + orders.get(position).goods.get(0).price);
                // Quantity is prefixed with a multiplication sign, e.g. number 2 shows "×2".
                singleOrderHolder.numText.setText("×" +orders.get(position).goods.get(0).number);
                // As in the multi-book branch, only the exact text "0.00" clears the freight note.
                if (!orders.get(position).shipping_fee.equals("0.00")) {
                    singleOrderHolder.freightText.setText("(含运费￥" + orders.get(position).shipping_fee + ")");
                } else {
                    singleOrderHolder.freightText.setText("");
                }
                singleOrderHolder.totalText.setText("￥" + orders.get(position).total);

                /**详情*/
                singleOrderHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position);
                    }
                });
                /**去支付*/
                singleOrderHolder.payLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pay shares onItemClick with the detail area here as well.
                        listener.onItemClick(position);
                    }
                });
                /**取消订单*/
                singleOrderHolder.cancelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCancelClick(position);
                    }
                });
                /**点击确认收货/发货*/
                final String singleConfirmText = singleOrderHolder.confirmText.getText().toString();
                // As in the multi-book branch, the label was read after the status switch and
                // travels with the confirm tap.
                singleOrderHolder.confirmLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onConfirmClick(position,singleConfirmText);
                    }
                });
                break;
        }

        // The row returned is either freshly inflated or the recycled convertView, now rebound to
        // this position.
        return convertView;
    }

    /**
     * Child views of the multi-book layout, stored as that row's tag.
     */
    class BookOrderViewHolder {
        ImageView typeImage;
        TextView peopleText;
        TextView statusText;
        RelativeLayout detailLayout;
        ImageView book1Image;
        ImageView book2Image;
        ImageView book3Image;
        RelativeLayout moreLayout;
        TextView freightText;
        TextView totalText;
        RelativeLayout unpayLayout;
        RelativeLayout payLayout;
        RelativeLayout cancelLayout;
        RelativeLayout unconfirmLayout;
        RelativeLayout confirmLayout;
        TextView confirmText;
    }

    /**
     * Child views of the single-book layout. It shares field names with BookOrderViewHolder but is
     * a separate class, so one layout's tag cannot be cast to the other's holder.
     */
    class SingleOrderViewHolder {
        ImageView typeImage;
        TextView peopleText;
        TextView statusText;
        RelativeLayout detailLayout;
        ImageView bookImage;
        TextView nameText;
        TextView priceText;
        TextView numText;
        TextView freightText;
        TextView totalText;
        RelativeLayout unpayLayout;
        RelativeLayout payLayout;
        RelativeLayout cancelLayout;
        RelativeLayout unconfirmLayout;
        RelativeLayout confirmLayout;
        TextView confirmText;
    }

    /**
     * 点击回调接口
     */
    public interface OrderActionListener{
        /**
         * Receives taps on both the detail area and the pay button.
         */
        void onItemClick(int position);
        void onCancelClick(int position);
        /**
         * type carries the confirm label read at bind time, not the adapter's buy/sale string.
         */
        void onConfirmClick(int position,String type);
    }
    /**
     * Replaces any earlier listener; one listener serves every row and every action.
     */
    public void setBuyorSaleInterface(OrderActionListener i){
        listener = i;
    }
}
