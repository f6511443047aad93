/*
 * Checks the state a fresh launch creates: ten mines with only the first open, Earth, the pick and
 * task lists, and sound muted. It then checks that the mute button controls the looping home
 * music, and that the player is released when the activity is destroyed. Paging is covered too:
 * the start-mining button, swipes that stop at the first locked mine, taps on the stage-select
 * strip, the back button and skipping sacrificed mines. Stored stages are edited through
 * StorageManager before launch.
 */
package com.rendavex.minimine;

import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.StorageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new game, the home page's music switch and moving between the pages. */
public class HomeAndPagesTest extends GameTest {

    @Test
    public void newGameStartsOnEarthWithTheFirstOfTenMinesOpen() {
        // There is no newGame call here: the launch itself creates the stored game being checked.
        launch();

        List<Stage> stages = StorageManager.stages();
        assertEquals(10, stages.size());
        for (Stage stage : stages) {
            // Only mine 1 is open; every other stage is locked.
            assertEquals(stage.stageNumber == 1, stage.isUnlocked);
        }
        assertEquals("Earth", text(R.id.planet_text_view));
        RecyclerView picks = view(R.id.picks_recycler_view);
        assertEquals("Standard Pick", text(picks.getChildAt(0), R.id.list_item_pick_name_text_view));
        assertEquals("Mercury Pick", text(picks.getChildAt(1), R.id.list_item_pick_name_text_view));
        assertEquals("Locked", text(picks.getChildAt(1), R.id.list_item_pick_powers_title_text_view));
        RecyclerView tasks = view(R.id.tasks_recycler_view);
        assertEquals("Tap 750 times", text(tasks.getChildAt(1), R.id.list_item_task_top_text_view));
        assertTrue(StorageManager.muted());
        // While muted, the button shows the unmute drawable, the action a click would take.
        assertEquals(R.drawable.unmute_audio, muteIcon());
    }

    @Test
    public void theMuteButtonSwitchesTheMusicOnAndOff() throws Exception {
        launch();

        MediaPlayer music = field(pager().getHomeLayout(), "musicPlayer");
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        // Muted music still plays and loops, at volume 0 rather than stopped.
        assertEquals(0f, shadowOf(music).getLeftVolume(), 0);

        view(R.id.mute_button).performClick();
        assertFalse(StorageManager.muted());
        assertEquals(R.drawable.mute_audio, muteIcon());
        // Unmuting sets both channels to 0.3; muting again returns them to 0.
        assertEquals(0.3f, shadowOf(music).getLeftVolume(), 0);
        assertEquals(0.3f, shadowOf(music).getRightVolume(), 0);

        view(R.id.mute_button).performClick();
        assertTrue(StorageManager.muted());
        assertEquals(R.drawable.unmute_audio, muteIcon());
        assertEquals(0f, shadowOf(music).getRightVolume(), 0);

        // Destroying the activity leaves the home page's player in the END state that a released
        // player reaches.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void startMiningSwipesTheStripAndBackMoveBetweenPages() {
        newGame();
        List<Stage> stages = StorageManager.stages();
        // With mines 1 and 2 open, mine 3 is the first locked one, which is where forward swipes
        // stop.
        stages.get(1).isUnlocked = true;
        StorageManager.setStages(stages);
        launch();

        view(R.id.start_mining_button).performClick();
        settle();
        assertPage(1, "Coal");
        swipeLeft();
        assertPage(2, "Copper");
        swipeLeft();
        assertPage(3, "Tin"); // the first locked mine
        swipeLeft();
        assertPage(3, "Tin"); // and no further
        swipeRight();
        assertPage(2, "Copper");

        tapStrip(1);
        assertPage(1, "Coal");
        // Button 4 sits behind locked mine 3, so the pager stays on page 1.
        tapStrip(4); // a mine behind a locked one cannot be picked
        assertPage(1, "Coal");
        tapStrip(3);
        assertPage(3, "Tin");

        // Back from a mine returns to the home page, page 0, instead of finishing the activity.
        activity.onBackPressed();
        settle();
        assertEquals(0, pager().getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sacrificedMinesAreSkipped() {
        newGame();
        List<Stage> stages = StorageManager.stages();
        for (int i = 0; i < 6; i++) {
            stages.get(i).isUnlocked = true;
        }
        // Mine 1 is sacrificed, so start mining lands on page 2, and swiping right from there goes
        // straight home, skipping page 1.
        stages.get(0).isSacrificed = true;
        StorageManager.setStages(stages);
        launch();

        view(R.id.start_mining_button).performClick();
        settle();
        assertPage(2, "Copper");
        swipeRight();
        assertEquals(0, pager().getCurrentItem());
        swipeLeft();
        assertPage(2, "Copper");
    }

    private int muteIcon() {
        // Reads which drawable resource the button's background was created from.
        return shadowOf(view(R.id.mute_button).getBackground()).getCreatedFromResId();
    }

    private void assertPage(int page, String mine) {
        assertEquals(page, pager().getCurrentItem());
        assertEquals(mine, text(stage(), R.id.stage_layout_stage_name_text_view));
    }

    /** A finger on the stage-select strip of the current page, over the button for that page. */
    private void tapStrip(int page) {
        View strip = pager().getStageSelectLayout();
        assertTrue(strip.isShown());
        View button = ((ViewGroup) strip.findViewById(R.id.stage_select_buttons_constraint_layout)).getChildAt(page);
        // The target is the buttons layout's child at index page; the touch is in strip
        // coordinates, at that button's horizontal centre and the strip's vertical middle.
        touch(strip, button.getX() + button.getWidth() / 2f, strip.getHeight() / 2f);
        settle();
    }
}
