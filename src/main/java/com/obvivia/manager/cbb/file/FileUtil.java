/*
 * Recursive file search: it walks a directory tree depth-first and appends to the caller's list
 * each regular file whose name fully matches a regular expression.
 */
package com.obvivia.manager.cbb.file;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil
{
  private static Logger log = LoggerFactory.getLogger(FileUtil.class);
  
  public static void listFilesInFolder(File folder, String searchFileName, List<File> result)
  {
    File[] files = folder.listFiles();
    // A null listing, from a non-directory or an I/O error, and an empty folder both end this
    // branch of the walk.
    if ((files == null) || (files.length == 0)) {
      return;
    }
    for (File fileEntry : files)
    {
      if (fileEntry.isDirectory()) {
        listFilesInFolder(fileEntry, searchFileName, result);
      } else if (fileEntry.getName().matches(searchFileName)) {
        result.add(fileEntry);
        String path = "";
        try
        {
          path = fileEntry.getCanonicalPath();
        }
        catch (IOException e)
        {
          log.error("getCanonicalPath failed");
        }
      }
    }
  }
}
