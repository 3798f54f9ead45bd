/*
 * Holds one campaign and builds the form parameters for the activity.* server methods. Each
 * builder starts with "method" and reads fields at call time. The campaign id goes out as
 * "activity_id", except in edit, which uses "id". User-bound calls take "userId" from
 * MyApplication.userSharePre, with an empty string when it is absent. The list fields, the share
 * URL and image2 to image4 are not sent by any builder here.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;
import com.king.photo.util.ImageItem;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CampaignInfo extends Base implements Serializable {

	public String id;
	public String title;
	public String user_id;
	public String isbn;
	public String number;
	public String content;
	public String start_time;
	public String end_time;
	public String position;
	public String city;
	public String address;
	public String image1;
	public String image2;
	public String image3;
	public String image4;
	public String share_url;
	public String organizer_1;
	public String organizer_2;
	public String organizer_3;
	public String organizer_4;
	public String organizer_5;
	public List<ImageItem> images;
	public List<DonateInfo> donateList;
	public List<BookInfo> books;
	public List<UserData> supports;
	public List<UserData> organizers;
	public String create_time;
	public String nickname;
	public String avatar;
	public String mobile;

	public LinkedList<NameValuePair> toGetCampaignDonate() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "activity.donate"));
		strParams.add(new BasicNameValuePair("activity_id", id));
		// The donor is the stored user; mobile and isbn come from this object's fields.
		strParams.add(new BasicNameValuePair("user_id", MyApplication.userSharePre.getString("userId", "")));
		strParams.add(new BasicNameValuePair("mobile", mobile));
		strParams.add(new BasicNameValuePair("isbn", isbn));
		return strParams;
	}

	/**
	 * Keyed by id, sent as "activity_id", and paged by now_page.
	 */
	public LinkedList<NameValuePair> toGetCampaignDonateList() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "activity.donate_list"));
		strParams.add(new BasicNameValuePair("activity_id", id));
		strParams.add(new BasicNameValuePair("p", now_page + ""));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetCampaignEdit() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "activity.edit"));
		// Edit keys the campaign by "id" and adds every organizer slot, including null ones.
		strParams.add(new BasicNameValuePair("id", id));
		strParams.add(new BasicNameValuePair("user_id", MyApplication.userSharePre.getString("userId", "")));
		strParams.add(new BasicNameValuePair("title", title));
		strParams.add(new BasicNameValuePair("content", content));
		strParams.add(new BasicNameValuePair("start_time", start_time));
		strParams.add(new BasicNameValuePair("end_time", end_time));
		strParams.add(new BasicNameValuePair("city", city));
		strParams.add(new BasicNameValuePair("position", position));
		strParams.add(new BasicNameValuePair("address", address));
		strParams.add(new BasicNameValuePair("organizer_1", organizer_1));
		strParams.add(new BasicNameValuePair("organizer_2", organizer_2));
		strParams.add(new BasicNameValuePair("organizer_3", organizer_3));
		strParams.add(new BasicNameValuePair("organizer_4", organizer_4));
		strParams.add(new BasicNameValuePair("organizer_5", organizer_5));
		// Only image1 is sent, under the key "image".
		strParams.add(new BasicNameValuePair("image", image1));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetCampaignInfo() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "activity.info"));
		strParams.add(new BasicNameValuePair("activity_id", id));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetCampaignList() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "activity.activity_list"));
		// The public list is paged only, with no user or city filter.
		strParams.add(new BasicNameValuePair("p", now_page + ""));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetCampaignMine() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "activity.get_activity_by_user"));
		// Campaigns of the stored user, paged by now_page.
		strParams.add(new BasicNameValuePair("user_id", MyApplication.userSharePre.getString("userId", "")));
		strParams.add(new BasicNameValuePair("p", now_page + ""));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetCampaignShare() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "activity.share"));
		strParams.add(new BasicNameValuePair("activity_id", id));
		strParams.add(new BasicNameValuePair("user_id", MyApplication.userSharePre.getString("userId", "")));
		return strParams;
	}

	public LinkedList<NameValuePair> toGetCampaignSupport() throws Exception {
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "activity.support"));
		strParams.add(new BasicNameValuePair("activity_id", id));
		strParams.add(new BasicNameValuePair("user_id", MyApplication.userSharePre.getString("userId", "")));
		return strParams;
	}

}
