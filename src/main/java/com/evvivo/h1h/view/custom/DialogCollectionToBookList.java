/*
 * Runs the collect flow as two background steps, each posting its result back to the UI thread.
 * The first loads the user's lists and the second adds the book. The isbn saved by
 * showCollectDialog is read later by addBook. bookLists is replaced on each load, so onItemClick
 * can tell a list row from the create row by position. One dialog field holds whichever dialog is
 * open, and the click handlers dismiss it.
 */
package com.evvivo.h1h.view.custom;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.BookListDao;
import com.evvivo.h1h.model.BookListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏至书单：lists the user's book lists (booklist.get_list); a tap adds the book to that list
 * (booklist.add_book). With canCreate a last row "新建书单" asks for a name, creates the list
 * (booklist.edit, id "0") and adds the book to it.
 */
public class DialogCollectionToBookList implements View.OnClickListener, AdapterView.OnItemClickListener {

	private MyActivity activity;
	private boolean canCreate;
	private AlertDialog dialog;
	private EditText nameEdit;
	private String isbn;
	private List<BookListInfo> bookLists;

	public DialogCollectionToBookList(MyActivity activity, boolean canCreate) {
		this.activity = activity;
		this.canCreate = canCreate;
	}

	public void showCollectDialog(String isbn) {
		this.isbn = isbn;
		// With no network nothing is loaded and no dialog is shown; only the toast appears.
		if (!activity.isNetworkConnected(activity)) {
			activity.toastMessageNoNet(activity);
			return;
		}
		MyActivity.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				List<BookListInfo> lists = null;
				try {
					lists = BookListDao.getUserList(new BookListInfo());
				} catch (Exception e) {
					e.printStackTrace();
				}
				final List<BookListInfo> loaded = lists;
				// The dialog has to be built on the UI thread, so the loaded lists are handed over
				// with runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLists(loaded);
					}
				});
			}
		});
	}

	/** No lists (or none loaded) leaves only the create row. */
	private void showLists(List<BookListInfo> lists) {
		bookLists = lists == null ? new ArrayList<BookListInfo>() : lists;
		List<String> names = new ArrayList<String>();
		for (BookListInfo list : bookLists) {
			names.add(list.title);
		}
		if (canCreate) {
			names.add("新建书单");
		}
		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_remove_type_book, null);
		ListView listView = (ListView) dialogView.findViewById(R.id.typeList);
		listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.item_dialog_remove_type_book, R.id.typeNameTx, names));
		listView.setOnItemClickListener(this);
		dialogView.findViewById(R.id.closeTx).setOnClickListener(this);
		dialog = new AlertDialog.Builder(activity).setTitle("收藏至书单").setView(dialogView).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		// The create row follows the last list, so with 3 lists positions 0–2 are lists and 3 is
		// create. Without canCreate that row is never added and positions stop at size − 1.
		if (position == bookLists.size()) {
			View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_create_booklist, null);
			((TextView) dialogView.findViewById(R.id.title)).setText("新建书单");
			nameEdit = (EditText) dialogView.findViewById(R.id.titleEv);
			dialogView.findViewById(R.id.closeTx).setOnClickListener(this);
			dialogView.findViewById(R.id.confirmBtn).setOnClickListener(this);
			dialog = new AlertDialog.Builder(activity).setView(dialogView).show();
		} else {
			addBook(bookLists.get(position).id, null);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button adds a book; the close button in either dialog just dismisses.
		if (v.getId() == R.id.confirmBtn) {
			// Only an exactly empty name is refused, and returning here keeps the create dialog
			// open for another try.
			if ("".equals(nameEdit.getText().toString())) {
				activity.toastMessageCenter(activity, "请输入书单名称");
				return;
			}
			addBook(null, nameEdit.getText().toString());
		}
		dialog.dismiss();
	}

	/** Adds the book to the list listId, or to a new list of this title when listId is null. */
	private void addBook(final String listId, final String title) {
		if (!activity.isNetworkConnected(activity)) {
			activity.toastMessageNoNet(activity);
			return;
		}
		MyActivity.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String added = null;
				try {
					BookListInfo info = new BookListInfo();
					info.id = listId;
					// A null listId means a new list: it is saved with id "0" and avatar "0", and
					// editBookList's return value becomes the id that the book is added to.
					if (listId == null) {
						info.id = "0";
						info.title = title;
						info.avatar = "0";
						info.id = BookListDao.editBookList(info);
					}
					// If creating the list returned no id, the add is skipped and added stays
					// null, which leads to the error toast.
					if (info.id != null) {
						info.isbn = isbn;
						added = BookListDao.addBook(info);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Success means addBook returned something. An exception at any step also leaves
				// added null.
				final boolean ok = added != null;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							activity.toastMessage(activity, "收藏成功");
							// The broadcast lets any receiver of this action reload its book
							// lists.
							activity.sendBroadcast(new Intent("action.refreshMyBookList"));
						} else {
							activity.toastMessageError(activity);
						}
					}
				});
			}
		});
	}
}
