/*
 * Builds the home screen from R.layout.home_layout: a sideways row of picks, a vertical task list,
 * a mute button, the planet name, themed drop images and a looping background track. The
 * constructor's setup finds the views, applies the planet theme, starts the music and fills both
 * lists from PicksManager and StorageManager. The start-mining button hands control to the
 * enclosing MinimineViewPager. The owner calls updateForNewPlanet after the planet changes,
 * loadPicks to refresh the picks, updateMusicVolume to force silence, and onDestroy to free the
 * player. The mute flag lives in StorageManager, and the volume and button icon each read it at
 * call time.
 */
package com.rendavex.minimine.layouts;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavex.minimine.R;
import com.rendavex.minimine.adaptors.PickAdaptor;
import com.rendavex.minimine.adaptors.TaskAdaptor;
import com.rendavex.minimine.helpers.Colors;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.models.Pick;
import com.rendavex.minimine.models.Planet;
import com.rendavex.minimine.models.Task;
import com.rendavex.minimine.singletons.PicksManager;
import com.rendavex.minimine.singletons.PlanetsManager;
import com.rendavex.minimine.singletons.StorageManager;
import com.rendavex.minimine.views.MinimineViewPager;

import java.util.List;

public class HomeLayout extends LinearLayout {

    // ---- properties ----
    private ConstraintLayout layout;
    private TextView versionTextView;
    private TextView planetTextView;
    ImageButton muteButton;
    ImageButton startMiningButton;
    RecyclerView picksRecyclerView;
    RecyclerView tasksRecyclerView;
    /**
     * Each load builds a fresh adapter and sets it on its RecyclerView in place of the previous
     * one.
     */
    PickAdaptor pickAdaptor;
    TaskAdaptor taskAdaptor;
    private ConstraintLayout middleConstraintLayout;
    private ConstraintLayout bottomConstraintLayout;
    private ImageView minerImageView;
    private ImageView topDropImageView;
    private ImageView midDropImageView;
    /**
     * Null when MediaPlayer.create fails or after onDestroy; every use of it checks for null
     * first.
     */
    private MediaPlayer musicPlayer;

    // ---- init + setup ----

    public HomeLayout(Context context) {
        super(context);
        setup(context);
    }

    public HomeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        this.setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.home_layout, this, true);

        // Because inflate attaches with attachToRoot true, child 0 of this view is the
        // ConstraintLayout root of home_layout.
        this.layout = (ConstraintLayout)this.getChildAt(0);

        this.startMiningButton = this.findViewById(R.id.start_mining_button);
        this.startMiningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes this layout is a direct child of a MinimineViewPager; with any other
                // parent this cast throws when the button is tapped.
                MinimineViewPager viewPager = (MinimineViewPager)HomeLayout.this.getParent();
                viewPager.goToNextPage();
            }
        });

        this.picksRecyclerView = findViewById(R.id.picks_recycler_view);
        this.tasksRecyclerView = findViewById(R.id.tasks_recycler_view);
        this.middleConstraintLayout = findViewById(R.id.home_middle_constraint_layout);
        this.bottomConstraintLayout = findViewById(R.id.home_bottom_constraint_layout);

        // Picks scroll horizontally in one row, while tasks stack vertically.
        LinearLayoutManager picksLayoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager tasksLayoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        this.picksRecyclerView.setLayoutManager(picksLayoutManager);
        this.tasksRecyclerView.setLayoutManager(tasksLayoutManager);

        this.muteButton = this.findViewById(R.id.mute_button);
        this.minerImageView = this.findViewById(R.id.miner_image_view);
        this.topDropImageView = this.findViewById(R.id.top_drop_image_view);
        this.midDropImageView = this.findViewById(R.id.mid_drop_image_view);
        this.versionTextView = findViewById(R.id.version_text_view);
        this.versionTextView.setText("Version 2.8");
        this.versionTextView.setVisibility(INVISIBLE);
        // Must run after the recycler, constraint and drop views above are found, because setTheme
        // colours them. It also fetches planetTextView, which the updatePlanetName call at the end
        // depends on.
        this.updateForNewPlanet();
        // Needs muteButton, found above, to attach its listener and set its icon.
        this.setupMusic();
        this.loadPicks();
        this.loadTasks();

        // disable clipping so view flows into parent views (eg: miner into home background)
        Utilities.disableClippingOfParents(this.minerImageView);

        this.updatePlanetName();
    }

    /**
     * Releases and drops the player, playing or not; later volume calls then do nothing because
     * they check for null.
     */
    public void onDestroy() {
        if (this.musicPlayer != null) {
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
    }

    public void setTheme() {
        this.picksRecyclerView.setBackgroundColor(Colors.themeBrown());
        this.middleConstraintLayout.setBackgroundColor(Colors.themeLightBrown());
        this.bottomConstraintLayout.setBackgroundColor(Colors.themeDarkBrown());
        Utilities.setToImageResourceIdApplyingCurrentPlanetTheme(this.topDropImageView, R.drawable.topdrop);
        Utilities.setToImageResourceIdApplyingCurrentPlanetTheme(this.midDropImageView, R.drawable.middrop);
    }

    // ---- updates ----

    public void update() {
    }

    public void updateForNewPlanet() {
        this.setTheme();
        this.planetTextView = findViewById(R.id.planet_text_view);
        this.updatePlanetName();
    }

    /**
     * Applies only the stored mute flag, never a forced mute.
     */
    private void updateMusicVolume() {
        this.updateMusicVolume(false);
    }

    /**
     * The volume is 0.3 on both channels unless the stored flag or forceMute is set, in which case
     * it is 0. For example, forceMute true with sound unmuted still gives silence. The stored flag
     * is not changed, so a later call without forceMute brings back 0.3.
     */
    public void updateMusicVolume(boolean forceMute) {
        float volume = 0.3f;
        if (StorageManager.muted() || forceMute) volume = 0;
        if (this.musicPlayer != null) this.musicPlayer.setVolume(volume, volume);
    }

    private void setupMusic() {
        this.muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The persisted flag is toggled first so that the volume and icon updates below
                // read the new value.
                StorageManager.setMuted(!StorageManager.muted());
                HomeLayout.this.updateMusicVolume();
                HomeLayout.this.updateMuteButton();
            }
        });
        // create returns null if the track can't be prepared, hence the null checks here; looping
        // is set before start so the track repeats.
        this.musicPlayer = MediaPlayer.create(this.getContext(), R.raw.pol_icy_town_long);
        if (this.musicPlayer != null) this.musicPlayer.setLooping(true);
        // Volume is set before start so that playback begins at the stored level.
        this.updateMusicVolume();
        this.updateMuteButton();
        if (this.musicPlayer != null) this.musicPlayer.start();
    }

    private void updateMuteButton() {
        // While muted, the button shows the unmute image, so the icon shows what a tap will do.
        int imageResourceId = StorageManager.muted() ? R.drawable.unmute_audio : R.drawable.mute_audio;
        Utilities.setBackgroundToImageResourceId(this.muteButton, imageResourceId);
    }

    public void loadPicks() {

        // Reads the current list on each call, so calling this again after the picks change
        // rebuilds the row.
        List<Pick> picks = PicksManager.getPicks();

        this.pickAdaptor = new PickAdaptor(picks);
        this.picksRecyclerView.setAdapter(this.pickAdaptor);
    }

    /**
     * Shows the stored tasks. When the next planet has a reward, it also shows a built SPACESHIP
     * task that names that planet and its reward.
     */
    private void loadTasks() {
        List<Task> tasks = StorageManager.allTasks();

        int planet = StorageManager.planet();
        int nextPlanet = planet + 1;
        // A result of 0 means there is no reward, and then no spaceship task is added.
        int nextPlanetNextPick = PicksManager.pickNumberForPlanet(nextPlanet);
        String nextPlanetName = Planet.planetNameForPlanetNumber(nextPlanet);
        // pick numbers above 6 are badges
        String pickOrBadge = nextPlanetNextPick <= 6 ? "Pick" : "Badge";
        // For example, pick number 3 gives "<next planet name> Pick" and 8 gives "<next planet
        // name> Badge".
        String nextPlanetNextPickName = nextPlanetName + " " + pickOrBadge;
        if (nextPlanetNextPick != 0) {
            Task spaceshipTask = new Task();
            spaceshipTask.taskType = Task.Type.SPACESHIP;
            spaceshipTask.nextPlanetName = nextPlanetName;
            spaceshipTask.nextPickName = nextPlanetNextPickName;
            // Added at the end of the list returned by allTasks, so it shows as the last row.
            tasks.add(spaceshipTask);
        }

        this.taskAdaptor = new TaskAdaptor(tasks);
        this.tasksRecyclerView.setAdapter(this.taskAdaptor);
    }

    private void updatePlanetName() {
        // Depends on planetTextView having been fetched in updateForNewPlanet.
        this.planetTextView.setText(PlanetsManager.currentPlanetName());
    }
}
