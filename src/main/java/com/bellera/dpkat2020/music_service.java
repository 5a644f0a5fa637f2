/*
 * Plays bundled audio assets through one MediaPlayer inside a bound service, tracking a 1-based
 * song index kept in mData; when FavOn is set, that index is a position in the favourites list
 * held by favSharedPreference. Clients bind, get the service through LocalBinder.getService, which
 * also requests audio focus, then drive playback with playSong, set_play_next, set_play_prev, go,
 * pausePlayer and seek. playSong prepares asynchronously, onPrepared starts playback and notifies
 * the updateData listener, and onCompletion moves on according to mode. Phone calls, headphone
 * unplugging and focus changes pause, duck or release the player, while a one-second Timer counts
 * ticks to raise the showads flag. stopService and onDestroy tear down the player, call listener,
 * receiver and focus.
 */
package com.bellera.dpkat2020;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The service acts as the listener for its own player and for audio focus, so every callback below
 * reads and changes the shared mediaPlayer field.
 */
public class music_service extends Service implements
        MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Set by initiateFavClicked; favClicked calls it without a null check, so a listener must be
     * registered before favClicked runs.
     */
    notifyFavRecycler notifyFavRecyclerView;
    updateData updateDataListener;
    FavSharedPreference favSharedPreference;
    /**
     * Starts empty in onCreate and is replaced by whatever getFavStringList reads from mData.
     */
    Set<String> favStringList;
    /**
     * Holds the persisted 1-based current index and the song count, read back under the keys
     * "index" and "size".
     */
    private index_prf mData;
    private AudioManager audioManager;

    public void playOrChangedSongListener(updateData listener) {
        this.updateDataListener =  listener;
    }

    public interface updateData  {
        void onPreparedSongListener();
    }

    public void initiateFavClicked(notifyFavRecycler listener) {
        this.notifyFavRecyclerView =  listener;
    }

    public interface notifyFavRecycler {
         void onFavClicked();
    }

    public void favClicked() {
        notifyFavRecyclerView.onFavClicked();
    }
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    private MediaPlayer mediaPlayer;
    private String[] songName;
    /**
     * 1-based; with FavOn it counts positions in the favourites list, otherwise positions in
     * songName, and playSong and set_play_next reload it from mData.
     */
    private int index = 1;
    /**
     * Loaded once in onCreate; getSongsSize returns the favourite count instead while FavOn is
     * set.
     */
    private int songsSize;
    private int mode =0; //0=normal 1=shuf; 2=repeat
    private String songTitle = "";
    public boolean
    isFav = false ;
    /**
     * onPrepared sets this to true for each newly started track; clients read it through
     * isSongChanged and clear it with setAnimatedText.
     */
    public boolean updateAnimateText= true;
    private static final int NOTIFY_ID = 1;
    /**
     * Created in onCreate without a Looper argument, so it posts to the thread that runs onCreate,
     * which for a service is the main thread.
     */
    Handler handler;
    public void setUpdateAnimatedTextListener(updateAnimatedTextListener listener) {
        this.listener = listener;
    }

    interface updateAnimatedTextListener {
        void updateAnimatedText();
    }

    private updateAnimatedTextListener listener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        favSharedPreference = new FavSharedPreference(getApplicationContext());
        mData = new index_prf(this);
        favStringList = new HashSet<>();
        callStateListener();
        get_index_songSize();
        initMusicPlayer();
        registerBecomingNoisyReceiver();
        handler = new Handler();
        counterAds();
    }

    public boolean isFav(int key) {
        return false;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }
    @Override
    public boolean onUnbind(Intent intent){
        if (mediaPlayer != null)
        {    mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer.cancel below is the only place the counterAds ticks stop; stopService leaves the
        // timer running.
        stopForeground(true);
        removeAudioFocus();
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener=null;
        }
        if (mediaPlayer != null)
        {    mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        if (becomingNoisyReceiver != null) {
            unregisterReceiver(becomingNoisyReceiver);
        }
        timer.cancel();
        stopSelf();
    }
    public void stopService(){
        stopForeground(true);
        removeAudioFocus();
        // service_stop and num_of_click are public state that clients read after the stop.
        service_stop =true;
        num_of_click=0;
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener=null;
        }
        if (mediaPlayer != null)
        {    mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        // The receiver field is cleared, so onDestroy does not unregister it again.
        if (becomingNoisyReceiver != null) {
            try {
                unregisterReceiver(becomingNoisyReceiver);
            } catch (Exception e) {
                // Ignore unregister errors
            }
            becomingNoisyReceiver = null;
        }
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Here we do things depending on the focus change of the audio focus
        switch (focusChange) {
            case (AudioManager.AUDIOFOCUS_GAIN):
                // resume() if sets background music
                if (mediaPlayer == null) {
                    // A rebuilt player has its source loaded but is not prepared, so no sound
                    // starts until playSong runs; setVolume restores full volume after a duck to
                    // 0.1.
                    initMusicPlayer();
                }
                else if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                // Setting the volume to 100% upon focus-gain
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;
            case (AudioManager.AUDIOFOCUS_LOSS):
                // stop and release the player, if an earlier loss or unbind has not already
                if (mediaPlayer == null) break;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                break;
            case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT):
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // pause() if sets background music
                    mediaPlayer.pause();
                }
                break;
            case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK):
                // lower the volume (duck) if is playing music.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    public boolean requestAudioFocus() {
        // The manager is cached so removeAudioFocus can abandon focus; if focus was never
        // requested, removeAudioFocus does nothing.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(audioManager==null)
            return false;
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    private void removeAudioFocus() {
        if (audioManager!= null){
            audioManager.abandonAudioFocus(this);}
    }

    // callbacks
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The reset clears the finished source before the next one is set; mode 2 replays the same
        // track because playSong rereads the unchanged index from mData.
        if (mediaPlayer.getCurrentPosition() > 0) {
            mediaPlayer.reset();
            switch (mode) {
                case 0:
                    set_play_next();
                    break;
                case 1:
                    // Shuffle picks a 1-based index from 1 to getSongsSize().
                    index= new Random().nextInt(getSongsSize())+1;
                    // Storing the pick is required because playSong reloads index from mData and
                    // would otherwise replay the previous track.
                    mData.setIndex(index);
                    playSong();
                    break;
                case 2:
                    playSong();
                    break;
            }
        }

    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Reset returns the player to the idle state; returning false makes MediaPlayer go on to
        // call onCompletion.
        mediaPlayer.reset();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reached after prepareAsync in playSong, so this is where a newly selected track actually
        // begins playing.
        mediaPlayer.start();
        setAnimatedText(true);
        if (updateDataListener != null) {
            updateDataListener.onPreparedSongListener();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    /**
     * Registered in onCreate; isPng guards against a released player because it returns false when
     * mediaPlayer is null.
     */
    private BroadcastReceiver becomingNoisyReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //pause audio on ACTION_AUDIO_BECOMING_NOISY
                    if (isPng()) {
                    pausePlayer();
                    }

                }
            };
    /**
     * Set only when a call pauses playing music, and cleared when the phone goes idle.
     */
    private boolean ongoingCall = false;
    private void callStateListener() {
        // Get the telephony manager
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //Starting listening for PhoneState changes
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    //if at least one call exists or the phone is ringing
                    //pause the MediaPlayer
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        // The ongoingCall flag is set only when music is playing to pause.
                        if (isPng()) {
                            pausePlayer();
                            ongoingCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Phone idle. Start playing.
                        if (mediaPlayer != null) {
                            // Playback resumes only if a call paused it, so ending a call never
                            // starts music the user had stopped. It resumes at the paused position.
                            if (ongoingCall) {
                                ongoingCall = false;
                                go();
                            }
                        }
                        break;
                }
            }
        };
        // Register the listener with the telephony manager
        // Listen for changes to the device call state.
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * May return null after onUnbind, focus loss, stopService or onDestroy.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * count_ad counts timer ticks since ads were last flagged, and count_mx selects the threshold
     * in mx_ads, cycling 0, 1, 2.
     */
    int count_ad =0;
    int count_mx =0;
    int[] mx_ads = new int[] {65,85,90};
    private Timer timer;
    public boolean showads = false;
    public boolean service_stop =false;
    /**
     * Grown by addClick and reset to 0 both when ads are flagged and in stopService.
     */
    public float num_of_click=0;
    private void get_index_songSize() {
        index = mData.getIndex("index");
        songsSize = mData.getSongsSize("size");
        Resources res = getResources();
        // songName is indexed 0-based by getSongTitle, one below the stored 1-based index.
        songName = res.getStringArray(R.array.songsNames);
    }

    public void initMusicPlayer() {
        // Each call creates a new player wired to this service's callbacks and loads the asset for
        // index without preparing it; on failure a toast is shown and the idle player is kept.
        mediaPlayer = new MediaPlayer();
        // set the callbacks
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        try{
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor afd = getAssets().openFd(new utils().audioAssets(index));
            mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
            afd.close();
      }catch(Exception e){
          Toast.makeText(getApplicationContext(), "Can't Load Audio2", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Trace: with FavOn and index 3, favourite entry 2 is read; if it holds "7", ind becomes 8,
     * the same 1-based kind of number that initMusicPlayer passes from the stored index.
     */
    public void playSong() {
        index = mData.getIndex("index");
        int ind = index;
        if (FavOn){
            String songItem = favSharedPreference.getFAV_URL(index-1);
           // parseInt runs before the try block, so a non-numeric entry throws
           // NumberFormatException to the caller instead of showing the toast.
           ind = Integer.parseInt(songItem)+1;
        }
        try{
            //play a song
            if (mediaPlayer == null) {
                            initMusicPlayer();
                        }
            // setDataSource is only allowed on an idle player, so a prepared or playing player
            // must be reset first.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor afd = getAssets().openFd(new utils().audioAssets(ind));
            mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepareAsync returns at once; playback starts later in onPrepared.
            mediaPlayer.prepareAsync();
        }catch(Exception e){
            Toast.makeText(getApplicationContext(), "Can't Load Audio", Toast.LENGTH_SHORT).show();
        }

    }

    public int getPosn() {
        // Returns 1 when there is no player, which set_play_prev treats as being under 5000 ms, so
        // it steps back a track.
        return mediaPlayer!= null ? mediaPlayer.getCurrentPosition():1;
    }

    public int getDur() {
        // Unlike getPosn, this needs a live player.
        return mediaPlayer.getDuration();
    }

    public boolean isPng() {
        return mediaPlayer!= null ? mediaPlayer.isPlaying():false;
    }

    public void pausePlayer() {
        // Needs a live player; the call and headphone handlers check isPng before calling it.
        mediaPlayer.pause();
    }

    public void seek(int posn) {
        if (mediaPlayer != null){
        mediaPlayer.seekTo(posn);}
    }

    public void go() {
        mediaPlayer.start();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Trace with 10 songs: stored index 10 becomes 1 and index 4 becomes 5; only mData is written
     * here, and playSong reads the value back.
     */
    public void set_play_next() {
        if (mode==1){
            // Shuffle uses the same 1 to size range as onCompletion, so the index stays 1-based
            // and valid.
            index= new Random().nextInt(getSongsSize())+1;
            mData.setIndex(index);
        }else {
        index = mData.getIndex("index");
        if (index >= getSongsSize()) {
            mData.setIndex(1);
        } else {
            mData.setIndex(index + 1);
        }}
        playSong();
    }

    /**
     * Trace with 10 songs: at 3200 ms on index 1, index 10 is stored; at 12000 ms the index is
     * left alone, so playSong restarts the current track.
     */
    public void set_play_prev() {
        if (getPosn()<5000) {
            index = mData.getIndex("index");
            if (index == 1) {
                mData.setIndex(getSongsSize());
            } else {
                mData.setIndex(index - 1);
            }
        }
        playSong();
    }

    /**
     * Uses the index field from the last playSong or set_play_next, not mData; a favourite entry
     * is already a 0-based song number, so it indexes songName directly.
     */
    public String getSongTitle() {
        if (FavOn){
            String songItem = favSharedPreference.getFAV_URL(index-1);
           songTitle = songName[Integer.parseInt(songItem)];
        }else{
        songTitle = songName[index - 1];}
        return songTitle;
    }

    public boolean isSongChanged() {
        return updateAnimateText;
    }

    public void setAnimatedText(boolean animatedText) {
        this.updateAnimateText =  animatedText;
    }

    public class LocalBinder extends Binder {
        /**
         * Focus is requested on every call; if it is refused, stopSelf is requested but the
         * instance is still returned to the client.
         */
        music_service getService() {
            // Return this instance of LocalService so clients can call public methods
            if (!requestAudioFocus()) {
                stopSelf();
            }
            return music_service.this;
        }
    }


   /**
    * Throws NumberFormatException for text that is not a decimal integer.
    */
   public  int string2int(String var){
        return Integer.parseInt(var);
   }
    private final IBinder musicBind = new LocalBinder();

    //Get the fav string from the indexprf
    public void getFavStringList(){
         this.favStringList=  mData.getFavItem();
    }


    /**
     * Timer runs its tasks on its own background thread; posting to handler moves the counter
     * updates onto the main thread.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
    public void counterAds(){
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    count_ad++;
                    // Trace: with count_mx 0 the threshold is 65, so on the 66th tick count_ad is
                    // 66, showads is set, count_ad resets and the next threshold is 85; after the
                    // third threshold, count_mx wraps to 0.
                    if(count_ad>mx_ads[count_mx]){
                        num_of_click=0;
                        setShowAds(true);
                        count_ad=0;
                        count_mx+=1;
                        if(count_mx>=3){
                            count_mx=0;
                        }
                    }
                });
            }
        };
        timer = new Timer();
        // Ticks every 1000 ms after a 1 s delay until onDestroy cancels it.
        timer.scheduleAtFixedRate(timerTask,1000,1000);

    }

    /**
     * counterAds only ever sets this to true; clients clear it by passing false.
     */
    public void setShowAds(boolean isShow){
        this.showads = isShow;
    }
    public boolean getShowAds(){
            return showads;
    }
    public void addClick(int i) {
        this.num_of_click+=i;
    }

    /**
     * Returns a 0-based song number in both modes: the stored favourite entry with FavOn,
     * otherwise index minus one.
     */
    public int getIndex(){
        if(FavOn){
            String songItem = favSharedPreference.getFAV_URL(index-1);
            return Integer.parseInt(songItem);
        }else {
        return index-1;}
    }
    /**
     * Used as the bound for shuffle and for wrapping; with FavOn and no favourites, nextInt(0) in
     * the shuffle paths throws IllegalArgumentException.
     */
    public int getSongsSize(){
        if(FavOn){
           return favSharedPreference.getFAV_Size();
        }else {
            return songsSize;
        }
    }
    /**
     * Clients flip this to switch what index means in playSong, getSongTitle, getIndex and
     * getSongsSize; the stored index is not remapped when it changes.
     */
    public boolean FavOn = false;
}
