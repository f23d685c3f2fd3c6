/*
 * A base screen that owns two shared dialogs for subclasses. One is a blocking progress dialog,
 * shown by showLoading or showProcessing and removed by hideLoading. The other is a
 * SweetAlertDialog, opened by showRequesting, changed in place by updateAlert and removed by
 * hideAlert. Each dialog method locks on the TAG string, and the resources field filled in
 * onCreate supplies their texts, so these helpers work only after onCreate. onDestroy dismisses
 * any dialog still showing.
 */
package com.renrelin.activity;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.R;

import com.afollestad.materialdialogs.MaterialDialog;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Null whenever no loading dialog is showing, since hideLoading clears it after dismissing.
     */
    private MaterialDialog loadingDialog;
    private SweetAlertDialog alertDialog;

    private Resources resources;

    /**
     * Changes only an alert that is currently on screen; otherwise the call does nothing. It also
     * makes the alert cancelable and sets callback to run when the alert is dismissed.
     */
    public void updateAlert(String msg, String detail, int type, DialogInterface.OnDismissListener callback){
        synchronized (BaseActivity.TAG) {
            if(alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.setTitleText(msg);
                    alertDialog.setContentText(detail);
                    alertDialog.changeAlertType(type);
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnDismissListener(callback);
                }
            }
        }
    }

    public void showLoading(String msg) {
        synchronized (BaseActivity.TAG) {
            // A dialog already showing is reused, so repeated calls keep one dialog with its first
            // title. When none is showing, a fresh non-cancelable indeterminate dialog is built.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(msg)
                        .content(resources.getString(R.string.msg_waiting))
                        .progress(true, 0).cancelable(false).canceledOnTouchOutside(false);
                loadingDialog = builder.build();
            }

            loadingDialog.show();
        }
    }

    public void hideLoading() {
        synchronized (BaseActivity.TAG) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // Cleared so the next showLoading builds a new dialog.
                loadingDialog = null;
            }
        }
    }

    public void hideAlert() {
        synchronized (BaseActivity.TAG) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
    }

    public void showProcessing() {
        showLoading(resources.getString(R.string.title_processing));
    }

    public void showRequesting() {
        synchronized (BaseActivity.TAG) {
            if(alertDialog == null || !alertDialog.isShowing()) {
                // Type 5 is passed both here and to changeAlertType below, so a reused alert is
                // switched to the same type.
                alertDialog = new SweetAlertDialog(this, 5);
            }

            // The alert cannot be cancelled while requesting; updateAlert turns cancelling back
            // on.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.setTitleText(resources.getString(R.string.title_requesting));
            alertDialog.setContentText(resources.getString(R.string.msg_waiting));

            alertDialog.changeAlertType(5);
            alertDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled before a subclass runs the rest of its own onCreate, which may call showLoading
        // or showRequesting.
        resources = this.getResources();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed and their references cleared once the screen is destroyed.
        hideLoading();
        hideAlert();
    }

    @SuppressWarnings("ResourceAsColor")
    public void showSnack(View view) {
        // Shows a fixed text. Its CLOSE action runs onBackPressed, so any subclass back handling
        // applies.
        Snackbar.make(view, "This is main activity", Snackbar.LENGTH_LONG)
                .setAction("CLOSE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                .show();
    }

}
