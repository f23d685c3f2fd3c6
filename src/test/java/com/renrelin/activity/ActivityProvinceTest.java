package com.renrelin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.AppHost;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityProvinceTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Home → drawer "profile" → address → picker: province, district, commune come back to the address field. */
    @Test
    public void pickedProvinceDistrictCommuneFillTheAddress() throws Exception {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The drawer links fill in after launch, so the profile link must be present before it can
        // be tapped.
        AppHost.await(() -> find(home.findViewById(R.id.menu_links), home.getString(R.string.menu_profile)) != null);
        clickText(home.findViewById(R.id.menu_links), home.getString(R.string.menu_profile));
        Activity profile = Robolectric.buildActivity(SingleFragmentActivity.class, next(home)).setup().get();
        profile.findViewById(R.id.ll_province).performClick();
        // Tapping the province row on the profile opens the address screen; tapping the address
        // field there opens the picker.
        Activity address = Robolectric.buildActivity(SingleFragmentActivity.class, next(profile)).setup().get();
        address.findViewById(R.id.edt_address).performClick();
        ActivityProvince picker = Robolectric.buildActivity(ActivityProvince.class, next(address)).setup().get();

        pick(picker, "Hà Nội");
        pick(picker, "Ba Đình");
        pick(picker, "Kim Mã");
        // The picks come back in commune, district, province order, separated by a comma and a
        // space.
        AppHost.await(() -> "Kim Mã, Ba Đình, Hà Nội".equals(((TextView) address.findViewById(R.id.edt_address)).getText().toString()));

        assertEquals(true, picker.isFinishing());
        assertEquals("Kim Mã, Ba Đình, Hà Nội", ((TextView) address.findViewById(R.id.edt_address)).getText().toString());
    }

    /**
     * Pops the next intent the activity started, or null if it started none.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the name once the picker's list from the server shows it. */
    private static void pick(ActivityProvince picker, String name) throws Exception {
        AppHost.await(() -> find(picker.findViewById(R.id.recycler_view), name) != null);
        clickText(picker.findViewById(R.id.recycler_view), name);
    }

    /**
     * Text views inside list rows usually carry no click listener, so the search climbs parents
     * until it reaches the view that has one, such as the row.
     */
    private static void clickText(View root, String text) {
        View found = find(root, text);
        // The failure lists every visible text, so a missing or misspelt name is easy to see.
        if (found == null) throw new AssertionError(text + " not shown in " + AppHost.visibleTexts(root));
        while (!found.hasOnClickListeners()) found = (View) found.getParent();
        found.performClick();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; returns null when
     * none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
