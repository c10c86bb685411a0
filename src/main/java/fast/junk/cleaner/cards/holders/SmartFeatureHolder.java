/*
 * Caches the icon, title, description and button of the smart feature hint card, which CardFactory
 * builds for view types 6, 9 and 14. It looks up the smart_icon, card_title and smart_description
 * ids also used by SmartAppCardHolder.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class SmartFeatureHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView title;
    public final TextView description;
    public final TextView button;

    public SmartFeatureHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.smart_icon);
        title = (TextView) itemView.findViewById(R.id.card_title);
        description = (TextView) itemView.findViewById(R.id.smart_description);
        button = (TextView) itemView.findViewById(R.id.smart_button);
    }
}
