package com.lorvarex.school;

import static com.lorvarex.school.Api.*;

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
        String schoolId = request.param("school_id");
        if (parent(server, request.param("parent_login_id"), schoolId) == null) {
            return answer("no", "Parent not found");
        }
        return new JSONObject().put("status", "yes")
                .put("curriculum", all(server.data("montessori").getJSONArray("curriculum"), "school_id", schoolId));
    }

    private static JSONObject trackWork(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Montessori student not found");
        }
        return success("data", all(server.data("montessori").getJSONArray("track_work"), "student_id", student.getString("id"),
                "curriculum_id", request.param("curriculum_id"), "year_id", request.param("year_id")));
    }

    private static JSONObject planner(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Montessori student not found");
        }
        return success("data", all(server.data("montessori").getJSONArray("planner"), "class_id", student.getString("class_id"),
                "year_id", request.param("year_id")));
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
        return success("data", rows);
    }

    /** The Montessori child named by student_id, if it is the child of parent_login_id. */
    private static JSONObject student(SchoolServer server, Request request) throws JSONException {
        return find(students(server), "id", request.param("student_id"), "parent_id", request.param("parent_login_id"),
                "class_group", "1");
    }

    private static JSONObject row(String label, String value) throws JSONException {
        return new JSONObject().put("label", label).put("value", value);
    }
}
