/*
 * Loads tags under a parent id. The fields from TagInfo are posted signed and the reply is checked
 * with ParsingJsonString. Each result entry is then read into a TagInfo with Gson; a rejected
 * reply gives null.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.TagInfo;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagApi extends BaseDao {

    /**
     * 获取标签列表（pid为"0"时为一级标签）
     */
    public static List<TagInfo> getTags(TagInfo tagInfo) throws Exception {
        // A repeated field name keeps only its last value in the map.
        HashMap<String, String> params = new HashMap<String, String>();
        for (NameValuePair pair : tagInfo.toGetTagInfo()) {
            params.put(pair.getName(), pair.getValue());
        }
        String resultStr = HttpUtil.postSigned("http://api.shelfapp.example/v3/gateway.php", params);
        JSONObject result = new JSONObject(resultStr);
        if (!ParsingJsonString.parsing(result)) {
            return null;
        }
        List<TagInfo> list = new ArrayList<TagInfo>();
        // result must be an array or getJSONArray throws; an empty array returns an empty list.
        int size = result.getJSONArray("result").length();
        for (int i = 0; i < size; ++i) {
            list.add(new Gson().fromJson(result.getJSONArray("result").getJSONObject(i).toString(), TagInfo.class));
        }
        return list;
    }
}
