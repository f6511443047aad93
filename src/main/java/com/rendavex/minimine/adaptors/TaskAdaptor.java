/*
 * Lists tasks between two header rows: positions 0 and tasks.size()+1 use TaskHeaderHolder, and
 * the positions in between map to tasks[position-1] through TaskHolder. getItemViewType decides
 * which holder onCreateViewHolder builds, and onBindViewHolder then fills only task rows.
 */
package com.rendavex.minimine.adaptors;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendavex.minimine.R;
import com.rendavex.minimine.holders.TaskHeaderHolder;
import com.rendavex.minimine.holders.TaskHolder;
import com.rendavex.minimine.models.Task;

import java.util.List;

public class TaskAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must differ from the adapter's default view type, which RecyclerView.Adapter reports as 0.
     */
    private static final int HeaderViewType = 1;

    private List<Task> tasks;

    public TaskAdaptor(List<Task> tasks) {
        this.tasks = tasks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        if (viewType == HeaderViewType) {
            View view = layoutInflater.inflate(R.layout.dimension_ratio_10, parent, false);
            holder = new TaskHeaderHolder(view);
        }
        else {
            View view = layoutInflater.inflate(R.layout.list_item_task, parent, false);
            holder = new TaskHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows have nothing to bind. Any exception while binding a task is printed and not
        // rethrown, so the list keeps scrolling.
        try {
            if (holder instanceof TaskHolder) {
                // Position 1 is the first task, because position 0 is the top header.
                Task task = tasks.get(position - 1);
                ((TaskHolder)holder).bind(task);
            }
            else if (holder instanceof TaskHeaderHolder) {}
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Adds the top and bottom headers, so 3 tasks give 5 rows with headers at positions 0 and
        // 4.
        return tasks.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == tasks.size() + 1) {
            return HeaderViewType;
        }
        return super.getItemViewType(position);
    }
}
