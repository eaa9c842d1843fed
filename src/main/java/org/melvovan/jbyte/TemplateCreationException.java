package org.melvovan.jbyte;

/**
 * Template creation exception. Thrown if a closing tag does not match an
 * opened tag.
 */
public class TemplateCreationException extends Exception {

  /** Name of the opened template. */
  private String open = null;
  /** Name from the closing tag. */
  private String close = null;


  /**
   * Constructor.
   */
  public TemplateCreationException(final String open, final String close) {
    this.open = open;
    this.close = close;
  }


  /**
   * Getting information about error.
   */
  public String getMessage() {
    StringBuffer buffer = new StringBuffer();

    // The closing name is reported as unopened, and the nested template just opened is named as
    // the enclosing one.
    buffer.append("There is no opened tag: <t:");
    buffer.append(close);
    buffer.append("> inside template <t:");
    buffer.append(open);
    buffer.append(">");

    return buffer.toString();
  }

}
