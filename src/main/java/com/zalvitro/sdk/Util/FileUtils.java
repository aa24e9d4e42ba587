/*
 * Creates, tests, reads and writes files under the external storage root, which the constructor
 * captures once. Most methods take names relative to that root. read2SDFromInput instead joins its
 * own path and file name and ignores its AssetManager. Failures surface differently: createSDFile
 * throws, the read returns "", and the write logs the error and still returns the File.
 */
package com.zalvitro.sdk.Util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Files on the shared external storage, such as the per-device register counter.
 */
public class FileUtils
{
    private final String SDPATH;

    public FileUtils(Context context)
    {
        // SDPATH ends in "/", so a relative name such as "a/b.txt" can be appended directly.
        SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";
    }

    public String getSDPATH()
    {
        return SDPATH;
    }

    public boolean isFileExist(String fileName)
    {
        return new File(SDPATH + fileName).exists();
    }

    public File createSDDir(String dirName)
    {
        File dir = new File(SDPATH + dirName);
        // The result of mkdirs is not checked, so callers get the File whether or not the
        // directory was made.
        dir.mkdirs();
        return dir;
    }

    public File createSDFile(String fileName) throws IOException
    {
        File file = new File(SDPATH + fileName);
        // Leaves an existing file untouched. Throws IOException when, for example, the parent
        // directory is missing.
        file.createNewFile();
        return file;
    }

    /** The text of path + fileName, or "" when it can't be read. */
    public String read2SDFromInput(AssetManager as, String path, String fileName)
    {
        try
        {
            // trim drops surrounding whitespace and line breaks, so a file holding "3\n" reads as
            // "3".
            return new String(Files.readAllBytes(new File(path, fileName).toPath()), StandardCharsets.UTF_8).trim();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public File write2SDFromInput(String fileName, String text)
    {
        File file = new File(SDPATH + fileName);
        try
        {
            // Replaces any existing content. A failure is only logged, so the returned File may
            // not hold the text.
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return file;
    }
}
