// Server stand-in: a home-page banner ad shown in one city.
package com.evvivo.h1h.server;

import org.json.JSONObject;

public class Ad {
    public String id, city, title, brief = "", pic_url = "", link = "", type = "", create_time = "";

    /** As AdImageInfo reads it. */
    public JSONObject json() throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("brief", brief).put("pic_url", pic_url)
                .put("link", link).put("type", type).put("create_time", create_time);
    }
}
