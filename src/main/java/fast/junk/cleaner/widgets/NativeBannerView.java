/*
 * Inflates an ad banner layout into this RelativeLayout and keeps its icon, title, subtitle and
 * action button for callers to fill in. Every constructor runs init, so the child views exist as
 * soon as construction ends, and each setter writes straight into one of them.
 */
package fast.junk.cleaner.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class NativeBannerView extends RelativeLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private AppCompatButton actionButton;

    public NativeBannerView(Context context) {
        super(context);
        init();
    }

    public NativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NativeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The inflated layout must contain these ids with matching view types, or the casts fail.
        inflate(getContext(), R.layout.item_native_ad_banner, this);
        iconView = (ImageView) findViewById(R.id.ad_icon);
        titleView = (TextView) findViewById(R.id.ad_title);
        subtitleView = (TextView) findViewById(R.id.ad_subtitle);
        actionButton = (AppCompatButton) findViewById(R.id.action_btn);
    }

    /**
     * Returns the AppCompatButton typed as its Button supertype.
     */
    public Button getActionButton() {
        return actionButton;
    }

    /**
     * Handing out the view itself lets callers load images into it directly.
     */
    public ImageView getAdIconView() {
        return iconView;
    }

    public void setAdActionText(String actionText) {
        actionButton.setText(actionText);
    }

    public void setAdIcon(Bitmap icon) {
        iconView.setImageBitmap(icon);
    }

    public void setAdIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setAdSubTitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setAdTitle(String title) {
        titleView.setText(title);
    }
}
