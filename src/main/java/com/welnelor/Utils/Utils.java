/*
 * Static helpers shared by the screens: debug logging, a progress dialog owned by the caller,
 * fragment navigation inside R.id.container, two-decimal formatting, keyboard hiding and short
 * toasts. Every keyboard helper goes through the private hide method, which needs a window token
 * and the input method service.
 */
package com.welnelor.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.welnelor.jamfuel.R;

import java.util.Locale;

public class Utils {

    /** Bundle keys. */
    public static String DELIVERY_DATA = "delivery_data";
    public static String FUEL_OPTION = "fuel_option";
    public static String IS_ORDER_CLICK_ITEM = "is_order_click_item";

    private static final String TAG = "Utils";

    public static void print(String message) {
        // A null message is logged as the text "null" instead of being passed on as null.
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * The caller creates and keeps the dialog; this replaces any message set on it earlier with
     * the standard wait text.
     */
    public static void showProgressDialog(Context context, ProgressDialog dialog, boolean isCancelable) {
        dialog.setMessage(context.getResources().getString(R.string.progress_please_wait));
        dialog.setCancelable(isCancelable);
        dialog.show();
    }

    public static void dismissProgressDialog(Context context, ProgressDialog dialog) {
        // Calling this on a dialog that is already hidden does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The list scrolls with its parent scroll view instead of on its own.
     */
    public static void setNestedScrolling(RecyclerView recyclerView) {
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Pops the top back-stack entry at once, so the screen under it is shown again before this
     * returns.
     */
    public static void onBackPressed(FragmentActivity activity) {
        // With an empty back stack nothing is popped and the current screen stays.
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Replaces the screen in R.id.container; Back returns to the previous one.
     */
    public static void navigateFrag(FragmentActivity activity, Fragment fragment) {
        // commit is asynchronous, so the new fragment appears after this method returns; the
        // back-stack entry has no name.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Adds the screen on top of the current one in R.id.container, which keeps the screen under it
     * (and its state) alive; Back removes it again.
     */
    public static void navigateFragAdd(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Two decimal places, e.g. 12.5 gives "12.50". Always with a dot, so the text parses back.
     */
    public static String convert2DecimalPlace(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Hides the keyboard now and whenever a touch lands on the layout itself (outside its fields).
     */
    public static void hideSoftKeyboard(final FragmentActivity activity, View view) {
        // Hides at once using the focused view's window, then keeps hiding on every touch of the
        // layout.
        hideKeyBoard(activity);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hide(activity, v.getWindowToken());
                // Returning false leaves the touch unconsumed, so the layout's own click and focus
                // handling still runs.
                return false;
            }
        });
    }

    public static void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view's token still names the activity window, so the
        // keyboard can be hidden.
        hide(activity, focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken());
    }

    /**
     * Same as hideSoftKeyboard, for a layout inside a dialog.
     */
    public static void hideSoftKeyboardDialog(final Dialog dialog, View view) {
        // Unlike hideSoftKeyboard, nothing is hidden at once; only later touches hide the
        // keyboard.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hide(dialog.getContext(), v.getWindowToken());
                return false;
            }
        });
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private static void hide(Context context, IBinder windowToken) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when the service is missing or the view has no window yet.
        if (inputMethodManager != null && windowToken != null) {
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
