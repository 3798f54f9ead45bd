/*
 * Holds the results of a version check and builds the check request from versionName.
 */
package com.evvivo.h1h.model;

import java.util.HashMap;

public class UpdateInfo {

    /**
     * 请求方法	method = version.check_version
     * 当前版本	version
     */
    public String versionName = "";
    public String versionRemark = "";
    public String patchUrl = "";
    public String status = "";

    public HashMap<String, String> toGetUpdate() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "version.check_version");
        // versionName starts as an empty string, so an unset version is sent as "" rather than
        // null.
        params.put("version", versionName);
        return params;
    }


}
