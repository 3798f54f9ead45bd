package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.CampaignInfo;
import com.evvivo.h1h.model.DonateInfo;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公益活动（activity.*）。CampaignInfo 的请求参数是 NameValuePair 列表，按表单字段发出。
 */
public class CampaignDao extends BaseDao {

    /**
     * DonateInfo 的 status 与 Base 的同名，Gson 读不了：donateList 单独解析。
     */
    private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        // Matching is by field name only, so a field called donateList is skipped in every class
        // this Gson instance reads, not just CampaignInfo.
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getName().equals("donateList");
        }

        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).create();

    //活动列表
    public static List<CampaignInfo> getCampaignList(CampaignInfo info) throws Exception {
        // Each entry goes through toCampaign, so every campaign in the list carries its donateList
        // when the reply includes one.
        JSONObject json = new JSONObject(HttpUtil.postSigned(BASE_URL, toMap(info.toGetCampaignList())));
        if (!ParsingJsonString.parsing(json)) {
            return null;
        }
        List<CampaignInfo> list = new ArrayList<>();
        JSONArray array = json.getJSONArray("result");
        for (int i = 0; i < array.length(); i++) {
            list.add(toCampaign(array.getJSONObject(i)));
        }
        return list;
    }

    //活动详情
    public static CampaignInfo getCampaignInfo(CampaignInfo info) throws Exception {
        JSONObject json = new JSONObject(HttpUtil.postSigned(BASE_URL, toMap(info.toGetCampaignInfo())));
        if (!ParsingJsonString.parsing(json)) {
            return null;
        }
        return toCampaign(json.getJSONObject("result"));
    }

    //点赞/取消点赞，返回活动详情
    public static CampaignInfo supportCampaign(CampaignInfo info) throws Exception {
        JSONObject json = new JSONObject(HttpUtil.postSigned(BASE_URL, toMap(info.toGetCampaignSupport())));
        if (!ParsingJsonString.parsing(json)) {
            return null;
        }
        // The reply's result is parsed as a full campaign, read the same way as in the detail
        // call.
        return toCampaign(json.getJSONObject("result"));
    }

    //发布/编辑活动
    public static String editCampaign(CampaignInfo info) throws Exception {
        JSONObject json = new JSONObject(HttpUtil.postSigned(BASE_URL, toMap(info.toGetCampaignEdit())));
        if (!ParsingJsonString.parsing(json)) {
            return null;
        }
        // Whatever the server puts in result is returned as text: empty when it is absent, and
        // null only on an error reply.
        return json.optString("result");
    }

    //接收捐赠图书
    public static String donateBook(CampaignInfo info) throws Exception {
        JSONObject json = new JSONObject(HttpUtil.postSigned(BASE_URL, toMap(info.toGetCampaignDonate())));
        if (!ParsingJsonString.parsing(json)) {
            return null;
        }
        // The reply body is not read; success only means the server accepted the donation.
        return "success";
    }

    //捐赠记录
    public static List<DonateInfo> getDonateList(CampaignInfo info) throws Exception {
        JSONObject json = new JSONObject(HttpUtil.postSigned(BASE_URL, toMap(info.toGetCampaignDonateList())));
        if (!ParsingJsonString.parsing(json)) {
            return null;
        }
        return toDonates(json.getJSONArray("result"));
    }

    private static CampaignInfo toCampaign(JSONObject json) throws Exception {
        CampaignInfo campaign = gson.fromJson(json.toString(), CampaignInfo.class);
        JSONArray donates = json.optJSONArray("donateList");
        // Without a donateList array the field is not set here, and the exclusion keeps Gson from
        // setting it either.
        if (donates != null) {
            campaign.donateList = toDonates(donates);
        }
        return campaign;
    }

    private static List<DonateInfo> toDonates(JSONArray array) throws Exception {
        List<DonateInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            DonateInfo donate = new DonateInfo();
            // Each donation is copied key by key; a missing key becomes an empty string.
            donate.id = item.optString("id");
            donate.isbn = item.optString("isbn");
            donate.book_title = item.optString("book_title");
            donate.donate_user_name = item.optString("donate_user_name");
            donate.image = item.optString("image");
            donate.number = item.optString("number");
            donate.create_time = item.optString("create_time");
            list.add(donate);
        }
        return list;
    }

    private static HashMap<String, String> toMap(LinkedList<NameValuePair> params) {
        // Flattening to a map drops field order, and a field name given twice keeps only its last
        // value.
        HashMap<String, String> map = new HashMap<>();
        for (NameValuePair pair : params) {
            map.put(pair.getName(), pair.getValue());
        }
        return map;
    }
}
