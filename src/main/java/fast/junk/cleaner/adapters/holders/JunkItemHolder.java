/*
 * Child row holder for an expandable, checkable junk list: it looks up the icon, name, size and
 * checkbox views once and hands the checkbox to the list library as the row's checkable view.
 */
package fast.junk.cleaner.adapters.holders;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;

import fast.junk.cleaner.R;

public class JunkItemHolder extends CheckableChildViewHolder {
    public final ImageView icon;
    public final TextView name;
    public final TextView size;
    public final AppCompatCheckBox checkBox;

    public JunkItemHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.junkIcon);
        name = (TextView) itemView.findViewById(R.id.junkName);
        size = (TextView) itemView.findViewById(R.id.junkSize);
        checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);
    }

    /**
     * The library reads and sets the row's checked state through the view returned here, so the
     * checkbox must stay the returned Checkable.
     */
    @Override
    public Checkable getCheckable() {
        return checkBox;
    }
}
