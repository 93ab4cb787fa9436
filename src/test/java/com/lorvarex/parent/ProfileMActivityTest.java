/*
 * Opens the label-and-value profile screen for student 202, waits through ScreenTest.rows for its
 * seven rows, and checks the name row at index 0 and the admission number row at index 3.
 */
package com.lorvarex.parent;

import com.lorvarex.parent.activities.ProfileMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class ProfileMActivityTest extends ScreenTest {

    @Test
    public void labelAndValueRows() throws Exception {
        signIn("202");
        ProfileMActivity activity = Robolectric.buildActivity(ProfileMActivity.class).setup().get();
        List<String> rows = rows(activity, 7);
        assertEquals("Name | Meera Menon", rows.get(0));
        assertEquals("Admission No | M-0142", rows.get(3));
    }
}
