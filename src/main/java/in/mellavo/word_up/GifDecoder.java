/*
 * Turns a whole GIF byte stream into a list of full-size ARGB bitmaps, one per image block. read
 * buffers the stream into data, then parse walks the blocks, with pos as one cursor shared by
 * every read helper. Each image is LZW-decoded and drawn on one shared canvas after the previous
 * image's disposal is undone, and the canvas is then copied into a new Bitmap. Reading past the
 * end of data throws, and read reports that as a format error.
 */
package in.mellavo.word_up;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Decodes a GIF (87a/89a) into its frames, each one the whole logical screen as it looks once that
 * frame is drawn: global and local colour tables, LZW image data, interlaced rows, the
 * transparent index and the disposal methods of the graphic control extension (none/keep,
 * restore to background, which is drawn transparent, and restore to previous).
 */
public class GifDecoder {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;
    /**
     * GIF's LZW codes are at most 12 bits wide, so the code table never holds more than 4096
     * entries.
     */
    private static final int MAX_CODES = 4096;

    private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
    /**
     * The whole file, held only while read runs; pos is the index of the next unread byte.
     */
    private byte[] data;
    private int pos;
    private int width;
    private int height;
    private int[] globalTable;
    /**
     * The logical screen, one ARGB int per pixel, row by row. 0 is fully transparent, and every
     * file starts from an all-zero canvas.
     */
    private int[] canvas;
    // graphic control extension of the next image, and what the last image left to undo
    private int dispose;
    /**
     * transparency and transIndex come from the graphic control extension and apply to the next
     * image only; readImage resets them.
     */
    private boolean transparency;
    private int transIndex;
    private int lastDispose;
    /**
     * {x, y, w, h} of the last image, which disposal 2 clears.
     */
    private int[] lastRect;
    /**
     * A copy of the canvas taken before the last image was drawn, kept only when that image asked
     * for disposal 3.
     */
    private int[] beforeLast;

    public GifDecoder() {
    }

    /**
     * Reads and closes the stream. STATUS_OK when the whole file decoded; on STATUS_FORMAT_ERROR
     * the frames decoded before the fault are kept.
     */
    public int read(InputStream is) {
        frames.clear();
        if (is == null) {
            return STATUS_OPEN_ERROR;
        }
        try {
            // Buffering the whole stream first lets the parser index freely; a truncated file then
            // fails as an index error inside parse.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = is.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            data = bytes.toByteArray();
        } catch (IOException e) {
            return STATUS_OPEN_ERROR;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
        try {
            return parse();
        } catch (RuntimeException e) {
            // truncated or malformed data
            return STATUS_FORMAT_ERROR;
        } finally {
            data = null;
            canvas = null;
            beforeLast = null;
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * The n-th frame, or null when there is none.
     */
    public Bitmap getFrame(int n) {
        if (n < 0 || n >= frames.size()) {
            return null;
        }
        return frames.get(n);
    }

    private int parse() {
        pos = 0;
        // A file shorter than 6 bytes throws here and becomes STATUS_FORMAT_ERROR in read.
        String id = new String(data, 0, 6, java.nio.charset.StandardCharsets.US_ASCII);
        if (!id.equals("GIF87a") && !id.equals("GIF89a")) {
            return STATUS_FORMAT_ERROR;
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        pos += 2; // background colour index, pixel aspect ratio
        if (width <= 0 || height <= 0) {
            return STATUS_FORMAT_ERROR;
        }
        // The table size is 2 shifted left by the low three bits: 0 gives 2 colours, 7 gives 256.
        globalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;
        canvas = new int[width * height];
        dispose = 0;
        transparency = false;
        lastDispose = 0;
        lastRect = null;
        // 0x2C starts an image and 0x21 an extension (0xF9 marks graphic control); 0x3B ends the
        // file, and any other byte is a format error.
        while (true) {
            int code = readByte();
            if (code == 0x2C) {
                if (!readImage()) {
                    return STATUS_FORMAT_ERROR;
                }
            } else if (code == 0x21) {
                int label = readByte();
                if (label == 0xF9) {
                    readGraphicControl();
                } else {
                    skipBlocks();
                }
            } else if (code == 0x3B) {
                return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
            } else {
                return STATUS_FORMAT_ERROR;
            }
        }
    }

    private void readGraphicControl() {
        readByte(); // block size, 4
        int packed = readByte();
        // e.g. packed 0x09 gives dispose 2 with transparency on.
        dispose = (packed & 0x1C) >> 2;
        transparency = (packed & 1) != 0;
        readShort(); // delay, in 1/100 s
        transIndex = readByte();
        skipBlocks();
    }

    private boolean readImage() {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        boolean interlace = (packed & 0x40) != 0;
        int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
        if (table == null) {
            return false;
        }
        // The transparent index is set to 0 in a copy, so the shared global table keeps its
        // colour. Every table colour has alpha 0xFF, so 0 can only mean transparent.
        if (transparency && transIndex < table.length) {
            table = Arrays.copyOf(table, table.length);
            table[transIndex] = 0;
        }
        int npix = iw * ih;
        byte[] pixels = new byte[npix];
        int decoded = decodeLzw(pixels);

        // undo what the previous image asked for
        if (lastDispose == 2 && lastRect != null) {
            // Disposal is applied only now, just before the next image draws, so the previous
            // frame's bitmap still shows that image; its rectangle turns transparent.
            fillRect(lastRect, 0);
        } else if (lastDispose == 3 && beforeLast != null) {
            System.arraycopy(beforeLast, 0, canvas, 0, canvas.length);
        }
        // Saved before drawing, so that disposal 3 on the next image restores the canvas without
        // this image.
        beforeLast = dispose == 3 ? canvas.clone() : null;

        // Interlaced rows arrive in four passes: every 8th from 0, every 8th from 4, every 4th
        // from 2, every 2nd from 1. With ih 10 the rows land at y 0, 8, 4, 2, 6, 1, 3, 5, 7, 9,
        // and the while loop skips passes that have no rows left.
        int pass = 1;
        int inc = 8;
        int line = 0;
        for (int row = 0; row < ih; row++) {
            int y = row;
            if (interlace) {
                while (line >= ih) {
                    pass++;
                    if (pass == 2) {
                        line = 4;
                    } else if (pass == 3) {
                        line = 2;
                        inc = 4;
                    } else {
                        line = 1;
                        inc = 2;
                    }
                }
                y = line;
                line += inc;
            }
            int cy = iy + y;
            if (cy >= height) {
                continue;
            }
            for (int x = 0; x < iw; x++) {
                int i = row * iw + x;
                int cx = ix + x;
                // Pixels the LZW data did not reach, and columns past the screen, leave the canvas
                // as it was.
                if (i >= decoded || cx >= width) {
                    continue;
                }
                int index = pixels[i] & 0xFF;
                int color = index < table.length ? table[index] : 0;
                // Transparent pixels and indices beyond the table leave the canvas pixel
                // unchanged.
                if (color != 0) {
                    canvas[cy * width + cx] = color;
                }
            }
        }
        // createBitmap copies the int array, so later drawing on canvas does not change frames
        // already added.
        frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));

        lastDispose = dispose;
        lastRect = new int[] {ix, iy, iw, ih};
        dispose = 0;
        transparency = false;
        return true;
    }

    /**
     * Decodes the image's LZW data into colour indices; returns how many pixels it held.
     */
    private int decodeLzw(byte[] pixels) {
        // All sub-blocks are read next even when the size is rejected, so pos always ends after
        // the image data.
        int dataSize = readByte();
        byte[] block = readBlocks();
        if (dataSize < 1 || dataSize > 11) {
            return 0;
        }
        // e.g. dataSize 8 gives clear 256, end 257 and first free code 258, and codes start 9 bits
        // wide with mask 511.
        int clear = 1 << dataSize;
        int eoi = clear + 1;
        int available = clear + 2;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int oldCode = -1;
        int first = 0;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        int datum = 0;
        int bits = 0;
        int bi = 0;
        int top = 0;
        int pi = 0;
        // Each pass of the loop either refills the bit buffer, reads one code onto the stack, or
        // pops one pixel. A code's string is pushed last character first, so popping gives it in
        // order.
        while (pi < pixels.length) {
            if (top == 0) {
                if (bits < codeSize) {
                    if (bi >= block.length) {
                        break;
                    }
                    datum |= (block[bi++] & 0xFF) << bits;
                    bits += 8;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The end code, or a code beyond the next free one, stops decoding; the pixels
                // read so far are kept.
                if (code == eoi || code > available) {
                    break;
                }
                if (oldCode == -1) {
                    if (code >= clear) {
                        break;
                    }
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code equal to the next free entry is not yet defined. Its string is oldCode's
                // string plus that string's first character, which is pushed here as first.
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xFF;
                stack[top++] = (byte) first;
                if (available < MAX_CODES) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    // When the next free code reaches a power of two, codes grow one bit wider: at
                    // 512 with mask 511, codeSize becomes 10 and mask 1023. At 4096 the width
                    // stays 12 and no more entries are added.
                    if ((available & codeMask) == 0 && available < MAX_CODES) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
            }
            pixels[pi++] = stack[--top];
        }
        return pi;
    }

    private void fillRect(int[] rect, int color) {
        for (int y = rect[1]; y < rect[1] + rect[3] && y < height; y++) {
            for (int x = rect[0]; x < rect[0] + rect[2] && x < width; x++) {
                canvas[y * width + x] = color;
            }
        }
    }

    private int[] readColorTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            int r = readByte();
            int g = readByte();
            int b = readByte();
            table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private byte[] readBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        while ((size = readByte()) > 0) {
            // A sub-block that runs past the end copies what is left; pos then points beyond data,
            // and the next readByte throws.
            out.write(data, pos, Math.min(size, data.length - pos));
            pos += size;
        }
        return out.toByteArray();
    }

    private void skipBlocks() {
        int size;
        while ((size = readByte()) > 0) {
            pos += size;
        }
    }

    /**
     * Past the end of data this throws ArrayIndexOutOfBoundsException, which read reports as
     * STATUS_FORMAT_ERROR.
     */
    private int readByte() {
        return data[pos++] & 0xFF;
    }

    private int readShort() {
        // Low byte first: bytes 0x2C 0x01 give 300.
        return readByte() | (readByte() << 8);
    }
}
