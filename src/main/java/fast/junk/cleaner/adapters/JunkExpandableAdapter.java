/*
 * Shows junk groups as expandable rows with checkable child rows. It keeps three things in step:
 * each junk item's selected flag, each group's expanded flag and the visible checkboxes. A child
 * checkbox writes its item's flag and refreshes its group row. A group checkbox writes every
 * child's flag and refreshes the child rows if they are showing. Both post
 * JunkSelectionChangedEvent so that listeners can recount the selection.
 */
package fast.junk.cleaner.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import fast.junk.cleaner.R;
import fast.junk.cleaner.adapters.holders.JunkItemHolder;
import fast.junk.cleaner.adapters.holders.JunkTypeHolder;
import fast.junk.cleaner.adapters.items.MultiCheckJunkTypeItem;
import fast.junk.cleaner.memory.JunkSelectionChangedEvent;
import fast.junk.cleaner.models.junks.type.BaseJunkInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePalApplication;
import org.mazhuang.cleanexpert.util.CleanUtil;

/**
 * Expandable junk groups with checkable child rows. The group's expanded flag is set only by the
 * listener callbacks below: true from onGroupExpanded(), false from onGroupCollapsed(). The group checkbox shows
 * isAllSelected().
 */
public class JunkExpandableAdapter extends CheckableChildRecyclerViewAdapter {

    /**
     * Every group must be a MultiCheckJunkTypeItem, because the listener and the group binding
     * cast to it.
     */
    public JunkExpandableAdapter(List<? extends CheckedExpandableGroup> groups) {
        super(groups);
        setOnGroupExpandCollapseListener(new GroupExpandCollapseListener() {

            @Override
            public void onGroupExpanded(ExpandableGroup group) {
                ((MultiCheckJunkTypeItem)group).expanded = true;
            }

            @Override
            public void onGroupCollapsed(ExpandableGroup group) {
                ((MultiCheckJunkTypeItem)group).expanded = false;
            }
        });
    }

    @Override
    public void onBindCheckChildViewHolder(CheckableChildViewHolder holder, int flatPosition, final CheckedExpandableGroup group, final int childIndex) {
        bindJunkItem((JunkItemHolder) holder, flatPosition, group, childIndex);
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        bindJunkTypeItem((JunkTypeHolder) holder, flatPosition, group);

    }

    @Override
    public CheckableChildViewHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {
        return createJunkItemHolder(parent, viewType);
    }

    @Override
    public void updateChildrenCheckState(int flatPosition, int childIndex) {

    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createJunkTypeHolder(parent, viewType);
    }


    public void bindJunkItem(final JunkItemHolder holder, final int flatPosition, final CheckedExpandableGroup group, final int childIndex) {
        // Children must be BaseJunkInfo. The checkbox is set from the item's flag on every bind,
        // so a recycled row shows the state of its current item.
        final BaseJunkInfo junk = (BaseJunkInfo) group.getItems().get(childIndex);
        junk.loadIconInto(holder.icon);
        holder.name.setText(junk.getName());
        // The size text is formatted with LitePalApplication's context, not the row's.
        holder.size.setText(CleanUtil.formatShortFileSize(LitePalApplication.getContext(), junk.getSize()));
        holder.checkBox.setChecked(junk.isSelected());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("COCO", "flatPosition:" + flatPosition + ", childIndex:" + childIndex);
                // The checkbox has already toggled when this runs. The group row sits childIndex +
                // 1 rows above this child: a child at flat position 6 with index 2 belongs to the
                // group at 6 - 2 - 1 = 3.
                junk.setSelected(holder.checkBox.isChecked());
                // Refresh the group row so its checkbox and size follow the child
                notifyItemChanged(flatPosition - childIndex - 1, new Object());
                EventBus.getDefault().post(new JunkSelectionChangedEvent());
            }
        });
    }


    /**
     * The group checkbox sets every child to its own state. Child rows are refreshed only while
     * expanded is true.
     */
    public void bindJunkTypeItem(final JunkTypeHolder holder, final int flatPosition, ExpandableGroup group) {
        final MultiCheckJunkTypeItem item = (MultiCheckJunkTypeItem) group;
        holder.typeName.setText(item.getTitle());
        holder.count.setText(holder.itemView.getContext().getString(R.string.group_children_num, item.getItemCount()));
        holder.totalSize.setText(CleanUtil.formatShortFileSize(holder.itemView.getContext(), item.getTotalSize()));
        // A partly selected group shows unchecked, so clicking it selects every child.
        holder.checkBox.setChecked(item.isAllSelected());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (BaseJunkInfo info : item.junks) {
                    // Every child gets the checkbox's new state, whether or not it was selected
                    // before.
                    info.setSelected(holder.checkBox.isChecked());
                }
                if (item.expanded) {
                    // Children occupy the rows right after the group only while it is expanded:
                    // for a group at 3 with 4 children, rows 4 to 7 are refreshed. When collapsed,
                    // there are no child rows, and the next expand binds them from the updated
                    // flags.
                    notifyItemRangeChanged(flatPosition + 1, item.getItemCount(), new Object());
                }
                EventBus.getDefault().post(new JunkSelectionChangedEvent());
            }
        });
    }

    public JunkItemHolder createJunkItemHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; viewType is not
        // used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.junk_item, parent, false);
        return new JunkItemHolder(view);
    }

    public JunkTypeHolder createJunkTypeHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.junk_type_item, parent, false);
        return new JunkTypeHolder(view);
    }
}
