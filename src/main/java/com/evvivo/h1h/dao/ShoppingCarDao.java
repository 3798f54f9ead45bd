/*
 * Shopping-cart operations that all post a ShoppingCarInfo, encoded by one of its toGet methods,
 * to the signed gateway. Each reply is gated by ParsingJsonString.parsing, and a rejected reply
 * yields null. The simple operations return one scalar from the reply. getCartList rebuilds
 * grouped cart contents, and getCartOrder and buyFromCart extract order identifiers and totals.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.OrderInfo;
import com.evvivo.h1h.model.OrderList;
import com.evvivo.h1h.model.ShoppingCarBookInfo;
import com.evvivo.h1h.model.ShoppingCarInfo;
import com.evvivo.h1h.model.ShoppingCarList;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCarDao extends BaseDao {
	/* 加入购物车 */
	public static String addToCart(ShoppingCarInfo shoppingCarInfo)
			throws Exception {
		String json = HttpUtil.postSigned("http://api.shop.example/v3/gateway.php",
				shoppingCarInfo.toGetShoppingCarAdd());
		JSONObject jsonObject = new JSONObject(json);
		// optInt gives 0 when "result" is absent or not numeric, so a reply with result 12 returns
		// "12" and one without it returns "0".
		String result = jsonObject.optInt("result") + "";
		if (ParsingJsonString.parsing(jsonObject))
			return result;
		return null;
	}

	/* 更新购物车 */
	public static String updateCart(ShoppingCarInfo shoppingCarInfo)
			throws Exception {
		String json = HttpUtil.postSigned("http://api.shop.example/v3/gateway.php",
				shoppingCarInfo.toGetShoppingCarUpdate());
		JSONObject jsonObject = new JSONObject(json);
		// The top-level "status" field is returned here, not "result".
		String status = jsonObject.optString("status");
		if (ParsingJsonString.parsing(jsonObject))
			return status;
		return null;
	}

	/* 删除购物车中商品 */
	public static String deleteFromCart(ShoppingCarInfo shoppingCarInfo)
			throws Exception {
		String json = HttpUtil.postSigned("http://api.shop.example/v3/gateway.php",
				shoppingCarInfo.toGetShoppingCarDel());
		JSONObject jsonObject = new JSONObject(json);
		String status = jsonObject.optString("status");
		if (ParsingJsonString.parsing(jsonObject))
			return status;
		return null;
	}

	/* 购物车列表 */
	public static ShoppingCarList getCartList(ShoppingCarInfo shoppingCarInfo)
			throws Exception {
		String json = HttpUtil.postSigned("http://api.shop.example/v3/gateway.php",
				shoppingCarInfo.toGetShoppingCarList());
		JSONObject jsonObject = new JSONObject(json);
		ShoppingCarList shoppingCarList = null;
		// Expected shape: result.valid is an array of groups, each with a goods_list array, and
		// result.invalid is a flat array of items. getJSONArray throws if either key is missing.
		if (ParsingJsonString.parsing(jsonObject)) {
			shoppingCarList = new ShoppingCarList();
			shoppingCarList.validList = new ArrayList<ShoppingCarInfo>();
			int validLength = jsonObject.getJSONObject("result")
					.getJSONArray("valid").length();
			for (int i = 0; i < validLength; i++) {
				JSONObject js = jsonObject.getJSONObject("result")
						.getJSONArray("valid").getJSONObject(i);
				ShoppingCarInfo shoppingCarInfo1 = new Gson().fromJson(
						js.toString(), ShoppingCarInfo.class);
				// Groups parsed from "valid" are marked false to tell them apart from the
				// synthetic group of invalid items added below.
				shoppingCarInfo1.isInvalid = false;
				int validLength1 = jsonObject.getJSONObject("result")
						.getJSONArray("valid").getJSONObject(i)
						.getJSONArray("goods_list").length();
				shoppingCarInfo1.valid = new ArrayList<ShoppingCarBookInfo>();
				for (int j = 0; j < validLength1; j++) {
					// js is the same group object that was reached by the longer path above, so
					// the count and the items come from one array.
					JSONObject js1 = js.getJSONArray("goods_list")
							.getJSONObject(j);
					ShoppingCarBookInfo shoppingCarItemInfo = new Gson()
							.fromJson(js1.toString(),
									ShoppingCarBookInfo.class);
					shoppingCarInfo1.valid.add(shoppingCarItemInfo);
				}
				shoppingCarList.validList.add(shoppingCarInfo1);
			}

			// 失效商品合并为一组追加到列表末尾
			if (jsonObject.getJSONObject("result").getJSONArray("invalid")
					.length() != 0) {
				// This group carries no server fields apart from its items. For example, 2 valid
				// groups plus 3 invalid items give a list of 3 entries, and the last one has
				// isInvalid true and 3 items.
				ShoppingCarInfo shoppingCarInfo2 = new ShoppingCarInfo();
				shoppingCarInfo2.isInvalid = true;
				shoppingCarInfo2.valid = new ArrayList<ShoppingCarBookInfo>();
				int invalidLength = jsonObject.getJSONObject("result")
						.getJSONArray("invalid").length();
				for (int k1 = 0; k1 < invalidLength; k1++) {
					JSONObject js1 = jsonObject.getJSONObject("result")
							.getJSONArray("invalid").getJSONObject(k1);
					ShoppingCarBookInfo shoppingCarItemInfo = new Gson()
							.fromJson(js1.toString(),
									ShoppingCarBookInfo.class);
					shoppingCarInfo2.valid.add(shoppingCarItemInfo);
				}

				// The invalid group goes into validList as well, so consumers must check isInvalid
				// rather than trust the list name.
				shoppingCarList.validList.add(shoppingCarInfo2);
			}

		}
		return shoppingCarList;
	}

	/* 清空购物车 */
	public static String clearCart(ShoppingCarInfo shoppingCarInfo)
			throws Exception {
		String json = HttpUtil.postSigned("http://api.shop.example/v3/gateway.php",
				shoppingCarInfo.toGetShoppingCarClear());
		JSONObject jsonObject = new JSONObject(json);
		String status = jsonObject.optString("status");
		if (ParsingJsonString.parsing(jsonObject))
			return status;
		return null;
	}

	/* 购物车结算 */

	public static OrderList getCartOrder(ShoppingCarInfo shoppingCarInfo)
			throws Exception {
		String json = HttpUtil.postSigned("http://api.shop.example/v3/gateway.php",
				shoppingCarInfo.toGetShoppingCarOrder());
		JSONObject jsonObject = new JSONObject(json);
		// Stays null when the check fails, so callers get null instead of an empty OrderList.
		OrderList orderList = null;
		if (ParsingJsonString.parsing(jsonObject)) {
			orderList = new OrderList();
			// total, amount and shipping_fee are kept as strings exactly as optString returns
			// them.
			orderList.total = jsonObject.getJSONObject("result").optString(
					"total");
			orderList.amount = jsonObject.getJSONObject("result").optString(
					"amount");
			orderList.shipping_fee = jsonObject.getJSONObject("result")
					.optString("shipping_fee");
			orderList.list = new ArrayList<OrderInfo>();
			JSONArray jsonArray = jsonObject.getJSONObject("result")
					.getJSONArray("order");
			// Each order entry is reduced to its id and order_no, and any other fields are
			// dropped.
			for (int i = 0; i < jsonArray.length(); i++) {
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.id = jsonArray.getJSONObject(i).optString("id");
				orderInfo.order_no = jsonArray.getJSONObject(i).optString(
						"order_no");
				orderList.list.add(orderInfo);
			}
		}
		return orderList;
	}

	/* 购物车生成订单 */
	public static OrderInfo buyFromCart(ShoppingCarInfo shoppingCarInfo)
			throws Exception {
		String json = HttpUtil.postSigned("http://api.shop.example/v3/gateway.php",
				shoppingCarInfo.toGetShoppingCarBuy());
		JSONObject jsonObject = new JSONObject(json);
		OrderInfo orderInfo = null;
		if (ParsingJsonString.parsing(jsonObject)) {
			orderInfo = new OrderInfo();
			// A single order is read straight from the "result" object, not from an array.
			orderInfo.id = jsonObject.getJSONObject("result").optString("id");
			orderInfo.order_no = jsonObject.getJSONObject("result").optString(
					"order_no");
		}
		return orderInfo;
	}
}
