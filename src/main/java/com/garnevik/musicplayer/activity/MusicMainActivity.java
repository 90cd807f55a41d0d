/*
 * Shows Constants.mMediaOptions as a grid of cards; a tap shares the option's title or opens
 * MusicCategoryActivity after writing Constants.optionSelected. Push extras are held as pending
 * values until the resource-load broadcast arrives, and the named option is then opened once. The
 * user manager's auth listener is attached in onStart and removed in onStop. The receiver is
 * registered before loadResource so that the catalogue's broadcast is not missed.
 */
package com.garnevik.musicplayer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;

import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.adapter.MusicOptionsAdapter;
import com.garnevik.musicplayer.utils.ApplicationUserManager;
import com.garnevik.musicplayer.utils.Constants;
import com.garnevik.musicplayer.utils.FunctionUtils;
import com.garnevik.musicplayer.utils.ResourceManager;
import com.garnevik.musicplayer.utils.ViewAction;

/**
 * The start screen: one card per option of the catalogue. A push message's option and category
 * extras open that option's categories once the catalogue is loaded.
 */
public class MusicMainActivity extends BaseActivity {

    private MusicOptionsAdapter adapter;
    private ApplicationUserManager mUserManager;
    /**
     * Option and category names taken from a push message; they wait here until the catalogue is
     * loaded.
     */
    private String pendingOption, pendingCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        // The disclaimer opens on top of this screen on every create until the "agree" flag is
        // true in "app_settings".
        if (!getSharedPreferences("app_settings", MODE_PRIVATE).getBoolean("agree", false)) {
            startActivity(new Intent(this, DisclaimerActivity.class));
        }

        RecyclerView rvMedia = (RecyclerView) findViewById(R.id.rvMedia);
        rvMedia.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.grid_col)));
        // The adapter holds the shared option list itself, so notifyDataSetChanged after loading
        // is enough to show the loaded cards.
        adapter = new MusicOptionsAdapter(this, Constants.mMediaOptions, new MusicOptionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewAction action, int position) {
                if (action == ViewAction.SHARE) {
                    shareOption(position);
                } else {
                    openOption(position, null);
                }
            }
        });
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each card gets the screen height and one column's width; for example, 1080 px across 2
        // columns gives 540.
        adapter.setScreenHW(metrics.heightPixels, metrics.widthPixels / getResources().getInteger(R.integer.grid_col));
        rvMedia.setAdapter(adapter);

        pendingOption = getIntent().getStringExtra(Constants.OPTION_NOTIFICATION);
        pendingCategory = getIntent().getStringExtra(Constants.CATEGORY_NOTIFICATION);

        registerReceiver(resourceLoadReceiver, new IntentFilter(ResourceManager.RESOURCE_LOAD));
        // The user manager is fetched before onStart runs, because onStart uses it.
        mUserManager = ApplicationUserManager.getInstance(this);
        ResourceManager.getInstance().loadResource(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mUserManager.initAuthListener();
    }

    @Override
    protected void onStop() {
        mUserManager.removeAuthListener();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(resourceLoadReceiver);
        mUserManager.destroy();
        super.onDestroy();
    }

    private final BroadcastReceiver resourceLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pending option is cleared before it is opened, so a later broadcast cannot open
            // it again. An index below 0 means the option is not in the catalogue.
            adapter.notifyDataSetChanged();
            if (pendingOption != null) {
                int index = FunctionUtils.getOptionsIndex(Constants.mMediaOptions, pendingOption);
                pendingOption = null;
                if (index >= 0) {
                    openOption(index, pendingCategory);
                }
            }
        }
    };

    private void openOption(int position, String category) {
        // MusicCategoryActivity reads this shared index to choose which option's categories to
        // list.
        Constants.optionSelected = position;
        Intent intent = new Intent(this, MusicCategoryActivity.class);
        // Only an opening from a push message passes a category; a tap passes null, so no focus
        // extra is added.
        if (category != null) {
            intent.putExtra(Constants.CATEGORY_NOTIFICATION, category);
        }
        startActivity(intent);
    }

    private void shareOption(int position) {
        // Shares the option's title as plain text through the system chooser.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, Constants.mMediaOptions.get(position).getTitle());
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }
}
