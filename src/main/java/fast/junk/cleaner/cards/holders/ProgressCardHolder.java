/*
 * Caches the views of a card showing a title, state text, progress bar, icon and action label;
 * CardFactory uses it for view types 11 and 12.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class ProgressCardHolder extends RecyclerView.ViewHolder {
    public final FrameLayout frame;
    public final TextView title;
    public final TextView state;
    public final ProgressBar progressBar;
    public final ImageView icon;
    public final TextView action;

    public ProgressCardHolder(View itemView) {
        super(itemView);
        // Casts the root itself, so the inflated layout's top-level view has to be a FrameLayout.
        frame = (FrameLayout) itemView;
        title = (TextView) itemView.findViewById(R.id.card_title);
        state = (TextView) itemView.findViewById(R.id.card_state);
        progressBar = (ProgressBar) itemView.findViewById(R.id.card_progressBar);
        icon = (ImageView) itemView.findViewById(R.id.card_icon);
        action = (TextView) itemView.findViewById(R.id.card_action);
    }
}
