/*
 * Lists running apps with a checkbox each and reports the app count, the number selected and the
 * selected memory to a SummaryListener after every change. The adapter keeps the caller's list
 * itself, so getApps() and the rows share the same RunningAppInfo objects. Selection lives in each
 * item's selectedToKill flag. addApp() inserts into the list at the position given by
 * RunningAppInfo's natural ordering.
 */
package fast.junk.cleaner.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.MemoryUtils;
import fast.junk.cleaner.models.memory.RunningAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RunningAppsAdapter extends RecyclerView.Adapter {

    private List<RunningAppInfo> apps;
    private SummaryListener summaryListener;

    public RunningAppsAdapter(List<RunningAppInfo> apps) {
        this.apps = apps;
        // No listener is set yet, so this call reports nothing; setSummaryListener() sends the
        // first summary.
        updateSummary();
    }

    private void updateSummary() {
        if (summaryListener != null) {
            long totalSize = 0;
            int selectedNum = 0;
            for (RunningAppInfo app : apps) {
                if (app.selectedToKill) {
                    // Sums memoryKb over selected apps, then converts to bytes: apps of 2048 and
                    // 1024 KB give 3072 × 1024 = 3,145,728 bytes.
                    totalSize += app.memoryKb;
                    selectedNum++;
                }
            }
            // The count is all apps, selected or not.
            summaryListener.onSummaryChanged(apps.size(), selectedNum, totalSize * 1024);
        }
    }

    public List<RunningAppInfo> getApps() {
        return apps;
    }

    /**
     * Setting the listener reports the current summary to it at once.
     */
    public void setSummaryListener(SummaryListener summaryListener) {
        this.summaryListener = summaryListener;
        updateSummary();
    }

    public void addApp(RunningAppInfo info) {
        // Finds the insertion point by sorting a copy with info added. The result keeps apps in
        // order only if apps was already sorted the same way.
        List<RunningAppInfo> temp = new ArrayList<>();
        temp.addAll(apps);
        temp.add(info);
        Collections.sort(temp);
        int pos = temp.indexOf(info);
        // An index of apps.size() means info sorts last, so it is appended: with 3 apps and info
        // sorting last, pos is 3, and the new row is 3.
        if (pos >= apps.size()) {
            apps.add(info);
            notifyItemInserted(apps.size() - 1);
        } else {
            apps.add(pos, info);
            notifyItemInserted(pos);
        }
        temp.clear();
        updateSummary();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final RunningAppViewHolder viewHolder = (RunningAppViewHolder) holder;
        final RunningAppInfo info = apps.get(position);
        Context context = holder.itemView.getContext();
        viewHolder.titleView.setText(info.label);

        // Uses the format with the process count when the app has more than one pid, and the
        // single-process text otherwise.
        String pidText = info.pids.length > 1 ?
                context.getResources().getString(R.string.running_process_info_format, info.pids.length) :
                context.getResources().getString(R.string.running_process_info_single);
        viewHolder.subtitleView.setText(pidText);

        // 1024L keeps the KB-to-bytes product in long.
        viewHolder.detailView.setText(MemoryUtils.formatSize(info.memoryKb * 1024L));
        info.loadIconInto(viewHolder.iconView);
        viewHolder.checkBox.setChecked(info.selectedToKill);

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("RunningAppsAdapter", "onClick viewHolder.checkBox:" + viewHolder.checkBox.isChecked());
                // Only the flag and the summary change; the row is not rebound, since the checkbox
                // already shows the new state.
                info.selectedToKill = viewHolder.checkBox.isChecked();
                updateSummary();
            }
        });

    }

    static class RunningAppViewHolder extends RecyclerView.ViewHolder {

        final ImageView iconView;
        final TextView titleView;
        final TextView subtitleView;
        final TextView detailView;
        final CheckBox checkBox;

        RunningAppViewHolder(View itemView) {
            super(itemView);
            // View ids come from item_running_app, which onCreateViewHolder inflates for every
            // row.
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.sub_title);
            detailView = (TextView) itemView.findViewById(R.id.detail);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_mark);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_running_app, parent, false);
        return new RunningAppViewHolder(itemView);
    }

    public interface SummaryListener {
        void onSummaryChanged(int count, int selectedCount, long selectedSize);
    }
}
