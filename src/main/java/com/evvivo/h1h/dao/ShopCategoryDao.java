/*
 * Reads shop categories, and the goods under a category, from the v1 endpoints with
 * HttpUtil.httpGet, appending the query text from ShopCategoryInfo to the path and checking
 * replies with ParsingJsonString.parsingV1. A failed check returns null. Otherwise each element of
 * "result" becomes a ShopCategoryInfo via Gson, or a MarketInfo built by hand.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.model.ShopCategoryInfo;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopCategoryDao extends BaseDao {

    /**
     * 获取分类列表
     */
    public static List<ShopCategoryInfo> listShopCategories(ShopCategoryInfo info) throws Exception {
        String response = HttpUtil.httpGet("http://api2.bookapp.example/v1/shop/category/list" + info.toGetShopCategoryList());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsingV1(json)) {
            return null;
        } else {
            List<ShopCategoryInfo> list = new ArrayList<>();
            int length = json.getJSONArray("result").length();
            for (int i = 0; i < length; i++) {
                ShopCategoryInfo type = new Gson().fromJson(json.getJSONArray("result").getJSONObject(i).toString(), ShopCategoryInfo.class);
                list.add(type);
            }
            return list;
        }
    }

    /**
     * 获取分类商品
     */
    public static List<MarketInfo> listShopCategoryGoods(ShopCategoryInfo info) throws Exception {
        // Nothing is inserted between the path and the text from toGetShopCategoryGoods; the two
        // are concatenated as they are.
        String response = HttpUtil.httpGet("http://api2.bookapp.example/v1/shop/category/goods" + info.toGetShopCategoryGoods());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsingV1(json)) {
            return null;
        } else {
            List<MarketInfo> list = new ArrayList<>();
            int length = json.getJSONArray("result").length();
            for (int i = 0; i < length; i++) {
                // Goods are mapped by hand into MarketInfo: the reply's camelCase "bookTitle"
                // lands in book_title, only isbn, title, price and image are set, and missing keys
                // become empty strings.
                MarketInfo market = new MarketInfo();
                market.isbn = json.getJSONArray("result").getJSONObject(i).optString("isbn");
                market.book_title = json.getJSONArray("result").getJSONObject(i).optString("bookTitle");
                market.price = json.getJSONArray("result").getJSONObject(i).optString("price");
                market.image = json.getJSONArray("result").getJSONObject(i).optString("image");
                market.isbn = json.getJSONArray("result").getJSONObject(i).optString("isbn");
                list.add(market);
            }
            return list;
        }
    }
}
