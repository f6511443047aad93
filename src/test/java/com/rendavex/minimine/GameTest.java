package com.rendavex.minimine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayBillingStandIn;
import com.rendavex.minimine.activities.MainActivity;
import com.rendavex.minimine.helpers.GameUtilities;
import com.rendavex.minimine.layouts.StageLayout;
import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.ParseManager;
import com.rendavex.minimine.singletons.PicksManager;
import com.rendavex.minimine.singletons.PlanetsManager;
import com.rendavex.minimine.singletons.RocksManager;
import com.rendavex.minimine.singletons.StorageManager;
import com.rendavex.minimine.singletons.TasksManager;
import com.rendavex.minimine.views.CoinImageView;
import com.rendavex.minimine.views.MinimineViewPager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches the game as the start command does (the manifest's launcher intent, a portrait phone)
 * and drives it as a player: clicks, touches on the pager and the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class GameTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** What stands in for Play's billing service at launch; null launches without billing. */
    protected IInAppBillingService.Stub billingService = new PlayBillingStandIn();

    /**
     * The managers keep state in static fields, which outlive a test while Robolectric gives the
     * next one a fresh application and fresh preferences: each test starts as a new process would.
     */
    @Before
    public void forgetLastGame() throws Exception {
        for (Class<?> manager : new Class<?>[]{StorageManager.class, PicksManager.class, PlanetsManager.class,
                RocksManager.class, TasksManager.class, ParseManager.class}) {
            setStatic(manager, "sharedManager", null);
        }
        setStatic(GameUtilities.class, "lastPickUnlocked", null);
        setStatic(CoinImageView.class, "numberOfAnimatingCoins", 0);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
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

    protected MainActivity launch() {
        // Frames come due with the looper's clock; left to advance it themselves, the game's
        // endless animations would keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        Host.install(billingService);
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        advance(100);
        return activity;
    }

    /** Moves the main looper's clock in one jump: the game's timer runs once, for the whole span. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Plays on for the given time frame by frame, so the timer and animations run as on a phone. */
    protected void play(long millis) {
        for (long t = 0; t < millis; t += 16) {
            advance(16);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected MinimineViewPager pager() {
        return view(R.id.main_view_pager);
    }

    protected StageLayout stage() {
        return pager().getCurrentStageLayout();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected String coins() {
        return text(R.id.coins_text_view);
    }

    /** The visible text views under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The text of the dialog on screen. */
    protected String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps the positive button of the dialog on screen. */
    protected void tapDialogYes() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(100);
    }

    /** The social apps whose pages the like and follow buttons open. */
    protected void installSocialApps() {
        for (String app : new String[]{"com.facebook.katana", "com.instagram.android", "com.twitter.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app;
            shadowOf(context().getPackageManager()).installPackage(info);
        }
    }

    /** A quick finger tap at (x, y) in the view's coordinates. */
    protected void touch(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        advance(60);
    }

    /** A fast finger from (x0, y0) to (x1, y1) on the pager, then time for what it starts. */
    protected void fling(float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        pager().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        pager().dispatchTouchEvent(MotionEvent.obtain(down, down + 25, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        pager().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        settle();
    }

    /** To the next page. */
    protected void swipeLeft() {
        fling(600, swipeY(), 100, swipeY());
    }

    /** To the page before. */
    protected void swipeRight() {
        fling(100, swipeY(), 600, swipeY());
    }

    /** Across the rock on a mine; across the planet's name on the home page, clear of its lists. */
    private float swipeY() {
        return pager().getCurrentItem() == 0 ? 60 : 500;
    }

    /**
     * Robolectric draws nothing, and a pager only moves its scroll while drawn: this scrolls it as
     * the frames after a page change would, to the page's end and then to rest.
     */
    protected void settle() {
        play(400);
        pager().computeScroll();
        pager().computeScroll();
        play(50);
    }

    /** From the home page to the first mine, with the start-mining button. */
    protected void startMining() {
        view(R.id.start_mining_button).performClick();
        settle();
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
