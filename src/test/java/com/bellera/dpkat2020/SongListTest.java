/*
 * Robolectric tests of the song list page. A tap on a row plays that song, and a tap with no
 * service connection gives a toast. Native ads join the list once loaded, and offline the list
 * holds songs only. The list helper lays the RecyclerView out at 480 by 4000 px so every row gets
 * a holder to inspect. The ad and offline tests idle for 10 s before reading the list.
 */
package com.bellera.dpkat2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {
    private static RecyclerView list(AppHost host, int id) {
        RecyclerView list = host.activity.findViewById(id);
        // Exact sizes make the list tall enough to bind all nine rows, songs and ads, without
        // scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static String rowTitle(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.songTitle)).getText().toString();
    }

    @Test
    public void listShowsEverySongAndATapPlaysIt() {
        AppHost host = new AppHost();
        RecyclerView list = list(host, R.id.songList);
        String[] names = host.activity.getResources().getStringArray(R.array.songsNames);
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], rowTitle(list, i));
        }

        // With no ads, list position 2 is service index 2 and the array's third name.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.idle();
        assertTrue(host.service.isPng());
        assertEquals(2, host.service.getIndex());
        assertEquals(names[2], host.service.getSongTitle());
    }

    @Test
    public void tapWithoutTheServiceToasts() {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), music_service.class));
        AppHost host = new AppHost();
        // Because music_service was declared unbindable, the tap cannot reach the service and
        // shows a toast instead of playing.
        list(host, R.id.songList).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("رجا اقفال البرامج الاخرى التي تعمل في الخلفية", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsJoinTheListAtSpacedPositionsOnceLoaded() {
        AppHost host = new AppHost();
        AppHost.idleFor(10000);
        RecyclerView list = list(host, R.id.songList);
        // 5 songs and 4 ads: offset 5 / 4 + 1 = 2.
        assertEquals(9, list.getAdapter().getItemCount());
        // The ads sit at 0, 2, 4 and 6, an offset of 2 apart, so the songs fill positions 1, 3, 5,
        // 7 and 8, with Song one at 1.
        for (int position : new int[] {0, 2, 4, 6}) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            assertTrue(holder instanceof UnifiedNativeAdViewHolder);
            assertNotNull(((UnifiedNativeAdViewHolder) holder).getAdView().getNativeAd());
        }
        // findViewById finds the first ad row: its headline shows, and its price is GONE, so that
        // ad came without a price.
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.ad_headline).getVisibility());
        assertEquals(View.GONE, host.activity.findViewById(R.id.ad_price).getVisibility());
        assertEquals("Song one", rowTitle(list, 1));
    }

    @Test
    public void offlineTheListHasNoAdsAndNoRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, after 10 s the list holds only the 5 songs and loadNativeFailed
        // stays 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost host = new AppHost();
        AppHost.idleFor(10000);
        assertEquals(5, list(host, R.id.songList).getAdapter().getItemCount());
        listFragment fragment = (listFragment) host.activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(0, fragment.loadNativeFailed);
        assertFalse(new utils().isNetworkAvailable(host.activity));
    }
}
