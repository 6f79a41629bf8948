/*
 * Standalone program, not a test, that edits the manifest inside target/app.ap_. The package and
 * label are changed with their editors, each followed by commit, and the file provider authority
 * is rewritten directly in the string pool. The result is written as a zip holding only
 * AndroidManifest.xml; the program then parses it again and prints the three values for checking
 * with aapt.
 */
package com.ixdarex.android.mult;

import com.ixdarex.android.mult.decode.AXMLDoc;
import com.ixdarex.android.mult.decode.BTagNode;
import com.ixdarex.android.mult.decode.StringBlock;
import com.ixdarex.android.mult.editor.AppNameEditor;
import com.ixdarex.android.mult.editor.PkgnameEditor;

import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Renames the app's own compiled manifest (target/app.ap_): package, label and file provider
 * authorities; writes target/edited-manifest.ap_, reads it back and prints the values.
 */
public class ManifestEditExample {

    public static void main(String[] args) throws Exception {
        String pkg = "com.ixdarex.android.clone1";
        String out = "target/edited-manifest.ap_";
        // target/app.ap_ must exist; read throws otherwise.
        AXMLDoc doc = read("target/app.ap_");

        PkgnameEditor pkgEditor = new PkgnameEditor(doc);
        pkgEditor.setPkgname(pkg);
        pkgEditor.commit();
        AppNameEditor nameEditor = new AppNameEditor(doc);
        nameEditor.setAppName("App Cloner 1");
        nameEditor.commit();
        // ProviderEditor only maps its own old authorities, so the provider tag is edited directly.
        StringBlock sb = doc.getStringBlock();
        BTagNode provider = (BTagNode) doc.getApplicationNode()
                .getChild(doc, "provider", "authorities", "com.ixdarex.android.fileprovider");
        // putString returns the pool index of the string and appends it if absent; the attribute
        // is matched by the index of its name and gets the index of the new value.
        provider.setAttrStringForKey(sb.putString("authorities"), sb.putString(pkg + ".fileprovider"));

        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // build writes the whole binary document into the zip entry that was just opened.
            doc.build(zip);
        }

        AXMLDoc back = read(out);
        BTagNode app = back.getApplicationNode();
        System.out.println("package:     " + value(back, back.getManifestNode(), "package"));
        System.out.println("label:       " + value(back, app, "label"));
        System.out.println("authorities: " + value(back,
                (BTagNode) app.getChild(back, "provider", "authorities", pkg + ".fileprovider"), "authorities"));
        System.out.println("written to " + out + " (see: aapt dump xmltree " + out + " AndroidManifest.xml)");
    }

    private static AXMLDoc read(String apk) throws Exception {
        try (ZipFile zip = new ZipFile(apk)) {
            // The document is parsed fully before try-with-resources closes the zip.
            return AXMLDoc.parse(zip.getInputStream(zip.getEntry("AndroidManifest.xml")));
        }
    }

    private static String value(AXMLDoc doc, BTagNode tag, String attr) {
        StringBlock sb = doc.getStringBlock();
        // putString may append the attribute name to the read-back pool, but that document is not
        // written again.
        return sb.getString(tag.getAttrStringForKey(sb.putString(attr)));
    }
}
