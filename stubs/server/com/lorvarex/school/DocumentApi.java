package com.lorvarex.school;

import static com.lorvarex.school.Api.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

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
        JSONArray categories = pick(all(server.data("documents").getJSONArray("categories"), "school_id",
                request.param("school_id")), "id", "name");
        if (categories.length() == 0) {
            return failed("School not found");
        }
        return success("data", categories);
    }

    private static JSONObject upload(SchoolServer server, Request request) throws JSONException {
        if (!studentFound(server, request)) {
            return failed("Student not found");
        }
        JSONObject category = find(server.data("documents").getJSONArray("categories"), "id", request.param("category_id"),
                "school_id", request.param("school_id"));
        List<Upload> files = request.files("file[]");
        if (request.param("title") == null || request.param("title").isEmpty()) {
            return failed("Document name is required");
        }
        if (category == null) {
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
                .put("title", request.param("title"))
                .put("category_id", category.getString("id"))
                .put("descr", request.param("descr") == null ? "" : request.param("descr"))
                .put("date_time", now())
                .put("files", paths));
        return answer("success", "Document uploaded successfully");
    }

    private static JSONObject list(SchoolServer server, Request request) throws JSONException {
        if (!studentFound(server, request)) {
            return failed("Student not found");
        }
        JSONArray docs = new JSONArray();
        JSONObject documents = server.data("documents");
        JSONArray childDocs = all(documents.getJSONArray("documents"), "student_id", request.param("student_id"));
        for (int i = childDocs.length() - 1; i >= 0; i--) {
            JSONObject doc = childDocs.getJSONObject(i);
            docs.put(pick(doc, "title", "descr", "date_time")
                    .put("category", find(documents.getJSONArray("categories"), "id", doc.getString("category_id")).getString("name"))
                    .put("files", doc.getJSONArray("files")));
        }
        return success("data", docs);
    }

    /** The student of the request belongs to the requesting parent of that school. */
    private static boolean studentFound(SchoolServer server, Request request) throws JSONException {
        String parentId = request.param("user_id");
        return parent(server, parentId, request.param("school_id")) != null
                && child(server, parentId, request.param("student_id")) != null;
    }
}
