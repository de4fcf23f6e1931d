/*
 * Holds one Dialog that shows the dialog_progress layout with no title and a transparent window
 * background. CreateDialog must run before DialogShow or DialogHide, since both use the dialog it
 * sets, and calling it again replaces the earlier dialog without dismissing it.
 */
package com.pelroria.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.pelroria.main.R;

/*
* Creating common progress Dialog
* */
public class ParentEyeProgressDialog {
    Dialog dialog;
    boolean setCancellable = false;

    public void CreateDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Same as the one-argument form, except paramBool decides whether the user can cancel the
     * dialog.
     */
    public void CreateDialog(Context context, boolean paramBool) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.setCancelable(paramBool);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void DialogShow() {
        try {
            // Any exception from show is printed rather than thrown to the caller.
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void DialogHide() {
        dialog.dismiss();
    }


}
