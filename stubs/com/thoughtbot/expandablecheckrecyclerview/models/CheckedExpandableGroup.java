// Stand-in for com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup
// (thoughtbot expandable-check-recyclerview, served by no registry); only what the app uses.
package com.thoughtbot.expandablecheckrecyclerview.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public abstract class CheckedExpandableGroup extends ExpandableGroup {

    public CheckedExpandableGroup(String title, List items) {
        super(title, items);
    }
}
