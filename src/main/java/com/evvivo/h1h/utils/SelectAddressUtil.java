/*
 * An activity base that loads the province, city and district tree from a bundled JSON asset and
 * flattens it into name arrays and name-keyed lookup maps. Subclasses call loadProvinceData and
 * then read provinceNames, provinceCities and cityCounties.
 */
package com.evvivo.h1h.utils;

import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.model.CityModel;
import com.evvivo.h1h.model.DistrictModel;
import com.evvivo.h1h.model.ProvinceModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区选择的数据（assets/province_data.json）
 */
public class SelectAddressUtil extends MyActivity {
    /**
     * 所有省
     */
    protected String[] provinceNames;
    /**
     * 省 - 市
     */
    protected Map<String, String[]> provinceCities = new HashMap<String, String[]>();
    /**
     * 市 - 区
     */
    protected Map<String, String[]> cityCounties = new HashMap<String, String[]>();
    protected String selectedProvince;
    protected String selectedCity;
    /**
     * This class never sets the three selected fields; loadProvinceData fills only the collections
     * above.
     */
    protected String selectedCounty;

    /**
     * Reads province_data.json from assets: an array of {"name", "city": [{"name", "district":
     * [{"name", "zipcode"}]}]}. A read or parse error is printed and leaves the lists empty.
     */
    protected void loadProvinceData() {
        List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();
        try {
            // The whole asset is read into memory first, then decoded as UTF-8 and parsed.
            InputStream is = getAssets().open("province_data.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int count;
            while ((count = is.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
            is.close();
            // getString and getJSONArray throw when a key is missing, which ends parsing at that
            // point.
            JSONArray provinceArray = new JSONArray(out.toString("utf-8"));
            for (int i = 0; i < provinceArray.length(); i++) {
                JSONObject provinceObject = provinceArray.getJSONObject(i);
                ProvinceModel province = new ProvinceModel();
                province.setName(provinceObject.getString("name"));
                List<CityModel> cities = new ArrayList<CityModel>();
                JSONArray cityArray = provinceObject.getJSONArray("city");
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityObject = cityArray.getJSONObject(j);
                    CityModel city = new CityModel();
                    city.setName(cityObject.getString("name"));
                    List<DistrictModel> districts = new ArrayList<DistrictModel>();
                    JSONArray districtArray = cityObject.getJSONArray("district");
                    for (int k = 0; k < districtArray.length(); k++) {
                        JSONObject districtObject = districtArray.getJSONObject(k);
                        districts.add(new DistrictModel(districtObject.getString("name"), districtObject.getString("zipcode")));
                    }
                    city.setDistricts(districts);
                    cities.add(city);
                }
                province.setCities(cities);
                // A province is added only after all its cities and districts parse, so a failure
                // midway keeps the provinces finished before it.
                provinces.add(province);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Second pass: builds the arrays from the parsed models; it runs even after an exception,
        // with whatever provinces were completed.
        provinceNames = new String[provinces.size()];
        for (int i = 0; i < provinces.size(); i++) {
            ProvinceModel province = provinces.get(i);
            provinceNames[i] = province.getName();
            String[] cityNames = new String[province.getCities().size()];
            for (int j = 0; j < cityNames.length; j++) {
                CityModel city = province.getCities().get(j);
                cityNames[j] = city.getName();
                String[] districtNames = new String[city.getDistricts().size()];
                for (int k = 0; k < districtNames.length; k++) {
                    districtNames[k] = city.getDistricts().get(k).getName();
                }
                // Keyed by city name alone, so two cities of the same name in different provinces
                // share one entry, the later province's districts replacing the earlier.
                cityCounties.put(city.getName(), districtNames);
            }
            // Example: a province with cities A and B maps to {A, B} here, and each city's
            // district names sit under its own key in cityCounties.
            provinceCities.put(province.getName(), cityNames);
        }
    }
}
