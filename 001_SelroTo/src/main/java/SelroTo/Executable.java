package SelroTo;

/**
 * A compiled script keyword: runs against a context, and writes itself out (as script or as code).
 */
public interface Executable
{
  void execute(RequestContext context) throws RssbusBaseException;

  void generate(ScriptWriter writer) throws RssbusBaseException;
}
