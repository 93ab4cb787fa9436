package com.lorvarex.school;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's circular and parent handbook routes: the categories with each one's count of
 * items the child has not acknowledged, the items of a category (or all circulars), each item's
 * page, and the acknowledgement of a handbook entry, from circulars.json and school.json.
 */
class CircularApi {

    private static final String DEACTIVATED = "Parent app deactivated. Please contact the school.";

    static void register(SchoolServer server) {
        server.route("parentapi/circularcategorylist", request -> circularCategories(server, request));
        server.route("adminapi/parent_circularnew", request -> circulars(server, request));
        server.route("adminapi/parentcircular_desc", request -> page(server, "circulars", request));
        server.route("handbook_api/handbookcategorylist", request -> handbookCategories(server, request));
        server.route("handbook_api/parent_handbook", request -> handbooks(server, request));
        server.route("handbook_api/handbookacknowledge_action", request -> acknowledge(server, request));
        server.route("handbook_api/parenthandbook_desc", request -> page(server, "handbooks", request));
    }

    private static JSONObject circularCategories(SchoolServer server, Request request) throws JSONException {
        String refusal = refusal(server, request.param("parent_login_id"), request.param("studentid"));
        if (refusal != null) {
            return failed("failed", refusal);
        }
        JSONArray circulars = data(server).getJSONArray("circulars");
        JSONArray list = new JSONArray();
        JSONArray categories = data(server).getJSONArray("circular_categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            int unacknowledged = 0;
            for (int j = 0; j < circulars.length(); j++) {
                JSONObject circular = circulars.getJSONObject(j);
                if (circular.getString("category_id").equals(category.getString("id"))
                        && !contains(circular.getJSONArray("acknowledged"), request.param("studentid"))) {
                    unacknowledged++;
                }
            }
            list.put(new JSONObject(category.toString()).put("ackcnt", String.valueOf(unacknowledged)));
        }
        return new JSONObject().put("status", "success").put("msg", "success").put("circularcategorylist", list);
    }

    /** An empty catid lists the circulars of every category. */
    private static JSONObject circulars(SchoolServer server, Request request) throws JSONException {
        String refusal = refusal(server, request.param("parent_login_id"), request.param("student_id"));
        String catId = request.param("catid") == null ? "" : request.param("catid");
        JSONArray categories = data(server).getJSONArray("circular_categories");
        if (refusal == null && !catId.isEmpty() && find(categories, "id", catId) == null) {
            refusal = "Category not found";
        }
        if (refusal != null) {
            return failed("failed", refusal);
        }
        JSONArray list = new JSONArray();
        JSONArray circulars = data(server).getJSONArray("circulars");
        for (int i = 0; i < circulars.length(); i++) {
            JSONObject circular = circulars.getJSONObject(i);
            if (catId.isEmpty() || circular.getString("category_id").equals(catId)) {
                list.put(new JSONObject()
                        .put("id", circular.getString("id"))
                        .put("title", circular.getString("title"))
                        .put("category", find(categories, "id", circular.getString("category_id")).getString("category_name"))
                        .put("created_date", circular.getString("created_date")));
            }
        }
        return new JSONObject().put("status", "success").put("msg", "success").put("data", list);
    }

    private static JSONObject handbookCategories(SchoolServer server, Request request) throws JSONException {
        String refusal = refusal(server, request.param("parent_login_id"), request.param("studentid"));
        JSONObject school = server.data("school").getJSONObject("school");
        if (refusal == null && !school.getString("id").equals(request.param("school_id"))) {
            refusal = "School not found";
        }
        if (refusal != null) {
            return failed("no", refusal);
        }
        JSONArray handbooks = data(server).getJSONArray("handbooks");
        JSONArray list = new JSONArray();
        JSONArray categories = data(server).getJSONArray("handbook_categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            int unacknowledged = 0;
            for (int j = 0; j < handbooks.length(); j++) {
                JSONObject handbook = handbooks.getJSONObject(j);
                if (handbook.getString("category_id").equals(category.getString("id"))
                        && !handbook.getJSONObject("acknowledgements").has(request.param("studentid"))) {
                    unacknowledged++;
                }
            }
            list.put(new JSONObject(category.toString()).put("ackcnt", String.valueOf(unacknowledged)));
        }
        return new JSONObject().put("status", "yes").put("msg", "success").put("handbookcategorylist", list);
    }

    private static JSONObject handbooks(SchoolServer server, Request request) throws JSONException {
        String studentId = request.param("student_id");
        String refusal = refusal(server, request.param("parent_login_id"), studentId);
        JSONObject category = find(data(server).getJSONArray("handbook_categories"), "id", request.param("catid"));
        if (refusal == null && category == null) {
            refusal = "Category not found";
        }
        if (refusal != null) {
            return failed("no", refusal);
        }
        JSONArray list = new JSONArray();
        JSONArray handbooks = data(server).getJSONArray("handbooks");
        for (int i = 0; i < handbooks.length(); i++) {
            JSONObject handbook = handbooks.getJSONObject(i);
            if (handbook.getString("category_id").equals(category.getString("id"))) {
                JSONObject acks = handbook.getJSONObject("acknowledgements");
                list.put(new JSONObject()
                        .put("id", handbook.getString("id"))
                        .put("title", handbook.getString("title"))
                        .put("upload_file", handbook.getString("upload_file"))
                        .put("category", category.getString("category_name"))
                        .put("color_code", category.getString("color_code"))
                        .put("created_date", handbook.getString("created_date"))
                        .put("acknowledged", acks.has(studentId) ? "Yes" : "No")
                        .put("ackndate", acks.optString(studentId)));
            }
        }
        return new JSONObject().put("status", "yes").put("msg", "success").put("parent_handbook", list);
    }

    /** Records the child's acknowledgement of a handbook entry with the time it was made. */
    private static JSONObject acknowledge(SchoolServer server, Request request) throws JSONException {
        String studentId = request.param("studentid");
        String refusal = refusal(server, request.param("parent_login_id"), studentId);
        JSONObject handbook = find(data(server).getJSONArray("handbooks"), "id", request.param("handbook_id"));
        if (refusal == null && handbook == null) {
            refusal = "Handbook not found";
        }
        if (refusal == null && handbook.getJSONObject("acknowledgements").has(studentId)) {
            refusal = "Already acknowledged";
        }
        if (refusal != null) {
            return failed("failed", refusal);
        }
        String now = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).format(new Date());
        handbook.getJSONObject("acknowledgements").put(studentId, now);
        return new JSONObject().put("status", "success").put("msg", "Acknowledged successfully");
    }

    /** The page of the circular or handbook entry in the url's "id". */
    private static String page(SchoolServer server, String list, Request request) throws JSONException {
        JSONObject item = find(data(server).getJSONArray(list), "id", request.param("id"));
        if (item == null) {
            return "<html><body><p>Not found</p></body></html>";
        }
        return "<html><body><h3>" + escape(item.getString("title")) + "</h3><p>"
                + escape(item.getString("description")) + "</p></body></html>";
    }

    /** Why the parent may not read the child's items, or null if they may. */
    private static String refusal(SchoolServer server, String parentId, String studentId) throws JSONException {
        JSONObject parent = find(server.data("school").getJSONArray("parents"), "id", parentId);
        if (parent == null) {
            return "Parent not found";
        }
        if (!parent.getString("app_active").equals("1")) {
            return DEACTIVATED;
        }
        JSONObject student = find(server.data("school").getJSONArray("students"), "id", studentId);
        if (student == null || !student.getString("parent_id").equals(parentId)) {
            return "Student not found";
        }
        return null;
    }

    private static JSONObject data(SchoolServer server) {
        return server.data("circulars");
    }

    private static JSONObject failed(String status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject find(JSONArray array, String field, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item.getString(field).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
