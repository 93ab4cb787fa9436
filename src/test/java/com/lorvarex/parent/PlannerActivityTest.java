/*
 * Opens the planner screen for student 202 and checks the first of the two rows read by
 * ScreenTest.rows, where line1 carries the date and title and line2 the description.
 */
package com.lorvarex.parent;

import com.lorvarex.parent.activities.PlannerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class PlannerActivityTest extends ScreenTest {

    @Test
    public void thisYearsPlanOfTheClass() throws Exception {
        signIn("202");
        PlannerActivity activity = Robolectric.buildActivity(PlannerActivity.class).setup().get();
        assertEquals("2024-07-08   Nature walk | A walk in the school garden to collect leaves.", rows(activity, 2).get(0));
    }
}
