/*
 * Sends address edit, list and delete requests to the main gateway and turns the JSON replies into
 * results. Each method gets its request body from the AddressInfo it is given, posts it with
 * HttpUtil.postSigned and checks the reply with ParsingJsonString.parsing. It builds a result only
 * when that check passes and otherwise returns null. Network and JSON errors are thrown to the
 * caller, not turned into null.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.AddressInfo;
import com.evvivo.h1h.model.AddressList;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressDao extends BaseDao {
	/**
	 * 地址编辑
	 * 
	 * @throws Exception
	 */
	public static String editAddress(AddressInfo adr) throws Exception {

		// Null unless the reply passes the check, so a null return means the check failed.
		String result = null;
		String strResult = "";
		strResult = HttpUtil.postSigned(BASE_URL, adr
				.toGetAddressEdit());
		// A reply that is not valid JSON throws JSONException here rather than returning null.
		JSONObject json = new JSONObject(strResult);
		if (ParsingJsonString.parsing(json)) {
			result = "success";
		}
		return result;
	}

	/**
	 * 获取地址列表
	 * 
	 * @throws Exception
	 */
	public static AddressList getAddressList(AddressInfo adr) throws Exception {
		AddressList result = null;
		String strResult = HttpUtil.postSigned(BASE_URL, adr
				.toGetAddressList());
		JSONObject json = new JSONObject(strResult);
		if (ParsingJsonString.parsing(json)) {
			// Built whenever the check passes, so a passing reply without a "result" array still
			// gives an AddressList whose list field was not set here.
			result = new AddressList();
			AddressInfo ad;
			List<AddressInfo> lst = new ArrayList<AddressInfo>();
			if(json.has("result")) {
				// Fields are read with optString, so a missing key becomes an empty string rather
				// than an exception; an array element that is not an object still throws.
				int len = json.getJSONArray("result").length();
				for (int i = 0; i < len; i++) {
					ad = new AddressInfo();
					ad.id = json.getJSONArray("result").getJSONObject(i)
							.optString("id");
					ad.user_id = json.getJSONArray("result").getJSONObject(i)
							.optString("user_id");
					ad.consignee = json.getJSONArray("result").getJSONObject(i)
							.optString("consignee");
					ad.province = json.getJSONArray("result").getJSONObject(i)
							.optString("province");
					ad.city = json.getJSONArray("result").getJSONObject(i).optString("city");
					ad.district = json.getJSONArray("result")
							.getJSONObject(i).optString("district");
					ad.address = json.getJSONArray("result").getJSONObject(i).optString("address");
					ad.mobile = json.getJSONArray("result").getJSONObject(i)
							.optString("mobile");

					// The JSON key "default" is stored in sdefault.
					ad.sdefault = json.getJSONArray("result").getJSONObject(i)
							.optString("default");

					lst.add(ad);
				}

				result.list = lst;
			}

			// "extend" is optional; if it is absent, myPoi_id stays unset and the parsed
			// addresses are still returned.
			JSONObject extend = json.optJSONObject("extend");
			if (extend != null) {
				result.myPoi_id = extend.optString("poi_id");
			}
		}

		return result;
	}

	/**
	 * 删除地址
	 * 
	 * @throws Exception
	 */
	public static String deleteAddress(AddressInfo adr) throws Exception {
		// Same pattern as editAddress: "success" only when the reply passes the check, null
		// otherwise.
		String result = null;
		String strResult = "";
		strResult = HttpUtil.postSigned(BASE_URL, adr
				.toGetAddressDel());
		JSONObject json = new JSONObject(strResult);
		if (ParsingJsonString.parsing(json)) {
			result = "success";
		}

		return result;
	}

}
