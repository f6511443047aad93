/*
 * Checks the popup ad countdown: no ad before it runs out, an ad shown while the frenzy reads as
 * paused, then a countdown restarted at 179 s and the frenzy running again. watchPopupAds reads
 * the static interstitial callbacks from Appodeal by reflection after launch. It replaces them
 * with a dynamic proxy that records the frenzy-paused text on each onInterstitialShown and
 * forwards every call to the callbacks it replaced.
 */
package com.rendavex.minimine;

import android.view.View;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.rendavex.minimine.singletons.StorageManager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The popup ad's countdown, the ad itself, and the frenzy it pauses. */
public class PopupAdTest extends GameTest {

    /** What the game showed at each moment the ad stand-in reported a popup ad shown. */
    private final List<String> shown = new ArrayList<>();

    private void watchPopupAds() throws Exception {
        Field field = Appodeal.class.getDeclaredField("interstitialCallbacks");
        field.setAccessible(true);
        // The field is static, hence get(null); it holds whatever the game registered before this
        // call.
        final InterstitialCallbacks game = (InterstitialCallbacks) field.get(null);
        field.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{InterstitialCallbacks.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onInterstitialShown")) {
                        View paused = activity.findViewById(R.id.frenzy_paused_text_view);
                        // Records an empty string when the paused label is absent, so an ad shown
                        // outside a frenzy still adds an entry.
                        shown.add(paused == null ? "" : text(activity.getWindow().getDecorView(), R.id.frenzy_paused_text_view));
                    }
                    // Every call is passed on, so the game still reacts to the ad as it would
                    // unwatched.
                    return method.invoke(game, args);
                }));
    }

    private String nextPopup() {
        return text(activity.getWindow().getDecorView(), R.id.nextpopup_textview);
    }

    @Test
    public void countdownShowsAdAndRestartsPausingAndResumingTheFrenzy() throws Exception {
        newGame();
        // The countdown starts at 3 s, and the frenzy is already running with 10 s until its next
        // change.
        StorageManager.setTimeUntilNextPopupMillis(3000);
        StorageManager.setMineFrenzyIsUnlocked(true);
        StorageManager.setCurrentlyInMineFrenzy(true);
        StorageManager.setMillisUntilMineFrenzy(10000);
        launch();
        watchPopupAds();
        // After 2.8 s the label already rounds to 0, yet no ad has been shown.
        play(2800);
        assertTrue(shown.isEmpty());
        assertEquals("Next popup ad in: 0  ", nextPopup());

        // Another 400 ms passes the 3 s mark: one ad is shown while the frenzy reads as paused,
        // and the countdown restarts.
        play(400);
        assertEquals(Collections.singletonList("FRENZY PAUSED"), shown);
        assertEquals("Next popup ad in: 179  ", nextPopup());
        long frenzyLeft = StorageManager.millisUntilMineFrenzy();
        play(1000);
        assertNull(activity.findViewById(R.id.frenzy_paused_text_view));
        assertTrue(StorageManager.currentlyInMineFrenzy());
        // The frenzy's time dropped by exactly the 1,000 ms played, so it runs again once the ad
        // is done.
        assertEquals(frenzyLeft - 1000, StorageManager.millisUntilMineFrenzy());
    }
}
