package org.melvovan.jbyte;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Simple template objects.
 *
 */
public class Template {
  
  /** Variable values by name. */
  protected HashMap variables = new HashMap();
  /** Nested templates by name. */
  protected HashMap templates = new HashMap();
  /** Template text with variable placeholders. */
  protected StringBuffer value = new StringBuffer();

  /** Name from the closing tag that ended this template. */
  protected String closeTag = "";


  /**
   * Constructor.
   */
  public Template(final HashMap variables,
            final HashMap templates,
            final StringBuffer value) {
    this.variables = variables;
    this.templates = templates;
    this.value = value;
  }


  /**
   * Input is file.
   */
  public Template(final String fileName)
          throws IOException, FileNotFoundException, TemplateCreationException {
    // The readers are closed both on success and when creation fails, before the exception is
    // rethrown.
    final InputStreamReader isr = new FileReader(fileName);
    final BufferedReader bufr = new BufferedReader(isr);

    try {
      // Only the parsed parts are copied. Reading stops at the first closing tag outside any
      // nested template, so later lines are ignored.
      final Template template = new Template(bufr);
      this.variables = template.variables;
      this.templates = template.templates;
      this.value = template.value;
    } catch (Exception e) {
      bufr.close();
      isr.close();
      throw e;
    }

    bufr.close();
    isr.close();
  }


  /**
   * Constructor. Reads lines up to the closing tag; nested templates are read
   * recursively.
   */
  public Template(final BufferedReader reader)
          throws IOException, TemplateCreationException {
    String line;

    while ((line = reader.readLine()) != null) {
      line = line.trim();
      String name = "";
      int pos = 0;

      // A line with an opening tag becomes only the placeholder {v:name}, so text around the tag
      // is dropped. A missing '>' makes substring throw.
      if ((pos = line.indexOf("<t:")) != -1) {
        name = line.substring(pos + 3, line.indexOf(">", pos));
        value.append("{v:").append(name).append("}");
        variables.put(name, new StringBuffer());
        Template template = new Template(reader);
        // The closing name may match any placeholder already opened at this level, not only this
        // one. Input that ends without a closing tag leaves closeTag empty.
        if (variables.containsKey(template.closeTag)) {
          templates.put(name, template);
        } else {
          throw new TemplateCreationException(name, template.closeTag);
        }
        continue;
      }

      if ((pos = line.indexOf("</t:")) != -1) {
        closeTag = line.substring(pos + 4, line.indexOf(">", pos));
        break;
      }

      // Lines are stored trimmed, so indentation is lost.
      value.append(line).append("\n");
    }
  }


  /**
   * Clear variables and nested templates to get default Template state.
   *
   * @return clean Template
   */
  public Template clear() {
    final HashMap variables = new HashMap();
    // Only nested template names get fresh empty buffers, and all other variables are dropped. The
    // nested templates and text are shared with this object.
    for (Iterator i = templates.keySet().iterator(); i.hasNext();) {
      variables.put(i.next(), new StringBuffer());
    }
    return new Template(variables, templates, value);
  }


  /**
   * Returns nested Template with specified name.
   *
   * @param name the name of nested template
   *
   * @return cleared Template with specified name
   */
  public Template get(final String name) {
    // An unknown name makes clear() run on null and throw a NullPointerException.
    return ((Template) templates.get(name)).clear();
  }


  /**
   * Set new value for variable.
   *
   * @return old variable value
   */
  public StringBuffer set(final String name, final Object value) {
    return (StringBuffer) variables.put(name, (new StringBuffer()).append(value));
  }


  /**
   * Append text object to exists text variable.
   *
   * @return changed value
   */
  public StringBuffer append(final String name, final Object value) {
    if (!variables.containsKey(name)) {
      set(name, value);
      return (StringBuffer) variables.get(name);
    } else {
      return ((StringBuffer) variables.get(name)).append(value);
    }
  }


  /**
   * Getting template after substitution of all variables.
   *
   * @return template
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(value.toString());

    for (Iterator i = variables.keySet().iterator(); i.hasNext();) {
      final String name = (String) i.next();
      final StringBuffer bufValue = (StringBuffer) variables.get(name);
      final String var = new StringBuffer().append("{v:").append(name).append("}").toString();
      final int len = var.length();

      int pos;
      int offset = buffer.length();

      // Scanning backward keeps earlier positions valid after each replacement. For example,
      // "a{v:x}b{v:x}" with x = "1" gives "a1b1". Inserted values can still be substituted by
      // variables handled later.
      while ((pos = buffer.toString().lastIndexOf(var, offset)) != -1) {

        buffer = buffer.replace(pos, pos + len, bufValue.toString());
        offset = pos - 1;
      }
    }

    return buffer.toString();
  }

}
