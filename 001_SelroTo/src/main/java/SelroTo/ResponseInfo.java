package SelroTo;

/**
 * The response settings an execution is configured with (ExecutionContext.getConfig).
 */
public interface ResponseInfo
{
}
