/*
 * Shows the list of clean results once a junk clean is over. onCreateView builds the card list
 * with the same spacing decoration as the other result screens, attaches a CleanAdapter at once
 * and asks the hosting JunkCleanActivity to expand its app bar. onDestroyView unregisters the
 * adapter's listeners.
 */
package fast.junk.cleaner.appmanager;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.adapters.CleanAdapter;

public class CleanResultFragment extends Fragment {

    private RecyclerView recyclerView;

    /**
     * Created together with the view, so it is normally set by the time onDestroyView unregisters
     * its listeners.
     */
    private CleanAdapter cleanAdapter;

    private int cardSpacing;

    public CleanResultFragment() {
        super();
    }

    public static CleanResultFragment newInstance() {
        return new CleanResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_clean_result, container, false);

        cardSpacing = getResources().getDimensionPixelSize(R.dimen.card_space);

        recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                // The first card gets double spacing above and the last card double spacing below;
                // inner edges get single spacing, so adjacent cards end up two cardSpacing apart.
                outRect.top = pos == 0 ? cardSpacing * 2 : cardSpacing;
                outRect.left = outRect.right = cardSpacing * 2;
                outRect.bottom = pos == count - 1 ? cardSpacing * 2 : cardSpacing;
            }
        });
        cleanAdapter = new CleanAdapter(getContext());
        recyclerView.setAdapter(cleanAdapter);
        // The cast requires the host to be a JunkCleanActivity, and any other host throws
        // ClassCastException here; the null check covers a fragment that is not attached.
        JunkCleanActivity activity = (JunkCleanActivity)getActivity();
        if (activity != null) {
            activity.expandAppBar();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cleanAdapter != null) {
            cleanAdapter.unregisterListeners();
        }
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
