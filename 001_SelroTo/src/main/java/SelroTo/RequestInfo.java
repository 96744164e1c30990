package SelroTo;

/**
 * The request an execution serves (ExecutionContext.getRequest).
 */
public interface RequestInfo
{
}
