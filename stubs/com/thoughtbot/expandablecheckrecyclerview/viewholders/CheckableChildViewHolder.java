// Stand-in for com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder
// (thoughtbot expandable-check-recyclerview, served by no registry); only what the app uses.
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public abstract class CheckableChildViewHolder extends ChildViewHolder {

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
    }

    /** The row's check control. */
    public abstract Checkable getCheckable();
}
