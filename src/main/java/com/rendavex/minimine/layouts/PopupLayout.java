/*
 * Tap-to-dismiss popup showing an image and optional text from R.layout.popup. The owner creates
 * it, assigns listener, then calls setImage and setText. A tap anywhere on it calls
 * listener.popupLayoutShouldDismiss with this popup. The popup never removes itself; that is left
 * to the listener.
 */
package com.rendavex.minimine.layouts;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.Utilities;

public class PopupLayout extends LinearLayout {
    private ConstraintLayout layout;
    private ImageView imageView;
    private TextView popupTextView;
    /**
     * Must be set before the popup can be tapped, because the click handler calls it without a
     * null check.
     */
    public IPopupLayout listener;

    public PopupLayout(Context context) {
        super(context);
        this.setup(context);
    }

    public PopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setup(context);
    }

    private void setup(Context context) {
        // blocks taps behind this view
        this.setClickable(true);

        // this view dismisses self when tapped
        final PopupLayout layout = this;
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.listener.popupLayoutShouldDismiss(layout);
            }
        });

        this.setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popup, this, true);
        this.layout = (ConstraintLayout)this.getChildAt(0);
        this.imageView = this.findViewById(R.id.popup_image_view);
        this.popupTextView = this.findViewById(R.id.popup_text_view);
    }

    public void setImage(int resourceId) {
        Utilities.setToImageResourceId(this.imageView, resourceId);
    }

    public void setText(String text) {
        // Null hides the text view; non-null only sets the text and leaves the visibility as it
        // was.
        if (text == null) this.popupTextView.setVisibility(INVISIBLE);
        else this.popupTextView.setText(text);
    }
}
