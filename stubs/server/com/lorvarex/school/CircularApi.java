package com.lorvarex.school;

import static com.lorvarex.school.Api.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's circular and parent handbook routes: the categories with each one's count of
 * items the child has not acknowledged, the items of a category (or all circulars), each item's
 * page, and the acknowledgement of a handbook entry, from circulars.json and school.json.
 */
class CircularApi {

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
        String studentId = request.param("studentid");
        String refusal = refusal(server, request.param("parent_login_id"), studentId);
        if (refusal != null) {
            return failed(refusal);
        }
        JSONArray categories = categories(data(server).getJSONArray("circular_categories"),
                data(server).getJSONArray("circulars"), studentId);
        return answer("success", "success").put("circularcategorylist", categories);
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
            return failed(refusal);
        }
        JSONArray list = new JSONArray();
        JSONArray circulars = data(server).getJSONArray("circulars");
        for (int i = 0; i < circulars.length(); i++) {
            JSONObject circular = circulars.getJSONObject(i);
            if (catId.isEmpty() || circular.getString("category_id").equals(catId)) {
                list.put(pick(circular, "id", "title", "created_date")
                        .put("category", find(categories, "id", circular.getString("category_id")).getString("category_name")));
            }
        }
        return answer("success", "success").put("data", list);
    }

    private static JSONObject handbookCategories(SchoolServer server, Request request) throws JSONException {
        String studentId = request.param("studentid");
        String refusal = refusal(server, request.param("parent_login_id"), studentId);
        if (refusal == null && !school(server).getString("id").equals(request.param("school_id"))) {
            refusal = "School not found";
        }
        if (refusal != null) {
            return answer("no", refusal);
        }
        JSONArray categories = categories(data(server).getJSONArray("handbook_categories"),
                data(server).getJSONArray("handbooks"), studentId);
        return answer("yes", "success").put("handbookcategorylist", categories);
    }

    private static JSONObject handbooks(SchoolServer server, Request request) throws JSONException {
        String studentId = request.param("student_id");
        String refusal = refusal(server, request.param("parent_login_id"), studentId);
        JSONObject category = find(data(server).getJSONArray("handbook_categories"), "id", request.param("catid"));
        if (refusal == null && category == null) {
            refusal = "Category not found";
        }
        if (refusal != null) {
            return answer("no", refusal);
        }
        JSONArray list = new JSONArray();
        JSONArray handbooks = all(data(server).getJSONArray("handbooks"), "category_id", category.getString("id"));
        for (int i = 0; i < handbooks.length(); i++) {
            JSONObject handbook = handbooks.getJSONObject(i);
            JSONObject acks = handbook.getJSONObject("acknowledgements");
            list.put(pick(handbook, "id", "title", "upload_file")
                    .put("category", category.getString("category_name"))
                    .put("color_code", category.getString("color_code"))
                    .put("created_date", handbook.getString("created_date"))
                    .put("acknowledged", acks.has(studentId) ? "Yes" : "No")
                    .put("ackndate", acks.optString(studentId)));
        }
        return answer("yes", "success").put("parent_handbook", list);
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
            return failed(refusal);
        }
        handbook.getJSONObject("acknowledgements").put(studentId, now());
        return answer("success", "Acknowledged successfully");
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

    /** The categories, each with "ackcnt", the count of its items the child has not acknowledged. */
    private static JSONArray categories(JSONArray categories, JSONArray items, String studentId) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONArray inCategory = all(items, "category_id", category.getString("id"));
            int unacknowledged = 0;
            for (int j = 0; j < inCategory.length(); j++) {
                if (!inCategory.getJSONObject(j).getJSONObject("acknowledgements").has(studentId)) {
                    unacknowledged++;
                }
            }
            list.put(new JSONObject(category.toString()).put("ackcnt", String.valueOf(unacknowledged)));
        }
        return list;
    }

    private static JSONObject data(SchoolServer server) {
        return server.data("circulars");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
