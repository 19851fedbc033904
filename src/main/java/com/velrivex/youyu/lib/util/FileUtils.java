/*
 * Static helpers for text files and paths: writing and reading text, finding and creating parent
 * directories, reading a file's size, and building paths under external storage. writeFile calls
 * createParentDirs, which relies on getParentPath cutting the path at the last separator. The
 * external path builders check that storage is mounted and create the directory before appending
 * the file name, returning an empty string when storage is missing or an exception occurs.
 */
package com.velrivex.youyu.lib.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件操作辅助类
 */
public class FileUtils {
    private FileUtils()
    {
        // Throwing here blocks instantiation even through reflection on the private constructor.
        throw new AssertionError();
    }

    /**
     * 将字符串写入文件
     *
     * @param filePath 文件路径
     * @param content 字符串内容
     * @param append 是否附加在文件后，false以覆盖的方式写入
     *
     * @return true 写入成功，false 写入失败
     */
    public static boolean writeFile(String filePath, String content, boolean append) {
        // Null or empty content returns false before the file is opened, so an existing file is
        // neither created nor truncated.
        if (content == null || content.length() == 0)
        {
            return false;
        }

        boolean flag = false;
        FileWriter fw = null;
        try {
            // The result is not checked; if the directory cannot be made, the FileWriter
            // constructor throws and the IOException branch below handles it.
            createParentDirs(filePath);
            fw = new FileWriter(filePath, append);
            fw.write(content);

            flag = true;
        }
        catch (IOException e)
        {
            // I/O failures surface as an unchecked exception rather than a false return, so false
            // means only empty content.
            throw new RuntimeException("IOException occurred. ", e);
        }
        finally
        {
            // Closing in finally releases the file handle whether the write succeeded or threw; a
            // failure to close is only printed.
            if (fw != null)
            {
                try {
                    fw.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * 从文件路径中获得父目录路径
     * 
     * <pre>
     * 如：<code>d:\\stu\\\\logs\\2012.12.12\\error.log</code>
     * 返回<code>d:\\stu\\logs\\2012.12.12</code>
     * </pre>
     * 
     * @param path 文件路径
     * @return 父目录路径
     */
    public static String getParentPath(String path)
    {
        String parentDirPath = null;
        if (path != null && path.length() != 0)
        {
            // Uses the platform separator, "/" on Android: "/sdcard/logs/error.log" gives
            // "/sdcard/logs", "error.log" gives "", and null or "" gives null.
            int lastSeparatorIndex = path.lastIndexOf(File.separator);
            parentDirPath = lastSeparatorIndex == -1 ? "" : path.substring(0, lastSeparatorIndex);
        }
        return parentDirPath;
    }

    /**
     * 通过文件路径的创建父目录
     *
     * @param filePath 文件路径
     * @return true 创建父目录成功
     */
    public static boolean createParentDirs(String filePath)
    {
        boolean result = false;
        String parentPath = getParentPath(filePath);
        // A bare file name yields an empty parent, so false is returned even though no directory
        // is needed.
        if (parentPath != null && parentPath.length() != 0)
        {
            File parentDir = new File(parentPath);
            // True when the directory already exists or mkdirs creates it together with missing
            // ancestors; a path that exists as a regular file gives false.
            if ((parentDir.exists() && parentDir.isDirectory()) || parentDir.mkdirs())
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * 获得文件大小
     * 
     * @param filePath 文件路径
     * @return 返回文件大小，当出现错误返回-1
     */
    public static long getFileSize(String filePath)
    {
        // -1 covers a null or empty path, a missing file and a directory; an existing empty file
        // returns 0.
        long fileLength = -1;
        if (filePath != null && filePath.length() != 0)
        {
            File fileReader = new File(filePath);
            if (fileReader.exists() && fileReader.isFile())
            {
                fileLength = fileReader.length();
            }
        }
        return fileLength;
    }

    /**
     * 读取文本文件
     *
     * @param filePath 文件路径
     * @param charsetName 文件编码
     * @param lineSeparator 读取后每一行的分割符，为null则采用"\n"分割
     * @param bufSize 读取缓冲区大小
     *
     * @return 存储读取内容的字符串
     */
    public static String readTextFile(
            String filePath,
            String charsetName,
            String lineSeparator,
            int bufSize) {
        // A null or empty path and a missing file both return "", the same as an empty file.
        if (filePath == null || filePath.equals(""))
        {
            return "";
        }

        if (lineSeparator == null || lineSeparator.equals(""))
        {
            lineSeparator = "\n";
        }

        File fileReader = new File(filePath);
        if (!fileReader.exists())
        {
            return "";
        }

        StringBuilder lines = new StringBuilder("");

        BufferedReader rd = null;
        InputStreamReader in = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
            // A null or blank charset uses the platform default; an unknown name throws
            // UnsupportedEncodingException, an IOException caught below, so the result is "".
            if (charsetName == null || charsetName.trim().equals(""))
            {
                in = new InputStreamReader(is);
            }
            else
            {
                in = new InputStreamReader(is, charsetName.trim());
            }
            // bufSize must be positive; BufferedReader throws IllegalArgumentException for zero or
            // less.
            rd = new BufferedReader(in, bufSize);

            String readline = null;
            while ((readline = rd.readLine()) != null)
            {
                // readLine strips the original line endings, so every line, the last included, is
                // followed by lineSeparator: "a\r\nb" with the default gives "a\nb\n".
                lines.append(readline).append(lineSeparator);
            }
        }
        catch (IOException e)
        {
            // On a read error the text gathered so far is returned.
            e.printStackTrace();
        }
        finally
        {
            // Each stream in the chain is closed in its own try so a failure on one does not stop
            // the others from closing.
            if (rd != null)
            {
                try {
                    rd.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (in != null)
            {
                try {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (is != null)
            {
                try {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return lines.toString();
    }

    /**
     * /mnt/sdcard/pictures/file
     */
    public static String getPicturesPath(String fileName) {
        String path = "";
        try {
            // When external storage is not mounted, "" is returned.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String root = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                path = root + "/pictures/";
                File pictures = new File(path);
                if (!pictures.exists()) {
                    // The mkdirs result is not checked; the path is returned even if the directory
                    // could not be made.
                    pictures.mkdirs();
                }
                // path already ends with "/", so the result has two slashes before the name, as in
                // "<root>/pictures//a.jpg"; java.io.File treats them as one.
                path += "/" + fileName;
            }

        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * /mnt/sdcard/dirName/fileName
     */
    public static String getExternalFilePath(String dirName, String fileName) {
        String path = "";
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String root = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                // dirName may hold several levels, which mkdirs creates together.
                path = root + "/" + dirName;
                File pictures = new File(path);
                if (!pictures.exists()) {
                    pictures.mkdirs();
                }
                path += "/" + fileName;
            }

        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }
    
    /**
     * /mnt/sdcard/file
     */
    public static String getExternalPath(String fileName) {
        String path = "";
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String root = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                // The storage root itself is the directory here, so mkdirs acts only if the root
                // is missing.
                path = root;
                File pictures = new File(path);
                if (!pictures.exists()) {
                    pictures.mkdirs();
                }
                path += "/" + fileName;
            }

        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * /mnt/sdcard/pictures/file，无外部存储时为 /data/data/${packagename}/pictures/file
     */
    public static String getAppPicturesPath(Context ctx, String fileName) {
        String path = "";
        try {
            // Without mounted external storage, uses a pictures folder under the app's own
            // directory in the data partition, "<data dir>/data/<package>/pictures".
            String root = Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState()) ? Environment
                    .getExternalStorageDirectory().getAbsolutePath() + "/pictures"
                    : Environment.getDataDirectory() + "/data/"
                    + ctx.getPackageName() + "/pictures";
            File file = new File(root);
            if (!file.exists()) {
                file.mkdirs();
            }
            path = root + "/" + fileName;
        } catch (Exception e) {
            // path is assigned last, so an exception before it leaves the result "".
            e.printStackTrace();
        }
        return path;
    }
}
