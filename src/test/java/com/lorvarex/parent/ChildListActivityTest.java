/*
 * Robolectric tests of the child chooser shown after sign-in. The prefs are seeded as a sign-in
 * leaves them, the activity opens with "coming_from" set to "login", and the test waits for the
 * sample children to be drawn. Choosing a child is checked through the next started activity and
 * the prefs it writes. When the server lists only one child, the screen opens that child's
 * dashboard itself.
 */
package com.lorvarex.parent;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvarex.parent.activities.ChildListActivity;
import com.lorvarex.parent.activities.HomeActivity;
import com.lorvarex.parent.activities.MontessoriDashboardNewActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChildListActivityTest extends ScreenTest {

    /** The prefs a sign-in leaves. */
    @Before
    public void signedInWithoutChild() {
        // commit() writes synchronously, so the values are in place before the activity reads them
        // in setup().
        prefs.edit().putString("user_id", "101").putString("school_id", "1")
                .putString("is_logged_in", "true").commit();
    }

    private ChildListActivity family() {
        Intent intent = new Intent().putExtra("coming_from", "login");
        return Robolectric.buildActivity(ChildListActivity.class, intent).setup().get();
    }

    @Test
    public void choosingAChildRowOpensItsHome() {
        ChildListActivity family = family();
        LinearLayout rows = family.findViewById(R.id.activity_child_list_listview);
        // Two rows means the children list has arrived from the server.
        waitFor(() -> rows.getChildCount() == 2);

        assertEquals("Ravi Menon", text(family.getWindow().getDecorView(), R.id.father_name));
        assertEquals("9876501234", text(family.getWindow().getDecorView(), R.id.mother_phone));
        assertEquals("Arjun Menon", text(rows.getChildAt(0), R.id.list_item_child_name));
        // The class and section are joined into one line, with the section in quotes.
        assertEquals("Class : 5   Section : \"A\"", text(rows.getChildAt(0), R.id.list_item_child_class_section));

        rows.getChildAt(0).performClick();
        // The activity is not actually launched; the intent is read from Robolectric's record of
        // started activities.
        Intent next = shadowOf(family).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Selecting a child stores its id, class group and selection flags for later screens;
        // single_child is "false" because there are two children.
        assertEquals("201", prefs.getString("student_id", ""));
        assertEquals("3", prefs.getString("class_group", ""));
        assertEquals("true", prefs.getString("child_selected", ""));
        assertEquals("false", prefs.getString("single_child", ""));
        assertTrue(family.isFinishing());

        // The chosen child's name has to appear on the home screen opened afterwards.
        HomeActivity home = openDashboard(HomeActivity.class);
        assertEquals("Arjun Menon", text(home.getWindow().getDecorView(), R.id.child_layout_student_name));
    }

    @Test
    public void choosingAMontessoriChildInTheTreeOpensItsDashboard() {
        ChildListActivity family = family();
        ViewGroup tree = family.findViewById(R.id.treeview);
        // The tree view draws three children; the Montessori child is the one at index 2.
        waitFor(() -> tree.getChildCount() == 3);

        View meera = tree.getChildAt(2);
        assertEquals("Meera Menon", text(meera, R.id.child_name));
        // In the tree the class and section sit on two lines, with the section in quotes.
        assertEquals("Casa\n\"Blue\"", text(meera, R.id.child_class_section));
        meera.findViewById(R.id.main_view).performClick();

        assertEquals(MontessoriDashboardNewActivity.class.getName(),
                shadowOf(family).getNextStartedActivity().getComponent().getClassName());
        assertEquals("202", prefs.getString("student_id", ""));
        assertEquals("montessori", prefs.getString("child_type", ""));
    }

    @Test
    public void aParentWithOneChildGoesStraightOn() throws Exception {
        // Removing the first student from the server data leaves only the Montessori child.
        JSONArray students = server.data("school").getJSONArray("students");
        students.remove(0);

        ChildListActivity family = family();
        // With one child there is no tap; the test waits until the screen has started the next
        // activity by itself.
        waitFor(() -> shadowOf(family).peekNextStartedActivity() != null);

        assertEquals(MontessoriDashboardNewActivity.class.getName(),
                shadowOf(family).getNextStartedActivity().getComponent().getClassName());
        assertEquals("202", prefs.getString("student_id", ""));
        assertEquals("true", prefs.getString("single_child", ""));
        MontessoriDashboardNewActivity home = openDashboard(MontessoriDashboardNewActivity.class);
        // A parent with one child has no one to switch to, so the switch button is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.child_layout_button_switch).getVisibility());
    }
}
