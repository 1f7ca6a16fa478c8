// Stand-in for starwave.util.regexp.Regexp: a compiled pattern, matched with java.util.regex.
package starwave.util.regexp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Regexp {

	private final Pattern _Pattern;

	private Regexp(Pattern pattern) {
		_Pattern = pattern;
	}

	public static Regexp compile(String pattern) throws MalformedRegexpException {
		// A missing pattern (a select entry with too few fields) is as malformed as a bad one.
		if (pattern == null)
			throw new MalformedRegexpException("no pattern");
		try {
			return new Regexp(Pattern.compile(pattern));
		} catch (PatternSyntaxException e) {
			throw new MalformedRegexpException(e.getMessage());
		}
	}

	/**
	 * The first match at or after start, or null if there is none.
	 */
	public Result searchForward(String text, int start) {
		Matcher matcher = _Pattern.matcher(text);
		if (matcher.find(start))
			return new Result(matcher.toMatchResult());
		return null;
	}

	public String toString() {
		return _Pattern.pattern();
	}
}
