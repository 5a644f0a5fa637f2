/*
 * Feeds the song list a mixed list of Objects, each either a songsItem or a UnifiedNativeAd, and
 * picks the row kind by runtime type. getItemViewType maps an element to one of two view types and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder repeats the same instanceof
 * test before casting both the element and the holder, so the two checks must stay in step. Song
 * rows bind through SongViewHolder, and ad rows fill each asset view, hiding the assets the ad
 * lacks.
 */
package com.bellera.dpkat2020;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

/**
 * The song list: songsItem rows, and the UnifiedNativeAd rows that listFragment inserts among
 * them, bound through UnifiedNativeAdViewHolder.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These codes only need to be distinct; RecyclerView keeps separate holder pools per code.
     */
    private static final int SONG_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;

    /**
     * Callback for a tapped song row, shared with FavRecyclerViewAdapter.
     */
    public interface OnSongClickListener {
        void onSongClick(songsItem song);
    }

    private Context context;
    /**
     * The list is owned by the caller and read live, so when ads are inserted the caller must
     * notify the adapter.
     */
    private List<Object> items;
    private OnSongClickListener listener;

    RecyclerViewAdapter(Context context, List<Object> items, OnSongClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Precondition: every element that is not an ad is a songsItem, since onBindViewHolder
        // casts it to one.
        return items.get(position) instanceof UnifiedNativeAd ? AD_VIEW_TYPE : SONG_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == AD_VIEW_TYPE) {
            return new UnifiedNativeAdViewHolder(inflater.inflate(R.layout.ad_unified, parent, false));
        }
        return new SongViewHolder(inflater.inflate(R.layout.song_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof UnifiedNativeAd) {
            // The same instanceof test that chose AD_VIEW_TYPE in getItemViewType guarantees this
            // holder is a UnifiedNativeAdViewHolder.
            populateNativeAdView((UnifiedNativeAd) item, ((UnifiedNativeAdViewHolder) holder).getAdView());
        } else {
            ((SongViewHolder) holder).bind((songsItem) item, listener);
        }
    }

    private void populateNativeAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        // Any text asset may be null; showText then sets GONE so the layout closes the gap, and
        // sets VISIBLE again when a recycled view binds an ad that has the asset.
        showText(adView.getHeadlineView(), ad.getHeadline());
        showText(adView.getBodyView(), ad.getBody());
        showText(adView.getCallToActionView(), ad.getCallToAction());
        showText(adView.getPriceView(), ad.getPrice());
        showText(adView.getStoreView(), ad.getStore());
        showText(adView.getAdvertiserView(), ad.getAdvertiser());
        ImageView iconView = (ImageView) adView.getIconView();
        // Visibility is set on every bind, so a recycled view that hid the icon for one ad shows
        // it again for the next.
        iconView.setImageDrawable(ad.getIcon());
        iconView.setVisibility(ad.getIcon() == null ? View.GONE : View.VISIBLE);
        RatingBar starsView = (RatingBar) adView.getStarRatingView();
        // The rating is set only when present, because floatValue on a null Double would throw;
        // the next line then hides the bar.
        if (ad.getStarRating() != null) {
            starsView.setRating(ad.getStarRating().floatValue());
        }
        starsView.setVisibility(ad.getStarRating() == null ? View.GONE : View.VISIBLE);
        // This runs after every asset view is filled and links the ad to this view for the SDK's
        // click handling.
        adView.setNativeAd(ad);
    }

    /**
     * Each asset view in ad_unified is assumed to be a TextView, because of the cast below.
     */
    private static void showText(View view, String asset) {
        ((TextView) view).setText(asset);
        view.setVisibility(asset == null ? View.GONE : View.VISIBLE);
    }

    /** A song row: its title and favourite icon; a tap hands the song to the listener. */
    static class SongViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView favPhoto;

        SongViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.songTitle);
            favPhoto = view.findViewById(R.id.songFav);
        }

        void bind(songsItem song, OnSongClickListener listener) {
            title.setText(song.getTitle());
            // The favourite icon is a resource id that songsItem supplies at bind time, so a
            // change shows only after a rebind.
            favPhoto.setImageResource(song.getFavPhoto());
            // The lambda captures this song, so a tap reports the item bound most recently to the
            // holder.
            itemView.setOnClickListener(v -> listener.onSongClick(song));
        }
    }
}
