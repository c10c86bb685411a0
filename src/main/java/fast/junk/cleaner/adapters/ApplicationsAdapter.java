/*
 * Shows the app model's entries in a RecyclerView list, one row per app with its icon, label,
 * size, date and a selection checkbox. The adapter creates a data source from AppModel with itself
 * as listener; rebuildList asks that source to sort with a comparator chosen by sortMode, and the
 * sorted list comes back either as the return value or later through onRebuildComplete. Which apps
 * are selected is held in the shared PathSelection instance: checkbox changes write to it, and its
 * callbacks come back here to refresh the matching row. Callers run resume to start the source and
 * register for selection events, pause to stop the source, and destroy to release it and
 * unregister.
 */
package fast.junk.cleaner.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.models.selection.AppModel;
import fast.junk.cleaner.models.selection.PathSelection;
import fast.junk.cleaner.log.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ApplicationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PathSelection.SelectionListener, AppModel.AppModelListener {

    private static final String TAG = "ApplicationsAdapter";

    /**
     * Looks up each child view once by id, so binding a recycled row does no view search.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;
        public CheckBox checkBox;
        public ProgressBar progressBar;

        /**
         * Entry last bound to this row; binding must set it before setSizeText reads it.
         */
        AppModel.AppEntry app;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            sizeView = (TextView) itemView.findViewById(R.id.app_size);
            dateView = (TextView) itemView.findViewById(R.id.app_date);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_mark);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }

        /**
         * For sizeText "12 MB" the span runs from index 3 to 5 and covers "MB". With no text,
         * defaultText is shown only when size is -1; otherwise the view keeps whatever it showed
         * before.
         */
        public void setSizeText(CharSequence defaultText) {
            if (app.sizeText != null) {
                // shrink and grey out the last two characters (the unit)
                SpannableString styledSize = new SpannableString(app.sizeText);
                styledSize.setSpan(new RelativeSizeSpan(0.75f), app.sizeText.length() - 2, app.sizeText.length(), 0);
                styledSize.setSpan(new ForegroundColorSpan(
                                Color.argb(0xFF, 0x8E, 0x8E, 0x8E)),
                        app.sizeText.length() - 2, app.sizeText.length(),
                        0);
                sizeView.setText(styledSize);
            } else if (app.size == -1L) {
                sizeView.setText(defaultText);
            }
        }
    }

    private final AppModel appModel;
    private final AppModel.AppDataSource dataSource;
    /**
     * List on screen, or null; rebuildList and onRebuildComplete replace it as a whole.
     */
    private ArrayList<AppModel.AppEntry> entries;

    /**
     * Starts at -1, so the first setSortMode with any real mode counts as a change and triggers a
     * rebuild.
     */
    private int sortMode = -1;
    private OnAppClickListener clickListener;
    private OnLoadCompleteListener loadListener;

    private final Context context;
    private int sourceType;
    /**
     * Keeps the data source from being resumed or paused twice in a row.
     */
    private boolean resumed;
    /**
     * Set in onLoadEntriesCompleted and never cleared here.
     */
    private boolean entriesLoaded;

    public ApplicationsAdapter(AppModel appModel, Context context, int type) {
        this.appModel = appModel;
        this.dataSource = appModel.createDataSource(this);
        this.sourceType = type;
        this.context = context;
        // May already hold entries before loading finishes; rebuildList relies on this to rebuild
        // early.
        this.entries = dataSource.getEntries();
    }

    /**
     * Rebuilds only when the mode actually changes, and passes true so the new result is stored
     * even if it is null.
     */
    public void setSortMode(int sortMode) {
        if (sortMode != this.sortMode) {
            this.sortMode = sortMode;
            rebuildList(true);
        }
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        this.loadListener = listener;
    }

    public void rebuildList(boolean setImmediately) {

        // Skips only while loading is unfinished and nothing has arrived yet (an empty or null
        // list). Once onLoadEntriesCompleted sets the flag, even an empty list is rebuilt.
        if (!entriesLoaded && (entries == null || entries.isEmpty())) {
            Logger.info(TAG, "Don't rebuild the list until all the app entries are loaded");
            return;
        }
        Logger.info(TAG, "Rebuilding app list...");
        // Read from a static field of AppModel, so every adapter uses the same type filter.
        final AppModel.SortType sortType = AppModel.sortType;
        Comparator<AppModel.AppEntry> comparator;
        // Unknown modes and the initial -1 fall through to the date order, the same as modes 0 and
        // 2.
        switch (sortMode) {
            default:
            case 0: {
                comparator = AppModel.dateComparator;
                break;
            }
            case 1: {
                comparator = AppModel.sizeComparator;
                break;
            }
            case 2: {
                comparator = AppModel.dateComparator;
                break;
            }
            case 3: {
                comparator = AppModel.nameComparator;
                break;
            }
            case 4: {
                comparator = AppModel.typeComparator;
                break;
            }
        }

        // The source may return the sorted list now or return null; both cases are handled below.
        ArrayList<AppModel.AppEntry> filteredEntries = dataSource.rebuild(sortType, comparator);
        // With setImmediately, a null result is stored too, so entries can become null;
        // getItemCount and the path callbacks allow for that. Otherwise a null result leaves the
        // current list until a later rebuild or onRebuildComplete replaces it.
        if (filteredEntries != null || setImmediately) {
            entries = filteredEntries;
            notifyDataSetChanged();
        }
    }

    /**
     * On the first call the mode is stored directly, the source starts, and a forced rebuild
     * follows. On later calls setSortMode rebuilds only if the mode differs.
     */
    public void resume(int sortMode) {

        Logger.info(TAG, "Resume!  mResumed=" + resumed);
        if (!resumed) {
            resumed = true;
            this.sortMode = sortMode;
            dataSource.resume();
            rebuildList(true);
        } else
            setSortMode(sortMode);
        // Registers on every resume call; pause does not unregister, only destroy does.
        PathSelection.getInstance(context).addListener(this);
    }

    public void pause() {
        if (resumed) {
            resumed = false;
            dataSource.pause();
        }
    }

    /**
     * Releases the data source and stops selection callbacks to this adapter.
     */
    public void destroy() {
        dataSource.release();

        PathSelection.getInstance(context).removeListener(this);
    }

    @Override
    public int getItemCount() {
        // Zero rows while no list is held, so RecyclerView never asks to bind a missing entry.
        return entries != null ? entries.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof AppViewHolder) {
            final AppViewHolder holder = (AppViewHolder) viewHolder;
            final AppModel.AppEntry entry = entries.get(position);
            // Locks the entry so its label, icon, size and date are read together with any other
            // code that locks the same entry.
            synchronized (entry) {
                holder.app = entry;
                if (entry.label != null) {
                    holder.nameView.setText(entry.label);
                }
                // Runs after the label is set but before the icon and size are read, so this bind
                // shows any changes it makes to those fields.
                appModel.updateEntry(entry);
                if (entry.icon != null) {
                    holder.icon.setImageDrawable(entry.icon);
                }
                // A spinner stands in for the size until the entry has size text;
                // onPackageSizeChanged rebinds the row once the text exists.
                if (entry.sizeText != null) {
                    holder.setSizeText("Invalid Size");
                    holder.progressBar.setVisibility(View.GONE);
                    holder.sizeView.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.sizeView.setVisibility(View.GONE);
                }
                holder.dateView.setText(entry.dateText);

                // Detached first so that restoring a recycled row's checked state does not call
                // select or deselect on PathSelection.
                holder.checkBox.setOnCheckedChangeListener(null);
                final boolean selected = PathSelection
                        .getInstance(context).isSelected(entry.appInfo.packageName);
                // setChecked is called only when the state differs, so an unchanged box is left
                // alone.
                if (selected) {
                    if (!holder.checkBox.isChecked())
                        holder.checkBox.setChecked(true);
                } else {
                    if (holder.checkBox.isChecked())
                        holder.checkBox.setChecked(false);
                }

                // Captures this bind's entry, so a recycled view always writes the package it
                // currently shows.
                holder.checkBox.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                if (isChecked) {
                                    PathSelection.getInstance(context)
                                            .select(entry.appInfo.packageName);
                                } else {
                                    PathSelection.getInstance(context)
                                            .deselect(entry.appInfo.packageName);
                                }
                            }
                        });
                // clickListener is read at click time, so a listener set after binding still
                // receives clicks.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onAppClick(entry);
                        }
                    }
                });
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_application, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onSizeUpdateStarted() {

    }

    /**
     * Linear search by package name; only the first match is refreshed, with the name as payload,
     * and no match does nothing.
     */
    @Override
    public void onPathSelected(String packageName) {
        if (entries != null) {
            final Iterator<AppModel.AppEntry> iterator = entries.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                AppModel.AppEntry entry = iterator.next();
                if (entry.appInfo.packageName.equals(packageName)) {
                    notifyItemChanged(index, packageName);
                    break;
                }
                index += 1;
            }
        }
    }

    @Override
    public void onPathDeselected(String packageName) {
        if (entries != null) {
            final Iterator<AppModel.AppEntry> iterator = entries.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                AppModel.AppEntry entry = iterator.next();
                if (packageName != null && entry != null && entry.appInfo != null) {
                    if (entry.appInfo.packageName.equals(packageName)) {
                        notifyItemChanged(index, packageName);
                        break;
                    }
                } else {
                    notifyItemRemoved(index);
                    break;
                }
                index += 1;
            }
        }
    }

    @Override
    public void onPathRemoved(String packageName) {
        if (entries != null) {
            final Iterator<AppModel.AppEntry> iterator = entries.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                AppModel.AppEntry entry = iterator.next();
                if (packageName != null && entry != null && entry.appInfo != null) {
                    if (entry.appInfo.packageName.equals(packageName)) {
                        notifyItemRemoved(index);
                        break;
                    }
                } else {
                    notifyItemRemoved(index);
                    break;
                }
                index += 1;
            }
        }
    }

    @Override
    public void onLoadingStateChanged(boolean loading) {

    }

    @Override
    public void onLoadEntriesCompleted() {
        Logger.info(TAG, "onLoadEntriesCompleted");
        this.entriesLoaded = true;
        rebuildList(false);
        if (loadListener != null) {
            loadListener.onLoadCompleted();
        }
    }

    @Override
    public void onAllSizesComputed() {
        Logger.info(TAG, "onAllSizesComputed");
        rebuildList(false);
    }

    @Override
    public void onPackageSizeChanged(String packageName) {
        Logger.info(TAG, "onPackageSizeChanged...");
        if (entries != null) {
            final Iterator<AppModel.AppEntry> iterator = entries.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                AppModel.AppEntry entry = iterator.next();
                if (entry.appInfo.packageName.equals(packageName)) {
                    notifyItemChanged(index, packageName);
                    break;
                }
                index += 1;
            }
        }
    }

    @Override
    public void onPackageSizesReset() {
    }

    @Override
    public void onRebuildComplete(ArrayList<AppModel.AppEntry> entries) {
        Logger.info("TRACE", "onRebuildComplete: " + entries.size());
        this.entries = entries;
        notifyDataSetChanged();
    }

    /**
     * Receives the entry of a tapped row; it is not called when no listener is set.
     */
    public interface OnAppClickListener {
        void onAppClick(AppModel.AppEntry item);
    }

    /**
     * Called after the first full load, once the list has been rebuilt.
     */
    public interface OnLoadCompleteListener {
        void onLoadCompleted();
    }
}
