// Server stand-in: the groups' drift shelves (/drift/* paths, drift.drift): book lists, copies and
// their logs, loans, shells, and a user's groups.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.array;
import static com.evvivo.h1h.server.StandInServer.failV1;
import static com.evvivo.h1h.server.StandInServer.okV1;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class DriftMethods {
    static final int PAGE = GroupMethods.PAGE;

    static void register(StandInServer s) {
        s.path("/drift/book/get", r -> page(r, titles(r.state, r.param("readGroupId"), d -> true), DriftMethods::book));
        s.path("/drift/book/get/hot", DriftMethods::hot);
        s.path("/drift/book/recommend/get", DriftMethods::recommend);
        s.path("/drift/book/detail", DriftMethods::detail);
        s.path("/drift/drift/log/get", DriftMethods::logs);
        s.gateway("drift.drift", DriftMethods::loans);
        s.path("/drift/score/get", DriftMethods::score);
        s.path("/drift/score/detail", DriftMethods::scoreDetail);
        s.path("/drift/score/record", DriftMethods::scoreRecord);
        s.path("/drift/score/callback", DriftMethods::scoreCallback);
        s.path("/drift/reader/get", DriftMethods::reader);
        s.path("/drift/user/readgroup/get", DriftMethods::userGroups);
    }

    /** As BookInfo reads it; isbnExt is the key a series volume is known by. */
    static JSONObject book(Book b) throws Exception {
        return BookMethods.json(b).put("isbnExt", b.isbn);
    }

    /** The books the group has copies of (on line), each once, newest copy first. */
    static List<Book> titles(State s, String groupId, Predicate<DriftBook> which) {
        List<Book> books = new ArrayList<>();
        for (int i = s.driftBooks.size() - 1; i >= 0; i--) {
            DriftBook d = s.driftBooks.get(i);
            Book b = s.book(d.isbn);
            if (d.readGroupId.equals(groupId) && d.isOnline.equals("1") && which.test(d) && !books.contains(b)) books.add(b);
        }
        return books;
    }

    /** Page p as a v1 reply; an empty page is an error. */
    static <T> JSONObject page(Req r, List<T> items, StandInServer.ToJson<T> json) throws Exception {
        JSONArray page = SearchMethods.page(r, items, PAGE, json);
        return page == null ? failV1("暂无数据") : okV1(page);
    }

    /** The group's books, most often lent first. */
    static JSONObject hot(Req r) throws Exception {
        String groupId = r.param("readGroupId");
        List<Book> books = titles(r.state, groupId, d -> true);
        books.sort(Comparator.comparingInt(b -> -loans(r.state, groupId, b.isbn)));
        return page(r, books, DriftMethods::book);
    }

    static int loans(State s, String groupId, String isbn) {
        int n = 0;
        for (DriftLog l : s.driftLogs) {
            DriftBook d = s.driftBook(l.sn);
            if (l.type.equals("borrow") && d.readGroupId.equals(groupId) && d.isbn.equals(isbn)) n++;
        }
        return n;
    }

    /** The books the group has a copy of in its library now (to borrow); none is an error. */
    static JSONObject recommend(Req r) throws Exception {
        List<Book> books = titles(r.state, r.param("readGroupId"), d -> d.loan(r.state) == null);
        return books.isEmpty() ? failV1("暂无数据") : okV1(array(books, DriftMethods::book));
    }

    /** The book (isbn), the group's copies of it, and the other volumes of its series. */
    static JSONObject detail(Req r) throws Exception {
        Book b = r.state.book(r.param("isbn"));
        if (b == null) return failV1("未找到该图书");
        JSONArray copies = new JSONArray();
        for (DriftBook d : r.state.driftBooks) {
            if (d.readGroupId.equals(r.param("readGroupId")) && d.isbn.equals(b.isbn)) copies.put(d.json(r.state));
        }
        List<Book> series = new ArrayList<>();
        for (Book v : r.state.books) if (!b.series.isEmpty() && v.series.equals(b.series) && v != b) series.add(v);
        return okV1(new JSONObject().put("book", book(b)).put("list", copies)
                .put("seriesList", array(series, DriftMethods::book)));
    }

    /** Page p of a copy's drift, newest first (its donation last), with pageTotal beside the result. */
    static JSONObject logs(Req r) throws Exception {
        List<DriftLog> logs = r.state.logs(r.param("sn"));
        JSONObject reply = page(r, logs, l -> new JSONObject().put("id", l.id).put("sn", l.sn).put("type", l.type)
                .put("status", l.status).put("holder", l.user).put("holderName", r.state.user(l.user).nickname)
                .put("createTime", String.valueOf(l.time)));
        return reply.put("pageTotal", (logs.size() + PAGE - 1) / PAGE);
    }

    /** Page p of the group's loans (of user_id when sent), newest first; an empty page is an error. */
    static JSONObject loans(Req r) throws Exception {
        List<DriftLog> loans = new ArrayList<>();
        for (DriftLog l : r.state.driftLogs) {
            if (l.type.equals("borrow") && r.state.driftBook(l.sn).readGroupId.equals(r.param("read_group_id"))
                    && (r.param("user_id").isEmpty() || l.user.equals(r.param("user_id")))) loans.add(0, l);
        }
        return SearchMethods.paged(r, loans, PAGE, l -> l.record(r.state));
    }

    /** The user's shells in the group. */
    static JSONObject score(Req r) throws Exception {
        return okV1(new JSONObject().put("readGroupId", r.param("readGroupId")).put("userId", r.param("userId"))
                .put("score", String.valueOf(r.state.shells(r.param("userId"), r.param("readGroupId")))));
    }

    /** Page p of the changes of the user's shells in the group, newest first. */
    static JSONObject scoreDetail(Req r) throws Exception {
        List<ShellLog> logs = new ArrayList<>();
        for (ShellLog l : r.state.shellLogs) {
            if (l.userId.equals(r.param("userId")) && l.readGroupId.equals(r.param("readGroupId"))) logs.add(0, l);
        }
        return page(r, logs, l -> new JSONObject().put("id", l.id).put("remark", l.remark)
                .put("score", String.valueOf(l.score)).put("createTime", String.valueOf(l.createTime)));
    }

    /** Page p of the shell packages the user bought in the group (held or taken back), newest first. */
    static JSONObject scoreRecord(Req r) throws Exception {
        List<ShellLog> bought = new ArrayList<>();
        for (ShellLog l : r.state.shellLogs) {
            if (l.userId.equals(r.param("userId")) && l.readGroupId.equals(r.param("readGroupId")) && !l.status.isEmpty()) bought.add(0, l);
        }
        return page(r, bought, l -> new JSONObject().put("id", l.id).put("userId", l.userId).put("readGroupId", l.readGroupId)
                .put("score", String.valueOf(l.score)).put("price", l.price).put("deposit", l.deposit)
                .put("expired", l.expired).put("status", l.status).put("createTime", String.valueOf(l.createTime)));
    }

    /**
     * Takes a held package (id) back: it becomes status "2" and the user's balance in the group drops by
     * its shells, as far as the balance still holds them. Refused while the user has a book of the group out.
     */
    static JSONObject scoreCallback(Req r) throws Exception {
        State s = r.state;
        ShellLog bought = null;
        for (ShellLog l : s.shellLogs) if (l.id.equals(r.param("id")) && l.status.equals("1")) bought = l;
        if (bought == null) return failV1("贝壳已收回");
        for (DriftLog l : s.driftLogs) {
            if (l.user.equals(bought.userId) && l.type.equals("borrow") && l.status.equals("2")
                    && s.driftBook(l.sn).readGroupId.equals(bought.readGroupId)) return failV1("该用户尚有未归还的图书");
        }
        bought.status = "2";
        ShellLog back = new ShellLog();
        back.id = s.newId();
        back.userId = bought.userId;
        back.readGroupId = bought.readGroupId;
        back.score = -Math.min(bought.score, Math.max(0, s.shells(bought.userId, bought.readGroupId)));
        back.remark = "收回贝壳";
        back.createTime = System.currentTimeMillis();
        s.shellLogs.add(back);
        return okV1(null);
    }

    /** The user (member) and, once registered as a drift reader, the reader's name, mobile and note. */
    static JSONObject reader(Req r) throws Exception {
        User u = r.state.user(r.param("userId"));
        if (u == null) return failV1("用户不存在");
        JSONObject result = new JSONObject().put("member", GroupMethods.member(u));
        DriftReader reader = r.state.reader(u.id);
        if (reader != null) {
            result.put("reader", new JSONObject().put("userId", reader.userId).put("name", reader.name)
                    .put("mobile", reader.mobile).put("brief", reader.brief));
        }
        return okV1(result);
    }

    /** The groups the user leads, administers or follows. */
    static JSONObject userGroups(Req r) throws Exception {
        String userId = r.param("userId");
        List<Group> groups = new ArrayList<>();
        for (Group g : r.state.groups) {
            if (g.leader.equals(userId) || g.admins.contains(userId) || g.followers.contains(userId)) groups.add(g);
        }
        return okV1(array(groups, g -> g.listJson(r.state, userId)));
    }
}
