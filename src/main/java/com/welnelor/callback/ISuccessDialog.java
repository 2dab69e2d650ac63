/*
 * One callback with no arguments, called once the dialog is acknowledged.
 */
package com.welnelor.callback;

/**
 * Told when the user confirms the "order placed" dialog.
 */
public interface ISuccessDialog {
    void onSuccessOk();
}
