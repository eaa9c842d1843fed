import org.melvovan.jbyte.Template;
import org.melvovan.jbyte.TemplateCreationException;

/**
 * Fills the template named by the first argument: the second argument is the
 * title, each further one a row of the nested item block.
 */
public class Example {

  /**
   * Prints the filled page, or the parse error with exit code 1.
   */
  public static void main(final String[] args) throws Exception {
    final Template page;
    try {
      page = new Template(args[0]);
    } catch (TemplateCreationException e) {
      System.err.println(e.getMessage());
      System.exit(1);
      // Unreachable after exit, but it lets the compiler treat the final page as assigned on every
      // path that gets past the catch.
      return;
    }
    page.set("title", args[1]);
    for (int i = 2; i < args.length; i++) {
      // Each call gives a fresh unfilled copy of the block, so rows do not share names.
      final Template item = page.get("item");
      item.set("name", args[i]);
      page.append("item", item);
    }
    System.out.print(page);
  }

}
