// Server stand-in: the booklist.* gateway methods (browse by recommendation, place and tag; a list's
// detail; collect; add and remove books; create, edit and delete; my and my collected lists).
// The detail, book and delete requests carry no user: they act on the list they name.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.array;
import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookListMethods {
    static void register(StandInServer s) {
        s.gateway("booklist.recommend", BookListMethods::recommend);
        s.gateway("booklist.near", BookListMethods::near);
        s.gateway("booklist.tag", BookListMethods::tag);
        s.gateway("booklist.detail", BookListMethods::detail);
        s.gateway("booklist.collect", BookListMethods::collect);
        s.gateway("booklist.add_book", BookListMethods::addBook);
        s.gateway("booklist.delete_book", BookListMethods::deleteBook);
        s.gateway("booklist.delete", BookListMethods::delete);
        s.gateway("booklist.edit", BookListMethods::edit);
        s.gateway("booklist.get_list", BookListMethods::mine);
        s.gateway("booklist.get_collect_list", BookListMethods::collected);
    }

    /** The recommended lists, newest first. */
    static JSONObject recommend(Req r) throws Exception {
        List<BookList> found = new ArrayList<>();
        for (BookList l : r.state.bookLists) if ("1".equals(l.recommend)) found.add(0, l);
        return all(r, found);
    }

    /** Page p of 10 of all lists, nearest to latitude/longitude first (lists without a place last). */
    static JSONObject near(Req r) throws Exception {
        List<BookList> lists = SearchMethods.nearest(r, new ArrayList<>(r.state.bookLists), BookList::lat, BookList::lng);
        return SearchMethods.paged(r, lists, 10, l -> l.json(r.state));
    }

    /** Page p of 10 of the lists with this tag, newest first. */
    static JSONObject tag(Req r) throws Exception {
        List<BookList> found = new ArrayList<>();
        for (BookList l : r.state.bookLists) if (l.tag.equals(r.param("tag"))) found.add(0, l);
        return SearchMethods.paged(r, found, 10, l -> l.json(r.state));
    }

    /** The list with page p of 10 of its books ("books", empty past the end). */
    static JSONObject detail(Req r) throws Exception {
        BookList l = r.state.bookList(r.param("book_list_id"));
        if (l == null) return fail(-1, "书单不存在");
        List<Book> books = new ArrayList<>();
        for (String isbn : l.books) books.add(r.state.book(isbn));
        JSONArray page = SearchMethods.page(r, books, 10, BookMethods::json);
        return ok(l.json(r.state).put("books", page == null ? new JSONArray() : page));
    }

    /** user_id collects the list, once. */
    static JSONObject collect(Req r) throws Exception {
        BookList l = r.state.bookList(r.param("book_list_id"));
        User u = r.state.user(r.param("user_id"));
        if (l == null) return fail(-1, "书单不存在");
        if (u == null) return fail(-1, "请先登录");
        if (l.collectors.contains(u.id)) return fail(-1, "已收藏该书单");
        l.collectors.add(u.id);
        return ok(l.id);
    }

    /** Adds a known book (isbn) to the list; answers the list's book count. */
    static JSONObject addBook(Req r) throws Exception {
        BookList l = r.state.bookList(r.param("book_list_id"));
        if (l == null) return fail(-1, "书单不存在");
        if (r.state.book(r.param("isbn")) == null) return fail(-1, "未找到该图书");
        if (l.books.contains(r.param("isbn"))) return fail(-1, "书单中已有该书");
        l.books.add(r.param("isbn"));
        return ok(String.valueOf(l.books.size()));
    }

    /** Takes the book out of the list; answers the list's book count. */
    static JSONObject deleteBook(Req r) throws Exception {
        BookList l = r.state.bookList(r.param("book_list_id"));
        if (l == null) return fail(-1, "书单不存在");
        if (!l.books.remove(r.param("isbn"))) return fail(-1, "书单中没有该书");
        return ok(String.valueOf(l.books.size()));
    }

    static JSONObject delete(Req r) throws Exception {
        BookList l = r.state.bookList(r.param("book_list_id"));
        if (l == null) return fail(-1, "书单不存在");
        r.state.bookLists.remove(l);
        return ok(l.id);
    }

    /** id "0" creates a list of user_id; another id edits that list (its owner only). An avatar "0"
     *  is no picture (kept when editing). Answers the list's id. */
    static JSONObject edit(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        BookList l = "0".equals(r.param("id")) ? new BookList() : r.state.bookList(r.param("id"));
        if (l == null || l.id != null && !l.user_id.equals(u.id)) return fail(-1, "无权编辑该书单");
        if (l.id == null) {
            l.id = r.state.newId();
            l.user_id = u.id;
            l.create_time = CampaignMethods.now();
            r.state.bookLists.add(l);
        }
        l.title = r.param("title");
        l.brief = r.param("brief");
        if (!"0".equals(r.param("avatar"))) l.avatar = r.param("avatar");
        l.city = r.param("city");
        l.poi_name = r.param("poi_name");
        l.latitude = r.param("latitude");
        l.longitude = r.param("longitude");
        return ok(l.id);
    }

    /** user_id's lists, newest first. */
    static JSONObject mine(Req r) throws Exception {
        List<BookList> found = new ArrayList<>();
        for (BookList l : r.state.bookLists) if (l.user_id.equals(r.param("user_id"))) found.add(0, l);
        return all(r, found);
    }

    /** The lists user_id collected. */
    static JSONObject collected(Req r) throws Exception {
        List<BookList> found = new ArrayList<>();
        for (BookList l : r.state.bookLists) if (l.collectors.contains(r.param("user_id"))) found.add(l);
        return all(r, found);
    }

    /** All of them, or the error "暂无数据" when there are none. */
    static JSONObject all(Req r, List<BookList> lists) throws Exception {
        return lists.isEmpty() ? fail(-1, "暂无数据") : ok(array(lists, l -> l.json(r.state)));
    }
}
