/*
 * Wraps an OkHttp response body so that each read reports cumulative progress to a listener, while
 * content type and length come from the wrapped body.
 */
package com.calvatix.scorpion.social_android.core.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DownloadProgressResponseBody extends ResponseBody {

    private ResponseBody responseBody;
    private DownloadProgressListener progressListener;
    private BufferedSource bufferedSource;

    public DownloadProgressResponseBody(ResponseBody responseBody,
                                        DownloadProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();   //总长度
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built once and cached, so repeated source() calls share one byte
        // count instead of starting it again.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapWithProgress(responseBody.source()));
        }
        return bufferedSource;
    }



    private Source wrapWithProgress(Source source) {
        return new ForwardingSource(source) {
            long bytesRead = 0L;


            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesReadThisTime = super.read(sink, byteCount);  //本次读取的字节数
                // A read of -1 marks the end of the stream: the count stays unchanged and done
                // becomes true. For example, reads of 8192, 8192 and -1 report (8192, false),
                // (16384, false) and (16384, true).
                bytesRead += bytesReadThisTime != -1 ? bytesReadThisTime : 0;
                if (progressListener != null) {
                    progressListener.onProgress(bytesRead,
                            responseBody.contentLength(),
                            bytesReadThisTime == -1);
                }
                return bytesReadThisTime;
            }
        };
    }


}
