/*
 * Turns one named list of option entries into ordered match rules and picks the first rule whose
 * regular expression is found in a message header. setup must run before selectImage, since it
 * fills the parallel arrays and the count that selectImage scans. parseStatement splits each entry
 * into header, pattern, image URL and audio URL. Entries that fail to parse or compile are
 * reported in a dialog and left out, so a returned index points into the kept rules, not into the
 * option list.
 */
package com.melnevan.javafaces;

import com.melnevan.util.Debug;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

import starwave.util.regexp.MalformedRegexpException;
import starwave.util.regexp.Regexp;

public class FaceSelect {
	
	private String[] _SelectList;
	private Regexp[] _SelectRegexp;
	private String[] _SelectHeader;
	private String[] _SelectImageURL;
	private String[] _SelectAudioURL;
	private int      _SelectCount;

	private String   _Type;
	
	/**
	 * Constructor specifies Type (Select, SelectAfter, KillSelect)
	 * @param type
	 */
	public FaceSelect(String type) {
		// The uppercased type is the key passed to getList in setup.
		_Type = type.toUpperCase();
	}

	// -------------------------------------------------------------
	/**
	 * Get the Select options and compile the regular expressions
	 */
	public void setup() {
		
		_SelectList = FaceOptions.getRef().getList(_Type);
		
		// Compile the regular expressions
		_SelectCount = 0;
		
		int n = _SelectList.length;
		_SelectRegexp   = new Regexp[n];
		_SelectHeader   = new String[n];
		_SelectImageURL = new String[n];
		_SelectAudioURL = new String[n];
		
		String[] tokens;
		// k counts kept rules, which are packed at the front, so after a rejected entry at
		// position i the next kept rule lands at k < i.
		int k = 0;
		
		for (int i = 0; i < _SelectList.length; i++) {
			tokens = parseStatement(_SelectList[i]);

			// tokens[4] is set only when a fifth token was read, so four fields is the most an
			// entry may have; fewer leaves the trailing fields null, as with an entry that has no
			// audio URL.
			if (tokens[4] != null) {
				String errorMsg = "Select entry " + i + ":\n" +
    	                   		  "Too many parameters.\n" +
    	                   		  _SelectList[i];
				MsgDialog.create(errorMsg);

			} else {
				try {
					_SelectRegexp[k] = Regexp.compile(tokens[1]);

				} catch (MalformedRegexpException e) {
					_SelectRegexp[k] = null;
				}

				if (_SelectRegexp[k] == null) {
					String errorMsg = "Select entry " + i + ":\n" +
					"Error in Regular Expression. \"" + tokens[1] + "\" \n" +
					_SelectList[i];
					MsgDialog.create(errorMsg);

				} else {
					_SelectHeader[k]   = tokens[0];
					_SelectImageURL[k] = tokens[2];
					_SelectAudioURL[k] = tokens[3];
					k++;
				}
			}
		}
		
		_SelectCount = k;
	}

	// ----------------------------------------------------------------
	private String[] parseStatement(String statement) {
		// MAX is one more than the four fields, so an extra token can be detected.
		final int MAX = 5;
		int n = 0;
		
		String[] tokens = new String[MAX];
		
		StringReader sr = new StringReader(statement);
		StreamTokenizer stream = new StreamTokenizer(sr);
		stream.quoteChar('"');
		stream.slashSlashComments(false);
		stream.slashStarComments(false); 

		try {
			// Apart from double-quoted strings the tokenizer keeps its default syntax, so only
			// plain words pass unquoted; any other token hits the default branch, which shows a
			// dialog and returns the tokens read so far.
			while (stream.nextToken() != StreamTokenizer.TT_EOF) {
				if (n >= MAX) 
					break;

				switch (stream.ttype) {
				case StreamTokenizer.TT_WORD:
					tokens[n] = stream.sval.trim();
					n++;
					break;

				case '"':
					tokens[n] = stream.sval.trim();
					n++;
					break;

				default:
					String errorMsg;
					
					errorMsg = "Error parsing Statement: " + statement + "\n" +
								"Found unquoted char: " + (char)stream.ttype;

					MsgDialog.create(errorMsg);
					return tokens;
				}
			}
		} catch (IOException e) {
			Debug.out("Error parsing Statement: " + statement);
			String errorMsg = "Error parsing Statement: " + statement;
			MsgDialog.create(errorMsg);
		}
		
		return tokens;
	}
	
	/**
	 * See if the mailmsg matches the regular expression for specified by this object
	 * and return the Select number or -1.
	 * @param mailmsg
	 * @return number of matching select statement
	 */
	public int selectImage(Mailmsg mailmsg) {
		
		int found = -1;
		
		// Rules are tried in list order and the loop stops at the first hit, so earlier entries
		// take priority; a message without the rule's header skips that rule.
		for (int i = 0; i < _SelectCount && found == -1; i++) {
			String buffer = mailmsg.getHeader(_SelectHeader[i]);

			if (buffer != null) {
				// searchForward from 0 finds the pattern anywhere in the header value, not only as
				// a whole-value match.
				if (_SelectRegexp[i].searchForward(buffer, 0) != null) {
					Debug.out("Matched " + _SelectRegexp[i].toString() + 
									" with " + _SelectHeader[i] + ":" + buffer);
					found = i;
				}
			}
		}     
		
		return found;
	}
	
	/**
	 * found must be an index returned by selectImage, never -1.
	 */
	public String getImageURL(int found) {
		return _SelectImageURL[found];
	}
	
	public String getAudioURL(int found) {
		return _SelectAudioURL[found];
	}
		
}
