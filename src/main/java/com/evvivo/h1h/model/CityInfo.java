/*
 * Loads the city list stored as city.json in the app's assets and turns each entry into a CityInfo
 * with its id, its name and an upper-case initial. Read and parse failures are printed and
 * swallowed. The result may therefore be empty, or hold only the entries parsed before the
 * failure.
 */
package com.evvivo.h1h.model;

import android.content.Context;
import android.content.res.AssetManager;

import com.base.balibrary.utils.PinyinUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市信息
 *
 */
public class CityInfo {
    /**
     * Neither the constructor nor getCity sets this field, so it is null on every CityInfo built
     * here.
     */
    public Long id;
    /**
     * 城市ID
     */
    public String cityID;
    /**
     * 城市名字
     */
    public String cityName;
    /**
     * 首字母
     */
    public String firstSpell;

    public CityInfo(String cityID, String cityName, String firstSpell) {
        this.cityID = cityID;
        this.cityName = cityName;
        this.firstSpell = firstSpell;
    }

    public static List<CityInfo> getCity(Context context) throws Exception {
        List<CityInfo> cityList = new ArrayList<CityInfo>();
        StringBuilder buffer = new StringBuilder();
        InputStream is = null;
        AssetManager asset = context.getAssets();
        // The file is copied through a 4096-byte buffer into an in-memory stream and then decoded
        // as UTF-8 in one step, so multi-byte characters split across reads stay intact.
        byte[] buf = new byte[4096];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int count = 0;
        try {
            is = asset.open("city.json");// 位于assets根目录下
            while ((count = is.read(buf)) != -1) {
                bytes.write(buf, 0, count);
            }
            buffer.append(bytes.toString("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // If reading failed, buffer is empty and the JSONObject constructor throws JSONException,
        // which is caught below and leaves an empty list.
        try {
            JSONObject provinceJSONObject = new JSONObject(buffer.toString());
            JSONArray cityJSONArray = provinceJSONObject.getJSONArray("city");
            for (int i = 0; i < cityJSONArray.length(); i++) {
                // Each entry needs id and name keys; firstSpell is the first character of the
                // name's pinyin, upper-cased, e.g. a toPinyin result of "beijing" gives "B".
                JSONObject cityJSONObject = cityJSONArray.getJSONObject(i);
                //cityID
                String cityID = cityJSONObject.getString("id");
                //city_name
                String cityName = cityJSONObject.getString("name");
                //firstSpell
                String firstSpell = PinyinUtil.toPinyin(cityName).substring(0, 1).toUpperCase();
                cityList.add(new CityInfo(cityID, cityName, firstSpell));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityList;
    }
}
