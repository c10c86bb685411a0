package fast.junk.cleaner.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.duapps.ad.DuNativeAd;

import fast.junk.cleaner.R;
import fast.junk.cleaner.ads.DuNativeAdLoader;
import fast.junk.cleaner.models.SplashAdModel;

/**
 * Shows the splash DU native ad full screen, as an interstitial over the home screen. The close
 * button finishes it.
 */
public class SCInterstitialActivity extends BaseActivity {

    private View adCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_interstitial);
        adCard = findViewById(R.id.ad_card);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A ready ad comes back at once; otherwise the callback brings it when loaded.
        DuNativeAd nativeAd = SplashAdModel.getInstance().getDapAd(new DuNativeAdLoader.DuAdCallback() {
            @Override
            public void onAdReady(DuNativeAd ad) {
                fillDuAd(ad);
            }
        });
        // This path and the callback both go through fillDuAd, which checks the ad itself.
        if (nativeAd != null) {
            fillDuAd(nativeAd);
        }
    }

    private void fillDuAd(DuNativeAd nativeAd) {
        // The ad may arrive after the screen has closed, or may not be loaded. Either case leaves
        // the card hidden.
        if (isFinishing() || nativeAd == null || !nativeAd.isAdLoaded())
            return;
        ImageView cover = (ImageView) adCard.findViewById(R.id.coverImage);
        ImageView icon = (ImageView) adCard.findViewById(R.id.icon);
        TextView title = (TextView) adCard.findViewById(R.id.title);
        TextView detail = (TextView) adCard.findViewById(R.id.detail);
        TextView action = (TextView) adCard.findViewById(R.id.action_btn);

        // Image load failures are ignored, and the text and click area are still set.
        try {
            Glide.with(this).load(nativeAd.getIconUrl()).into(icon);
            Glide.with(this).load(nativeAd.getImageUrl()).centerCrop().into(cover);
        } catch (Exception ignored) {
        }
        title.setText(nativeAd.getTitle());
        detail.setText(nativeAd.getShortDesc());
        action.setText(nativeAd.getCallToAction());
        // The whole card takes the ad's clicks, not just the action button.
        nativeAd.registerViewForInteraction(adCard);
        adCard.setVisibility(View.VISIBLE);
    }
}
