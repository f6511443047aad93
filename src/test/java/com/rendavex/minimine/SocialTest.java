/*
 * Checks the intents that the home page's like and follow buttons start. By default they open web
 * addresses; once installSocialApps has run, they open app URIs, one tied to a package and one
 * with a new-task flag. opened clicks a button and takes the intent that click started from the
 * ShadowActivity.
 */
package com.rendavex.minimine;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The like and follow buttons on the home page. */
public class SocialTest extends GameTest {

    private Intent opened(int button) {
        view(button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the intent its own click started.
        return shadow.getNextStartedActivity();
    }

    @Test
    public void likeAndFollowButtonsOpenTheirWebPages() {
        launch();
        assertEquals("http://www.facebook.com/ExampleStudio", opened(R.id.home_facebook_button).getDataString());
        assertEquals("http://instagram.com/ExampleStudio", opened(R.id.home_instagram_button).getDataString());
        assertEquals("https://twitter.com/ExampleStudio", opened(R.id.home_twitter_button).getDataString());
    }

    @Test
    public void withTheAppsInstalledTheButtonsOpenTheApps() {
        installSocialApps();
        launch();
        assertEquals("fb://page/000000000000000", opened(R.id.home_facebook_button).getDataString());
        Intent instagram = opened(R.id.home_instagram_button);
        assertEquals("http://instagram.com/_u/ExampleStudio", instagram.getDataString());
        assertEquals("com.instagram.android", instagram.getPackage());
        Intent twitter = opened(R.id.home_twitter_button);
        assertEquals("twitter://user?screen_name=ExampleStudio", twitter.getDataString());
        // Masking with FLAG_ACTIVITY_NEW_TASK checks only that bit, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, twitter.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
