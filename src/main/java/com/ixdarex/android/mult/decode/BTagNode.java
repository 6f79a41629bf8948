package com.ixdarex.android.mult.decode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * An element. Names and string values are string pool indices; -1 means none. The namespace
 * chunks that open before and close after the element are kept with it.
 */
public class BTagNode extends BXMLNode {

    /**
     * Attribute data type of a string value, as set by Attribute.setString.
     */
    public static final int TYPE_STRING = 3;

    private final int ns;
    private final int name;
    private int line;
    private int comment = -1;
    int endLine;
    private int idIndex;
    private int classIndex;
    private int styleIndex;
    final List<Attribute> attrs = new ArrayList<>();
    final List<byte[]> nsStarts = new ArrayList<>();
    final List<byte[]> nsEnds = new ArrayList<>();

    public BTagNode(int namespaceIndex, int nameIndex) {
        ns = namespaceIndex;
        name = nameIndex;
    }

    /** Reads the start element chunk at {@code p}. */
    BTagNode(ByteBuffer b, int p) {
        // Line is at 8, comment at 12, namespace at 16 and name at 20. Attribute start (counted
        // from 16), size and count are at 24, 26 and 28, then the id, class and style indices.
        this(b.getInt(p + 16), b.getInt(p + 20));
        line = b.getInt(p + 8);
        comment = b.getInt(p + 12);
        int first = p + 16 + b.getChar(p + 24);
        int step = b.getChar(p + 26);
        int count = b.getChar(p + 28);
        idIndex = b.getChar(p + 30);
        classIndex = b.getChar(p + 32);
        styleIndex = b.getChar(p + 34);
        for (int i = 0; i < count; i++) {
            // Each attribute holds namespace, name and raw string, then a typed value whose type
            // byte is at 15 and data at 16.
            int a = first + i * step;
            Attribute attr = new Attribute(b.getInt(a), b.getInt(a + 4), b.get(a + 15) & 0xff);
            attr.raw = b.getInt(a + 8);
            attr.data = b.getInt(a + 16);
            attrs.add(attr);
        }
    }

    public int getName() {
        return name;
    }

    /** Pool index of the raw string value of the attribute named {@code attrNameIndex}, or -1. */
    public int getAttrStringForKey(int attrNameIndex) {
        // Matches on name only, in any namespace; the first match wins.
        Attribute a = find(attrNameIndex);
        return a == null ? -1 : a.raw;
    }

    /** Makes an existing attribute a string with pool index {@code valueIndex}; else does nothing. */
    public void setAttrStringForKey(int attrNameIndex, int valueIndex) {
        Attribute a = find(attrNameIndex);
        if (a != null) a.setString(valueIndex);
    }

    /** Replaces the attribute with the same namespace and name, or appends it. */
    public void setAttribute(Attribute attr) {
        for (int i = 0; i < attrs.size(); i++) {
            if (attrs.get(i).ns == attr.ns && attrs.get(i).name == attr.name) {
                attrs.set(i, attr);
                return;
            }
        }
        attrs.add(attr);
    }

    private Attribute find(int attrName) {
        for (Attribute a : attrs) {
            if (a.name == attrName) return a;
        }
        return null;
    }

    @Override
    void write(ByteArrayOutputStream out) {
        // Namespace starts come first, so they precede the element as when read.
        for (byte[] c : nsStarts) out.write(c, 0, c.length);
        AXMLDoc.put(out, 0x00100102, 4);
        // A 36-byte start chunk plus 20 per attribute; for example, 3 attributes give 96.
        AXMLDoc.put(out, 36 + attrs.size() * 20, 4);
        AXMLDoc.put(out, line, 4);
        AXMLDoc.put(out, comment, 4);
        AXMLDoc.put(out, ns, 4);
        AXMLDoc.put(out, name, 4);
        // Attribute start 20 and attribute size 20, the values the reader steps by.
        AXMLDoc.put(out, 0x00140014, 4);
        AXMLDoc.put(out, attrs.size() | idIndex << 16, 4);
        AXMLDoc.put(out, classIndex | styleIndex << 16, 4);
        for (Attribute a : attrs) {
            AXMLDoc.put(out, a.ns, 4);
            AXMLDoc.put(out, a.name, 4);
            AXMLDoc.put(out, a.raw, 4);
            // Value size 8 in the low bytes and the type in the top byte, at offset 15 where the
            // reader takes it.
            AXMLDoc.put(out, 8 | a.type << 24, 4);
            AXMLDoc.put(out, a.data, 4);
        }
        // Children go between the start and end chunks.
        super.write(out);
        AXMLDoc.put(out, 0x00100103, 4);
        // The end chunk is 24 bytes; its comment is always written as -1.
        AXMLDoc.put(out, 24, 4);
        AXMLDoc.put(out, endLine, 4);
        AXMLDoc.put(out, -1, 4);
        AXMLDoc.put(out, ns, 4);
        AXMLDoc.put(out, name, 4);
        // Namespace ends follow the end chunk, mirroring parse.
        for (byte[] c : nsEnds) out.write(c, 0, c.length);
    }

    /** An attribute: namespace, name and raw string are pool indices; type/data its typed value. */
    public static class Attribute {
        final int ns;
        final int name;
        int raw = -1;
        int type;
        int data;

        public Attribute(int ns, int name, int type) {
            this.ns = ns;
            this.name = name;
            this.type = type;
        }

        /** Makes the value the string at pool index {@code index}. */
        public void setString(int index) {
            raw = index;
            type = TYPE_STRING;
            data = index;
        }
    }
}
