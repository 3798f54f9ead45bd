/*
 * Robolectric tests for chat partners, the message centre, chat photos and system messages.
 * Partners are saved through MyActivity.saveUserInfoToDataBase into MyActivity.chatDao, and
 * messages are inserted straight into MyActivity.messageDao before a screen is built, so each
 * screen reads what the test stored. Assertions read view text, stored rows and the intents each
 * screen starts; conversation also checks that an intent resolves to the app's
 * ConversationActivity before building it.
 */
package com.evvivo.h1h;

import static com.evvivo.h1h.MineTest.openMine;
import static com.evvivo.h1h.MineTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.model.ChatUserInfo;
import com.evvivo.h1h.model.SystemMessage;
import com.evvivo.h1h.view.ChatPhotoActivity;
import com.evvivo.h1h.view.ConversationActivity;
import com.evvivo.h1h.view.ConversationListActivity;
import com.evvivo.h1h.view.LoginActivity;
import com.evvivo.h1h.view.MineActivity;
import com.evvivo.h1h.view.SystemMessageActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat, system messages. The talk buttons live on other jobs' screens (an order's
 * TranscationDetailActivity, DriftBookInfoActivity) and both call MyActivity.saveUserInfoToDataBase;
 * ConversationListActivity and ChatPhotoActivity are opened by nothing in the app, so they are
 * started here as the chat kit would start them.
 */
public class ChatTest extends AppTestBase {

    @Test
    public void talkOpensConversationAndTheListOpensItAgain() {
        MineActivity mine = openMine("13800000001").get();
        // With true as the last argument the call also starts a conversation with the partner, uid
        // "2", saved with an empty avatar.
        mine.saveUserInfoToDataBase(mine, "2", "海边读者", "", true);
        ConversationActivity chat = conversation(shadowOf(mine).getNextStartedActivity());
        assertEquals("海边读者", text(chat, R.id.nameTx));
        List<ChatUserInfo> users = MyActivity.chatDao.loadAll();
        assertEquals(1, users.size());
        assertEquals("2", users.get(0).getUid());
        assertEquals("海边读者", users.get(0).getNickname());

        // Timestamps are milliseconds as strings; five minutes back, now minus 300000, is shown as
        // a relative time.
        MyActivity.messageDao.insert(new SystemMessage("通知", "1",
                String.valueOf(System.currentTimeMillis() - 5 * 60000), "欢迎加入贝壳书社", "", ""));
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        assertEquals("欢迎加入贝壳书社", text(list, R.id.detailTx));
        assertEquals("5分钟前", text(list, R.id.timeTx));
        ArrayList<View> rows = new ArrayList<>();
        // The conversation row is found by the partner's nickname inside the list fragment's view.
        list.getSupportFragmentManager().findFragmentById(R.id.conversationlist).getView()
                .findViewsWithText(rows, "海边读者", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());
        rows.get(0).performClick();
        assertEquals("海边读者", text(conversation(shadowOf(list).getNextStartedActivity()), R.id.nameTx));
        // systemRt opens the system message list.
        list.findViewById(R.id.systemRt).performClick();
        assertEquals(SystemMessageActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void talkingAgainKeepsOneRowWithTheNewName() {
        MineActivity mine = openMine("13800000001").get();
        mine.saveUserInfoToDataBase(mine, "2", "海边读者", "", false);
        // Saving the same uid again updates the one row's nickname and avatar instead of adding a
        // row.
        mine.saveUserInfoToDataBase(mine, "2", "海边的读者", "http://img.readhub.example/2.png", true);
        List<ChatUserInfo> users = MyActivity.chatDao.loadAll();
        assertEquals(1, users.size());
        assertEquals("海边的读者", users.get(0).getNickname());
        assertEquals("http://img.readhub.example/2.png", users.get(0).getAvatar());
    }

    @Test
    public void loggedOutMessageCentreAsksToLogIn() {
        // Built without logging in, so the login prompt shows instead of the list.
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.noLoginRt).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.listRt).getVisibility());
        list.findViewById(R.id.loginBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatPhotoIsSavedToTheAlbumFolder() throws Exception {
        // A local file in the cache directory stands for a photo already downloaded.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rc_photo_1");
        Files.write(photo.toPath(), new byte[] {9, 8, 7});
        ChatPhotoActivity a = photo(Uri.fromFile(photo));
        a.findViewById(R.id.saveTx).performClick();
        assertEquals("文件保存成功！", ShadowToast.getTextOfLatestToast());
        // The photo is copied to a fixed folder on external storage under its own name plus .jpg,
        // byte for byte.
        File saved = new File(Environment.getExternalStorageDirectory(), "beikeshushe/Image/rc_photo_1.jpg");
        assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void photoNotYetDownloadedIsNotSaved() {
        // An http URI means the photo is not on disk yet, so saving only toasts.
        ChatPhotoActivity a = photo(Uri.parse("http://img.readhub.example/chat/1.jpg"));
        a.findViewById(R.id.saveTx).performClick();
        assertEquals("正在下载，请稍后保存！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemMessagesNewestFirst() {
        long now = System.currentTimeMillis();
        // Three hours old; the order message below is ten minutes old, so it lists first.
        MyActivity.messageDao.insert(new SystemMessage("通知", "1", String.valueOf(now - 3 * 3600000L),
                "欢迎加入贝壳书社", "", ""));
        MyActivity.messageDao.insert(new SystemMessage("订单", "2", String.valueOf(now - 10 * 60000L), "", "",
                "{\"buyer_name\":\"海边读者\",\"order_no\":\"D1001\",\"goods\":[{\"goods_name\":\"海边的小书店\",\"number\":\"1\"}]}"));
        MineActivity mine = openMine("13800000001").get();
        mine.findViewById(R.id.messageImg).performClick();
        SystemMessageActivity messages = next(mine, SystemMessageActivity.class);
        ListView list = messages.findViewById(R.id.mylist);
        assertEquals(2, list.getCount());
        assertEquals("交易通知", row(list, 0, R.id.typeTx));
        // The content is built from the JSON's buyer_name, order_no and each goods entry's name
        // and number.
        assertEquals("海边读者 支付了订单\n编号：D1001\n图书：《海边的小书店》×1", row(list, 0, R.id.contentTx));
        assertEquals("10分钟前", row(list, 0, R.id.timeTx));
        // The "通知" type is shown with a different label than the "订单" type above.
        assertEquals("系统通知", row(list, 1, R.id.typeTx));
        assertEquals("欢迎加入贝壳书社", row(list, 1, R.id.contentTx));
    }

    @Test
    public void noSystemMessagesShowsEmptyText() {
        MineActivity mine = openMine("13800000001").get();
        mine.findViewById(R.id.messageImg).performClick();
        SystemMessageActivity messages = next(mine, SystemMessageActivity.class);
        // With no messages stored, the empty text replaces the list.
        assertEquals(View.VISIBLE, messages.findViewById(R.id.noText).getVisibility());
        assertEquals(View.GONE, messages.findViewById(R.id.mylist).getVisibility());
    }

    /** The manifest routes RongIM's conversation intent to the app's own ConversationActivity. */
    static ConversationActivity conversation(Intent view) {
        assertEquals(ConversationActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The conversation screen is built from the same intent the app started.
        return Robolectric.buildActivity(ConversationActivity.class, view).setup().get();
    }

    static ChatPhotoActivity photo(Uri uri) {
        // The photo's URI travels in the "photo" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatPhotoActivity.class).putExtra("photo", uri);
        return Robolectric.buildActivity(ChatPhotoActivity.class, intent).setup().get();
    }

    static String row(ListView list, int position, int id) {
        // Inflates a fresh row view each call, so the text is the adapter's current data at that
        // position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
