/*
 * Static helpers that call the remote shop API and turn its JSON replies into model objects. Each
 * method builds its request from a ShopInfo, sends it as a signed POST, a form POST or a GET, and
 * wraps the reply in a JSONObject. The value is returned only when ParsingJsonString accepts the
 * reply; otherwise the method returns null. Gateway replies are checked with parsing and v1
 * endpoint replies with parsingV1, and no state is shared between calls.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.model.ShopInfo;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopDao extends BaseDao {

	/* 获得店铺运费 */
	public static String getShippingFee(ShopInfo shop) throws Exception {
		String json = HttpUtil.postSigned("http://api.shop.example/v3/gateway.php", shop.toGetShippingFee());
		JSONObject jsonObject = new JSONObject(json);
		// The fee is read before the status check, but it is returned only when the check passes.
		String shipping_fee = jsonObject.optString("result");
		if (ParsingJsonString.parsing(jsonObject))
			return shipping_fee;
		return null;
	}

	/* 自助提货点 */
	public static List<ShopInfo> getStoreList(ShopInfo shopInfo)
			throws Exception {
		String json = HttpUtil.postSigned("http://api.shop.example/v3/gateway.php",
				shopInfo.toGetStoreList());
		JSONObject jsonObject = new JSONObject(json);
		List<ShopInfo> shopInfos;
		if (ParsingJsonString.parsing(jsonObject)) {
			shopInfos = new ArrayList<ShopInfo>();
			// getJSONArray throws if "result" is missing or is not an array, and the exception
			// goes to the caller.
			int size = jsonObject.getJSONArray("result").length();
			for (int i = 0; i < size; i++) {
				ShopInfo shopInfo1 = new Gson().fromJson(jsonObject
						.getJSONArray("result").getJSONObject(i).toString(),
						ShopInfo.class);
				// The list is replaced here so that it holds exactly the entries of this store's
				// "items" array, whatever Gson may have set.
				shopInfo1.markets = new ArrayList<MarketInfo>();
				// item_num is 0 only when there is exactly one item; for example, 1 item gives 0,
				// while 3 items or 0 items give 1.
				if (jsonObject.getJSONArray("result").getJSONObject(i)
						.getJSONArray("items").length() == 1) {
					shopInfo1.item_num = 0;
				} else {
					shopInfo1.item_num = 1;
				}
				int size1 = jsonObject.getJSONArray("result")
						.getJSONObject(i).getJSONArray("items").length();
				for (int j = 0; j < size1; j++) {
					MarketInfo marketInfo = new Gson().fromJson(jsonObject
							.getJSONArray("result").getJSONObject(i)
							.getJSONArray("items").getJSONObject(j).toString(),
							MarketInfo.class);
					shopInfo1.markets.add(marketInfo);
				}
				shopInfos.add(shopInfo1);
			}
		} else {
			shopInfos = null;
		}

		return shopInfos;
	}

	/* 关注店铺 */
	public static String followShop(ShopInfo shopInfo) throws Exception {
		String json = HttpUtil.postForm("http://api2.shop.example/v1/shop/follow", shopInfo.toGetShopFollow());
		JSONObject jsonObject = new JSONObject(json);
		// The literal "success" means the request was accepted, so callers only need to test for
		// non-null.
		if (ParsingJsonString.parsingV1(jsonObject)) {
			return "success";
		}
		return null;
	}

	/* 取消关注店铺 */
	public static String unfollowShop(ShopInfo shopInfo) throws Exception {
		String json = HttpUtil.postForm("http://api2.shop.example/v1/shop/unfollow", shopInfo.toGetShopUnFollow());
		JSONObject jsonObject = new JSONObject(json);
		if (ParsingJsonString.parsingV1(jsonObject)) {
			return "success";
		}
		return null;
	}

	/* 获得店铺详情 */
	public static ShopInfo getShopDetail(ShopInfo shopInfo) throws Exception {
		// The query string from toGetShopDetail is appended directly to the path, so it must carry
		// its own separator.
		String json = HttpUtil.httpGet("http://api2.shop.example/v1/shop/detail" + shopInfo.toGetShopDetail());
		JSONObject jsonObject = new JSONObject(json);
		if (ParsingJsonString.parsingV1(jsonObject)) {
			// The argument is only used to build the request; the returned object is a new one
			// built from "result".
			shopInfo = new Gson().fromJson(
					jsonObject.getJSONObject("result").toString(),
					ShopInfo.class);
		} else {
			shopInfo = null;
		}
		return shopInfo;
	}
}
