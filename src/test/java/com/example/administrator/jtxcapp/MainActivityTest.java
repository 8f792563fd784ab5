/*
 * Starts MainActivity under Robolectric, checks that it opens on the home fragment, then clicks
 * each bottom tab in turn and checks that the fragment returned by getShownFragment has the
 * matching type and is visible. Because the last click goes back to home, the final check shows
 * that the fragment at index 1 of the support fragment manager was left hidden rather than
 * visible.
 */
package com.example.administrator.jtxcapp;

import android.widget.RadioButton;

import com.example.administrator.jtxcapp.Activity.MainActivity;
import com.example.administrator.jtxcapp.Fragment.Fragment_homepage;
import com.example.administrator.jtxcapp.Fragment.Fragment_mine;
import com.example.administrator.jtxcapp.Fragment.Fragment_oders;
import com.example.administrator.jtxcapp.Fragment.Fragment_wallet;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void opensOnHomeAndEachTabShowsItsFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getShownFragment() instanceof Fragment_homepage);

        // tabs and shown are parallel arrays: entry i is the radio button to click and the
        // fragment class it must bring up. Home comes last so the loop ends back on the starting
        // tab.
        int[] tabs = {R.id.rb_main_oders, R.id.rb_main_wallet, R.id.rb_main_mine, R.id.rb_main_home};
        Class<?>[] shown = {Fragment_oders.class, Fragment_wallet.class, Fragment_mine.class, Fragment_homepage.class};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(tabs[i])).performClick();
            assertTrue(shown[i].isInstance(main.getShownFragment()));
            assertTrue(main.getShownFragment().isVisible());
        }
        assertFalse(main.getSupportFragmentManager().getFragments().get(1).isVisible());
    }
}
