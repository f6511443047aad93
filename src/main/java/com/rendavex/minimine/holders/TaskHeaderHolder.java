/*
 * Wraps the task list's header row view and binds no data to it.
 */
package com.rendavex.minimine.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TaskHeaderHolder extends RecyclerView.ViewHolder {
    public TaskHeaderHolder(View view) {
        super(view);
    }
}
