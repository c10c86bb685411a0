/*
 * Builds the view holder for a home-screen card from its integer view type, inflating the matching
 * layout and wrapping it in the holder class that caches that layout's views. Several view types
 * share a holder: 6, 9 and 14 all give SmartFeatureHolder, and 11 and 12 give ProgressCardHolder.
 * Types 15 and 10 inflate the same layout but wrap it in different holder classes.
 */
package fast.junk.cleaner.cards;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import fast.junk.cleaner.R;
import fast.junk.cleaner.cards.holders.ButtonsCardHolder;
import fast.junk.cleaner.cards.holders.BannerAdHolder;
import fast.junk.cleaner.cards.holders.DashboardCardHolder;
import fast.junk.cleaner.cards.holders.DuNativeAdHolder;
import fast.junk.cleaner.cards.holders.DuNativeAdMediumHolder;
import fast.junk.cleaner.cards.holders.NativeAdHolder;
import fast.junk.cleaner.cards.holders.NetworkCardHolder;
import fast.junk.cleaner.cards.holders.ProgressCardHolder;
import fast.junk.cleaner.cards.holders.SmartAppCardHolder;
import fast.junk.cleaner.cards.holders.SmartFeatureHolder;

public class CardFactory {
    // Returns null for an unknown view type
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Inflating against the parent with attachToRoot false applies the layout's own layout
        // params while leaving attachment to RecyclerView.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each view type appears in only one branch, so the order of these checks does not change
        // which holder is built.
        if (viewType == 13) {
            viewHolder = new ButtonsCardHolder(inflater.inflate(R.layout.card_home_main_entry_card, parent, false));
        } else if (viewType == 0) {
            viewHolder = new DashboardCardHolder(inflater.inflate(R.layout.card_mem_storage, parent, false));
        } else if (viewType == 6 || viewType == 9 || viewType == 14) {
            viewHolder = new SmartFeatureHolder(inflater.inflate(R.layout.card_smart_feature_hint, parent, false));
        } else if (viewType == 5) {
            viewHolder = new SmartAppCardHolder(inflater.inflate(R.layout.card_recommend_app, parent, false));
        } else if (viewType == 8) {
            viewHolder = new BannerAdHolder(inflater.inflate(R.layout.card_mob_banner_ad_medium, parent, false));
        } else if (viewType == 4) {
            viewHolder = new NativeAdHolder(inflater.inflate(R.layout.card_native_ad_medium, parent, false));
        } else if (viewType == 2) {
            viewHolder = new NetworkCardHolder(inflater.inflate(R.layout.card_network, parent, false));
        } else if (viewType == 11 || viewType == 12) {
            viewHolder = new ProgressCardHolder(inflater.inflate(R.layout.prograssbar_card, parent, false));
        } else if (viewType == 15) {
            viewHolder = new DuNativeAdHolder(inflater.inflate(R.layout.card_native_ad_du_medium_ad, parent, false));
        } else if (viewType == 10) {
            viewHolder = new DuNativeAdMediumHolder(inflater.inflate(R.layout.card_native_ad_du_medium_ad, parent, false));
        }
        return viewHolder;
    }
}
