package com.jb.gosms.gif;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the GIF library's helpers: tells a GIF file by its "GIF8" header.
 */
public class GifUtils {

    public static boolean isGifFile(String path) {
        if (path == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] head = new byte[4];
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return path.toLowerCase().endsWith(".gif");
        }
    }
}
