package com.lorvarex.parent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorvarex.parent.activities.CircularActivity;
import com.lorvarex.parent.activities.CircularCategoryActivity;
import com.lorvarex.parent.activities.CircularWebActivity;
import com.lorvarex.parent.activities.HandbookActivity;
import com.lorvarex.parent.activities.HandbookCategoryActivity;
import com.lorvarex.parent.activities.HomeActivity;
import com.lorvarex.parent.models.HomeGrid;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class CircularCategoryActivityTest extends ScreenTest {

    /** Clicks the dashboard tile with this label once the year call has built the grid. */
    static void clickTile(Activity dashboard, String label) {
        GridView grid = dashboard.findViewById(R.id.activity_home_gridview);
        waitFor(() -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((HomeGrid) grid.getAdapter().getItem(i)).getText().equals(label)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        fail("no tile " + label);
    }

    static String rowLine(ListView list, int position, String line) {
        return ((Map<?, ?>) list.getAdapter().getItem(position)).get(line).toString();
    }

    @Test
    public void categoriesShowUnacknowledgedCountsAndOpenTheirCircularsAndPages() throws Exception {
        signIn("201");
        CircularCategoryActivity categories = Robolectric.buildActivity(CircularCategoryActivity.class).setup().get();
        GridView grid = categories.findViewById(R.id.activity_circular_categories_gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // Arjun has acknowledged one of the two General circulars and the only Events one.
        TextView count = grid.getAdapter().getView(0, null, grid).findViewById(R.id.list_item_circular_category_count);
        assertEquals("1 New", count.getText().toString());
        count = grid.getAdapter().getView(1, null, grid).findViewById(R.id.list_item_circular_category_count);
        assertEquals("No notifications", count.getText().toString());
        GradientDrawable tile = (GradientDrawable) grid.getAdapter().getView(0, null, grid).findViewById(R.id.dynamic_bg).getBackground();
        assertEquals(0xff3e61b0, tile.getColor().getDefaultColor());

        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("id"));
        CircularActivity circulars = Robolectric.buildActivity(CircularActivity.class, next).setup().get();
        ListView list = circulars.findViewById(R.id.activity_circular_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Parent-teacher meeting", rowLine(list, 1, "line1"));
        assertEquals("General   10-07-2024", rowLine(list, 1, "line2"));

        list.performItemClick(null, 1, 1);
        next = shadowOf(circulars).getNextStartedActivity();
        CircularWebActivity page = Robolectric.buildActivity(CircularWebActivity.class, next).setup().get();
        assertEquals("Circulars", page.getTitle().toString());
        assertEquals(server.baseUrl() + "adminapi/parentcircular_desc?id=12",
                CircularWebActivityTest.loadedUrl(page));
    }

    @Test
    public void withoutCategoriesTheCircularTileListsEveryCircular() throws Exception {
        server.data("school").getJSONObject("school").put("show_circular", "0");
        signIn("201");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        clickTile(home, "Circular");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CircularActivity.class.getName(), next.getComponent().getClassName());

        CircularActivity circulars = Robolectric.buildActivity(CircularActivity.class, next).setup().get();
        ListView list = circulars.findViewById(R.id.activity_circular_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Events   25-11-2024", rowLine(list, 2, "line2"));
    }

    /** The message of the alert showing now, once one shows. */
    static String alertMessage() {
        waitFor(() -> shownDialog() instanceof AlertDialog);
        return ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDeactivatedParentIsSignedOutOfEachScreen() throws Exception {
        server.data("school").getJSONArray("parents").getJSONObject(0).put("app_active", "0");
        Class<?>[] screens = {CircularCategoryActivity.class, HandbookCategoryActivity.class, HandbookActivity.class};
        for (Class<?> screen : screens) {
            signIn("202");
            Intent intent = new Intent().putExtra("id", "1");
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            assertEquals("Parent app deactivated. Please contact the school.", alertMessage());
            assertEquals("false", prefs.getString("is_logged_in", ""));
            assertEquals("false", prefs.getString("child_selected", ""));
            ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(activity::isFinishing);
        }
    }
}
