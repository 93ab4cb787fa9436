package com.lorvarex.parent;

import android.widget.ListView;

import com.lorvarex.parent.activities.ProfileMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ProfileMActivityTest extends ScreenTest {

    private static String line(ListView list, int i, String key) {
        return (String) ((Map<?, ?>) list.getAdapter().getItem(i)).get(key);
    }

    @Test
    public void labelAndValueRows() throws Exception {
        signIn("202");
        ProfileMActivity activity = Robolectric.buildActivity(ProfileMActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_circular_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Name", line(list, 0, "line1"));
        assertEquals("Meera Menon", line(list, 0, "line2"));
        assertEquals("Admission No", line(list, 3, "line1"));
        assertEquals("M-0142", line(list, 3, "line2"));
    }
}
