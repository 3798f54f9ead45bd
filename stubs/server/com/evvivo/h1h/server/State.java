// Server stand-in: the in-memory state every answer is computed from, loaded from seed.json by Gson.
package com.evvivo.h1h.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Public fields, named as the seed file's keys (a field the seed lacks keeps its initial value).
 * A domain adds its fields (and record classes beside this one) and, if needed, seed entries.
 */
public class State {
    public List<User> users = new ArrayList<>();
    public List<Book> books = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    /** Home-page banner ads, by city. */
    public List<Ad> ads = new ArrayList<>();
    /** The newest app version offered by version.check_version; a test may set it. */
    public Version version = new Version();
    /** mobile -> last sms code sent. */
    public Map<String, String> smsCodes = new HashMap<>();
    /** login token -> user id. */
    public Map<String, String> tokens = new HashMap<>();
    /** Next id handed out by newId(). */
    public int nextId = 1000;

    public static State load(Path seed) {
        try (Reader in = Files.newBufferedReader(seed)) {
            return new Gson().fromJson(in, State.class);
        } catch (IOException e) {
            throw new IllegalStateException("seed " + seed.toAbsolutePath(), e);
        }
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public String newToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public Group group(String id) {
        for (Group g : groups) if (g.id.equals(id)) return g;
        return null;
    }

    public Book book(String isbn) {
        for (Book b : books) if (b.isbn.equals(isbn)) return b;
        return null;
    }
}
