package com.lorvarex.school;

import static com.lorvarex.school.Api.*;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's routes for the child's school work: report cards, assignments, the time table,
 * exams, leave and outdoor activities, from schoolwork.json and the students in school.json.
 * The list routes answer {"status":"success","data":[...]}; the Montessori routes serve only
 * class_group "1" and the school routes only the others.
 */
class SchoolWorkApi {

    static void register(SchoolServer server) {
        server.route("examination_api/exam_list", request -> reportCards(server, request, false));
        server.route("montessori_api/exam_list", request -> reportCards(server, request, true));
        server.route("examination_api/reportcard_view", request -> reportCardPage(server, request, false));
        server.route("montessori_api/mont_reportcard", request -> reportCardPage(server, request, true));
        server.route("adminapi/assignment", request -> assignments(server, request, false));
        server.route("montessori_api/assignment", request -> assignments(server, request, true));
        server.route("parentapi/getTimeTable", request -> timeTable(server, request));
        server.route("restapi/v1/getexams", request -> exams(server, request));
        server.route("parentapi/leaveslist", request -> leaves(server, request));
        server.route("parentapi/applyleave", request -> applyLeave(server, request));
        server.route("parentapi/competition_list", request -> competitions(server, request));
        server.route("parentapi/competition_action", request -> answerCompetition(server, request));
    }

    /** The student's exams of the year that have a report card for the student. */
    private static JSONObject reportCards(SchoolServer server, Request request, boolean montessori) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null || isMontessori(student) != montessori) {
            return failed("Student not found");
        }
        JSONArray data = new JSONArray();
        JSONArray exams = ofClassAndYear(server, "exams", student, request);
        for (int i = 0; i < exams.length(); i++) {
            JSONObject exam = exams.getJSONObject(i);
            if (reportCard(server, exam.getString("id"), student.getString("id")) != null) {
                data.put(new JSONObject().put("id", exam.getString("id"))
                        .put("exam_name", exam.getString("exam_name"))
                        .put("exam_date", exam.getString("start_date")));
            }
        }
        return success("data", data);
    }

    /** The report card page the app opens in a WebView, for exam_id and student_id in the query. */
    private static String reportCardPage(SchoolServer server, Request request, boolean montessori) throws JSONException {
        JSONObject student = find(students(server), "id", request.param("student_id"));
        JSONObject exam = find(list(server, "exams"), "id", request.param("exam_id"));
        JSONObject card = student == null || exam == null || isMontessori(student) != montessori
                ? null : reportCard(server, exam.getString("id"), student.getString("id"));
        if (card == null) {
            return "<html><body><p>Report card not found</p></body></html>";
        }
        StringBuilder html = new StringBuilder("<html><body><h3>").append(student.getString("name"))
                .append(" - ").append(exam.getString("exam_name")).append("</h3><table>");
        JSONArray results = card.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            html.append("<tr><td>").append(results.getJSONObject(i).getString("subject"))
                    .append("</td><td>").append(results.getJSONObject(i).getString("grade")).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    private static JSONObject assignments(SchoolServer server, Request request, boolean montessori) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null || isMontessori(student) != montessori) {
            return failed("Student not found");
        }
        JSONArray assignments = all(ofClassAndYear(server, "assignments", student, request), "section_id", student.getString("section_id"));
        return success("data", pick(assignments, "id", "subject", "title", "description", "due_date"));
    }

    /** The periods of the student's class and section, in the data's order: day by day. */
    private static JSONObject timeTable(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Student not found");
        }
        JSONArray periods = all(list(server, "periods"), "class_id", student.getString("class_id"),
                "section_id", student.getString("section_id"));
        return success("data", pick(periods, "day", "period_name", "subject", "from_time", "to_time"));
    }

    private static JSONObject exams(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Student not found");
        }
        return success("data", pick(ofClassAndYear(server, "exams", student, request), "id", "exam_name", "start_date", "end_date"));
    }

    /** The student's leaves, the latest application first. */
    private static JSONObject leaves(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Student not found");
        }
        JSONArray data = new JSONArray();
        JSONArray leaves = all(list(server, "leaves"), "student_id", student.getString("id"));
        for (int i = leaves.length() - 1; i >= 0; i--) {
            data.put(pick(leaves.getJSONObject(i), "id", "from_date", "to_date", "reason", "status"));
        }
        return success("data", data);
    }

    private static JSONObject applyLeave(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Student not found");
        }
        String reason = request.param("reason") == null ? "" : request.param("reason").trim();
        if (reason.isEmpty()) {
            return failed("Please enter the reason for leave");
        }
        LocalDate from, to;
        try {
            from = LocalDate.parse(String.valueOf(request.param("from_date")), DATE);
            to = LocalDate.parse(String.valueOf(request.param("to_date")), DATE);
        } catch (DateTimeParseException e) {
            return failed("Please enter the dates as dd-mm-yyyy");
        }
        if (to.isBefore(from)) {
            return failed("The to date is before the from date");
        }
        JSONArray leaves = list(server, "leaves");
        leaves.put(new JSONObject().put("id", String.valueOf(leaves.length() + 1))
                .put("student_id", student.getString("id"))
                .put("from_date", from.format(DATE))
                .put("to_date", to.format(DATE))
                .put("reason", reason)
                .put("status", "Pending"));
        return answer("success", "Leave applied successfully");
    }

    /**
     * The activities of the student's class with the parent's answer: "accepted" PENDING,
     * ACCEPTED or REJECTED, "accepted_date" as "dd-MM-yyyy hh:mm a" and "last_date" as
     * "yyyy-MM-dd", the forms CompetitionAdapter reads.
     */
    private static JSONObject competitions(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Student not found");
        }
        JSONArray data = new JSONArray();
        JSONArray competitions = list(server, "competitions");
        for (int i = 0; i < competitions.length(); i++) {
            JSONObject competition = competitions.getJSONObject(i);
            if (contains(competition.getJSONArray("class_ids"), student.getString("class_id"))) {
                JSONObject answer = savedAnswer(server, competition.getString("id"), student.getString("id"));
                data.put(pick(competition, "id", "name", "description", "last_date")
                        .put("accepted", answer == null ? "PENDING"
                                : answer.getString("status").equals("1") ? "ACCEPTED" : "REJECTED")
                        .put("accepted_date", answer == null ? "" : answer.getString("date")));
            }
        }
        return success("data", data);
    }

    /** Records the parent's answer ("status" "1" accept, "2" reject) with the signature PNG. */
    private static JSONObject answerCompetition(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Student not found");
        }
        JSONObject competition = find(list(server, "competitions"), "id", request.param("comp_id"));
        if (competition == null || !contains(competition.getJSONArray("class_ids"), student.getString("class_id"))) {
            return failed("Activity not found");
        }
        String status = request.param("status");
        if (!"1".equals(status) && !"2".equals(status)) {
            return failed("Please accept or reject the activity");
        }
        if (savedAnswer(server, competition.getString("id"), student.getString("id")) != null) {
            return failed("You have already answered for this activity");
        }
        if (LocalDate.parse(competition.getString("last_date")).isBefore(LocalDate.now())) {
            return failed("The last date for this activity is over");
        }
        byte[] signature = new byte[0];
        try {
            if (request.param("signature") != null) {
                signature = Base64.getDecoder().decode(request.param("signature"));
            }
        } catch (IllegalArgumentException e) {
            // not Base64: no signature
        }
        if (signature.length == 0) {
            return failed("Please sign before submitting");
        }
        String url = server.saveFile("signature-" + competition.getString("id") + "-" + student.getString("id") + ".png", signature);
        list(server, "competition_answers").put(new JSONObject()
                .put("comp_id", competition.getString("id"))
                .put("student_id", student.getString("id"))
                .put("status", status)
                .put("date", now())
                .put("signature", url));
        return answer("success", status.equals("1") ? "Participation accepted" : "Participation rejected");
    }

    /** The parent's child named by student_id and parent_login_id, or null. */
    private static JSONObject student(SchoolServer server, Request request) throws JSONException {
        return child(server, request.param("parent_login_id"), request.param("student_id"));
    }

    private static boolean isMontessori(JSONObject student) throws JSONException {
        return student.getString("class_group").equals("1");
    }

    /** The items of the list for the student's class in the request's year_id. */
    private static JSONArray ofClassAndYear(SchoolServer server, String list, JSONObject student, Request request) throws JSONException {
        return all(list(server, list), "class_id", student.getString("class_id"), "year_id", request.param("year_id"));
    }

    private static JSONObject reportCard(SchoolServer server, String examId, String studentId) throws JSONException {
        return find(list(server, "report_cards"), "exam_id", examId, "student_id", studentId);
    }

    private static JSONObject savedAnswer(SchoolServer server, String compId, String studentId) throws JSONException {
        return find(list(server, "competition_answers"), "comp_id", compId, "student_id", studentId);
    }

    private static JSONArray list(SchoolServer server, String name) throws JSONException {
        return server.data("schoolwork").getJSONArray(name);
    }
}
