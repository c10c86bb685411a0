/*
 * Shows the home screen's single buttons card (type 13). Its boost, junk clean and app manager
 * buttons open those screens with entry point "HomeEntry", and its app lock button posts an
 * AppLockClickEvent on EventBus instead of opening a screen. The list is fixed at construction;
 * refresh() only rebinds it so the app lock icon follows the stored "is_lock" flag.
 */
package fast.junk.cleaner.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lzx.lock.utils.SpUtil;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.AppManagerActivity;
import fast.junk.cleaner.activities.BoostActivity;
import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.cards.CardFactory;
import fast.junk.cleaner.cards.holders.ButtonsCardHolder;
import fast.junk.cleaner.memory.AppLockClickEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds only type 13, added by the constructor; nothing here adds or removes entries later.
     */
    private List<Integer> cardTypes;

    public HomeCardAdapter() {
        cardTypes = new ArrayList<>();
        // 13: home buttons card
        cardTypes.add(13);
    }

    /**
     * Rebinds every card, which also rereads the lock preference used for the app lock icon.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void release() {
    }

    private void bindHomeCards(ButtonsCardHolder holder) {
        holder.boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), BoostActivity.class);
                intent.putExtra("entry_point", "HomeEntry");
                v.getContext().startActivity(intent);
            }
        });

        holder.cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), JunkCleanActivity.class);
                intent.putExtra("entry_point", "HomeEntry");
                v.getContext().startActivity(intent);
            }
        });

        holder.appManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AppManagerActivity.class);
                intent.putExtra("entry_point", "HomeEntry");
                v.getContext().startActivity(intent);
            }
        });

        // A missing "is_lock" value counts as true, so the new-badge icon shows until false is
        // stored; the icon goes in the top drawable slot.
        boolean showNewBadge = SpUtil.getInstance().getBoolean("is_lock",true);
        holder.appLockButton.setCompoundDrawablesWithIntrinsicBounds(0,  showNewBadge? R.mipmap.ic_app_lock_new:R.mipmap.ic_applock, 0,0);
        holder.appLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No screen is opened here; what the click does is left to EventBus subscribers of
                // this event.
                EventBus.getDefault().post(new AppLockClickEvent());
            }
        });
    }

    @Override
    public int getItemCount() {
        return cardTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 13 so that CardFactory builds the ButtonsCardHolder the cast in onBindViewHolder
        // expects.
        return cardTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int cardType = cardTypes.get(position);
        if (cardType == 13) {
            bindHomeCards((ButtonsCardHolder) holder);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind. With payloads, type 13 is rebound in full as
        // well, so both paths reread the lock flag and reset all four listeners.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        final int cardType = cardTypes.get(position);
        if (cardType == 13) {
            bindHomeCards((ButtonsCardHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CardFactory.createViewHolder(parent, viewType);
    }
}
