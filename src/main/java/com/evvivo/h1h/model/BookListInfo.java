/*
 * Holds one book list's fields and builds the form parameters for the booklist.* server methods.
 * Each toGet method returns a new LinkedList whose first pair is "method", followed by values read
 * from the fields at call time. Calls tied to the signed-in user read "userId" from
 * MyApplication.userSharePre, which falls back to an empty string when it is absent. Paged calls
 * send the inherited now_page as the string "p". Fields that are null are put into the pairs
 * unchanged.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookListInfo extends Base {
	public String id;
	public String isbn;
	public List<BookInfo> books;
	public String book_num;
	public String title;
	public String brief;
	public String avatar;
	public String city;
	public String poi_name;
	public String longitude;
	public String latitude;
	public String bd_poi_id;
	public String user_id;
	public String keyword;
	public String tag;
	public String create_time;
	public String user_avatar;
	public String nickname;
	public String distance;
	public String recommend;
	public String status;
	public String isCollect;

	public LinkedList<NameValuePair> toGetBookListAddBook() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "booklist.add_book"));
		strParams.add(new BasicNameValuePair("isbn", isbn));
		// The list's own id goes out as "book_list_id", paired with the book's isbn.
		strParams.add(new BasicNameValuePair("book_list_id", id));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBookListCollect() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "booklist.collect"));
		strParams.add(new BasicNameValuePair("book_list_id", id));
		// The user comes from stored preferences, not from the user_id field.
		strParams.add(new BasicNameValuePair("user_id", MyApplication.userSharePre.getString("userId", "")));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBookListCollectList() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "booklist.get_collect_list"));
		strParams.add(new BasicNameValuePair("user_id", MyApplication.userSharePre.getString("userId", "")));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBookListDelete() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "booklist.delete"));
		strParams.add(new BasicNameValuePair("book_list_id", id));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBookListDeleteBook() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "booklist.delete_book"));
		strParams.add(new BasicNameValuePair("isbn", isbn));
		strParams.add(new BasicNameValuePair("book_list_id", id));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBookListDetail() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "booklist.detail"));
		strParams.add(new BasicNameValuePair("book_list_id", id));
		// now_page is turned into text by concatenation, so page 2 is sent as "2".
		strParams.add(new BasicNameValuePair("p", now_page + ""));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBookListEdit() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "booklist.edit"));
		// Edit sends the list id under "id", where the other calls use "book_list_id".
		strParams.add(new BasicNameValuePair("id", id));
		strParams.add(new BasicNameValuePair("title", title));
		strParams.add(new BasicNameValuePair("user_id", MyApplication.userSharePre.getString("userId", "")));
		strParams.add(new BasicNameValuePair("brief", brief));
		strParams.add(new BasicNameValuePair("avatar", avatar));
		strParams.add(new BasicNameValuePair("city", city));
		strParams.add(new BasicNameValuePair("poi_name", poi_name));
		strParams.add(new BasicNameValuePair("longitude", longitude));
		strParams.add(new BasicNameValuePair("latitude", latitude));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBookListNear() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "booklist.near"));
		strParams.add(new BasicNameValuePair("longitude", longitude));
		strParams.add(new BasicNameValuePair("latitude", latitude));
		strParams.add(new BasicNameValuePair("p", now_page + ""));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBookListRecommend() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "booklist.recommend"));
		// Only the method name is sent; no page, user or location.
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBookListSearch() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "booklist.search"));
		strParams.add(new BasicNameValuePair("keyword", keyword));
		strParams.add(new BasicNameValuePair("p", now_page + ""));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBookListTag() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "booklist.tag"));
		strParams.add(new BasicNameValuePair("tag", tag));
		strParams.add(new BasicNameValuePair("p", now_page + ""));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBookListUser() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		// Uses the method name "booklist.get_list" and the stored userId, without a page.
		strParams.add(new BasicNameValuePair("method", "booklist.get_list"));
		strParams.add(new BasicNameValuePair("user_id", MyApplication.userSharePre.getString("userId", "")));
		return strParams;
	}

}
