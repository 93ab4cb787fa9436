package com.lorvarex.school;

import static com.lorvarex.school.Api.*;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's web pages that the app shows in its WebViews: support, the parent's QR code and
 * the two feedback forms, from school.json. A form posts back to its own url; what it is sent is
 * stored with the parent (and the child) in school.json's "feedback" and "app_ratings".
 */
class PageApi {

    private static final String FEEDBACK_FORM = form("<textarea name=\"message\"></textarea>");
    private static final String RATING_FORM = form("<select name=\"rating\"><option>1</option><option>2</option>"
            + "<option>3</option><option>4</option><option>5</option></select><textarea name=\"comment\"></textarea>");

    static void register(SchoolServer server) {
        server.route("support", request -> support(server));
        server.route("qrcode_api/showParentQrcode", request -> qrCode(server, request));
        server.route("feedback", request -> feedback(server, request));
        server.route("feedback/parent_app_rating", request -> rating(server, request));
    }

    private static String support(SchoolServer server) throws JSONException {
        JSONObject school = school(server);
        return page("About App", "<p>" + html(school.getString("name")) + "</p><p>App version "
                + html(school.getJSONObject("app_version").getString("version")) + "</p>");
    }

    /** The parent's and the child's names and ids, and the code as text. */
    private static String qrCode(SchoolServer server, Request request) throws JSONException {
        String parentId = request.param("parent_id");
        String studentId = request.param("student_id");
        String refusal = refusal(server, parentId, studentId);
        if (refusal != null) {
            return page("QR Code", "<p>" + html(refusal) + "</p>");
        }
        return page("QR Code", "<p>Parent: " + html(find(parents(server), "id", parentId).getString("name")) + " (" + parentId
                + ")</p><p>Student: " + html(child(server, parentId, studentId).getString("name")) + " (" + studentId
                + ")</p><p>Code: " + parentId + "-" + studentId + "</p>");
    }

    /** The form; with a message posted, stores it with the parent and the child. */
    private static String feedback(SchoolServer server, Request request) throws JSONException {
        String parentId = request.param("parent_login_id");
        String studentId = request.param("student_id");
        String message = request.param("message");
        String refusal = refusal(server, parentId, studentId);
        if (refusal != null) {
            return page("Feedback", "<p>" + html(refusal) + "</p>");
        }
        if (message == null) {
            return page("Feedback", FEEDBACK_FORM);
        }
        if (message.trim().isEmpty()) {
            return page("Feedback", "<p>Please write your feedback before sending.</p>" + FEEDBACK_FORM);
        }
        server.data("school").getJSONArray("feedback").put(new JSONObject().put("parent_id", parentId)
                .put("student_id", studentId).put("message", message).put("date", now()));
        return page("Feedback", "<p>Thank you for your feedback.</p>");
    }

    /** The form; with a rating of 1 to 5 posted, stores it and the comment with the parent. */
    private static String rating(SchoolServer server, Request request) throws JSONException {
        String parentId = request.param("parent_login_id");
        String rating = request.param("rating");
        String refusal = refusal(server, parentId);
        if (refusal != null) {
            return page("Rate the App", "<p>" + html(refusal) + "</p>");
        }
        if (rating == null) {
            return page("Rate the App", RATING_FORM);
        }
        if (!rating.matches("[1-5]")) {
            return page("Rate the App", "<p>Please choose a rating from 1 to 5.</p>" + RATING_FORM);
        }
        String comment = request.param("comment");
        server.data("school").getJSONArray("app_ratings").put(new JSONObject().put("parent_id", parentId)
                .put("rating", rating).put("comment", comment == null ? "" : comment).put("date", now()));
        return page("Rate the App", "<p>Thank you for rating the app.</p>");
    }

    /** A form that posts its fields back to the page's own url. */
    private static String form(String fields) {
        return "<form method=\"post\">" + fields + "<button type=\"submit\">Send</button></form>";
    }
}
