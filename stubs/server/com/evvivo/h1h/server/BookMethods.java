// Server stand-in: books by ISBN, book corrections, book tags.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.array;
import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookMethods {
    static void register(StandInServer s) {
        s.gateway("book.get_book_by_isbn", BookMethods::byIsbn);
        s.gateway("book.edit", BookMethods::edit);
        s.gateway("tag.tags", BookMethods::tags);
    }

    /** As BookInfo reads it. */
    static JSONObject json(Book b) throws Exception {
        return new JSONObject().put("isbn", b.isbn).put("title", b.title).put("author", b.author)
                .put("publisher", b.publisher).put("pubdate", b.pubdate).put("price", b.price).put("pages", b.pages)
                .put("summary", b.summary).put("image", b.image);
    }

    static JSONObject byIsbn(Req r) throws Exception {
        Book b = r.state.book(r.param("isbn"));
        return b == null ? fail(-1, "未找到该图书") : ok(json(b));
    }

    /** A user's correction of a known book, kept in bookEdits for review (the book stays as it is). */
    static JSONObject edit(Req r) throws Exception {
        if (r.state.user(r.param("user_id")) == null) return fail(-1, "请先登录");
        if (r.state.book(r.param("isbn")) == null) return fail(-1, "未找到该图书");
        Map<String, String> fields = new HashMap<>(r.params);
        fields.remove("method");
        r.state.bookEdits.add(fields);
        return ok(r.param("isbn"));
    }

    /** The tags under pid ("0": the roots); none is an error. */
    static JSONObject tags(Req r) throws Exception {
        List<Tag> found = new ArrayList<>();
        for (Tag t : r.state.tags) if (t.pid.equals(r.param("pid"))) found.add(t);
        return found.isEmpty() ? fail(-1, "暂无标签") : ok(array(found, Tag::json));
    }
}
