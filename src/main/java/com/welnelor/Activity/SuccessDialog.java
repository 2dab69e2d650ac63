/*
 * Confirmation dialog that shows itself from the constructor. Its OK button is the only way to
 * close it. A press dismisses the dialog and then calls onSuccessOk on the given ISuccessDialog,
 * in that order.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.welnelor.callback.ISuccessDialog;
import com.welnelor.jamfuel.R;

/**
 * Shown once an order is placed. OK closes it and tells the ISuccessDialog.
 */
class SuccessDialog extends Dialog {

    private ISuccessDialog iSuccessDialog;

    SuccessDialog(Context context, ISuccessDialog iSuccessDialog) {
        super(context);
        this.iSuccessDialog = iSuccessDialog;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_success);
        // Only OK closes it, so the way home is always taken.
        setCancelable(false);
        findViewById(R.id.btn_success_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before the callback, so it is already gone when the
                // callback replaces the screens.
                iSuccessDialog.onSuccessOk();
            }
        });
    }
}
