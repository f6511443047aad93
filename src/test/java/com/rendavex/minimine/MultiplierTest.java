/*
 * Checks the multiplier through the panel opened from the top menu. There, the notification switch
 * adds one, the banner-ads switch refuses to turn off, and the video button triples the multiplier
 * for four hours, up to a 20-hour limit. It also checks GameUtilities directly, with the options
 * set in StorageManager.
 */
package com.rendavex.minimine;

import android.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;

import com.rendavex.minimine.helpers.GameUtilities;
import com.rendavex.minimine.layouts.ActionLayout;
import com.rendavex.minimine.singletons.StorageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The multiplier panel and its video booster; GameUtilities' multipliers. */
public class MultiplierTest extends GameTest {
    /**
     * An hour in milliseconds, used for the video booster limit.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private ActionLayout openPanel() {
        view(R.id.topmenu_multi_button).performClick();
        advance(500);
        // The panel is the first child of the holder, 500 ms after the click.
        return (ActionLayout) ((ViewGroup) view(R.id.main_action_layout_holder)).getChildAt(0);
    }

    private String multiplier() {
        return text(activity.getWindow().getDecorView(), R.id.multi_text_view);
    }

    @Test
    public void notificationsSwitchRaisesMultiplierAndAdSwitchRefusesOff() {
        launch();
        ActionLayout panel = openPanel();
        // The multiplier is 5 at launch; the switch in row 1 raises it to 6.
        assertEquals("5", multiplier());

        panel.getLayoutAtIndex(1).findViewById(R.id.action_list_switch).performClick();
        assertEquals("6", multiplier());
        assertEquals("Multiplier: 6", text(panel, R.id.action_title_text_view));

        SwitchCompat banner = panel.getLayoutAtIndex(2).findViewById(R.id.action_list_switch);
        banner.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This cannot be changed at this time", shadowOf(dialog).getMessage().toString());
        // The dialog refuses the change: the switch stays checked and the multiplier stays 6.
        assertTrue(banner.isChecked());
        assertEquals("6", multiplier());
    }

    @Test
    public void watchedVideoAddsFourHoursAndTriplesUntilTheLimit() {
        launch();
        ActionLayout panel = openPanel();
        panel.getLayoutAtIndex(4).findViewById(R.id.action_list_image_button).performClick();
        advance(1000);
        // The booster triples 5 to 15; a second into its four hours, the row shows 03:59:59.
        assertEquals("15", multiplier());
        assertEquals("03:59:59", text(panel.getLayoutAtIndex(4), R.id.action_list_video_boost_text_view));

        long limit = StorageManager.gameTimeMillis() + 20 * HOUR;
        // The booster end is set 20 h past game time, the limit, so another video is refused and
        // the end time is left unchanged.
        StorageManager.setVideoBoostEndTimeMillis(limit);
        panel.getLayoutAtIndex(4).findViewById(R.id.action_list_image_button).performClick();
        advance(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have already reached the video booster limit for now. Please try again when your booster has less than 20 hours left.",
                shadowOf(dialog).getMessage().toString());
        assertEquals(limit, StorageManager.videoBoostEndTimeMillis());
    }

    @Test
    public void multipliersAddForEachOptionAndTripleWithTheBoost() {
        newGame();
        StorageManager.setBannerAdsOn(false);
        StorageManager.setInterstitialAdsOn(false);
        assertEquals(2, GameUtilities.currentMultiplier());
        StorageManager.setPushNotificationsOn(true);
        assertEquals(3, GameUtilities.currentMultiplier());
        StorageManager.setBannerAdsOn(true);
        StorageManager.setInterstitialAdsOn(true);
        // The base is 2 with every option off; notifications add 1, and the two ad options
        // together add 3.
        assertEquals(6, GameUtilities.currentMultiplier());
        StorageManager.setGameTimeMillis(1000);
        StorageManager.setVideoBoostEndTimeMillis(1001);
        // The boost counts only while its end is after game time: an end of 1001 triples 6 to 18,
        // while an end of 1000 does not.
        assertEquals(18, GameUtilities.currentMultiplier());
        StorageManager.setVideoBoostEndTimeMillis(1000);
        assertEquals(6, GameUtilities.currentMultiplier());

        StorageManager.setMultiplier("50");
        assertEquals("6", GameUtilities.currentVideoAdRewardTrueValue());
        // The reward's true value is 6; with bonuses it is 36, which is 6 times the current
        // multiplier of 6.
        assertEquals("36", GameUtilities.currentVideoAdRewardTrueValueWithMultiplierBonuses());
    }
}
