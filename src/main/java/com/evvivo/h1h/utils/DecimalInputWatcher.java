/*
 * Attaches to an EditText and rewrites its text on each change so it reads as an amount with at
 * most two decimals.
 */
package com.evvivo.h1h.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额输入：最多两位小数
 */
public class DecimalInputWatcher implements TextWatcher {
    private final EditText editText;

    private DecimalInputWatcher(EditText editText) {
        this.editText = editText;
    }

    /**
     * Keeps at most two digits after the point, turns a leading "." into "0." and drops a leading
     * "0" that is followed by another digit.
     */
    public static void limitDecimalInput(EditText editText) {
        editText.addTextChangedListener(new DecimalInputWatcher(editText));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        String limited = text;
        // Example: "12.345" becomes "12.34", ".5" becomes "0.5", "05" becomes "5", while "0." is
        // kept since its second character is the point.
        if (limited.contains(".") && limited.length() - 1 - limited.indexOf(".") > 2) {
            limited = limited.substring(0, limited.indexOf(".") + 3);
        }
        if (limited.startsWith(".")) {
            limited = "0" + limited;
        }
        if (limited.length() > 1 && limited.startsWith("0") && limited.charAt(1) != '.') {
            limited = limited.substring(1);
        }
        // setText fires this watcher again; the second pass finds nothing to change, so this check
        // ends the loop, and the cursor is moved to the end.
        if (!limited.equals(text)) {
            editText.setText(limited);
            editText.setSelection(limited.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
