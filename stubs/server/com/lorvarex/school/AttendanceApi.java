package com.lorvarex.school;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's routes for notifications (the years, then a year's notifications of a child),
 * attendance by month with its working and present days, the events calendar and the online
 * classes of a day, from attendance.json and school.json. The sample dates there are relative to
 * today, so the screens, which open on today, always have records: a "month" of 0 is the current
 * month and -1 the one before, with "day" the day of that month; an online class's "day" counts
 * days from today.
 */
class AttendanceApi {

    private static final String DEACTIVATED = "Parent app deactivated. Please contact the school.";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    static void register(SchoolServer server) {
        server.route("parentapi/getyears", request -> years(server, request));
        server.route("parentapi/notificationlist", request -> notifications(server, request));
        server.route("parentapi/attendancelistnewHol", request -> attendance(server, request));
        server.route("montessori_api/attendancelistnewHol", request -> attendance(server, request));
        server.route("parentapi/getpresentAbsentdays", request -> attendanceCount(server, request));
        server.route("montessori_api/getpresentAbsentdays", request -> attendanceCount(server, request));
        server.route("parentapi/eventslist", request -> events(server, request));
        server.route("parentapi/onlineAttendance", request -> onlineAttendance(server, request));
    }

    /** The school's academic years, newest (the current one) first: the app picks the first. */
    private static JSONObject years(SchoolServer server, Request request) throws JSONException {
        JSONObject school = server.data("school").getJSONObject("school");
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
        JSONObject year = find(server.data("school").getJSONObject("school").getJSONArray("years"), "year",
                request.param("current_year"));
        if (refusal == null && year == null) {
            refusal = "Academic year not found";
        }
        if (refusal != null) {
            return failed(refusal);
        }
        JSONArray list = new JSONArray();
        JSONArray notifications = data(server).getJSONArray("notifications");
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.getJSONObject(i);
            if (notification.getString("student_id").equals(studentId)
                    && notification.getString("year_id").equals(year.getString("id"))) {
                list.put(new JSONObject().put("message", notification.getString("message"))
                        .put("sent_datetime", notification.getString("sent_datetime")));
            }
        }
        return new JSONObject().put("status", "success").put("msg", "success").put("notificationlist", list);
    }

    /**
     * The child's present and absent days of the month, and the holidays of the child's class
     * (the days of its "Holidays" events) in that month.
     */
    private static JSONObject attendance(SchoolServer server, Request request) throws JSONException {
        String studentId = request.param("studentid");
        String refusal = refusal(server, request.param("parent_login_id"), studentId);
        YearMonth month = month(request.param("year") + "-" + request.param("month"));
        if (refusal == null && month == null) {
            refusal = "Invalid month";
        }
        if (refusal != null) {
            return failed(refusal);
        }
        JSONArray list = new JSONArray();
        JSONArray records = data(server).getJSONArray("attendance");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            LocalDate date = date(record);
            if (record.getString("student_id").equals(studentId) && YearMonth.from(date).equals(month)) {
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
        return new JSONObject().put("status", "success").put("msg", "success").put("attendancelist", list);
    }

    /** Working days are the days with a present or absent mark, frommonth to tomonth (yyyy-MM). */
    private static JSONObject attendanceCount(SchoolServer server, Request request) throws JSONException {
        String studentId = request.param("studentid");
        String refusal = refusal(server, request.param("parent_login_id"), studentId);
        YearMonth from = month(request.param("frommonth"));
        YearMonth to = month(request.param("tomonth"));
        if (refusal == null && (from == null || to == null)) {
            refusal = "Invalid month";
        }
        if (refusal != null) {
            return failed(refusal);
        }
        int working = 0;
        int present = 0;
        JSONArray records = data(server).getJSONArray("attendance");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            YearMonth month = YearMonth.from(date(record));
            if (record.getString("student_id").equals(studentId) && !month.isBefore(from) && !month.isAfter(to)) {
                working++;
                if (record.getString("attendance").equals("P")) {
                    present++;
                }
            }
        }
        return new JSONObject().put("status", "success").put("msg", "success")
                .put("working_days", String.valueOf(working)).put("present_days", String.valueOf(present));
    }

    private static JSONObject events(SchoolServer server, Request request) throws JSONException {
        String studentId = request.param("studentid");
        String refusal = refusal(server, request.param("parent_login_id"), studentId);
        YearMonth month = month(request.param("year") + "-" + request.param("month"));
        if (refusal == null && month == null) {
            refusal = "Invalid month";
        }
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
        return new JSONObject().put("status", "success").put("msg", "success").put("eventslist", list);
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
            return new JSONObject().put("status", "no").put("msg", refusal);
        }
        long day = ChronoUnit.DAYS.between(LocalDate.now(), date);
        JSONArray periods = new JSONArray();
        JSONArray classes = data(server).getJSONArray("online_classes");
        for (int i = 0; i < classes.length(); i++) {
            JSONObject online = classes.getJSONObject(i);
            if (online.getString("class_id").equals(request.param("class_id"))
                    && online.getString("section_id").equals(request.param("section_id")) && online.getLong("day") == day) {
                periods = online.getJSONArray("periods");
            }
        }
        if (periods.length() == 0) {
            return new JSONObject().put("status", "no").put("msg", "No records found");
        }
        JSONArray list = new JSONArray();
        JSONArray marks = data(server).getJSONArray("online_attendance");
        for (int i = 0; i < periods.length(); i++) {
            JSONObject period = new JSONObject(periods.getJSONObject(i).toString());
            JSONArray attendance = new JSONArray();
            int present = 0;
            for (int j = 0; j < marks.length(); j++) {
                JSONObject mark = marks.getJSONObject(j);
                if (mark.getString("student_id").equals(studentId) && mark.getLong("day") == day
                        && mark.getString("period_name").equals(period.getString("period_name"))) {
                    attendance.put(new JSONObject().put("id", mark.getString("id")).put("type", mark.getString("type"))
                            .put("attend_date", date + " " + mark.getString("time"))
                            .put("att_text", mark.getString("att_text")));
                    if (mark.getString("type").equals("P")) {
                        present++;
                    }
                }
            }
            list.put(period.put("total", String.valueOf(attendance.length()))
                    .put("present_total", String.valueOf(present))
                    .put("absent_total", String.valueOf(attendance.length() - present))
                    .put("attendance", attendance));
        }
        return new JSONObject().put("status", "yes").put("msg", "success").put("periods", list);
    }

    /** The events of the child's class that fall at least partly in the month. */
    private static JSONArray classEvents(SchoolServer server, String studentId, YearMonth month) throws JSONException {
        String className = find(server.data("school").getJSONArray("students"), "id", studentId).getString("class");
        JSONArray list = new JSONArray();
        JSONArray events = data(server).getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            String classes = event.getString("applicable_classes");
            if ((classes.equals("All") || Arrays.asList(classes.split(",\\s*")).contains(className))
                    && !YearMonth.from(date(event.getJSONObject("from"))).isAfter(month)
                    && !YearMonth.from(date(event.getJSONObject("to"))).isBefore(month)) {
                list.put(event);
            }
        }
        return list;
    }

    /** A sample date: day "day" of the month "month" months from the current one. */
    private static LocalDate date(JSONObject relative) throws JSONException {
        return YearMonth.now().plusMonths(relative.getInt("month")).atDay(relative.getInt("day"));
    }

    /** A yyyy-MM month, or null. */
    private static YearMonth month(String text) {
        try {
            return YearMonth.parse(text);
        } catch (DateTimeParseException | NullPointerException e) {
            return null;
        }
    }

    private static String refusal(SchoolServer server, String parentId, String studentId) throws JSONException {
        JSONObject parent = find(server.data("school").getJSONArray("parents"), "id", parentId);
        if (parent == null) {
            return "Parent not found";
        }
        if (!parent.getString("app_active").equals("1")) {
            return DEACTIVATED;
        }
        JSONObject student = find(server.data("school").getJSONArray("students"), "id", studentId);
        if (student == null || !student.getString("parent_id").equals(parentId)) {
            return "Student not found";
        }
        return null;
    }

    private static JSONObject data(SchoolServer server) {
        return server.data("attendance");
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
}
