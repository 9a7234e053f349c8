/*
 * start runs convert on a new thread. convert reads and scales frames through
 * MediaMetadataRetriever, which fills the first half of the progress. It then writes the header,
 * one frame per bitmap and the trailer, which fills the second half. writeFrame turns each pixel
 * into a 3-3-2 colour index and hands the indexes to writeLzw, which packs its codes bit by bit
 * through emit.
 */
package com.jb.zcamera.av.edit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a looping GIF of a short video: frames taken every {@value #FRAME_MS} ms (at most
 * {@value #MAX_FRAMES}), no larger than {@value #MAX_SIDE} pixels, each in a fixed 256-colour
 * palette. The work runs on a thread of its own; the callback is told from there.
 */
public class GifConverter {

    /** Told how the conversion goes; called on the converter's thread. */
    public interface Callback {
        /**
         * Runs from 0 to 1: the first half while frames are read, the second while they are
         * written.
         */
        void onProgress(float progress);

        void onSuccess(File file);

        void onFailed(File file);
    }

    private static final int FRAME_MS = 100;
    private static final int MAX_FRAMES = 60;
    private static final int MAX_SIDE = 320;

    private final File source;
    private final File output;
    private final Callback callback;

    public GifConverter(File source, File output, Callback callback) {
        this.source = source;
        this.output = output;
        this.callback = callback;
    }

    public void start() {
        new Thread("GifConverter") {
            @Override
            public void run() {
                boolean ok;
                // An exception or OutOfMemoryError from convert counts as failure, so the callback
                // hears one of onSuccess or onFailed.
                try {
                    ok = convert();
                } catch (Exception | OutOfMemoryError e) {
                    ok = false;
                }
                if (ok) {
                    callback.onSuccess(output);
                } else {
                    callback.onFailed(output);
                }
            }
        }.start();
    }

    private boolean convert() throws IOException {
        List<Bitmap> frames = new ArrayList<Bitmap>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source.getPath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration is in milliseconds; a missing value counts as zero.
            long duration = value == null ? 0 : Long.parseLong(value);
            // Clamped to 1..60: 2,350 ms gives 23 frames, 10 s gives 60, and under 100 ms or
            // unknown gives 1.
            int count = (int) Math.max(1, Math.min(MAX_FRAMES, duration / FRAME_MS));
            for (int i = 0; i < count; i++) {
                // The time is in microseconds, so frame i is taken at i × 100,000 µs, nearest
                // frame rather than key frame.
                Bitmap frame = retriever.getFrameAtTime(i * FRAME_MS * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame != null) {
                    frames.add(scale(frame));
                }
                callback.onProgress(0.5f * (i + 1) / count);
            }
        } finally {
            retriever.release();
        }
        // When no frame could be read, no file is written and the call fails.
        if (frames.isEmpty()) {
            return false;
        }
        int width = frames.get(0).getWidth();
        int height = frames.get(0).getHeight();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(output))) {
            writeHeader(out, width, height);
            for (int i = 0; i < frames.size(); i++) {
                writeFrame(out, frames.get(i), width, height);
                callback.onProgress(0.5f + 0.5f * (i + 1) / frames.size());
            }
            // 0x3B is the GIF trailer.
            out.write(0x3B);
        }
        return true;
    }

    /**
     * Keeps the aspect ratio with the longer side at 320: 1280x720 gives ratio 0.25, hence
     * 320x180. The source bitmap is recycled, so only the returned one may be used.
     */
    private static Bitmap scale(Bitmap frame) {
        int longer = Math.max(frame.getWidth(), frame.getHeight());
        if (longer <= MAX_SIDE) {
            return frame;
        }
        float ratio = MAX_SIDE / (float) longer;
        Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * ratio)),
                Math.max(1, Math.round(frame.getHeight() * ratio)), true);
        frame.recycle();
        return scaled;
    }

    /** "GIF89a", the screen size, no global colours, and the loop-forever extension. */
    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // Sub-block of 3 bytes: id 1 and loop count 0 (repeat forever), then the block terminator.
        out.write(new byte[]{3, 1, 0, 0, 0});
    }

    /** One frame: its delay, its place, the 3-3-2 palette and its LZW-packed colour indexes. */
    private static void writeFrame(OutputStream out, Bitmap frame, int width, int height) throws IOException {
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        // The delay is in hundredths of a second, so 100 ms becomes 10.
        writeShort(out, FRAME_MS / 10);
        out.write(0);
        out.write(0);
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        // 0x87 sets the local colour table flag and size field 7, which means 2^(7+1) = 256
        // three-byte entries.
        out.write(0x87);
        // Index bits 7-5 give red, 4-2 give green and 1-0 give blue, each stretched to 0..255:
        // entry 241 is 255, 145, 85.
        for (int i = 0; i < 256; i++) {
            out.write(((i >> 5) & 7) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        int w = Math.min(width, frame.getWidth());
        int h = Math.min(height, frame.getHeight());
        // The stride is the screen width. Pixels that a smaller frame leaves uncovered stay 0 and
        // become index 0, black.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, w, h);
        byte[] indexes = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Keeps the top 3 bits of red and green and the top 2 of blue: 0xFF8040 gives 7<<5 |
            // 4<<2 | 1 = 241.
            indexes[i] = (byte) ((((c >> 16) & 0xFF) >> 5) << 5 | (((c >> 8) & 0xFF) >> 5) << 2 | (c & 0xFF) >> 6);
        }
        out.write(8);
        writeLzw(out, indexes);
        out.write(0);
    }

    /** GIF's variable-width LZW of 8-bit indexes, in sub-blocks of at most 255 bytes. */
    private static void writeLzw(OutputStream out, byte[] data) throws IOException {
        // Codes 0-255 are the indexes themselves, 256 resets the table, 257 ends the data, and new
        // strings take 258 onwards.
        final int clear = 256;
        final int end = 257;
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        java.util.HashMap<Integer, Integer> table = new java.util.HashMap<Integer, Integer>();
        int codeSize = 9;
        int next = 258;
        int[] state = {0, 0};
        // A leading clear code makes the decoder start with a fresh table.
        state = emit(packed, state, clear, codeSize);
        int prefix = data.length == 0 ? -1 : data[0] & 0xFF;
        for (int i = 1; i < data.length; i++) {
            int c = data[i] & 0xFF;
            // The current string's code followed by the next byte; codes stay below 4096, so the
            // key fits in 20 bits.
            int key = (prefix << 8) | c;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            state = emit(packed, state, prefix, codeSize);
            // While the table has room, the new string is added and codes widen once next passes
            // the width's range, e.g. at 513 they go from 9 to 10 bits, up to 12.
            if (next < 4096) {
                table.put(key, next++);
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                // Once the table is full, a clear code restarts it with 9-bit codes.
                state = emit(packed, state, clear, codeSize);
                table.clear();
                next = 258;
                codeSize = 9;
            }
            prefix = c;
        }
        // Flushes the last string; prefix is -1 only for empty data.
        if (prefix >= 0) {
            state = emit(packed, state, prefix, codeSize);
            if (next >= (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
        }
        // The end code, then any leftover bits padded into a last byte.
        state = emit(packed, state, end, codeSize);
        if (state[1] > 0) {
            packed.write(state[0] & 0xFF);
        }
        byte[] bytes = packed.toByteArray();
        // Length-prefixed sub-blocks: 600 packed bytes are written as 255, 255 and 90.
        for (int i = 0; i < bytes.length; i += 255) {
            int len = Math.min(255, bytes.length - i);
            out.write(len);
            out.write(bytes, i, len);
        }
    }

    /**
     * Appends the code's bits least-significant first after the pending bits, writes whole bytes
     * and returns the remainder. Clear 256 at 9 bits from empty writes 0x00 and keeps 1 bit of
     * value 1.
     */
    private static int[] emit(ByteArrayOutputStream out, int[] state, int code, int size) {
        int buffer = state[0] | (code << state[1]);
        int count = state[1] + size;
        while (count >= 8) {
            out.write(buffer & 0xFF);
            buffer >>>= 8;
            count -= 8;
        }
        return new int[]{buffer, count};
    }

    /**
     * A little-endian 16-bit value, as GIF stores all sizes.
     */
    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
