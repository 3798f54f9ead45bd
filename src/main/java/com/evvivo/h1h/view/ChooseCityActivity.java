/*
 * Lets the user pick a city and returns it to the caller as the "city" extra with result code 100.
 * onCreate first finds the views and adds a header row showing the stored current city.
 * loadCityList then fills the list, the autocomplete search box and the side letter bar from the
 * sorted city data; that order matters because loadCityList uses the views found earlier. A city
 * can come from a list row, the header, a search suggestion or the back key, and each of these
 * paths finishes the activity.
 */
package com.evvivo.h1h.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.balibrary.view.custom.SideLetterListBar;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.CityAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.model.CityInfo;
import com.evvivo.h1h.utils.CityComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseCityActivity extends MyActivity {

    private ImageView backButton;
    private AutoCompleteTextView searchEdit;
    private ListView cityList;
    private TextView selectedText;
    private SideLetterListBar sideLetterBar;
    /**
     * Sorted city data backing both the list adapter and the search suggestions; search matches
     * are looked up in it by name.
     */
    private List<CityInfo> cities;
    private CityAdapter adapter;
    private TextView nowCityText;

    /**
     * Finds the views and builds the header row. The header is added before loadCityList sets the
     * adapter, so it occupies list position 0.
     */
    private void onGroupMoreClick() {
        backButton = (ImageView) this.findViewById(R.id.back);
        searchEdit = (AutoCompleteTextView) this.findViewById(R.id.searchEt);
        cityList = (ListView) this.findViewById(R.id.list);
        selectedText = ((TextView) this.findViewById(R.id.selected));
        sideLetterBar = ((SideLetterListBar) this.findViewById(R.id.sidrbar));
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View noticeView = layoutInflater.inflate(R.layout.item_choose_city_top,
                null);
        nowCityText = (TextView) noticeView.findViewById(R.id.nowCity);
        // The stored location city is read with a fixed default city as the fallback when none is
        // saved.
        nowCityText.setText("当前城市："
                + MyApplication.locationSharePre.getString("city", "北京"));
        cityList.addHeaderView(noticeView);

        backButton.setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
	private void loadCityList() {
        cities = new ArrayList<CityInfo>();
        List<CityInfo> cityInfos = new ArrayList<CityInfo>();
        // If loading throws, the stack trace is printed and the list stays empty, giving an empty
        // city list and no search suggestions.
        try {
            cityInfos = CityInfo.getCity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(cityInfos, new CityComparator());
        for (int i = 0; i < cityInfos.size(); i++) {
            CityInfo city = cityInfos.get(i);
            cities.add(city);

        }

        adapter = new CityAdapter(cities, ChooseCityActivity.this);
        cityList.setAdapter(adapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent result = new Intent();
                // Position 0 is the header row, so it returns the stored current city with the
                // same fallback as the header text.
                if (position == 0) {
                    result.putExtra(
                            "city",
                            MyApplication.locationSharePre.getString("city",
                                    "北京"));

                } else {
                    // Because a header was added, the ListView's adapter offsets positions past
                    // it, so position 3 maps to the third city, at index 2 of cities.
                    CityInfo citys = (CityInfo) parent.getAdapter().getItem(
                            position);
                    result.putExtra("city", citys.cityName);
                }
                // Every selection path in this activity uses result code 100.
                setResult(100, result);
                finish();
            }
        });
        // Suggestions are plain city names in the same sorted order as the list.
        String[] mArrayTitle = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            mArrayTitle[i] = cities.get(i).cityName;
        }
        ArrayAdapter<String> adapterTmp = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mArrayTitle);
        searchEdit.setAdapter(adapterTmp);
        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 得到选中的项
                Object obj = parent.getItemAtPosition(position);
                // The suggestion carries only text, so the city is found again by comparing the
                // chosen text with each city name.
                for (int i = 0; i < cities.size(); i++) {
                    if (cities.get(i).cityName.equals(obj.toString())) {
                        Intent result = new Intent();
                        result.putExtra("city", cities.get(i).cityName);
                        setResult(100, result);
                        finish();
                    }
                }

            }
        });

        sideLetterBar.setDialog(selectedText);
        sideLetterBar
                .setOnTouchingLetterChangedListener(new SideLetterListBar.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String letter) {
                        // Jumps the list to the position the adapter reports for the touched
                        // letter, past the header row.
                        int pos = adapter.getPositionForLetter(letter);
                        cityList.setSelection(pos + cityList.getHeaderViewsCount());
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // 点击事件
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        // 初始化view
        onGroupMoreClick();
        // 初始化itemlist
        loadCityList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press (repeat count 0) returns the stored current city, as the header row
        // does, and the default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent result = new Intent();
            result.putExtra(
                    "city",
                    MyApplication.locationSharePre.getString("city",
                            "北京"));
            setResult(100, result);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
