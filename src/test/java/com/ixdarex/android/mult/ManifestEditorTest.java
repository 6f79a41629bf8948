/*
 * Builds a binary manifest by running aapt on the text resource /editor/AndroidManifest.xml
 * against framework-res.apk, parses it with AXMLDoc, applies the editors and builds the bytes. The
 * bytes are then parsed again and also dumped by aapt, so the edits are checked both by this
 * parser and by aapt. The tests need aapt on the PATH and framework-res.apk at
 * /usr/share/android-framework-res.
 */
package com.ixdarex.android.mult;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdarex.android.mult.decode.AXMLDoc;
import com.ixdarex.android.mult.decode.BTagNode;
import com.ixdarex.android.mult.decode.StringBlock;
import com.ixdarex.android.mult.editor.AppNameEditor;
import com.ixdarex.android.mult.editor.ChannelEditor;
import com.ixdarex.android.mult.editor.ManifestTool;
import com.ixdarex.android.mult.editor.PkgnameEditor;
import com.ixdarex.android.mult.editor.ProviderEditor2;
import com.ixdarex.android.mult.editor.ProviderEditor3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A manifest compiled by aapt, edited, written, read back and dumped by aapt. */
public class ManifestEditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void editsSurviveWriteAndAapt() throws Exception {
        // One pass with the manifest's own channel key and one with it renamed to OTHER_KEY. In
        // the second pass ChannelEditor must add a new UMENG_CHANNEL meta-data element, so the
        // dump counts two meta-data elements instead of one.
        for (String key : new String[] {"UMENG_CHANNEL", "OTHER_KEY"}) {
            AXMLDoc doc = AXMLDoc.parse(new ByteArrayInputStream(compile(manifest().replace("UMENG_CHANNEL", key))));
            PkgnameEditor pkg = new PkgnameEditor(doc);
            pkg.setPkgname("com.example.clone01");
            pkg.commit();
            AppNameEditor name = new AppNameEditor(doc);
            name.setAppName("Clone 01");
            name.commit();
            ChannelEditor channel = new ChannelEditor(doc);
            channel.setChannel("ch01");
            channel.commit();
            ProviderEditor3 provider = new ProviderEditor3(doc);
            provider.setNewAuthValue("com.example.clone01");
            provider.commit();

            byte[] written = bytes(doc);
            AXMLDoc back = AXMLDoc.parse(new ByteArrayInputStream(written));
            BTagNode app = back.getApplicationNode();
            assertEquals("com.example.clone01", value(back, back.getManifestNode(), "package"));
            assertEquals("Clone 01", value(back, app, "label"));
            assertEquals("ch01", value(back, (BTagNode) app.getChild(back, "meta-data", "name", "UMENG_CHANNEL"), "value"));
            // With null name and value, getChild is expected to give the manifest's provider;
            // ProviderEditor3 appends ".fileProvider" to the new value.
            assertEquals("com.example.clone01.fileProvider",
                    value(back, (BTagNode) app.getChild(back, "provider", null, null), "authorities"));

            String dump = dump(written);
            assertTrue(dump, dump.contains("A: package=\"com.example.clone01\""));
            assertTrue(dump, dump.contains("A: android:label(0x01010001)=\"Clone 01\""));
            assertTrue(dump, dump.contains("A: android:authorities(0x01010018)=\"com.example.clone01.fileProvider\""));
            // (?s) lets . match newlines; the value line must come straight after the
            // UMENG_CHANNEL name line, that is, within the same element.
            assertTrue(dump, dump.matches("(?s).*android:name\\(0x01010003\\)=\"UMENG_CHANNEL\"[^\n]*\n"
                    + "\\s*A: android:value\\(0x01010024\\)=\"ch01\".*"));
            // Splitting on "E: meta-data" gives one more piece than there are occurrences.
            assertEquals(dump, key.equals("UMENG_CHANNEL") ? 1 : 2, dump.split("E: meta-data").length - 1);
        }
    }

    @Test
    public void stubAuthoritiesGetTheNewOnes() throws Exception {
        AXMLDoc doc = AXMLDoc.parse(new ByteArrayInputStream(compile(
                manifest().replace("com.huihu.multplugin00.fileProvider", "com.morgoo.droidplugin_stub00_7"))));
        List<String> auths = new ArrayList<>(List.of("virtual.service.BinderProvider01_1"));
        for (int i = 0; i < 50; i++) {
            auths.add("com.morgoo.droidplugin_stub01_" + i);
        }
        ProviderEditor2 provider = new ProviderEditor2(doc);
        provider.setNewAuthValue(auths);
        provider.commit();
        AXMLDoc back = AXMLDoc.parse(new ByteArrayInputStream(bytes(doc)));
        assertEquals("com.morgoo.droidplugin_stub01_7",
                value(back, (BTagNode) back.getApplicationNode().getChild(back, "provider", null, null), "authorities"));
    }

    @Test
    public void poolRulesAndAbsentTargetsChangeNothing() throws Exception {
        byte[] compiled = compile(manifest());
        AXMLDoc doc = AXMLDoc.parse(new ByteArrayInputStream(compiled));
        // Parsing and then building without edits must reproduce aapt's bytes exactly.
        assertArrayEquals(compiled, bytes(doc));
        // Neither tool finds anything to change in this manifest, so the bytes must stay
        // identical.
        ManifestTool.changePermission(doc, "07");
        ManifestTool.changeProtectReceiverAction(doc, "com.example.ACTION");
        assertArrayEquals(compiled, bytes(doc));

        StringBlock sb = doc.getStringBlock();
        int label = sb.putString("label");
        assertEquals("label", sb.getString(label));
        // addString appends a duplicate, while putString keeps giving the first index.
        int end = sb.addString("label");
        assertTrue(end > label);
        assertEquals(label, sb.putString("label"));
        // A new string goes to end + 1, a second putString finds it there, and addString appends
        // another copy at end + 2.
        assertEquals(end + 1, sb.putString("brand-new"));
        assertEquals(end + 1, sb.putString("brand-new"));
        assertEquals(end + 2, sb.addString("brand-new"));
    }

    private static String value(AXMLDoc doc, BTagNode tag, String attr) {
        StringBlock sb = doc.getStringBlock();
        return sb.getString(tag.getAttrStringForKey(sb.putString(attr)));
    }

    private String manifest() throws Exception {
        // The resource must be a plain file on the classpath, since it is opened through a File
        // from its URI.
        return new String(Files.readAllBytes(new File(getClass().getResource("/editor/AndroidManifest.xml").toURI()).toPath()),
                StandardCharsets.UTF_8);
    }

    /** aapt's binary AndroidManifest.xml for the manifest text. */
    private byte[] compile(String manifest) throws Exception {
        // A new temp folder for each call, so repeated compiles in one test do not overwrite each
        // other.
        File dir = tmp.newFolder();
        File src = new File(dir, "AndroidManifest.xml");
        File apk = new File(dir, "m.ap_");
        Files.write(src.toPath(), manifest.getBytes(StandardCharsets.UTF_8));
        // aapt package with only -M, -I and -F writes an .ap_ zip whose AndroidManifest.xml is the
        // binary form.
        run("aapt", "package", "-M", src.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk.getPath());
        try (ZipFile zip = new ZipFile(apk)) {
            return zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes();
        }
    }

    /** `aapt dump xmltree` of the binary manifest, put into a zip. */
    private String dump(byte[] manifest) throws Exception {
        // aapt dump reads from an archive, so the bytes are zipped first.
        File apk = new File(tmp.newFolder(), "edited.ap_");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(manifest);
        }
        return run("aapt", "dump", "xmltree", apk.getPath(), "AndroidManifest.xml");
    }

    private static String run(String... cmd) throws Exception {
        // stderr is merged into stdout and read fully before waitFor, so a full output pipe cannot
        // block the process; a non-zero exit fails with the output as the message.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    private static byte[] bytes(AXMLDoc doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.build(out);
        return out.toByteArray();
    }
}
