/*
 * Prepares the local PostgreSQL test database: the dictionary stub script first, then each named
 * script from src/test/resources in the order given. Each file is sent as one statement on a
 * single connection, which is closed in finally.
 */
package oracle.jpub;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;

/** Test data: loads the dictionary views and the given test scripts into the local PostgreSQL. */
public class ScottDb
{
  /**
   * Options that point the program at the same database the scripts were loaded into.
   */
  public static final String[] CONNECT = { "-user=scott/tiger", "-url=jdbc:postgresql://localhost/test",
                                           "-driver=org.postgresql.Driver" };

  public static void load(String... scripts) throws Exception
  {
    Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/test", "postgres", "");
    try {
      c.createStatement().execute(new String(Files.readAllBytes(Paths.get("stubs/dictionary.sql"))));
      for (String s : scripts)
        c.createStatement().execute(new String(Files.readAllBytes(Paths.get("src/test/resources", s))));
    }
    finally {
      c.close();
    }
  }
}
