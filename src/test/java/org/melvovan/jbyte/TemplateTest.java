/*
 * Tests the template engine end to end: text with {v:name} placeholders and <t:name>…</t:name>
 * blocks is loaded from a file path or a reader, filled through set and append, and rendered by
 * toString. Nested blocks are filled by taking a blank copy with get, setting its variables and
 * appending it back to its parent, which repeats the block once per append. Failed parses must
 * raise TemplateCreationException with an exact message.
 */
package org.melvovan.jbyte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of loading, filling and rendering templates.
 */
public class TemplateTest {

  /** Folder for template files. */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Writes text to a new file and returns its path. */
  private String write(final String text) throws Exception {
    final File file = folder.newFile();
    final FileWriter writer = new FileWriter(file);
    writer.write(text);
    // Closing flushes the text to disk before the Template constructor reads the file by its path.
    writer.close();
    return file.getPath();
  }

  /** Loads a template from text. */
  private static Template read(final String text) throws Exception {
    return new Template(new BufferedReader(new StringReader(text)));
  }

  /** Takes a cleared copy of a nested block with one variable set. */
  private static Template row(final Template parent, final String block, final String name,
          final Object value) {
    // get hands back a blank copy on each call, so rows filled earlier do not leak into the next
    // one.
    final Template row = parent.get(block);
    row.set(name, value);
    return row;
  }

  @Test
  public void fillsTemplateLoadedFromFile() throws Exception {
    final Template page =
        new Template(write("Title: {v:title}\n<t:row>\n  - {v:name}\n</t:row>\nend\n"));
    page.set("title", "Fruits");
    page.append("row", row(page, "row", "name", "apple"));
    page.append("row", row(page, "row", "name", "pear"));
    // The expected text shows that tag lines emit nothing, that the two-space indent of the block
    // line is dropped, and that rows render in append order.
    assertEquals("Title: Fruits\n- apple\n- pear\nend\n", page.toString());
  }

  @Test
  public void fillsTwoLevelsOfNesting() throws Exception {
    final Template page = read("<t:group>\n{v:label}:\n<t:entry>\n* {v:text}\n</t:entry>\n"
        + "</t:group>\ndone\n");
    for (int g = 1; g <= 2; g++) {
      final Template group = row(page, "group", "label", "G" + g);
      // Entries go onto the group copy before the group is appended, so each group carries only
      // its own two entries.
      group.append("entry", row(group, "entry", "text", g + "a"));
      group.append("entry", row(group, "entry", "text", g + "b"));
      page.append("group", group);
    }
    assertEquals("G1:\n* 1a\n* 1b\nG2:\n* 2a\n* 2b\ndone\n", page.toString());
  }

  @Test(timeout = 10000)
  public void setReturnsOldValueAndAppendAddsOrCreates() throws Exception {
    final Template page = read("{v:a}|{v:b}\n");
    // set returns the value it replaced, which is null while the variable is unset.
    assertNull(page.set("a", "x"));
    assertEquals("x", page.set("a", "y").toString());
    // append concatenates onto "y"; on the unset b it creates the value and returns it.
    page.append("a", "z");
    assertEquals("new", page.append("b", "new").toString());
    assertEquals("yz|new\n", page.toString());
    // A value holding a placeholder is printed literally rather than expanded again.
    page.set("b", "{v:b} stays");
    assertEquals("yz|{v:b} stays\n", page.toString());
  }

  @Test
  public void getAndClearGiveUnfilledCopies() throws Exception {
    final Template page = read("{v:title}\n<t:row>\n[{v:name}]\n</t:row>\n");
    page.set("title", "T");
    page.append("row", row(page, "row", "name", "one"));
    assertEquals("[{v:name}]\n", page.get("row").toString());
    assertEquals("{v:title}\n", page.clear().toString());
    // Neither get nor clear changed the filled page itself.
    assertEquals("T\n[one]\n", page.toString());
  }

  @Test
  public void rejectsUnopenedClosingTagAndUnclosedBlock() throws Exception {
    assertRejected("<t:a>\nx\n</t:b>\n", "There is no opened tag: <t:b> inside template <t:a>");
    // A block left open at the end of input is rejected, and the file-path constructor below
    // reports it with the same message.
    assertRejected("<t:a>\nx\n", "There is no opened tag: <t:> inside template <t:a>");
    try {
      new Template(write("<t:a>\nx\n"));
      fail();
    } catch (TemplateCreationException e) {
      assertEquals("There is no opened tag: <t:> inside template <t:a>", e.getMessage());
    }
  }

  /** Checks that loading text fails with the message. */
  private static void assertRejected(final String text, final String message) throws Exception {
    try {
      read(text);
      fail();
    } catch (TemplateCreationException e) {
      assertEquals(message, e.getMessage());
    }
  }

}
