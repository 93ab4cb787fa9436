/*
 * Checks that the profile's view-more button opens the health card screen, titled Health Card,
 * whose second row joins a visit's date, height and weight, then gives its note on a new line.
 */
package com.lorvarex.parent;

import com.lorvarex.parent.activities.HealthcardActivity;
import com.lorvarex.parent.activities.ProfileActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HealthcardActivityTest extends ScreenTest {

    @Test
    public void viewMoreShowsTheChildsHealthCard() throws Exception {
        signIn("201");
        ProfileActivity profile = openProfile().get();
        profile.findViewById(R.id.activity_profile_healthcare_view_more).performClick();
        HealthcardActivity card = start(profile, HealthcardActivity.class).get();
        assertEquals("05-12-2024 | Height: 134 cm   Weight: 29 kg\nMild cold, advised rest", rows(card, 2).get(1));
        assertEquals("Health Card", card.getTitle().toString());
    }
}
