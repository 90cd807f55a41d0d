/*
 * Base activity whose helpers show or hide a modal progress dialog and show a long snackbar.
 * Subclasses may call these from any thread, because each helper posts its work to the UI thread.
 * The activity keeps one dialog reference and dismisses any open dialog before it shows a new one.
 */
package com.garnevik.musicplayer.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void showProgressDialog(final boolean isCancelable, final String msg,
                                   final DialogInterface.OnCancelListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does not show a dialog once the activity is finishing, since its window is
                // closing.
                if (!isFinishing()) {
                    if (progressDialog != null) {
                        // This already runs on the UI thread, so the runOnUiThread call inside
                        // hideProgressDialog runs at once and dismisses the old dialog before the
                        // field is replaced.
                        hideProgressDialog();
                    }

                    // Shows an indeterminate dialog with an empty title; isCancelable decides
                    // whether the user can cancel it.
                    progressDialog = ProgressDialog.show(BaseActivity.this, "", msg,
                            true, isCancelable);
                    if (listener != null) {
                        progressDialog.setOnCancelListener(listener);
                    }
                }
            }
        });
    }

    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If dismiss throws, the exception is printed and the field is not cleared.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showSnackbar(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Anchors the snackbar to the content root, so it works with any subclass layout.
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                        .setActionTextColor(Color.WHITE);
                snackbar.show();
            }
        });
    }

}
