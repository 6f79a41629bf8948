/*
 * parse buffers the whole stream and walks the chunks after the file header, with a stack of open
 * elements. Start-element chunks become BTagNodes under the top of the stack, and end-element
 * chunks pop it. Start-namespace chunks wait and attach to the next element, while end-namespace
 * chunks go to the element that closed last. Any other chunk is kept raw under the current
 * element. build writes the pool, the resource map and the tree, then puts a header with the new
 * total size in front, so edited strings and attributes need no offset fixing.
 */
package com.ixdarex.android.mult.decode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * An Android binary XML document (a compiled AndroidManifest.xml): string pool, resource id map
 * and the element tree. {@link #parse} reads one, {@link #build} writes it with fresh chunk sizes.
 */
public class AXMLDoc {

    private StringBlock stringBlock;
    private byte[] resourceMap = new byte[0];
    private final BXMLNode root = new BXMLNode();

    public static AXMLDoc parse(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The input is read completely so chunks can be addressed by absolute offset.
        for (int n; (n = in.read(buf)) != -1; ) all.write(buf, 0, n);
        ByteBuffer b = ByteBuffer.wrap(all.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // The first two bytes must be the binary XML type; other input, such as a text manifest,
        // is rejected.
        if (b.getChar(0) != 0x0003) throw new IOException("not binary XML");
        AXMLDoc doc = new AXMLDoc();
        Deque<BXMLNode> open = new ArrayDeque<>();
        open.push(doc.root);
        List<byte[]> namespaces = new ArrayList<>();
        // Holds the last element that closed, which receives the end-namespace chunks after it;
        // end-namespace chunks seen before any element closes are dropped.
        BTagNode closed = null;
        int end = b.getInt(4);
        // The walk starts after the header, whose header length sits at offset 2, and each chunk's
        // size at offset 4 moves p to the next chunk, up to the total size from offset 4 of the
        // file.
        for (int p = b.getChar(2), size; p < end; p += size) {
            size = b.getInt(p + 4);
            byte[] chunk = Arrays.copyOfRange(b.array(), p, p + size);
            switch (b.getChar(p)) {
                case 0x0001:
                    doc.stringBlock = new StringBlock(b, p);
                    break;
                case 0x0180:
                    doc.resourceMap = chunk;
                    break;
                case 0x0100:
                    namespaces.add(chunk);
                    break;
                case 0x0101:
                    if (closed != null) closed.nsEnds.add(chunk);
                    break;
                case 0x0102:
                    BTagNode tag = new BTagNode(b, p);
                    // Namespace starts gathered since the previous element are written right
                    // before this one by BTagNode.write, which keeps their place in the output.
                    tag.nsStarts.addAll(namespaces);
                    namespaces.clear();
                    open.peek().getChildren().add(tag);
                    open.push(tag);
                    break;
                case 0x0103:
                    // The end chunk is paired with the most recently opened element; only its line
                    // is kept, and build writes the rest of the end chunk fresh.
                    closed = (BTagNode) open.pop();
                    closed.endLine = b.getInt(p + 8);
                    break;
                default:
                    // Unknown chunks, such as CDATA, are kept byte for byte under the element open
                    // at that point.
                    BXMLNode node = new BXMLNode();
                    node.raw = chunk;
                    open.peek().getChildren().add(node);
            }
        }
        return doc;
    }

    /** Writes the document as binary XML (string pool in UTF-16). */
    public void build(OutputStream out) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Written in the order they were read: pool, resource map, then tree, so the map's ids
        // still line up with the first pool strings.
        stringBlock.write(body);
        body.write(resourceMap, 0, resourceMap.length);
        root.write(body);
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // The file type goes in the low half and the header length 8 in the high half; the total
        // size counts those 8 bytes plus the body.
        put(head, 0x00080003, 4);
        put(head, 8 + body.size(), 4);
        head.writeTo(out);
        body.writeTo(out);
    }

    public StringBlock getStringBlock() {
        return stringBlock;
    }

    /** The root element. */
    public BTagNode getManifestNode() {
        // Returns the first top-level element, skipping raw chunks before it, or null if there is
        // none.
        for (BXMLNode n : root.getChildren()) {
            if (n instanceof BTagNode) return (BTagNode) n;
        }
        return null;
    }

    public BTagNode getApplicationNode() {
        // Throws NullPointerException when there is no top-level element and
        // NoSuchElementException from getChild when it has no application child.
        return (BTagNode) getManifestNode().getChild(this, "application", null, null);
    }

    /** Writes the low {@code bytes} bytes of {@code v}, little-endian. */
    static void put(ByteArrayOutputStream out, int v, int bytes) {
        // write keeps only the low byte of each shift, so put(out, 0x00100102, 4) writes 02 01 10
        // 00.
        for (int i = 0; i < bytes; i++) out.write(v >>> (8 * i));
    }
}
