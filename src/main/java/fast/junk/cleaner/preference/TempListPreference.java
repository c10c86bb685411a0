/*
 * Shows the stored temperature unit as the value of a list preference row and hides its arrow.
 */
package fast.junk.cleaner.preference;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import fast.junk.cleaner.prefs.AppSettings;

public class TempListPreference extends AdvancedListPreference {
    public TempListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        setArrowVisible(false);
        // Settings are read anew from the row's context on each bind, so the label shows whatever
        // unit is stored at that moment.
        AppSettings settings = new AppSettings(holder.itemView.getContext());
        setValueText(settings.getTempUnit());
    }
}
