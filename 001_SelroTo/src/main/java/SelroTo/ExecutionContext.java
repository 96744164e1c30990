/*
 * Accessors for an execution's name, path, config, session and request, plus an enabled flag, a
 * per-name permission check and name resolution.
 */
package SelroTo;

public abstract interface ExecutionContext
{
  public abstract String getName();
  
  public abstract ResponseInfo getConfig();
  
  public abstract SessionState getSession();
  
  public abstract RequestInfo getRequest();
  
  public abstract String getPath();
  
  public abstract boolean isEnabled();
  
  public abstract boolean isAllowed(String name);
  
  public abstract String resolve(String name);
}
