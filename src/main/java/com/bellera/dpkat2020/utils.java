/*
 * Groups stateless helpers for the player: a play-mode enum, conversions between milliseconds,
 * seekbar progress and time labels, asset names, a toast wrapper, a network check and a
 * list-position mapper. Instances hold no state; the fragment creates one and calls these
 * directly, with MAX_PROGRESS as the shared seekbar scale.
 */
package com.bellera.dpkat2020;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import es.dmoral.toasty.Toasty;

public class utils {

    /**
     * Codes 0, 1 and 2 match the play mode index the fragment cycles and sends to the service.
     */
    public enum PlayModeEnum {
        LOOP(0), SHUFFLE(1), SINGLE(2);

        private int value=0;
        private PlayModeEnum(int value){
            this.value=value;
        }

        /**
         * Converts a code back to a mode; any value outside 0 to 2 falls back to LOOP. This
         * overloads the built-in valueOf(String).
         */
        public static PlayModeEnum valueOf(int value){
            switch(value){
                case 0:
                    return LOOP;
                case 1:
                    return SHUFFLE;
                case 2:
                    return SINGLE;
                default:
                    return LOOP;
            }
        }
        public int value(){
            return this.value;
        }


    }


    public static final int MAX_PROGRESS = 10000;

    public utils() {

    }

    /**
     * Builds an asset name from an index, e.g. 3 gives "m3.ogg".
     */
    public String audioAssets(int index) {
        return "m" + index + ".ogg";
    }
    /**
     * Splits milliseconds into hours, minutes and seconds; hours appear only when above zero and
     * only seconds are padded. E.g. 3725000 gives 1, 2 and 5, printed "1:2:05", and 65000 gives
     * "1:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        String FinalTimeString = "";
        String secondsString = "";
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0)
            FinalTimeString = hours + ":";

        if (seconds < 10)
            secondsString = "0" + seconds;
        else
            secondsString = "" + seconds;

        FinalTimeString = FinalTimeString + minutes + ":" + secondsString;
        return FinalTimeString;
    }
    public int getProgressSeekBar(long currentDuration,long totalDuration){
        // Scales the ratio to 0..MAX_PROGRESS and truncates: 30000 of 120000 gives 2500. A zero
        // total with zero position gives NaN, which intValue turns into 0.
        Double percentageProgress=(double) currentDuration/totalDuration*MAX_PROGRESS;

        return percentageProgress.intValue();
    }

    public int progressToTimer(int progress, int totalDuration) {
        //Value from dragging the thumb
        //Value of total in seconds
        totalDuration = totalDuration / 1000;
        // The duration is cut to whole seconds before scaling, so the result is whole seconds in
        // milliseconds: progress 2500 on a 10999 ms song gives 10 s times 0.25, 2.5, truncated to
        // 2, returned as 2000.
        int currentDuration = (int)(((double) progress / MAX_PROGRESS) * totalDuration);

        return currentDuration * 1000;
    }
    /**
     * Shows a Toasty custom toast with a fixed icon and the primary colour; durationMs is passed
     * straight through as its duration argument.
     */
    public void showToast(Context mContext, String txt, int durationMs) {
        Toasty.custom(mContext, txt, R.drawable.emoticon_excited,
                R.color.colorPrimary,
                durationMs,
                true,
                true).show();
    }
    public boolean isNetworkAvailable(Context context){
        if(context==null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null) {
            // From API 29, the active network's capabilities decide: cellular, Wi-Fi or Ethernet
            // transport counts as available. Older versions ask NetworkInfo.isConnected and log
            // the outcome; a null context or manager, or no matching transport, returns false.
            if (Build.VERSION.SDK_INT >= 29) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        return true;
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        return true;
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                        return true;
                }
            } else {
                try {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        Log.i("update_statut", "Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Log.i("update_statut", "" + e.getMessage());
                }
            }
        }
        Log.i("update_statut","Network is available : FALSE ");
        return false;
    }


        // Maps a clicked item position in a multi-column list to its song number
        public int clickedItemNumber(int col_num,int item_num,int songsLen){
            // Column thresholds start at songsLen / col_num and grow by that plus one per column,
            // and the column index is subtracted from the position. With 2 columns and 10 songs
            // the thresholds are 5 and 11: item 3 gives 3, item 8 gives 7, and anything above 11
            // falls through to 1.
            int middle_of_col=songsLen/col_num,  current_col=0 ;
            int col= middle_of_col;
            for(col=middle_of_col,current_col=0;current_col<col_num;current_col++,col+=(middle_of_col+1))
            {
                if(item_num<=col)
                {
                    return item_num-current_col;
                }
            }
            return 1;
        }
    }
