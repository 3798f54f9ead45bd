// Server stand-in: lending on the groups' drift shelves: scanning a copy or a group's blank label, drift
// readers, borrowing with shells and giving back, publishing a book onto a label, donations of N copies, a
// user's loans and donations, the book (or series volumes) behind a scanned ISBN; and the older borrow.* /
// donate.* gateway methods (BorrowInfo's and DonateInfo's names, a loan there is "0" while out).
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.array;
import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.failV1;
import static com.evvivo.h1h.server.StandInServer.ok;
import static com.evvivo.h1h.server.StandInServer.okV1;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LendingMethods {
    /** Shells a loan costs the borrower in the copy's group. */
    static final int LOAN = 2;

    static void register(StandInServer s) {
        s.path("/drift/scan", LendingMethods::scan);
        s.path("/drift/reader/check", LendingMethods::readerCheck);
        s.path("/drift/reader/add", LendingMethods::readerAdd);
        s.gateway("drift.borrow", r -> borrow(r.state, r.param("sn"), r.param("holder")));
        s.gateway("drift.give_back", r -> giveBack(r.state, r.param("sn")));
        s.path("/drift/pub", r -> publish(r, r.param("donater")));
        s.path("/drift/readgroup/pub", r -> publish(r, ""));
        s.path("/drift/record/get", LendingMethods::records);
        s.path("/drift/donate/get", LendingMethods::donations);
        s.path("/book/get", LendingMethods::bookGet);
        s.path("/book/series/add", LendingMethods::seriesAdd);
        s.gateway("borrow.get_list_by_isbn", LendingMethods::copies);
        s.gateway("readgroup.borrow_list", LendingMethods::groupLoans);
        s.gateway("borrow.borrow_detail", LendingMethods::loanDetail);
        s.gateway("borrow.borrow", r -> borrow(r.state, r.param("borrow_id"), r.param("borrow_user")));
        s.gateway("borrow.give_back", r -> giveBack(r.state, copyOf(r.state, r.param("borrow_id"))));
        s.gateway("borrow.offline", LendingMethods::offline);
        s.gateway("donate.add", LendingMethods::donate);
        s.gateway("donate.detail", LendingMethods::donation);
    }

    /** A copy (as DriftInfo reads it), or a group's blank label (its group, no isbn). */
    static JSONObject scan(Req r) throws Exception {
        DriftBook d = r.state.driftBook(r.param("sn"));
        if (d != null) return okV1(d.json(r.state));
        String groupId = r.state.labels.get(r.param("sn"));
        return groupId == null ? failV1("二维码无效")
                : okV1(new JSONObject().put("sn", r.param("sn")).put("readGroupId", groupId).put("isbn", ""));
    }

    static JSONObject readerCheck(Req r) throws Exception {
        return r.state.reader(r.param("userId")) == null ? failV1("请先填写读者信息") : okV1("1");
    }

    /** Registers (or updates) the user as a drift reader. */
    static JSONObject readerAdd(Req r) throws Exception {
        if (r.state.user(r.param("userId")) == null) return failV1("请先登录");
        DriftReader reader = r.state.reader(r.param("userId"));
        if (reader == null) {
            reader = new DriftReader();
            reader.userId = r.param("userId");
            r.state.readers.add(reader);
        }
        reader.name = r.param("name");
        reader.mobile = r.param("mobile");
        reader.brief = r.param("brief");
        return okV1(null);
    }

    /** The user borrows the copy (on the shelf and in the library) for LOAN shells; short of them: error -179. */
    static JSONObject borrow(State s, String sn, String userId) throws Exception {
        DriftBook d = s.driftBook(sn);
        if (d == null || !d.isOnline.equals("1")) return fail(-1, "图书已下架");
        if (s.user(userId) == null) return fail(-1, "请先登录");
        if (d.loan(s) != null) return fail(-1, "该图书已被借出");
        if (s.shells(userId, d.readGroupId) < LOAN) return fail(-179, "贝壳不足");
        DriftLog loan = new DriftLog();
        loan.id = s.newId();
        loan.sn = sn;
        loan.user = userId;
        loan.status = "2";
        loan.time = System.currentTimeMillis();
        s.driftLogs.add(loan);
        ShellLog paid = new ShellLog();
        paid.id = s.newId();
        paid.userId = userId;
        paid.readGroupId = d.readGroupId;
        paid.score = -LOAN;
        paid.remark = "借阅《" + s.book(d.isbn).title + "》";
        paid.createTime = loan.time;
        s.shellLogs.add(paid);
        return ok(loan.record(s));
    }

    /** A borrow_id names a copy (its sn, in a group's copies) or a loan (its id, in the borrow records). */
    static String copyOf(State s, String borrowId) {
        for (DriftLog l : s.driftLogs) if (l.id.equals(borrowId) && l.type.equals("borrow")) return l.sn;
        return borrowId;
    }

    /** The copy's open loan ends: it is back in the library. */
    static JSONObject giveBack(State s, String sn) throws Exception {
        DriftBook d = s.driftBook(sn);
        DriftLog loan = d == null ? null : d.loan(s);
        if (loan == null) return fail(-1, "该图书未被借出");
        loan.status = "1";
        loan.backTime = System.currentTimeMillis();
        return ok(null);
    }

    /**
     * The book (isbn) goes onto the group's blank label sn: a new copy in the group's "未分类", given by
     * the donater (from a group's own entry: its leader).
     */
    static JSONObject publish(Req r, String donater) throws Exception {
        State s = r.state;
        String sn = r.param("sn"), groupId = r.param("readGroupId");
        if (!groupId.equals(s.labels.get(sn))) return failV1("二维码无效");
        if (s.book(r.param("isbn")) == null) return failV1("未找到该图书");
        s.labels.remove(sn);
        shelve(s, sn, r.param("isbn"), groupId, unsorted(s, groupId), donater.isEmpty() ? s.group(groupId).leader : donater);
        return okV1(null);
    }

    static void shelve(State s, String sn, String isbn, String groupId, String category, String donor) {
        DriftBook d = new DriftBook();
        d.sn = sn;
        d.isbn = isbn;
        d.readGroupId = groupId;
        d.category = category;
        d.createTime = System.currentTimeMillis();
        s.driftBooks.add(d);
        DriftLog gift = new DriftLog();
        gift.id = s.newId();
        gift.sn = sn;
        gift.user = donor;
        gift.type = "donate";
        gift.time = d.createTime;
        s.driftLogs.add(gift);
    }

    /** The group's first category, its "未分类". */
    static String unsorted(State s, String groupId) {
        for (GroupCategory c : s.groupCategories) if (c.read_group_id.equals(groupId)) return c.id;
        return "";
    }

    /** Page p of the user's loans (in readGroupId, of status when sent), newest first, with total beside. */
    static JSONObject records(Req r) throws Exception {
        State s = r.state;
        List<DriftLog> loans = new ArrayList<>();
        for (DriftLog l : s.driftLogs) {
            if (l.type.equals("borrow") && l.user.equals(r.param("userId"))
                    && (r.param("readGroupId").isEmpty() || s.driftBook(l.sn).readGroupId.equals(r.param("readGroupId")))
                    && (r.param("status").isEmpty() || l.status.equals(r.param("status")))) loans.add(0, l);
        }
        return DriftMethods.page(r, loans, l -> s.driftBook(l.sn).json(s).put("id", l.id).put("status", l.status)
                .put("updateTime", String.valueOf(l.status.equals("1") ? l.backTime : l.time))).put("total", loans.size());
    }

    /** Page p of the copies the user gave, newest first, with total beside. */
    static JSONObject donations(Req r) throws Exception {
        List<DriftBook> given = new ArrayList<>();
        for (DriftLog l : r.state.driftLogs) {
            if (l.type.equals("donate") && l.user.equals(r.param("userId"))) given.add(0, r.state.driftBook(l.sn));
        }
        return DriftMethods.page(r, given, d -> d.json(r.state)).put("total", given.size());
    }

    /** The book of isbn; when it names a series, also its volumes (each known by its isbnExt). */
    static JSONObject bookGet(Req r) throws Exception {
        String isbn = r.param("isbn");
        Book b = r.state.book(isbn);
        List<Book> volumes = volumes(r.state, isbn);
        if (volumes.isEmpty()) return b == null ? failV1("未找到该图书") : okV1(new JSONObject().put("book", BookMethods.json(b)));
        JSONObject book = (b != null ? BookMethods.json(b) : DriftMethods.book(volumes.get(0))).put("isbn", isbn);
        return okV1(new JSONObject().put("book", book).put("series", array(volumes, DriftMethods::book)));
    }

    static List<Book> volumes(State s, String isbn) {
        List<Book> volumes = new ArrayList<>();
        for (Book v : s.books) if (!isbn.isEmpty() && v.series.equals(isbn)) volumes.add(v);
        return volumes;
    }

    /** A new volume of the book (or series) isbn, keyed isbn-n. */
    static JSONObject seriesAdd(Req r) throws Exception {
        String isbn = r.param("isbn");
        if (r.state.book(isbn) == null && volumes(r.state, isbn).isEmpty()) return failV1("未找到该图书");
        Book v = new Book();
        v.isbn = isbn + "-" + (volumes(r.state, isbn).size() + 1);
        v.series = isbn;
        v.title = r.param("title");
        v.author = r.param("author");
        v.publisher = r.param("publisher");
        v.pubdate = r.param("pubdate");
        v.image = r.param("image");
        v.summary = r.param("summary");
        r.state.books.add(v);
        return okV1(DriftMethods.book(v).put("isbn", isbn));
    }

    /** Page p of the group's copies of isbn on the shelf: status "1" in the library, "0" lent (since, seconds). */
    static JSONObject copies(Req r) throws Exception {
        State s = r.state;
        List<DriftBook> copies = new ArrayList<>();
        for (DriftBook d : s.driftBooks) {
            if (d.readGroupId.equals(r.param("read_group_id")) && d.isbn.equals(r.param("isbn")) && d.isOnline.equals("1")) copies.add(d);
        }
        return SearchMethods.paged(r, copies, DriftMethods.PAGE, d -> {
            DriftLog loan = d.loan(s);
            User donor = donor(s, d.sn);
            return new JSONObject().put("id", d.sn).put("borrow_id", d.sn).put("isbn", d.isbn)
                    .put("book_title", s.book(d.isbn).title).put("status", loan == null ? "1" : "0")
                    .put("borrow_user", loan == null ? "" : loan.user)
                    .put("borrow_user_name", loan == null ? "" : s.user(loan.user).nickname)
                    .put("update_time", String.valueOf((loan == null ? d.createTime : loan.time) / 1000))
                    .put("donate_user_name", donor == null ? "" : donor.nickname);
        });
    }

    static User donor(State s, String sn) {
        for (DriftLog l : s.logs(sn)) if (l.type.equals("donate")) return s.user(l.user);
        return null;
    }

    /** A loan as BorrowInfo reads it: from the copy's donor to the borrower, "0" while out, times as text. */
    static JSONObject loan(State s, DriftLog l) throws Exception {
        DriftBook d = s.driftBook(l.sn);
        Book b = s.book(d.isbn);
        User donor = donor(s, l.sn);
        return new JSONObject().put("id", l.id).put("borrow_id", l.id).put("isbn", d.isbn).put("book_title", b.title)
                .put("author", b.author).put("pubdate", b.pubdate).put("image", b.image)
                .put("read_group_id", d.readGroupId).put("read_group_name", s.group(d.readGroupId).name)
                .put("from_user", donor == null ? "" : donor.id).put("from_user_name", donor == null ? "" : donor.nickname)
                .put("donate_user_name", donor == null ? "" : donor.nickname)
                .put("borrow_user", l.user).put("borrow_user_name", s.user(l.user).nickname)
                .put("status", l.status.equals("2") ? "0" : "1").put("create_time", DriftLog.text(l.time))
                .put("update_time", DriftLog.text(l.status.equals("2") ? l.time : l.backTime));
    }

    /** Page p of the group's loans, newest first; an empty page is an error. */
    static JSONObject groupLoans(Req r) throws Exception {
        List<DriftLog> loans = new ArrayList<>();
        for (DriftLog l : r.state.driftLogs) {
            if (l.type.equals("borrow") && r.state.driftBook(l.sn).readGroupId.equals(r.param("read_group_id"))) loans.add(0, l);
        }
        return SearchMethods.paged(r, loans, DriftMethods.PAGE, l -> loan(r.state, l));
    }

    static JSONObject loanDetail(Req r) throws Exception {
        for (DriftLog l : r.state.driftLogs) {
            if (l.id.equals(r.param("borrow_id")) && l.type.equals("borrow")) return ok(loan(r.state, l));
        }
        return fail(-1, "借阅记录不存在");
    }

    /** The copy leaves the shelf. */
    static JSONObject offline(Req r) throws Exception {
        DriftBook d = r.state.driftBook(r.param("borrow_id"));
        if (d == null) return fail(-1, "图书不存在");
        d.isOnline = "0";
        return ok(null);
    }

    /**
     * The group's leader or an admin ("leader") records number copies of isbn given by the user with
     * that mobile (none: by himself) into cate_id ("0": the group's "未分类").
     */
    static JSONObject donate(Req r) throws Exception {
        State s = r.state;
        Group g = s.group(r.param("read_group_id"));
        if (g == null) return fail(-1, "书社不存在");
        if (!g.leader.equals(r.param("leader")) && !g.admins.contains(r.param("leader"))) return fail(-1, "没有权限");
        if (s.book(r.param("isbn")) == null) return fail(-1, "未找到该图书");
        int number = r.intParam("number", 0);
        if (number < 1) return fail(-1, "请输入捐赠数量");
        User donor = s.userByMobile(r.param("mobile"));
        String category = r.param("cate_id").equals("0") ? unsorted(s, g.id) : r.param("cate_id");
        for (int i = 0; i < number; i++) {
            shelve(s, "D" + s.newId(), r.param("isbn"), g.id, category, donor == null ? r.param("leader") : donor.id);
        }
        return ok(null);
    }

    /** The gift of one copy (donate_id: its sn) with the copy's loans, newest first. */
    static JSONObject donation(Req r) throws Exception {
        State s = r.state;
        DriftBook d = s.driftBook(r.param("donate_id"));
        if (d == null) return fail(-1, "捐赠记录不存在");
        Book b = s.book(d.isbn);
        User donor = donor(s, d.sn);
        List<DriftLog> loans = new ArrayList<>();
        for (DriftLog l : s.logs(d.sn)) if (l.type.equals("borrow")) loans.add(l);
        return ok(new JSONObject().put("id", d.sn).put("isbn", d.isbn).put("book_title", b.title).put("image", b.image)
                .put("read_group_id", d.readGroupId).put("read_group_name", s.group(d.readGroupId).name)
                .put("donate_user", donor == null ? "" : donor.id).put("donate_user_name", donor == null ? "" : donor.nickname)
                .put("number", "1").put("lend_number", String.valueOf(loans.size()))
                .put("create_time", DriftLog.text(d.createTime)).put("borrows", array(loans, l -> loan(s, l))));
    }
}
