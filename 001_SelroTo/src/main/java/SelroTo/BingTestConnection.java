package SelroTo;

import java.util.ArrayList;

/**
 * The bingadoTestConnection operation (Sys_Connect): one request to the url parameter with the
 * ApiKey; a refused key or an endpoint that cannot be reached is an error that says so.
 */
public class BingTestConnection implements RowProvider, ItemName
{
  @Override
  public void init(RssbusCall call) throws RssbusBaseException
  {
    String url = call.getParameter("url");
    WebRequest request = new WebRequest(call.getContext());
    request.setContentType(BingSearchSource.CONTENT_TYPE_JSON);
    request.setHeader("Ocp-Apim-Subscription-Key", call.getParameter("ApiKey"));
    try
    {
      request.get(url);
    }
    catch (RssbusBaseException ex)
    {
      String status = String.valueOf(request.getMessage());
      if (status.startsWith("401") || status.startsWith("403"))
        throw new RssbusBaseException("rsb:connect", "The API key was refused: " + status);
      throw new RssbusBaseException("rsb:connect", "Could not reach " + url + ": " + status);
    }
  }

  @Override
  public void setFilters(ArrayList<RssbusValue> filters)
  {
  }

  @Override
  public void setListener(RssbusValue listener)
  {
  }

  @Override
  public String getDescriptor()
  {
    return "<rsb:info desc='Tests the connection: one request with the ApiKey.'><input name='url'/><input name='ApiKey'/></rsb:info>";
  }
}
