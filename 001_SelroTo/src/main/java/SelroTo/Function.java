package SelroTo;

/**
 * A SQL function over text arguments, described by an rsb:info descriptor.
 */
public interface Function {

  String getDescriptor();

  String evaluate(String[] args) throws RssbusBaseException;
}
