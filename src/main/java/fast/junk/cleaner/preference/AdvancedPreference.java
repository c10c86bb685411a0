/*
 * Plain preference row with the same value-and-arrow widget area as the list variant. All three
 * constructors lead to the four-argument one, which sets the widget layout. onBindViewHolder
 * stores the label and arrow views so the setters can update them afterward.
 */
package fast.junk.cleaner.preference;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class AdvancedPreference extends Preference {
    protected TextView valueView;
    protected ImageView arrowView;

    public AdvancedPreference(Context context, AttributeSet attributeSet) {
        // Uses preferenceStyle as the default style attribute, so the row is themed like an
        // ordinary preference.
        this(context, attributeSet, R.attr.preferenceStyle);
    }

    public AdvancedPreference(Context context, AttributeSet attributeSet, int defStyle) {
        // Passes defStyle as the style attribute and no style resource to the four-argument
        // constructor.
        this(context, attributeSet, defStyle, 0);
    }

    public AdvancedPreference(
            Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);

        // Every constructor path ends here, so the widget layout is set whichever constructor the
        // inflater or a caller uses.
        setWidgetLayoutResource(R.layout.widget_layout_value_and_arrow);
    }

    public void setValueText(String value) {
        if (valueView != null)
            valueView.setText(value);
    }

    public void setArrowVisible(boolean visible) {
        if (arrowView != null)
            arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Until this first runs, both fields are null and setValueText and setArrowVisible are
        // ignored.
        valueView = (TextView) holder.itemView.findViewById(R.id.value);
        arrowView = (ImageView) holder.itemView.findViewById(R.id.arrow);
    }
}
