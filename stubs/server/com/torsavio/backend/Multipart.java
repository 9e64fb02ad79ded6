/*
 * Plain stand-in for the app's server (the real one can't be had): reads a multipart/form-data
 * request body (the app's stm/upLoadFile) into its parts.
 */
package com.torsavio.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    static final class Part {
        String name;
        /** null for a plain form field. */
        String filename;
        byte[] data;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    static List<Part> parse(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher b = BOUNDARY.matcher(contentType != null ? contentType : "");
        if (!b.find())
            return parts;
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0)
                break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            Matcher name = NAME.matcher(headers);
            part.name = name.find() ? name.group(1) : "";
            Matcher filename = FILENAME.matcher(headers);
            part.filename = filename.find() ? filename.group(1) : null;
            part.data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            parts.add(part);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
