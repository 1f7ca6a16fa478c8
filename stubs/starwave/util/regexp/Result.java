// Stand-in for starwave.util.regexp.Result: holds one match found by Regexp.searchForward.
package starwave.util.regexp;

import java.util.regex.MatchResult;

public class Result {

	private final MatchResult _Match;

	Result(MatchResult match) {
		_Match = match;
	}
}
