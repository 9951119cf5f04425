/*
 * Reads INTYPE text one token at a time from the character stream and, for each translation, calls
 * addSql or addSqlStatements on the publisher, so the publisher's items follow the input order.
 * One token of lookahead lives in m_kind and m_text; CompilationUnit must be the entry point
 * because it reads the first token, and every rule leaves the next unconsumed token current. The
 * first syntax error is thrown as ParseException and stops parsing, leaving earlier translations
 * already handed over.
 */
package oracle.jpub.publish;

import java.io.IOException;
import java.util.Vector;

import oracle.jpub.mesg.Messages;
import sqlj.util.io.UCode_CharStream;

/**
 * Parses INTYPE text and hands each translation to the publisher:
 * <pre>
 * CompilationUnit := { Translation }
 * Translation     := ( "SQL" | "TYPE" ) SqlName [ "GENERATE" JavaName ] [ "AS" JavaName ]
 *                  | "SQLSTATEMENTS_TYPE" JavaName { "SQLSTATEMENTS_METHOD" Identifier "AS" String }
 * SqlName         := Identifier [ "." Identifier ]     (a "quoted" identifier keeps its case)
 * JavaName        := Identifier { "." Identifier }
 * </pre>
 * Keywords are case-insensitive; "--" starts a comment to the end of the line.
 */
public class IntypeParser
{
  /**
   * QUOTED tokens store their text without the surrounding quotes.
   */
  private static final int EOF = 0, IDENT = 1, QUOTED = 2, DOT = 3;

  private UCode_CharStream m_in;
  // the current token: kind, text and where it starts
  private int m_kind;
  private String m_text;
  /**
   * Position of the current token, used to prefix error messages.
   */
  private int m_line, m_column;

  public IntypeParser(UCode_CharStream in)
  {
    m_in = in;
  }

  /** errors are thrown as ParseException; the caller prints them with the file name */
  public void initParser(String fileName, Messages msgs)
  {
  }

  public void CompilationUnit(Publisher publisher) throws ParseException
  {
    next();
    // Input of only whitespace and comments publishes nothing.
    while (m_kind != EOF)
      Translation(publisher);
  }

  private void Translation(Publisher publisher) throws ParseException
  {
    if (isKeyword("SQL") || isKeyword("TYPE")) {
      // TYPE restricts the name to a type; SQL also accepts a package.
      boolean typeOnly = isKeyword("TYPE");
      next();
      String sqlName = identifier(true);
      // Only one dot is taken: for A.B.C, addSql gets A.B and the next Translation call fails at
      // the remaining dot.
      if (m_kind == DOT) {
        next();
        sqlName += "." + identifier(true);
      }
      String generateName = null, asName = null;
      if (isKeyword("GENERATE")) {
        next();
        generateName = javaName();
      }
      if (isKeyword("AS")) {
        next();
        asName = javaName();
      }
      publisher.addSql(sqlName, generateName, asName, typeOnly);
    }
    else if (isKeyword("SQLSTATEMENTS_TYPE")) {
      next();
      String className = javaName();
      Vector names = new Vector(), texts = new Vector();
      // Zero methods is allowed and passes empty vectors; names and texts stay index-aligned
      // because each name is added together with its text.
      while (isKeyword("SQLSTATEMENTS_METHOD")) {
        next();
        names.addElement(identifier(false));
        if (!isKeyword("AS"))
          throw error("AS");
        next();
        if (m_kind != QUOTED)
          throw error("a string");
        texts.addElement(m_text);
        next();
      }
      publisher.addSqlStatements(className, names, texts);
    }
    else
      throw error("SQL, TYPE or SQLSTATEMENTS_TYPE");
  }

  private String javaName() throws ParseException
  {
    String name = identifier(false);
    while (m_kind == DOT) {
      next();
      name += "." + identifier(false);
    }
    return name;
  }

  /** an identifier; with quotedOk also a quoted one, returned with its quotes */
  private String identifier(boolean quotedOk) throws ParseException
  {
    if (m_kind != IDENT && !(quotedOk && m_kind == QUOTED))
      throw error("an identifier");
    // Quoted names get their quotes back so the case-keeping form reaches the publisher.
    String name = (m_kind == QUOTED) ? "\"" + m_text + "\"" : m_text;
    next();
    return name;
  }

  private boolean isKeyword(String keyword)
  {
    // Quoted tokens never match, so "AS" in quotes is a name and not a keyword.
    return m_kind == IDENT && m_text.equalsIgnoreCase(keyword);
  }

  private ParseException error(String expected)
  {
    return new ParseException(position() + "expected " + expected + ", found "
                              + (m_kind == EOF ? "end of input" : "\"" + m_text + "\""));
  }

  private String position()
  {
    return "line " + m_line + ", column " + m_column + ": ";
  }

  /** reads the next token */
  private void next() throws ParseException
  {
    char c;
    try {
      // Reading past the end throws IOException, which is taken as end of input and yields an EOF
      // token.
      c = m_in.readChar();
      while (true) {
        m_line = m_in.getBeginLine();
        m_column = m_in.getBeginColumn();
        if (Character.isWhitespace(c))
          c = m_in.readChar();
        else if (c == '-') {
          char d = m_in.readChar();
          // A lone minus is pushed back and left as the token start, which no branch below
          // accepts, so it ends in an unexpected character error.
          if (d != '-') {
            m_in.backup(d);
            break;
          }
          // Skips the rest of the comment; the newline itself is then skipped as whitespace on the
          // next pass.
          while (c != '\n')
            c = m_in.readChar();
        }
        else
          break;
      }
    }
    catch (IOException e) {
      m_kind = EOF;
      return;
    }
    StringBuffer text = new StringBuffer();
    if (c == '.')
      m_kind = DOT;
    else if (c == '"') {
      m_kind = QUOTED;
      boolean closed = false;
      try {
        while (true) {
          c = m_in.readChar();
          if (c == '"') {
            closed = true;
            c = m_in.readChar();
            // A doubled quote stands for one quote character inside the string; any other
            // character after a quote ends the string and is pushed back.
            if (c != '"') {
              m_in.backup(c);
              break;
            }
            closed = false;
          }
          text.append(c);
        }
      }
      catch (IOException e) {
        // the input ends after the string, or inside it
      }
      // An end of input right after the closing quote leaves closed true and is accepted; an end
      // inside the string is reported.
      if (!closed)
        throw new ParseException(position() + "unterminated string");
    }
    else if (isIdentifierPart(c)) {
      m_kind = IDENT;
      try {
        while (isIdentifierPart(c)) {
          text.append(c);
          c = m_in.readChar();
        }
        // The first character that cannot continue the identifier is pushed back for the next
        // call.
        m_in.backup(c);
      }
      catch (IOException e) {
        // the identifier ends the input
      }
    }
    else
      throw new ParseException(position() + "unexpected character '" + c + "'");
    m_text = (m_kind == DOT) ? "." : text.toString();
  }

  private static boolean isIdentifierPart(char c)
  {
    // Letters, digits, underscore, dollar and hash all continue a name, so PKG#1 is one
    // identifier.
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
  }
}
