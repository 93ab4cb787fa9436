package com.lorvarex.school;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request to the stand-in school server. The query string, a form-encoded body and the fields
 * of a multipart body all land in param(); the file parts of a multipart body in files().
 */
public class Request {

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("[;\\s]filename=\"([^\"]*)\"");

    private final Map<String, String> mParams = new HashMap<>();
    private final Map<String, List<Upload>> mFiles = new HashMap<>();

    Request(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        addForm(query == null ? "" : query);

        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            addMultipart(body, boundary(type));
        } else {
            addForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The value of a param, or null if the request has none of that name. */
    public String param(String name) {
        return mParams.get(name);
    }

    /** The files uploaded under a multipart field, empty if none. */
    public List<Upload> files(String field) {
        List<Upload> files = mFiles.get(field);
        return files == null ? Collections.<Upload>emptyList() : files;
    }

    private void addForm(String form) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            mParams.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String boundary(String type) {
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        int end = boundary.indexOf(';');
        if (end >= 0) {
            boundary = boundary.substring(0, end);
        }
        return boundary.trim().replace("\"", "");
    }

    /**
     * Each part follows a CRLF, "--" and the boundary, then its headers up to a blank line; the
     * last boundary is followed by "--".
     */
    private void addMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The body opens with "--boundary" without a CRLF before it.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);

        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(data, blankLine, start);
            int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + blankLine.length);
            if (next < 0) {
                break;
            }
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headersEnd + blankLine.length, next);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            if (name.find()) {
                if (fileName.find()) {
                    List<Upload> files = mFiles.get(name.group(1));
                    if (files == null) {
                        files = new ArrayList<>();
                        mFiles.put(name.group(1), files);
                    }
                    files.add(new Upload(fileName.group(1), content));
                } else {
                    mParams.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
