package com.lorvarex.school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's Montessori routes: the school's curriculum areas, a child's tracked work in an
 * area, the class planner and the child's profile, from montessori.json and school.json.
 */
class MontessoriApi {

    static void register(SchoolServer server) {
        server.route("montessori_api/curriculum", request -> curriculum(server, request));
        server.route("montessori_api/track_of_work", request -> trackWork(server, request));
        server.route("montessori_api/planner", request -> planner(server, request));
        server.route("montessori_api/profile", request -> profile(server, request));
    }

    private static JSONObject curriculum(SchoolServer server, Request request) throws JSONException {
        JSONObject parent = find(server.data("school").getJSONArray("parents"), "id", request.param("parent_login_id"));
        if (parent == null || !parent.getString("school_id").equals(request.param("school_id"))) {
            return new JSONObject().put("status", "no").put("msg", "Parent not found");
        }
        JSONArray areas = new JSONArray();
        JSONArray curriculum = server.data("montessori").getJSONArray("curriculum");
        for (int i = 0; i < curriculum.length(); i++) {
            JSONObject area = curriculum.getJSONObject(i);
            if (area.getString("school_id").equals(request.param("school_id"))) {
                areas.put(area);
            }
        }
        return new JSONObject().put("status", "yes").put("curriculum", areas);
    }

    private static JSONObject trackWork(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Montessori student not found");
        }
        JSONArray work = new JSONArray();
        JSONArray tracked = server.data("montessori").getJSONArray("track_work");
        for (int i = 0; i < tracked.length(); i++) {
            JSONObject item = tracked.getJSONObject(i);
            if (item.getString("student_id").equals(student.getString("id"))
                    && item.getString("curriculum_id").equals(request.param("curriculum_id"))
                    && item.getString("year_id").equals(request.param("year_id"))) {
                work.put(item);
            }
        }
        return success(work);
    }

    private static JSONObject planner(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Montessori student not found");
        }
        JSONArray plans = new JSONArray();
        JSONArray planner = server.data("montessori").getJSONArray("planner");
        for (int i = 0; i < planner.length(); i++) {
            JSONObject plan = planner.getJSONObject(i);
            if (plan.getString("class_id").equals(student.getString("class_id"))
                    && plan.getString("year_id").equals(request.param("year_id"))) {
                plans.put(plan);
            }
        }
        return success(plans);
    }

    private static JSONObject profile(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Montessori student not found");
        }
        JSONArray rows = new JSONArray()
                .put(row("Name", student.getString("name")))
                .put(row("Class", student.getString("class")))
                .put(row("Section", student.getString("section")));
        JSONObject profile = find(server.data("montessori").getJSONArray("profiles"), "student_id", student.getString("id"));
        if (profile != null) {
            JSONArray more = profile.getJSONArray("rows");
            for (int i = 0; i < more.length(); i++) {
                rows.put(more.getJSONObject(i));
            }
        }
        return success(rows);
    }

    /** The Montessori child named by student_id, if it is the child of parent_login_id. */
    private static JSONObject student(SchoolServer server, Request request) throws JSONException {
        JSONObject student = find(server.data("school").getJSONArray("students"), "id", request.param("student_id"));
        if (student == null || !student.getString("parent_id").equals(request.param("parent_login_id"))
                || !student.getString("class_group").equals("1")) {
            return null;
        }
        return student;
    }

    private static JSONObject row(String label, String value) throws JSONException {
        return new JSONObject().put("label", label).put("value", value);
    }

    private static JSONObject success(JSONArray data) throws JSONException {
        return new JSONObject().put("status", "success").put("data", data);
    }

    private static JSONObject failed(String msg) throws JSONException {
        return new JSONObject().put("status", "failed").put("msg", msg);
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
}
