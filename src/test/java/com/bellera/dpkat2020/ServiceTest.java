/*
 * Robolectric tests of music_service's reactions to system events and of the utils helpers it
 * relies on. The events covered are the becoming-noisy broadcast, call state, audio focus,
 * stopping and the ad counters. A new AppHost comes from the field for each test. play() starts
 * the next song and checks it is playing before an event is simulated. Events arrive through
 * shadows of AudioManager and TelephonyManager and the audio focus listener captured from the last
 * request.
 */
package com.bellera.dpkat2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final AppHost host = new AppHost();

    /**
     * Starts playback and asserts it, so each event test begins from a playing state.
     */
    private void play() {
        host.service.set_play_next();
        AppHost.idle();
        assertTrue(host.service.isPng());
    }

    @Test
    public void unpluggedHeadphonesPause() {
        play();
        // The system sends this broadcast when audio output is about to switch back to the device
        // speaker, as when headphones are unplugged.
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idle();
        assertFalse(host.service.isPng());
    }

    @Test
    public void aCallPausesAndItsEndResumes() {
        play();
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses at once, and the return to idle resumes playback once the looper runs.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(host.service.isPng());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppHost.idle();
        assertTrue(host.service.isPng());

        // Paused before the call, the player stays paused after it: the end of the call does not
        // resume it.
        host.service.pausePlayer();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppHost.idle();
        assertFalse(host.service.isPng());
    }

    @Test
    public void audioFocusChangesActAsTheServiceSays() {
        play();
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Ducking sets the left volume to 0.1, a transient loss pauses, a gain resumes at volume
        // 1.0, and a permanent loss sets the player to null.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(host.service.getMediaPlayer()).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(host.service.isPng());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(host.service.isPng());
        assertEquals(1.0f, shadowOf(host.service.getMediaPlayer()).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(host.service.getMediaPlayer());
        // A second loss and then a gain, with the player already null, leave nothing playing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(host.service.isPng());
    }

    @Test
    public void stopServiceThenDestroyReleasesOnce() {
        play();
        // stopService sets the player to null.
        host.service.stopService();
        assertNull(host.service.getMediaPlayer());
        // onDestroy then runs with the player already null, and the test passes only if it does
        // not throw.
        host.service.onDestroy();
    }

    @Test
    public void showAdsOnlyWhenTheTimerFlagsOneAndTheButtonsThenResetTheCounters() {
        // With no ad flag set yet, showAds returns false.
        assertFalse(host.activity.showAds());
        host.service.setShowAds(true);
        // The counters are primed before the click; afterwards both read 0, the flag is cleared, a
        // dialog is showing and a second showAds returns false.
        host.service.num_of_click = 6;
        host.service.count_ad = 40;
        host.activity.findViewById(R.id.iv_next).performClick();
        assertEquals(0, host.service.num_of_click, 0);
        assertEquals(0, host.service.count_ad);
        assertFalse(host.service.getShowAds());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(host.activity.showAds());
    }

    @Test
    public void timeAndSeekbarConversions() {
        utils u = new utils();
        // 3725000 ms is 1 h 2 min 5 s, printed as 1:2:05 with only the seconds padded; 65000 ms
        // prints as 1:05.
        assertEquals("1:2:05", u.milliSecondsToTimer(3725000));
        assertEquals("1:05", u.milliSecondsToTimer(65000));
        // 30000 of 120000 ms is a quarter of the 10000-step bar, so 2500; 5000 steps of a 30000 ms
        // song give 15000 ms.
        assertEquals(2500, u.getProgressSeekBar(30000, 120000));
        assertEquals(15000, u.progressToTimer(5000, 30000));
        // Song index 3 maps to the asset name m3.ogg.
        assertEquals("m3.ogg", u.audioAssets(3));
    }
}
