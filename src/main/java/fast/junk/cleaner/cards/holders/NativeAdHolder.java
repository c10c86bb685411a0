/*
 * Caches the views of a native ad card whose cover is a Facebook Audience Network MediaView, along
 * with its icon, title, subtitle, social line, detail text, action button and ad-choices
 * container. The view under the cover id must be a MediaView, or the cast in the constructor
 * fails.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;

import fast.junk.cleaner.R;

public class NativeAdHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView title;
    public final TextView social;
    public final TextView detail;
    public final AppCompatButton actionButton;
    public final RelativeLayout adChoicesContainer;
    public final TextView subTitle;
    public final MediaView mediaView;

    public NativeAdHolder(View itemView) {
        super(itemView);
        // These ids differ from the Du holders: the cover is looked up as cover, and the
        // ad-choices slot as ad_choices_container.
        mediaView = (MediaView) itemView.findViewById(R.id.cover);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        title = (TextView) itemView.findViewById(R.id.title);
        subTitle = (TextView) itemView.findViewById(R.id.sub_title);
        social = (TextView) itemView.findViewById(R.id.social);
        detail = (TextView) itemView.findViewById(R.id.detail);
        actionButton = (AppCompatButton) itemView.findViewById(R.id.action_btn);
        adChoicesContainer = (RelativeLayout) itemView.findViewById(R.id.ad_choices_container);
    }
}
