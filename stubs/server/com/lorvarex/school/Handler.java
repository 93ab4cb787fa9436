package com.lorvarex.school;

/**
 * One route of the stand-in school server. The reply is a JSONObject or JSONArray (sent as
 * application/json) or a String (sent as text/html).
 */
public interface Handler {
    Object handle(Request request) throws Exception;
}
