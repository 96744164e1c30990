package SelroTo;

import java.util.regex.Pattern;

/**
 * Wraps a java.util.regex.Pattern compiled once in the constructor. An invalid expression
 * therefore throws PatternSyntaxException at construction.
 */
class RegexMatcher {
	private int flags = 0;
	
	private Pattern pattern = null;
	
	/**
	 * Constructor.  Initializes the internal Pattern object with the
	 * specified regular expression pattern.
	 * @param regex the regular expression pattern which backs this
	 * class.
	 */ 
	public RegexMatcher(String regex) {
		this(regex, 0);
	}
	
	/**
	 * Constructor.  Initializes the internal Pattern object with the 
	 * specified regular expression pattern.  Allows the user to set
	 * the specified flags on the regular expression instance.
	 * @param regex the regular expression pattern which backs this
	 * class.
	 * @param options bit 1: dot matches newline; bit 2: multiline
	 * (ignored when bit 1 is set); bit 4: case insensitive
	 */ 
	public RegexMatcher(String regex, int options) {
		flags = 0;
		
		if ((options & 1) == 1)
			flags |= Pattern.DOTALL;
		
		else if ((options & 2) == 2)
			flags |= Pattern.MULTILINE;
		
		if ((options & 4) == 4)
			flags |= Pattern.CASE_INSENSITIVE;
		
		pattern = Pattern.compile(regex, flags);
	}
	
	/**
	 * Determines if the specified input conforms to the pattern
	 * specified.
	 * @param input the input to check vs the pattern
	 * @return true if the input conforms to the pattern, false otherwise
	 */
	public boolean matches(String input) {
		// Requires the whole input to match, not just a substring. Use matcher and find for
		// partial matches.
		return pattern.matcher(input).matches();
	}
	
	/**
	 * Creates a RegexMatch object which applies the pattern
	 * to the given input.
	 */
	public RegexMatch matcher(String input) {
		return new RegexMatch(input, pattern.matcher(input));
	}
	
	/**
	 * Replaces the match of a pattern in a String object with a
	 * replacement String.
	 * @param input the input string with content to be replaced
	 * @param pattern the pattern to match in input
	 * @param replacement the text that replaces the match of pattern
	 * in input
	 * @return input unchanged when the pattern is not found
	 */
	public static String replaceFirstMatch(String input, String pattern, String replacement) {
		// The pattern is compiled on every call, so repeated use is cheaper with one RegexMatcher
		// instance.
		RegexMatcher expression = new RegexMatcher(pattern, 0);
		RegexMatch matcher = expression.matcher(input);
		
		if (matcher.find() == false) {
			return input;
		}
		
		return matcher.replace(replacement);
	}
}
