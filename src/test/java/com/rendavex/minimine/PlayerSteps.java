package com.rendavex.minimine;

import android.view.View;
import android.widget.TextView;

import com.rendavex.minimine.helpers.GameUtilities;
import com.rendavex.minimine.layouts.StageLayout;
import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.PicksManager;
import com.rendavex.minimine.singletons.RocksManager;
import com.rendavex.minimine.singletons.StorageManager;
import com.rendavex.minimine.singletons.TasksManager;
import com.rendavex.minimine.views.MinimineViewPager;

import org.junit.Before;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Steps shared by the frenzy, tutorial, spaceship, offline, multiplier and popup ad tests.
 */
public abstract class PlayerSteps extends GameTest {

    /**
     * StorageManager and GameUtilities keep state in static fields, which outlive a test while
     * Robolectric gives the next one a fresh application and fresh preferences.
     */
    @Before
    public void forgetLastGame() throws Exception {
        setStatic(StorageManager.class, "sharedManager", null);
        setStatic(GameUtilities.class, "lastPickUnlocked", null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Creates the new game the first launch would, so a test can set what storage holds. */
    protected void newGame() {
        PicksManager.load(context());
        RocksManager.load(context());
        TasksManager.load(context());
        StorageManager.load(context());
    }

    /** A new game whose first mines, up to count, are unlocked. */
    protected void unlockedMines(int count) {
        newGame();
        List<Stage> stages = StorageManager.stages();
        for (int i = 0; i < count; i++) {
            stages.get(i).isUnlocked = true;
        }
        StorageManager.setStages(stages);
    }

    protected MinimineViewPager pager() {
        return view(R.id.main_view_pager);
    }

    protected StageLayout stage() {
        return pager().getCurrentStageLayout();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String coins() {
        return text(activity.getWindow().getDecorView(), R.id.coins_text_view);
    }

    /**
     * Plays on for the given time in the timer's 50 ms steps: advance() moves the clock in one
     * jump, so the game's timer would run once for the whole span.
     */
    protected void play(long millis) {
        for (long t = 0; t < millis; t += 50) {
            advance(50);
        }
    }

    /** From the home page to the first mine, with the start-mining button. */
    protected void startMining() {
        view(R.id.start_mining_button).performClick();
        settle();
    }

    /** A swipe across the pager: left goes to the next page, right to the one before. */
    protected void swipePages(boolean left) {
        swipe(pager(), left ? 600 : 100, 400, left ? 100 : 600, 400);
        settle();
    }

    /**
     * Robolectric draws no frames, and a pager only moves its scroll while drawn: this scrolls it
     * as the frames after a page change would, to the page's end and then to rest.
     */
    protected void settle() {
        advance(1000);
        pager().computeScroll();
        pager().computeScroll();
    }

    /** A tap in the middle of the current page's rock (or spaceship). */
    protected void tapRock() {
        View rock = stage().findViewById(stage().getStage().isSpaceship
                ? R.id.stage_layout_spaceship_image_view : R.id.stage_layout_rock_image_view);
        int[] at = new int[2];
        int[] origin = new int[2];
        rock.getLocationInWindow(at);
        stage().getLocationInWindow(origin);
        touch(pager(), at[0] - origin[0] + rock.getWidth() / 2f, at[1] - origin[1] + rock.getHeight() / 2f);
    }

    /** Time away from the game: to the background, the clock moved on, back again. */
    protected void away(long millis) {
        controller.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        controller.restart().resume();
        advance(100);
    }
}
