/*
 * Builds a multipart/form-data request body in memory. addFile queues files, and toEntity then
 * writes each text field as its own part, each queued file as an octet-stream part, and finally
 * the closing boundary. The result is a ByteArrayEntity whose content type carries the boundary.
 */
package com.fenvetix.cashier.net;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data body: the form fields, then the files.
 */
public class MultipartBody {
    /**
     * Fixed per instance, so every toEntity call on one body uses the same boundary.
     */
    private final String boundary = "----FenvetixBoundary" + System.currentTimeMillis();
    private final List<Object[]> files = new ArrayList<Object[]>();

    public void addFile(String name, String fileName, byte[] data) {
        files.add(new Object[]{name, fileName, data});
    }

    public ByteArrayEntity toEntity(List<? extends NameValuePair> fields) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (NameValuePair field : fields) {
            // A null field value is sent as an empty part.
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getName()
                    + "\"\r\n\r\n" + (field.getValue() == null ? "" : field.getValue()) + "\r\n");
        }
        for (Object[] file : files) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file[0]
                    + "\"; filename=\"" + file[1] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // The file bytes go out unchanged; only the part headers pass through write.
            out.write((byte[]) file[2]);
            write(out, "\r\n");
        }
        // The closing delimiter is the boundary followed by two dashes.
        write(out, "--" + boundary + "--\r\n");
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Headers and field values are encoded as UTF-8.
        out.write(text.getBytes("UTF-8"));
    }
}
