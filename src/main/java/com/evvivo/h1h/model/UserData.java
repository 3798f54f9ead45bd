/*
 * Carries a user's profile, login, order-count and withdrawal fields as public strings, and turns
 * them into request parameter maps, one map per server method. Each toGet method builds a fresh
 * HashMap whose "method" key names the remote call, then copies in the fields that call needs.
 * Callers must set those fields first, because unset ones go into the map as null, which HashMap
 * accepts. Many methods ignore the id field and read the logged-in user's id from
 * MyApplication.userSharePre, while toGetLogin and toGetLoginSync add coordinates from
 * MyApplication.locationSharePre. Paging calls send now_page, which is not declared here and so is
 * inherited from Base, as the p parameter.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.io.Serializable;
import java.util.HashMap;

public class UserData extends Base implements Serializable {
	/**
	 * Names the target user for toGetDynamicInfo, toGetUserInfo and toGetUserSearchBook; most
	 * other requests take the user from the stored userId instead.
	 */
	public String id;
	public String nickname;
	public String avatar;
	public String mobile;
	public String oldpassword; // 原密码
	public String password;
	public String cart_count;
	public String verifycode;
	public String invitecode;
	public String account;
	public String account_id;
	public String im_token;
	public String read_group_id;
	public String type;
	public String sex;
	public String birthday;
	public String city;
	public String bind_mobile;
	public String third_openId;
	public String third_nick;
	public String third_avatar;
	public String third_from;
	public String address;
	public String brief;
	public String bind_wx;
	public String bind_qq;
	public String wait_pay_count;
	public String wait_deliver_count;
	public String wait_confirm_count;
	public String token;
	public String buyer;// 买家标志
	public String seller;// 卖家标志
	public String follow; // 关注的人数
	public String follow_number;
	public String on_sale_number;
	public String buy_number;
	public String sell_number;
	public String book_title; // 搜索用户关注的书字段
	public String poi_id;  // 位置信息
	public String poi_name;
	public String account_type;
	public String account_no;
	public String full_name;
	public String amount;
	public String create_time;
	public String base_fee;
	public String step_fee;
	/**
	 * Leaves every field null, so the caller fills in whatever a given request reads before
	 * calling its toGet method.
	 */
	public UserData(){
		
	}
	
	/**
	 * Builds a small user holding only id, nickname and avatar, with every other field left null.
	 */
	public UserData(String id, String nickname, String avatar){
		this.id = id;
		this.nickname = nickname;
		this.avatar = avatar;
	}
	
	/**
	 * 获取用户登录状态接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetAutoLogin()
			throws Exception {
		// The user comes from stored preferences rather than from id, so this works on an empty
		// UserData; with no stored userId the default empty string is sent.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.auto_login");
		map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
		return map;
	}

	/**
	 * 绑定手机号接口,第三方登陆
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetBind()
			throws Exception {
		// Pairs the phone number and verification code with the third_* identity fields; any of
		// them left unset is put into the map as null.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.bind");
		map.put("mobile", mobile);
		map.put("verify_code", verifycode);
		map.put("openid", third_openId);
		map.put("nick", third_nick);
		map.put("avatar", third_avatar);
		map.put("from", third_from);
		return map;
	}

	/**
	 * 指定提现账户接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetBindAccount()
			throws Exception {
		// type is fixed at 1 here and in toGetWithdraws, so both calls always name the same
		// withdrawal method.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.bind_account");
		map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
		map.put("account_no", account_no);
		map.put("full_name", full_name);
		map.put("type", "1"); // 提现方式
		return map;
	}

	/**
	 * 查询是否已经绑定账户
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetBindInfo()
			throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.bind_info");
		map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
		return map;
	}

	/**
	 * 绑定register id到jpush
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetBindJpush()
			throws Exception {
		// Both values are read from stored preferences, so if registrationId was never saved the
		// default empty string is sent.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.bind_device");
		map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
		map.put("registration_id", MyApplication.userSharePre.getString("registrationId", ""));
		return map;
	}

	/**
	 * 绑定手机号发验证码接口,第三方登陆
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetBindSMS()
			throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "sms.send_bind_verify_code");
		map.put("mobile", mobile);
		return map;
	}

	/**
	 * 同步用户信息接口,第三方登陆
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetBindSync()
			throws Exception {
		// Unlike toGetBind, the user is named by the stored userId, and no phone number or
		// verification code is sent.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.bind_sync_user");
		map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
		map.put("openid", third_openId);
		map.put("nick", third_nick);
		map.put("avatar", third_avatar);
		map.put("from", third_from);
		return map;
	}

	/**
	 * 获取用户动态
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetDynamicInfo()
			throws Exception {
		// Pages through the activity of the user in id: with now_page at 3 the map holds p=3, and
		// r is always 12.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.get_user_dynamic");
		map.put("user_id", id);
		map.put("p", now_page + "");
		map.put("r", "12");
		return map;
	}

	/**
	 * 用户登录接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetLogin() throws Exception {
		// Coordinates come from the location preferences, not from the inherited latitude and
		// longitude fields that toGetUserEdit sends.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.login");
		map.put("mobile", mobile);
		map.put("verify_code", verifycode);
		map.put("latitude", MyApplication.locationSharePre.getString("latitude", ""));
		map.put("longitude", MyApplication.locationSharePre.getString("longitude", ""));
		return map;
	}

	/**
	 * 第三方登陆同步接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetLoginSync()
			throws Exception {
		// Only the openid names the user here; the nick, avatar and from fields are not sent.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.sync_login");
		map.put("openid", third_openId);
		map.put("latitude", MyApplication.locationSharePre.getString("latitude", ""));
		map.put("longitude", MyApplication.locationSharePre.getString("longitude", ""));
		return map;
	}

	/**
	 * 搜我的市场接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetMarketByUser()
			throws Exception {
		// status is always "all", and only p is sent for paging, with no r value as in
		// toGetDynamicInfo.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "market.get_info_by_user");
		map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
		map.put("status", "all");
		map.put("p", now_page + "");
		return map;
	}

	/**
	 * 修改用户密码接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetModifyPwd()
			throws Exception {
		// Both oldpassword and password are sent exactly as set on this object, with no change
		// made in this method.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.modify_password");
		map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
		map.put("old_password", oldpassword);
		map.put("password", password);
		return map;
	}

	/**
	 * 忘记密码发短信接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetPwdSMS()
			throws Exception {
		// Same shape as toGetSMS and toGetBindSMS; only the method name differs, so the server
		// picks which kind of code to send.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "sms.send_get_pwd_verifycode");
		map.put("mobile", mobile);
		return map;
	}

	/**
	 * 注册接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetRegister()
			throws Exception {
		// invitecode goes out under the key invitation_code; a null invitecode is still put into
		// the map.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.register");
		map.put("mobile", mobile);
		map.put("password", password);
		map.put("verify_code", verifycode);
		map.put("invitation_code", invitecode);
		map.put("nickname", nickname);
		return map;
	}

	/**
	 * 忘记密码重设接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetResetPwd()
			throws Exception {
		// Sends the stored userId along with mobile, so both identify the account whose password
		// is reset with the code.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.reset_password");
		map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
		map.put("mobile", mobile);
		map.put("verify_code", verifycode);
		map.put("password", password);
		return map;
	}

	/**
	 * 发注册短信接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetSMS() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "sms.send_verifycode");
		map.put("mobile", mobile);
		return map;
	}

	/**
	 * 首页活动图接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetShouyeAdImg()
			throws Exception {
		// city must be set by the caller, since it is not read from the location preferences.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "activity.recommend");
		map.put("city", city);
		map.put("user_id",
				MyApplication.userSharePre.getString("userId", ""));
		return map;
	}

	/**
	 * 用户账户接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetUserAccount()
			throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.user_account");
		map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
		return map;
	}

	/**
	 * 用户编辑资料接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetUserEdit()
			throws Exception {
		// Sends every editable profile field at once, so any field left unset is sent as null;
		// longitude and latitude here are the inherited fields, not the stored location.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.edit");
		map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
		map.put("avatar", avatar);
		map.put("nickname", nickname);
		map.put("city", city);
		map.put("brief", brief);
		map.put("poi_name", poi_name);
		map.put("poi_id", poi_id);
		map.put("address", address);
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		return map;
	}

	/**
	 * 获取用户信息
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetUserInfo()
			throws Exception {
		// Looks up the user held in id, not the stored userId, so it can fetch any user's profile.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.info");
		map.put("user_id", id);
		return map;
	}

	/**
	 * 查询买家，卖家订单数接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetUserOrderCount()
			throws Exception {
		// No user id is sent; only the buyer and seller values go out, as they are set on this
		// object.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.get_order_count");
		map.put("buyer", buyer);
		map.put("seller", seller);
		return map;
	}

	/**
	 * 搜索用户接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetUserSearch()
			throws Exception {
		// The search text is taken from nickname, so set nickname to the query before calling; p
		// carries now_page.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.search");
		map.put("nickname", nickname);
		map.put("p", now_page + "");
		return map;
	}

	/**
	 * 搜索用户关注的图书接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetUserSearchBook()
			throws Exception {
		// book_title goes out under the key title, and id names the user whose followed books are
		// searched.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.search_book");
		map.put("title", book_title);
		map.put("user_id", id);
		map.put("p", now_page + "");
		return map;
	}

	/**
	 * 提现中接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetWithdraw()
			throws Exception {
		// Needs only the stored userId, the same parameters as toGetUserAccount and toGetBindInfo.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.withdrawalsing");
		map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
		return map;
	}

	/**
	 * 申请提现接口
	 * 
	 * @return HashMap<String, String> 网络请求参数
	 */
	public HashMap<String, String> toGetWithdraws()
			throws Exception {
		// Sends the same account fields and fixed type as toGetBindAccount, plus amount as the
		// string given, with no check on it here.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "user.withdrawals");
		map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
		map.put("account_no", account_no);
		map.put("full_name", full_name);
		map.put("type", "1"); // 提现方式
		map.put("amount", amount);
		return map;
	}
	
}
