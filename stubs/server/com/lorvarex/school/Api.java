package com.lorvarex.school;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the stand-in's areas share: the lookups in the sample school and in its lists, the
 * common answer shapes and the date forms.
 */
final class Api {

    static final String DEACTIVATED = "Parent app deactivated. Please contact the school.";
    /** dd-MM-yyyy, strict when parsing. */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.ENGLISH);

    private Api() {
    }

    static JSONObject school(SchoolServer server) throws JSONException {
        return server.data("school").getJSONObject("school");
    }

    static JSONArray parents(SchoolServer server) throws JSONException {
        return server.data("school").getJSONArray("parents");
    }

    static JSONArray students(SchoolServer server) throws JSONException {
        return server.data("school").getJSONArray("students");
    }

    /** The parent of that id at that school, or null. */
    static JSONObject parent(SchoolServer server, String id, String schoolId) throws JSONException {
        return find(parents(server), "id", id, "school_id", schoolId);
    }

    /** The student of that id if it is the parent's child, or null. */
    static JSONObject child(SchoolServer server, String parentId, String studentId) throws JSONException {
        return find(students(server), "id", studentId, "parent_id", parentId);
    }

    static boolean active(JSONObject parent) throws JSONException {
        return parent.getString("app_active").equals("1");
    }

    /** Why the parent may not use the app, or null if they may. */
    static String refusal(SchoolServer server, String parentId) throws JSONException {
        JSONObject parent = find(parents(server), "id", parentId);
        if (parent == null) {
            return "Parent not found";
        }
        return active(parent) ? null : DEACTIVATED;
    }

    /** Why the parent may not see the child's records, or null if they may. */
    static String refusal(SchoolServer server, String parentId, String studentId) throws JSONException {
        String refusal = refusal(server, parentId);
        if (refusal == null && child(server, parentId, studentId) == null) {
            return "Student not found";
        }
        return refusal;
    }

    /** The first item whose fields have the values, given as field, value pairs; null if none. */
    static JSONObject find(JSONArray array, String... pairs) throws JSONException {
        JSONArray found = all(array, pairs);
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    /** The items whose fields have the values, given as field, value pairs. */
    static JSONArray all(JSONArray array, String... pairs) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            int pair = 0;
            while (pair < pairs.length && item.getString(pairs[pair]).equals(pairs[pair + 1])) {
                pair += 2;
            }
            if (pair == pairs.length) {
                found.put(item);
            }
        }
        return found;
    }

    static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject pick(JSONObject from, String... fields) throws JSONException {
        JSONObject picked = new JSONObject();
        for (String field : fields) {
            picked.put(field, from.getString(field));
        }
        return picked;
    }

    /** The fields of each item. */
    static JSONArray pick(JSONArray items, String... fields) throws JSONException {
        JSONArray picked = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            picked.put(pick(items.getJSONObject(i), fields));
        }
        return picked;
    }

    /** {"status": status, "msg": msg} */
    static JSONObject answer(String status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    static JSONObject failed(String msg) throws JSONException {
        return answer("failed", msg);
    }

    /** {"status": "success", key: value} */
    static JSONObject success(String key, Object value) throws JSONException {
        return new JSONObject().put("status", "success").put(key, value);
    }

    /** A plain HTML page, its title as its heading; the body is HTML already. */
    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1>" + body + "</body></html>";
    }

    /** The text with HTML's special characters escaped. */
    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The current time as dd-MM-yyyy hh:mm a. */
    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }
}
