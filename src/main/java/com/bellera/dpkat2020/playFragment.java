/*
 * Drives the player screen of a music app against a bound music_service. onStart binds to the
 * service through the application context, and once connected a callback keeps the favourite icon
 * in step with the current song. A Handler loop posted from onCreateView runs every 750 ms,
 * reading duration, position and playing state from the service to refresh the time labels,
 * seekbar, titles and play icon. Clicks go to the service for mode, previous, next, play or pause
 * and favourites, or open a rating dialog or share chooser; mService and mBound gate service
 * calls, and onDestroy stops the loop and title animator.
 */
package com.bellera.dpkat2020;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

public class playFragment extends Fragment implements View.OnClickListener {

    /**
     * Set true in onServiceConnected and false in onServiceDisconnected; read through ismBound and
     * checked together with mService before service calls.
     */
    private boolean mBound = false;
    private ImageView btn_next, btn_prev, btn_fav, btn_play, btn_loop_shuffle, rotateImage;
    private TextView tv_song_current_duration, tv_song_total_duration, title1, title2;
    private AppCompatSeekBar seek_song_progressbar;
    private View parent_view, v;
    /**
     * Play mode index, cycled 0, 1, 2 and back to 0 by the mode button; the codes line up with
     * utils.PlayModeEnum LOOP, SHUFFLE and SINGLE.
     */
    private int playModeIndex = 0;
    private Runnable mUpdateTimeTask;
    /**
     * Stays non-null after the first onStart, so the service is bound at most once per fragment
     * instance.
     */
    private Intent playIntent;
    /**
     * Last duration and position read from the service; getDuration and getCurrentPosition return
     * these cached values when the service isn't playing or isn't reachable, so the labels keep
     * the last known time.
     */
    private int duration = 0;
    private int currentPos = 0;
    private ValueAnimator animator;
    private Button rate, share;
    private Animation imagePlayRotation;

    private utils Utils;

    private music_service mService;
    /**
     * True between onResume and onPause; the favourite callback built in PreparedSong only touches
     * the icon while it is true.
     */
    private  boolean isActivityVisible=true;
    private int first_20s=0;
    private boolean first_20s_done=false;

    FavSharedPreference favSharedPreference;


    /**
     * The no-argument Handler uses the looper of the thread creating the fragment, normally the
     * main thread, which lets the refresh task update views.
     */
    private Handler mHandler = new Handler();


    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.play_frgment, container, false);

        // Created before SetListener, whose seekbar callback converts progress through it.
        Utils = new utils();

        favSharedPreference=new FavSharedPreference(getContext());
        imagePlayRotation=AnimationUtils.loadAnimation(getContext(),R.anim.imageplay_rotation);

        // Order matters: initializeBTN finds the views and builds the title animator that
        // SetListener and the refresh task then use.
        initializeBTN();
        SetListener();
        initializeProgressBar();

        /**
         * Refreshes the timer, seekbar, title and play button periodically
         */
        mUpdateTimeTask = new Runnable() {
            @Override
            public void run() {
                // While attached, the screen refreshes only when the activity reports tab position
                // 1; on other tabs the task just reschedules itself.
                if(playFragment.this.getActivity()!=null) {
                    if (((MainActivity) playFragment.this.getActivity()).getTabPosition() == 1) {
                        updateTimerAndSeekbar();
                        updateTitle();
                        if (isPlaying()) {
                            btn_play.setImageResource(R.drawable.play_btn_pause_selector);
                        } else {
                            btn_play.setImageResource(R.drawable.play_btn_play_pause_selector);

                        }
                    }
                }
                else{
                    // When detached from its activity the task still refreshes time, seekbar and
                    // play icon, but not the titles.
                    updateTimerAndSeekbar();
                    if (isPlaying()) {
                        btn_play.setImageResource(R.drawable.play_btn_pause_selector);
                    } else {
                        btn_play.setImageResource(R.drawable.play_btn_play_pause_selector);

                    }
                }
                // Reposts itself every 750 ms; the chain ends only when mUpdateTimeTask is removed
                // from mHandler, as the seekbar listener and onDestroy do.
                mHandler.postDelayed(this, 750);
            }
        };

        // First run is immediate; until the service connects, the getters return the cached zeros
        // and isPlaying returns false.
        mHandler.post(mUpdateTimeTask);

        // A banner ad request is issued once per view creation.
        AdView mAdView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return v;
    }

    /**
     * Runs from the refresh task; titles are read only while mService is non-null, while the
     * artwork spin check runs whenever playback is reported on.
     */
    private void updateTitle() {
        if(mService!=null) {
            // Titles change and the marquee restarts only when the service reports a new song;
            // setAnimatedText(false) afterwards clears that flag, so the restart happens
            // once per song.
            if (mService.isSongChanged()) {
                title1.setText(getTitle());
                title2.setText(getTitle());
                animator.start();
                mService.setAnimatedText(false);
            }
        }
        // Starts the artwork spin only if the rotation animation reports it hasn't started, so a
        // running spin isn't reset on every 750 ms cycle.
        if(isPlaying()){
            if(!imagePlayRotation.hasStarted())
                rotateImage.startAnimation(imagePlayRotation);
        }
    }


    /**
     * Needs a non-null mService; updateTitle checks that before calling.
     */
    private String getTitle() {
        return mService.getSongTitle();
    }

    private void initializeBTN() {

        btn_next = v.findViewById(R.id.iv_next);
        btn_prev = v.findViewById(R.id.iv_prev);
        btn_play = v.findViewById(R.id.iv_play);
        btn_fav = v.findViewById(R.id.iv_fav);
        rotateImage=v.findViewById(R.id.rotatingImage);
        btn_loop_shuffle = v.findViewById(R.id.iv_mode);
        parent_view = v.findViewById(R.id.parent_view);

        seek_song_progressbar = v.findViewById(R.id.seek_song_progressbar);
        tv_song_current_duration = v.findViewById(R.id.tv_current_time);
        tv_song_total_duration = v.findViewById(R.id.tv_total_time);
        title1=v.findViewById(R.id.firstTitle);
        title2=v.findViewById(R.id.secondTitle);
        rate=v.findViewById(R.id.like);
        share=v.findViewById(R.id.share);

        // Two title copies scroll as a marquee: the value runs 0 to 1 linearly over 15 s,
        // repeating forever, and each frame puts title1 at progress times its width and title2 one
        // width to its left. With width 400 and progress 0.25, title1 sits at 100 and title2 at
        // -300, so one slides in as the other slides out. updateTitle starts it on a song change
        // and onDestroy cancels it.
        this.animator=ValueAnimator.ofFloat(0.0f,1.0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(15000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float progress=(float)animation.getAnimatedValue();
                final float displayWidth=title1.getWidth();
                final float xPos=displayWidth*progress;
                title1.setTranslationX(xPos);
                title2.setTranslationX(xPos-displayWidth);
            }
        });
    }

    /*
    Configured Button Listener
     */
    private void SetListener() {
        //Button Listener
        btn_next.setOnClickListener(this);
        btn_prev.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_loop_shuffle.setOnClickListener(this);
        btn_fav.setOnClickListener(this);
        rate.setOnClickListener(this);
        share.setOnClickListener(this);
        //seekbar duration
        seek_song_progressbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Not used
            }

            /**
             * When user starts moving the progress handler
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Remove the progress updating mHander until user has done setting
                //new position
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            /**
             * when user stops moving the progress handler
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                // May be the cached duration when the service isn't playing.
                int duration = getDuration();
                // Maps thumb progress to milliseconds: with progress 5000 and a 200500 ms song,
                // progressToTimer cuts the duration to 200 s, takes half, 100 s, and returns
                // 100000 ms.
                int currentPosition = Utils.progressToTimer(
                        seekBar.getProgress(), duration);

                //forward or backward to certain secondos
                seekTo(currentPosition);

                //update Timer
                mHandler.post(mUpdateTimeTask);
            }
        });
    }

    private void initializeProgressBar() {
        seek_song_progressbar.setProgress(0);
        // Progress counts utils.MAX_PROGRESS (10000) steps, not milliseconds; getProgressSeekBar
        // and progressToTimer convert between the two.
        seek_song_progressbar.setMax(Utils.MAX_PROGRESS);
    }

    /*
    Update the timer and seekbar handler
     */
    private void updateTimerAndSeekbar() {
        // Both values come from getters that fall back to their cached fields; e.g. 30000 ms of
        // 120000 ms gives labels 0:30 and 2:00 and seekbar progress 2500.
        long totalDuration = getDuration();
        long currentDuration = getCurrentPosition();
        tv_song_total_duration.setText(Utils.milliSecondsToTimer(totalDuration));
        tv_song_current_duration.setText(Utils.milliSecondsToTimer(currentDuration));
        int progress = Utils.getProgressSeekBar(currentDuration, totalDuration);
        //Set Progress on seekbar
        seek_song_progressbar.setProgress(progress);


    }

    /**
     * Handles clicks on the player buttons
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_mode:
                // Each service action first checks mService and mBound; if either fails, a fixed
                // toast message is shown instead and nothing is sent to the service.
                if (mService == null || !ismBound()) {
                    Utils.showToast(getContext(), "الرجا اعادة تشغيل التطبيق", 350);
                    break;
                }
                // Wraps after 2, so the click after mode 2 gives mode 0.
                playModeIndex++;
                if (playModeIndex > 2)
                    playModeIndex = 0;

                initPlayMode(playModeIndex);
                mService.setMode(playModeIndex);
                break;

            case R.id.iv_prev:
                // Counts this click toward the ad counter before the bound check; check_ads makes
                // its own check.
                check_ads();
                if (mService != null && ismBound()) {
                    mService.set_play_prev();
                    updateTimerAndSeekbar();
                    // The pause icon is set at once without reading playback state; the refresh
                    // task later sets it from isPlaying when tab 1 is shown.
                    btn_play.setImageResource(R.drawable.play_btn_pause_selector);
                } else {
                    Utils.showToast(getContext(), "الرجا اعادة تشغيل التطبيق", 350);

                }
                break;

            case R.id.iv_play:
                check_ads();
                if(mService!=null && ismBound()){
                    play_song();
                }else{
                    Utils.showToast(getContext(), "الرجا اعادة تشغيل التطبيق", 350);
                }
                break;

            case R.id.iv_next:
                check_ads();
                if (mService!=null && ismBound()) {
                    mService.set_play_next();
                    updateTimerAndSeekbar();
                    btn_play.setImageResource(R.drawable.play_btn_pause_selector);
                }else{
                    Utils.showToast(getContext(), "الرجا اعادة تشغيل التطبيق", 350);
                }
                break;

            case R.id.iv_fav:
                if (mService == null || !ismBound()) {
                    Utils.showToast(getContext(), "الرجا اعادة تشغيل التطبيق", 350);
                    break;
                }
                // Favourites are keyed by the current song index as a string, e.g. index 7 is
                // stored as "7"; the click toggles its presence and the icon, then calls
                // favClicked on the service.
                int index=mService.getIndex();
                final String URL= String.valueOf(index);
                if(favSharedPreference.isURL_FAV(URL)){
                    btn_fav.setImageResource(R.drawable.ic_favorite_wight);
                    favSharedPreference.removeFromFAV(URL);
                    Utils.showToast(getContext(),"تم الازالة من المفضلات ",350);
                }
                else{
                    btn_fav.setImageResource(R.drawable.ic_favorite_black_24dp);
                    favSharedPreference.addToFAV(URL);
                    Utils.showToast(getContext(),"تم الاضافة الى المفضلات",350);
                }
                mService.favClicked();
                break;
            case R.id.like:
                showLocalRateMessage();
                break;
            case R.id.share:
                // Shares the share string followed by the store link built from this app's package
                // name; any exception while building or launching is caught and the click does
                // nothing more.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareTxt));
                    String sAux = "\n "+getString(R.string.shareTxt)+"\n \n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
                break;
            default:
                break;

        }

    }//onClick

    /**
     * Each counted click adds 0.5 to the service counter; from 0, the eleventh click reaches 5.5,
     * passes the > 5 test and calls MainActivity.showAds. Both service counters are reset only
     * when showAds returns true, so later clicks keep calling it until it does.
     */
    private void check_ads() {
        if (mService != null && ismBound()) {
            mService.num_of_click += 0.5;
            if (mService.num_of_click > 5) {
                if (((MainActivity) getActivity()).showAds()) {
                    mService.count_ad = 0;
                    mService.num_of_click = 0;
                }
            }
        }
    }

    //set Mode Playing
    private void initPlayMode(int modeIndex) {

        // Toasts the mode name for 0, 1 or 2; other values show no toast but are still passed on
        // below.
        switch (modeIndex) {
            case 0:
                Utils.showToast(getContext(), getString(R.string.mode_loop), 350);
                break;
            case 1:
                Utils.showToast(getContext(), getString(R.string.mode_shuffle), 350);
                break;
            case 2:
                Utils.showToast(getContext(), getString(R.string.mode_one), 350);
                break;
        }

        // Hands the mode to the service; setImageLevel then picks the matching icon through the
        // button drawable's level.
        mService.setMode(modeIndex);
        //change btn icon to index
        btn_loop_shuffle.setImageLevel(modeIndex);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Bind to the service
        if (playIntent == null) {

            playIntent = new Intent(getContext(), music_service.class);
            if (getContext() != null) {
                // The application context keeps the binding apart from this fragment's own
                // context; BIND_AUTO_CREATE creates the service if it isn't running, and the
                // result arrives later in connection.
                getContext().getApplicationContext().bindService(playIntent, connection, Context.BIND_AUTO_CREATE);
            } else {
                Utils.showToast(getContext(), "ربما لايتوافق الجهاز مع التطبيق", 350);

            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityVisible=true;
        // Registers the favourite callback on resume only if the service holds none; binding is
        // asynchronous, so on the first resume mBound is usually still false and
        // onServiceConnected registers it instead.
        if (mBound && mService.updateDataListener == null) {
            PreparedSong();
        }
    }

    /**
     * Hands the service a callback; when it runs while the fragment is visible, it sets the heart
     * icon from whether the current index is a favourite, using the same icons as onClick.
     */
    private void PreparedSong() {
        music_service.updateData updateDatasong=()->{
            if(isActivityVisible){
                int index=mService.getIndex();
                final String URL= String.valueOf(index);
                if(favSharedPreference.isURL_FAV(URL)){
                    btn_fav.setImageResource(R.drawable.ic_favorite_black_24dp);
                }
                else{
                    btn_fav.setImageResource(R.drawable.ic_favorite_wight);
                }
            }
        };
        mService.playOrChangedSongListener(updateDatasong);
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityVisible=false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the refresh loop and the title animator; the service binding is left in place.
        mHandler.removeCallbacks(mUpdateTimeTask);
        animator.cancel();
    }

    /**
     * Reached only from onClick after the service checks; toggles playback, icon and artwork spin,
     * then posts an immediate refresh. Any exception from the service shows a snackbar instead.
     */
    private void play_song() {
        try {
            if (isPlaying()) {
                pause();
                btn_play.setImageResource(R.drawable.play_btn_play_pause_selector);
                rotateImage.clearAnimation();
            } else {
                start();
                btn_play.setImageResource(R.drawable.play_btn_pause_selector);
                rotateImage.startAnimation(imagePlayRotation);
            }

            mHandler.post(mUpdateTimeTask);
        } catch (Exception e) {
            Snackbar.make(parent_view, "Cannot reatch service", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the service only while it is playing and, when attached, only if the activity is on tab
     * 1; in every other case the last cached position is returned, so a paused song keeps its
     * shown time.
     */
    private int getCurrentPosition() {
        if (this.getActivity() != null) {
            if (mService != null && ismBound()) {
                if (((MainActivity) getActivity()).getTabPosition() == 1 && mService.isPng()) {
                    currentPos = mService.getPosn();
                    return currentPos;
                }
            }
        }else{
            if (mService != null && ismBound() && mService.isPng()) {
                currentPos=mService.getPosn();
                return currentPos;
            }
        }
        return currentPos;
    }

    /**
     * Same rules as getCurrentPosition: the service is asked only while playing, otherwise the
     * cached value, initially 0, is returned.
     */
    public int getDuration() {
        if (this.getActivity() != null) {
            if (mService != null && ismBound()) {

                if (((MainActivity) getActivity()).getTabPosition() == 1 && mService.isPng()) {
                    duration = mService.getDur();
                    return duration;
                }
            }
        }else{
            if (mService != null && ismBound() && mService.isPng()) {
                duration = mService.getDur();
                return duration;
            }
        }
        return duration;
    }

    /**
     * Returns false when unbound, and also when attached but the activity is on a tab other than
     * 1.
     */
    private boolean isPlaying() {
        if (this.getActivity() != null) {
            if (mService != null && ismBound()) {
                if (((MainActivity) getActivity()).getTabPosition() == 1) {
                    return mService.isPng();
                }
            }
        }
        else{
            if (mService != null && ismBound()) {
                return mService.isPng();
            }
        }
        return false;
    }

    /**
     * No null check here; play_song, the only caller, is reached after onClick has checked
     * mService and mBound.
     */
    private void pause() {
        mService.pausePlayer();
    }

    private void seekTo(int i) {
        if (mService != null && ismBound())
            mService.seek(i);
    }

    private void start() {
        mService.go();
    }

    private boolean ismBound() {
        return mBound;
    }

    // defines callbacks for service binding, passed to bindService()
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to music_service.LocalBinder to reach the service instance
            // directly.
            music_service.LocalBinder binder = (music_service.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            // Registers the favourite callback as soon as the connection exists.
            PreparedSong();


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mService keeps its reference, so the combined checks fail
            // on mBound alone.
            mBound = false;
        }
    };
    /**
     * Shows a custom rating dialog: submit opens this package's store page, and the remind-me and
     * exit buttons just cancel it.
     */
    private void showLocalRateMessage() {
        Dialog dialog=new Dialog(getContext());
        dialog.setContentView(R.layout.custm_rating);
        TextView btn_submit=dialog.findViewById(R.id.btn_submit);
        TextView btn_remindMe=dialog.findViewById(R.id.btn_remindMe);
        ImageView Btn_exit=dialog.findViewById(R.id.Btn_exit_rate);
        btn_submit.setOnClickListener((v)->{

            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                startActivity(new Intent(
                        Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                // If no activity handles the https link, the market scheme is tried instead.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
        btn_remindMe.setOnClickListener((v)->dialog.cancel());
        Btn_exit.setOnClickListener(v->dialog.cancel());

        // A transparent window background lets the custom layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();


    }
}//class
