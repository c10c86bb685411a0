/*
 * Extends the support-library list preference so its row shows a value label and an arrow in the
 * widget area. onBindViewHolder captures both views, and the two setters change them only once a
 * bind has happened; before the first bind the fields are null and the setters do nothing.
 */
package fast.junk.cleaner.preference;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class AdvancedListPreference extends ListPreference {
    protected TextView valueView;
    protected ImageView arrowView;

    public AdvancedListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initWidgetLayout();
    }

    private void initWidgetLayout() {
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

        // The views are looked up again on every bind because the row view can be recycled, so
        // later setter calls reach the view currently shown.
        valueView = (TextView) holder.itemView.findViewById(R.id.value);
        arrowView = (ImageView) holder.itemView.findViewById(R.id.arrow);
    }
}
