/*
 * Backs an expandable list of the user's book lists, grouped by type. Each group is a BookListType
 * whose bookList holds the children that are shown as rows. Group headers show the type name and
 * an arrow matching the expanded state, and the first header also shows a create button. That
 * button starts BookListCreateActivity through the adapter's context. Group and child views are
 * both recycled through holders stored in their tags.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.BookListType;
import com.evvivo.h1h.view.BookListCreateActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 我的书单页书单列表Adapter(ExpandableListView)
 */

public class MyBookListAdapter extends BaseExpandableListAdapter {
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;
			
    private LayoutInflater inflater;
    private List<BookListType> groups;
    /**
     * Package-visible so that CreateBookListClickListener can start an activity from it.
     */
    Context context;
    
    public MyBookListAdapter(Context context, List<BookListType> groups) {  
        this.context = context;
        inflater = LayoutInflater.from(context); 
        this.groups = groups;
        
        imageLoader01 = ImageLoader.getInstance();
		// The placeholder is icon_booklist_default, and images are cached in memory and on disk.
		displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_booklist_default)
			.cacheInMemory(true).cacheOnDisk(true).build();
    }  
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the child from the group's own bookList, indexed by childPosition.
		return groups.get(groupPosition).bookList
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is its index within its group, so children in different groups can share an
		// id.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;  
		// Inflation happens only without a recycled view; otherwise the child holder comes from
		// the tag.
		if(convertView == null){  
			holder = new ChildViewHolder();
        	convertView = inflater.inflate(R.layout.item_my_booklist, null);  
 
        	holder.coverView = (ImageView) convertView.findViewById(R.id.booklistImg);
        	holder.nameView = (TextView) convertView.findViewById(R.id.nameTx);
        	holder.bookNumView = (TextView) convertView.findViewById(R.id.bookNumTx);
        	
            convertView.setTag(holder);  
        }else{  
        	holder = (ChildViewHolder) convertView.getTag();  
        }  

		// Only an avatar containing a dot is loaded; any other value goes to the loader as an
		// empty URI.
		if(groups.get(groupPosition).bookList
				.get(childPosition).avatar.contains(".")){
			// getInstance returns the same singleton stored in imageLoader01.
			ImageLoader.getInstance().displayImage(groups.get(groupPosition).bookList
					.get(childPosition).avatar, holder.coverView, displayImageOptions);
		}else{
			ImageLoader.getInstance().displayImage("", holder.coverView, displayImageOptions);
		}
		holder.nameView.setText(groups.get(groupPosition).bookList
				.get(childPosition).title);
		holder.bookNumView.setText(groups.get(groupPosition).bookList
				.get(childPosition).book_num);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose bookList is null has no children, so it expands to nothing.
		return groups.get(groupPosition).bookList == null ? 0
				: groups.get(groupPosition).bookList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// groups must be non-null, since its size is read without a check.
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;  
        // Group headers use their own layout and holder type, separate from the child rows.
        if(convertView == null){  
        	holder = new GroupViewHolder();  
        	convertView = inflater.inflate(R.layout.item_my_booklist_top, null);  

        	holder.typeView = (TextView) convertView.findViewById(R.id.recommend);
        	holder.createView = (TextView) convertView.findViewById(R.id.createTx);
        	holder.arrowView = (ImageView) convertView.findViewById(R.id.selectImg);
            
            convertView.setTag(holder);  
        }else{  
        	holder = (GroupViewHolder) convertView.getTag();  
        }  
        
        holder.typeView.setText(groups.get(groupPosition).type);
        // The create button is shown only on the first group; the else branch hides it again on
        // recycled headers.
        if(groupPosition == 0){
        	holder.createView.setVisibility(View.VISIBLE);
        }else{
        	holder.createView.setVisibility(View.GONE);
        }
        
        // The arrow is hidden only when there is exactly one group and it has no book list. For
        // example, a single group with a null bookList shows no arrow, while two groups both show
        // one.
        if(groups.get(groupPosition).bookList == null && groups.size() == 1){
        	holder.arrowView.setVisibility(View.GONE);
        }else{
        	holder.arrowView.setVisibility(View.VISIBLE);
        }
        
        // The arrow image follows the expanded state passed in by the list: top when open, down
        // when closed.
        if(isExpanded){
        	holder.arrowView.setImageResource(R.drawable.group_certain_select_arrow_top);
        }else{
        	holder.arrowView.setImageResource(R.drawable.group_certain_select_arrow_down);
        }
        
        // A new listener is set on each bind; it needs only the adapter, not the position, because
        // any header's button does the same thing.
        holder.createView.setOnClickListener(new CreateBookListClickListener(this));
        
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Holds the cover, name and book count views of one child row.
	 */
	class ChildViewHolder
	{ 
		private ImageView coverView;
		private TextView nameView;
		private TextView bookNumView;
	}
	
	/**
	 * Holds one group header's arrow, type label and create button.
	 */
	class GroupViewHolder { 
		private ImageView arrowView;
		private TextView typeView;
		private TextView createView;
	} 
}

/**
 * 创建书单
 */
class CreateBookListClickListener implements View.OnClickListener {

	/**
	 * Kept for its context, which is needed to build and start the intent.
	 */
	private MyBookListAdapter adapter;

	CreateBookListClickListener(MyBookListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// Opens the book-list editor with the extra "type" set to "create".
		Intent intent = new Intent(adapter.context, BookListCreateActivity.class);
		intent.putExtra("type", "create");
		adapter.context.startActivity(intent);
	}
}
