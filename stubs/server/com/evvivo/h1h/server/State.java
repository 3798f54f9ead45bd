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
    /** Bookshops (a shop has its owner's user id). */
    public List<Shop> shops = new ArrayList<>();
    /** Goods (market listings) of the shops; on sale while status "1" and in stock. */
    public List<Goods> goods = new ArrayList<>();
    /** Shopping-cart lines of all users. */
    public List<CartItem> carts = new ArrayList<>();
    /** Delivery addresses of all users, and the orders (one buyer, one shop each). */
    public List<Address> addresses = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    /** Shop categories (a goods names its category_id). */
    public List<Category> categories = new ArrayList<>();
    /** Book tags, roots (pid "0") and their sub-tags. */
    public List<Tag> tags = new ArrayList<>();
    /** Book corrections sent with book.edit (the request's fields), kept for review. */
    public List<Map<String, String>> bookEdits = new ArrayList<>();
    /** Uploaded images: path -> bytes. */
    public Map<String, byte[]> uploads = new HashMap<>();
    /** mobile -> last sms code sent. */
    public Map<String, String> smsCodes = new HashMap<>();
    /** login token -> user id. */
    public Map<String, String> tokens = new HashMap<>();
    /** Drift copies on the groups' shelves, their donations and loans (in the order they happened), and the
     *  users' shells per group. */
    public List<DriftBook> driftBooks = new ArrayList<>();
    public List<DriftLog> driftLogs = new ArrayList<>();
    public List<ShellLog> shellLogs = new ArrayList<>();
    /** Shell packages the groups' leaders issued as QR codes (ShellMethods). */
    public List<ShellPackage> shellPackages = new ArrayList<>();
    /** The groups' book categories; a group's first one is its "未分类". */
    public List<GroupCategory> groupCategories = new ArrayList<>();
    /** Drift readers: the name, mobile and note a user registered to borrow (at most one per user). */
    public List<DriftReader> readers = new ArrayList<>();
    /** QR labels printed for a group and not yet on a book (a group's code to publish into): sn -> group id. */
    public Map<String, String> labels = new HashMap<>();
    /** Charity campaigns (活动) with their organisers and likes, and the books they received. */
    public List<Campaign> campaigns = new ArrayList<>();
    public List<Donation> donations = new ArrayList<>();
    /** Book lists (书单) with their books and collectors. */
    public List<BookList> bookLists = new ArrayList<>();
    /** Wallet account details of all users (oldest first), bank accounts bound for withdrawals, withdrawals
     *  asked for and Ping++ charges made for recharges. */
    public List<AccountLog> accountLogs = new ArrayList<>();
    public List<BankAccount> bankAccounts = new ArrayList<>();
    public List<Withdrawal> withdrawals = new ArrayList<>();
    public List<Charge> charges = new ArrayList<>();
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

    public Shop shop(String id) {
        for (Shop s : shops) if (s.id.equals(id)) return s;
        return null;
    }

    public Goods goods(String id) {
        for (Goods g : goods) if (g.id.equals(id)) return g;
        return null;
    }

    /** The shop's goods on sale, newest first. */
    public List<Goods> onSale(String shopId) {
        List<Goods> list = new ArrayList<>();
        for (Goods g : goods) if (g.shop_id.equals(shopId) && g.onSale()) list.add(0, g);
        return list;
    }

    /** The user's cart lines. */
    public List<CartItem> cart(String userId) {
        List<CartItem> list = new ArrayList<>();
        for (CartItem c : carts) if (c.user_id.equals(userId)) list.add(c);
        return list;
    }

    public Address address(String id) {
        for (Address a : addresses) if (a.id.equals(id)) return a;
        return null;
    }

    public Order order(String id) {
        for (Order o : orders) if (o.id.equals(id)) return o;
        return null;
    }

    public DriftBook driftBook(String sn) {
        for (DriftBook d : driftBooks) if (d.sn.equals(sn)) return d;
        return null;
    }

    /** The copy's donation and loans, newest first. */
    public List<DriftLog> logs(String sn) {
        List<DriftLog> logs = new ArrayList<>();
        for (DriftLog l : driftLogs) if (l.sn.equals(sn)) logs.add(0, l);
        return logs;
    }

    /** The user's shell balance in the group. */
    public int shells(String userId, String groupId) {
        int sum = 0;
        for (ShellLog l : shellLogs) if (l.userId.equals(userId) && l.readGroupId.equals(groupId)) sum += l.score;
        return sum;
    }

    public DriftReader reader(String userId) {
        for (DriftReader r : readers) if (r.userId.equals(userId)) return r;
        return null;
    }

    public Campaign campaign(String id) {
        for (Campaign c : campaigns) if (c.id.equals(id)) return c;
        return null;
    }

    public BookList bookList(String id) {
        for (BookList l : bookLists) if (l.id.equals(id)) return l;
        return null;
    }

    public Book book(String isbn) {
        for (Book b : books) if (b.isbn.equals(isbn)) return b;
        return null;
    }
}
