package com.lorvarex.school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's routes for the start: login, the parent's children, the current year with the
 * school's flags, the app version, the Montessori colour codes and the password change, all from
 * school.json.
 */
class LoginApi {

    private static final String DEACTIVATED = "Parent app deactivated. Please contact the school.";

    static void register(SchoolServer server) {
        server.route("parentapi/parentlogin", request -> login(server, request));
        server.route("parentapi/getchildren", request -> children(server, request));
        server.route("parentapi/getcurrentyearid", request -> currentYear(server, request));
        server.route("parentapi/getcurrentappversion", request -> appVersion(server));
        server.route("montessori_api/trackingcolorcode", request -> colorCodes(server, request));
        server.route("parentapi/changePassword", request -> changePassword(server, request));
    }

    private static JSONObject login(SchoolServer server, Request request) throws JSONException {
        JSONObject parent = find(server, "parents", "phone", request.param("phoneno"));
        if (parent == null || !parent.getString("password").equals(request.param("password"))) {
            return failed("Invalid phone number or password");
        }
        if (!parent.getString("app_active").equals("1")) {
            return failed(DEACTIVATED);
        }
        return new JSONObject()
                .put("status", "success")
                .put("msg", "Login successful")
                .put("user_id", parent.getString("id"))
                .put("school_id", parent.getString("school_id"))
                .put("user_name", parent.getString("name"))
                .put("user_email", parent.getString("email"))
                .put("user_phone", parent.getString("phone"));
    }

    private static JSONObject children(SchoolServer server, Request request) throws JSONException {
        JSONObject parent = find(server, "parents", "id", request.param("parentid"));
        if (parent == null) {
            return failed("Parent not found");
        }
        if (!parent.getString("app_active").equals("1")) {
            return failed(DEACTIVATED);
        }
        JSONArray childList = new JSONArray();
        JSONArray students = server.data("school").getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            if (student.getString("parent_id").equals(parent.getString("id"))) {
                childList.put(pick(student, "id", "name", "photo", "class", "section", "class_id",
                        "section_id", "branch_id", "class_group"));
            }
        }
        JSONObject details = pick(parent, "fathername", "mothername", "fatherphonenumber",
                "motherphonenumber", "fatherphoto", "motherphoto");
        return new JSONObject()
                .put("status", "success")
                .put("msg", "success")
                .put("parentdetails", new JSONArray().put(details))
                .put("childlist", childList);
    }

    private static JSONObject currentYear(SchoolServer server, Request request) throws JSONException {
        JSONObject school = server.data("school").getJSONObject("school");
        JSONObject parent = find(server, "parents", "id", request.param("parentlogin_id"));
        JSONObject student = find(server, "students", "id", request.param("student_id"));
        if (!school.getString("id").equals(request.param("schoolid")) || parent == null) {
            return new JSONObject().put("message", "failed").put("msg", "Parent not found");
        }
        if (student == null || !student.getString("parent_id").equals(parent.getString("id"))) {
            return new JSONObject().put("message", "failed").put("msg", "Student not found");
        }
        int childCount = 0;
        JSONArray students = server.data("school").getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            if (students.getJSONObject(i).getString("parent_id").equals(parent.getString("id"))) {
                childCount++;
            }
        }
        boolean active = parent.getString("app_active").equals("1");
        JSONObject year = find(school.getJSONArray("years"), "id", school.getString("current_year_id"));
        return new JSONObject()
                .put("message", "success")
                .put("result", new JSONArray().put(year))
                .put("student_name", student.getString("name"))
                .put("class_name", student.getString("class"))
                .put("section_name", student.getString("section"))
                .put("in_numeric", student.getString("in_numeric"))
                .put("show_circular", school.getString("show_circular"))
                .put("show_gallery", school.getString("show_gallery"))
                .put("childcount", String.valueOf(childCount))
                .put("due_msg", "")
                .put("parent_status", active ? "yes" : "no")
                .put("parent_msg", active ? "" : DEACTIVATED);
    }

    private static JSONObject appVersion(SchoolServer server) throws JSONException {
        JSONObject version = server.data("school").getJSONObject("school").getJSONObject("app_version");
        return new JSONObject()
                .put("message", "success")
                .put("result", new JSONArray().put(version));
    }

    private static JSONObject colorCodes(SchoolServer server, Request request) throws JSONException {
        JSONObject school = server.data("school").getJSONObject("school");
        if (!school.getString("id").equals(request.param("school_id"))) {
            return failed("School not found");
        }
        return new JSONObject()
                .put("status", "success")
                .put("result", school.getJSONArray("color_codes"));
    }

    private static JSONObject changePassword(SchoolServer server, Request request) throws JSONException {
        JSONObject parent = find(server, "parents", "phone", request.param("phoneno"));
        if (parent == null) {
            return new JSONObject().put("status", "no").put("msg", "Parent not found");
        }
        if (!parent.getString("password").equals(request.param("old_password"))) {
            return new JSONObject().put("status", "no").put("msg", "Old password is incorrect");
        }
        parent.put("password", request.param("new_password"));
        return new JSONObject().put("status", "yes").put("msg", "Password changed successfully");
    }

    private static JSONObject failed(String msg) throws JSONException {
        return new JSONObject().put("status", "failed").put("msg", msg);
    }

    private static JSONObject find(SchoolServer server, String list, String field, String value) throws JSONException {
        return find(server.data("school").getJSONArray(list), field, value);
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

    private static JSONObject pick(JSONObject from, String... fields) throws JSONException {
        JSONObject picked = new JSONObject();
        for (String field : fields) {
            picked.put(field, from.getString(field));
        }
        return picked;
    }
}
