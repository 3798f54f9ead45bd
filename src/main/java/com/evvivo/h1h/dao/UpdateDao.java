/*
 * Asks the gateway for update details using parameters taken from an UpdateInfo. On an accepted
 * reply it builds a new UpdateInfo from the version, download_url and content fields of "result";
 * otherwise it returns null.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.UpdateInfo;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;

import org.json.JSONObject;

public class UpdateDao extends BaseDao {

	/* 版本更新 */
	public static UpdateInfo checkUpdate(UpdateInfo updateInfo)
			throws Exception {
		String json = HttpUtil.postSigned("http://api.shop.example/v3/gateway.php",
				updateInfo.toGetUpdate());
		JSONObject jsonObject = new JSONObject(json);
		if (ParsingJsonString.parsing(jsonObject)) {
			// A fresh object is returned, so fields of the argument that are not among these three
			// are not carried over.
			updateInfo = new UpdateInfo();
			updateInfo.versionName = jsonObject.getJSONObject("result")
					.optString("version");
			updateInfo.patchUrl = jsonObject.getJSONObject("result").optString(
					"download_url");
			updateInfo.versionRemark = jsonObject.getJSONObject("result")
					.optString("content");
		} else {
			updateInfo = null;
		}
		return updateInfo;
	}
}
