/*
 * Attached to one EditText, it rewrites the whole field in afterTextChanged whenever the
 * dash-stripped digits, re-dashed, differ from what is shown.
 */
package com.welnelor.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a phone field as the user types: dashes after the third and sixth digits, so
 * "1234567890" reads "123-456-7890" (the same 3-3-rest form the invoice and profile show).
 * Text holding anything other than digits and dashes, such as an e-mail kept in the phone
 * field, is left as it is.
 */
public class GenericTextWatcher implements TextWatcher {

    private EditText editText;
    private boolean isFormatting = false;

    public GenericTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        if (isFormatting || !text.matches("[0-9-]*")) {
            return;
        }
        // Stripping every dash first makes the result independent of where one was typed or
        // deleted: removing the dash from "123-456" gives "123456", which is turned back into
        // "123-456".
        StringBuilder formatted = new StringBuilder(text.replace("-", ""));
        // The dash at 6 goes in first, while positions still count digits only: "1234567" becomes
        // "123456-7", then "123-456-7"; there is no length cap.
        if (formatted.length() > 6) {
            formatted.insert(6, '-');
        }
        if (formatted.length() > 3) {
            formatted.insert(3, '-');
        }
        if (!formatted.toString().equals(text)) {
            // The replace fires this watcher again; the flag stops that nested pass.
            isFormatting = true;
            editable.replace(0, editable.length(), formatted);
            isFormatting = false;
            // The cursor is put at the end, also when the edit was made in the middle.
            editText.setSelection(editText.getText().length());
        }
    }
}
