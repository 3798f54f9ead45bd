/*
 * Wraps user, account, payment and listing calls to one remote gateway as static methods. Most
 * build a request body from a model object's toGet… method and send it with HttpUtil.postSigned;
 * uploadImage uses HttpUtil.uploadAvatar instead. Each reply is parsed into a JSONObject and
 * passed to ParsingJsonString.parsing, and every method returns null when that check fails. On
 * success a method returns one of four things: a new UserData or model list built from "result"
 * and sometimes "extend", the raw "result" text, or the literal "success". The methods share no
 * fields, so they can be called in any order, and network or JSON errors reach the caller as
 * exceptions.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.AdImageInfo;
import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.model.Payment;
import com.evvivo.h1h.model.SearchInfo;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserDao extends BaseDao {
    /**
     * Sends a request built from a blank UserData, so the caller supplies nothing. Profile fields
     * come from "result" through Gson, and "token" and "account" are then taken from "extend".
     */
    public static UserData autoLogin() throws Exception{
        UserData data = new UserData();
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", data.toGetAutoLogin());

        JSONObject jsonObject = new JSONObject(body);
        // A null return means the gateway reply was rejected. A thrown exception means the
        // transport or the JSON itself failed, so callers must handle the two cases separately.
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }

        data = new Gson().fromJson(jsonObject.getJSONObject("result").toString(), UserData.class);
        // optString gives "" for a missing key. getJSONObject throws a JSONException if "extend"
        // itself is absent.
        data.token = jsonObject.getJSONObject("extend").optString("token");
        data.account = jsonObject.getJSONObject("extend").optString("account");
        return data;
    }
    /**
     * Returns the server's copy of the profile, not the object passed in. "extend" is not read, so
     * token or account values are filled only if "result" happens to carry them.
     */
    public static UserData editUser(UserData user) throws Exception{
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetUserEdit());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        return new Gson().fromJson(jsonObject.getJSONObject("result").toString(), UserData.class);
    }
    /**
     * Re-serializes the "result" object to a JSON string, so the caller must parse the payment
     * details itself.
     */
    public static String recharge(Payment payment) throws Exception{
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", payment.toGetRechage());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        return jsonObject.getJSONObject("result").toString();
    }
    /**
     * Takes the image location as a uri and uploads it through uploadAvatar rather than
     * postSigned.
     */
    public static String uploadImage(String uri) throws Exception{
        String body = HttpUtil.uploadAvatar("http://api.example/v3/gateway.php", uri);
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        // The path sits two levels down, in result.image.path. A missing "image" object throws,
        // while a missing "path" yields "".
        return jsonObject.getJSONObject("result").getJSONObject("image").optString("path");
    }
    /**
     * Maps each field by hand instead of through Gson, because the id arrives under "uid" and the
     * tokens under "extend". Account is not set here.
     */
    public static UserData register(UserData user) throws Exception{
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetRegister());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        // The argument is replaced, so the caller's object keeps its request values unchanged.
        user = new UserData();
        user.id = jsonObject.getJSONObject("result").optString("uid");
        user.nickname = jsonObject.getJSONObject("result").optString("nickname");
        user.sex = jsonObject.getJSONObject("result").optString("sex");
        user.birthday = jsonObject.getJSONObject("result").optString("birthday");
        user.avatar = jsonObject.getJSONObject("result").optString("avatar");
        user.base_fee = jsonObject.getJSONObject("result").optString("base_fee");
        user.step_fee = jsonObject.getJSONObject("result").optString("step_fee");
        user.mobile = jsonObject.getJSONObject("result").optString("mobile");
        user.token = jsonObject.getJSONObject("extend").optString("token");
        user.im_token = jsonObject.getJSONObject("extend").optString("im_token");
        return user;
    }
    /**
     * Counters from "extend" are kept as strings. Absent counters become "" rather than "0".
     */
    public static UserData getUserInfo(UserData user) throws Exception{
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetUserInfo());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        user = new Gson().fromJson(jsonObject.getJSONObject("result").toString(), UserData.class);
        user.on_sale_number = jsonObject.getJSONObject("extend").optString("on_sale_number");
        user.buy_number = jsonObject.getJSONObject("extend").optString("buy_number");
        user.sell_number = jsonObject.getJSONObject("extend").optString("sell_number");
        user.follow_number = jsonObject.getJSONObject("extend").optString("follow_number");
        user.cart_count = jsonObject.getJSONObject("extend").optString("cart_count");
        user.account = jsonObject.getJSONObject("extend").optString("account");
        return user;
    }

    /**
     * Ignores everything in the reply beyond the status check. Callers only test for null or
     * "success".
     */
    public static String modifyPassword(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetModifyPwd());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        return "success";
    }
    public static String resetPassword(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetResetPwd());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        return "success";
    }
    /**
     * Follows the same status-only pattern as modifyPassword. The three sms methods differ only in
     * which request builder they call.
     */
    public static String sendSms(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetSMS());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        return "success";
    }
    public static String sendPasswordSms(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetPwdSMS());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        return "success";
    }
    public static String sendBindSms(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetBindSMS());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        return "success";
    }
    /**
     * Unlike bind, this requires "extend" to be present, and throws a JSONException without it.
     */
    public static UserData login(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetLogin());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        user = new Gson().fromJson(jsonObject.getJSONObject("result").toString(), UserData.class);
        user.account = jsonObject.getJSONObject("extend").optString("account");
        user.token = jsonObject.getJSONObject("extend").optString("token");
        user.im_token = jsonObject.getJSONObject("extend").optString("im_token");
        return user;
    }

    public static UserData bind(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetBind());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        // Only token and im_token are copied from "extend" below; account is left as Gson set it
        // from "result".
        user = new Gson().fromJson(jsonObject.getJSONObject("result").toString(), UserData.class);
        //extend is optional; copy its tokens only when present.
        if (jsonObject.optJSONObject("extend") != null){
            user.token = jsonObject.optJSONObject("extend").optString("token");
            user.im_token = jsonObject.optJSONObject("extend").optString("im_token");
        }

        return user;
    }
    public static String bindJpush(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetBindJpush());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        return "success";
    }
    /**
     * Maps the reply exactly as login does, so a missing "extend" throws here as well.
     */
    public static UserData bindSync(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetBindSync());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        user = new Gson().fromJson(jsonObject.getJSONObject("result").toString(), UserData.class);
        user.account = jsonObject.getJSONObject("extend").optString("account");
        user.token = jsonObject.getJSONObject("extend").optString("token");
        user.im_token = jsonObject.getJSONObject("extend").optString("im_token");
        return user;
    }
    /**
     * Runs only after parsing has accepted the reply. A reply carrying error "-994" therefore
     * reaches the branch below instead of returning null.
     */
    public static UserData loginSync(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetLoginSync());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        Gson gson = new Gson();
        user = new UserData();

        // optString returns "" for a missing key, so this comparison cannot throw. In this branch
        // the returned UserData holds only info and error, and callers must inspect user.error to
        // tell it from a full login.
        if (jsonObject.optString("error").equals("-994")){
            user.info = jsonObject.optString("info");
            user.error = jsonObject.optString("error");
        }else{
            // Gson reads the whole top-level object here, not "result". Profile fields are then
            // set one by one from "result", and the three tokens and account from "extend".
            user = gson.fromJson(jsonObject.toString(), UserData.class);

            user.info = jsonObject.optString("info");
            user.mobile = jsonObject.getJSONObject("result").optString("mobile");
            user.id = jsonObject.getJSONObject("result").optString("id");
            user.nickname = jsonObject.getJSONObject("result").optString("nickname");
            user.sex = jsonObject.getJSONObject("result").optString("sex");
            user.city = jsonObject.getJSONObject("result").optString("city");
            user.birthday = jsonObject.getJSONObject("result").optString("birthday");
            user.avatar = jsonObject.getJSONObject("result").optString("avatar");
            user.base_fee = jsonObject.getJSONObject("result").optString("base_fee");
            user.step_fee = jsonObject.getJSONObject("result").optString("step_fee");
            user.mobile = jsonObject.getJSONObject("result").optString("mobile");
            user.account = jsonObject.getJSONObject("extend").optString("account");
            user.token = jsonObject.getJSONObject("extend").optString("token");
            user.im_token = jsonObject.getJSONObject("extend").optString("im_token");
        }


        return user;
    }
    /**
     * Returns a fresh UserData that carries only the three bind_ fields. An absent key leaves its
     * field as "".
     */
    public static UserData getBindInfo(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetBindInfo());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        user = new UserData();
        user.bind_mobile = jsonObject.getJSONObject("result").optString("mobile");
        user.bind_qq = jsonObject.getJSONObject("result").optString("qq");
        user.bind_wx = jsonObject.getJSONObject("result").optString("wx");

        return user;
    }
    public static String bindAccount(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetBindAccount());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        return "success";
    }

    /**
     * Here "result" is an array and only its first element is read. An empty array makes
     * getJSONObject(0) throw instead of returning null.
     */
    public static UserData getUserAccount(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetUserAccount());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        user = new UserData();
        user.account_id = jsonObject.getJSONArray("result").getJSONObject(0).optString("id");
        user.id = jsonObject.getJSONArray("result").getJSONObject(0).optString("user_id");
        user.account_no = jsonObject.getJSONArray("result").getJSONObject(0).optString("account_no");
        user.full_name = jsonObject.getJSONArray("result").getJSONObject(0).optString("full_name");
        // This reply names the account type "type", while withdraw reads "account_type".
        user.account_type = jsonObject.getJSONArray("result").getJSONObject(0).optString("type");
        // getString, unlike the optString calls above, throws if "account" is missing from
        // "extend".
        user.account = jsonObject.getJSONObject("extend").getString("account");
        return user;
    }
    /**
     * Builds the returned record from the "result" object. The account id comes from "id" and the
     * owner from "user_id".
     */
    public static UserData withdraw(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetWithdraw());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        user = new UserData();
        user.account_id = jsonObject.getJSONObject("result").optString("id");
        user.id = jsonObject.getJSONObject("result").optString("user_id");
        user.account_no = jsonObject.getJSONObject("result").optString("account_no");
        user.full_name = jsonObject.getJSONObject("result").optString("full_name");
        user.amount = jsonObject.getJSONObject("result").optString("amount");
        user.account_type = jsonObject.getJSONObject("result").optString("account_type");
        user.create_time = jsonObject.getJSONObject("result").optString("create_time");

        return user;
    }
    /**
     * Discards the list the gateway sends and returns only the "success" marker.
     */
    public static String getWithdraws(UserData user) throws Exception {
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetWithdraws());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        return "success";
    }
    //get home page ad images.
    public static List<AdImageInfo> getHomeAdImages(UserData user) throws Exception{
        // The ads are read from extend.index_ad, not from "result". A missing "index_ad" array
        // throws, and an empty array gives an empty list rather than null.
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", user.toGetShouyeAdImg());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        List<AdImageInfo> list = new ArrayList<>();
        int count = jsonObject.getJSONObject("extend").getJSONArray("index_ad").length();
        for (int i=0; i<count; i++){
            // Each element is re-serialized and mapped by Gson. Keys that AdImageInfo lacks are
            // dropped.
            AdImageInfo info = new Gson().fromJson(jsonObject.getJSONObject("extend").getJSONArray("index_ad").getJSONObject(i).toString(), AdImageInfo.class);
            list.add(info);
        }
        return list;
    }
    /**
     * Gson maps the counts straight onto UserData. Only keys whose names match UserData fields
     * survive.
     */
    public static UserData getUserOrderCount(UserData userData) throws Exception{
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", userData.toGetUserOrderCount());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        userData = new Gson().fromJson(jsonObject.getJSONObject("result").toString(), UserData.class);
        return userData;
    }
    /**
     * Renames fields while copying: "nickname" goes to name and "avatar" goes to image. A reply
     * with an empty "result" array yields an empty list.
     */
    public static List<SearchInfo> searchUsers(UserData userData) throws Exception{
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", userData.toGetUserSearch());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }

        List<SearchInfo> list = new ArrayList<>();
        int count = jsonObject.getJSONArray("result").length();
        for (int i=0; i<count; i++){
            SearchInfo info = new SearchInfo();
            info.id = jsonObject.getJSONArray("result").getJSONObject(i).optString("id");
            info.name = jsonObject.getJSONArray("result").getJSONObject(i).optString("nickname");
            info.brief = jsonObject.getJSONArray("result").getJSONObject(i).optString("brief");
            info.image = jsonObject.getJSONArray("result").getJSONObject(i).optString("avatar");
            list.add(info);
        }
        return list;
    }

    /**
     * Reuses one Gson instance for every element. The result is null only when the status check
     * fails, and an empty list when there are no entries.
     */
    public static List<MarketInfo> getDynamicList(UserData userData) throws Exception{
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", userData.toGetDynamicInfo());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)) {
            return null;
        }
        Gson gson = new Gson();
        List<MarketInfo> list = new ArrayList<>();
        int count = jsonObject.getJSONArray("result").length();
        for (int i=0; i<count; i++){
            MarketInfo info = gson.fromJson(jsonObject.getJSONArray("result").getJSONObject(i).toString(), MarketInfo.class);
            list.add(info);
        }
        return list;
    }
    /**
     * Maps the reply the same way as getDynamicList. Only the request builder differs, and a
     * missing "result" array throws.
     */
    public static List<MarketInfo> searchBooks(UserData userData) throws Exception{
        String body = HttpUtil.postSigned("http://api.example/v3/gateway.php", userData.toGetUserSearchBook());
        JSONObject jsonObject = new JSONObject(body);
        if (!ParsingJsonString.parsing(jsonObject)){
            return null;
        }
        List<MarketInfo> list = new ArrayList<>();
        int count = jsonObject.getJSONArray("result").length();
        for (int i=0; i<count; i++){
            MarketInfo info = new Gson().fromJson(jsonObject.getJSONArray("result").getJSONObject(i).toString(), MarketInfo.class);
            list.add(info);
        }

        return list;
    }
}
