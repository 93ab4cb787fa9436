/*
 * Tests the parent handbook flow. A dashboard tile opens a grid of categories, each showing its
 * count of new entries; a category opens its entries, and an entry opens its web page. An
 * acknowledgement asks Yes or No, and only Yes records it and shows the date. The counts on a
 * newly built category screen reflect that. With no network, the handbook shows a dialog instead.
 */
package com.lorvarex.parent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lorvarex.parent.activities.CircularWebActivity;
import com.lorvarex.parent.activities.HandbookActivity;
import com.lorvarex.parent.activities.HandbookCategoryActivity;
import com.lorvarex.parent.activities.MontessoriDashboardNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HandbookActivityTest extends ScreenTest {

    private static View row(HandbookActivity handbook, int position) {
        ListView list = handbook.findViewById(R.id.activity_circular_listview);
        // Builds the row fresh from the adapter, so it shows acknowledgements made after the list
        // was drawn.
        return list.getAdapter().getView(position, null, list);
    }

    private static String categoryCount(HandbookCategoryActivity categories, int position) {
        GridView grid = categories.findViewById(R.id.activity_circular_categories_gridview);
        // Waits until both categories have arrived before reading a count.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        return text(grid.getAdapter().getView(position, null, grid), R.id.list_item_circular_category_count);
    }

    private HandbookActivity openRules() {
        // Opens category id 1, the Rules category that the first grid cell leads to.
        HandbookActivity handbook = Robolectric.buildActivity(HandbookActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        ListView list = handbook.findViewById(R.id.activity_circular_listview);
        waitFor(() -> list.getAdapter() != null);
        return handbook;
    }

    @Test
    public void theDashboardTileOpensCategoriesThenHandbooksThenAPage() throws Exception {
        signIn("202");
        HandbookCategoryActivity categories = tile(MontessoriDashboardNewActivity.class, "Parent Handbook",
                HandbookCategoryActivity.class).get();
        assertEquals("1 New", categoryCount(categories, 0));

        ((GridView) categories.findViewById(R.id.activity_circular_categories_gridview)).performItemClick(null, 0, 0);
        HandbookActivity handbook = start(categories, HandbookActivity.class).get();
        ListView list = handbook.findViewById(R.id.activity_circular_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(handbook, 0);
        assertEquals("Uniform and grooming", text(first, R.id.list_item_circular_title));
        assertEquals("Category: Rules", text(first, R.id.list_item_circular_category));
        // The first entry is acknowledged and shows its date and time; the second still shows its
        // acknowledge button.
        assertEquals("03-06-2024", text(first, R.id.list_item_circular_ack_date));
        assertEquals("09:15 AM", text(first, R.id.list_item_circular_ack_time));
        assertEquals(View.VISIBLE, row(handbook, 1).findViewById(R.id.list_item_circular_button_ack).getVisibility());

        list.performItemClick(null, 1, 1);
        CircularWebActivity page = start(handbook, CircularWebActivity.class).get();
        assertEquals("Parent Handbook", page.getTitle().toString());
        // The entry's id, 32, is passed as the id in the description URL.
        assertEquals(server.baseUrl() + "handbook_api/parenthandbook_desc?id=32", loadedUrl(page));
    }

    @Test
    public void yesRecordsTheAcknowledgementAndNoLeavesIt() throws Exception {
        signIn("202");
        HandbookActivity handbook = openRules();
        row(handbook, 1).findViewById(R.id.list_item_circular_button_ack).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Acknowledge Circular", shadowOf(ask).getTitle().toString());
        // No closes the dialog without recording anything, so Rules still counts one new entry.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ask.isShowing());
        // A new category screen is built so that its counts are fetched again from the server.
        HandbookCategoryActivity categories = Robolectric.buildActivity(HandbookCategoryActivity.class).setup().get();
        assertEquals("1 New", categoryCount(categories, 0));

        row(handbook, 1).findViewById(R.id.list_item_circular_button_ack).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The acknowledgement layout shows once the server has accepted the Yes.
        waitFor(() -> row(handbook, 1).findViewById(R.id.list_item_circular_ack_layout).getVisibility() == View.VISIBLE);
        assertEquals("Acknowledged successfully", ShadowToast.getTextOfLatestToast());
        // The recorded date is today's, in dd-MM-yyyy form.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
        assertEquals(today, text(row(handbook, 1), R.id.list_item_circular_ack_date));
        assertEquals(View.GONE, row(handbook, 1).findViewById(R.id.list_item_circular_button_ack).getVisibility());

        // Both Rules entries are acknowledged now, so the category has nothing new.
        categories = Robolectric.buildActivity(HandbookCategoryActivity.class).setup().get();
        assertEquals("No notifications", categoryCount(categories, 0));
        assertEquals("1 New", categoryCount(categories, 1));
    }

    @Test
    public void withoutANetworkTheHandbookSaysItIsUnavailable() throws Exception {
        signIn("202");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the activity finds no connection before it requests
        // anything.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(HandbookActivity.class, new Intent().putExtra("id", "1")).setup();
        assertTrue(message(shownDialog()).startsWith("Network connection unavailable!"));
    }
}
