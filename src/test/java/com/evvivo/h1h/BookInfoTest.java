package com.evvivo.h1h;

import static com.evvivo.h1h.MarketTest.list;
import static com.evvivo.h1h.MarketTest.open;
import static com.evvivo.h1h.MarketTest.row;
import static com.evvivo.h1h.MarketTest.sellersOf;
import static com.evvivo.h1h.MarketTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.evvivo.h1h.view.BookDetailActivity;
import com.evvivo.h1h.view.BookInfoBriefActivity;
import com.evvivo.h1h.view.BookInfoEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Suggest a correction of a book's info. */
public class BookInfoTest extends AppTestBase {

    /**
     * Each hop reads the intent that the previous screen recorded through `next()` and opens it,
     * because nothing is started automatically. The title check makes sure the page belongs to the
     * expected ISBN before the edit icon is followed.
     */
    static BookInfoEditActivity editFromTheBooksPage() {
        login("13800000002");
        row(list(sellersOf("9787000000018"), R.id.mylist), 0).findViewById(R.id.detailImg).performClick();
        BookDetailActivity detail = open(BookDetailActivity.class, next());
        assertEquals("图书名：海边的小书店", text(detail.findViewById(android.R.id.content), R.id.nameTx));
        detail.findViewById(R.id.editImg).performClick();
        return open(BookInfoEditActivity.class, next());
    }

    @Test
    public void suggestACorrectionWithCoverAndSummary() throws Exception {
        BookInfoEditActivity edit = editFromTheBooksPage();
        assertEquals("林青", ((EditText) edit.findViewById(R.id.authorEv)).getText().toString());

        edit.findViewById(R.id.image).performClick();
        // Position 1 is the album entry. Only the position is used, not the item's text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A real 8x8 PNG is written so that the app can decode the file it is given. The picked
        // result then carries this file's Uri.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The visible close icon is taken as the sign that the picked cover is in place. The next
        // line then takes the first upload key, which relies on this being the only upload since
        // the reset.
        waitFor(() -> edit.findViewById(R.id.closeImg).getVisibility() == View.VISIBLE);
        String cover = server.state.uploads.keySet().iterator().next();

        edit.findViewById(R.id.briefRt).performClick();
        Intent briefIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        BookInfoBriefActivity brief = Robolectric.buildActivity(BookInfoBriefActivity.class, briefIntent).setup().get();
        assertEquals("一家小书店和它的读者们。", ((EditText) brief.findViewById(R.id.noticeEt)).getText().toString());
        ((EditText) brief.findViewById(R.id.noticeEt)).setText("海边小书店的四季。");
        brief.findViewById(R.id.completeTx).performClick();
        // The summary screen's result code and intent are passed back to the edit screen. Without
        // this step the summary row would keep the old text.
        shadowOf(edit).receiveResult(briefIntent, shadowOf(brief).getResultCode(), shadowOf(brief).getResultIntent());
        assertEquals("海边小书店的四季。", text(edit.findViewById(android.R.id.content), R.id.briefTx));

        ((EditText) edit.findViewById(R.id.pageEv)).setText("260");
        edit.findViewById(R.id.completeTx).performClick();
        // The test first waits until the edit has been stored, then until the success dialog
        // shows. Both happen after a background reply.
        waitFor(() -> !server.state.bookEdits.isEmpty());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("提交成功", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.titleTx));
        Map<String, String> sent = server.state.bookEdits.get(0);
        assertEquals("9787000000018", sent.get("isbn"));
        assertEquals("260", sent.get("pages"));
        assertEquals("海边小书店的四季。", sent.get("summary"));
        assertEquals(cover, sent.get("image_l"));
        // "2" is the id of the user logged in by `editFromTheBooksPage`.
        assertEquals("2", sent.get("user_id"));
        // Confirming the success dialog is what finishes the edit screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.yellowTx).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void anEmptyTitleIsRefused() {
        BookInfoEditActivity edit = editFromTheBooksPage();
        ((EditText) edit.findViewById(R.id.nameEv)).setText("");
        edit.findViewById(R.id.completeTx).performClick();
        // The refusal comes straight from the click, with no wait. The empty `bookEdits` below
        // confirms that nothing was sent.
        assertEquals("请输入书名", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.bookEdits.isEmpty());
    }

    @Test
    public void leavingTheSummaryAsksFirstAndReturnsNothing() {
        login("13800000002");
        // The screen is opened directly with a "brief" extra, and the text is left unchanged
        // before going back.
        BookInfoBriefActivity brief = Robolectric.buildActivity(BookInfoBriefActivity.class,
                new Intent().putExtra("brief", "旧简介")).setup().get();
        brief.findViewById(R.id.back).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("放弃修改", text(dialog, R.id.titleTx));
        dialog.findViewById(R.id.yellowTx).performClick();
        assertTrue(brief.isFinishing());
        // RESULT_CANCELED means the caller gets nothing back, so its summary stays as it was.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(brief).getResultCode());
    }

    @Test
    public void aTitleOnlyCorrectionKeepsTheStoredSummary() {
        BookInfoEditActivity edit = editFromTheBooksPage();
        ((EditText) edit.findViewById(R.id.nameEv)).setText("海边的小书店（修订版）");
        edit.findViewById(R.id.completeTx).performClick();
        waitFor(() -> !server.state.bookEdits.isEmpty());
        // Only the title was changed, yet the request still carries the summary that was preloaded
        // into the form (the same text shown on the summary screen in the first test).
        assertEquals("一家小书店和它的读者们。", server.state.bookEdits.get(0).get("summary"));
    }
}
