/*
 * Builds the launcher screen. It records the song count for the service, puts three fragment pages
 * under tabs, loads an interstitial and binds to music_service through the application context.
 * The binding sets mService and mBound later, in the connection callback, and until then mService
 * is null. showAds is where the service's ad flag and the loaded interstitial meet, and each ad it
 * shows starts the load of the next one.
 */
package com.bellera.dpkat2020;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

/**
 * Launcher: tabs over a pager of the song list (0), the player (1) and the favourites page (2);
 * shows the interstitial when the service's ad timer says one is due.
 */
public class MainActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private InterstitialAd interstitialAd;
    private music_service mService;
    private boolean mBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // music_service reads the song count for next, previous and shuffle.
        new index_prf(this).setSongSize(getResources().getStringArray(R.array.songsNames).length);

        int[] titles = {R.string.tab_songs, R.string.tab_player, R.string.tab_favourites};
        ViewPager viewPager = findViewById(R.id.viewPager);
        // With three pages, a limit of 2 keeps every page alive, so switching tabs does not
        // destroy the player or favourites views.
        viewPager.setOffscreenPageLimit(2);
        // This behaviour lets only the selected page reach the resumed state, while the others
        // stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new listFragment();
                    case 1:
                        return new playFragment();
                    // Position 2 falls to default; getCount keeps positions within 0 to 2.
                    default:
                        return new favFragment();
                }
            }

            @Override
            public int getCount() {
                // The page count comes from the titles array, so a new page needs a title entry
                // here as well.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // The binding belongs to the application context, not this activity instance; onDestroy
        // must unbind with the same context and connection object or unbindService throws.
        getApplicationContext().bindService(new Intent(this, music_service.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().unbindService(connection);
    }

    public int getTabPosition() {
        // The tab index matches the pager position: 0 for songs, 1 for the player, 2 for
        // favourites.
        return tabLayout.getSelectedTabPosition();
    }

    /**
     * Shows the interstitial only when the service's ad timer has flagged one as due and one has
     * loaded; then clears the flag and loads the next one. Returns whether it showed one.
     */
    public boolean showAds() {
        // mBound is tested first so mService is not used before onServiceConnected has set it.
        if (mBound && mService.getShowAds() && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // Clearing the flag means a second call shows nothing until the service sets it again.
            mService.setShowAds(false);
            // An interstitial is shown once, so a fresh request starts right away for the next due
            // moment.
            interstitialAd.loadAd(new AdRequest.Builder().build());
            return true;
        }
        return false;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((music_service.LocalBinder) service).getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag drops; mService keeps its old reference, so showAds relies on mBound
            // to stop using it.
            mBound = false;
        }
    };
}
