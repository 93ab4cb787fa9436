package com.lorvarex.school;

import static com.lorvarex.school.Api.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's routes for the start: login, the parent's children, the current year with the
 * school's flags, the app version, the Montessori colour codes and the password change, all from
 * school.json.
 */
class LoginApi {

    static void register(SchoolServer server) {
        server.route("parentapi/parentlogin", request -> login(server, request));
        server.route("parentapi/getchildren", request -> children(server, request));
        server.route("parentapi/getcurrentyearid", request -> currentYear(server, request));
        server.route("parentapi/getcurrentappversion", request -> appVersion(server));
        server.route("montessori_api/trackingcolorcode", request -> colorCodes(server, request));
        server.route("parentapi/changePassword", request -> changePassword(server, request));
    }

    private static JSONObject login(SchoolServer server, Request request) throws JSONException {
        JSONObject parent = find(parents(server), "phone", request.param("phoneno"));
        if (parent == null || !parent.getString("password").equals(request.param("password"))) {
            return failed("Invalid phone number or password");
        }
        if (!active(parent)) {
            return failed(DEACTIVATED);
        }
        return answer("success", "Login successful")
                .put("user_id", parent.getString("id"))
                .put("school_id", parent.getString("school_id"))
                .put("user_name", parent.getString("name"))
                .put("user_email", parent.getString("email"))
                .put("user_phone", parent.getString("phone"));
    }

    private static JSONObject children(SchoolServer server, Request request) throws JSONException {
        String parentId = request.param("parentid");
        String refusal = refusal(server, parentId);
        if (refusal != null) {
            return failed(refusal);
        }
        JSONObject details = pick(find(parents(server), "id", parentId), "fathername", "mothername",
                "fatherphonenumber", "motherphonenumber", "fatherphoto", "motherphoto");
        return answer("success", "success")
                .put("parentdetails", new JSONArray().put(details))
                .put("childlist", pick(all(students(server), "parent_id", parentId), "id", "name", "photo",
                        "class", "section", "class_id", "section_id", "branch_id", "class_group"));
    }

    private static JSONObject currentYear(SchoolServer server, Request request) throws JSONException {
        JSONObject school = school(server);
        JSONObject parent = parent(server, request.param("parentlogin_id"), request.param("schoolid"));
        if (parent == null) {
            return new JSONObject().put("message", "failed").put("msg", "Parent not found");
        }
        JSONObject student = child(server, parent.getString("id"), request.param("student_id"));
        if (student == null) {
            return new JSONObject().put("message", "failed").put("msg", "Student not found");
        }
        int childCount = all(students(server), "parent_id", parent.getString("id")).length();
        boolean active = active(parent);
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
                .put("due_msg", FeeApi.dueMessage(server, student))
                .put("parent_status", active ? "yes" : "no")
                .put("parent_msg", active ? "" : DEACTIVATED);
    }

    private static JSONObject appVersion(SchoolServer server) throws JSONException {
        return new JSONObject()
                .put("message", "success")
                .put("result", new JSONArray().put(school(server).getJSONObject("app_version")));
    }

    private static JSONObject colorCodes(SchoolServer server, Request request) throws JSONException {
        JSONObject school = school(server);
        if (!school.getString("id").equals(request.param("school_id"))) {
            return failed("School not found");
        }
        return success("result", school.getJSONArray("color_codes"));
    }

    private static JSONObject changePassword(SchoolServer server, Request request) throws JSONException {
        JSONObject parent = find(parents(server), "phone", request.param("phoneno"));
        if (parent == null) {
            return answer("no", "Parent not found");
        }
        if (!parent.getString("password").equals(request.param("old_password"))) {
            return answer("no", "Old password is incorrect");
        }
        parent.put("password", request.param("new_password"));
        return answer("yes", "Password changed successfully");
    }
}
