// Stand-in for the RongCloud IM kit entry point: there is no chat service; it keeps the current
// user and the user info provider the app hands it, and startPrivateChat opens the app's own
// conversation screen through the rong://<package>/conversation/private?targetId=..&title=.. VIEW
// intent. The private chats started since init are the conversations the list fragment shows.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	private static final RongIM instance = new RongIM();
	private static UserInfoProvider userInfoProvider;
	private UserInfo currentUserInfo;
	private boolean messageAttachedUserInfo;
	/** target id -> title of the private chats started since init, oldest first. */
	public static final Map<String, String> privateChats = new LinkedHashMap<String, String>();

	public static void init(Context context) {
		privateChats.clear();
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		currentUserInfo = userInfo;
	}

	public void setMessageAttachedUserInfo(boolean state) {
		messageAttachedUserInfo = state;
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		privateChats.remove(targetUserId);
		privateChats.put(targetUserId, title);
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
				.appendQueryParameter("targetId", targetUserId).appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
