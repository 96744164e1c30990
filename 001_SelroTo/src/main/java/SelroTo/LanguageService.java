package SelroTo;

/**
 * A service operations may look up by name ("language.service"); none is registered by default.
 */
public interface LanguageService
{
}
