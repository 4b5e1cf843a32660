/*
 * Binds a list of drawable resource ids to a grid of image cells and handles taps on them. Each
 * bind sets the image and stores the id and position on the view. It then attaches a click handler
 * that reports the id to the StickerSelectionListener, or opens the purchase screen for items past
 * index 20 when premium access is missing. A badge marks those later items.
 */
package com.km.santamoments.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.inapppurchase.InAppPurchaseOptionScreen;
import com.km.inapppurchase.PurchaseUtils;
import com.km.santamoments.R;
import com.km.santamoments.utils.StickerSelectionListener;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

    private final Context context;
    private final StickerSelectionListener listener;
    /**
     * Drawable resource ids, kept by reference from the caller, so changes made to that list
     * appear on the next bind.
     */
    private final ArrayList<Integer> stickers;

    public StickerAdapter(Context context, StickerSelectionListener listener, ArrayList<Integer> stickers) {
        this.context = context;
        this.listener = listener;
        this.stickers = stickers;
    }

    @Override
    public void onBindViewHolder(final StickerHolder holder, final int position) {
        if (context==null||stickers==null)
            return;

        final Integer sticker=stickers.get(position);
        // A null element would throw on the int unboxing below, so the cell is left as the
        // recycled holder last drew it.
        if (sticker==null)
            return;

        final int resId=sticker;
        holder.stickerImage.setImageResource(resId);
        holder.stickerImage.setId(resId);
        holder.stickerImage.setTag(position);
        // The listener captures this bind's position and id, and rebinding the holder replaces it.
        holder.stickerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stickers past index 20 require the premium purchase
                if (position > 20 && !PurchaseUtils.hasPremiumAccess(context)) {
                    openPurchaseScreen(context);
                } else {
                    listener.onStickerSelected(resId);
                    // Rebinds every visible cell after a pick.
                    notifyDataSetChanged();
                }
            }
        });
        // The badge depends on position only, not on purchase state: position 20 hides it and
        // position 21 shows it. INVISIBLE keeps the badge's space in the layout.
        holder.proImage.setVisibility(position > 20 ? View.VISIBLE : View.INVISIBLE);
    }

    private void openPurchaseScreen(Context context) {
        Intent intent = new Intent(context, InAppPurchaseOptionScreen.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when the context passed in is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.layout_sticker_item, null);
        return new StickerHolder(view);
    }

    @Override
    public int getItemCount() {
        return (stickers==null) ? 0 : stickers.size();
    }

    protected class StickerHolder extends RecyclerView.ViewHolder{
        protected ImageView stickerImage;
        protected ImageView proImage;

        public StickerHolder(View itemView) {
            super(itemView);
            // Both ids must exist in layout_sticker_item, or findViewById returns null and the
            // first bind throws.
            stickerImage = itemView.findViewById(R.id.iv_thumb);
            proImage = itemView.findViewById(R.id.iv_pro);
        }
    }
}
