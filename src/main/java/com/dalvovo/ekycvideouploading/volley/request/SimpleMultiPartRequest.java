/*
 * Builds a multipart/form-data body in memory: every text part in the order added, then every file
 * part, each opened by a random boundary that also appears in the Content-Type header. getBody
 * reads each file completely into one byte array, so the whole upload is held in memory at once.
 * The reply is decoded as a string by StringRequest, and RequestQueueManager's network stack reads
 * the progress listener when it writes this body to the connection.
 */
package com.dalvovo.ekycvideouploading.volley.request;

import com.dalvovo.ekycvideouploading.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data request: text parts added with addMultipartParam and file parts added
 * with addFile, in the order they were added. The reply body is handed over as a string. The
 * progress listener hears how much of the body has been written to the connection.
 */
public class SimpleMultiPartRequest extends StringRequest {
    private static final String LINE_END = "\r\n";

    /**
     * New for each request, with the UUID's dashes removed; getBodyContentType and getBody both
     * read this one value, so the header and the body delimiters match.
     */
    private final String boundary = "----EkycFormBoundary" + UUID.randomUUID().toString().replace("-", "");
    /**
     * Maps a part name to {contentType, value}; LinkedHashMap keeps insertion order, and adding a
     * name again replaces its value but keeps its first position.
     */
    private final Map<String, String[]> multipartParams = new LinkedHashMap<>();
    /**
     * Maps a part name to a file path, with the same ordering and duplicate rule as the text
     * parts.
     */
    private final Map<String, String> fileUploads = new LinkedHashMap<>();
    private Response.ProgressListener progressListener;

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Adds a text part named name, sent with the given content type.
     */
    public SimpleMultiPartRequest addMultipartParam(String name, String contentType, String value) {
        // Returns this, so several parts can be added in one chained expression.
        multipartParams.put(name, new String[]{contentType, value});
        return this;
    }

    /**
     * Adds the file at filePath as a part named name.
     */
    public SimpleMultiPartRequest addFile(String name, String filePath) {
        fileUploads.put(name, filePath);
        return this;
    }

    public void setOnProgressListener(Response.ProgressListener listener) {
        this.progressListener = listener;
    }

    public Response.ProgressListener getOnProgressListener() {
        return progressListener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String[]> param : multipartParams.entrySet()) {
                String contentType = param.getValue()[0];
                String value = param.getValue()[1];
                writeText(body, "--" + boundary + LINE_END);
                writeText(body, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END);
                writeText(body, "Content-Type: " + contentType + "; charset=UTF-8" + LINE_END + LINE_END);
                // A null value is sent as an empty part rather than failing.
                writeText(body, (value == null ? "" : value) + LINE_END);
            }
            for (Map.Entry<String, String> upload : fileUploads.entrySet()) {
                File file = new File(upload.getValue());
                // Guessed from the file name's extension; when nothing matches, the part is
                // labelled application/octet-stream.
                String fileType = URLConnection.guessContentTypeFromName(file.getName());
                writeText(body, "--" + boundary + LINE_END);
                writeText(body, "Content-Disposition: form-data; name=\"" + upload.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                writeText(body, "Content-Type: " + (fileType == null ? "application/octet-stream" : fileType) + LINE_END + LINE_END);
                // try-with-resources closes the file even when a read fails part way.
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        body.write(buffer, 0, read);
                    }
                }
                writeText(body, LINE_END);
            }
            // The closing delimiter ends with "--"; it is written even when no parts were added,
            // giving a body of just that line.
            writeText(body, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            // getBody declares no IOException, so a missing or unreadable file surfaces as this
            // unchecked exception.
            throw new IllegalStateException("Cannot read the file to upload", e);
        }
        return body.toByteArray();
    }

    /**
     * ByteArrayOutputStream.write(byte[], int, int) throws no IOException, so this helper needs no
     * try block.
     */
    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
