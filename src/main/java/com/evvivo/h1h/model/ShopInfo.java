/*
 * Describes a shop with its owner names, place, fees and listings, and builds its requests.
 * toGetShopDetail returns a query string, while the other builders return HashMaps. The current
 * user id and location are read from stored preferences at call time, with empty defaults. Paging
 * uses now_page inherited from Base.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.util.HashMap;
import java.util.List;

public class ShopInfo extends Base {

    public String id;
    /**
     * nickName and nickname are separate fields, as are poiName and poi_name; each is filled on
     * its own.
     */
    public String nickName;
    public String nickname;
    public String avatar;
    public String follow;

    public String poiName;
    public String poi_name;
    public String address;
    public String city;
    public String brief;
    public String base_fee;
    public String step_fee;
    public String shop_type;

    public String on_sale_number;
    /**
     * item_num is an int that is 0 when never assigned, unlike on_sale_number, which is text.
     */
    public int item_num;

    public List<MarketInfo> markets;

    public ShopInfo() {

    }

    /**
     * 设置运费
     */
    public HashMap<String, String> toGetShippingFee() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "shop.set_shipping_fee");
        params.put("base_fee", base_fee);
        params.put("step_fee", step_fee);
        // shop_id is filled from the stored user id, not from the id field.
        params.put("shop_id", MyApplication.userSharePre.getString("userId", ""));
        params.put("shop_type", shop_type);
        return params;
    }

    /**
     * 获取商店主页
     */
    public String toGetShopDetail() throws Exception {
        // For id "4" and stored user "12" this gives "?id=4&userId=12"; with no stored user the
        // string ends in "userId=".
        return "?id=" + id + "&userId=" + MyApplication.userSharePre.getString("userId", "");
    }

    /**
     * 商店关注
     */
    public HashMap<String, String> toGetShopFollow() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("shopId", id);
        params.put("userId", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }

    /**
     * 商店取关
     */
    public HashMap<String, String> toGetShopUnFollow() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // Same two entries as toGetShopFollow, built independently.
        params.put("shopId", id);
        params.put("userId", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }

    /**
     * 获取商店列表 method，传递shop.near
     * user_id,用户ID
     * latitude，纬度
     * longitude，经度
     * p,页号
     */
    public HashMap<String, String> toGetStoreList() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "shop.near");
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        params.put("latitude", MyApplication.locationSharePre.getString("latitude", ""));
        params.put("longitude", MyApplication.locationSharePre.getString("longitude", ""));
        params.put("p", now_page + "");
        return params;
    }
}
