package SelroTo;

/**
 * Gives the item a response resolves to in a request (DefaultResultResolver gives none).
 */
public interface ResultResolver
{
  ItemData resolve(RequestContext context, ResponseInfo resp) throws RssbusBaseException;
}
