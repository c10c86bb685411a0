// Stand-in for com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup
// (thoughtbot expandable-check-recyclerview, served by no registry); only what the app uses.
package com.thoughtbot.expandablecheckrecyclerview.models;

import java.util.List;

public class MultiCheckExpandableGroup extends CheckedExpandableGroup {

    public MultiCheckExpandableGroup(String title, List items) {
        super(title, items);
    }
}
