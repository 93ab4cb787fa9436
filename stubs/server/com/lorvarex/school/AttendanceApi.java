package com.lorvarex.school;

import static com.lorvarex.school.Api.*;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's routes for notifications (the years, then a year's notifications of a child),
 * attendance by month with its working and present days, the events calendar with its web page,
 * and the online classes of a day, from attendance.json and school.json. The sample dates there
 * are relative to today, so the screens, which open on today, always have records: a "month" of 0
 * is the current month and -1 the one before, with "day" the day of that month; an online class's
 * "day" counts days from today.
 */
class AttendanceApi {

    static void register(SchoolServer server) {
        server.route("parentapi/getyears", request -> years(server, request));
        server.route("parentapi/notificationlist", request -> notifications(server, request));
        server.route("parentapi/attendancelistnewHol", request -> attendance(server, request));
        server.route("montessori_api/attendancelistnewHol", request -> attendance(server, request));
        server.route("parentapi/getpresentAbsentdays", request -> attendanceCount(server, request));
        server.route("montessori_api/getpresentAbsentdays", request -> attendanceCount(server, request));
        server.route("parentapi/eventslist", request -> events(server, request));
        server.route("parentapi/onlineAttendance", request -> onlineAttendance(server, request));
        server.route("alumni_feedback", request -> eventsPage(server, request));
    }

    /** The school's academic years, newest (the current one) first: the app picks the first. */
    private static JSONObject years(SchoolServer server, Request request) throws JSONException {
        JSONObject school = school(server);
        if (!school.getString("id").equals(request.param("school_id"))) {
            return new JSONObject().put("message", "failed").put("msg", "School not found");
        }
        JSONArray years = school.getJSONArray("years");
        JSONArray result = new JSONArray();
        for (int i = years.length() - 1; i >= 0; i--) {
            result.put(years.getJSONObject(i));
        }
        return new JSONObject().put("message", "success").put("result", result);
    }

    /** current_year is the year's name, as the picker shows it. */
    private static JSONObject notifications(SchoolServer server, Request request) throws JSONException {
        String studentId = request.param("studentid");
        String refusal = refusal(server, request.param("parent_login_id"), studentId);
        JSONObject year = find(school(server).getJSONArray("years"), "year", request.param("current_year"));
        if (refusal == null && year == null) {
            refusal = "Academic year not found";
        }
        if (refusal != null) {
            return failed(refusal);
        }
        JSONArray notifications = all(data(server).getJSONArray("notifications"), "student_id", studentId,
                "year_id", year.getString("id"));
        return answer("success", "success").put("notificationlist", pick(notifications, "message", "sent_datetime"));
    }

    /**
     * The child's present and absent days of the month, and the holidays of the child's class
     * (the days of its "Holidays" events) in that month.
     */
    private static JSONObject attendance(SchoolServer server, Request request) throws JSONException {
        String studentId = request.param("studentid");
        YearMonth month = month(request.param("year") + "-" + request.param("month"));
        String refusal = monthRefusal(server, request, month);
        if (refusal != null) {
            return failed(refusal);
        }
        JSONArray list = new JSONArray();
        JSONArray records = all(data(server).getJSONArray("attendance"), "student_id", studentId);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            LocalDate date = date(record);
            if (YearMonth.from(date).equals(month)) {
                list.put(new JSONObject().put("attendance", record.getString("attendance"))
                        .put("attendance_date", DATE.format(date)));
            }
        }
        JSONArray events = classEvents(server, studentId, month);
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (!event.getString("category").equals("Holidays")) {
                continue;
            }
            for (LocalDate day = date(event.getJSONObject("from")); !day.isAfter(date(event.getJSONObject("to"))); day = day.plusDays(1)) {
                if (YearMonth.from(day).equals(month)) {
                    list.put(new JSONObject().put("holiday", "1").put("holiday_name", event.getString("event_name"))
                            .put("attendance_date", DATE.format(day)));
                }
            }
        }
        return answer("success", "success").put("attendancelist", list);
    }

    /** Working days are the days with a present or absent mark, frommonth to tomonth (yyyy-MM). */
    private static JSONObject attendanceCount(SchoolServer server, Request request) throws JSONException {
        String studentId = request.param("studentid");
        YearMonth from = month(request.param("frommonth"));
        YearMonth to = month(request.param("tomonth"));
        String refusal = monthRefusal(server, request, from, to);
        if (refusal != null) {
            return failed(refusal);
        }
        int working = 0;
        int present = 0;
        JSONArray records = all(data(server).getJSONArray("attendance"), "student_id", studentId);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            YearMonth month = YearMonth.from(date(record));
            if (!month.isBefore(from) && !month.isAfter(to)) {
                working++;
                if (record.getString("attendance").equals("P")) {
                    present++;
                }
            }
        }
        return answer("success", "success")
                .put("working_days", String.valueOf(working)).put("present_days", String.valueOf(present));
    }

    private static JSONObject events(SchoolServer server, Request request) throws JSONException {
        String studentId = request.param("studentid");
        YearMonth month = month(request.param("year") + "-" + request.param("month"));
        String refusal = monthRefusal(server, request, month);
        if (refusal != null) {
            return failed(refusal);
        }
        JSONArray list = new JSONArray();
        JSONArray events = classEvents(server, studentId, month);
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            list.put(new JSONObject().put("event_from", DATE.format(date(event.getJSONObject("from"))))
                    .put("event_to", DATE.format(date(event.getJSONObject("to"))))
                    .put("category", event.getString("category"))
                    .put("event_name", event.getString("event_name"))
                    .put("applicable_classes", event.getString("applicable_classes")));
        }
        return answer("success", "success").put("eventslist", list);
    }

    /**
     * The class's online periods on the date (yyyy-MM-dd), each with the child's attendance marks
     * in it and their totals; status "no" when the class has none that day.
     */
    private static JSONObject onlineAttendance(SchoolServer server, Request request) throws JSONException {
        String studentId = request.param("student_id");
        String refusal = refusal(server, request.param("parent_login_id"), studentId);
        LocalDate date;
        try {
            date = LocalDate.parse(request.param("date"));
        } catch (DateTimeParseException | NullPointerException e) {
            date = null;
        }
        if (refusal == null && date == null) {
            refusal = "Invalid date";
        }
        if (refusal != null) {
            return answer("no", refusal);
        }
        String day = String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), date));
        JSONObject online = find(data(server).getJSONArray("online_classes"), "class_id", request.param("class_id"),
                "section_id", request.param("section_id"), "day", day);
        if (online == null) {
            return answer("no", "No records found");
        }
        JSONArray list = new JSONArray();
        JSONArray periods = online.getJSONArray("periods");
        for (int i = 0; i < periods.length(); i++) {
            JSONObject period = new JSONObject(periods.getJSONObject(i).toString());
            JSONArray marks = all(data(server).getJSONArray("online_attendance"), "student_id", studentId, "day", day,
                    "period_name", period.getString("period_name"));
            JSONArray attendance = new JSONArray();
            int present = 0;
            for (int j = 0; j < marks.length(); j++) {
                JSONObject mark = marks.getJSONObject(j);
                attendance.put(new JSONObject().put("id", mark.getString("id")).put("type", mark.getString("type"))
                        .put("attend_date", date + " " + mark.getString("time"))
                        .put("att_text", mark.getString("att_text")));
                if (mark.getString("type").equals("P")) {
                    present++;
                }
            }
            list.put(period.put("total", String.valueOf(attendance.length()))
                    .put("present_total", String.valueOf(present))
                    .put("absent_total", String.valueOf(attendance.length() - present))
                    .put("attendance", attendance));
        }
        return answer("yes", "success").put("periods", list);
    }

    /** The web page of the events of the child's class, of every month. */
    private static String eventsPage(SchoolServer server, Request request) throws JSONException {
        String studentId = request.param("student_id");
        String refusal = refusal(server, request.param("parent_id"), studentId);
        if (refusal != null) {
            return page("Events", "<p>" + html(refusal) + "</p>");
        }
        StringBuilder body = new StringBuilder("<ul>");
        JSONArray events = classEvents(server, studentId, null);
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            body.append("<li>").append(html(event.getString("event_name") + " (" + event.getString("category") + "): "
                    + DATE.format(date(event.getJSONObject("from"))) + " to " + DATE.format(date(event.getJSONObject("to")))))
                    .append("</li>");
        }
        return page("Events", body.append("</ul>").toString());
    }

    /** The events of the child's class that fall at least partly in the month; every month's if null. */
    private static JSONArray classEvents(SchoolServer server, String studentId, YearMonth month) throws JSONException {
        String className = find(students(server), "id", studentId).getString("class");
        JSONArray list = new JSONArray();
        JSONArray events = data(server).getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            String classes = event.getString("applicable_classes");
            if ((classes.equals("All") || Arrays.asList(classes.split(",\\s*")).contains(className))
                    && (month == null || !YearMonth.from(date(event.getJSONObject("from"))).isAfter(month)
                    && !YearMonth.from(date(event.getJSONObject("to"))).isBefore(month))) {
                list.put(event);
            }
        }
        return list;
    }

    /** A sample date: day "day" of the month "month" months from the current one. */
    private static LocalDate date(JSONObject relative) throws JSONException {
        return YearMonth.now().plusMonths(relative.getInt("month")).atDay(relative.getInt("day"));
    }

    /** The parent's refusal of the request's studentid, else "Invalid month" if a month is null. */
    private static String monthRefusal(SchoolServer server, Request request, YearMonth... months) throws JSONException {
        String refusal = refusal(server, request.param("parent_login_id"), request.param("studentid"));
        return refusal == null && Arrays.asList(months).contains(null) ? "Invalid month" : refusal;
    }

    /** A yyyy-MM month, or null. */
    private static YearMonth month(String text) {
        try {
            return YearMonth.parse(text);
        } catch (DateTimeParseException | NullPointerException e) {
            return null;
        }
    }

    private static JSONObject data(SchoolServer server) {
        return server.data("attendance");
    }
}
