/*
 * Holds one book listing with its book, seller, place and fee details, and builds the parameter
 * maps for listing calls. Every builder returns a new HashMap whose "method" entry names the
 * remote call. The rest of each map comes from this object's fields and, for most builders, the
 * logged-in user id read from userSharePre with an empty default. Paging and the coordinates in
 * toGetMarketEdit come from now_page, longitude and latitude inherited from Base. The class
 * implements Serializable.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.io.Serializable;
import java.util.HashMap;

public class MarketInfo extends Base implements Serializable {

    public String publisher;

    public String read_group_id;

    public String shop_name;

    public String shop_id;

    public String poi_name;

    public String poi_id;

    public String id;

    public String price;

    public String number;

    public String image;

    public String title;

    public String author;

    public String avatar;

    public String isbn;

    public String pubdate;

    public String pages ;

    public String brief ;

    public String account ;
    public String create_time ;

    public String base_fee;

    public String step_fee;

    public String province;

    public String city;

    public String district;

    public String address;

    public String mobile ;

    public String user_id ;

    public String book_title ;

    public String book_price ;

    // 我的漂流书（借阅/捐赠）：漂流书序列号、赞助用户
    public String sn;
    public String donate_user_name;

    public MarketInfo() {

    }

    /**
     * Fills only id, price, number, image and book_title; every other field stays null until
     * assigned.
     */
    public MarketInfo(String id, String price, String number, String image, String book_title) {
        this.id = id;
        this.price = price;
        this.number = number;
        this.image = image;
        this.book_title = book_title;
    }


    /**
     * Looks up nearby offers for one isbn, at the place poi_id when it is set. Location is read
     * from stored preferences, and each value defaults to an empty string.
     */
    public HashMap<String, String> toGetMarketByBook() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "goods.near");
        params.put("isbn", isbn);
        // A null poi_id is sent as an empty string rather than null, so the entry always carries
        // text.
        params.put("poi_id", poi_id == null ? "" : poi_id);
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        params.put("latitude", MyApplication.locationSharePre.getString("latitude", ""));
        params.put("longitude", MyApplication.locationSharePre.getString("longitude", ""));
        params.put("p", now_page + "");
        return params;
    }

    public HashMap<String, String> toGetMarketEdit() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "market.edit");
        // Sends the id along with the editable listing fields; any field still null is put as a
        // null value, which HashMap accepts.
        params.put("id", id);
        params.put("isbn", isbn);
        params.put("price", price);
        params.put("number", number);
        params.put("brief", brief);
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        params.put("read_group_id", read_group_id);
        // distance is fixed at "0"; no field supplies it.
        params.put("distance", "0");
        params.put("poi_name", poi_name);
        params.put("poi_id", poi_id);
        params.put("city", city);
        params.put("address", address);
        // Coordinates come from the inherited fields, unlike toGetMarketByBook, which reads stored
        // location.
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        return params;
    }


    public HashMap<String, String> toGetMarketInfo() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "market.info");
        // Only the id is needed to fetch one listing.
        params.put("id", id);
        return params;
    }
    public HashMap<String, String> toMarketDelete() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "market.delete_market");
        params.put("id", id);
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }

    public HashMap<String, String> toMarketHave() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "market.have_market");
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        // Asks by user and isbn, not by listing id.
        params.put("isbn", isbn);
        return params;
    }

    public HashMap<String, String> toMarketOnline() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "goods.online");
        params.put("id", id);
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }

}
