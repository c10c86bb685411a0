/*
 * Shows a fixed version label with the arrow hidden. Both are applied after the parent's bind,
 * which has already looked up the value and arrow views.
 */
package fast.junk.cleaner.preference;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

public class AppVersionPreference extends AdvancedPreference {
    public AppVersionPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        setValueText("v1.3.5");
        setArrowVisible(false);
    }
}
