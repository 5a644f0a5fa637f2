/*
 * Shows the song list and the favourites list, and starts playback through a bound music_service
 * when a row is tapped. onCreate builds both lists from the songsNames array and the stored
 * favourite indexes, onCreateView wires the two adapters and the toggle button, and onStart binds
 * the service, whose connection then registers a callback that rebuilds the favourites. Native ads
 * load in the background, and a repeating handler task splices them into the song list once the
 * loader has finished. A tap writes song ID plus one through index_prf, then sets FavOn and calls
 * playSong.
 */
package com.bellera.dpkat2020;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class listFragment extends Fragment {

    private music_service mService;
    /**
     * True between onServiceConnected and onServiceDisconnected; the click handlers require it
     * together with a non-null mService before they touch the service.
     */
    private boolean mBound = false;

    private Handler mHandler = new Handler();
    private Runnable mUpdateTimeTask;

    private Intent playIntent;
    private boolean isActivityVisible = true;

    private RecyclerViewAdapter adapter;
    /**
     * Holds songsItem rows and UnifiedNativeAd objects together; the adapter gets this same list,
     * so ads inserted here appear after notifyDataSetChanged.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private FavRecyclerViewAdapter favAdapter;

    private static final int NUMBER_OF_ADS = 4;

    // The AdLoader used to load ads.
    private AdLoader adLoader;

    // List of native ads that have been successfully loaded.
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Set once an ad has arrived and the loader is no longer loading; the update task waits for
     * it.
     */
    private boolean adsAddedSuccessfully = false;
    private utils Utils = new utils();
    /**
     * Makes the ad insertion happen only once, although the update task keeps running.
     */
    private boolean adsShownSuccessfully = false;

    private FloatingActionButton favListSelectorIcon;
    boolean isFavListVisible = false;
    private LinearLayout  favListSelector,emptyFavList,favRecyclerViewLayout;
    private TextView favTxtView;
    /**
     * Counts retry loads after failures; retries stop at two, and the count resets when a load
     * finishes with an ad.
     */
    int loadNativeFailed = 0;


    /**
     * FavList is the list favAdapter was built with, so it is refilled in place rather than
     * replaced.
     */
    private List<songsItem> songList,FavList;
    FavSharedPreference favSharedPreference;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.list_frgment,container,false);
        RecyclerView recyclerView = v.findViewById(R.id.songList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Song IDs are array positions, so tapping the first row stores 1; without a bound service
        // a toast is shown instead of playing.
        adapter = new RecyclerViewAdapter(getContext(), mRecyclerViewItems, song -> {
            if (getContext() != null){
                index_prf prefs = new index_prf(getContext());
                prefs.setIndex(song.getSongID() + 1);
            }
            if (mService != null && ismBound()){
                // Counts this tap toward the interstitial threshold before playback starts.
                check_ads();
                mService.FavOn= false;
                mService.playSong();
            }else
                Utils.showToast(getContext(),"رجا اقفال البرامج الاخرى التي تعمل في الخلفية",350);
        });
        recyclerView.setAdapter(adapter);

        // These need the inflated view, and the favourites setup needs FavList, which onCreate has
        // already built.
        initiateBtn(v);
        favRecyclerViewImplementation(v);
        loadNativeAds();

        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favSharedPreference=new FavSharedPreference(getContext());
        String[] songNames = getResources().getStringArray(R.array.songsNames);
        songList = new ArrayList<>();

        for (int i = 0; i < songNames.length; i++) {

            // Each name becomes a songsItem whose ID is its position in the songsNames array.
            songList.add(new songsItem(songNames[i], R.drawable.heart, i));
            mRecyclerViewItems.add(new songsItem(songNames[i], R.drawable.heart, i));
        }

        FavList = new ArrayList<>();
        int index=0;
        // Each stored favourite is parsed as an index into songNames; if parsing fails, index
        // keeps the previous value (0 for the first entry), so that entry repeats an earlier song.
        for (int i = 0; i < favSharedPreference.getFAV_Size(); i++) {
            try {
                String indexString = favSharedPreference.getFAV_URL(i);
                index= Integer.parseInt(indexString);
            } catch (NumberFormatException nfe) {
                System.out.println("Could Not Parse" + nfe);
            }
            // The item's ID is its position i in the favourites list, not the song's array index.
            FavList.add(new songsItem(songNames[index], R.drawable.heart, i));

        }

        // Polls every 10 seconds until onDestroy removes it; ads are inserted on the first run
        // after loading completes, and later runs do nothing but reschedule.
        mUpdateTimeTask = new Runnable() {
            public void run() {
                if (adsAddedSuccessfully && !adsShownSuccessfully){
                    insertAdsInSongItems();
                    adapter.notifyDataSetChanged();
                    adsShownSuccessfully = true;
                }
                // Run again in 10 sec
                mHandler.postDelayed(this, 10000);
            }
        };

        // The first run happens right away, before the 10 second cycle begins.
        mHandler.post(mUpdateTimeTask);


    }

    private void favRecyclerViewImplementation(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.favList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        favAdapter = new FavRecyclerViewAdapter(getContext(), FavList, song -> {
            index_prf prefs = new index_prf(getContext());
            prefs.setIndex(song.getSongID() + 1);

            if (mService != null && ismBound()){
                // FavOn true marks that the tapped ID is a position in the favourites list; unlike
                // the song list, no toast appears when the service is unbound.
                mService.FavOn= true;
                mService.playSong();
            }
        });
        recyclerView.setAdapter(favAdapter);

    }

    /**
     * Adds to the click counter kept on the service; from the seventh click on it asks
     * MainActivity to show an ad, and it resets both counters only if showAds returns true, so a
     * refused ad is retried on the next click.
     */
    private void check_ads(){

        mService.num_of_click = mService.num_of_click + 1;
        if (mService.num_of_click>6) {
            // The cast requires the host activity to be MainActivity.
            if (((MainActivity)getActivity()).showAds()){
                mService.count_ad = 0;
                mService.num_of_click = 0;
            }
        }
    }

    private void initiateBtn(View v){
        favListSelector = v.findViewById(R.id.fav_float_btn);
        favListSelectorIcon = v.findViewById(R.id.Fav_fab_ic);
        emptyFavList = v.findViewById(R.id.noFavList);
        favRecyclerViewLayout = v.findViewById(R.id.favListLayout);
        favTxtView = v.findViewById(R.id.noFavTxt);
        LinearLayout songListLayout = v.findViewById(R.id.songListLayout);
        // Switches between the song list and favourites; in favourites mode either the recycler or
        // the empty text is shown, depending on the stored favourite count.
        favListSelector.setOnClickListener(view -> {
            if (isFavListVisible) {
                isFavListVisible = false;
                favListSelectorIcon.setImageResource(R.drawable.ic_favorite_black_24dp);
                favRecyclerViewLayout.setVisibility(View.INVISIBLE);
                emptyFavList.setVisibility(View.INVISIBLE);
                songListLayout.setVisibility(View.VISIBLE);

            } else {
                isFavListVisible = true;
                favListSelectorIcon.setImageResource(R.drawable.ic_playlist_play_black_24dp);
                songListLayout.setVisibility(View.INVISIBLE);
                emptyFavList.setVisibility(View.VISIBLE);
                if (favSharedPreference.getFAV_Size()!=0){
                    favRecyclerViewLayout.setVisibility(View.VISIBLE);
                    favTxtView.setVisibility(View.INVISIBLE);
                }else {
                    favRecyclerViewLayout.setVisibility(View.INVISIBLE);
                    favTxtView.setVisibility(View.VISIBLE);
                }


            }
        });
    }

    /**
     * Registers a music_service.notifyFavRecycler callback with the service
     * that rebuilds the favourites list from the shared preferences
     * */
    private void favClickedImplementation() {
        music_service.notifyFavRecycler notifyFavRecyclerview = () -> {
            String[] songNames = getResources().getStringArray(R.array.songsNames);
            // Clearing in place keeps the list instance that favAdapter holds.
            FavList.clear();
            int index=0;
            for (int i = 0; i < favSharedPreference.getFAV_Size(); i++) {
                try {
                    String indexString = favSharedPreference.getFAV_URL(i);
                    index= Integer.parseInt(indexString);
                } catch (NumberFormatException nfe) {
                    System.out.println("Could Not Parse" + nfe);
                }
                FavList.add(new songsItem(songNames[index], R.drawable.heart, i));
            }
            favAdapter.notifyDataSetChanged();
            // Visibility is only adjusted while favourites are shown; otherwise the toggle
            // recomputes it on the next switch.
            if (isFavListVisible){
                // The empty text replaces the list when the last favourite goes, and the list
                // replaces the text when the first one comes.
                if (FavList.size() == 0 && favRecyclerViewLayout.getVisibility()==View.VISIBLE) {
                    favRecyclerViewLayout.setVisibility(View.INVISIBLE);
                    favTxtView.setVisibility(View.VISIBLE);
                } else if (FavList.size() > 0 && favRecyclerViewLayout.getVisibility()==View.INVISIBLE) {
                    favRecyclerViewLayout.setVisibility(View.VISIBLE);
                    favTxtView.setVisibility(View.INVISIBLE);
                }
            }
        };
        // Only reached from onServiceConnected, after mService has been set.
        mService.initiateFavClicked( notifyFavRecyclerview);
    }



    /**
     * Service Connection
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to music_service, cast the IBinder and get the service instance
            music_service.LocalBinder binder = (music_service.LocalBinder) service;
            // The LocalBinder cast works only when the service runs in the same process.
            mService = binder.getService();
            mBound = true;
            // Must follow the mService assignment because it calls mService.initiateFavClicked.
            favClickedImplementation();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };
    private boolean ismBound(){
        return  mBound;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check makes binding happen once per fragment instance, although onStart runs on
        // every return to the screen.
        if (playIntent==null){
            playIntent = new Intent(getContext(), music_service.class);
            if (getContext() != null)
                getContext().getApplicationContext().bindService(playIntent, connection, Context.BIND_AUTO_CREATE);
            else
                Utils.showToast(getContext(),"ربما لايتوافق الجهاز مع التطبيق",350);
        }
    }

        @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the handler would keep reposting the task every 10 seconds after the
        // fragment is gone.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }


    @Override
    public void onResume() {
        super.onResume();
        isActivityVisible = true;
    }


    @Override
    public void onPause() {
        super.onPause();
        isActivityVisible = false;
    }

    private void loadNativeAds() {
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.ad_unit_id));
        adLoader = builder.forUnifiedNativeAd(unifiedNativeAd
                -> {
            // Each delivered ad is appended, but the ready flag is only set once the loader
            // reports that the whole batch has finished.
            mNativeAds.add(unifiedNativeAd);
            if (!adLoader.isLoading()) {
                adsAddedSuccessfully = true;
                loadNativeFailed = 0;
            }
            })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting"
                                + " to load another.");
                        // Retries only when the loader is idle, no ad has arrived and fewer than
                        // two retries have been made; without a network no request is sent and the
                        // counter stays the same.
                        if (!adLoader.isLoading() && !adsAddedSuccessfully && mNativeAds.size() <= 0 && loadNativeFailed<2) {
                            if (Utils.isNetworkAvailable(getActivity())){
                                loadNativeFailed++;
                                adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
                            }
                            adsAddedSuccessfully = false;
                        }
                    }
                }).build();

        // Load the native ads.
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
    }
    /**
     * Spreads the ads evenly through the song rows; with no ads it returns early, which also
     * avoids dividing by zero.
     */
    private void insertAdsInSongItems() {
        if (mNativeAds.size() <= 0) {
            return;
        }

        // With 20 songs and 4 ads, offset is 20/4+1 = 6, so ads go in at 0, 6, 12 and 18; each
        // insert shifts the later songs, leaving five songs after every ad.
        int offset = (mRecyclerViewItems.size() / mNativeAds.size()) + 1;
        int index = 0;
        for (UnifiedNativeAd ad : mNativeAds) {
            mRecyclerViewItems.add(index, ad);
            index = index + offset;
        }
    }




}
