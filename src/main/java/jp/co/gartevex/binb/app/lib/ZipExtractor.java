/*
 * Unpacks a zip stream into a directory. extractZip wraps the stored stream, makes sure the
 * destination ends in a slash, and calls extractTo, which writes each entry beneath that
 * directory. The stream is closed whether extraction finishes or fails, so each instance can be
 * used once.
 */
package jp.co.gartevex.binb.app.lib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor
{
  protected InputStream input;

  public ZipExtractor(InputStream input)
  {
    this.input = input;
  }

  /**
   * destDir must end with a separator, because entry names are appended to it as plain text.
   */
  public void extractTo(ZipInputStream zipStream, String destDir) throws IOException
  {
    try
    {
      String destPath = new File(destDir).getCanonicalPath();
      while (true)
      {
        ZipEntry entry = zipStream.getNextEntry();
        if (entry == null)
          break;
        File outFile = new File(destDir + entry.getName());
        // reject entries that would be written outside the destination directory
        if (!outFile.getCanonicalPath().equals(destPath) && !outFile.getCanonicalPath().startsWith(destPath + File.separator))
          throw new SecurityException("Zip Path Traversal Vulnerability");
        // Parent folders are created here because an entry can arrive before its directory entry,
        // or without one.
        if (!outFile.getParentFile().exists())
          outFile.getParentFile().mkdirs();
        if (entry.isDirectory())
        {
          outFile.mkdir();
        }
        else
        {
          // Each file is copied in 1024-byte chunks, and the finally block closes the output even
          // if a read fails.
          BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
          try
          {
            byte[] buffer = new byte[1024];
            while (true)
            {
              int read = zipStream.read(buffer);
              if (read == -1)
                break;
              out.write(buffer, 0, read);
            }
            zipStream.closeEntry();
          }
          finally
          {
            out.close();
          }
        }
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      throw e;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    catch (SecurityException e)
    {
      e.printStackTrace();
      throw new IOException(e);
    }
  }

  public void extractZip(String destDir) throws IOException
  {
    // An empty destDir makes charAt(-1) throw StringIndexOutOfBoundsException.
    if (destDir.charAt(-1 + destDir.length()) != '/')
      destDir = destDir + "/";
    try
    {
      ZipInputStream zipStream = new ZipInputStream(this.input);
      try
      {
        extractTo(zipStream, destDir);
      }
      finally
      {
        // Closing the zip stream also closes the stream given to the constructor.
        zipStream.close();
      }
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
  }
}
