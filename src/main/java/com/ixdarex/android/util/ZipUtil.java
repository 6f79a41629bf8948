/*
 * Builds a zip by walking a file tree depth first. zipFolder opens the output and zip recurses,
 * naming each entry by its path from the source's own name: a folder logs holding a/b.txt becomes
 * the entry logs/a/b.txt.
 */
package com.ixdarex.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Zips a file, or a folder with everything below it, into targetZip.
     */
    public static void zipFolder(String source, String targetZip) throws IOException {
        File src = new File(source);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(targetZip))) {
            zip(src, src.getName(), out);
        }
    }

    private static void zip(File file, String name, ZipOutputStream out) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null when the folder cannot be read, and such folders are skipped.
            // An empty folder adds no entry at all.
            if (children != null) {
                for (File child : children) {
                    zip(child, name + "/" + child.getName(), out);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        out.closeEntry();
    }
}
