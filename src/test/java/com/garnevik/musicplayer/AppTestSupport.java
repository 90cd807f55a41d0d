package com.garnevik.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.garnevik.musicplayer.utils.Constants;
import com.garnevik.musicplayer.utils.DownloadManager;
import com.garnevik.musicplayer.utils.ResourceManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests and the launcher: a clean process state, the device's media info, and
 * waiting for the catalogue's worker thread.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Robolectric keeps static fields between tests; the app's singletons start afresh here.
     */
    public static void resetApp() throws Exception {
        Constants.mMediaOptions.clear();
        Constants.mediaCategory = null;
        Constants.mDurations = null;
        Constants.optionSelected = 0;
        setStatic(ResourceManager.class, "mResourceManager", null);
        setStatic(DownloadManager.class, "mFBdm", null);
        InAppBillingService.setPaysForTest(false);
        // Media info is the device's part: every data source plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds, letting worker threads post to it.
     */
    public static void idleUntil(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Waits for the catalogue load that the app started and for its broadcast to be delivered.
     */
    public static void awaitCatalogue() throws InterruptedException {
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return !Constants.mMediaOptions.isEmpty();
            }
        });
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The next start of the given service, passing over those the libraries start.
     */
    public static Intent nextStartedService(Activity activity, Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(service.getName())));
        return intent;
    }

    /**
     * The texts of every shown TextView (buttons included) under the view.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
