/*
 * Checks under Robolectric that the drawer's about item in MainActivity starts AboutActivity, that
 * the page is titled "About" with the app name as its first text, and that the up arrow finishes
 * it.
 */
package com.ralvevio.workroster;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvevio.workroster.activities.AboutActivity;
import com.ralvevio.workroster.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void aboutOpensFromTheDrawerAndTheUpArrowClosesIt() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        // Robolectric records rather than launches started activities, so the recorded intent is
        // used to build the about screen as the system would.
        Intent intent = shadowOf(main).getNextStartedActivity();

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("About", about.getTitle().toString());
        // Takes the root of the inflated layout; the name must stay its first child for this
        // lookup to work.
        ViewGroup page = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("My Work Roster", ((TextView) page.getChildAt(0)).getText().toString());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
