package com.lorvarex.school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's gallery routes: the school's academic years, a year's albums and an album's
 * photos, from school.json and gallery.json. Each answer is a plain JSON array.
 */
class GalleryApi {

    static void register(SchoolServer server) {
        server.route("mastersapi/academicyearList", request -> years(server, request));
        server.route("mastersapi/gallerycategory_list", request -> albums(server, request));
        server.route("mastersapi/gallery_list", request -> photos(server, request));
    }

    private static Object years(SchoolServer server, Request request) throws JSONException {
        if (!parentFound(server, request)) {
            return failed();
        }
        return server.data("school").getJSONObject("school").getJSONArray("years");
    }

    private static Object albums(SchoolServer server, Request request) throws JSONException {
        if (!parentFound(server, request)) {
            return failed();
        }
        JSONArray albums = new JSONArray();
        JSONArray all = server.data("gallery").getJSONArray("albums");
        for (int i = 0; i < all.length(); i++) {
            JSONObject album = all.getJSONObject(i);
            if (album.getString("school_id").equals(request.param("school_id"))
                    && album.getString("year_id").equals(request.param("year_id"))) {
                albums.put(new JSONObject().put("id", album.getString("id")).put("name", album.getString("name")));
            }
        }
        return albums;
    }

    private static Object photos(SchoolServer server, Request request) throws JSONException {
        if (!parentFound(server, request)) {
            return failed();
        }
        JSONArray photos = new JSONArray();
        JSONArray all = server.data("gallery").getJSONArray("photos");
        for (int i = 0; i < all.length(); i++) {
            JSONObject photo = all.getJSONObject(i);
            if (photo.getString("album_id").equals(request.param("category_id"))) {
                photos.put(new JSONObject().put("image", photo.getString("image")));
            }
        }
        return photos;
    }

    private static boolean parentFound(SchoolServer server, Request request) throws JSONException {
        JSONArray parents = server.data("school").getJSONArray("parents");
        for (int i = 0; i < parents.length(); i++) {
            JSONObject parent = parents.getJSONObject(i);
            if (parent.getString("id").equals(request.param("parent_login_id"))
                    && parent.getString("school_id").equals(request.param("school_id"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject failed() throws JSONException {
        return new JSONObject().put("status", "failed").put("msg", "Parent not found");
    }
}
