package com.lorvarex.parent;

import android.widget.ListView;

import com.lorvarex.parent.activities.PlannerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class PlannerActivityTest extends ScreenTest {

    @Test
    public void thisYearsPlanOfTheClass() throws Exception {
        signIn("202");
        PlannerActivity activity = Robolectric.buildActivity(PlannerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_circular_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("2024-07-08   Nature walk", first.get("line1"));
        assertEquals("A walk in the school garden to collect leaves.", first.get("line2"));
    }
}
