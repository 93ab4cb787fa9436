package com.lorvarex.school;

/**
 * A file part of a multipart request to the stand-in school server.
 */
public class Upload {
    public final String fileName;
    public final byte[] bytes;

    public Upload(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.bytes = bytes;
    }
}
