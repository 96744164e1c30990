/*
 * Runs an rsb:catch block for an exception handed in beforehand. The constructor accepts the
 * element only under call, try, render or script, and only with a code attribute; the pattern
 * defaults to "*". setException stores the exception. execute then tests it with matchesException,
 * which fills a reusable _error record and makes it the current item. On a match, execute runs the
 * child elements and finishes with cleanup in a finally block. generate emits code that performs
 * the same match, children and cleanup through RSBCatchKeyWord.
 */
package SelroTo;

import java.util.Enumeration;

public class CatchElement implements Executable {
  private static final String ERROR_VARIABLE = "_error";

  private ElementNode node;

  private String errorVariableName = null;

  /**
   * Cleared by setException and set by execute; true only when the last pending exception matched.
   */
  private boolean caught = false;

  private CodePattern codePattern;

  /**
   * Created on the first match under a fresh _error variable name from the context, then reused
   * for later matches.
   */
  private ItemData errorRecord;

  private String codeValue;

  private RssbusBaseException pendingException;

  public CatchElement(ElementNode node) throws ParseException {
    this.node = node;
    this.caught = false;

    Validator.validate(this.node.getParent());
    // Any other parent is a parse error, and so is any attribute other than code.
    if (!this.node.getParent().getName().equals("call") &&
        !this.node.getParent().getName().equals("try") &&
        !this.node.getParent().getName().equals("render") &&
        !this.node.getParent().getName().equals("script")) {
      throw new ParseException("rsb:catch",
          "rsb:catch is not allowed as a child of " +
          this.node.getParentName() + ".", this.node);
    }

    this.codePattern = new CodePattern("*", this.node);

    Enumeration<Attribute> e = this.node.attributes.elements();
    while (e.hasMoreElements()) {
      Attribute attr = e.nextElement();
      String name = attr.getName();
      String value = attr.getValue();

      if (name.equals("code")) {
        this.codePattern = new CodePattern(value, this.node);
      }
      else {
        throw new ParseException("rsb:catch", "Unknown attribute " +
            name + ".", this.node);
      }
    }

  }

  public boolean isCaught() {
    return caught;
  }

  /**
   * Executes this element's operation against a given context.
   *
   * @param ctx the RequestContext used with this element's operation.
   *
   * @throws RssbusBaseException if an error occurs during execution of the action.
   */
  @Override
  public void execute(RequestContext ctx) throws RssbusBaseException {
    // The scope is entered before the check, so every path below exits it once. It exits directly
    // when nothing is pending or nothing matches, and through cleanup after the children have run.
    ctx.enterScope();
    ctx.setCurrentNode(this.node.node);
    if (pendingException == null) {
      ctx.exitScope();
      return;
    }

    caught = matchesException(this, pendingException, ctx);
    if (caught) {
      try {
        for (Enumeration<ElementNode> en = this.node.getChildren().elements();
        en.hasMoreElements(); ) {
          ElementNode childNode = en.nextElement();
          // A child whose firstChild is null is skipped.
          Executable child = (Executable)childNode.firstChild;
          if (child != null) {
            child.execute(ctx);
          }
        }
      }
      finally {
        // Runs in finally so the scope is exited and the error record committed even when a child
        // throws.
        cleanup(this,
            ctx);
      }
    }
    else {
      ctx.exitScope();
    }
  }

  public static boolean matchesException(CatchElement that,
                                         RssbusBaseException ex,
                                         RequestContext ctx) throws
      RssbusBaseException {
    if (ex == null) {
      return false;
    }

    // A constant pattern is evaluated only the first time and then read from codeValue. A
    // non-constant one is re-evaluated on every call.
    if (!that.codePattern.isConstant() || that.codeValue == null) {
      that.codeValue = that.codePattern.evaluate(ctx);
    }

    // Compares the exception's code with the evaluated pattern; a null message falls back to a
    // formatted one.
    if (Templates.matches(ex.getCode(), that.codeValue)) {
      String message = ex.getMessage();
      if (message == null) {
        message = Templates.formatMessage(ex);
      }

      // The current item is merged into the error record after the error fields are set, and the
      // record then becomes the current item.
      ItemData orig = ctx.getItemData();

      // create the error.
      if (that.errorRecord == null || that.errorVariableName == null) {
        that.errorVariableName = ctx.newVariable(ERROR_VARIABLE);
        that.errorRecord = ctx.lookup(that.errorVariableName);
      }

      that.errorRecord.set("_description", message);
      that.errorRecord.set("_message", message);
      that.errorRecord.set("_code", ex.getCode());
      that.errorRecord.set("_details", ex.getDetails());
      that.errorRecord.merge(orig);

      ctx.setItem(that.errorRecord);

      return true;
    }

    return false;
  }

  public static void cleanup(CatchElement that,
                             RequestContext ctx) throws
      RssbusBaseException {
    ctx.exitScope();
    that.errorRecord.setResult(null);
    that.errorRecord.commit();
  }

  /**
   * Call this before execute; with no exception stored, execute only enters and exits a scope.
   */
  public void setException(RssbusBaseException pendingException) {
    this.caught = false;
    this.pendingException = pendingException;
  }

  /**
   * Builds a catch with no node; a null value leaves codePattern unset.
   */
  public CatchElement(String value) throws ParseException {
    if (value != null) {
      this.codePattern = new CodePattern(value, null);
    }
  }

  @Override
  public void generate(ScriptWriter writer) throws RssbusBaseException {
    // Only a CodeGenerator gets real code; any other writer gets an rsb:catch comment.
    if (writer instanceof CodeGenerator) {
      generateCode((CodeGenerator)writer);
    }
    else {
      writer.writeComment("rsb:catch");
    }
  }

  private void generateCode(CodeGenerator writer) throws RssbusBaseException {
    if (this.node != null) {
      writer.writeOpen(this.node).indent();
    }

    String keyword = writer.declareInstance("RSBCatchKeyWord",
        new Object[] {this.codePattern});
    writer.endLine();
    // The caughtEx flag guards the block, and the block sets it. Once one catch has set it, later
    // generated catches that test the same flag are skipped.
    writer.format("if (!" + writer.lookupName("caughtEx") +
        " && RSBCatchKeyWord.Exec({0}, {1}, {2})) ",
        new String[] {keyword, writer.lookupName("exr"), writer.getIndent()})
        .write("{").indent().newLine();
    writer.write(writer.lookupName("caughtEx")).write(" = true").endLine();

    // code must be inside a try/finally block.
    writer.write("try {").indent().newLine();

    // A catch built from a code string has no node, so no children.
    if (this.node != null)
    for (Enumeration<ElementNode> e = this.node.getChildren().elements();
         e.hasMoreElements(); ) {
      ElementNode node = e.nextElement();
      Executable exec = (Executable)node.firstChild;
      if (exec != null) {
        exec.generate(writer);
      }
    }

    // The emitted finally calls RSBCatchKeyWord.Cleanup, mirroring cleanup in execute.
    writer.getWriter().write("} finally {").indent().newLine();

    writer.format("RSBCatchKeyWord.Cleanup({0}, {1})",
        new String[] {keyword, writer.getIndent()}).endLine();

    writer.getWriter().write("}").indent();
    writer.getWriter().write("}").indent();
  }

}
