package com.lorvarex.school;

import static com.lorvarex.school.Api.*;

import org.json.JSONException;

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

    private static boolean parentFound(SchoolServer server, Request request) throws JSONException {
        return parent(server, request.param("parent_login_id"), request.param("school_id")) != null;
    }
}
