/*
 * Drives the top menu's coins and crystals panels and crystal purchases against the billing
 * service each test sets up: the default one, SigningStore, or none. The panel helpers read the
 * last child of the action layout holder and then its title, its rows or one row's button. The
 * coins test spends crystals on an hour of mining and follows the not-enough-crystals dialog to
 * the crystals panel. The purchase tests check the listed order, that a refused purchase pays
 * nothing, and which product names get credited.
 */
package com.rendavex.minimine;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.rendavex.minimine.singletons.InAppBillingManager;
import com.rendavex.minimine.singletons.StorageManager;
import com.rendavex.minimine.views.AutoTextSizeTextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The coins panel, the crystals panel and crystal purchases. */
public class StoreTest extends GameTest {

    /** The panel shown last (one closing may still be fading out beneath it). */
    private ViewGroup panel() {
        ViewGroup holder = view(R.id.main_action_layout_holder);
        // On an empty holder getChildAt(-1) returns null, and the helpers that call panel() would
        // then fail.
        return (ViewGroup) holder.getChildAt(holder.getChildCount() - 1);
    }

    private String panelTitle() {
        return ((TextView) panel().findViewById(R.id.action_title_text_view)).getText().toString();
    }

    private ViewGroup panelRows() {
        return panel().findViewById(R.id.action_main_layout);
    }

    /**
     * One list of texts per row, in the order the rows appear.
     */
    private List<List<String>> panelTexts() {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < panelRows().getChildCount(); i++) {
            rows.add(texts(panelRows().getChildAt(i)));
        }
        return rows;
    }

    private View rowButton(int row) {
        return panelRows().getChildAt(row).findViewById(R.id.action_list_button);
    }

    /**
     * xhdpi gives a scale of 2, which the 20 px text-size check relies on.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void coinsPanelSpendsCrystalsOnHoursOfMiningAndAsksForMoreWhenShort() {
        newGame();
        // Seventy-five crystals pay for the first row (10) but leave too few for the second
        // purchase below.
        StorageManager.setCrystals(75);
        launch();

        view(R.id.topmenu_coins_button).performClick();
        advance(500);
        assertEquals("Coins", panelTitle());
        assertEquals(Arrays.asList("1 hour of mining, instantly", "(Cost: 10 crystals)", "Buy"), texts(panelRows().getChildAt(0)));
        // The explanation below the rows is 10 dp: 20 px on this 2x screen.
        TextView explanation = null;
        for (int i = 0; i < panelRows().getChildCount(); i++) {
            // If several rows are AutoTextSizeTextView, the last one is kept.
            if (panelRows().getChildAt(i) instanceof AutoTextSizeTextView) {
                explanation = (TextView) panelRows().getChildAt(i);
            }
        }
        assertEquals(20f, explanation.getTextSize(), 0);

        // One hour on the first mine: 450 runs of 8 s paying 5 coins, x10, x100 during the tutorial.
        rowButton(0).performClick();
        assertEquals("Are you sure you want to spend 10 Crystals to earn 2,250,000 coins instantly?", dialogMessage());
        tapDialogYes();
        // 75 − 10 = 65 crystals left after the confirmed purchase.
        assertEquals("65", text(R.id.crystal_text_view));
        assertEquals("2,250,000", text(R.id.coins_text_view));

        // The second row's purchase is confirmed, but with 65 crystals the game answers with the
        // not-enough dialog instead.
        rowButton(1).performClick();
        tapDialogYes();
        assertEquals("Not Enough Crystals\n\nWould you like to get some crystals now?", dialogMessage());
        // Yes on that dialog opens the Crystals panel, and neither balance changes.
        tapDialogYes();
        advance(500);
        assertEquals("Crystals", panelTitle());
        assertEquals(65, StorageManager.crystals());
        assertEquals("2,250,000", text(R.id.coins_text_view));
    }

    @Test
    public void crystalsPanelListsTheStoresProductsAndAPurchaseEndsUnpaid() {
        launch();
        // With the default billing service the crystal count shows and the chisel is hidden.
        assertEquals(View.VISIBLE, view(R.id.crystal_text_view).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.chisel_image_view).getVisibility());
        assertEquals("0", text(R.id.crystal_text_view));

        // The touch at (10, 10) lands inside the crystals area of the top menu.
        touch(view(R.id.topmenu_crystals_constraint_layout), 10, 10);
        advance(500);
        assertEquals("Crystals", panelTitle());
        assertEquals(Arrays.asList(
                Arrays.asList("Handful of Crystals", "(+50 crystals)", "$0.99"),
                Arrays.asList("Pouch of Crystals", "(+120 crystals)", "$1.99"),
                Arrays.asList("Sack of Crystals", "(+300 crystals)", "$3.99"),
                Arrays.asList("Chest of Crystals", "(+700 crystals)", "$7.99")), panelTexts());

        rowButton(2).performClick();
        advance(100);
        // Buying the third row starts no intent sender request, and nothing is credited.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals("0", text(R.id.crystal_text_view));
        assertEquals(0, StorageManager.crystals());
    }

    @Test
    public void onlyPurchasesTheLibraryAcceptsAreCreditedInTheListedOrder() throws Exception {
        // Set before launch, so the game lists products from SigningStore.
        billingService = new SigningStore();
        launch();
        touch(view(R.id.topmenu_crystals_constraint_layout), 10, 10);
        advance(500);
        // Listed backwards with a retired product among them, the rows keep the game's order.
        assertEquals(4, panelRows().getChildCount());
        assertEquals(Arrays.asList("Handful of Crystals", "(+50 crystals)", "$0.99"), panelTexts().get(0));
        assertEquals(Arrays.asList("Chest of Crystals", "(+700 crystals)", "$7.99"), panelTexts().get(3));

        // The service's answer carries a signature the licence check cannot accept.
        rowButton(1).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The request code of the buy intent started for row 1 is the one the result must answer.
        int requestCode = shadow.getLastIntentSenderRequest().requestCode;
        Intent result = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"crystals_2\",\"purchaseToken\":\"token\",\"purchaseState\":0}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // The library checks and reports at once; the clock is left alone while the store is in front.
        shadow.callOnActivityResult(requestCode, Activity.RESULT_OK, result);
        // The purchase answered with RESPONSE_CODE 0 still credits nothing, because its signature
        // is refused.
        assertEquals("0", text(R.id.crystal_text_view));

        // Reads the activity's private billing manager so purchases can be reported to it
        // directly.
        InAppBillingManager billing = field(activity, "inAppBillingManager");
        billing.onProductPurchased("crystals_retired", null);
        billing.onProductPurchased("crystals_2", null);
        // The retired name credits nothing; crystals_2 credits 120, the Pouch's amount.
        assertEquals("120", text(R.id.crystal_text_view));
        assertEquals(120, StorageManager.crystals());
    }

    @Test
    public void withoutBillingTheChiselStandsInAndNeitherPanelOpens() {
        // With no billing service the chisel replaces the crystal count.
        billingService = null;
        launch();
        assertEquals(View.VISIBLE, view(R.id.chisel_image_view).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.crystal_text_view).getVisibility());

        touch(view(R.id.topmenu_crystals_constraint_layout), 10, 10);
        View coins = view(R.id.topmenu_coins_button);
        touch(coins, coins.getWidth() / 2f, coins.getHeight() / 2f);
        advance(500);
        // Neither touch opens a panel, so the holder is not shown.
        assertFalse(view(R.id.main_action_layout_holder).isShown());
    }

    /**
     * Tests only: a Play service that lists its products backwards with a retired one among them,
     * as the real service may, and hands out a buy intent for any of them.
     */
    static class SigningStore extends PlayBillingStandIn {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            // Takes the parent's details, reverses them, then inserts at index 1 a copy of the new
            // first entry with crystals_4 renamed crystals_retired.
            Bundle bundle = super.getSkuDetails(apiVersion, packageName, type, skusBundle);
            ArrayList<String> details = bundle.getStringArrayList("DETAILS_LIST");
            Collections.reverse(details);
            details.add(1, details.get(0).replace("crystals_4", "crystals_retired"));
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Answers any product with RESPONSE_CODE 0 and a PendingIntent for the purchase
            // action. The game then starts an intent sender request whose result the test delivers
            // by hand.
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                    RuntimeEnvironment.getApplication(), 0, new Intent("com.android.vending.billing.PURCHASE"), 0));
            return bundle;
        }
    }
}
