/*
 * Drives the token flow through the screens under Robolectric. Each test stores a starting balance
 * under "balance_token" in the "app_settings" preferences, opens MusicCategoryActivity, clicks the
 * priced Beta Focus row's download button, and runs the resulting OptionChooserActivity by hand,
 * delivering its result back to the category activity. Spending and a too-small balance are judged
 * by the stored balance, the "unlocked_catids" string and which row buttons are visible. Buying
 * continues into ProductChooserActivity, whose result is delivered twice: first unpaid, then after
 * the billing service is set to pay. openRelax must run before betaRow or chooseOption, because it
 * assigns activity and rows.
 */
package com.garnevik.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.garnevik.musicplayer.activity.MusicCategoryActivity;
import com.garnevik.musicplayer.activity.OptionChooserActivity;
import com.garnevik.musicplayer.activity.ProductChooserActivity;
import com.garnevik.musicplayer.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tokens: a priced row is unlocked with tokens, and tokens are bought through billing.
 */
@RunWith(RobolectricTestRunner.class)
public class TokensTest {
    private SharedPreferences settings;
    private MusicCategoryActivity activity;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        // optionSelected is static, so it is set back to 0 before every test; otherwise a value
        // left by an earlier test would carry over.
        Constants.optionSelected = 0;
        // This is the same preferences file that the tests seed and later read back. Mode 0 is
        // MODE_PRIVATE.
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0);
    }

    private void openRelax(int balance) throws Exception {
        // commit() writes synchronously, so the balance is already stored when the activity is
        // built on the next line.
        settings.edit().putInt("balance_token", balance).commit();
        activity = Robolectric.buildActivity(MusicCategoryActivity.class).setup().get();
        AppTestSupport.awaitCatalogue();
        rows = (RecyclerView) activity.findViewById(R.id.rvCategory);
    }

    /**
     * Beta Focus, the priced row, sorts last.
     */
    private View betaRow() {
        // The title check makes a change in sort order fail here, rather than clicking the wrong
        // row.
        View row = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Beta Focus", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        return row;
    }

    private Intent chooseOption(String title) {
        betaRow().findViewById(R.id.btnDownload).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptionChooserActivity.class.getName(), request.getComponent().getClassName());
        // The category extra equals the row's adapter position, 2, while the unlock stored after
        // spending is "3".
        assertEquals(50, request.getIntExtra(Constants.PURCHASE_TOKEN, 0));
        assertEquals(2, request.getIntExtra(Constants.CATEGORY_SELECTED, -1));

        // Robolectric only records started intents, so the chooser is built here from the recorded
        // request.
        Activity chooser = Robolectric.buildActivity(OptionChooserActivity.class, request).setup().get();
        RecyclerView options = (RecyclerView) chooser.findViewById(R.id.rvProduct);
        // Each earn row shows its provider.
        View tapjoy = options.findViewHolderForAdapterPosition(4).itemView;
        assertEquals(chooser.getString(R.string.earn_token_tapjoy), ((TextView) tapjoy.findViewById(R.id.tvDetail)).getText().toString());
        // The loop clicks the first row whose title matches. If no row matches, nothing is clicked
        // and the finishing check below fails.
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            View option = options.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) option.findViewById(R.id.tvTitle)).getText().toString().equals(title)) {
                option.performClick();
                break;
            }
        }
        assertTrue(chooser.isFinishing());
        // Hands the chooser's result code and intent to the category activity for the original
        // request. Idling the main looper then runs any posted work before the caller asserts.
        shadowOf(activity).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Returns null unless handling the result started another activity, as the buy option does
        // with ProductChooserActivity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void spendingEnoughTokensUnlocksTheRow() throws Exception {
        openRelax(80);
        assertEquals("Unlock for 50 tokens", ((TextView) betaRow().findViewById(R.id.tvToken)).getText().toString());
        assertEquals(View.GONE, betaRow().findViewById(R.id.btnActionPlay).getVisibility());

        // With 80 tokens against a price of 50, the expected balance afterwards is 80 - 50 = 30.
        chooseOption("Relax");
        assertEquals(30, settings.getInt("balance_token", -1));
        assertEquals("3", settings.getString("unlocked_catids", ""));
        assertEquals(View.VISIBLE, betaRow().findViewById(R.id.btnActionPlay).getVisibility());
        assertEquals(View.GONE, betaRow().findViewById(R.id.btnDownload).getVisibility());
    }

    @Test
    public void tooSmallABalanceChangesNothing() throws Exception {
        // A balance of 20 is below the price of 50, so the message is formatted with 20 and 50 and
        // nothing is spent.
        openRelax(20);
        chooseOption("Relax");
        assertEquals(20, settings.getInt("balance_token", -1));
        assertEquals("", settings.getString("unlocked_catids", ""));
        assertEquals(View.VISIBLE, betaRow().findViewById(R.id.btnDownload).getVisibility());
        assertTrue(AppTestSupport.visibleTexts(activity.getWindow().getDecorView()).contains(
                activity.getString(R.string.insufficient_balance, 20, 50)));
    }

    @Test
    public void buyListsThePacksAndAnUnpaidPurchaseLeavesTheBalance() throws Exception {
        openRelax(0);
        Intent productRequest = chooseOption(activity.getString(R.string.buy_token));
        assertEquals(ProductChooserActivity.class.getName(), productRequest.getComponent().getClassName());

        Activity products = Robolectric.buildActivity(ProductChooserActivity.class, productRequest).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView packs = (RecyclerView) products.findViewById(R.id.rvProduct);
        List<String> texts = AppTestSupport.visibleTexts(packs);
        // The list is passed as the failure message so that a miss shows the texts actually found.
        // The $3.99 price is the billing catalogue's price for tokens_500.
        assertTrue(texts.toString(), texts.contains("500 tokens") && texts.contains("$3.99"));

        // The second pack is the one clicked; the balance of 500 after the paid delivery confirms
        // it is the 500-token pack.
        packs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnAction).performClick();
        shadowOf(activity).receiveResult(productRequest, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The billing service's purchase() answers USER_CANCELED until setPaysForTest(true) is
        // called, so the balance stays at 0.
        assertEquals(0, settings.getInt("balance_token", -1));
        assertTrue(AppTestSupport.visibleTexts(activity.getWindow().getDecorView()).contains(
                activity.getString(R.string.purchase_failed, "The purchase was not paid.")));

        InAppBillingService.setPaysForTest(true);
        // The same result is delivered a second time. With paying switched on, the balance rises
        // from 0 to 500.
        shadowOf(activity).receiveResult(productRequest, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(500, settings.getInt("balance_token", -1));
    }
}
