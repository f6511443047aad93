/*
 * Shows a pause overlay whose single label depends on StorageManager's frenzy state. The label
 * text is set only when updateTextView is called, so the caller should call it each time the
 * overlay is shown. Until then the label keeps whatever the inflated layout gives it.
 */
package com.rendavex.minimine.layouts;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavex.minimine.R;
import com.rendavex.minimine.singletons.StorageManager;

public class FrenzyPausedLayout extends LinearLayout {

    private ConstraintLayout layout;
    private TextView textView;

    public FrenzyPausedLayout(Context context) {
        super(context);
        setup(context);
    }

    public FrenzyPausedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.frenzy_paused, this, true);
        layout = (ConstraintLayout)getChildAt(0);

        textView = layout.findViewById(R.id.frenzy_paused_text_view);
    }

    /**
     * Reads the current frenzy state on every call and picks the label text from it.
     */
    public void updateTextView() {
        if (StorageManager.currentlyInMineFrenzy()) {
            textView.setText("FRENZY PAUSED");
        } else {
            textView.setText("PAUSED");
        }
    }
}
