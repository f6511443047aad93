/*
 * A RecyclerView row that shows one task. The constructor finds the views, and bind fills them
 * from the Task. Spaceship tasks get fixed two-line wording with the next planet and pick. Other
 * tasks get a coloured title line and a reward line, each built from parallel text and colour
 * lists and passed to Utilities.setMulticolorText.
 */
package com.rendavex.minimine.holders;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.Colors;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.models.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskHolder extends RecyclerView.ViewHolder {
    private ConstraintLayout layout;

    private ConstraintLayout contentView;

    public TextView topTextView;
    public TextView bottomTextView;

    private ImageButton button;

    private Task task;

    public TaskHolder(View view) {
        super(view);

        layout = (ConstraintLayout) view;

        // content view
        contentView = layout.findViewById(R.id.list_item_task_content_view);

        // button
        button = layout.findViewById(R.id.list_item_task_button);

        // top text view
        topTextView = layout.findViewById(R.id.list_item_task_top_text_view);

        // bottom text view
        bottomTextView = layout.findViewById(R.id.list_item_task_bottom_text_view);
    }

    public void bind (Task task) {
        this.task = task;

        contentView.setBackgroundColor(Colors.themeCellBrown());

        // button
        String buttonImageName = task.buttonImageResourceName;
        // A null image name hides the button. The else branch sets it VISIBLE again because a
        // recycled holder may have hidden it.
        if (buttonImageName == null) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
            Utilities.setToImageNamed(button, buttonImageName);
        }

        if (task.taskType == Task.Type.SPACESHIP) {
            topTextView.setText("Ride spaceship to " + task.nextPlanetName);
            topTextView.setTextColor(Colors.taskTitleColor());

            bottomTextView.setText("Reward: Unlock the " + task.nextPickName);
            bottomTextView.setTextColor(Colors.taskNextPickColor());
        } else {
            String name = task.name;

            // Crystals are used exactly as returned, while coins and the multiplier are
            // suffix-formatted before the "0" and "1" checks below.
            String crystals = task.trueValueOfCrystalReward();
            String coins = task.trueValueOfCoinReward();
            coins = Utilities.toSuffixFormat(coins);
            String multiplier = task.trueValueOfMultiplierReward();
            multiplier = Utilities.toSuffixFormat(multiplier);

            // reward texts
            String crystalsText = "";
            String coinsText = "";
            String multiplierText = "";

            if (!crystals.equals("0")) {
                // A zero reward leaves its text empty, and only exactly "1" drops the plural. So
                // "1" gives "+1 crystal" and "5" gives "+5 crystals".
                crystalsText = "+" + crystals + " crystal" + ((crystals.equals("1")) ? ("") : ("s"));
            }

            if (!coins.equals("0")) {
                coinsText = "+" + coins + " coin" + ((coins.equals("1")) ? ("") : ("s"));
            }

            if (!multiplier.equals("0")) {
                // The multiplier text never takes a plural ending.
                multiplierText = "+" + multiplier + " multiplier";
            }

            // top text view
            List<String> texts = new ArrayList<String>();
            List<Integer> colors = new ArrayList<Integer>();

            // Texts and colours are parallel lists matched by index, so each add to one list is
            // paired with an add to the other. The completed marker comes before the name.
            if (task.isCompleted) {
                texts.add("Completed ");
                colors.add(Colors.taskCompletedColor());
            }

            texts.add(name);
            colors.add(Colors.taskTitleColor());

            Utilities.setMulticolorText(topTextView, texts, colors, " ");

            // bottom text view
            texts = new ArrayList<String>();
            colors = new ArrayList<Integer>();

            // All three reward parts are added even when empty, so both lists always hold three
            // entries in the order crystals, coins, multiplier.
            texts.add(crystalsText);
            colors.add(Colors.taskCrystalsColor());
            texts.add(coinsText);
            colors.add(Colors.taskCoinsColor());
            texts.add(multiplierText);
            colors.add(Colors.taskMultiplierColor());

            Utilities.setMulticolorText(bottomTextView, texts, colors, " ");
        }

    }
}
