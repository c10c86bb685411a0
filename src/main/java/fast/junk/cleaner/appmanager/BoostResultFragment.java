/*
 * Shows how much memory a boost freed, then a list of result cards. onCreateView reads the stored
 * boost result from the BoostModel singleton, writes it into the header as one styled string and
 * fades that header in over 300 ms. A BoostResultAdapter is built and attached only when the fade
 * ends, so the cards appear after the header; onDestroyView releases that adapter. The item
 * decoration gives every card double side margins and doubles the gaps at the top and bottom of
 * the list.
 */
package fast.junk.cleaner.appmanager;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.adapters.BoostResultAdapter;
import fast.junk.cleaner.log.MemoryUtils;
import fast.junk.cleaner.memory.BoostDoneEvent;
import fast.junk.cleaner.models.BoostModel;

public class BoostResultFragment extends Fragment {

    /**
     * Created only when the fade-in ends while an activity is attached, so it stays null if the
     * view is destroyed first; onDestroyView checks for that.
     */
    private BoostResultAdapter boostAdapter;

    /**
     * Card spacing in pixels from the card_space dimension, read when the view is created and used
     * by the item decoration on every layout pass.
     */
    private int cardSpacing;

    private RelativeLayout resultContainer;

    private TextView savedMemView;

    private BoostDoneEvent memInfo;

    public BoostResultFragment() {
        super();
    }

    public static BoostResultFragment newInstance() {
        return new BoostResultFragment();
    }

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_boost_result, container, false);
        resultContainer = (RelativeLayout)v.findViewById(R.id.result_info_container);
        savedMemView = (TextView)v.findViewById(R.id.saved_mem_size);
        memInfo = BoostModel.getInstance().getBoostResult();
        if (memInfo != null) {
            // The 1024L literal makes the multiplication run in long arithmetic before the value
            // is split; index 0 of the result is styled as the number and index 1 as the unit.
            String[] sizes = MemoryUtils.splitSize(memInfo.freedSize * 1024L);
            TextAppearanceSpan numSpan = new TextAppearanceSpan(getContext(), R.style.MemSizeNumStyle);
            TextAppearanceSpan unitSpan = new TextAppearanceSpan(getContext(), R.style.MemSizeUnitStyle);
            TextAppearanceSpan labelSpan = new TextAppearanceSpan(getContext(), R.style.MemSizePostFixStyle);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            // Each span covers only the text appended since the last length mark, giving three
            // styled runs: the number, the unit followed by a line break, and the cleaned label.
            int length = stringBuilder.length();
            stringBuilder.append(sizes[0]);
            stringBuilder.setSpan(numSpan, length, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            length = stringBuilder.length();
            stringBuilder.append(sizes[1] + "\n");
            stringBuilder.setSpan(unitSpan, length, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            length = stringBuilder.length();
            stringBuilder.append(getContext().getString(R.string.label_cleaned));
            stringBuilder.setSpan(labelSpan, length, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            savedMemView.setText(stringBuilder);
        }

        // The fade runs even when there is no boost result, in which case the view keeps the text
        // it had from the layout.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(savedMemView, "alpha", 0.0f, 1.0f);
        fadeIn.setDuration(300)
                .addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getActivity() != null) {
                            boostAdapter = new BoostResultAdapter(getActivity());
                            // recyclerView is assigned later in onCreateView than this listener is
                            // built, but the callback fires only after the 300 ms fade, and by
                            // then the field is set.
                            recyclerView.setAdapter(boostAdapter);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        fadeIn.start();

        cardSpacing = getResources().getDimensionPixelSize(R.dimen.card_space);

        recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                // Example with cardSpacing 8 px: the first card gets 16 px on top, the last 16 px
                // below, and inner cards 8 px on each side, so neighbouring cards sit 16 px apart;
                // a single card gets 16 px both above and below.
                outRect.top = pos == 0 ? cardSpacing * 2 : cardSpacing;
                outRect.left = outRect.right = cardSpacing * 2;
                outRect.bottom = pos == count - 1 ? cardSpacing * 2 : cardSpacing;
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (boostAdapter != null) {
            boostAdapter.release();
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
