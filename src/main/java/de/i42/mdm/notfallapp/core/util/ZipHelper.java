package de.i42.mdm.notfallapp.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

    /**
     * Packs the files into one zip file, each under its own name. An existing file at the zip
     * path is replaced.
     */
    public static void zipFiles(File[] files, String zipFilePath) throws IOException {
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            byte[] buffer = new byte[4096];
            for (File file : files) {
                zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream inputStream = new FileInputStream(file)) {
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        zipOutputStream.write(buffer, 0, length);
                    }
                }
                zipOutputStream.closeEntry();
            }
        }
    }
}
