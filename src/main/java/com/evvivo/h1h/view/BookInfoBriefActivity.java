/*
 * Lets the user edit a book's brief text, prefilled from the "brief" extra, and hands the text
 * back in the "notice" extra when complete is tapped. A counter shows how many of 600 characters
 * remain. The back icon and the back key both ask for confirmation through RemindDialog before the
 * screen closes.
 */
package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.view.custom.RemindDialog;

/*****************************************************************
 **
 ** @Package:	com.evvivo.h1h.view
 ** @Description:	编辑图书简介
 **
 ******************************************************************/
public class BookInfoBriefActivity extends MyActivity implements RemindDialog.RemindDialogListener {
    /**
     * 控件
     */
    private ImageView backImg;
    private TextView completeText;
    private EditText noticeEdit;
    private TextView remainText;
    private RemindDialog confirmDialog;

    /**
     * 初始化控件
     */
    private void onGroupMoreClick() {
        backImg = (ImageView) findViewById(R.id.back);
        noticeEdit = (EditText) findViewById(R.id.noticeEt);
        // Focus is requested and the soft keyboard is asked to open, so typing can start without
        // tapping the field.
        noticeEdit.setFocusable(true);
        noticeEdit.setFocusableInTouchMode(true);
        noticeEdit.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) noticeEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(noticeEdit, 2);
        inputManager.toggleSoftInput(2, 1);

        completeText = (TextView) findViewById(R.id.completeTx);
        remainText = (TextView) findViewById(R.id.remainTx);
        backImg.setOnClickListener(this);
        completeText.setOnClickListener(this);
        noticeEdit.addTextChangedListener(new TextWatcher() {
            // Set in onTextChanged, which runs before afterTextChanged for the same edit, so it
            // holds the current text when the counter updates.
            private CharSequence lastText;

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lastText = charSequence;
            }

            public void afterTextChanged(Editable editable) {
                // The remaining count is 600 minus the current length; for example, a 45-character
                // brief shows 555.
                remainText.setText(600 - lastText.length() + "");
            }
        });
    }

    /**
     * 加载简介
     */
    private void loadBrief() {
        // Both back paths use confirmDialog. onCreate runs this right after view setup, before any
        // click can arrive.
        confirmDialog = new RemindDialog();
        confirmDialog.setListener(this);
        // Setting the text fires the watcher, so the counter starts from the incoming brief's
        // length; the cursor is then placed at the end.
        noticeEdit.setText(getIntent().getStringExtra("brief"));
        noticeEdit.setSelection(noticeEdit.getText().length());
    }

    /**
     * 确认弹窗
     */
    public void onBlackClick(AlertDialog dialog) {
        // Cancelling keeps the user on the edit screen.
        dialog.cancel();
    }

    public void onYellowClick(AlertDialog dialog) {
        dialog.cancel();
        // Confirming drops the edit and leaves the screen.
        finish();
    }

    /**
     * 点击事件
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                confirmDialog.show(this, "放弃修改", "退出并放弃修改？", "取消", "退出");
                break;
            case R.id.completeTx: {
                Intent intent = new Intent();
                intent.putExtra("notice", noticeEdit.getText().toString());
                // The caller (request code 11) reads RESULT_OK and the "notice" extra. Leaving
                // through the dialog finishes without setting any result.
                setResult(RESULT_OK, intent);

                finish();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info_brief);
        onGroupMoreClick();
        loadBrief();
    }

    /**
     * 返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and shows the same confirmation as the back icon; other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmDialog.show(this, "放弃修改", "退出并放弃修改？", "取消", "退出");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
