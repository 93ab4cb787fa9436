/*
 * Lists the logged-in parent's children and lets the parent pick one, whose details become the
 * active student for the rest of the app. onCreate requests the children endpoint with the stored
 * user_id. The response handler fills the father/mother panel, then either selects automatically
 * when exactly one child comes back or shows every child twice: as TreeView nodes under a
 * placeholder root, and as rows built from ChildListAdapter inside a LinearLayout. Each selection
 * path writes the same student_* keys to mPrefs, sets child_type from class_group, opens the
 * matching dashboard in a cleared task and finishes this activity.
 */
package com.lorvarex.parent.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.ChildListAdapter;
import com.lorvarex.parent.models.Child;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import de.blox.treeview.BaseTreeAdapter;
import de.blox.treeview.TreeNode;
import de.blox.treeview.TreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildListActivity extends BaseActivity {

    /**
     * Bound to the TreeView in onCreate and given its root node by the children response, so it
     * must be assigned before that response is handled.
     */
    private BaseTreeAdapter mTreeAdapter;
    private String type = "";
    private int nodeCount = 0;

    private ImageView mFatherImage, mMotherImage, mFatherLine, mMotherLine;
    private TextView mFatherName, mMotherName, mFatherPhone, mMotherPhone;
    private LinearLayout mListView, mParentLayout, mFatherLayout, mMotherLayout, mLayoutMain;
    /**
     * Children parsed from the response for the row list; each row's click handler looks up its
     * entry by loop index, so rows and entries must stay in the same order.
     */
    private List<Child> mChildList;
    /**
     * Loaded once from assets in initializeViews and applied to child and parent names.
     */
    Typeface boldTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_list);
        setupToolBar("Family");

        // Views and the typeface must be ready before the API call, because the response handler
        // writes into them.
        initializeViews();

        type = getIntent().getStringExtra("type");
        // Without a network only an alert is shown, so the tree and list stay empty and no child
        // is selected automatically.
        if (mCheck.isNetworkAvailable(ChildListActivity.this)) {
            // mTreeAdapter is assigned further down in this method, so the response handler relies
            // on not running before onCreate has returned.
            callChildrenApi();
        } else {
            mDisplay.displayAlert(ChildListActivity.this,"Network connection unavailable!\nPlease check your network connection...");
        }

        TreeView treeView = (TreeView) findViewById(R.id.treeview);
        // Each tree node inflates child_tree_node, which holds two alternative layouts: root_view
        // for the placeholder root and main_view for a real child.
        mTreeAdapter = new BaseTreeAdapter<ViewHolder>(ChildListActivity.this, R.layout.child_tree_node) {

            @Override
            public ViewHolder onCreateViewHolder(View view) {
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, final Object data, final int position) {

                // The root carries no child data, so it shows only the root layout and gets no
                // click handler.
                if(position == 0) {
                    viewHolder.rootView.setVisibility(View.VISIBLE);
                    viewHolder.mainView.setVisibility(View.GONE);
                } else {
                    viewHolder.mainView.setVisibility(View.VISIBLE);
                    viewHolder.rootView.setVisibility(View.GONE);

                    final Child item = (Child) data;
                    // An empty photo skips Glide, leaving whatever image the node view already
                    // shows.
                    if(!item.getImage().equals("")) {
                        Glide.with(ChildListActivity.this).load(item.getImage())
                                .into(viewHolder.mImageView);
                    }
                    viewHolder.mName.setText(item.getName());
                    viewHolder.mName.setTypeface(boldTypeface);
                    // Selecting a TextView turns on marquee scrolling when its layout gives it
                    // marquee ellipsizing; the parent names are re-selected on every bind too.
                    viewHolder.mName.setSelected(true);
                    mFatherName.setSelected(true);
                    mMotherName.setSelected(true);

                    // A class_group of "1" drops the section label: class UKG with section A
                    // renders as UKG then "A" on the next line, and any other group renders as UKG
                    // then Section: "A".
                    if(item.getClassGroup().equals("1")) {
                        viewHolder.mClassSection.setText(item.getSclass()+ "\n\""+item.getSection()+"\"");
                    } else {
                        viewHolder.mClassSection.setText(item.getSclass()+ "\nSection: \""+item.getSection()+"\"");
                    }
                    viewHolder.mainView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Tapping a node stores every identifier that later screens read for
                            // the current student; single_child is false because this path means
                            // there was a choice.
                            SharedPreferences.Editor spe = mPrefs.edit();
                            spe.putString("student_id", item.getStudentId());
                            spe.putString("student_name", item.getName());
                            spe.putString("student_image", item.getImage());
                            spe.putString("student_class", item.getSclass());
                            spe.putString("student_section", item.getSection());
                            spe.putString("student_class_id", item.getClassId());
                            spe.putString("student_section_id", item.getSectionId());
                            spe.putString("branch_id", item.getBranchId());
                            spe.putString("class_group", item.getClassGroup());
                            // commit writes synchronously, so the keys are saved before the
                            // dashboard starts; the same editor is then reused for the follow-up
                            // flags.
                            spe.commit();

                            spe.putString("child_selected", "true").commit();
                            spe.putString("single_child", "false").commit();
                            // A class_group of "1" routes to the Montessori dashboard and any
                            // other value to HomeActivity; child_type records which one was
                            // chosen.
                            if(item.getClassGroup().equals("1")) {
                                spe.putString("child_type", "montessori").putString("branch_id", item.getBranchId()).commit();
                                Intent intent = new Intent(ChildListActivity.this, MontessoriDashboardNewActivity.class);
                                // Clearing the task makes the dashboard the only activity, so
                                // pressing back there does not return to this list.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                spe.putString("child_type", "school").commit();
                                Intent intent = new Intent(ChildListActivity.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            finish();
                        }
                    });
                }
            }
        };
        treeView.setAdapter(mTreeAdapter);
        // Connector lines are drawn with thickness 4 in the app_bar_start colour, and tree levels
        // are spaced 160 apart.
        treeView.setLineThickness(4);
        treeView.setLineColor(getResources().getColor(R.color.app_bar_start));
        treeView.setUseMaxSize(false);
        treeView.setLevelSeparation(160);
    }

    /**
     * Holds the views of one child_tree_node so onBindViewHolder can switch between the root and
     * child layouts and fill them.
     */
    private class ViewHolder {
        LinearLayout rootView, mainView;
        ImageView mImageView;
        TextView mName, mClassSection;

        ViewHolder(View view) {
            rootView = (LinearLayout) view.findViewById(R.id.root_view);
            mainView = (LinearLayout) view.findViewById(R.id.main_view);
            mImageView = (ImageView) view.findViewById(R.id.child_image);
            mName = (TextView) view.findViewById(R.id.child_name);
            mClassSection = (TextView) view.findViewById(R.id.child_class_section);
        }
    }

    /**
     * Looks up every view that the response handler fills; the parent panel, the father/mother
     * halves and their connector lines keep the visibility set in the layout until a response
     * changes it.
     */
    private void initializeViews() {

        mLayoutMain = (LinearLayout) findViewById(R.id.activity_child_list_main_layout);
        mListView = (LinearLayout) findViewById(R.id.activity_child_list_listview);
        mFatherImage = (ImageView) findViewById(R.id.father_image);
        mMotherImage = (ImageView) findViewById(R.id.mother_image);
        mFatherName = (TextView) findViewById(R.id.father_name);
        mMotherName = (TextView) findViewById(R.id.mother_name);
        mFatherPhone = (TextView) findViewById(R.id.father_phone);
        mMotherPhone = (TextView) findViewById(R.id.mother_phone);
        mParentLayout = (LinearLayout) findViewById(R.id.activity_child_list_parent_layout);
        mFatherLayout = (LinearLayout) findViewById(R.id.father_layout);
        mMotherLayout = (LinearLayout) findViewById(R.id.mother_layout);
        mFatherLine = (ImageView) findViewById(R.id.father_line);
        mMotherLine = (ImageView) findViewById(R.id.mother_line);

        // Created empty here and only appended to by the children response.
        mChildList = new ArrayList<>();

        boldTypeface = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
    }

    /**
     * Posts the parent's user_id to the children URL and handles the reply; the loading animation
     * runs until one of the two callbacks stops it.
     */
    private void callChildrenApi() {

        mLoading.startAnim(ChildListActivity.this);
        HashMap<String, String> params = new HashMap<>();
        // A missing user_id is sent as an empty string rather than being left out.
        params.put("parentid", mPrefs.getString("user_id",""));

        mApiRequest.getApiResponse(ChildListActivity.this, params, Singleton.getInstance().getUrlChildren(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();
                Log.d("children", response);

                try {
                    JSONObject job = new JSONObject(response);

                    // A deactivated-app message clears the login and selection flags and shows the
                    // message; the status check below still runs afterwards.
                    if(job.getString("msg").contains("Parent app deactivated")) {
                        mPrefs.edit().putString("is_logged_in", "false").putString("child_selected", "false").commit();
                        mDisplay.displayAlertAndFinish(ChildListActivity.this,"Alert!",
                                job.getString("msg"));
                    }

                    // Any status other than success leaves the screen unchanged apart from the
                    // stopped loading animation.
                    if (job.getString("status").equals("success")) {

                        JSONArray jsonArray = job.getJSONArray("childlist");
                        JSONArray pArray = job.getJSONArray("parentdetails");
                        // Only the first parentdetails entry is used; an empty array keeps the
                        // parent panel as laid out.
                        if(pArray.length() > 0) {
                            mParentLayout.setVisibility(View.VISIBLE);
                            JSONObject jobj = pArray.getJSONObject(0);
                            mFatherName.setText(jobj.getString("fathername"));
                            mFatherName.setTypeface(boldTypeface);
                            mFatherName.setSelected(true);
                            // Each parent's block and connector line appear only when that
                            // parent's name is non-empty, so a family with one parent listed shows
                            // one side.
                            if(!jobj.getString("fathername").equals("")) {
                                mFatherLayout.setVisibility(View.VISIBLE);
                                mFatherLine.setVisibility(View.VISIBLE);
                            }
                            if(!jobj.getString("mothername").equals("")) {
                                mMotherLayout.setVisibility(View.VISIBLE);
                                mMotherLine.setVisibility(View.VISIBLE);
                            }
                            mMotherName.setText(jobj.getString("mothername"));
                            mMotherName.setTypeface(boldTypeface);
                            mMotherName.setSelected(true);
                            mFatherPhone.setText(jobj.getString("fatherphonenumber"));
                            // An empty phone number is displayed as N/A.
                            if(jobj.getString("fatherphonenumber").equals("")) {
                                mFatherPhone.setText("N/A");
                            }
                            mMotherPhone.setText(jobj.getString("motherphonenumber"));
                            if(jobj.getString("motherphonenumber").equals("")) {
                                mMotherPhone.setText("N/A");
                            }
                            // Resetting to the default icon first means an empty photo URL shows
                            // ic_user rather than a stale image.
                            mFatherImage.setImageResource(R.mipmap.ic_user);
                            mMotherImage.setImageResource(R.mipmap.ic_user);
                            if(!jobj.getString("fatherphoto").equals("")) {
                                Glide.with(ChildListActivity.this).load(jobj.getString("fatherphoto"))
                                        .into(mFatherImage);
                            }
                            if(!jobj.getString("motherphoto").equals("")) {
                                Glide.with(ChildListActivity.this).load(jobj.getString("motherphoto"))
                                        .into(mMotherImage);
                            }
                        }
                        // Exactly one child skips the picker: that child's data is stored and the
                        // matching dashboard opens at once. Zero children falls into the else
                        // branch, which shows an empty tree and list.
                        if (jsonArray.length() == 1) {

                            JSONObject jObject = jsonArray.getJSONObject(0);

                            SharedPreferences.Editor spe = mPrefs.edit();
                            spe.putString("student_id", jObject.getString("id"));
                            spe.putString("student_name", jObject.getString("name"));
                            spe.putString("student_image", jObject.getString("photo"));
                            spe.putString("student_class", jObject.getString("class"));
                            spe.putString("student_section", jObject.getString("section"));
                            // student_bg is written only on this single-child path.
                            spe.putString("student_bg", "1");
                            spe.putString("student_class_id", jObject.getString("class_id"));
                            spe.putString("student_section_id", jObject.getString("section_id"));
                            spe.putString("branch_id", jObject.getString("branch_id"));
                            spe.putString("class_group", jObject.getString("class_group"));
                            spe.commit();

                            spe.putString("child_selected", "true").commit();
                            // single_child set to true marks that no selection screen was
                            // involved.
                            spe.putString("single_child", "true").commit();
                            if(jObject.getString("class_group").equals("1")) {
                                spe.putString("child_type", "montessori").putString("branch_id", jObject.getString("branch_id")).commit();
                                Intent intent = new Intent(ChildListActivity.this, MontessoriDashboardNewActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                spe.putString("child_type", "school").commit();
                                Intent intent = new Intent(ChildListActivity.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }

                            finish();
                        } else {

                            // Placeholder root node; position 0 is shown as the root view in the tree
                            Child root = new Child();
                            root.setName("Root Child");
                            root.setImage("");
                            root.setSclass("");
                            root.setSection("");
                            root.setName("");
                            // The root's class_group has no visible effect, because binding
                            // position 0 never reads the node data.
                            root.setClassGroup("1");
                            TreeNode rootNode = new TreeNode(root);

                            // Every child becomes a direct child of the root, so the tree always
                            // has two levels whatever the count.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jObject = jsonArray.getJSONObject(i);

                                Child child = new Child();
                                child.setStudentId(jObject.getString("id"));
                                child.setName(jObject.getString("name"));
                                child.setImage(jObject.getString("photo"));
                                child.setSclass(jObject.getString("class"));
                                child.setSection(jObject.getString("section"));
                                child.setClassId(jObject.getString("class_id"));
                                child.setSectionId(jObject.getString("section_id"));
                                child.setBranchId(jObject.getString("branch_id"));
                                child.setClassGroup(jObject.getString("class_group"));

                                rootNode.addChild(new TreeNode(child));

                            }
                            // Setting the root node is what makes the TreeView render the nodes
                            // built above.
                            mTreeAdapter.setRootNode(rootNode);

                            // The main layout is revealed only on the multi-child path; the
                            // single-child path finishes before reaching it.
                            mLayoutMain.setVisibility(View.VISIBLE);
                            // The same JSON is parsed a second time into fresh Child objects for
                            // the row list, so tree nodes and list rows hold separate copies.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jObject = jsonArray.getJSONObject(i);

                                Child child = new Child();
                                child.setStudentId(jObject.getString("id"));
                                child.setName(jObject.getString("name"));
                                child.setImage(jObject.getString("photo"));
                                child.setSclass(jObject.getString("class"));
                                child.setSection(jObject.getString("section"));
                                child.setClassId(jObject.getString("class_id"));
                                child.setSectionId(jObject.getString("section_id"));
                                child.setBranchId(jObject.getString("branch_id"));
                                child.setClassGroup(jObject.getString("class_group"));

                                mChildList.add(child);
                            }

                            // The adapter is used only to build row views, which are added
                            // straight into the LinearLayout rather than attached to a ListView,
                            // so every row exists at once.
                            ChildListAdapter adapter = new ChildListAdapter(ChildListActivity.this, mChildList);
                            for(int i = 0; i < adapter.getCount(); i++) {
                                View item = adapter.getView(i, null, mListView);
                                // The index is captured for each row so that each click reads its
                                // own entry from mChildList.
                                final int index = i;
                                item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        final Child child = mChildList.get(index);
                                        // Same preference writes and dashboard routing as a
                                        // tree-node tap.
                                        SharedPreferences.Editor spe = mPrefs.edit();
                                        spe.putString("student_id", child.getStudentId());
                                        spe.putString("student_name", child.getName());
                                        spe.putString("student_image", child.getImage());
                                        spe.putString("student_class", child.getSclass());
                                        spe.putString("student_section", child.getSection());
                                        spe.putString("student_class_id", child.getClassId());
                                        spe.putString("student_section_id", child.getSectionId());
                                        spe.putString("branch_id", child.getBranchId());
                                        spe.putString("class_group", child.getClassGroup());
                                        spe.commit();

                                        spe.putString("child_selected", "true").commit();
                                        spe.putString("single_child", "false").commit();
                                        if(child.getClassGroup().equals("1")) {
                                            spe.putString("child_type", "montessori").putString("branch_id", child.getBranchId()).commit();
                                            Intent intent = new Intent(ChildListActivity.this, MontessoriDashboardNewActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        } else {
                                            spe.putString("child_type", "school").commit();
                                            Intent intent = new Intent(ChildListActivity.this, HomeActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                        finish();
                                    }
                                });
                                mListView.addView(item);
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A missing key or malformed body stops parsing here; views filled before the
                    // failure keep their values and an alert is shown.
                    e.printStackTrace();
                    mDisplay.displayAlert(ChildListActivity.this,"Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {

                // Stops the spinner before passing the error to mHandle for display.
                mLoading.stopAnim();
                mHandle.handleError(ChildListActivity.this, error);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared main menu is inflated with the back, search and logout items hidden.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_back).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_logout).setVisible(false);
        return true;
    }

    @Override
    public void onBackPressed() {

        // Any coming_from extra, whatever its value, turns back into a three-way exit prompt;
        // without it the activity simply finishes.
        if(getIntent().getStringExtra("coming_from") != null) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(ChildListActivity.this, R.style.RightButtonsDialog);
            dialog.setMessage("Are you sure you want to exit?");
            dialog.setPositiveButton("Logout & Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Logout & Exit clears the login and selection flags before the default back
                    // behaviour closes the activity.
                    mPrefs.edit().putString("is_logged_in", "false").commit();
                    mPrefs.edit().putString("child_selected", "false").commit();
                    ChildListActivity.super.onBackPressed();
                }
            });
            dialog.setNegativeButton("Just Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Just Exit keeps the stored login and selection.
                    ChildListActivity.super.onBackPressed();
                }
            });
            dialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create();
            dialog.show();
        } else {
            finish();
        }
    }
}
