/*
 * Uploads text parameters and files as one multipart body built with Apache's
 * MultipartEntityBuilder in browser-compatible mode with UTF-8. The entity is built once, on the
 * first call to buildMultipartEntity or getBody, and written into a byte array that Volley sends.
 * With a progress listener the write goes through CountingOutputStream, which reports the bytes
 * written so far and a percent based on the total file size. The boundary-carrying Content-Type is
 * returned only when postType is MULTIMART and the entity has already been built.
 */
package com.quavetor.android.androidlibrary.net;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyLog;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.CharsetUtils;

public class MultipartRequest<T> extends HttpRequest<T> {
    /**
     * Keyed by part name; setting the same name again replaces the earlier file.
     */
    private final Map<String, File> files = new HashMap<>();
    private MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
    /**
     * Null until built; once set, further calls do not rebuild, so params or files added later are
     * not sent.
     */
    private HttpEntity requestEntity;

    /**
     * Sum of the file sizes, used as the base of the progress percent.
     */
    private long fileLength = 0;
    private final MultipartProgressListener multipartProgressListener;

    /**
     * POST request; the listener serves as both success and error listener.
     */
    public MultipartRequest(String url, HttpServiceListener<T> listener, MultipartProgressListener multipartProgressListener) {
        super(url, listener);
        this.multipartProgressListener = multipartProgressListener;

        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            // UTF-8 is applied to part headers such as field and file names.
            entityBuilder.setCharset(CharsetUtils.get("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public MultipartRequest(String url, HttpServiceListener<T> listener) {
        this(url, listener, null);
    }

    /**
     * Null values are skipped. Array values must be String[] and are sent as "[a, b]". fileLength
     * adds only the sizes of the files, not the text parts. The entity is built once, so a retry
     * sends the same parts again rather than adding them to the builder a second time.
     */
    public void buildMultipartEntity() {
        if (requestEntity != null) {
            return;
        }
        ContentType contentType = ContentType.create("text/plain", "UTF-8");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }

            if (value.getClass().isArray()) {
                entityBuilder.addTextBody(entry.getKey(), Arrays.toString((String[]) value), contentType);
            } else {
                entityBuilder.addTextBody(entry.getKey(), value.toString(), contentType);
            }
        }

        for (Map.Entry<String, File> entry : files.entrySet()) {
            entityBuilder.addBinaryBody(entry.getKey(), entry.getValue());

            // File.length() gives 0 for a file that does not exist.
            fileLength += entry.getValue().length();
        }

        requestEntity = entityBuilder.build();
    }

    @Override
    public String getBodyContentType() {
        String contentType = null;
        if (postType.equals(PostType.MULTIMART) && requestEntity != null) {
            contentType = requestEntity.getContentType().getValue();
        } else {
            contentType = super.getBodyContentType();
        }
        return contentType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Builds the entity on the first call only.
        buildMultipartEntity();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (multipartProgressListener != null) {
                // The counter sees every byte of the body, boundaries and text parts included,
                // while the percent divides by file bytes alone.
                requestEntity.writeTo(new CountingOutputStream(bos, fileLength, multipartProgressListener));
            } else {
                requestEntity.writeTo(bos);
            }
        } catch (IOException e) {
            // After an IOException the bytes written so far are returned.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }

        return bos.toByteArray();
    }

    /**
     * Null until buildMultipartEntity or getBody has run.
     */
    public HttpEntity getRequestEntity() {
        return requestEntity;
    }

    public void setFile(String name, File file) {
        files.put(name, file);
    }

    public void setFiles(Map<String, File> files) {
        this.files.putAll(files);
    }

    public interface MultipartProgressListener {
        /**
         * currentLength is the byte count written so far; percent is an integer.
         */
        void transferred(long currentLength, int percent);
    }

    /**
     * Filter stream 获取写入长度
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private long fileLength;
        private long transferred;
        private final MultipartProgressListener progListener;

        public CountingOutputStream(final OutputStream out, long fileLength, final MultipartProgressListener listener) {
            super(out);
            this.fileLength = fileLength;
            this.progListener = listener;
            transferred = 0;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Bytes are written before counting, so the listener hears only of bytes the wrapped
            // stream accepted.
            out.write(buffer, offset, length);
            if (progListener != null) {
                transferred += length;
                // Integer division truncates: 333 bytes of 1000 gives 33; a fileLength of 0 always
                // reports 100.
                int progress = fileLength > 0 ? (int) (transferred * 100 / fileLength) : 100;
                progListener.transferred(transferred, progress);
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
            // Same counting for single-byte writes, one call to the listener per byte.
            out.write(oneByte);
            if (progListener != null) {
                transferred += 1;
                int progress = fileLength > 0 ? (int) (transferred * 100 / fileLength) : 100;
                progListener.transferred(transferred, progress);
            }
        }
    }
}
