package com.bellera.dpkat2020;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

/**
 * Robolectric as the app's host: it serves music_service to bindService, creating the service at
 * its first binding as Android does, gives MediaPlayer the songs' media info, and starts the
 * launcher activity.
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    final MainActivity activity;
    final music_service service;

    AppHost() {
        // Animations run as on a device (Robolectric would otherwise play them through by
        // advancing the clock), with the animator duration scale a device setting may give.
        ShadowView.setUseRealViewAnimations(true);
        ValueAnimator.setDurationScale(0);
        // Every data source reports a 30000 ms song with no preparing delay. The "0:30" total and
        // the 31000 ms waits in the tests rest on this.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ServiceController<music_service> controller = Robolectric.buildService(music_service.class);
        service = controller.get();
        // The first getService call creates the service; later calls return the same one without
        // creating it again.
        music_service.LocalBinder binder = service.new LocalBinder() {
            private boolean created;

            @Override
            music_service getService() {
                if (!created) {
                    created = true;
                    controller.create();
                }
                return super.getService();
            }
        };
        // Every bindService for music_service gets this binder. A test that declares the component
        // unbindable instead gets no connection at all.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, music_service.class), binder);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The connection callback is posted to the main looper, so idling here lets
        // onServiceConnected run before any test acts.
        idle();
    }

    static void idle() {
        // idle runs only the tasks already due; idleFor also moves the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
