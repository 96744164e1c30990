/*
 * Resolves every request and response to null, producing no item.
 */
package SelroTo;

class DefaultResultResolver implements ResultResolver {
    @Override
    public ItemData resolve(RequestContext context, ResponseInfo resp)
            throws RssbusBaseException
    {
        return null;
    }
}
