/*
 * Robolectric tests of the circular category grid, the circular list and the page of one circular,
 * driven by the test server's sample data. The first test checks unacknowledged counts and tile
 * colours, then follows a category to its circulars and a circular to its web page. With
 * categories switched off, the home screen's Circular tile goes straight to the full list. The
 * last test checks that a parent marked inactive is signed out from each of three screens.
 */
package com.lorvarex.parent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lorvarex.parent.activities.CircularActivity;
import com.lorvarex.parent.activities.CircularCategoryActivity;
import com.lorvarex.parent.activities.CircularWebActivity;
import com.lorvarex.parent.activities.HandbookActivity;
import com.lorvarex.parent.activities.HandbookCategoryActivity;
import com.lorvarex.parent.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class CircularCategoryActivityTest extends ScreenTest {

    @Test
    public void categoriesShowUnacknowledgedCountsAndOpenTheirCircularsAndPages() throws Exception {
        signIn("201");
        CircularCategoryActivity categories = Robolectric.buildActivity(CircularCategoryActivity.class).setup().get();
        GridView grid = categories.findViewById(R.id.activity_circular_categories_gridview);
        // The grid is filled asynchronously, so the test waits for both category tiles to be in
        // the adapter.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // Arjun has acknowledged one of the two General circulars and the only Events one.
        assertEquals("1 New", text(grid.getAdapter().getView(0, null, grid), R.id.list_item_circular_category_count));
        // The Events category has no unacknowledged circulars left, so it shows the empty text
        // instead of a count.
        assertEquals("No notifications", text(grid.getAdapter().getView(1, null, grid), R.id.list_item_circular_category_count));
        GradientDrawable tile = (GradientDrawable) grid.getAdapter().getView(0, null, grid).findViewById(R.id.dynamic_bg).getBackground();
        assertEquals(0xff3e61b0, tile.getColor().getDefaultColor());
        // Each tile keeps its own colour on the frame that all tiles' layouts share.
        View first = grid.getAdapter().getView(0, null, grid);
        // Rendering the second tile after the first must leave the first tile's frame colour as it
        // was.
        grid.getAdapter().getView(1, null, grid);
        assertEquals(0xff3e61b0, ((GradientDrawable) first.findViewById(R.id.main_view).getBackground()).getColor().getDefaultColor());

        // Tapping the first tile opens its category's circulars, with "1" as the category id
        // passed in the intent.
        grid.performItemClick(null, 0, 0);
        CircularActivity circulars = start(categories, CircularActivity.class).get();
        assertEquals("1", circulars.getIntent().getStringExtra("id"));
        // Each row reads title, category and a dd-MM-yyyy date.
        assertEquals("Parent-teacher meeting | General   10-07-2024", rows(circulars, 2).get(1));

        ((ListView) circulars.findViewById(R.id.activity_circular_listview)).performItemClick(null, 1, 1);
        // The second circular opens a web page that loads the description url with that circular's
        // id, 12.
        CircularWebActivity page = start(circulars, CircularWebActivity.class).get();
        assertEquals("Circulars", page.getTitle().toString());
        assertEquals(server.baseUrl() + "adminapi/parentcircular_desc?id=12", loadedUrl(page));
    }

    @Test
    public void withoutCategoriesTheCircularTileListsEveryCircular() throws Exception {
        // show_circular "0" hides the categories, so the home tile lists all three circulars from
        // every category.
        server.data("school").getJSONObject("school").put("show_circular", "0");
        signIn("201");
        CircularActivity circulars = tile(HomeActivity.class, "Circular", CircularActivity.class).get();
        assertEquals("Annual sports day | Events   25-11-2024", rows(circulars, 3).get(2));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDeactivatedParentIsSignedOutOfEachScreen() throws Exception {
        // Marks the first parent in the sample as inactive before any screen loads.
        server.data("school").getJSONArray("parents").getJSONObject(0).put("app_active", "0");
        Class<?>[] screens = {CircularCategoryActivity.class, HandbookCategoryActivity.class, HandbookActivity.class};
        for (Class<?> screen : screens) {
            // Each pass signs in again, because the previous pass left is_logged_in set to
            // "false".
            signIn("202");
            // The same "id" extra is passed to every screen in the list.
            Intent intent = new Intent().putExtra("id", "1");
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            waitFor(() -> shownDialog() instanceof AlertDialog);
            assertEquals("Parent app deactivated. Please contact the school.", message(shownDialog()));
            assertEquals("false", prefs.getString("is_logged_in", ""));
            assertEquals("false", prefs.getString("child_selected", ""));
            // Pressing OK on the deactivation alert has to finish the screen.
            clickButton(AlertDialog.BUTTON_POSITIVE);
            waitFor(activity::isFinishing);
        }
    }
}
