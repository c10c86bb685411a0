/*
 * Caches the views of the network card: its title, upload and download speed labels, icon and
 * action label.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class NetworkCardHolder extends RecyclerView.ViewHolder {
    public final FrameLayout cardView;
    public final TextView title;
    public final TextView uploadSpeed;
    public final TextView downloadSpeed;
    public final ImageView icon;
    public final TextView action;

    public NetworkCardHolder(View itemView) {
        super(itemView);
        // The item view itself is cast, so the card layout's root must be a FrameLayout; the other
        // views are looked up beneath it.
        cardView = (FrameLayout) itemView;
        title = (TextView) itemView.findViewById(R.id.card_title);
        uploadSpeed = (TextView) itemView.findViewById(R.id.network_up);
        downloadSpeed = (TextView) itemView.findViewById(R.id.network_down);
        icon = (ImageView) itemView.findViewById(R.id.card_icon);
        action = (TextView) itemView.findViewById(R.id.card_action);
    }
}
