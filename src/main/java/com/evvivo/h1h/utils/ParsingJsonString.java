package com.evvivo.h1h.utils;

import com.evvivo.h1h.dao.BaseDao;

import org.json.JSONObject;

/**
 * Reads the reply envelopes. v3 gateway: {"status":"success"|"error", "error":code, "info":message,
 * "result":..., "extend":...}; v1 paths: {"status":1|0, "info":message, "result":...}.
 * On failure the server's info goes to BaseDao.strError, which MyActivity.toastMessageError shows.
 */
public class ParsingJsonString {

    public static boolean parsing(JSONObject json) {
        if ("success".equals(json.optString("status"))) {
            return true;
        }
        setStrError(json.optString("info"));
        return false;
    }

    public static boolean parsingV1(JSONObject json) {
        if (json.optInt("status") == 1) {
            return true;
        }
        setStrError(json.optString("info"));
        return false;
    }

    public static void setStrError(String info) {
        BaseDao.strError = info;
    }
}
