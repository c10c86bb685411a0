/*
 * Holds the same set of views as DuNativeAdHolder, looked up by the same ids. CardFactory inflates
 * the same layout for both classes and picks this one for view type 10.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class DuNativeAdMediumHolder extends RecyclerView.ViewHolder {
    public final ImageView coverImage;
    public final ImageView icon;
    public final TextView title;
    public final TextView detail;
    public final AppCompatButton actionButton;
    public final RelativeLayout adChoiceContainer;

    public DuNativeAdMediumHolder(View itemView) {
        super(itemView);
        coverImage = (ImageView) itemView.findViewById(R.id.coverImage);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        title = (TextView) itemView.findViewById(R.id.title);
        detail = (TextView) itemView.findViewById(R.id.detail);
        actionButton = (AppCompatButton) itemView.findViewById(R.id.action_btn);
        adChoiceContainer = (RelativeLayout) itemView.findViewById(R.id.ad_choice_container);
    }
}
