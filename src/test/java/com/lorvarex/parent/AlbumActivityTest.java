/*
 * Robolectric tests of the photo gallery against the test server's sample data. openGallery signs
 * in and waits for the year tabs. albums finds the list inside the pager fragment whose "year_id"
 * argument matches, and items copies an adapter's items into an array for assertArrayEquals. The
 * tests switch tabs, tap albums and inspect the photo dialog, including fetching a photo over
 * HTTP. They also check the dialog shown for an album with no photos.
 */
package com.lorvarex.parent;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvarex.parent.activities.AlbumActivity;
import com.lorvarex.parent.utilities.Singleton;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The gallery: a tab per year, the year's albums, an album's photos in a grid.
 */
public class AlbumActivityTest extends ScreenTest {

    /**
     * setup() runs the activity through create, start and resume. Waiting for two tabs means the
     * years request has finished, because the sample has two academic years.
     */
    private AlbumActivity openGallery() throws Exception {
        signIn("201");
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.activity_album_tab_layout);
        waitFor(() -> tabs.getTabCount() == 2);
        return activity;
    }

    /** The album list of the year's page, once its answer has come. */
    private static ListView albums(AlbumActivity activity, String yearId) {
        // A one-element array, because the waitFor lambda can only capture effectively final
        // locals but has to hand back the list it finds.
        ListView[] list = new ListView[1];
        waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // The pager can hold fragments for more than one year, so the fragment is chosen
                // by its "year_id" argument and not by its position.
                if (fragment.getArguments().getString("year_id").equals(yearId)) {
                    list[0] = fragment.getView().findViewById(R.id.fragment_album_listview);
                }
            }
            // The adapter is set only once the year's albums have arrived, which makes it the
            // readiness signal.
            return list[0].getAdapter() != null;
        });
        return list[0];
    }

    private static Object[] items(ListAdapter adapter) {
        Object[] items = new Object[adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getItem(i);
        }
        return items;
    }

    @Test
    public void yearTabsShowTheirAlbumsAndAnAlbumItsPhotos() throws Exception {
        AlbumActivity activity = openGallery();
        TabLayout tabs = activity.findViewById(R.id.activity_album_tab_layout);
        assertEquals("2023-2024", tabs.getTabAt(0).getText().toString());
        assertEquals("2024-2025", tabs.getTabAt(1).getText().toString());
        // Year id "1" is the first tab, 2023-2024, which is the page shown when the activity
        // opens.
        assertArrayEquals(new Object[]{"Annual Day 2023", "Sports Meet 2023"}, items(albums(activity, "1").getAdapter()));

        tabs.getTabAt(1).select();
        // Selecting a tab has to move the ViewPager to the same page index.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.activity_album_viewpager)).getCurrentItem());
        ListView list = albums(activity, "2");
        assertArrayEquals(new Object[]{"Independence Day 2024", "Science Fair 2024", "Field Trip 2024"},
                items(list.getAdapter()));

        // Position 0 is "Independence Day 2024"; tapping it opens a dialog with that album's
        // photos.
        list.performItemClick(null, 0, 0);
        waitFor(() -> shownDialog().findViewById(R.id.dialog_album_photos_gridview) != null);
        Dialog dialog = shownDialog();
        assertEquals("Independence Day 2024", text(dialog.getWindow().getDecorView(), R.id.dialog_album_photos_title));
        GridView grid = dialog.findViewById(R.id.dialog_album_photos_gridview);
        assertArrayEquals(new Object[]{"files/gallery-independence-day-1.png"}, items(grid.getAdapter()));
        // Grid items are paths relative to the url base, so the test joins them and fetches the
        // file to check the server really serves a PNG at that address.
        HttpURLConnection photo = (HttpURLConnection) new URL(Singleton.getInstance().getUrlBase() + grid.getAdapter().getItem(0)).openConnection();
        try (InputStream in = photo.getInputStream()) {
            assertEquals("image/png", photo.getContentType());
            // A non-negative read means the body has at least one byte.
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void anAlbumWithoutPhotosSaysSo() throws Exception {
        AlbumActivity activity = openGallery();
        ((TabLayout) activity.findViewById(R.id.activity_album_tab_layout)).getTabAt(1).select();
        // Position 2 is the third album of year "2", "Field Trip 2024", which the test expects to
        // have no photos.
        albums(activity, "2").performItemClick(null, 2, 2);
        waitFor(() -> "No photos in this album...".equals(message(shownDialog())));
    }
}
