/*
 * Shows one sorted list of installed apps from a shared AppModel through an ApplicationsAdapter,
 * with a progress bar that fades out when the adapter reports its load done. Tapping an app builds
 * an info dialog. Its uninstall button stores the package in pendingPackage and starts the system
 * uninstall screen, and onActivityResult then removes or deselects that package in PathSelection.
 * The sortMode argument from newInstance picks both the analytics label and the order handed to
 * the adapter on each resume. The adapter is paused on pause, resumed on resume and destroyed with
 * the view.
 */
package fast.junk.cleaner.appmanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.adapters.ApplicationsAdapter;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.models.selection.AppModel;
import fast.junk.cleaner.models.selection.PathSelection;

public class AppListFragment extends Fragment {

    private ApplicationsAdapter adapter;
    private RecyclerView recyclerView;
    private AppModel appModel;
    private ProgressBar progressBar;
    /**
     * Tab sort mode from the arguments: 1 date, 2 size, 3 name, and any other value is labelled as
     * frequency by uninstallPackage. It stays 0 when the fragment has no arguments.
     */
    private int sortMode;
    /**
     * Request code that onActivityResult matches to recognise the uninstaller's answer.
     */
    public static int UNINSTALL_REQUEST_CODE = 1;
    /**
     * Package of the latest uninstall started from the dialog; onActivityResult applies the
     * outcome to it.
     */
    private String pendingPackage;

    /**
     * Builds the dialog without showing it. Size, date and package rows are a string resource
     * prefix joined directly to the value, with no separator added.
     */
    private AlertDialog buildInfoDialog(final AppModel.AppEntry entry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_app_info, null);
        ImageView appIcon = (ImageView) dialogView.findViewById(R.id.app_icon);
        appIcon.setImageDrawable(entry.icon);
        TextView appName = (TextView) dialogView.findViewById(R.id.app_name);
        appName.setText(entry.label);
        TextView versionView = (TextView) dialogView.findViewById(R.id.app_version);
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(entry.appInfo.packageName, 0).versionName;
            versionView.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package manager no longer knows the package, the version row is hidden but
            // still takes up its space.
            dialogView.findViewById(R.id.version_container).setVisibility(View.INVISIBLE);
        }
        TextView appSize = (TextView) dialogView.findViewById(R.id.app_size);
        appSize.setText(getResources().getString(R.string.app_mgr_dialog_app_size)+entry.size);
        TextView appDate = (TextView) dialogView.findViewById(R.id.app_date);
        appDate.setText(getResources().getString(R.string.app_mgr_dialog_app_date)+entry.date);
        TextView appPackage = (TextView) dialogView.findViewById(R.id.app_package);
        appPackage.setText(getResources().getString(R.string.app_mgr_dialog_app_package)+entry.appInfo.packageName);

        builder.setView(dialogView);
        builder.setPositiveButton(R.string.btn_uninstall, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before the uninstall starts, because onActivityResult reads it to know which
                // package the result belongs to.
                pendingPackage = entry.appInfo.packageName;
                uninstallPackage(entry.appInfo.packageName);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }

    /**
     * The sort mode travels in the arguments bundle so a fragment the system recreates keeps it;
     * onCreate reads it back.
     */
    public static AppListFragment newInstance(int sortMode) {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();
        args.putInt("sort_mode", sortMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows exactly one of the pair: progressGone true hides the progress view and shows the
     * content, false does the reverse.
     */
    private void animateViewPair(View progress, View content, boolean progressGone, boolean animate) {
        animateView(progress, !progressGone, animate);
        animateView(content, progressGone, animate);
    }

    /**
     * With animate, a view being shown is made VISIBLE at once and fades in, while a view being
     * hidden fades out and turns INVISIBLE only when the fade ends. Without animate, any running
     * animation is cleared and visibility is set at once. Hiding always uses INVISIBLE, never
     * GONE.
     */
    private void animateView(final View view, boolean visible, boolean animate) {
        if (animate) {
            Animation anim = AnimationUtils.loadAnimation(view.getContext(), visible ? android.R.anim.fade_in : android.R.anim.fade_out);
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            view.startAnimation(anim);
        } else {
            view.clearAnimation();
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Sends an analytics label made of a fixed prefix plus the tab's title string, then opens the
     * system uninstaller for the package. For example, sortMode 2 appends the size tab title, and
     * 0 appends the frequency title.
     */
    public void uninstallPackage(String packageName) {
        int titleRes;
        switch (sortMode) {
            case 1:
                titleRes = R.string.app_mgr_tab_date;
                break;
            case 2:
                titleRes = R.string.app_mgr_tab_size;
                break;
            case 3:
                titleRes = R.string.app_mgr_tab_name;
                break;
            default:
                titleRes = R.string.app_mgr_tab_frequency;
                break;
        }
        AnalyticsTracker.trackUninstall("app_info_dialog"+getString(titleRes));
        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        uninstallIntent.setData(Uri.parse("package:" + packageName));
        // Asks the uninstaller to report its outcome as the activity result.
        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(uninstallIntent, UNINSTALL_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success removes the package from the shared selection; cancel and RESULT_FIRST_USER only
        // deselect it. Any other result code changes nothing.
        if (requestCode == UNINSTALL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                PathSelection.getInstance(getContext()).remove(pendingPackage);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                PathSelection.getInstance(getContext()).deselect(pendingPackage);
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                PathSelection.getInstance(getContext()).deselect(pendingPackage);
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
        appModel = AppModel.getInstance(getActivity().getApplication());
        if (getArguments() != null) {
            // A bundle without the key gives 3, the name order.
            sortMode = getArguments().getInt("sort_mode", 3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_app_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // onDestroyView drops the adapter, so a recreated view gets a new one. The listeners read
        // the progressBar and recyclerView fields at call time, so they see the newest views.
        if (adapter == null) {
            adapter = new ApplicationsAdapter(appModel, getContext(), 2);
        }
        recyclerView.setAdapter(adapter);
        // The list starts GONE; the load-complete listener later fades it in and fades the
        // progress bar out.
        recyclerView.setVisibility(View.GONE);
        adapter.setOnLoadCompleteListener(new ApplicationsAdapter.OnLoadCompleteListener() {
            @Override
            public void onLoadCompleted() {
                animateViewPair(progressBar, recyclerView, true, true);
            }
        });
        adapter.setOnAppClickListener(new ApplicationsAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(AppModel.AppEntry entry) {
                // A new dialog is built for each tap, so it always shows the tapped entry.
                buildInfoDialog(entry).show();
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // A destroyed adapter has released its data source and hears no more loads, so
            // onCreateView makes a new one.
            adapter.destroy();
            adapter = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter can be null here once onDestroyView has dropped it.
        if (adapter != null) {
            adapter.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Map the tab's sort mode to the adapter's sort order
        int adapterSortMode;
        // Tab modes 1 and 2 swap to adapter orders 2 and 1, while 3 and 4 pass through unchanged.
        // Any other value, including 0 when there were no arguments, becomes 3. For example, the
        // date tab (1) resumes the adapter with 2.
        switch (this.sortMode) {
            case 1:
                adapterSortMode = 2;
                break;
            case 2:
                adapterSortMode = 1;
                break;
            case 4:
                adapterSortMode = 4;
                break;
            default:
            case 3:
                adapterSortMode = 3;
                break;
        }
        adapter.resume(adapterSortMode);
    }
}
