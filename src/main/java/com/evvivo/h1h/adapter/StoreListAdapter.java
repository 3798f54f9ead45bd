/*
 * Feeds a list of shop cards, each showing the shop owner's avatar, name, brief and address plus a
 * preview of books for sale. Each ShopInfo's item_num picks one of two row layouts. Type 0 shows
 * one book in detail, with title, author, price and struck-through original price. Type 1 shows up
 * to three book covers with titles. Rows are reused through a holder matching their type. Tapping
 * the name area opens the owner's profile page with the shop id, and tapping a cover opens the
 * book detail page with that book's ISBN.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.balibrary.view.custom.RoundImageView;
import com.evvivo.h1h.R;
import com.evvivo.h1h.model.ShopInfo;
import com.evvivo.h1h.utils.ImageLoader;
import com.evvivo.h1h.view.DetailMarketBookActivity;
import com.evvivo.h1h.view.UserCertainActivity;

import java.util.List;

public class StoreListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * May be null, which getCount treats as empty; the other accessors index it directly.
	 */
	private List<ShopInfo> shops;

	public StoreListAdapter(Context context, List<ShopInfo> shops) {
		this.shops = shops;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (shops == null ? 0 : shops.size());
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two row types, so item_num must be 0 or 1; the list hands back only recycled rows of the
	 * same type, which makes the casts of the tag safe.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return shops.get(position).item_num;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SingleHolder sHolder = null;
		MultiHolder mHolder = null;
		int item_type = getItemViewType(position);
		// Final so the click handlers below can capture it.
		final String shopId = shops.get(position).id;

		// Whichever holder matches item_type is filled; the other stays null and is never read in
		// the binding switch.
		if (convertView == null) {
			switch (item_type) {
			case 0:
				convertView = inflater.inflate(R.layout.item_store_single, null);
				sHolder = new SingleHolder();
				sHolder.markImage = (ImageView) convertView.findViewById(R.id.markImg);
				sHolder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.nameRt);
				sHolder.iconImage = (RoundImageView) convertView.findViewById(R.id.iconImg);
				sHolder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
				sHolder.detailText = (TextView) convertView.findViewById(R.id.detailTx);
				sHolder.numText = (TextView) convertView.findViewById(R.id.numTx);
				sHolder.bookImage = (ImageView) convertView.findViewById(R.id.bookImg);
				sHolder.bookNameText = (TextView) convertView.findViewById(R.id.booknameTx);
				sHolder.authorText = (TextView) convertView.findViewById(R.id.authorTx);
				sHolder.newPriceText = (TextView) convertView.findViewById(R.id.newPriceTx);
				sHolder.oldPriceText = (TextView) convertView.findViewById(R.id.oldPriceTx);
				sHolder.addressText = (TextView) convertView.findViewById(R.id.addressTx);
				convertView.setTag(sHolder);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.item_store_muti, null);
				mHolder = new MultiHolder();
				mHolder.markImage = (ImageView) convertView.findViewById(R.id.markImg);
				mHolder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.nameRt);
				mHolder.iconImage = (RoundImageView) convertView.findViewById(R.id.iconImg);
				mHolder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
				mHolder.detailText = (TextView) convertView.findViewById(R.id.detailTx);
				mHolder.numText = (TextView) convertView.findViewById(R.id.numTx);
				mHolder.book1Image = (ImageView) convertView.findViewById(R.id.book1Img);
				mHolder.book1Text = (TextView) convertView.findViewById(R.id.book1Tx);
				mHolder.book2Image = (ImageView) convertView.findViewById(R.id.book2Img);
				mHolder.book2Text = (TextView) convertView.findViewById(R.id.book2Tx);
				mHolder.book3Image = (ImageView) convertView.findViewById(R.id.book3Img);
				mHolder.book3Text = (TextView) convertView.findViewById(R.id.book3Tx);
				mHolder.addressText = (TextView) convertView.findViewById(R.id.addressTx);
				convertView.setTag(mHolder);
				break;
			default:
				break;
			}
		} else {
			switch (item_type) {
			case 0:
				sHolder = (SingleHolder) convertView.getTag();
				break;
			case 1:
				mHolder = (MultiHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (item_type) {
		case 0:
			// Type 0 uses only the first market entry, so at least one must exist.
			final String isbn = shops.get(position).markets.get(0).isbn;
			ImageLoader.loadImageWithPlaceholder(context, shops.get(position).avatar, sHolder.iconImage,
					R.drawable.default_icon);
			sHolder.nameLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserCertainActivity.class);
					intent.putExtra("uid", shopId);
					context.startActivity(intent);
				}
			});

			// An empty brief shows the nickname alone; otherwise the nickname gets a full-width
			// comma, and the brief fills the detail view. Both are reset on each bind because rows
			// are reused.
			if ("".equals(shops.get(position).brief)) {
				sHolder.nameText.setText(shops.get(position).nickname);
				sHolder.detailText.setText("");
			} else {
				sHolder.nameText.setText(shops.get(position).nickname + "，");
				sHolder.detailText.setText(shops.get(position).brief);
			}
			// A follow value of "0" hides the mark image; any other value, including null, shows
			// it.
			if ("0".equals(shops.get(position).follow)) {
				sHolder.markImage.setVisibility(View.GONE);
			} else {
				sHolder.markImage.setVisibility(View.VISIBLE);
			}
			sHolder.numText.setText("发布了" + shops.get(position).on_sale_number + "本书籍");

			ImageLoader.loadImageWithPlaceholder(context, shops.get(position).markets.get(0).image, sHolder.bookImage,
					R.drawable.load_image);
			sHolder.bookNameText.setText(shops.get(position).markets.get(0).book_title);
			sHolder.authorText.setText(shops.get(position).markets.get(0).author);
			sHolder.newPriceText.setText("￥" + shops.get(position).markets.get(0).price);

			// A book_price of 0 hides the original price, so only the sale price remains.
			if (Double.valueOf(shops.get(position).markets.get(0).book_price) == 0) {
				sHolder.oldPriceText.setVisibility(View.GONE);
			} else {
				sHolder.oldPriceText.setVisibility(View.VISIBLE);
				sHolder.oldPriceText.setText("￥" + shops.get(position).markets.get(0).book_price);
			}
			// OR-ing the strike-through flag is idempotent, so repeated binds of a reused row do
			// not stack effects.
			sHolder.oldPriceText.setPaintFlags(sHolder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// City and point name are joined with a bar, for example "A" and "B" give "A|B".
			sHolder.addressText.setText(shops.get(position).city + "|" + shops.get(position).poi_name);
			sHolder.bookImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DetailMarketBookActivity.class);
					intent.putExtra("isbn", isbn);
					context.startActivity(intent);
				}
			});
			break;
		case 1:
			ImageLoader.loadImageWithPlaceholder(context, shops.get(position).avatar, mHolder.iconImage,
					R.drawable.default_icon);
			mHolder.nameLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserCertainActivity.class);
					intent.putExtra("uid", shopId);
					context.startActivity(intent);
				}
			});
			if ("".equals(shops.get(position).brief)) {
				mHolder.nameText.setText(shops.get(position).nickname);
				mHolder.detailText.setText("");
			} else {
				mHolder.nameText.setText(shops.get(position).nickname + "，");
				mHolder.detailText.setText(shops.get(position).brief);
			}
			if ("0".equals(shops.get(position).follow)) {
				mHolder.markImage.setVisibility(View.GONE);
			} else {
				mHolder.markImage.setVisibility(View.VISIBLE);
			}
			mHolder.numText.setText("发布了" + shops.get(position).on_sale_number + "本书籍");
			mHolder.addressText.setText(shops.get(position).city + "|" + shops.get(position).poi_name);
			// Slots one and two are filled unconditionally, so a type-1 shop needs at least two
			// market entries; the third slot depends on this count.
			int item_num = shops.get(position).markets.size();

			ImageLoader.loadImageWithPlaceholder(context, shops.get(position).markets.get(0).image, mHolder.book1Image,
					R.drawable.load_image);
			mHolder.book1Text.setText(shops.get(position).markets.get(0).book_title);

			ImageLoader.loadImageWithPlaceholder(context, shops.get(position).markets.get(1).image, mHolder.book2Image,
					R.drawable.load_image);
			mHolder.book2Text.setText(shops.get(position).markets.get(1).book_title);
			// INVISIBLE rather than GONE keeps the third slot's space, so the first two covers
			// keep their positions.
			if (item_num < 3) {
				mHolder.book3Image.setVisibility(View.INVISIBLE);
				mHolder.book3Text.setVisibility(View.INVISIBLE);
			} else {
				mHolder.book3Image.setVisibility(View.VISIBLE);
				mHolder.book3Text.setVisibility(View.VISIBLE);
				ImageLoader.loadImageWithPlaceholder(context, shops.get(position).markets.get(2).image, mHolder.book3Image,
						R.drawable.load_image);
				mHolder.book3Text.setText(shops.get(position).markets.get(2).book_title);
			}
			// Each cover handler reads the ISBN from the list when clicked, not when bound, so it
			// uses whatever entry sits at that index then.
			mHolder.book1Image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DetailMarketBookActivity.class);
					intent.putExtra("isbn", shops.get(position).markets.get(0).isbn);
					context.startActivity(intent);
				}
			});
			mHolder.book2Image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DetailMarketBookActivity.class);
					intent.putExtra("isbn", shops.get(position).markets.get(1).isbn);
					context.startActivity(intent);
				}
			});
			// Attached even when the third slot is hidden; an invisible view receives no touches,
			// so it only fires when three entries exist.
			mHolder.book3Image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DetailMarketBookActivity.class);
					intent.putExtra("isbn", shops.get(position).markets.get(2).isbn);
					context.startActivity(intent);
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * View references for the single-book layout, kept in the row tag.
	 */
	class SingleHolder {
		public ImageView markImage;
		public RelativeLayout nameLayout;
		public RoundImageView iconImage;
		public TextView nameText;
		public TextView detailText;
		public TextView numText;
		public ImageView bookImage;
		public TextView bookNameText;
		public TextView authorText;
		public TextView newPriceText;
		public TextView oldPriceText;
		public TextView addressText;
	}

	/**
	 * View references for the three-cover layout, kept in the row tag.
	 */
	class MultiHolder {
		public ImageView markImage;
		public RelativeLayout nameLayout;
		public RoundImageView iconImage;
		public TextView nameText;
		public TextView detailText;
		public TextView numText;
		public ImageView book1Image;
		public TextView book1Text;
		public ImageView book2Image;
		public TextView book2Text;
		public ImageView book3Image;
		public TextView book3Text;
		public TextView addressText;
	}
}
