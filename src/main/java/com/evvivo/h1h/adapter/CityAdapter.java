/*
 * Lists cities under letter headers and supports fast-scroll indexing. The constructor takes each
 * city's initial from the pinyin of its name, then groups consecutive runs of equal initials into
 * sections, recording each run's letter and starting position. getPositionForSection and
 * getSectionForPosition translate between these two parallel lists, and getView uses them to show
 * a header only on the first row of each run. Sections are built only in the constructor, so later
 * changes to the city list do not reach them.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.base.balibrary.utils.PinyinUtil;
import com.evvivo.h1h.R;
import com.evvivo.h1h.model.CityInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityAdapter extends BaseAdapter implements SectionIndexer {

	private List<CityInfo> cities;
	/**
	 * Parallel to sections: entry k is the list position where section k starts.
	 */
	private List<Integer> sectionPositions;
	private List<String> sections;
	/**
	 * One uppercase initial per city, indexed the same way as cities.
	 */
	private List<String> sectionLetters;
	private Context context;

	public CityAdapter(List<CityInfo> items, Context context) {
		this.cities = items;
		this.context = context;
		initSections();
	}

	private void initSections() {
		sectionPositions = new ArrayList<Integer>();
		sections = new ArrayList<String>();
		sectionLetters = new ArrayList<String>();
		int size = cities.size();
		for (int i = 0; i < size; i++) {
			String txt = cities.get(i).cityName;
			String sl = PinyinUtil.toPinyin(txt).substring(0, 1).toUpperCase();
			sectionLetters.add(sl);
		}
		int size2 = sectionLetters.size();
		for (int i = 0; i < size2; i++) {
			// A section starts at the first city and wherever the initial differs from the
			// previous one. With initials [A,A,B,C,C] this gives sections [A,B,C] starting at
			// [0,2,3]. Only adjacent runs merge, so an unsorted list can repeat a letter.
			if (i == 0) {
				sections.add(sectionLetters.get(i));
				sectionPositions.add(i);
			} else {
				if (!sectionLetters.get(i - 1).equals(sectionLetters.get(i))) {
					sections.add(sectionLetters.get(i));
					sectionPositions.add(i);
				}
			}
		}
	}

	public int getPositionForLetter(String letter) {
		// binarySearch expects sections in ascending order, which holds when the cities arrive
		// sorted by pinyin. A letter with no section returns position 0, the top of the list.
		int idx = Arrays.binarySearch(sections.toArray(), letter);
		return idx >= 0 ? sectionPositions.get(idx) : 0;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex < 0 || sectionIndex > sectionPositions.size())
			return -1;
		return sectionPositions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position > getCount())
			return -1;
		// Section start positions match exactly; other positions fall into the section whose
		// start precedes them. With starts [0,2,3], position 2 gives 1 and position 1 gives 0.
		int index = Arrays.binarySearch(sectionPositions.toArray(), position);
		
		return index >= 0 ? index : Math.max(-index - 2, 0);
	}

	@Override
	public Object[] getSections() {
		// Builds a new array on each call, in the order initSections produced.
		return sections.toArray();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
		
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_choose_city, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.grouptitle);
			holder.content = (TextView) convertView
					.findViewById(R.id.groupcontent);
			holder.id = (TextView) convertView.findViewById(R.id.groupId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(cities.get(position).cityName);
		int section = getSectionForPosition(position);
		// True only at a section's first city. Other positions map to their own section, whose start is earlier.
		// The header shows once per letter, and the else branch hides it on recycled views.
		if (getPositionForSection(section) == position) {
			holder.title.setVisibility(View.VISIBLE);
			// This row starts its section, so its own initial is the section's letter.
			holder.title.setText(sectionLetters.get(position));
		} else {
			holder.title.setVisibility(View.GONE);
		}
		holder.id.setText(cities.get(position).cityID);
		return convertView;
	}

	private static class ViewHolder {
		public TextView title, content, id;
	}

}
