/*
 * Shows a disclaimer as HTML in a scroll view with an agree button, which stores an "agree" flag
 * in the app_settings preferences and closes the screen. Every exit path sets RESULT_OK, so the
 * result code alone does not show whether the user agreed; only the stored flag does. The static
 * isReturn flag is cleared in onCreate and set whenever the screen closes through onBackPressed.
 * D-pad and gamepad keys are mapped to scrolling, agreeing and leaving.
 */
package com.garnevik.musicplayer.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnevik.musicplayer.R;

/**
 * DisclaimerActivity is the disclaimer info activity
 */

public class DisclaimerActivity extends AppCompatActivity {

    private SharedPreferences mPreference;

    Button btnOk;
    ScrollView svContent;
    public static boolean isReturn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.app_name));

        isReturn = false;

        mPreference = getSharedPreferences("app_settings", MODE_PRIVATE);

        btnOk = (Button) findViewById(R.id.btnAgree);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putBoolean("agree", true);
                // commit writes synchronously, so the flag is stored before the screen closes.
                editor.commit();
                setResult(RESULT_OK);
                // Closing through onBackPressed also sets isReturn, so agreeing and backing out
                // both leave it true.
                onBackPressed();
            }
        });
        btnOk.setFocusable(true);
        btnOk.requestFocus();

        svContent = (ScrollView) findViewById(R.id.svContent);
        ((TextView) findViewById(R.id.tvMainContent)).setText(Html.fromHtml(getString(R.string.info_disclaimer)));


    }

    @Override
    public void onBackPressed() {
        isReturn = true;

        setResult(RESULT_OK);
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        setResult(RESULT_OK);
        super.onDestroy();
        mPreference = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true so that handled keys report the event as consumed; only the default branch
        // uses the superclass result.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
                isReturn = true;

                onBackPressed();
                break;
            // Use Up&Down button to scroll content
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // fullScroll jumps to the very end or start of the content rather than moving one
                // step.
                svContent.fullScroll(View.FOCUS_DOWN);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                svContent.fullScroll(View.FOCUS_UP);
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Confirm-type keys act like tapping agree: they store the flag and close the
                // screen.
                btnOk.performClick();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

}
