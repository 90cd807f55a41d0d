/*
 * Robolectric tests for the start-up path: the main screen and its disclaimer, option cards with
 * share and tap, and the category list with expanding rows and duration choice. They also cover
 * play, which starts the player service and screen, and option equality. The screens hand choices
 * to each other through static fields on Constants (`optionSelected`, `mediaCategory`,
 * `mDurations`), so tests set or reset those before acting and read them afterward. In the test
 * catalogue the two options are Relax and Sleep; under Sleep, row 0 is Delta Sleep and row 1 is
 * Alpha Wind-down, with durations 15 min and 30 min.
 */
package com.garnevik.musicplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;

import com.garnevik.adapter.MusicCategoryAdapter;
import com.garnevik.musicplayer.activity.DisclaimerActivity;
import com.garnevik.musicplayer.activity.MusicCategoryActivity;
import com.garnevik.musicplayer.activity.MusicMainActivity;
import com.garnevik.musicplayer.activity.MusicPlayActivity;
import com.garnevik.musicplayer.model.MediaPlayOptions;
import com.garnevik.musicplayer.services.MPlayerService;
import com.garnevik.musicplayer.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, disclaimer, option cards, share, the category list and playing a row.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndBrowseTest {

    @Before
    public void setUp() throws Exception {
        // No agreement is stored here, so the main screen's first started activity is the
        // disclaimer; tests that don't check it drain it first.
        AppTestSupport.resetApp();
    }

    /**
     * Waits for the catalogue so callers find the option grid already filled.
     */
    private MusicMainActivity startMain() throws Exception {
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        AppTestSupport.awaitCatalogue();
        return main;
    }

    @Test
    public void startShowsOneCardPerOptionAndTheDisclaimerOnce() throws Exception {
        MusicMainActivity main = startMain();
        // Every start-up step of the application ran without throwing.
        assertTrue(ShadowLog.getLogsForTag("MusicPlayer_Free_app").isEmpty());
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rvMedia);
        // Two options in the test catalogue give two cards.
        assertEquals(2, grid.getAdapter().getItemCount());
        List<String> texts = AppTestSupport.visibleTexts(grid);
        assertTrue(texts.contains("Relax"));
        assertTrue(texts.contains("Sleep"));
        // Without a stored agreement, the first screen opened is the disclaimer.
        assertEquals(DisclaimerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit().putBoolean("agree", true).commit();
        MusicMainActivity again = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        // Once the flag is stored, a fresh main screen starts nothing.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void disclaimerAgreeStoresTheFlagAndCloses() {
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        assertTrue(((TextView) disclaimer.findViewById(R.id.tvMainContent)).getText().length() > 0);
        // The gamepad A key counts as agreeing: the screen finishes and stores the flag as true.
        disclaimer.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(disclaimer.isFinishing());
        assertTrue(disclaimer.getSharedPreferences("app_settings", 0).getBoolean("agree", false));
    }

    @Test
    public void shareSendsTheOptionTitle() throws Exception {
        MusicMainActivity main = startMain();
        // Drains the disclaimer start so the next started activity is the share chooser.
        shadowOf(main).getNextStartedActivity();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rvMedia);
        // Position 1 is the Sleep card, so Sleep is the text shared.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent inside its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Sleep", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aCardListsItsCategoriesAndPlayOpensThePlayer() throws Exception {
        MusicMainActivity main = startMain();
        shadowOf(main).getNextStartedActivity();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rvMedia);
        // The card's own surface opens the card it shows.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping a card records its adapter position in the shared static.
        assertEquals(1, Constants.optionSelected);
        shadowOf(main).getNextStartedActivity();
        // Reset to 0 so the next assertion proves the background-image click set it again, not the
        // earlier card tap.
        Constants.optionSelected = 0;
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivBg).performClick();
        Intent categoryIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicCategoryActivity.class.getName(), categoryIntent.getComponent().getClassName());
        assertEquals(1, Constants.optionSelected);

        // The category screen shows option 1, Sleep, whose two categories fill the list.
        MusicCategoryActivity categories = Robolectric.buildActivity(MusicCategoryActivity.class, categoryIntent).setup().get();
        AppTestSupport.awaitCatalogue();
        RecyclerView rows = (RecyclerView) categories.findViewById(R.id.rvCategory);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Sleep", categories.getSupportActionBar().getTitle());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Delta Sleep", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        // The play button is visible on a collapsed row, without expanding it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnActionPlay).getVisibility());

        row.findViewById(R.id.btnActionPlay).performClick();
        // Play both starts the player service with the foreground action and opens the player
        // screen.
        Intent service = AppTestSupport.nextStartedService(categories, MPlayerService.class);
        assertEquals(Constants.ACTION.START_FOREGROUND_ACTION, service.getAction());
        Intent player = shadowOf(categories).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), player.getComponent().getClassName());
        // Category 0 is the tapped row and duration 0 its default first choice, recorded as 15
        // min.
        assertEquals(0, player.getIntExtra("category", -1));
        assertEquals(0, player.getIntExtra("duration", -1));
        assertEquals("15 min", Constants.mDurations.getTitle());

        // The recorded service intent is replayed into a real service; `startCommand(0, 1)` passes
        // flags 0 and start id 1, then the test waits until the player reports running.
        MPlayerService playerService = Robolectric.buildService(MPlayerService.class, service).create().startCommand(0, 1).get();
        AppTestSupport.idleUntil(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return MPlayerService.isPlayerRunning();
            }
        });
        assertTrue(MPlayerService.isRunning());
        Activity play = Robolectric.buildActivity(MusicPlayActivity.class, player).setup().get();
        // The player screen's bar shows the category chosen on the list.
        assertEquals("Delta Sleep", ((TextView) play.findViewById(R.id.tvBarDesc)).getText().toString());
        assertFalse(play.isFinishing());
        // Called by hand to end the service this test started.
        playerService.onDestroy();
    }

    @Test
    public void aRowExpandsAndPlaysTheCheckedDuration() throws Exception {
        // Set before building because no intent is passed and the screen takes its option from
        // this static.
        Constants.optionSelected = 1;
        MusicCategoryActivity categories = Robolectric.buildActivity(MusicCategoryActivity.class).setup().get();
        AppTestSupport.awaitCatalogue();
        RecyclerView rows = (RecyclerView) categories.findViewById(R.id.rvCategory);
        View row = rows.findViewHolderForAdapterPosition(1).itemView;
        ExpandableLinearLayout detail = (ExpandableLinearLayout) row.findViewById(R.id.expDetail);
        RadioGroup durations = (RadioGroup) row.findViewById(R.id.rgDuration);
        // Row 1 offers two durations, with the first checked by default.
        assertEquals(2, durations.getChildCount());
        assertTrue(((RadioButton) durations.getChildAt(0)).isChecked());

        // Tapping the row's content area expands its detail section.
        row.findViewById(R.id.rlContent).performClick();
        assertTrue(detail.isExpanded());
        // Choosing the second radio button makes play use duration index 1, 30 min, instead of the
        // default 15 min.
        durations.getChildAt(1).performClick();
        row.findViewById(R.id.btnActionPlay).performClick();
        assertEquals("Alpha Wind-down", Constants.mediaCategory.getTitle());
        assertEquals("30 min", Constants.mDurations.getTitle());
        assertEquals(1, shadowOf(categories).getNextStartedActivity().getIntExtra("duration", -1));
        // Playing a row also makes it the adapter's focused item.
        assertEquals(1, ((MusicCategoryAdapter) rows.getAdapter()).getFocusedItem());
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void playOnAScrolledListFocusesTheTappedRow() throws Exception {
        Constants.optionSelected = 1;
        MusicCategoryActivity categories = Robolectric.buildActivity(MusicCategoryActivity.class).setup().get();
        AppTestSupport.awaitCatalogue();
        RecyclerView rows = (RecyclerView) categories.findViewById(R.id.rvCategory);
        ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(1, 0);
        // Idling lets the scroll's layout pass run before the first visible position is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition());
        // The tapped row becomes focused and selected even when it is not row 0 of a scrolled
        // list.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnActionPlay).performClick();
        assertEquals(1, ((MusicCategoryAdapter) rows.getAdapter()).getFocusedItem());
        assertEquals("Alpha Wind-down", Constants.mediaCategory.getTitle());
    }

    @Test
    public void optionsEqualIgnoringCaseAreOneInAHashSet() {
        MediaPlayOptions sleep = new MediaPlayOptions();
        sleep.setTitle("Sleep");
        MediaPlayOptions shouted = new MediaPlayOptions();
        shouted.setTitle("SLEEP");
        // Titles that differ only by case count as equal and hash alike, so the set keeps one
        // entry; an option with no title is not equal to a titled one.
        assertEquals(1, new HashSet<>(Arrays.asList(sleep, shouted)).size());
        assertFalse(new MediaPlayOptions().equals(sleep));
    }
}
