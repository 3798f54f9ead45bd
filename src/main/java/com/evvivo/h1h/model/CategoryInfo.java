/*
 * Holds one book category of a reading group and builds the form parameters for the bookcategory.*
 * server methods. The no-argument constructor leaves every field null; the other sets only id and
 * category_name. Builders read fields at call time, so callers fill read_group_id and the other
 * keys first. book_number and market_id are not sent by any builder here.
 */
package com.evvivo.h1h.model;

import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CategoryInfo extends Base {
	public String id;
	public String category_name;
	public String read_group_id;
	public String book_number;
	public String isbn;
	public String target_category;
	public String market_id;

	public CategoryInfo() {

	}

	public CategoryInfo(String categoryId, String categoryName) {
		this.id = categoryId;
		this.category_name = categoryName;
	}

	public LinkedList<NameValuePair> toGetCategoryBook() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "bookcategory.category_new"));
		// The category id goes out as "category_id" here and in delete, but as "id" in edit.
		strParams.add(new BasicNameValuePair("category_id", id));
		strParams.add(new BasicNameValuePair("read_group_id", read_group_id));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetCategoryDelete() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "bookcategory.delete"));
		strParams.add(new BasicNameValuePair("category_id", id));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetCategoryEdit() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "bookcategory.edit"));
		strParams.add(new BasicNameValuePair("id", id));
		strParams.add(new BasicNameValuePair("read_group_id", read_group_id));
		strParams.add(new BasicNameValuePair("category_name", category_name));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetCategoryList() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "bookcategory.category_list"));
		// Listing needs only the reading group.
		strParams.add(new BasicNameValuePair("read_group_id", read_group_id));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetCategoryRemove() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		// Moves the book with this isbn to target_category within read_group_id; the category's
		// own id is not sent.
		strParams.add(new BasicNameValuePair("method", "bookcategory.move"));
		strParams.add(new BasicNameValuePair("read_group_id", read_group_id));
		strParams.add(new BasicNameValuePair("isbn", isbn));
		strParams.add(new BasicNameValuePair("target_category", target_category));
		return strParams;
	}

}
