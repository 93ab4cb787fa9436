package com.lorvarex.school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in's document routes: the school's document categories, a parent's upload for a
 * child (multipart, files under "file[]") and the child's documents, newest first, from
 * documents.json and school.json. Uploaded files are served under files/.
 */
class DocumentApi {

    static void register(SchoolServer server) {
        server.route("document_api/getCategoryList", request -> categories(server, request));
        server.route("document_api/uploadDocument", request -> upload(server, request));
        server.route("document_api/getDocumentList", request -> list(server, request));
    }

    private static JSONObject categories(SchoolServer server, Request request) throws JSONException {
        JSONArray categories = new JSONArray();
        JSONArray all = server.data("documents").getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject category = all.getJSONObject(i);
            if (category.getString("school_id").equals(request.param("school_id"))) {
                categories.put(new JSONObject().put("id", category.getString("id")).put("name", category.getString("name")));
            }
        }
        if (categories.length() == 0) {
            return failed("School not found");
        }
        return new JSONObject().put("status", "success").put("data", categories);
    }

    private static JSONObject upload(SchoolServer server, Request request) throws JSONException {
        if (!studentFound(server, request)) {
            return failed("Student not found");
        }
        JSONObject category = category(server, request.param("category_id"));
        List<Upload> files = request.files("file[]");
        if (request.param("title") == null || request.param("title").isEmpty()) {
            return failed("Document name is required");
        }
        if (category == null || !category.getString("school_id").equals(request.param("school_id"))) {
            return failed("Document category not found");
        }
        if (files.isEmpty()) {
            return failed("No file received");
        }
        JSONArray paths = new JSONArray();
        for (Upload file : files) {
            paths.put(server.saveFile(file.fileName, file.bytes).substring(server.baseUrl().length()));
        }
        server.data("documents").getJSONArray("documents").put(new JSONObject()
                .put("student_id", request.param("student_id"))
                .put("user_id", request.param("user_id"))
                .put("year_id", request.param("year_id"))
                .put("title", request.param("title"))
                .put("category_id", category.getString("id"))
                .put("descr", request.param("descr") == null ? "" : request.param("descr"))
                .put("date_time", new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).format(new Date()))
                .put("files", paths));
        return new JSONObject().put("status", "success").put("msg", "Document uploaded successfully");
    }

    private static JSONObject list(SchoolServer server, Request request) throws JSONException {
        if (!studentFound(server, request)) {
            return failed("Student not found");
        }
        JSONArray docs = new JSONArray();
        JSONArray all = server.data("documents").getJSONArray("documents");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject doc = all.getJSONObject(i);
            if (doc.getString("student_id").equals(request.param("student_id"))) {
                docs.put(new JSONObject()
                        .put("title", doc.getString("title"))
                        .put("category", category(server, doc.getString("category_id")).getString("name"))
                        .put("descr", doc.getString("descr"))
                        .put("date_time", doc.getString("date_time"))
                        .put("files", doc.getJSONArray("files")));
            }
        }
        return new JSONObject().put("status", "success").put("data", docs);
    }

    /** The student of the request belongs to the requesting parent of that school. */
    private static boolean studentFound(SchoolServer server, Request request) throws JSONException {
        JSONObject school = server.data("school");
        JSONObject parent = null;
        JSONArray parents = school.getJSONArray("parents");
        for (int i = 0; i < parents.length(); i++) {
            if (parents.getJSONObject(i).getString("id").equals(request.param("user_id"))) {
                parent = parents.getJSONObject(i);
            }
        }
        if (parent == null || !parent.getString("school_id").equals(request.param("school_id"))) {
            return false;
        }
        JSONArray students = school.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            if (student.getString("id").equals(request.param("student_id"))
                    && student.getString("parent_id").equals(parent.getString("id"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject category(SchoolServer server, String id) throws JSONException {
        JSONArray categories = server.data("documents").getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("id").equals(id)) {
                return categories.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject failed(String msg) throws JSONException {
        return new JSONObject().put("status", "failed").put("msg", msg);
    }
}
