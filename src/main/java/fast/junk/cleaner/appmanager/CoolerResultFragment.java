/*
 * Shows the result of CPU cooling: a header with the temperature drop, or a just optimized message
 * when no drop is stored, followed by a list of result cards. The header text is built from styled
 * spans and faded in over 300 ms. The CoolerResultAdapter is created and attached only when that
 * fade ends, so the cards follow the header. The item decoration spaces the cards, and
 * onDestroyView releases the adapter if it was ever created.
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
import fast.junk.cleaner.adapters.CoolerResultAdapter;
import fast.junk.cleaner.log.TemperatureUtil;
import fast.junk.cleaner.memory.RatioSnapshot;
import fast.junk.cleaner.models.CoolerAdModel;

public class CoolerResultFragment extends Fragment {

    /**
     * The cooling snapshot read from the CoolerAdModel singleton when the view is created; null
     * selects the just optimized header.
     */
    private RatioSnapshot coolerInfo;

    private RelativeLayout resultContainer;

    private TextView tempView;

    private RecyclerView recyclerView;

    /**
     * Null until the fade-in ends with an activity attached; onDestroyView releases it only if it
     * exists.
     */
    private CoolerResultAdapter coolerAdapter;

    private int cardSpacing;

    public CoolerResultFragment() {
        super();
    }

    public static CoolerResultFragment newInstance() {
        return new CoolerResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_cooler_result, container, false);
        resultContainer = (RelativeLayout)v.findViewById(R.id.result_info_container);
        tempView = (TextView)v.findViewById(R.id.dropped_temp_info);
        coolerInfo = CoolerAdModel.getInstance().getListener();
        // With a snapshot the header is the dropped label followed by the drop formatted by
        // TemperatureUtil. Each run carries its own style span, running from the last length mark
        // to the new end.
        if (coolerInfo != null) {
            TextAppearanceSpan labelSpan = new TextAppearanceSpan(getContext(), R.style.DroppedTempLabelStyle);
            TextAppearanceSpan numSpan = new TextAppearanceSpan(getContext(), R.style.DroppedTempNumStyle);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            int length = stringBuilder.length();
            stringBuilder.append(getString(R.string.dropped_label));
            stringBuilder.setSpan(labelSpan, length, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            length = stringBuilder.length();
            stringBuilder.append(TemperatureUtil.formatTemperatureDrop(getContext(), coolerInfo.temperatureDrop));
            stringBuilder.setSpan(numSpan, length, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tempView.setText(stringBuilder);
        } else {
            // Without a snapshot, a single span styles the whole just optimized text.
            TextAppearanceSpan justOptimizedSpan = new TextAppearanceSpan(getContext(), R.style.JustOptimizedStyle);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            int length = stringBuilder.length();
            stringBuilder.append(getString(R.string.just_optimized));
            stringBuilder.setSpan(justOptimizedSpan, length, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tempView.setText(stringBuilder);
        }

        // The fade starts before recyclerView is looked up below. onAnimationEnd, which uses that
        // field, runs only after the 300 ms duration, so the field is set by then.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(tempView, "alpha", 0.0f, 1.0f);
        fadeIn.setDuration(300)
                .addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Skips the adapter when the fragment has left its activity before the
                        // fade finished, so no adapter is created for a detached fragment.
                        if (getActivity() != null) {
                            coolerAdapter = new CoolerResultAdapter(getActivity());
                            recyclerView.setAdapter(coolerAdapter);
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

        // Pixel size of card_space. The decoration reads it lazily, so it only has to be set
        // before the first layout pass.
        cardSpacing = getResources().getDimensionPixelSize(R.dimen.card_space);

        recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                // Example with cardSpacing 10 px and three cards: card 0 gets top 20 and bottom
                // 10, card 1 gets 10 and 10, and card 2 gets 10 and 20; every card gets 20 on the
                // left and right.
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
        if (coolerAdapter != null) {
            coolerAdapter.release();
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
