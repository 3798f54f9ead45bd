/*
 * Fetches and changes book lists through one signed POST endpoint. Each public method takes the
 * request fields built by BookListInfo, sends them through post, and turns the reply into a list,
 * a single detail, or the reply's result text. When ParsingJsonString rejects the reply, every
 * public method returns null instead. List entries are read field by field in toBookList, while
 * the books of a detail go through Gson.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.BookListInfo;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书单（booklist.*）。BookListInfo 的请求参数是 NameValuePair 列表，按表单字段发出；
 * BookListInfo 的 latitude、longitude、status 与 Base 的同名，Gson 读不了：逐项读出。
 */
public class BookListDao extends BaseDao {

    //推荐书单
    public static List<BookListInfo> getRecommendList(BookListInfo info) throws Exception {
        return toList(post(info.toGetBookListRecommend()));
    }

    //附近书单
    public static List<BookListInfo> getNearList(BookListInfo info) throws Exception {
        return toList(post(info.toGetBookListNear()));
    }

    //标签下的书单
    public static List<BookListInfo> getTagList(BookListInfo info) throws Exception {
        return toList(post(info.toGetBookListTag()));
    }

    //我创建的书单
    public static List<BookListInfo> getUserList(BookListInfo info) throws Exception {
        return toList(post(info.toGetBookListUser()));
    }

    //我收藏的书单
    public static List<BookListInfo> getCollectList(BookListInfo info) throws Exception {
        return toList(post(info.toGetBookListCollectList()));
    }

    //书单详情，books 为第 now_page 页的图书
    public static BookListInfo getBookListDetail(BookListInfo info) throws Exception {
        // Null means the server reported an error; a reply without a result object throws
        // JSONException instead.
        JSONObject json = post(info.toGetBookListDetail());
        if (json == null) {
            return null;
        }
        JSONObject result = json.getJSONObject("result");
        BookListInfo detail = toBookList(result);
        detail.books = new ArrayList<>();
        // books is optional: when it is absent the loop does not run, and detail.books stays an
        // empty list rather than null.
        JSONArray books = result.optJSONArray("books");
        for (int i = 0; books != null && i < books.length(); i++) {
            detail.books.add(new Gson().fromJson(books.getJSONObject(i).toString(), BookInfo.class));
        }
        return detail;
    }

    //创建（id 为 "0"）或编辑书单，返回书单 id
    public static String editBookList(BookListInfo info) throws Exception {
        // The id comes back as the reply's result value, as text; null when the server reports an
        // error.
        return result(post(info.toGetBookListEdit()));
    }

    //收藏书单
    public static String collectBookList(BookListInfo info) throws Exception {
        return result(post(info.toGetBookListCollect()));
    }

    //删除书单
    public static String deleteBookList(BookListInfo info) throws Exception {
        return result(post(info.toGetBookListDelete()));
    }

    //图书加入书单
    public static String addBook(BookListInfo info) throws Exception {
        return result(post(info.toGetBookListAddBook()));
    }

    //图书移出书单
    public static String deleteBook(BookListInfo info) throws Exception {
        return result(post(info.toGetBookListDeleteBook()));
    }

    /** The reply, or null (the server's info in strError) when it reports an error. */
    private static JSONObject post(LinkedList<NameValuePair> params) throws Exception {
        // The ordered field list is flattened into a map, so order is lost and a field name that
        // appears twice keeps only its last value.
        HashMap<String, String> map = new HashMap<>();
        for (NameValuePair pair : params) {
            map.put(pair.getName(), pair.getValue());
        }
        JSONObject json = new JSONObject(HttpUtil.postSigned(BASE_URL, map));
        return ParsingJsonString.parsing(json) ? json : null;
    }

    private static String result(JSONObject json) {
        // optString gives an empty string when result is missing, so an empty string means an
        // accepted call without a value, while null means an error reply.
        return json == null ? null : json.optString("result");
    }

    private static List<BookListInfo> toList(JSONObject json) throws Exception {
        if (json == null) {
            return null;
        }
        List<BookListInfo> list = new ArrayList<>();
        // getJSONArray throws if result is missing or not an array; an empty array gives an empty
        // list.
        JSONArray array = json.getJSONArray("result");
        for (int i = 0; i < array.length(); i++) {
            list.add(toBookList(array.getJSONObject(i)));
        }
        return list;
    }

    private static BookListInfo toBookList(JSONObject item) {
        BookListInfo info = new BookListInfo();
        // optString turns each missing key into an empty string, so a field absent from the reply
        // does not leave a null here.
        info.id = item.optString("id");
        info.user_id = item.optString("user_id");
        info.title = item.optString("title");
        info.brief = item.optString("brief");
        info.avatar = item.optString("avatar");
        info.book_num = item.optString("book_num");
        info.city = item.optString("city");
        info.poi_name = item.optString("poi_name");
        info.latitude = item.optString("latitude");
        info.longitude = item.optString("longitude");
        info.tag = item.optString("tag");
        info.nickname = item.optString("nickname");
        info.user_avatar = item.optString("user_avatar");
        info.distance = item.optString("distance");
        info.recommend = item.optString("recommend");
        info.create_time = item.optString("create_time");
        return info;
    }
}
