/*
 * Robolectric tests of favourites. They cover the floating button that swaps the song list for the
 * favourites panel, playback limited to stored favourites, the order FavSharedPreference keeps and
 * the favourites tab page. Three of the four tests build an AppHost, which launches MainActivity
 * and serves music_service. Favourites written before the host is built are what the panel loads.
 * Each test runs in a fresh Robolectric environment, so the preferences start empty.
 */
package com.bellera.dpkat2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * Gives the drawable resource that the favourites button icon was created from, so it can be
     * compared with R.drawable ids.
     */
    private static int iconOf(AppHost host) {
        return shadowOf(((ImageView) host.activity.findViewById(R.id.Fav_fab_ic)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void panelWithoutFavouritesShowsTheEmptyTextAndSwapsBack() {
        AppHost host = new AppHost();
        View button = host.activity.findViewById(R.id.fav_float_btn);
        // The first click opens the panel: the icon becomes the playlist drawable and, with no
        // favourites, only the empty text shows.
        button.performClick();
        assertEquals(R.drawable.ic_playlist_play_black_24dp, iconOf(host));
        assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.songListLayout).getVisibility());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.noFavTxt).getVisibility());
        assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.favListLayout).getVisibility());

        // The second click returns to the song list and restores the heart icon.
        button.performClick();
        assertEquals(R.drawable.ic_favorite_black_24dp, iconOf(host));
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.songListLayout).getVisibility());
        assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.noFavList).getVisibility());
    }

    @Test
    public void storedFavouritesShowAndPlayWithinTheFavourites() {
        FavSharedPreference favourites = new FavSharedPreference(RuntimeEnvironment.getApplication());
        // These are stored before the host exists, so the panel reads them at start-up, in the
        // order 3 then 1.
        favourites.addToFAV("3");
        favourites.addToFAV("1");
        AppHost host = new AppHost();
        host.activity.findViewById(R.id.fav_float_btn).performClick();
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.favListLayout).getVisibility());
        assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.noFavTxt).getVisibility());

        RecyclerView list = host.activity.findViewById(R.id.favList);
        // A manual measure and layout gives the RecyclerView child rows, since
        // findViewHolderForAdapterPosition only returns holders that are laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 holds favourite "1", whose title is Song two, so song numbers are 0-based.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.idle();
        // FavOn is set once playback starts from the favourites list.
        assertTrue(host.service.FavOn);
        assertTrue(host.service.isPng());
        assertEquals("Song two", host.service.getSongTitle());

        // Trace with favourites [3, 1] and playback on 1: next wraps to 3 (Song four), next goes
        // to 1 (Song two), and previous from 1 returns to 3, index 3.
        host.service.set_play_next();
        assertEquals("Song four", host.service.getSongTitle());
        host.service.set_play_next();
        assertEquals("Song two", host.service.getSongTitle());
        host.service.set_play_prev();
        assertEquals("Song four", host.service.getSongTitle());
        assertEquals(3, host.service.getIndex());
    }

    @Test
    public void storeKeepsOrderAndClosesGaps() {
        FavSharedPreference favourites = new FavSharedPreference(RuntimeEnvironment.getApplication());
        // [4, 0, 2] with 0 removed gives [4, 2], so "2" moves from position 2 to position 1.
        favourites.addToFAV("4");
        favourites.addToFAV("0");
        favourites.addToFAV("2");
        favourites.removeFromFAV("0");
        assertEquals(2, favourites.getFAV_Size());
        assertEquals("4", favourites.getFAV_URL(0));
        assertEquals("2", favourites.getFAV_URL(1));
        assertFalse(favourites.isURL_FAV("0"));
        // A new instance reads the same preferences file, which shows the change was written out
        // and not only held in one object.
        assertTrue(new FavSharedPreference(RuntimeEnvironment.getApplication()).isURL_FAV("2"));
    }

    @Test
    public void favouritesTabShowsItsPage() {
        AppHost host = new AppHost();
        ((androidx.viewpager.widget.ViewPager) host.activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Idling lets the pager and tabs settle after page 2 is selected.
        AppHost.idle();
        assertEquals(2, host.activity.getTabPosition());
        // The test takes the third fragment held by the manager as the favourites page.
        favFragment page = (favFragment) host.activity.getSupportFragmentManager().getFragments().get(2);
        // Resumed is checked because the pager resumes only the current page.
        assertTrue(page.isResumed());
        assertTrue(page.getView().isShown());
    }
}
