package com.lorvarex.school;

import static com.lorvarex.school.Api.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.Iterator;
import java.util.List;

/**
 * The stand-in's profile routes: a child's profile with the siblings, the fields the school lets
 * parents edit, the edit pickers' lists, the edit itself (multipart, with photos) and the health
 * card, from profile.json and school.json. The edit changes the stored records, so the profile
 * and the child list show it.
 */
class ProfileApi {

    /** Edit params stored on the parent's profile record, each beside the key it is kept under. */
    private static final String[][] PARENT_FIELDS = {
            {"father_email_id", "fatheremailid"}, {"mother_email_id", "motheremailid"},
            {"fatheraltphoneno", "fatheraltphoneno"}, {"motheraltphoneno", "motheraltphoneno"},
            {"father_occupation", "father_occupation"}, {"mother_occupation", "mother_occupation"},
            {"fcompany_address", "fcompany_address"}, {"mcompany_address", "mcompany_address"},
            {"foffice_no", "foffice_no"}, {"moffice_no", "moffice_no"},
            {"fannual_income", "fannual_income"}, {"mannual_income", "mannual_income"}};

    /** Edit params stored on the child's profile record; the pickers post ids. */
    private static final String[][] STUDENT_FIELDS = {
            {"address", "address"}, {"aadhar_no", "aadhar_no"}, {"emergency_no", "emergency_no"},
            {"gender", "gender"}, {"blood_group", "bloodgroup"}, {"religion", "religion_id"},
            {"mother_tongue", "mother_tongue_id"}, {"nationality", "nationality_id"},
            {"house", "house_id"}, {"club_id", "club_id"}, {"vpa_id", "vpa_id"}, {"eca_id", "eca_id"},
            {"allergy", "allergy"}, {"famhistory", "famhistory"}, {"have_sibling", "have_sibling"},
            {"relationship", "relationship"}, {"transport_mode", "transport_mode"},
            {"transport_id", "transport_id"}, {"transport_comp", "transport_comp"},
            {"driver_name", "driver_name"}, {"contact_no", "contact_no"},
            {"morning_route_id", "morning_route_id"}, {"evening_route_id", "evening_route_id"}};

    static void register(SchoolServer server) {
        server.route("parentapiv1/myprofile", request -> profile(server, request));
        server.route("profileAPI/profileAPPFields", request -> fields(server, request));
        server.route("parentapi/religionList", request -> list(server, "religions", "religionList", "name", null, null));
        server.route("parentapi/nationalityList", request -> list(server, "nationalities", "nationalityList", "name", null, null));
        server.route("parentapi/mothertongueList", request -> list(server, "mother_tongues", "mothertongueList", "name", null, null));
        server.route("parentapi/houseList", request -> list(server, "houses", "houseList", "name", "school_id", request.param("school_id")));
        server.route("parentapi/club_list", request -> list(server, "clubs", "club_list", "club_name", "class_ids", request.param("class_id")));
        server.route("parentapi/vpa_list", request -> list(server, "vpas", "vpa_list", "vpa", "class_ids", request.param("class_id")));
        server.route("parentapi/extra_curricular_activity_list", request -> list(server, "ecas", "eca_list", "activity_name", "class_ids", request.param("class_id")));
        server.route("parentapiv1/getroutes", request -> routes(server, request));
        server.route("profileAPI/Updateprofile", request -> edit(server, request));
        server.route("parentapi/healthcardList", request -> healthCard(server, request));
    }

    private static JSONObject profile(SchoolServer server, Request request) throws JSONException {
        String parentId = request.param("parent_login_id");
        JSONObject student = child(server, parentId, request.param("studentid"));
        if (student == null) {
            return failed("Student not found");
        }
        JSONObject parent = find(parents(server), "id", parentId);
        if (!active(parent)) {
            return failed(DEACTIVATED);
        }
        JSONObject profile = server.data("profile");
        JSONObject record = profile.getJSONObject("students").getJSONObject(student.getString("id"));
        JSONObject my = new JSONObject(record.toString());
        copy(profile.getJSONObject("parents").getJSONObject(parent.getString("id")), my);
        my.remove("editable");
        String dob = record.getString("dob");
        my.put("age", dob.isEmpty() ? "" : String.valueOf(Period.between(LocalDate.parse(dob, DATE), LocalDate.now()).getYears()));
        my.put("studentname", student.getString("name"))
                .put("studentid", student.getString("id"))
                .put("classname", student.getString("class"))
                .put("sectionname", student.getString("section"))
                .put("studentphoto", student.getString("photo"))
                .put("fathername", parent.getString("fathername"))
                .put("mothername", parent.getString("mothername"))
                .put("fatherphoneno", parent.getString("fatherphonenumber"))
                .put("motherphoneno", parent.getString("motherphonenumber"))
                .put("fatherphoto", parent.getString("fatherphoto"))
                .put("motherphoto", parent.getString("motherphoto"))
                .put("religion", name(profile, "religions", "name", record.getString("religion_id")))
                .put("mother_tongue", name(profile, "mother_tongues", "name", record.getString("mother_tongue_id")))
                .put("nationality", name(profile, "nationalities", "name", record.getString("nationality_id")))
                .put("house", name(profile, "houses", "name", record.getString("house_id")))
                .put("club_name", name(profile, "clubs", "club_name", record.getString("club_id")))
                .put("vpa", name(profile, "vpas", "vpa", record.getString("vpa_id")))
                .put("activity_name", name(profile, "ecas", "activity_name", record.getString("eca_id")))
                .put("transport_name", name(profile, "transports", "name", record.getString("transport_id")))
                .put("morning_route_no", name(profile, "routes", "route_no", record.getString("morning_route_id")))
                .put("evening_route_no", name(profile, "routes", "route_no", record.getString("evening_route_id")))
                .put("school_name", school(server).getString("name"));

        JSONArray siblings = new JSONArray();
        JSONArray children = all(students(server), "parent_id", parentId);
        for (int i = 0; i < children.length(); i++) {
            JSONObject other = children.getJSONObject(i);
            if (other != student) {
                siblings.put(pick(other, "id", "name", "photo", "class", "section"));
            }
        }
        return answer("success", "success")
                .put("editable", record.getString("editable"))
                .put("myprofile", my)
                .put("siblings", siblings);
    }

    private static JSONObject fields(SchoolServer server, Request request) throws JSONException {
        JSONObject fields = server.data("profile").getJSONObject("profile_fields").optJSONObject(String.valueOf(request.param("school_id")));
        if (fields == null) {
            return answer("no", "School not found");
        }
        return new JSONObject().put("status", "yes").put("profileFields", fields);
    }

    /**
     * A picker's list under the key the app reads, each item as id and its name field; with a
     * filter, only the items whose filter field is (or, for a list, holds) the requested value.
     */
    private static JSONObject list(SchoolServer server, String list, String key, String nameField,
                                   String filter, String value) throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray all = server.data("profile").getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (filter == null || matches(item.get(filter), value)) {
                items.put(pick(item, "id", nameField));
            }
        }
        if (items.length() == 0) {
            return answer("no", "No items found");
        }
        return new JSONObject().put("status", "yes").put(key, items);
    }

    private static boolean matches(Object field, String value) throws JSONException {
        return field instanceof JSONArray ? contains((JSONArray) field, value) : field.equals(value);
    }

    private static JSONObject routes(SchoolServer server, Request request) throws JSONException {
        JSONArray result = pick(all(server.data("profile").getJSONArray("routes"), "school_id", request.param("school_id")),
                "id", "route_no");
        if (result.length() == 0) {
            return new JSONObject().put("message", "failed").put("msg", "No routes found");
        }
        return new JSONObject().put("message", "success").put("result", result);
    }

    /**
     * Stores every posted field on the parent's and the child's records, the names on the parent,
     * and each photo as an upload whose url the profile and the child list then show.
     */
    private static JSONObject edit(SchoolServer server, Request request) throws JSONException {
        String parentId = request.param("parent_login_id");
        JSONObject student = child(server, parentId, request.param("student_id"));
        if (student == null) {
            return answer("no", "Student not found");
        }
        JSONObject parent = find(parents(server), "id", parentId);
        JSONObject profile = server.data("profile");
        store(request, PARENT_FIELDS, profile.getJSONObject("parents").getJSONObject(parent.getString("id")));
        store(request, STUDENT_FIELDS, profile.getJSONObject("students").getJSONObject(student.getString("id")));
        store(request, new String[][]{{"father_name", "fathername"}, {"mother_name", "mothername"}}, parent);
        String[][] photos = {{"student_image", "photo"}, {"father_image", "fatherphoto"}, {"mother_image", "motherphoto"}};
        for (String[] photo : photos) {
            List<Upload> files = request.files(photo[0]);
            if (!files.isEmpty()) {
                (photo[0].equals("student_image") ? student : parent)
                        .put(photo[1], server.saveFile(files.get(0).fileName, files.get(0).bytes));
            }
        }
        return answer("yes", "Profile updated successfully");
    }

    private static JSONObject healthCard(SchoolServer server, Request request) throws JSONException {
        JSONObject student = child(server, request.param("parent_login_id"), request.param("student_id"));
        if (student == null) {
            return failed("Student not found");
        }
        return success("data", all(server.data("profile").getJSONArray("health_cards"), "student_id", student.getString("id")));
    }

    private static void store(Request request, String[][] fields, JSONObject record) throws JSONException {
        for (String[] field : fields) {
            if (request.param(field[0]) != null) {
                record.put(field[1], request.param(field[0]));
            }
        }
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    /** The name of the list's item of that id, "" when the id is empty or unknown. */
    private static String name(JSONObject profile, String list, String nameField, String id) throws JSONException {
        JSONObject item = find(profile.getJSONArray(list), "id", id);
        return item == null ? "" : item.getString(nameField);
    }
}
