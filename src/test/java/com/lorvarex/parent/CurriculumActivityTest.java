/*
 * Checks the Montessori curriculum screen for student 202. It covers the five areas, which of them
 * show an icon, the tracked work of the first area in CurriculumDetailsActivity with its status
 * colours, and where the profile and switch links lead. The dashboard is opened first so that
 * color_json is saved in preferences before the curriculum screen is built, because the details
 * rows take their status colours from that value. A second test changes the stored school id after
 * sign-in and expects an alert titled Failed!.
 */
package com.lorvarex.parent;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.parent.activities.ChildListActivity;
import com.lorvarex.parent.activities.CurriculumActivity;
import com.lorvarex.parent.activities.CurriculumDetailsActivity;
import com.lorvarex.parent.activities.MontessoriDashboardNewActivity;
import com.lorvarex.parent.activities.ProfileMActivity;
import com.lorvarex.parent.models.CurriculumBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CurriculumActivityTest extends ScreenTest {

    @Test
    public void areasWithIconsAndTheTrackedWorkOfOne() throws Exception {
        signIn("202");
        // The dashboard stores the school's status colours.
        openDashboard(MontessoriDashboardNewActivity.class);
        // An empty color_json means the dashboard has not yet saved the colours, so the curriculum
        // screen must not be built before this wait passes.
        waitFor(() -> !prefs.getString("color_json", "").isEmpty());
        CurriculumActivity activity = Robolectric.buildActivity(CurriculumActivity.class).setup().get();
        LinearLayout areas = activity.findViewById(R.id.activity_curriculum_ll_main);
        waitFor(() -> areas.getChildCount() == 5);
        assertEquals("Practical Life", text(areas.getChildAt(0), R.id.linear_layout_curriculum_textView_title));
        assertEquals("Culture", text(areas.getChildAt(4), R.id.linear_layout_curriculum_textView_title));
        // The icon paths are not visible in the views, so the beans are read through reflection. A
        // stored icon path is joined to the server's base url, while an area without an icon keeps
        // an empty path.
        List<CurriculumBean> beans = ReflectionHelpers.getField(activity, "mCurriculumBeanList");
        assertEquals(server.baseUrl() + "files/curriculum-practical-life.png", beans.get(0).getIconPath());
        assertEquals("", beans.get(4).getIconPath());
        ImageView icon = areas.getChildAt(0).findViewById(R.id.linear_layout_curriculum_imageView_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The stand-in serves the icon, and it loads.
        waitFor(() -> icon.getDrawable() != null);
        // An area with an empty icon path hides its icon as INVISIBLE, which still keeps the space
        // for it in the row.
        assertEquals(View.INVISIBLE, areas.getChildAt(4).findViewById(R.id.linear_layout_curriculum_imageView_icon).getVisibility());

        areas.getChildAt(0).performClick();
        CurriculumDetailsActivity details = start(activity, CurriculumDetailsActivity.class).get();
        assertEquals("1", details.getIntent().getStringExtra("curriculum_id"));
        assertEquals("Practical Life", details.getTitle().toString());
        // this year's work in that area only
        assertEquals("Pouring water | Mastered", rows(details, 2).get(0));
        ListView work = details.findViewById(R.id.activity_circular_listview);
        View mastered = work.getAdapter().getView(0, null, work);
        assertEquals(Color.parseColor("#0F9D58"), ((TextView) mastered.findViewById(android.R.id.text2)).getCurrentTextColor());
        // Row 1 is built over row 0's view, so the status colour of text2 must be reset from green
        // to blue rather than kept.
        View practising = work.getAdapter().getView(1, mastered, work);
        assertEquals(Color.parseColor("#4285F4"), ((TextView) practising.findViewById(android.R.id.text2)).getCurrentTextColor());

        activity.findViewById(R.id.activity_curriculum_textView_profile).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // intent started by the switch click.
        assertEquals(ProfileMActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.activity_curriculum_textView_switch).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChildListActivity.class.getName(), next.getComponent().getClassName());
        // The switch link passes montessori as its type, which matters for which kind of child
        // list ChildListActivity is asked for.
        assertEquals("montessori", next.getStringExtra("type"));
    }

    @Test
    public void aRefusedCurriculumAlerts() throws Exception {
        signIn("202");
        // The school id is changed after sign-in and before the screen is built, and the
        // curriculum request made with this id must end in the Failed! alert.
        prefs.edit().putString("school_id", "9").commit();
        Robolectric.buildActivity(CurriculumActivity.class).setup();
        waitFor(() -> text(shownDialog().getWindow().getDecorView(), R.id.alertTitle).equals("Failed!"));
    }
}
