package com.lorvarex.school;

import static com.lorvarex.school.Api.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in's fee routes, from fees.json: a student's fee of a class with its totals,
 * breakup and instalments; an order for the whole balance or one instalment, on the gateway of
 * the student's branch; the Razorpay result, verified by its signature (an HMAC-SHA256 of
 * "order_id|payment_id" with the key secret) and then recorded as a payment; the Paytm answer,
 * recorded on its order; and the payments made.
 */
class FeeApi {

    /** The Razorpay result's path under parentapi/, sent to the app as razor_callback. */
    private static final String RAZOR_CALLBACK = "razorpayResponse";

    static void register(SchoolServer server) {
        server.route("parentapi/getSchoolFeeAmount", request -> feeList(server, request));
        server.route("parentapi/checkPayment", request -> checkPayment(server, request));
        server.route("parentapi/" + RAZOR_CALLBACK, request -> razorpayResponse(server, request));
        server.route("parentapi/PaytmResponse", request -> paytmResponse(server, request));
        server.route("parentapi/feehistory", request -> feeHistory(server, request));
    }

    /**
     * The fee of class_id, or of the current year when class_id is empty. class_arr lists the
     * student's classes when there is more than one to choose from.
     */
    private static JSONObject feeList(SchoolServer server, Request request) throws JSONException {
        JSONObject student = child(server, request.param("parent_login_id"), request.param("studentid"));
        if (student == null) {
            return failed("Student not found");
        }
        JSONArray fees = all(server.data("fees").getJSONArray("fees"), "student_id", student.getString("id"));
        JSONArray classes = new JSONArray();
        for (int i = 0; i < fees.length(); i++) {
            JSONObject item = fees.getJSONObject(i);
            classes.put(new JSONObject().put("id", item.getString("class_id")).put("class_name", item.getString("class_name")));
        }
        String classId = request.param("class_id");
        boolean current = classId == null || classId.isEmpty();
        JSONObject fee = current ? find(fees, "year_id", school(server).getString("current_year_id"))
                : find(fees, "class_id", classId);
        JSONObject currentFeeList = new JSONObject();
        if (fee == null) {
            if (!current) {
                return failed("No fee found for this class");
            }
            // No fee structure for the student yet: sent as an empty array.
            return success("currentfeelist", currentFeeList.put("schoolfee", new JSONArray()));
        }
        BigDecimal total = sum(fee.getJSONArray("fee_breakup"));
        JSONArray payments = payments(server, fee);
        BigDecimal paid = sum(payments);
        JSONArray installments = new JSONArray();
        JSONArray feeInstallments = fee.getJSONArray("installments");
        for (int i = 0; i < feeInstallments.length(); i++) {
            JSONObject installment = feeInstallments.getJSONObject(i);
            installments.put(new JSONObject()
                    .put("install_no", installment.getString("install_no"))
                    .put("total_amount", sum(installment.getJSONArray("fee_breakup")).toPlainString())
                    .put("is_paid", find(payments, "install_no", installment.getString("install_no")) != null ? "1" : "0")
                    .put("can_pay", installment.getString("can_pay"))
                    .put("fee_breakup", installment.getJSONArray("fee_breakup")));
        }
        JSONObject schoolFee = new JSONObject()
                .put("class_arr", classes.length() > 1 ? classes : new JSONArray())
                .put("class_id", fee.getString("class_id"))
                .put("class_name", fee.getString("class_name"))
                .put("year_id", fee.getString("year_id"))
                .put("academic_year", yearName(server, fee.getString("year_id")))
                .put("grandtotal", total.toPlainString())
                .put("feeamount", total.toPlainString())
                .put("totalpaid", paid.toPlainString())
                .put("totalbalance", total.subtract(paid).toPlainString())
                .put("paid_fee", paid.compareTo(total) >= 0 ? "1" : "0")
                .put("can_pay", fee.getString("can_pay"))
                .put("fee_msg", fee.getString("fee_msg"))
                .put("fee_breakup", fee.getJSONArray("fee_breakup"))
                .put("installments", installments);
        return success("currentfeelist", currentFeeList.put("schoolfee", schoolFee));
    }

    /**
     * Makes an order for the balance of the fee (install_no empty) or for one unpaid
     * instalment, and answers the payment params of the branch's gateway.
     */
    private static JSONObject checkPayment(SchoolServer server, Request request) throws Exception {
        JSONObject student = child(server, request.param("parent_login_id"), request.param("studentid"));
        JSONObject fee = student == null ? null : fee(server, student.getString("id"), request.param("class_id"), request.param("year_id"));
        if (fee == null) {
            return failed("Fee not found");
        }
        String installNo = request.param("install_no") == null ? "" : request.param("install_no");
        JSONArray payments = payments(server, fee);
        BigDecimal amount;
        String canPay;
        if (installNo.isEmpty()) {
            amount = sum(fee.getJSONArray("fee_breakup")).subtract(sum(payments));
            canPay = fee.getString("can_pay");
        } else {
            JSONObject installment = find(fee.getJSONArray("installments"), "install_no", installNo);
            if (installment == null) {
                return failed("Instalment not found");
            }
            amount = find(payments, "install_no", installNo) != null ? BigDecimal.ZERO : sum(installment.getJSONArray("fee_breakup"));
            canPay = installment.getString("can_pay");
        }
        if (amount.signum() <= 0) {
            return failed("Nothing is due on this fee");
        }
        if (!canPay.equals("1")) {
            return failed("Online payment is not open for this fee");
        }
        JSONObject fees = server.data("fees");
        String pgType = find(fees.getJSONArray("gateways"), "branch_id", student.getString("branch_id")).getString("pg_type");
        JSONArray orders = fees.getJSONArray("orders");
        // In this stub the order id is only a local count: the third order made becomes
        // "order_000003". Razorpay issues real order ids from its Orders API, and its checkout
        // accepts only those, so these ids can be used only with this stub's own razorpayResponse
        // route.
        String orderId = "order_" + String.format("%06d", orders.length() + 1);
        orders.put(new JSONObject()
                .put("order_id", orderId)
                .put("student_id", student.getString("id"))
                .put("class_id", fee.getString("class_id"))
                .put("year_id", fee.getString("year_id"))
                .put("install_no", installNo)
                .put("amount", amount.toPlainString())
                .put("pg_type", pgType)
                .put("status", "created"));
        JSONObject param = new JSONObject().put("pg_type", pgType);
        if (pgType.equals("razorpay")) {
            JSONObject razorpay = fees.getJSONObject("razorpay");
            // Razorpay takes the amount in paise.
            param.put("name", school(server).getString("name"))
                    .put("currency", razorpay.getString("currency"))
                    .put("amount", amount.movePointRight(2).toPlainString())
                    .put("razor_oid", orderId)
                    .put("razor_apikey", razorpay.getString("key_id"))
                    .put("razor_callback", RAZOR_CALLBACK);
        } else {
            JSONObject paytm = fees.getJSONObject("paytm");
            String txnAmount = amount.setScale(2).toPlainString();
            // Paytm's real checksum is made with its own checksum library, and its transaction
            // token is issued by Paytm's Initiate Transaction API. In this stub, checkSum is an
            // HMAC-SHA256 of "orderId|amount" with the merchant key, and paytmToken is an HMAC of
            // the order id alone. Paytm would not accept either value.
            param.put("paytmMID", paytm.getString("mid"))
                    .put("orderID", orderId)
                    .put("custID", "CUST" + student.getString("id"))
                    .put("paytmCHANNEL", paytm.getString("channel"))
                    .put("amount", txnAmount)
                    .put("paytmWEBSITE", paytm.getString("website"))
                    .put("paytmRETAIL", paytm.getString("industry_type"))
                    .put("paytmCallback", server.baseUrl() + "parentapi/PaytmResponse")
                    .put("checkSum", hmac(paytm.getString("merchant_key"), orderId + "|" + txnAmount))
                    .put("paytmToken", hmac(paytm.getString("merchant_key"), orderId))
                    .put("mode", paytm.getString("mode"));
        }
        return success("payment_param", param);
    }

    /** Records the payment of a created order of the student when its signature is right. */
    private static JSONObject razorpayResponse(SchoolServer server, Request request) throws Exception {
        JSONObject order = find(server.data("fees").getJSONArray("orders"), "order_id", request.param("orderID"));
        if (order == null || !order.getString("student_id").equals(request.param("student_id"))
                || !order.getString("status").equals("created")) {
            return answer("no", "Order not found");
        }
        String secret = server.data("fees").getJSONObject("razorpay").getString("key_secret");
        String paymentId = request.param("paymentID");
        if (paymentId == null || !hmac(secret, order.getString("order_id") + "|" + paymentId).equals(request.param("signature"))) {
            order.put("status", "failed");
            return answer("no", "Your payment could not be verified. If your amount was deducted, please contact the school.");
        }
        order.put("status", "paid");
        JSONObject fee = fee(server, order.getString("student_id"), order.getString("class_id"), order.getString("year_id"));
        JSONArray payments = server.data("fees").getJSONArray("payments");
        String installNo = order.getString("install_no");
        payments.put(new JSONObject()
                .put("receipt_no", "R-" + (1001 + payments.length()))
                .put("student_id", order.getString("student_id"))
                .put("class_id", order.getString("class_id"))
                .put("year_id", order.getString("year_id"))
                .put("install_no", installNo)
                .put("amount", order.getString("amount"))
                .put("paid_date", LocalDate.now().format(DATE))
                .put("description", "Class " + fee.getString("class_name") + (installNo.isEmpty() ? " fee" : " instalment " + installNo)
                        + " (" + yearName(server, order.getString("year_id")) + ")"));
        return answer("yes", "Payment successful");
    }

    /**
     * Records Paytm's answer on its order. No Paytm transaction can be confirmed here (the
     * gateway is not served), so no answer marks the fee paid.
     */
    private static JSONObject paytmResponse(SchoolServer server, Request request) throws JSONException {
        JSONObject order = find(server.data("fees").getJSONArray("orders"), "order_id", request.param("ORDERID"));
        if (order == null || !order.getString("status").equals("created")) {
            return answer("no", "Order not found");
        }
        order.put("status", "failed").put("gateway_status", request.param("STATUS"));
        return answer("no", "Your payment failed: " + request.param("RESPMSG"));
    }

    private static JSONObject feeHistory(SchoolServer server, Request request) throws JSONException {
        JSONObject student = child(server, request.param("parent_login_id"), request.param("studentid"));
        if (student == null) {
            return failed("Student not found");
        }
        return success("feehistory", all(server.data("fees").getJSONArray("payments"), "student_id", student.getString("id")));
    }

    /**
     * The dashboards' fee-due message: short while the current year's fee has a balance that is
     * open for paying, else "".
     */
    static String dueMessage(SchoolServer server, JSONObject student) throws JSONException {
        JSONObject fee = find(server.data("fees").getJSONArray("fees"), "student_id", student.getString("id"),
                "year_id", school(server).getString("current_year_id"));
        boolean due = fee != null && fee.getString("can_pay").equals("1")
                && sum(fee.getJSONArray("fee_breakup")).compareTo(sum(payments(server, fee))) > 0;
        return due ? "Fee due" : "";
    }

    private static JSONObject fee(SchoolServer server, String studentId, String classId, String yearId) throws JSONException {
        return find(server.data("fees").getJSONArray("fees"), "student_id", studentId, "class_id", classId, "year_id", yearId);
    }

    /** The payments made on the fee. */
    private static JSONArray payments(SchoolServer server, JSONObject fee) throws JSONException {
        return all(server.data("fees").getJSONArray("payments"), "student_id", fee.getString("student_id"),
                "class_id", fee.getString("class_id"), "year_id", fee.getString("year_id"));
    }

    /** The sum of the items' amounts, decimals as written ("24000.50") kept. */
    private static BigDecimal sum(JSONArray items) throws JSONException {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < items.length(); i++) {
            sum = sum.add(new BigDecimal(items.getJSONObject(i).getString("amount")));
        }
        return sum;
    }

    private static String yearName(SchoolServer server, String yearId) throws JSONException {
        return find(school(server).getJSONArray("years"), "id", yearId).getString("year");
    }

    /** Lower-case hex of the HMAC-SHA256 of the text with the key. */
    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
