package com.ixdarex.android.mult.decode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A node of the binary XML tree. Plain nodes are the document root or a chunk kept as read
 * (CDATA and others); elements are {@link BTagNode}s.
 */
public class BXMLNode {

    private final List<BXMLNode> children = new ArrayList<>();
    /** The chunk as read, written back unchanged; null for the root and for elements. */
    byte[] raw;

    public List<BXMLNode> getChildren() {
        return children;
    }

    /**
     * First child element named {@code tag} and, when {@code attrName} is not null, whose
     * attribute of that name has the string value {@code attrValue}.
     *
     * @throws NoSuchElementException when there is none, before the caller can change anything
     */
    public BXMLNode getChild(AXMLDoc doc, String tag, String attrName, String attrValue) {
        StringBlock sb = doc.getStringBlock();
        for (BXMLNode child : children) {
            if (!(child instanceof BTagNode) || !tag.equals(sb.getString(((BTagNode) child).getName()))) {
                continue;
            }
            // Without an attribute filter, the first element with the tag name matches.
            if (attrName == null) return child;
            for (BTagNode.Attribute a : ((BTagNode) child).attrs) {
                // attrValue must be non-null when attrName is. An attribute with raw -1 reads as
                // null and never matches.
                if (attrName.equals(sb.getString(a.name)) && attrValue.equals(sb.getString(a.raw))) {
                    return child;
                }
            }
        }
        throw new NoSuchElementException(tag);
    }

    void write(ByteArrayOutputStream out) {
        // The raw chunk goes first, then the children. Elements override write and call this
        // between their start and end chunks.
        if (raw != null) out.write(raw, 0, raw.length);
        for (BXMLNode child : children) child.write(out);
    }
}
