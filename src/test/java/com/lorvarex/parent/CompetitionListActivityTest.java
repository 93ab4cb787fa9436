/*
 * Checks the four initial states a competition row can show: open, closed, or answered with a date
 * and time. It then answers two rows, and each answer passes through a confirmation dialog,
 * SignatureActivity and a drawn signature before the list is refreshed. rows reduces each row to
 * one string based on which parts are visible. answer taps a row's button, confirms the dialog and
 * builds the screen the tap started. sign feeds touch events to the pad and submits. Further tests
 * check that a recycled row has its band colour reset, and that a blank or merely tapped pad is
 * refused without storing anything.
 */
package com.lorvarex.parent;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvarex.parent.activities.CompetitionListActivity;
import com.lorvarex.parent.activities.HomeActivity;
import com.lorvarex.parent.activities.SignatureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Outdoor activities from Home's tile: each row's answer or its Accept/Reject buttons, and an
 * answer given with a signature in SignatureActivity.
 */
public class CompetitionListActivityTest extends ScreenTest {

    /** Each row as "name: open", "name: closed" or "name: Accepted on DATE TIME". */
    private static List<String> rows(CompetitionListActivity screen) {
        ListView list = screen.findViewById(R.id.activity_circular_listview);
        // Four is the count this data gives, and the loop below reads exactly four rows, so the
        // wait also keeps getView from running past the list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Passing no view to reuse makes getView build a fresh row each time, so one row's
            // visibility cannot carry over into the next row's reading.
            View row = list.getAdapter().getView(i, null, list);
            // A visible Accept button means open, and a hidden answer band means closed. Otherwise
            // the band's text is joined directly to the date, followed by a space and the time,
            // giving for example Accepted on 25-11-2024 10:15 AM.
            String state = row.findViewById(R.id.list_item_competition_accept).getVisibility() == View.VISIBLE ? "open"
                    : row.findViewById(R.id.list_item_competition_accept_reject_layout).getVisibility() != View.VISIBLE ? "closed"
                    : text(row, R.id.list_item_competition_text) + text(row, R.id.list_item_competition_date) + " "
                    + text(row, R.id.list_item_competition_time);
            rows.add(text(row, R.id.list_item_competition_name) + ": " + state);
        }
        return rows;
    }

    /** Taps the row's button, says YES and builds the SignatureActivity it starts. */
    private static SignatureActivity answer(CompetitionListActivity screen, int position, int button) {
        ListView list = screen.findViewById(R.id.activity_circular_listview);
        // The button is clicked on a row built separately for this call, not on a view shown by
        // the list.
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
        // The positive button of the confirmation dialog opened by the tap must be pressed before
        // a SignatureActivity can be built below.
        clickButton(DialogInterface.BUTTON_POSITIVE);
        return start(screen, SignatureActivity.class).get();
    }

    /** Strokes the finger over the signature pad, or only taps it. */
    private static void sign(SignatureActivity screen, boolean stroke) {
        // Touches go to the pad's first child, which is the view that records the drawing.
        View pad = ((ViewGroup) screen.findViewById(R.id.activity_signature_pad)).getChildAt(0);
        // Touch coordinates only land on a view that has been laid out, so this waits until the
        // pad has a width.
        waitFor(() -> pad.getWidth() > 0);
        // Event times 0, 10, 20 and 30 ms form one down, two moves and one up, tracing (20,30) to
        // (120,80) to (220,40). Without the stroke there are no moves: the down at (20,30) is
        // followed directly by the up at (220,40).
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 30, 0));
        if (stroke) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 220, 40, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 220, 40, 0));
        screen.findViewById(R.id.activity_signature_button_submit).performClick();
    }

    @Test
    public void acceptOneAndRejectAnotherWithASignature() throws Exception {
        signIn("201");
        ActivityController<CompetitionListActivity> controller = tile(HomeActivity.class, "Outdoor Activity", CompetitionListActivity.class);
        CompetitionListActivity screen = controller.get();
        assertEquals(Arrays.asList("Inter-school Quiz: open", "Nature Walk: open",
                "Science Fair Visit: Accepted on 25-11-2024 10:15 AM", "Drawing Competition: closed"), rows(screen));

        SignatureActivity accept = answer(screen, 0, R.id.list_item_competition_accept);
        // Row 0's competition has id 1, and that id reaches the signature screen as the comp_id
        // extra.
        assertEquals("1", accept.getIntent().getStringExtra("comp_id"));
        assertEquals("Accept", accept.getTitle().toString());
        sign(accept, true);
        // The signature screen finishes only after a successful submit, so the toast is checked
        // once it is finishing.
        waitFor(accept::isFinishing);
        assertEquals("Participation accepted", ShadowToast.getTextOfLatestToast());

        SignatureActivity reject = answer(screen, 1, R.id.list_item_competition_reject);
        assertEquals("Reject", reject.getTitle().toString());
        sign(reject, true);
        waitFor(reject::isFinishing);

        ListView list = screen.findViewById(R.id.activity_circular_listview);
        ListAdapter before = list.getAdapter();
        // Pausing and resuming makes the screen fetch the list again; the old adapter is kept so
        // the wait can tell when a new one has been set.
        controller.pause().resume();
        waitFor(() -> list.getAdapter() != before);
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        List<String> rows = rows(screen);
        // The time is matched by pattern, because the minute of submission cannot be fixed; only
        // the date is pinned to today.
        assertTrue(rows.get(0), rows.get(0).matches("Inter-school Quiz: Accepted on " + today + " \\d\\d:\\d\\d [AP]M"));
        assertTrue(rows.get(1), rows.get(1).matches("Nature Walk: Rejected on " + today + " \\d\\d:\\d\\d [AP]M"));
        JSONArray answers = server.data("schoolwork").getJSONArray("competition_answers");
        // The data held one answer before this test and two have been added, so index 2 is the
        // rejection, and its signature field must lead to non-empty content.
        assertFalse(read(answers.getJSONObject(2).getString("signature")).isEmpty());
    }

    @Test
    public void aRowRecycledFromARejectedAnswerShowsAnAcceptedOneGreen() throws Exception {
        signIn("201");
        // A rejected answer (status 2) for competition 4 turns the Drawing Competition row from
        // closed into rejected.
        server.data("schoolwork").getJSONArray("competition_answers").put(new JSONObject().put("comp_id", "4")
                .put("student_id", "201").put("status", "2").put("date", "10-10-2024 09:30 AM").put("signature", ""));
        CompetitionListActivity screen = Robolectric.buildActivity(CompetitionListActivity.class).setup().get();
        assertEquals("Drawing Competition: Rejected on 10-10-2024 09:30 AM", rows(screen).get(3));
        ListView list = screen.findViewById(R.id.activity_circular_listview);
        View rejected = list.getAdapter().getView(3, null, list);
        View band = rejected.findViewById(R.id.list_item_competition_accept_reject_layout);
        assertEquals(Color.parseColor("#ff2b2b"), ((ColorDrawable) band.getBackground()).getColor());
        // Passing the rejected row as convertView for position 2 returns that same view, and its
        // band must turn green for the accepted answer there. getView therefore has to set the
        // band colour on every call rather than keep the old one.
        assertEquals(rejected, list.getAdapter().getView(2, rejected, list));
        assertEquals(screen.getResources().getColor(R.color.paid_green), ((ColorDrawable) band.getBackground()).getColor());
    }

    @Test
    public void anEmptySignatureIsRefused() throws Exception {
        signIn("201");
        // Status 2 is the value the data uses for a rejection, as in the answer added in the
        // previous test.
        Intent intent = new Intent().putExtra("comp_id", "1").putExtra("status", "2");
        SignatureActivity screen = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        screen.findViewById(R.id.activity_signature_button_submit).performClick();
        // Submitting with nothing drawn brings up the refusal dialog.
        assertEquals("Please sign before submitting...", message(shownDialog()));
        shownDialog().dismiss();
        // A tap with no moves in between must be refused just like an untouched pad.
        sign(screen, false);
        assertEquals("Please sign before submitting...", message(shownDialog()));
        assertFalse(screen.isFinishing());
        // The count is still the single answer present at the start, so no refused submit reached
        // the server.
        assertEquals(1, server.data("schoolwork").getJSONArray("competition_answers").length());
    }
}
