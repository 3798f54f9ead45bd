// Server stand-in: one book a campaign received (activity.donate), from the donor with that mobile.
package com.evvivo.h1h.server;

import org.json.JSONObject;

public class Donation {
    /** receiver: the organiser's user id; create_time in seconds. */
    public String id, activity_id, receiver, mobile, isbn, create_time;

    /** A donation record as activity.donate_list sends it (DonateInfo's names). */
    public JSONObject json(State s) throws Exception {
        User donor = s.userByMobile(mobile);
        Book book = s.book(isbn);
        return new JSONObject().put("id", id).put("isbn", isbn).put("book_title", book == null ? "" : book.title)
                .put("donate_user_name", donor == null ? mobile : donor.nickname)
                .put("image", donor == null ? "" : donor.avatar).put("number", "1").put("create_time", create_time);
    }
}
