/*
 * Caches the four entry buttons of the home entry card so binding code can attach handlers without
 * repeated lookups.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class ButtonsCardHolder extends RecyclerView.ViewHolder {
    public TextView boostButton;
    public TextView cleanButton;
    public TextView appManagerButton;
    public TextView appLockButton;

    public ButtonsCardHolder(View itemView) {
        super(itemView);
        boostButton = (TextView) itemView.findViewById(R.id.btn_boost);
        cleanButton = (TextView) itemView.findViewById(R.id.btn_clean);
        appManagerButton = (TextView) itemView.findViewById(R.id.btn_app_manager);
        // Bound to the btn_shop id, so the layout must have a TextView under that id.
        appLockButton = (TextView) itemView.findViewById(R.id.btn_shop);
    }
}
