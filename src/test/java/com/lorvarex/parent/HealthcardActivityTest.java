package com.lorvarex.parent;

import android.content.Intent;
import android.widget.ListView;

import com.lorvarex.parent.activities.HealthcardActivity;
import com.lorvarex.parent.activities.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HealthcardActivityTest extends ScreenTest {

    @Test
    public void viewMoreShowsTheChildsHealthCard() throws Exception {
        signIn("201");
        ProfileActivity profile = ProfileActivityTest.openProfile();
        profile.findViewById(R.id.activity_profile_healthcare_view_more).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        HealthcardActivity card = Robolectric.buildActivity(HealthcardActivity.class, next).setup().get();
        ListView list = card.findViewById(R.id.activity_circular_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Health Card", card.getTitle().toString());
        assertEquals(2, list.getAdapter().getCount());
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(1);
        assertEquals("05-12-2024", row.get("line1"));
        assertEquals("Height: 134 cm   Weight: 29 kg\nMild cold, advised rest", row.get("line2"));
    }
}
