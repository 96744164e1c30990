package SelroTo;

/**
 * The session an execution belongs to (ExecutionContext.getSession).
 */
public interface SessionState
{
}
