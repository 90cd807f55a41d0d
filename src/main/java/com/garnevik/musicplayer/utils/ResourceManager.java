package com.garnevik.musicplayer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garnevik.musicplayer.model.MediaCategory;
import com.garnevik.musicplayer.model.UserCredit;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the catalogue into Constants.mMediaOptions once, on a worker thread, and announces it with
 * the com.garnevik.resource_load broadcast. It also keeps the user's credit: the token balance
 * under "balance_token" and the unlocked category ids under "unlocked_catids", both in
 * "app_settings".
 */
public class ResourceManager {
    public static final String RESOURCE_LOAD = "com.garnevik.resource_load";
    private static final String UNLOCKED_CATIDS = "unlocked_catids";

    private static ResourceManager mResourceManager;
    private boolean isLoading;
    private UserCredit mDbUser;

    private ResourceManager() {
    }

    public static synchronized ResourceManager getInstance() {
        if (mResourceManager == null) {
            mResourceManager = new ResourceManager();
        }
        return mResourceManager;
    }

    /**
     * A catalogue already loaded is only announced again; a load in progress is left to finish.
     */
    public void loadResource(Context context) {
        final Context appContext = context.getApplicationContext();
        loadCredit(appContext);
        synchronized (this) {
            if (isLoading) {
                return;
            }
            isLoading = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Constants.mMediaOptions.isEmpty()) {
                    FunctionUtils.loadXMLData(appContext);
                }
                synchronized (ResourceManager.this) {
                    isLoading = false;
                }
                appContext.sendBroadcast(new Intent(RESOURCE_LOAD));
            }
        }).start();
    }

    /**
     * Null until loadResource has run.
     */
    public UserCredit getDbUser() {
        return mDbUser;
    }

    private synchronized void loadCredit(Context context) {
        if (mDbUser != null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        UserCredit credit = new UserCredit();
        credit.setBalance(preferences.getInt(Constants.BALANCE_TOKEN, 0));
        List<Integer> catIds = new ArrayList<>();
        for (String catId : preferences.getString(UNLOCKED_CATIDS, "").split(",")) {
            int id = FunctionUtils.parseWithDefault(catId, -1);
            if (id >= 0) {
                catIds.add(id);
            }
        }
        credit.setCatIds(catIds);
        mDbUser = credit;
    }

    /**
     * Spends the category's price and unlocks it, when the balance covers it. Returns false and
     * changes nothing otherwise.
     */
    public synchronized boolean unlockCategory(Context context, MediaCategory category) {
        loadCredit(context);
        if (mDbUser.getBalance() < category.getAmount()) {
            return false;
        }
        mDbUser.setBalance(mDbUser.getBalance() - category.getAmount());
        if (!mDbUser.getCatIds().contains(category.getCatid())) {
            mDbUser.getCatIds().add(category.getCatid());
        }
        saveCredit(context);
        return true;
    }

    /**
     * Credits tokens that were paid for.
     */
    public synchronized void addTokens(Context context, int tokens) {
        loadCredit(context);
        mDbUser.setBalance(mDbUser.getBalance() + tokens);
        saveCredit(context);
    }

    private void saveCredit(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit();
        editor.putInt(Constants.BALANCE_TOKEN, mDbUser.getBalance());
        editor.putString(UNLOCKED_CATIDS, mDbUser.getCatIds().isEmpty() ? "" : FunctionUtils.intArrayToString(mDbUser.getCatIds()));
        editor.commit();
    }
}
