/*
 * Stream helpers: closing an input stream while ignoring null and close failures, and writing a
 * string map to a file in one pass.
 */
package com.norlezo.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 流操作工具类
 */
public class IOUtils {

    public static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 以 key=value| 的格式写入文件, 与 FileUtils 的读取格式一致
     *
     * @return 是否写入成功
     */
    public static boolean writeMapByOs(Map<String, String> map, File file) {
        // Example: {a=1, b=2} becomes "a=1|b=2|", with a trailing separator. A null value is
        // written as "null", and an empty map gives an empty file.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("|");
        }
        FileOutputStream fos = null;
        try {
            // Replaces any existing content of the file, and the bytes use the platform default
            // charset.
            fos = new FileOutputStream(file);
            fos.write(builder.toString().getBytes());
            return true;
        } catch (IOException e) {
            Utils.logE("writeMapByOs exception " + e.getMessage());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
