package com.ixdarex.android.mult.decode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The string pool of a binary XML file. Indices never move: new strings are appended, so the
 * attribute names at the front keep their resource ids. Read as UTF-8 or UTF-16, written as UTF-16.
 */
public class StringBlock {

    private final List<String> strings = new ArrayList<>();
    private int[] styleOffsets;
    private byte[] styleData;

    /** Reads the pool chunk that starts at {@code start}. */
    StringBlock(ByteBuffer b, int start) {
        int size = b.getInt(start + 4);
        int count = b.getInt(start + 8);
        int styleCount = b.getInt(start + 12);
        // Flag 0x100 in the flags word marks UTF-8 strings.
        boolean utf8 = (b.getInt(start + 16) & 0x100) != 0;
        int stringsStart = start + b.getInt(start + 20);
        int stylesStart = b.getInt(start + 24);
        // The offsets table begins right after the chunk header, whose size is at start + 2.
        int offsets = start + b.getShort(start + 2);
        for (int i = 0; i < count; i++) {
            int p = stringsStart + b.getInt(offsets + i * 4);
            if (utf8) {
                // A UTF-8 entry holds the char count (1 or 2 bytes, skipped), then the byte count;
                // for example, 0x81 0x05 means 261 bytes.
                p += (b.get(p) & 0x80) != 0 ? 2 : 1;
                int n = b.get(p++) & 0xff;
                if ((n & 0x80) != 0) n = ((n & 0x7f) << 8) | (b.get(p++) & 0xff);
                strings.add(new String(b.array(), p, n, StandardCharsets.UTF_8));
            } else {
                // The UTF-16 length is one char, or two when the first has the high bit set; for
                // example, 0x8001 0x0000 means 65536.
                int n = b.getChar(p);
                p += 2;
                if ((n & 0x8000) != 0) {
                    n = ((n & 0x7fff) << 16) | b.getChar(p);
                    p += 2;
                }
                char[] c = new char[n];
                for (int j = 0; j < n; j++) c[j] = b.getChar(p + j * 2);
                strings.add(new String(c));
            }
        }
        // Style offsets follow the string offsets and are kept as read, together with the raw
        // style data.
        styleOffsets = new int[styleCount];
        for (int i = 0; i < styleCount; i++) styleOffsets[i] = b.getInt(offsets + (count + i) * 4);
        styleData = stylesStart == 0 ? new byte[0]
                : Arrays.copyOfRange(b.array(), start + stylesStart, start + size);
    }

    /** Index of {@code s}; appended when the pool does not hold it yet. */
    public int putString(String s) {
        // Linear search that returns the first equal entry.
        int i = strings.indexOf(s);
        return i >= 0 ? i : addString(s);
    }

    /** Appends {@code s} even if the pool holds it already; returns its index. */
    public int addString(String s) {
        strings.add(s);
        return strings.size() - 1;
    }

    /**
     * Replaces in place, so every index pointing here now reads s.
     */
    public void setString(int index, String s) {
        strings.set(index, s);
    }

    /** The string at {@code index}, or null for -1. */
    public String getString(int index) {
        return index < 0 ? null : strings.get(index);
    }

    void write(ByteArrayOutputStream out) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int count = strings.size();
        int[] offsets = new int[count];
        for (int i = 0; i < count; i++) {
            String s = strings.get(i);
            offsets[i] = data.size();
            int n = s.length();
            // Lengths over 0x7fff take two chars: the high half with bit 15 set, then the low 16
            // bits. For example, 40000 becomes 8000 9C40.
            if (n > 0x7fff) AXMLDoc.put(data, 0x8000 | (n >>> 16), 2);
            AXMLDoc.put(data, n, 2);
            for (int j = 0; j < n; j++) AXMLDoc.put(data, s.charAt(j), 2);
            // Each string ends with a 0 char.
            AXMLDoc.put(data, 0, 2);
        }
        while (data.size() % 4 != 0) data.write(0);
        // A 28-byte header, then one 4-byte offset per string and per style.
        int stringsStart = 28 + (count + styleOffsets.length) * 4;
        // The style start stays 0 when there is no style data.
        int stylesStart = styleData.length == 0 ? 0 : stringsStart + data.size();
        AXMLDoc.put(out, 0x001c0001, 4);
        AXMLDoc.put(out, stringsStart + data.size() + styleData.length, 4);
        AXMLDoc.put(out, count, 4);
        AXMLDoc.put(out, styleOffsets.length, 4);
        // Flags 0: always written as UTF-16, whatever was read.
        AXMLDoc.put(out, 0, 4);
        AXMLDoc.put(out, stringsStart, 4);
        AXMLDoc.put(out, stylesStart, 4);
        for (int o : offsets) AXMLDoc.put(out, o, 4);
        for (int o : styleOffsets) AXMLDoc.put(out, o, 4);
        out.write(data.toByteArray(), 0, data.size());
        out.write(styleData, 0, styleData.length);
    }
}
