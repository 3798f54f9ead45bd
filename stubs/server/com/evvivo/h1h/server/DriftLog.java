// Server stand-in: one event in a drift copy's life: its donation or a loan.
package com.evvivo.h1h.server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DriftLog {
    /** type "donate" (user gave the copy) or "borrow" (user borrowed it; status "2" while out, "1" once back). */
    public String id, sn, user, type = "borrow", status = "1";
    /** Milliseconds: when it was given or borrowed; when it came back (0 while out). */
    public long time, backTime;

    /** A loan as a borrow record (drift.drift): DriftInfo's names, times as text. */
    public JSONObject record(State s) throws Exception {
        DriftBook copy = s.driftBook(sn);
        Book b = s.book(copy.isbn);
        User u = s.user(user);
        return new JSONObject().put("id", id).put("sn", sn).put("isbn", copy.isbn).put("title", b.title)
                .put("image", b.image).put("user_id", user).put("holder", user).put("holder_name", u.nickname)
                .put("read_group_id", copy.readGroupId).put("read_group_name", s.group(copy.readGroupId).name)
                .put("status", status).put("create_time", text(time))
                .put("update_time", text(status.equals("1") ? backTime : time));
    }

    static String text(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
