/*
 * Robolectric tests of the player page and the controls that reach music_service. They cover play
 * and pause, next and previous with wrap-around, seeking, the mode cycle, shuffle coverage, the
 * heart, the rate dialog, sharing and the banner. A new AppHost comes from the field initialiser
 * for each test, and onPlayerTab selects page 1 where a test needs it. AppHost gives every song a
 * duration of 30000 ms, which is where the 0:30 total, the 31 s waits for completion and the seek
 * numbers come from. Clicks idle the main looper so that posted updates reach the views.
 */
package com.bellera.dpkat2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    /**
     * Page 1 is the player, and idling lets the pager finish the switch before any view is read.
     */
    private void onPlayerTab() {
        ((ViewPager) host.activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        AppHost.idle();
    }

    private void click(int id) {
        host.activity.findViewById(id).performClick();
        AppHost.idle();
    }

    private String text(int id) {
        return ((TextView) host.activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id that the view's current drawable came from.
     */
    private int image(int id) {
        return shadowOf(((ImageView) host.activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseTimesAndTitleFollowTheSong() {
        onPlayerTab();
        // Playback starts from index 0, so next plays index 1, Song two.
        click(R.id.iv_next);
        assertTrue(host.service.isPng());
        // After 3 s, 3000 of 30000 ms is a tenth, so the seek bar reads 1000 on a 0 to 10000
        // scale.
        AppHost.idleFor(3000);
        assertEquals("Song two", text(R.id.firstTitle));
        assertEquals("0:30", text(R.id.tv_total_time));
        assertEquals("0:03", text(R.id.tv_current_time));
        assertEquals(1000, ((SeekBar) host.activity.findViewById(R.id.seek_song_progressbar)).getProgress());
        assertEquals(R.drawable.play_btn_pause_selector, image(R.id.iv_play));
        assertNotNull(host.activity.findViewById(R.id.rotatingImage).getAnimation());

        // Pause swaps in the play drawable and clears the rotation animation; the second click
        // resumes and restores the pause drawable.
        click(R.id.iv_play);
        assertFalse(host.service.isPng());
        assertEquals(R.drawable.play_btn_play_pause_selector, image(R.id.iv_play));
        assertNull(host.activity.findViewById(R.id.rotatingImage).getAnimation());
        click(R.id.iv_play);
        assertTrue(host.service.isPng());
        assertEquals(R.drawable.play_btn_pause_selector, image(R.id.iv_play));
    }

    @Test
    public void nextAndPreviousWrapAndLatePreviousRestarts() {
        onPlayerTab();
        // With five songs, previous from 0 wraps to 4 and next from 4 wraps to 0.
        click(R.id.iv_prev);
        assertEquals(4, host.service.getIndex());
        click(R.id.iv_next);
        assertEquals(0, host.service.getIndex());
        // Six seconds in, previous restarts the current song instead of stepping back: the index
        // stays 0 and the position drops below 5000 ms.
        AppHost.idleFor(6000);
        click(R.id.iv_prev);
        assertEquals(0, host.service.getIndex());
        assertTrue(host.service.getPosn() < 5000);
    }

    @Test
    public void draggingTheSeekbarSeeks() {
        onPlayerTab();
        click(R.id.iv_next);
        SeekBar seekBar = host.activity.findViewById(R.id.seek_song_progressbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The drag is replayed by hand: start tracking, progress 5000 of 10000, stop tracking;
        // half of a 30000 ms song is 15000 ms, with 100 ms allowed either way.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(5000);
        listener.onStopTrackingTouch(seekBar);
        AppHost.idle();
        assertEquals(15000, host.service.getPosn(), 100);
    }

    @Test
    public void modeButtonCyclesAndCompletionFollowsTheMode() {
        onPlayerTab();
        click(R.id.iv_next);
        // The mode cycles from Loop all (level 0) to Shuffle (1), then Repeat one (2), then back
        // to Loop all; the icon drawable's level follows the mode.
        click(R.id.iv_mode);
        assertEquals("Shuffle", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ImageView) host.activity.findViewById(R.id.iv_mode)).getDrawable().getLevel());
        click(R.id.iv_mode);
        assertEquals("Repeat one", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ImageView) host.activity.findViewById(R.id.iv_mode)).getDrawable().getLevel());
        // 31 s passes the end of the 30 s song, and under Repeat one index 1 plays again.
        AppHost.idleFor(31000);
        assertEquals(1, host.service.getIndex());
        assertTrue(host.service.isPng());
        click(R.id.iv_mode);
        assertEquals("Loop all", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ImageView) host.activity.findViewById(R.id.iv_mode)).getDrawable().getLevel());
        // Under Loop all the completion moves on to index 2.
        AppHost.idleFor(31000);
        assertEquals(2, host.service.getIndex());
    }

    @Test
    public void shuffleReachesEverySongIncludingTheLast() {
        // Mode 1 is Shuffle, the first step of the cycle above.
        host.service.setMode(1);
        boolean[] played = new boolean[5];
        // 200 next calls must land on each of the 5 indices at least once, including the last,
        // index 4.
        for (int i = 0; i < 200; i++) {
            host.service.set_play_next();
            played[host.service.getIndex()] = true;
        }
        for (boolean p : played) {
            assertTrue(p);
        }
    }

    @Test
    public void heartTogglesTheFavouriteAndFollowsEachSong() {
        // The favourites panel is opened first so its update can be checked after the heart is
        // tapped on the player page.
        click(R.id.fav_float_btn);
        onPlayerTab();
        click(R.id.iv_next);
        // Favouriting Song two shows the add toast, fills the heart and puts one row in the panel,
        // which switches from the empty text to the list.
        click(R.id.iv_fav);
        assertEquals("تم الاضافة الى المفضلات", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_black_24dp, image(R.id.iv_fav));
        RecyclerView favList = host.activity.findViewById(R.id.favList);
        assertEquals(1, favList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.favListLayout).getVisibility());
        assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.noFavTxt).getVisibility());

        // The heart follows the current song: next reaches a song that is not a favourite and
        // shows the outline drawable, and previous returns to the favourite.
        click(R.id.iv_next);
        assertEquals(R.drawable.ic_favorite_wight, image(R.id.iv_fav));
        click(R.id.iv_prev);
        assertEquals(R.drawable.ic_favorite_black_24dp, image(R.id.iv_fav));

        // A second tap removes the favourite: the removal toast, the outline heart and the empty
        // panel come back.
        click(R.id.iv_fav);
        assertEquals("تم الازالة من المفضلات ", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_wight, image(R.id.iv_fav));
        assertEquals(0, favList.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.favListLayout).getVisibility());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.noFavTxt).getVisibility());
    }

    @Test
    public void modeAndHeartBeforeTheServiceConnectsAskForARestart() {
        // Making music_service unbindable leaves the new activity with no connection, so mode and
        // heart show a toast and change nothing.
        shadowOf(host.app).declareComponentUnbindable(new ComponentName(host.app, music_service.class));
        // This activity is built without the launch intent and is separate from host.activity.
        MainActivity unbound = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        unbound.findViewById(R.id.iv_mode).performClick();
        assertEquals("الرجا اعادة تشغيل التطبيق", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ImageView) unbound.findViewById(R.id.iv_mode)).getDrawable().getLevel());
        // Resetting makes the next assertion see the heart's toast rather than the mode's.
        ShadowToast.reset();
        unbound.findViewById(R.id.iv_fav).performClick();
        assertEquals("الرجا اعادة تشغيل التطبيق", ShadowToast.getTextOfLatestToast());
        // The tap stored nothing in favourites.
        assertEquals(0, new FavSharedPreference(host.app).getFAV_Size());
    }

    @Test
    public void rateDialogOpensTheStoreOrCloses() {
        onPlayerTab();
        // The like button opens a rate dialog: submit starts a VIEW intent for the app's store
        // page, remind-me closes the dialog, and the exit button closes a second one.
        click(R.id.like);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_submit).performClick();
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.bellera.dpkat2020", store.getDataString());
        dialog.findViewById(R.id.btn_remindMe).performClick();
        assertFalse(dialog.isShowing());

        click(R.id.like);
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.Btn_exit_rate).performClick();
        assertFalse(second.isShowing());
    }

    @Test
    public void shareOpensAChooserWithTheTextAndStoreLink() {
        onPlayerTab();
        click(R.id.share);
        // Share starts a chooser that wraps the send intent; its text holds the share string and
        // ends with the store link.
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(host.activity.getString(R.string.shareTxt)));
        assertTrue(text.endsWith("details?id=com.bellera.dpkat2020"));
    }

    @Test
    public void bannerShowsOnThePlayer() {
        // The banner container holds one child after setup.
        assertEquals(1, ((ViewGroup) host.activity.findViewById(R.id.adView)).getChildCount());
    }
}
