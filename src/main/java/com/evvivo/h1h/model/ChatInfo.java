/*
 * Holds chat token fields and builds the chat.get_token request for the stored userId, which is
 * empty when absent; ChatInfo does not extend Base, so it carries no page.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChatInfo {

	public String code;
	public String chatToken;
	public String uid;
	
	public LinkedList<NameValuePair> toGetChatToken() throws Exception{
		LinkedList<NameValuePair> strParams = new LinkedList<NameValuePair>();
		strParams.add(new BasicNameValuePair("method", "chat.get_token"));
		strParams.add(new BasicNameValuePair("user_id", MyApplication.userSharePre.getString("userId", "")));
		return strParams;
	}
}
