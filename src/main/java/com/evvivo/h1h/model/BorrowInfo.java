/*
 * Holds one borrow record and builds the form parameters for the borrow.* and
 * readgroup.borrow_list server methods. Each builder starts with "method", then adds fields read
 * at call time. The id field goes out under different keys: "drift_id" for borrow.detail and
 * "read_group_id" for the borrow record list. Most other calls are keyed by borrow_id.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BorrowInfo extends Base {

	public String id;
	public String isbn;
	public String from_user;
	public String from_user_name;
	public String read_group_id;
	public String read_group_name;
	public String update_time;
	public String create_time;
	public String donate_user_name;
	public String borrow_id;
	public String status;
	public String borrow_user;
	public String borrow_user_name;
	public String book_title;
	public String author;
	public String pubdate;
	public String image;

	public LinkedList<NameValuePair> toGetBorrowBack() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "borrow.give_back"));
		strParams.add(new BasicNameValuePair("borrow_id", borrow_id));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBorrowBook() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "borrow.borrow"));
		strParams.add(new BasicNameValuePair("borrow_id", borrow_id));
		// The borrower is the signed-in user from stored preferences, not borrow_user.
		strParams.add(new BasicNameValuePair("borrow_user", MyApplication.userSharePre.getString("userId", "")));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBorrowDetail() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "borrow.borrow_detail"));
		strParams.add(new BasicNameValuePair("borrow_id", borrow_id));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBorrowDriftDetail() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "borrow.detail"));
		// Here id names a drift book and is sent as "drift_id".
		strParams.add(new BasicNameValuePair("drift_id", id));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBorrowList() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "borrow.get_list_by_isbn"));
		strParams.add(new BasicNameValuePair("isbn", isbn));
		strParams.add(new BasicNameValuePair("read_group_id", read_group_id));
		// Paged by the inherited now_page, sent as text, for example "3".
		strParams.add(new BasicNameValuePair("p", now_page + ""));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBorrowOffline() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "borrow.offline"));
		strParams.add(new BasicNameValuePair("borrow_id", borrow_id));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetBorrowRecord() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "readgroup.borrow_list"));
		// Here id is sent as the reading group's id.
		strParams.add(new BasicNameValuePair("read_group_id", id));
		strParams.add(new BasicNameValuePair("p", now_page + ""));
		return strParams;
	}
}
