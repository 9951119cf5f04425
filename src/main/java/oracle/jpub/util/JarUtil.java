/*
 * Builds and extends jar files with java.util.zip, reading each file fully into memory.
 * createNewJar writes a jar with one entry, and addJar rereads an existing jar and writes it back
 * with extra entries. In both, paths become entry names through entryName, and putEntry writes
 * each entry.
 */
package oracle.jpub.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Writes the jar files that are loaded into the database. */
public class JarUtil
{
  /** Creates jar holding the one file under path. */
  public static void createNewJar(File file, String path, File jar, boolean compress)
    throws IOException
  {
    // The stream is closed in finally, so a failed read still releases the jar file, which may be
    // left empty.
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
    try {
      putEntry(out, entryName(path, file), readFile(file), compress);
    }
    finally {
      out.close();
    }
  }

  /** Adds files to jar, each under the path of the same index. */
  public static void addJar(File jar, String[] paths, File[] files)
    throws IOException
  {
    // The old entries are read completely, and the zip is closed, before the same file is reopened
    // for writing, since FileOutputStream truncates it.
    Vector names = new Vector();
    Vector contents = new Vector();
    ZipFile zip = new ZipFile(jar);
    try {
      java.util.Enumeration entries = zip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry e = (ZipEntry) entries.nextElement();
        names.addElement(e.getName());
        contents.addElement(readStream(zip.getInputStream(e)));
      }
    }
    finally {
      zip.close();
    }
    // paths must be at least as long as files; a new name already in the jar is rejected by
    // ZipOutputStream as a duplicate entry.
    for (int i = 0; i < files.length; i++) {
      names.addElement(entryName(paths[i], files[i]));
      contents.addElement(readFile(files[i]));
    }
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
    try {
      // Every entry, old ones included, is rewritten compressed, whatever method it had before.
      for (int i = 0; i < names.size(); i++)
        putEntry(out, (String) names.elementAt(i), (byte[]) contents.elementAt(i), true);
    }
    finally {
      out.close();
    }
  }

  public static void copyFile(File from, File to)
    throws IOException
  {
    OutputStream out = new FileOutputStream(to);
    try {
      out.write(readFile(from));
    }
    finally {
      out.close();
    }
  }

  private static String entryName(String path, File file)
  {
    if (path == null || path.length() == 0)
      return file.getName();
    // Example: path a/b, or a\b on Windows, with file X.class gives a/b/X.class; a null or empty
    // path gives X.class.
    return path.replace(File.separatorChar, '/') + "/" + file.getName();
  }

  private static void putEntry(ZipOutputStream out, String name, byte[] data, boolean compress)
    throws IOException
  {
    ZipEntry entry = new ZipEntry(name);
    // A STORED entry must have its size and CRC-32 set before putNextEntry, or ZipOutputStream
    // rejects it; compressed entries let the stream compute these values.
    if (!compress) {
      CRC32 crc = new CRC32();
      crc.update(data);
      entry.setMethod(ZipEntry.STORED);
      entry.setSize(data.length);
      entry.setCrc(crc.getValue());
    }
    out.putNextEntry(entry);
    out.write(data);
    out.closeEntry();
  }

  private static byte[] readFile(File file)
    throws IOException
  {
    return readStream(new FileInputStream(file));
  }

  private static byte[] readStream(InputStream in)
    throws IOException
  {
    try {
      // Reads to the end of the stream, and the stream is closed even when reading fails.
      return in.readAllBytes();
    }
    finally {
      in.close();
    }
  }
}
