/*
 * Caches the views of the dashboard card and wires its two-page pager. The pager's adapter does
 * not inflate pages; it returns the memory and storage pages already present in the layout, looked
 * up by id. A circle indicator follows the pager. The two DashboardView gauges and three buttons
 * are exposed for binding code to fill and wire.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import fast.junk.cleaner.R;
import fast.junk.cleaner.widgets.DashboardView;

import me.relex.circleindicator.CircleIndicator;

public class DashboardCardHolder extends RecyclerView.ViewHolder {
    public View containerView;
    public DashboardView memDashboard;
    public DashboardView storageDashboard;
    public ViewPager pager;
    public View boostButton;
    public View cleanButton;
    public View coolerButton;

    public DashboardCardHolder(View itemView) {
        super(itemView);
        containerView = itemView.findViewById(R.id.colored_container);
        pager = (ViewPager) itemView.findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int viewId = 0;
                switch (position) {
                    case 0:
                        viewId = R.id.mem_page;
                        break;
                    case 1:
                        viewId = R.id.storage_page;
                        break;
                }
                return container.findViewById(viewId);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        CircleIndicator indicator = (CircleIndicator) itemView.findViewById(R.id.indicator);
        // Called after setAdapter, because the indicator reads the pager's adapter to know how
        // many dots to draw.
        indicator.setViewPager(pager);
        memDashboard = (DashboardView) itemView.findViewById(R.id.mem_dash);
        storageDashboard = (DashboardView) itemView.findViewById(R.id.storage_dash);
        boostButton = itemView.findViewById(R.id.btn_boost);
        cleanButton = itemView.findViewById(R.id.btn_clean);
        coolerButton = itemView.findViewById(R.id.btn_cooler);
    }
}
