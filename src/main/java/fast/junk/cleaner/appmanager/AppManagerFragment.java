/*
 * Hosts three AppListFragment pages (date, size and name order) in a ViewPager kept in step with a
 * TabLayout, plus an uninstall button and an optional native ad banner. The button starts a chain
 * over the shared PathSelection: uninstallFirst takes the first selected package and starts the
 * system uninstaller. onActivityResult then removes or deselects that package and calls
 * uninstallFirst again. The chain ends when the selection is empty or an unhandled result code
 * arrives. Destroying the view clears the whole selection.
 */
package fast.junk.cleaner.appmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import fast.junk.cleaner.R;
import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.models.AdManager;
import fast.junk.cleaner.models.selection.PathSelection;
import fast.junk.cleaner.widgets.NativeBannerView;

import java.util.ArrayList;

public class AppManagerFragment extends Fragment {

    private ViewPager viewPager;
    private String pendingPackage;
    /**
     * Matched in onActivityResult; a fragment receives only the results of activities it started
     * itself.
     */
    public static int UNINSTALL_REQUEST_CODE = 1;
    /**
     * Copy of the selection taken on each uninstallFirst call; only its first element is used.
     */
    private ArrayList<String> packageList;
    private NativeBannerView bannerView;
    /**
     * Cached by the pager adapter so that getItem returns the same instance each time for a
     * position.
     */
    private AppListFragment dateSortFragment;
    private AppListFragment sizeSortFragment;
    private AppListFragment nameSortFragment;

    /**
     * Maps positions 0, 1 and 2 to sort modes 1 (date), 2 (size) and 3 (name), creating each page
     * the first time it is requested. A position outside 0 to 2 yields null.
     */
    class SortPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Page count, taken from the number of tabs.
         */
        int count;

        public SortPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            AppListFragment fragment = null;
            switch (position) {
                case 0:
                    if (dateSortFragment == null) {
                        dateSortFragment = AppListFragment.newInstance(1);
                    }
                    fragment = dateSortFragment;
                    break;
                case 1:
                    if (sizeSortFragment == null) {
                        sizeSortFragment = AppListFragment.newInstance(2);
                    }
                    fragment = sizeSortFragment;
                    break;
                case 2:
                    if (nameSortFragment == null) {
                        nameSortFragment = AppListFragment.newInstance(3);
                    }
                    fragment = nameSortFragment;
                    break;
                default:
            }
            return fragment;
        }
    }

    /**
     * Skipped once the fragment is detached, since the load callback can arrive late. Falls back
     * to getAdSocialContext() when getAdSubtitle() is null. The ad view is inserted at index 0 and then brought to front.
     */
    private void showAd(NativeAd bannerAd) {
        if(getActivity()!=null) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setAdTitle(bannerAd.getAdTitle());
            if(bannerAd.getAdSubtitle() != null) {
                bannerView.setAdSubTitle(bannerAd.getAdSubtitle());
            }
            else{
                bannerView.setAdSubTitle(bannerAd.getAdSocialContext());
            }
            NativeAd.downloadAndDisplayImage(bannerAd.getAdIcon(), bannerView.getAdIconView());
            bannerView.setAdActionText(bannerAd.getAdCallToAction());

            AdChoicesView nativeAdView = new AdChoicesView(getContext(), bannerAd, true);
            bannerView.addView(nativeAdView, 0);
            bannerView.bringChildToFront(nativeAdView);
            bannerAd.registerViewForInteraction(bannerView.getActionButton());
        }
    }

    /**
     * Re-reads the selection on every call, so a package removed or deselected by the previous
     * result is no longer first. Does nothing, and tracks nothing, when the selection is empty.
     * The analytics event therefore fires once per package started, not once per button press.
     */
    public void uninstallFirst() {
        packageList = PathSelection.getInstance(getContext()).getSelectedPaths();
        if (!packageList.isEmpty()) {
            AnalyticsTracker.trackUninstall("uninstall_btn");
            pendingPackage = packageList.get(0);
            uninstallPackage(pendingPackage);
        }
    }

    /**
     * Same uninstall request as in AppListFragment, without the analytics call, so the result
     * comes back to this fragment.
     */
    public void uninstallPackage(String packageName) {
        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        uninstallIntent.setData(Uri.parse("package:" + packageName));
        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(uninstallIntent, UNINSTALL_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handled code updates pendingPackage and moves on to the next selected package:
        // success removes the package, while cancel and RESULT_FIRST_USER only deselect it. Any
        // other code ends the chain.
        if (requestCode == UNINSTALL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                PathSelection.getInstance(getContext()).remove(pendingPackage);
                uninstallFirst();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                PathSelection.getInstance(getContext()).deselect(pendingPackage);
                uninstallFirst();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                PathSelection.getInstance(getContext()).deselect(pendingPackage);
                uninstallFirst();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_app_manager, container, false);
        TabLayout tabs = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // Tab order has to match getItem's positions: date, size, name.
        tabs.addTab(tabs.newTab().setText(R.string.app_mgr_tab_date));
        tabs.addTab(tabs.newTab().setText(R.string.app_mgr_tab_size));
        tabs.addTab(tabs.newTab().setText(R.string.app_mgr_tab_name));
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab selection drives the pager; the listener added below keeps tabs in step
                // with swipes.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // Page count follows the tab count, so a new tab also needs a case in getItem. The pages
        // are this fragment's children, so they go and come back with its view.
        SortPagerAdapter pagerAdapter = new SortPagerAdapter(getChildFragmentManager(), tabs.getTabCount());
        // With three pages, a limit of 3 keeps every page alive once it has been made, so
        // switching tabs does not rebuild their lists.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        rootView.findViewById(R.id.uninstall_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallFirst();
            }
        });

        bannerView = (NativeBannerView) rootView.findViewById(R.id.native_ad_banner);
        AdManager.getInstance().loadAd(getContext());
        NativeAd bannerAd = AdManager.getInstance().getAd(new FbNativeAdLoader.FbNativeAdCallback() {
            @Override
            public void onAdFailed() {

            }

            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // A late ad is shown only when it is non-null and isAdLoaded() returns true.
                if(ad!=null&&ad.isAdLoaded()) {
                    showAd(ad);
                }
            }
        });
        // An ad available at once is shown now. Otherwise the banner is hidden, and the callback
        // may still show an ad that loads later.
        if(bannerAd != null){
            showAd(bannerAd);
        }else{
            bannerView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared selection so that checks made in the tabs do not outlast this screen's
        // view.
        PathSelection.getInstance(getContext()).clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
