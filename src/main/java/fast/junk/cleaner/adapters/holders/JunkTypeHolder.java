/*
 * Group header holder for the expandable junk list, caching the arrow, labels and checkbox and
 * animating the arrow when the library expands or collapses the group. Expanding turns the arrow
 * from 360 to 180 degrees and collapsing turns it back, each over 300 ms. Each turn pivots on the
 * arrow's centre, and fill-after holds the end angle.
 */
package fast.junk.cleaner.adapters.holders;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import fast.junk.cleaner.R;

public class JunkTypeHolder extends GroupViewHolder {
    public final ImageView arrow;
    public final TextView typeName;
    public final TextView count;
    public final TextView totalSize;
    public final AppCompatCheckBox checkBox;

    public JunkTypeHolder(View itemView) {
        super(itemView);
        arrow = (ImageView) itemView.findViewById(R.id.arrow);
        typeName = (TextView) itemView.findViewById(R.id.junkTypeName);
        count = (TextView) itemView.findViewById(R.id.junkCount);
        totalSize = (TextView) itemView.findViewById(R.id.totalSize);
        checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);
    }

    private void collapseArrow() {
        // Pivoting at half the view's own width and height rotates the arrow in place;
        // setFillAfter keeps the 180-degree end pose after the animation stops.
        RotateAnimation animation = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        arrow.setAnimation(animation);
    }

    private void expandArrow() {
        RotateAnimation animation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        arrow.setAnimation(animation);
    }


    /**
     * Runs the 360-to-180 rotation despite the helper's name; swapping these two calls would flip
     * which group state shows the turned arrow.
     */
    @Override
    public void expand() {
        collapseArrow();
    }

    @Override
    public void collapse() {
        expandArrow();
    }
}
