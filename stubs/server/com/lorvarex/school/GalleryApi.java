package com.lorvarex.school;

import static com.lorvarex.school.Api.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's gallery routes: the school's academic years, a year's albums and an album's
 * photos, from school.json and gallery.json, each answer a plain JSON array; and the web gallery
 * page of the current year.
 */
class GalleryApi {

    static void register(SchoolServer server) {
        server.route("mastersapi/academicyearList", request -> years(server, request));
        server.route("mastersapi/gallerycategory_list", request -> albums(server, request));
        server.route("mastersapi/gallery_list", request -> photos(server, request));
        server.route("gallery_api/getGallery", request -> galleryPage(server, request));
    }

    private static Object years(SchoolServer server, Request request) throws JSONException {
        if (!parentFound(server, request)) {
            return failed("Parent not found");
        }
        return school(server).getJSONArray("years");
    }

    private static Object albums(SchoolServer server, Request request) throws JSONException {
        if (!parentFound(server, request)) {
            return failed("Parent not found");
        }
        return pick(all(server.data("gallery").getJSONArray("albums"), "school_id", request.param("school_id"),
                "year_id", request.param("year_id")), "id", "name");
    }

    private static Object photos(SchoolServer server, Request request) throws JSONException {
        if (!parentFound(server, request)) {
            return failed("Parent not found");
        }
        return pick(all(server.data("gallery").getJSONArray("photos"), "album_id", request.param("category_id")), "image");
    }

    /** The child's school's albums of the current year, each with its photos. */
    private static String galleryPage(SchoolServer server, Request request) throws JSONException {
        String parentId = request.param("parent_id");
        String refusal = refusal(server, parentId, request.param("student_id"));
        if (refusal != null) {
            return page("Gallery", "<p>" + html(refusal) + "</p>");
        }
        JSONObject gallery = server.data("gallery");
        JSONArray albums = all(gallery.getJSONArray("albums"), "school_id", find(parents(server), "id", parentId).getString("school_id"),
                "year_id", school(server).getString("current_year_id"));
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < albums.length(); i++) {
            body.append("<h2>").append(html(albums.getJSONObject(i).getString("name"))).append("</h2>");
            JSONArray photos = all(gallery.getJSONArray("photos"), "album_id", albums.getJSONObject(i).getString("id"));
            for (int j = 0; j < photos.length(); j++) {
                body.append("<img src=\"").append(html(server.baseUrl() + photos.getJSONObject(j).getString("image"))).append("\">");
            }
        }
        return page("Gallery", albums.length() == 0 ? "<p>No albums yet</p>" : body.toString());
    }

    private static boolean parentFound(SchoolServer server, Request request) throws JSONException {
        return parent(server, request.param("parent_login_id"), request.param("school_id")) != null;
    }
}
