/*
 * Holds one shared set of server endpoint URLs, each built once by joining a base host to a fixed
 * path and handed out through a plain getter. The base host comes from the parent.urlBase system
 * property, falling back to a built-in default. A separate gallery host is read the same way
 * through parent.urlGalleryBase. Callers reach the values only through getInstance, and no code
 * here writes a field after construction, so each getter returns the same string for the life of
 * the process. Several URLs end in a query separator so that the caller can append parameters.
 */
package com.lorvarex.parent.utilities;

/**
 * All state lives in instance fields and the class keeps only the single instance, so once that
 * instance exists the fields act as constants.
 */
public class Singleton {

    /**
     * Created during class initialization, which the JVM runs once, so every caller and thread
     * gets this same object. The system properties are read at that moment, and setting them later
     * has no effect.
     */
    private static Singleton ourInstance = new Singleton();
    /**
     * Returns the eagerly created instance. There is no lazy path, because the static field is
     * assigned when the class initializes.
     */
    public static Singleton getInstance() {
        return ourInstance;
    }
    /**
     * Private, so no code outside this class can make a second instance. The field initializers
     * below run in declaration order while ourInstance is built.
     */
    private Singleton() {
    }

    /**
     * Every path below is appended directly to this value, so it must end with a slash. If the
     * property is set to a host without the final slash, that host and parentapi/parentlogin are
     * joined with nothing between them, and the login URL breaks.
     */
    private String urlBase = System.getProperty("parent.urlBase", "https://www.school.example/");
    /**
     * Read the same way as urlBase, and the same trailing-slash rule applies. Only urlGalleryNew
     * is built from it, so overriding this property moves no other endpoint.
     */
    private String urlGalleryBase = System.getProperty("parent.urlGalleryBase", "https://gallery.school.example/");
    /**
     * Must stay below urlBase. Java rejects an instance initializer that reads a later-declared
     * field by its simple name, and declaration order is also the order in which these values are
     * computed.
     */
    private String urlLogin = urlBase + "parentapi/parentlogin";
    private String urlFeeHistory = urlBase + "parentapi/feehistory";
    private String urlUpdateGcmId = urlBase + "parentapi/updategcmid";
    private String urlFeeList = urlBase + "parentapi/getSchoolFeeAmount";
    private String urlFeeParticulars = urlBase + "parentapi/currentfeeparticulars";
    private String urlCurrentYear = urlBase + "parentapi/getcurrentyearid";
    private String urlChildren = urlBase + "parentapi/getchildren";
    private String urlSchoolFeePayment = urlBase + "parentapi/checkPayment";
    private String urlSocietyFeePayment = urlBase + "parentapi/societyfeepayment";
    private String urlTransportFeePayment = urlBase + "parentapi/transportfeepayment";
    private String urlPayuHash = urlBase + "parentapi/hashkey";
    private String urlProfile = urlBase + "parentapiv1/myprofile";
    private String urlAlbum = urlBase + "mastersapi/gallerycategory_list";
    private String urlGallery = urlBase + "mastersapi/gallery_list";
    private String urlYearList = urlBase + "mastersapi/academicyearList";
    private String urlAttendance = urlBase + "parentapi/attendancelistnewHol";
    /**
     * Same endpoint name as urlAttendance but under the montessori_api prefix. The two count URLs
     * below pair the same way, and getters expose both variants.
     */
    private String urlAttendanceNew = urlBase + "montessori_api/attendancelistnewHol";
    private String urlAttendanceCount = urlBase + "parentapi/getpresentAbsentdays";
    private String urlAttendanceCountNew = urlBase + "montessori_api/getpresentAbsentdays";
    private String urlNotifications = urlBase + "parentapi/notificationlist";
    private String urlCalendar = urlBase + "parentapi/eventslist";


    private String urlMontessoriProfile = urlBase + "montessori_api/profile";
    /**
     * The host of the curriculum icons, which takes the parent.urlBase property as urlBase does.
     * No field here uses this value: the montessori_api URLs are built from urlBase.
     */
    private String urlMontBase = System.getProperty("parent.urlBase", "https://www.school.example/");
    private String urlCurriculum = urlBase + "montessori_api/curriculum";
    private String urlTrackWork = urlBase + "montessori_api/track_of_work";
    private String urlPlanner = urlBase + "montessori_api/planner";
    private String urlColorCode = urlBase + "montessori_api/trackingcolorcode";

    private String urlLeaveList = urlBase+"parentapi/leaveslist";
    private String urlApplyLeave = urlBase+ "parentapi/applyleave";
    private String urlGetYears = urlBase + "parentapi/getyears";
    private String urlFaq = urlBase + "parentapi/faq";
    private String urlCircularCategories = urlBase + "parentapi/circularcategorylist";
    private String urlCircular = urlBase + "adminapi/parent_circularnew";
    /**
     * Ends in ?id=, so text the caller appends becomes the id query parameter. For example,
     * appending 42 gives a URL ending in adminapi/parentcircular_desc?id=42.
     */
    private String urlCircularWeb = urlBase + "adminapi/parentcircular_desc?id=";
    private String urlCircularAck=urlBase+"parentapi/circularacknowledge_action";

    private String urlAssignment = urlBase + "adminapi/assignment";
    /**
     * The montessori_api counterpart of urlAssignment, which sits under adminapi.
     */
    private String urlMontAssignment = urlBase + "montessori_api/assignment";

    private String urlPaytmResponse = urlBase + "parentapi/PaytmResponse";
    private String urlCompList = urlBase + "parentapi/competition_list";
    private String urlCompDetails = urlBase + "parentapi/competition_details";
    private String urlAcceptReject = urlBase + "parentapi/competition_action";

    /**
     * Exam list under examination_api; urlReportCardsNew below is its montessori_api counterpart.
     */
    private String urlReportCards=urlBase+"examination_api/exam_list";
    private String urlReportCardsNew = urlBase + "montessori_api/exam_list";

    private String urlAcknowledge = urlBase + "restapi/v1/acknowledge";

    private String urlChangePassword = urlBase + "parentapi/changePassword";
    private String urlExamList = urlBase + "restapi/v1/getexams";
    private String urlSubjectsList = urlBase + "restapi/v1/getsubjects";
    private String urlForgotPassword = urlBase + "parentapi/reset_password";
    private String urlResetPassword = "";
    private String urlSubmitOtp = "";
    private String urlResendOtp = "";
    /**
     * Ends in ? with no parameters, so the caller supplies the whole query string. urlFeedback,
     * urlRateApp, urlQR, urlEvent and urlGalleryNew follow the same pattern.
     */
    private String urlReportCard = urlBase + "examination_api/reportcard_view?";
    private String urlReportCardMont = urlBase + "montessori_api/mont_reportcard";
    private String urlTimeTable=urlBase +"parentapi/getTimeTable";
    private String urlEditProfile = urlBase + "profileAPI/Updateprofile";
    private String urlAppVersion = urlBase + "parentapi/getcurrentappversion";
    /**
     * Unlike most entries, these paths carry no API prefix and sit directly under the base host.
     */
    private String urlAbout = urlBase +"support";
    private String urlFeedback = urlBase +"feedback?";
    private String urlRateApp = urlBase +"feedback/parent_app_rating?";
    private String urlHouseList = urlBase + "parentapi/houseList";
    private String urlReligionList = urlBase + "parentapi/religionList";
    private String urlMotherTougueList = urlBase + "parentapi/mothertongueList";
    private String urlNationalityList = urlBase + "parentapi/nationalityList";
    private String urlHealthCardDetails = urlBase+ "parentapi/healthcardList";
    private String urlUpdateHealthCard = urlBase+ "parentapi/Updatehealthcard";
    private String urlQR = urlBase+"qrcode_api/showParentQrcode?";
    private String urlEvent = urlBase+"alumni_feedback?";
    /**
     * The one URL built from urlGalleryBase rather than urlBase, so it can point at a different
     * host from every other endpoint.
     */
    private String urlGalleryNew = urlGalleryBase + "gallery_api/getGallery?";

    private String urlDocList = urlBase +"document_api/getDocumentList";
    private String urlUploadDoc = urlBase +"document_api/uploadDocument";
    private String urlDocCategories = urlBase +"document_api/getCategoryList";

    private String urlOnlineAttendance = urlBase + "parentapi/onlineAttendance";

    private String urlClubList = urlBase + "parentapi/club_list";
    private String urlVpaList = urlBase + "parentapi/vpa_list";
    private String urlEcaList = urlBase + "parentapi/extra_curricular_activity_list";

    private String urlHandbookCategories = urlBase + "handbook_api/handbookcategorylist";
    private String urlHandbook = urlBase + "handbook_api/parent_handbook";
    private String urlHandbookAck =  urlBase + "handbook_api/handbookacknowledge_action";
    private String urlHandbookDetails =  urlBase + "handbook_api/parenthandbook_desc";

    private String urlRoutes = urlBase + "parentapiv1/getroutes";
    private String urlGetFields = urlBase + "profileAPI/profileAPPFields";

    /**
     * There are no setters. urlBase and urlGalleryBase take the system properties parent.urlBase
     * and parent.urlGalleryBase where they are set; the rest change only by editing the
     * initializers above.
     */
    public String getUrlBase() {
        return urlBase;
    }

    public String getUrlLogin() {
        // Like every getter here, returns the string fixed at construction. Nothing reassigns it,
        // so repeated calls give an identical value.
        return urlLogin;
    }

    public String getUrlFeeHistory() {
        return urlFeeHistory;
    }

    public String getUrlUpdateGcmId() {
        return urlUpdateGcmId;
    }

    public String getUrlFeeList() {
        return urlFeeList;
    }

    public String getUrlFeeParticulars() {
        return urlFeeParticulars;
    }

    public String getUrlCurrentYear() {
        return urlCurrentYear;
    }

    public String getUrlChildren() {
        return urlChildren;
    }

    public String getUrlSchoolFeePayment() {
        return urlSchoolFeePayment;
    }

    public String getUrlSocietyFeePayment() {
        return urlSocietyFeePayment;
    }

    public String getUrlTransportFeePayment() {
        return urlTransportFeePayment;
    }

    public String getUrlPayuHash() {
        return urlPayuHash;
    }

    public String getUrlProfile() {
        return urlProfile;
    }

    public String getUrlAlbum() {
        return urlAlbum;
    }

    public String getUrlGallery() {
        return urlGallery;
    }

    public String getUrlYearList() {
        return urlYearList;
    }

    public String getUrlAttendance() {
        return urlAttendance;
    }

    public String getUrlAttendanceCount() {
        return urlAttendanceCount;
    }

    public String getUrlAttendanceNew() {
        // The montessori_api counterpart of getUrlAttendance; both stay available side by side.
        return urlAttendanceNew;
    }

    public String getUrlAttendanceCountNew() {
        return urlAttendanceCountNew;
    }

    public String getUrlNotifications() {
        return urlNotifications;
    }

    public String getUrlCalendar() {
        return urlCalendar;
    }

    public String getUrlMontessoriProfile() {
        return urlMontessoriProfile;
    }

    public String getUrlMontBase() {
        return urlMontBase;
    }

    public String getUrlCurriculum() {
        return urlCurriculum;
    }

    public String getUrlTrackWork() {
        return urlTrackWork;
    }

    public String getUrlPlanner() {
        return urlPlanner;
    }

    public String getUrlColorCode() {
        return urlColorCode;
    }

    public String getUrlLeaveList() {
        return urlLeaveList;
    }

    public String getUrlApplyLeave() {
        return urlApplyLeave;
    }

    public String getUrlGetYears() {
        return urlGetYears;
    }

    public String getUrlFaq() {
        return urlFaq;
    }

    public String getUrlCircularCategories() {
        return urlCircularCategories;
    }

    public String getUrlCircular() {
        return urlCircular;
    }

    public String getUrlCircularWeb() {
        // The returned string still needs an id value appended after its trailing id=.
        return urlCircularWeb;
    }

    public String getUrlCircularAck() {
        return urlCircularAck;
    }

    public String getUrlAssignment() {
        return urlAssignment;
    }

    public String getUrlMontAssignment() {
        return urlMontAssignment;
    }

    public String getUrlPaytmResponse() {
        return urlPaytmResponse;
    }

    public String getUrlCompList() {
        return urlCompList;
    }

    public String getUrlCompDetails() {
        return urlCompDetails;
    }

    public String getUrlAcceptReject() {
        return urlAcceptReject;
    }

    public String getUrlReportCards() {
        return urlReportCards;
    }

    public String getUrlReportCardsNew() {
        return urlReportCardsNew;
    }

    public String getUrlAcknowledge() {
        return urlAcknowledge;
    }

    public String getUrlChangePassword() {
        return urlChangePassword;
    }

    public String getUrlExamList() {
        return urlExamList;
    }

    public String getUrlSubjectsList() {
        return urlSubjectsList;
    }

    public String getUrlForgotPassword() {
        return urlForgotPassword;
    }

    public String getUrlResetPassword() {
        return urlResetPassword;
    }

    public String getUrlSubmitOtp() {
        return urlSubmitOtp;
    }

    public String getUrlResendOtp() {
        return urlResendOtp;
    }

    public String getUrlReportCardMont() {
        return urlReportCardMont;
    }

    public String getUrlReportCard() {
        // Ends in ?, unlike getUrlReportCardMont, which has no query separator.
        return urlReportCard;
    }

    public String getUrlTimeTable() {
        return urlTimeTable;
    }

    public String getUrlEditProfile() {
        return urlEditProfile;
    }

    public String getUrlAppVersion() {
        return urlAppVersion;
    }

    public String getUrlAbout() {
        return urlAbout;
    }

    public String getUrlFeedback() {
        // Both this and getUrlRateApp end in ?, so their parameters are appended by the caller.
        return urlFeedback;
    }

    public String getUrlRateApp() {
        return urlRateApp;
    }

    public String getUrlHouseList() {
        return urlHouseList;
    }

    public String getUrlReligionList() {
        return urlReligionList;
    }

    public String getUrlMotherTougueList() {
        return urlMotherTougueList;
    }

    public String getUrlNationalityList() {
        return urlNationalityList;
    }

    public String getUrlHealthCardDetails() {
        return urlHealthCardDetails;
    }

    public String getUrlUpdateHealthCard() {
        return urlUpdateHealthCard;
    }

    public String getUrlQR() {
        return urlQR;
    }

    public String getUrlEvent() {
        return urlEvent;
    }

    public String getUrlGalleryNew() {
        // Follows parent.urlGalleryBase, while getUrlGallery follows parent.urlBase.
        return urlGalleryNew;
    }

    public String getUrlGalleryBase() {
        // Returns the gallery host itself; with the default value it includes the trailing slash.
        return urlGalleryBase;
    }

    public String getUrlDocList() {
        return urlDocList;
    }

    public String getUrlUploadDoc() {
        return urlUploadDoc;
    }

    public String getUrlDocCategories() {
        return urlDocCategories;
    }

    public String getUrlOnlineAttendance() {
        return urlOnlineAttendance;
    }

    public String getUrlClubList() {
        return urlClubList;
    }

    public String getUrlVpaList() {
        return urlVpaList;
    }

    public String getUrlEcaList() {
        return urlEcaList;
    }

    public String getUrlHandbookCategories() {
        return urlHandbookCategories;
    }

    public String getUrlHandbook() {
        return urlHandbook;
    }

    public String getUrlHandbookAck() {
        return urlHandbookAck;
    }

    public String getUrlHandbookDetails() {
        return urlHandbookDetails;
    }

    public String getUrlRoutes() {
        // Served under parentapiv1, the same prefix as getUrlProfile, rather than parentapi.
        return urlRoutes;
    }

    public String getUrlGetFields() {
        // Shares the profileAPI prefix with getUrlEditProfile.
        return urlGetFields;
    }
}
