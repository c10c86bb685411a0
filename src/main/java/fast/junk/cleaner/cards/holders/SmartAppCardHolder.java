/*
 * Caches the title, description, icon and action button of the recommended-app card for binding
 * code to fill.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class SmartAppCardHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView description;
    public final ImageView icon;
    public final AppCompatButton actionButton;

    public SmartAppCardHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.card_title);
        description = (TextView) itemView.findViewById(R.id.smart_description);
        icon = (ImageView) itemView.findViewById(R.id.smart_icon);
        actionButton = (AppCompatButton) itemView.findViewById(R.id.action_btn);
    }
}
