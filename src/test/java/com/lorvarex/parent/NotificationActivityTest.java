/*
 * Tests the notification list for the signed-in child against the server's sample data: the
 * opening year, switching years through the picker, the empty text, and the search box. open signs
 * in and then pumps the looper until the list has rows or the empty view shows. messages reads the
 * NotificationBean items straight from the adapter, so the adapter's current contents, filtered or
 * not, are what each test compares. pickYear taps the year label and chooses a row in the dialog
 * that ScreenTest's picker finds, then checks that the dialog has closed.
 */
package com.lorvarex.parent;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.lorvarex.parent.activities.NotificationActivity;
import com.lorvarex.parent.models.NotificationBean;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Notifications: the current year's on opening, another year from the picker, the search box.
 */
public class NotificationActivityTest extends ScreenTest {

    /**
     * These are student 201's current-year messages in the order the adapter lists them; the tests
     * compare whole lists, so the order matters.
     */
    private static final List<String> CURRENT_YEAR = Arrays.asList(
            "Parent-teacher meeting on Saturday, 8 February, from 9 am.",
            "Annual Sports Day is on 18 January. Children come in their house colours.",
            "Fee reminder: the third term fee is due on 15 January.");

    private NotificationActivity open(String studentId) throws Exception {
        signIn(studentId);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Either condition ends the wait, so open also works for a year with no notifications; a
        // test that needs a particular row count must wait again.
        waitFor(() -> activity.mListview.getAdapter().getCount() > 0 || activity.mEmptyView.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static List<String> messages(ListView list) {
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is read as the bean the adapter holds, not from its row view, so only the
            // message text is compared here.
            messages.add(((NotificationBean) list.getAdapter().getItem(i)).getMessage());
        }
        return messages;
    }

    /** Taps the year label and picks the year at that row of the picker. */
    private static void pickYear(NotificationActivity activity, int row) {
        activity.findViewById(R.id.activity_notification_select_year).performClick();
        Dialog dialog = shownDialog();
        choose(row);
        // Choosing a row must close the picker by itself, without a separate dismiss.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void opensOnTheCurrentYearAndClearsTheBadgeCount() throws Exception {
        // Seeding the badge count with 3 means the 0 read afterwards can only come from the screen
        // resetting it.
        prefs.edit().putInt("notification_count", 3).commit();
        NotificationActivity activity = open("201");
        assertEquals("Academic Year : 2024-2025", text(activity.getWindow().getDecorView(), R.id.activity_notification_select_year));
        assertEquals(CURRENT_YEAR, messages(activity.mListview));
        // getView builds row 2, the fee reminder, so that the date text rendered for it can be
        // checked.
        View row = activity.mListview.getAdapter().getView(2, null, activity.mListview);
        assertEquals("2024-12-20 10:00:00", text(row, R.id.list_item_notification_date));
        // The default of -1 tells a missing key apart from a count that was really reset to 0.
        assertEquals(0, prefs.getInt("notification_count", -1));
    }

    @Test
    public void thePickerSwitchesTheYear() throws Exception {
        NotificationActivity activity = open("201");
        activity.findViewById(R.id.activity_notification_select_year).performClick();
        ListAdapter years = picker().getAdapter();
        // The sample has two years; row 0 is the current 2024-2025, and its radio button is
        // already checked.
        assertEquals(2, years.getCount());
        assertEquals("2024-2025", text(years.getView(0, null, null), R.id.list_item_dialog_time_textview));
        assertTrue(checked(0));
        // Dismissed without a choice, so the list is still on the current year when pickYear runs.
        shownDialog().dismiss();

        pickYear(activity, 1);
        // The other year's answer arrives asynchronously, so the test waits for the list size to
        // change to 2 before comparing.
        waitFor(() -> messages(activity.mListview).size() == 2);
        assertEquals(Arrays.asList("Photos of the science exhibition are in the gallery.",
                "School reopens on 3 June after the summer break."), messages(activity.mListview));
        assertEquals("Academic Year : 2023-2024", text(activity.getWindow().getDecorView(), R.id.activity_notification_select_year));

        // Picking row 0 again must bring back all three current-year messages in their original
        // order.
        pickYear(activity, 0);
        waitFor(() -> messages(activity.mListview).size() == 3);
        assertEquals(CURRENT_YEAR, messages(activity.mListview));
    }

    @Test
    public void aYearWithoutNotificationsShowsTheEmptyText() throws Exception {
        // Student 202 has one current-year message, and the year at row 1 has none for this child.
        NotificationActivity activity = open("202");
        assertEquals(Arrays.asList("Casa parents' orientation on Friday at 10 am."), messages(activity.mListview));
        pickYear(activity, 1);
        waitFor(() -> activity.mEmptyView.getVisibility() == View.VISIBLE);
        assertEquals("You don't have any notifications...", activity.mEmptyView.getText().toString());
        // With no notifications the list itself is hidden and only the empty text is shown.
        assertEquals(View.GONE, activity.mListview.getVisibility());
    }

    @Test
    public void aSchoolWithNoYearsYetOpensWithNoneChosen() throws Exception {
        signIn("201");
        // The years array is emptied before the screen opens, so no year can be chosen.
        server.data("school").getJSONObject("school").put("years", new JSONArray());
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Only the adapter's existence is awaited, because this case is checked by an empty
        // adapter rather than by the empty view.
        waitFor(() -> activity.mListview.getAdapter() != null);
        assertEquals(0, activity.mListview.getAdapter().getCount());
    }

    /** The search keeps the messages holding the text, in any case; an empty search keeps all. */
    @Test
    public void theSearchFiltersTheMessages() throws Exception {
        NotificationActivity activity = open("201");
        Toolbar toolbar = activity.findViewById(R.id.app_tool_bar);
        // The search item comes with the toolbar menu, which may appear after setup, so the test
        // waits for it.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // "sports DAY" matches "Sports Day" regardless of case, keeping only the message at index
        // 1.
        search.setQuery("sports DAY", false);
        waitFor(() -> activity.mListview.getAdapter().getCount() == 1);
        assertEquals(CURRENT_YEAR.subList(1, 2), messages(activity.mListview));

        // Only the fee reminder contains "fee", in either case.
        search.setQuery("fee", false);
        waitFor(() -> activity.mListview.getAdapter().getCount() == 1);
        assertEquals(CURRENT_YEAR.subList(2, 3), messages(activity.mListview));

        // No message contains "holiday", so the list empties completely.
        search.setQuery("holiday", false);
        waitFor(() -> activity.mListview.getAdapter().getCount() == 0);

        // An empty query restores all three messages, in their original order.
        search.setQuery("", false);
        waitFor(() -> activity.mListview.getAdapter().getCount() == 3);
        assertEquals(CURRENT_YEAR, messages(activity.mListview));
    }
}
