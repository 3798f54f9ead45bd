// Server stand-in: one copy of a book on a group's drift shelf (漂流书), known by the sn on its QR label.
package com.evvivo.h1h.server;

import org.json.JSONObject;

/**
 * Who gave it, who holds it, how often it drifted and when it last moved are not stored: they
 * follow from the copy's {@link DriftLog}s (see {@link State#logs}).
 */
public class DriftBook {
    /** isbn: the book's key in State.books (a series volume's own isbnExt); category: a GroupCategory id. */
    public String sn, isbn, readGroupId, category = "", isOnline = "1";
    public long createTime;

    /** The open loan, or null when the copy is in the group's library. */
    public DriftLog loan(State s) {
        for (DriftLog l : s.logs(sn)) if (l.type.equals("borrow") && l.status.equals("2")) return l;
        return null;
    }

    /** As DriftInfo reads it: status "1" in the library, "2" lent out (holder, since updateTime). */
    public JSONObject json(State s) throws Exception {
        Book b = s.book(isbn);
        DriftLog loan = loan(s), donation = null;
        int borrows = 0;
        long moved = createTime;
        for (DriftLog l : s.logs(sn)) {
            if (l.type.equals("donate")) donation = l;
            else borrows++;
            moved = Math.max(moved, Math.max(l.time, l.backTime));
        }
        User donater = donation == null ? null : s.user(donation.user), holder = loan == null ? null : s.user(loan.user);
        return new JSONObject().put("id", sn).put("sn", sn).put("isbn", isbn).put("title", b.title).put("image", b.image)
                .put("readGroupId", readGroupId).put("readGroupName", s.group(readGroupId).name).put("isOnline", isOnline)
                .put("status", loan == null ? "1" : "2").put("holder", loan == null ? "" : loan.user)
                .put("holderName", holder == null ? "" : holder.nickname)
                .put("donaterName", donater == null ? "" : donater.nickname).put("driftNumber", String.valueOf(borrows))
                .put("createTime", String.valueOf(createTime))
                .put("updateTime", String.valueOf(loan == null ? moved : loan.time));
    }
}
