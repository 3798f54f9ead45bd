/*
 * Pairs a list of BookInfo objects with a type string, both set by the constructor.
 */
package com.evvivo.h1h.model;

import java.util.List;

/**
 * 图书列表
 *
 */
public class BookList {

    public List<BookInfo> bookList;

    public String type;

    public BookList(List<BookInfo> list, String type) {
        this.bookList = list;
        this.type = type;
    }
}
