/*
 * Launches the app through AppHost under Robolectric and checks that MainActivity starts on tab 0
 * with the song list shown, that listFragment, playFragment and favFragment are its first three
 * fragments in that order, and that both the song count stored under "size" and the service's
 * count are 5.
 */
package com.bellera.dpkat2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsTabsAndStoresSongCount() {
        AppHost host = new AppHost();
        assertEquals(MainActivity.class.getName(), host.activity.getIntent().getComponent().getClassName());
        // getFragments lists fragments in the order they were added, so indices 0 to 2 fix the
        // expected tab order.
        List<Fragment> fragments = host.activity.getSupportFragmentManager().getFragments();
        assertEquals(0, host.activity.getTabPosition());
        assertTrue(host.activity.findViewById(R.id.songList).isShown());
        assertTrue(fragments.get(0) instanceof listFragment);
        assertTrue(fragments.get(1) instanceof playFragment);
        assertTrue(fragments.get(2) instanceof favFragment);
        assertEquals(5, new index_prf(host.activity).getSongsSize("size"));
        assertEquals(5, host.service.getSongsSize());
    }
}
