/*
 * Extends the framework Directory with subfolders under its root. When a getter's folder is
 * absent, it creates it along with any missing parents, so callers can write into it directly.
 */
package com.ge.s24.util;

import java.io.File;

public class Directory extends com.mc.framework.file.Directory
{
    public static File getQuestionaireBriefings()
    {
        File direcotry = new File(Directory.getRoot(), "questionaire-briefings");

        if (!direcotry.exists())
        {
            direcotry.mkdirs();
        }

        return direcotry;
    }
    
    public static File getTempDownload()
    {
        File direcotry = new File(Directory.getRoot(), "temp-downloads");

        if (!direcotry.exists())
        {
            direcotry.mkdirs();
        }

        return direcotry;        
    }
    
    public static File getAnswerPictureFolder()
    {
        File direcotry = new File(Directory.getRoot(), "answer-pictures");

        if (!direcotry.exists())
        {
            direcotry.mkdirs();
        }

        return direcotry;
    }
    
    public static File getDbBackupFolder()
    {
        File direcotry = new File(Directory.getRoot(), "db-backup");

        if (!direcotry.exists())
        {
            direcotry.mkdirs();
        }

        return direcotry;
    }
    
    /**
     * Removes only plain files at the top level, leaving subdirectories and their contents in
     * place. A directory that cannot be listed gives null from listFiles and is skipped.
     */
    public static void deleteFilesInDirectory(File dir)
    {
        File[] files = dir.listFiles();
        
        if (files != null)
        {
            for (File file : files)
            {
                if (file.isFile())
                {
                    file.delete();
                }
            }
        }
    }
}
