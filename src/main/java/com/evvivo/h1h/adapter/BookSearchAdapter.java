/*
 * Lists book search results, each row with a cover, title, author and two labelled counts, plus a
 * tappable area that reports its row back to the screen through BookSearchCallback. The caller
 * registers the callback with setBookSearchInterface. On every bind, getView attaches a fresh
 * click listener to the more area, which passes that row's position to the callback. Rows are
 * recycled through a tagged holder, and all shown text is rebound on each call.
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
import com.evvivo.h1h.model.BookInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookSearchAdapter extends BaseAdapter {
	private List<BookInfo> books;
	private LayoutInflater inflater;
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;
	/**
	 * Set only by setBookSearchInterface and null until then; the more-area listener calls it
	 * without a check, so it must be registered before any row can be tapped.
	 */
	BookSearchCallback callback;

	/**
	 * Caches every child view the row binds or listens on, stored on the row via setTag.
	 */
	class BookSearchViewHolder {
		ImageView coverImg;
		TextView nameText,authorText,numLabelText,priceLabelText,numText,priceText;
		RelativeLayout contentLayout,moreLayout;
	}

	public BookSearchAdapter(Context context, List<BookInfo> books) {
		this.inflater = LayoutInflater.from(context);
		this.books = books;
		imageLoader01 = ImageLoader.getInstance();
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_image).cacheInMemory(true).cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position stands in as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BookSearchViewHolder holder;
		if (convertView == null) {
			holder = new BookSearchViewHolder();
			convertView = inflater.inflate(R.layout.item_search_book, null);
			holder.coverImg = (ImageView) convertView.findViewById(R.id.bookImg);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
			holder.authorText = (TextView) convertView.findViewById(R.id.authorTx);
			holder.numLabelText = (TextView) convertView.findViewById(R.id.numText);
			holder.numText = (TextView) convertView.findViewById(R.id.numTx);
			holder.priceLabelText = (TextView) convertView.findViewById(R.id.priceText);
			holder.priceText = (TextView) convertView.findViewById(R.id.priceTx);
			holder.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.contentRt);
			holder.moreLayout = (RelativeLayout) convertView
					.findViewById(R.id.moreRt);
			convertView.setTag(holder);
		} else
			holder = (BookSearchViewHolder) convertView.getTag();
		
		// The image field is passed straight to the loader, with the generic loading drawable
		// shown meanwhile.
		imageLoader01.displayImage(books.get(position).image, holder.coverImg,
				displayImageOptions);
		holder.nameText.setText(books.get(position).title);
		holder.authorText.setText(books.get(position).author);
		// The labels are fixed strings: on_sale_number is shown beside 在架 and follow_number beside
		// 求购.
		holder.numLabelText.setText("在架");
		holder.numText.setText(books.get(position).on_sale_number);
		holder.priceLabelText.setText("求购");
		holder.priceText.setText(books.get(position).follow_number);

		// A new listener replaces the old one on each bind and captures the final position, so a
		// recycled row reports the position it now shows, not the one it was created for.
		holder.moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.doCollect(position);
			}
		});
		
		return convertView;
	}
	
	//点击回调接口
    public static interface BookSearchCallback {
        /**
         * Called with the index into the adapter's list of the row whose more area was tapped.
         */
        public void doCollect(int position);
    }
    
    //点击回调接口的对象
    public void setBookSearchInterface(BookSearchCallback callbackParam) {
        // Replaces any callback set earlier; rows bound before this call read the field at click
        // time, so they use the new one.
        this.callback = callbackParam;
    }
}
