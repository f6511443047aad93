/*
 * A RecyclerView row that shows one pick. The constructor looks up the child views once, and bind
 * fills them from the Pick with its name, its image and one or two lines of powers text, using
 * colours from Colors.
 */
package com.rendavex.minimine.holders;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.Colors;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.models.Pick;

public class PickHolder extends RecyclerView.ViewHolder {
    private ConstraintLayout layout;
    private View topView;
    private TextView nameTextView;
    private TextView powersTitleTextView;
    private TextView powersTextView;
    private ImageView imageView;

    private Pick pick;

    public PickHolder(View view) {
        super(view);

        layout = (ConstraintLayout) view;

        // top view
        topView = layout.findViewById(R.id.list_item_pick_top_view);

        // pick name text view
        nameTextView = layout.findViewById(R.id.list_item_pick_name_text_view);

        // pick image view
        imageView = layout.findViewById(R.id.list_item_pick_image_view);

        // powers title text view
        powersTitleTextView = layout.findViewById(R.id.list_item_pick_powers_title_text_view);

        // powers text view
        powersTextView = layout.findViewById(R.id.list_item_pick_powers_text_view);
    }

    /**
     * powersStrings[0] is read without a check, so the pick must supply at least one string. The
     * pick's own powers colour is applied last to both text views, so it is the colour that ends
     * up shown.
     */
    public void bind (Pick pick) {
        this.pick = pick;

        int themeColor = Colors.themeDarkerBrown();

        topView.setBackgroundColor(themeColor);

        nameTextView.setText(this.pick.getName());
        nameTextView.setTextColor(Colors.themeLightBrownTextColorOne());
        nameTextView.setBackgroundColor(themeColor);

        Utilities.setToImageNamed(imageView, pick.getImageName());

        String[] powersStrings = this.pick.getPowersStrings();

        powersTitleTextView.setText(powersStrings[0]);
        if (powersStrings.length == 1) {
            // INVISIBLE keeps the view's space in the layout, unlike GONE. The else branch sets
            // VISIBLE again because a recycled holder may have been hidden by an earlier bind.
            powersTextView.setVisibility(View.INVISIBLE);
            powersTextView.setTextColor(Colors.themeDarkerBrown());
        } else {
            powersTextView.setVisibility(View.VISIBLE);
            powersTextView.setText(powersStrings[1]);

            int themeTextColor = Colors.themeLightBrownTextColorTwo();
            powersTitleTextView.setTextColor(themeTextColor);
            powersTextView.setTextColor(themeTextColor);
        }

        themeColor = this.pick.getPowersTextColor();
        powersTitleTextView.setTextColor(themeColor);
        powersTextView.setTextColor(themeColor);
    }
}
