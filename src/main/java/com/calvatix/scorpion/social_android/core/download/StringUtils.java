/*
 * Static helpers that cut a URL down to its scheme and host and turn byte counts into readable
 * sizes.
 */
package com.calvatix.scorpion.social_android.core.download;

import java.text.DecimalFormat;

//对字符串、文件大小的处理
public class StringUtils {

    /**
     * Extracts host part from the given URL. Note: It expects a valid URL.
     */
    //从url中取出协议和主机部分（含结尾的/），如 http://host.example/
    public static String extractHost(String url) {
        String PROTOCOL = "";
        int protocolEndIndex = url.indexOf("://");

        if (-1 != protocolEndIndex) {
            PROTOCOL = url.substring(0, protocolEndIndex + 3);
            url = url.substring(protocolEndIndex + 3);
        }

        int pathIndex = url.indexOf("/");
        if (-1 != pathIndex) {
            url = url.substring(0, pathIndex + 1);
        }

        return PROTOCOL + url;
    }

    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("###.00");
        if (size < 1024) {
            return size + "bytes";
        } else if (size < 1024 * 1024) {
            float kbsize = size / 1024f;
            return df.format(kbsize) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            float mbsize = size / 1024f / 1024f;
            return df.format(mbsize) + "MB";
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            float gbsize = size / 1024f / 1024f / 1024f;
            return df.format(gbsize) + "GB";
        }
        return "error";
    }
}
