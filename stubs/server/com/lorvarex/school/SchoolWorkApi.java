package com.lorvarex.school;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Base64;
import java.util.Locale;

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

    private static final DateTimeFormatter LEAVE_DATE =
            DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter ANSWER_DATE =
            DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.ENGLISH);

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
        JSONArray exams = list(server, "exams");
        for (int i = 0; i < exams.length(); i++) {
            JSONObject exam = exams.getJSONObject(i);
            if (ofClassAndYear(exam, student, request) && reportCard(server, exam.getString("id"), student.getString("id")) != null) {
                data.put(new JSONObject().put("id", exam.getString("id"))
                        .put("exam_name", exam.getString("exam_name"))
                        .put("exam_date", exam.getString("start_date")));
            }
        }
        return success(data);
    }

    /** The report card page the app opens in a WebView, for exam_id and student_id in the query. */
    private static String reportCardPage(SchoolServer server, Request request, boolean montessori) throws JSONException {
        JSONObject student = find(server.data("school").getJSONArray("students"), "id", request.param("student_id"));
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
        JSONArray data = new JSONArray();
        JSONArray assignments = list(server, "assignments");
        for (int i = 0; i < assignments.length(); i++) {
            JSONObject assignment = assignments.getJSONObject(i);
            if (ofClassAndYear(assignment, student, request)
                    && assignment.getString("section_id").equals(student.getString("section_id"))) {
                data.put(pick(assignment, "id", "subject", "title", "description", "due_date"));
            }
        }
        return success(data);
    }

    /** The periods of the student's class and section, in the data's order: day by day. */
    private static JSONObject timeTable(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Student not found");
        }
        JSONArray data = new JSONArray();
        JSONArray periods = list(server, "periods");
        for (int i = 0; i < periods.length(); i++) {
            JSONObject period = periods.getJSONObject(i);
            if (period.getString("class_id").equals(student.getString("class_id"))
                    && period.getString("section_id").equals(student.getString("section_id"))) {
                data.put(pick(period, "day", "period_name", "subject", "from_time", "to_time"));
            }
        }
        return success(data);
    }

    private static JSONObject exams(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Student not found");
        }
        JSONArray data = new JSONArray();
        JSONArray exams = list(server, "exams");
        for (int i = 0; i < exams.length(); i++) {
            if (ofClassAndYear(exams.getJSONObject(i), student, request)) {
                data.put(pick(exams.getJSONObject(i), "id", "exam_name", "start_date", "end_date"));
            }
        }
        return success(data);
    }

    /** The student's leaves, the latest application first. */
    private static JSONObject leaves(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Student not found");
        }
        JSONArray data = new JSONArray();
        JSONArray leaves = list(server, "leaves");
        for (int i = leaves.length() - 1; i >= 0; i--) {
            JSONObject leave = leaves.getJSONObject(i);
            if (leave.getString("student_id").equals(student.getString("id"))) {
                data.put(pick(leave, "id", "from_date", "to_date", "reason", "status"));
            }
        }
        return success(data);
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
            from = LocalDate.parse(String.valueOf(request.param("from_date")), LEAVE_DATE);
            to = LocalDate.parse(String.valueOf(request.param("to_date")), LEAVE_DATE);
        } catch (DateTimeParseException e) {
            return failed("Please enter the dates as dd-mm-yyyy");
        }
        if (to.isBefore(from)) {
            return failed("The to date is before the from date");
        }
        JSONArray leaves = list(server, "leaves");
        leaves.put(new JSONObject().put("id", String.valueOf(leaves.length() + 1))
                .put("student_id", student.getString("id"))
                .put("from_date", from.format(LEAVE_DATE))
                .put("to_date", to.format(LEAVE_DATE))
                .put("reason", reason)
                .put("status", "Pending"));
        return new JSONObject().put("status", "success").put("msg", "Leave applied successfully");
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
            if (forClass(competition, student)) {
                JSONObject answer = answer(server, competition.getString("id"), student.getString("id"));
                data.put(pick(competition, "id", "name", "description", "last_date")
                        .put("accepted", answer == null ? "PENDING"
                                : answer.getString("status").equals("1") ? "ACCEPTED" : "REJECTED")
                        .put("accepted_date", answer == null ? "" : answer.getString("date")));
            }
        }
        return success(data);
    }

    /** Records the parent's answer ("status" "1" accept, "2" reject) with the signature PNG. */
    private static JSONObject answerCompetition(SchoolServer server, Request request) throws JSONException {
        JSONObject student = student(server, request);
        if (student == null) {
            return failed("Student not found");
        }
        JSONObject competition = find(list(server, "competitions"), "id", request.param("comp_id"));
        if (competition == null || !forClass(competition, student)) {
            return failed("Activity not found");
        }
        String status = request.param("status");
        if (!"1".equals(status) && !"2".equals(status)) {
            return failed("Please accept or reject the activity");
        }
        if (answer(server, competition.getString("id"), student.getString("id")) != null) {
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
                .put("date", LocalDateTime.now().format(ANSWER_DATE))
                .put("signature", url));
        return new JSONObject().put("status", "success")
                .put("msg", status.equals("1") ? "Participation accepted" : "Participation rejected");
    }

    /** The parent's child named by student_id and parent_login_id, or null. */
    private static JSONObject student(SchoolServer server, Request request) throws JSONException {
        JSONObject student = find(server.data("school").getJSONArray("students"), "id", request.param("student_id"));
        return student != null && student.getString("parent_id").equals(request.param("parent_login_id")) ? student : null;
    }

    private static boolean isMontessori(JSONObject student) throws JSONException {
        return student.getString("class_group").equals("1");
    }

    private static boolean ofClassAndYear(JSONObject item, JSONObject student, Request request) throws JSONException {
        return item.getString("class_id").equals(student.getString("class_id"))
                && item.getString("year_id").equals(request.param("year_id"));
    }

    private static boolean forClass(JSONObject competition, JSONObject student) throws JSONException {
        JSONArray classIds = competition.getJSONArray("class_ids");
        for (int i = 0; i < classIds.length(); i++) {
            if (classIds.getString(i).equals(student.getString("class_id"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject reportCard(SchoolServer server, String examId, String studentId) throws JSONException {
        JSONArray cards = list(server, "report_cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (card.getString("exam_id").equals(examId) && card.getString("student_id").equals(studentId)) {
                return card;
            }
        }
        return null;
    }

    private static JSONObject answer(SchoolServer server, String compId, String studentId) throws JSONException {
        JSONArray answers = list(server, "competition_answers");
        for (int i = 0; i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            if (answer.getString("comp_id").equals(compId) && answer.getString("student_id").equals(studentId)) {
                return answer;
            }
        }
        return null;
    }

    private static JSONArray list(SchoolServer server, String name) throws JSONException {
        return server.data("schoolwork").getJSONArray(name);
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

    private static JSONObject pick(JSONObject from, String... fields) throws JSONException {
        JSONObject picked = new JSONObject();
        for (String field : fields) {
            picked.put(field, from.getString(field));
        }
        return picked;
    }
}
