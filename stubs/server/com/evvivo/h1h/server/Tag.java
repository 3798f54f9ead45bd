// Server stand-in: a book tag; root tags have pid "0", sub-tags their root's id.
package com.evvivo.h1h.server;

import org.json.JSONObject;

public class Tag {
    public String id, tag, pid = "0", click = "0", book_num = "0";

    /** As TagInfo reads it. */
    public JSONObject json() throws Exception {
        return new JSONObject().put("id", id).put("tag", tag).put("pid", pid).put("click", click).put("book_num", book_num);
    }
}
