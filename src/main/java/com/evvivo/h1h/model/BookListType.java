/*
 * Pairs a type label with a list of BookListInfo, keeping the list reference as given.
 */
package com.evvivo.h1h.model;

import java.util.List;

public class BookListType {
	public String type;
	public List<BookListInfo> bookList;

	public BookListType(String type, List<BookListInfo> booklist) {
		this.type = type;
		this.bookList = booklist;
	}
}
