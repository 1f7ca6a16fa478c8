// Stand-in for starwave.util.regexp.MalformedRegexpException: thrown by Regexp.compile for a bad pattern.
package starwave.util.regexp;

public class MalformedRegexpException extends Exception {

	public MalformedRegexpException(String message) {
		super(message);
	}
}
