/*
 * Calls must come in order: the constructor opens the connection and writes the part header at
 * once, writeLine may follow any number of times, and finish must be called exactly once to end
 * the body, read the answer and disconnect. The part is named data and declared as JSON in the
 * given charset.
 */
package com.torraria.maktechserve.makshoppe.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** A multipart/form-data POST: each written line goes into its one part; finish() sends it and returns the answer's lines. */
public final class MultipartRequest {
    /**
     * Built once when the class loads, so every request in the process uses the same boundary.
     */
    private static final String BOUNDARY = "----makshoppe" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream output;

    public MultipartRequest(String url, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // getOutputStream fixes the request headers, so all of them are set before it.
        output = connection.getOutputStream();
        write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"data\"\r\n"
                + "Content-Type: application/json; charset=" + charset + "\r\n\r\n");
    }

    public void writeLine(String line) throws IOException {
        write(line + "\r\n");
    }

    public List<String> finish() throws IOException {
        try {
            // The CRLF that writeLine ends each line with also serves as the line break required
            // before this closing delimiter.
            write("--" + BOUNDARY + "--\r\n");
            output.close();
            List<String> lines = new ArrayList<>();
            // A non-200 status gives an empty list, the same as a 200 with no body.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
                reader.close();
            }
            return lines;
        } finally {
            connection.disconnect();
        }
    }

    private void write(String text) throws IOException {
        output.write(text.getBytes(charset));
    }
}
