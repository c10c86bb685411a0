/*
 * Shows a fixed list of five junk categories during a scan, each with a spinner that turns into a
 * green check once its category reports done. The constructor builds the JunkItem rows in display
 * order. onScanFinished marks the matching row scanned and asks RecyclerView to rebind it.
 * onBindViewHolder reads the scanned flag to choose which of the two indicators is visible, and
 * every position uses the same ScanningItemHolder built from one layout.
 */
package fast.junk.cleaner.adapters;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.adapters.items.JunkItem;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.models.junks.type.JunkType;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描页面item显示
 */
public class ScanningJunkAdapter extends RecyclerView.Adapter {
    /**
     * Row models in display order; a row's index in this list is the adapter position that
     * notifyItemChanged refers to.
     */
    private List<JunkItem> items;

    public ScanningJunkAdapter() {
        items = new ArrayList<>();
        items.add(new JunkItem(JunkType.APP_CACHE, R.string.system_cache, R.mipmap.cache_garbage));
        items.add(new JunkItem(JunkType.APP_RESIDUAL, R.string.redisual_junk_files, R.mipmap.ic_junk_residual));
        items.add(new JunkItem(JunkType.AD_CACHE, R.string.ad_junk, R.mipmap.ic_junk_ad));
        items.add(new JunkItem(JunkType.OBSOLETE_APK, R.string.apk_clean, R.mipmap.not_installation));
        items.add(new JunkItem(JunkType.RAM_JUNK, R.string.process_clean, R.mipmap.mem_junk));
    }

    //有一个扫描完成了
    public void onScanFinished(JunkType type) {
        // Declared outside the loop so the index of the match survives the break and can be logged
        // and passed on.
        int foundIndex;
        for (foundIndex = 0; foundIndex < items.size(); foundIndex++) {
            JunkItem junkItem = items.get(foundIndex);
            if (junkItem.type == type) {
                junkItem.scanned = true;
                break;
            }
        }
        Logger.info("ScanningJunkAdapter", "onScanFinished index:" + foundIndex + ", type:" + type.name());
        // The non-null payload lets the default item animator reuse the existing holder rather
        // than cross-fading a new one; since no payload-aware bind is overridden, the full
        // onBindViewHolder still runs.
        notifyItemChanged(foundIndex, new Object());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScanningItemHolder itemHolder = (ScanningItemHolder) holder;
        JunkItem item = items.get(position);
        itemHolder.icon.setImageResource(item.iconRes);
        itemHolder.title.setText(item.titleRes);
        // Both branches set both views because a recycled holder may still show the other state;
        // INVISIBLE rather than GONE keeps the row's layout steady when the indicators swap.
        if (item.scanned) {
            itemHolder.progressBar.setVisibility(View.INVISIBLE);
            itemHolder.doneIcon.setVisibility(View.VISIBLE);
        } else {
            itemHolder.progressBar.setVisibility(View.VISIBLE);
            itemHolder.doneIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ScanningItemHolder(inflater.inflate(R.layout.scanning_junk_item, parent, false));
    }


    static class ScanningItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final ProgressBar progressBar;
        final ImageView doneIcon;

        ScanningItemHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            doneIcon = (ImageView) view.findViewById(R.id.yes);
            // The tint is applied once per holder, so binds never need to reset it.
            doneIcon.setColorFilter(view.getContext().getResources().getColor(R.color.color_green), PorterDuff.Mode.SRC_ATOP);
        }

    }
}
