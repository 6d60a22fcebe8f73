/*
 * Static file helpers: recursive size and delete, readable size strings, path tidying, reading
 * assets and files as text through IOUtils, unpacking a zip archive into a directory, and copying
 * a stream into a file. The text readers return an empty string on failure, while unzip and
 * writeStreamToFile pass IOException on to the caller.
 */
package com.ralnedor.foundation.utils;

import com.orhanobut.logger.Logger;
import com.ralnedor.foundation.Foundation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Adds the byte length of each plain file and descends into directories; a directory that
     * cannot be listed adds nothing, and an empty argument list gives 0.
     */
    public static long getTotalSize(File... files) {
        long size = 0;
        for (File file : files) {
            if (!file.isDirectory()) {
                size += file.length();
            } else {
                final File[] list = file.listFiles();
                if (null != list) {
                    for (File sub : list) {
                        if (sub.isDirectory()) {
                            size += getTotalSize(sub);
                        } else {
                            size += sub.length();
                        }
                    }
                }
            }
        }

        return size;
    }

    /**
     * Picks the largest power-of-1024 unit the size reaches and prints two decimals: 1536 gives
     * 1.50K and 5242880 gives 5.00M; only a size of 0 returns defltSize.
     */
    public static String formatSize(long size, String defltSize) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        // #.00 always prints two decimals but no leading zero, which positive sizes never need
        // since each scaled value is at least 1.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String result = defltSize;
        if (size != 0) {
            if (size < kb) {
                result = decimalFormat.format((double) size) + "B";
            } else if (size < mb) {
                result = decimalFormat.format((double) size / kb)
                        + "K";
            } else if (size < gb) {
                result = decimalFormat.format((double) size / mb)
                        + "M";
            } else {// G為單位
                result = decimalFormat.format((double) size / gb)
                        + "G";
            }
        }

        return result;
    }

    /**
     * Children are removed before their directory because File.delete only removes empty
     * directories; the boolean results are not checked.
     */
    public static void deleteRecursively(File target) {
        if (!target.exists()) {
            return;
        }

        if (!target.isDirectory()) {
            target.delete();
        } else {
            File[] files = target.listFiles();
            if (files == null || files.length == 0) {
                target.delete();
                return;
            }

            for (File file : files) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }

            target.delete();
        }
    }

    /**
     * Appends the separator if it is missing, then collapses doubled separators: /data//cache
     * becomes /data/cache/. The separator is used as a regex, which is literal for /.
     */
    public static String addTrailingSeparator(String dirName) {
        String dir = dirName.endsWith(File.separator) ? dirName : dirName.concat(File.separator);
        return dir.replaceAll(String.format("%s%s", File.separator, File.separator), File.separator);
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Reads an asset as text with IOUtils.readStreamAs and its UTF-8 default; returns an empty
     * string when the asset cannot be opened or read.
     */
    public static String readAsset(String file) {
        InputStream is = null;
        String rawData = "";
        try {
            is = Foundation.getInstance().getApplication().getAssets().open(file);
            rawData = IOUtils.readStreamAs(is, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }

        return rawData;
    }

    /**
     * Same contract as readAsset for a filesystem path, except that any exception is logged and an
     * empty string returned.
     */
    public static String readFile(String path) {
        FileInputStream fis = null;
        String data = "";
        try {
            fis = new FileInputStream(new File(path));
            data = IOUtils.readStream(fis);
        } catch (Exception e) {
            Logger.e(e, "can't read file at %s", path);
        } finally {
            IOUtils.closeQuietly(fis);
        }

        return data;
    }

    public static void unzip(String zipFileName, String outputDirectory) throws IOException {
        File outFile = new File(zipFileName);
        // The trailing separator makes outputDirectory + name a child path for each entry name.
        if (!outputDirectory.endsWith(File.separator)) {
            outputDirectory = outputDirectory + File.separator;
        }
        // entries must stay inside the output directory
        String outputRoot = new File(outputDirectory).getCanonicalPath();
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(outFile));
        ZipEntry entry = null;
        String name = null;
        File file = null;
        FileOutputStream out = null;
        byte[] but = null;
        int len = -1;
        while ((entry = zipIn.getNextEntry()) != null) {
            name = entry.getName();
            file = new File(outputDirectory + name);
            String canonicalPath = file.getCanonicalPath();
            // The separator suffix stops a sibling such as /out2 from passing as inside /out; the
            // equality test admits an entry that resolves to the root itself.
            if (!canonicalPath.equals(outputRoot) && !canonicalPath.startsWith(outputRoot + File.separator)) {
                zipIn.close();
                throw new IOException("Zip entry outside target directory: " + name);
            }
            // Parents are created for each entry because an archive need not list its directory
            // entries before their files.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (entry.isDirectory()) {
                if (!file.exists()) {
                    file.mkdir();
                }
            } else {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream truncates, so a same-named file already in the output directory
                // is overwritten.
                out = new FileOutputStream(file);
                but = new byte[1024];
                len = -1;
                // ZipInputStream.read returns -1 at the end of the current entry, which ends this
                // copy before getNextEntry moves on.
                while ((len = zipIn.read(but)) > 0) {
                    out.write(but, 0, len);
                }
                out.flush();
                out.close();
            }
        }
        zipIn.close();
    }

    /**
     * Copies until end of stream, overwriting the target, and closes both streams, including the
     * caller's input stream.
     */
    public static void writeStreamToFile(InputStream is, String targetFilePath) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(targetFilePath);
        byte data[] = new byte[1024];
        int len;
        while ((len = is.read(data)) != -1) {
            outputStream.write(data, 0, len);
        }
        is.close();
        outputStream.close();
    }

}
