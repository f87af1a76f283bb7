package ch.ethz.bioopera.ws.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Vector;

/**
* An XML utilities collection, mainly for strings that are XML fragments;
* these classes are not meant to validate XML but for fast handling of strings.
*/
public class XMLUtils {
	
	/** An start position in texts/strings. **/
	public static final int POS_START = 0;

	/** An end position in texts/strings. **/
	public static final int POS_END = Integer.MAX_VALUE;

	/** An alignment char indicating the start of something **/
	public static final char ALIGN_START = 'S';

	/** An alignment char indicating the end of something **/
	public static final char ALIGN_END = 'E';

	/** A search direction going backwards. **/
	public static final int BACK = 0;

	/** A search direction going forwards. **/
	public static final int FORTH = 1;
	
	/** The XML header. */
	public static final String XMLHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	* Utility methods for plain text.
	*/
	public static class PlainText {
	
		/** Ajustable indent size for the indent level. **/
		public static final int LEVEL_INDENT_SIZE = 4;

		/** Ajustable character for real triplets delimitter. **/
		public static final char REAL_TRIPLET_DELIMITER = '\'';

		/** Ajustable character for real fraction delimitter. **/
		public static final char REAL_FRACTION_DELIMITER = '.';

		/**
		* Inserts a text into a block of text.
		*
		* @param targetString The block of text into which another is inserted.
		* @param pos The position at which the other text will be inserted,
		*  integer between 0 and targetString.length()
		* @param inString The text to be inserted.
		* @return The resulting block of text.
		* @exception StringIndexOutOfBoundsException
		*/
		public static String insert(String targetString, int pos, String inString) {
			StringBuffer sbuf = new StringBuffer(targetString);
			return sbuf.insert(pos,inString).toString();
		}

		/**
		* Removes a section of text from a chunk of text.
		*
		* @param sourceString The block of text from which another is removed.
		* @param iStart The position at which the text to be removed starts,
		* integer between 0 and sourceString.length()
		* @return The resulting text.
		* @param iEnd The position at which the text to be removed ends,
		*  integer between 0 and sourceString.length()
		* @exception StringIndexOutOfBoundsException
		*/
		public static String remove(String sourceString, int iStart, int iEnd) {
			StringBuffer sbuf = new StringBuffer(sourceString);
			return sbuf.delete(iStart,iEnd).toString();
		}

		/**
		* Replaces a section of text by another.
		*
		* @param source The text in which the replacement occurs.
		* @param iStart The position at which the text to be replaced starts,
		* integer between 0 and source.length()
		* @param iEnd The position at which the text to be replaced ends,
		*  integer between 0 and source.length()
		* @param newString The text that will replace the old text.
		* @return The modified text.
		* @exception StringIndexOutOfBoundsException
		*/
		public static String replace(String source, int iStart, int iEnd, String newString) {
			StringBuffer sbuf = new StringBuffer(source);
			// The new text goes in at iStart, where the removed section began.
			return sbuf.delete(iStart,iEnd).insert(iStart,newString).toString();
		}

		/**
		* Replaces the first occurrence of a substring in a string by
		* another substring.
		*
		* @param source The text in which the replacement occurs.
		* @param oldString The old substring to be replaced.
		* @param newString The new substring that replaces the old one.
		* @return The modified text.
		*/
		public static String replaceFirst(String source, String oldString, String newString) {
			int iOld = source.indexOf(oldString);
			if(iOld<0) {
				return source;
			}
			StringBuffer sbuf = new StringBuffer(source);
			return sbuf.delete(iOld,iOld+oldString.length()).insert(iOld,newString).toString();
		}

		/**
		* Replaces all ocurrences of a substring in a string by
		* another substring.
		*
		* @param source The text in which the replacement occurs.
		* @param oldString The old substring to be replaced.
		* @param newString The new substring that replaces the old one.
		* @return The modified text.
		*/
		public static String replaceAll(String source, String oldString, String newString) {
			StringBuffer sbuf = new StringBuffer(source);
			int iOld = 0;
			// Each pass searches on after the text inserted by the pass before.
			while((iOld=sbuf.indexOf(oldString,iOld))>=0) {
				sbuf.delete(iOld,iOld+oldString.length()).insert(iOld,newString);
				iOld += newString.length();
			}
			return sbuf.toString();
		}

		/**
		* Truncates a piece of text at the given marker.
		*
		* @param source The text to be truncated.
		* @param marker The substring that marks the end of the new source.
		* @return The truncated text.
		*/
		public static String chop(String source, String marker) {
			int iCut = source.indexOf(marker);
			if(iCut<0) {
				return source;
			} else {
				return source.substring(0,iCut);
			}
		}

		/**
		* Truncates a piece of text and takes the rest.
		*
		* @param source The text to be cut.
		* @param cutmarker The substring that marks the end of the cut from source.
		* @return The rest of the text after the marker, "" if the marker is not found.
		*/
		public static String cutInclusive(String source, String cutmarker) {
			int iCut = source.indexOf(cutmarker);
			if(iCut<0) {
				return "";
			}
			return source.substring(iCut+cutmarker.length());
		}

		/**
		* Cuts a given length of the end of a string.
		*
		* @param s The text to be cut.
		* @param n The length of the cut from the end.
		* @return n chars cut-off
		*/
		public static String cutAtEnd(String s, int n) {
			// The last n chars are dropped: "abcde" with 2 gives "abc".
			return s.substring(0,s.length()-n);
		}

		/**
		* Generates a string of a fixed number of spaces.
		*
		* @param level How may times LEVEL_INDENT_SIZE make the indent.
		* @return The indent string.
		*/
		public static String indent(int level) {
			String res ="";
				// The indent is level times LEVEL_INDENT_SIZE spaces, so level 2 gives 8. Zero or
				// negative levels give "".
				for(int i=0; i<level; i++) {
					for(int j=0; j<LEVEL_INDENT_SIZE; j++) {
						res += " ";
					}
				}
			return res;
		}

		/**
		* Removes any trailing line breaks, spaces and tabs
		*  and adds a line break.
		*
		* @param text The text to be trimmed and broken.
		* @return The text ready for line break.
		*/
		public static String oneLineBreak(String text) {
			// Only '\n', ' ' and '\t' are stripped. A '\r' stops the trimming.
			while(text.endsWith("\n")||text.endsWith(" ")||text.endsWith("\t")) {
				text = text.substring(0,text.length()-1);
			}
			return text+"\n";
		}

		/**
		* Checks if a char is a blank one
		*  (space, line break, tab) or not.
		*
		* @param c The char to test.
		* @return true if it is a blank, false otherwise.
		*/
		public static boolean isItWhiteSpace(char c) {
			if(!(c==' ')&&!(c=='\n')&&!(c=='\t')) {
				return false;
			}
			return true;
		}

		/**
		* Checks if a string is all white space (space, tab, line break).
		*
		* @param s The string to test.
		* @return true if it is only made of whitespace chars
		*/
		public static boolean isItAllWhiteSpace(String s) {
			// Null and the empty string count as not all whitespace.
			if((s==null)||("".equals(s))) {
				return false;
			}
			char[] c = s.toCharArray();
			for(int i=0; i<c.length; i++) {
				if(!isItWhiteSpace(c[i])) {
					return false;
				}
			}
			return true;
		}

		/**
		* Finds the next digit in a string,
		*  searching forward from starting point.
		*
		* @param s The string where search is carried out.
		* @param iStart The position from which search starts, included.
		* @return The position of the next digit, -1 if none found.
		*/
		public static int iDigitAt(String s, int iStart) {
			if(iStart<0) {
				return -1;
			}
			// Starting one before iStart lets the do-while test iStart itself first.
			int iDigit = iStart-1;
			do {
				iDigit++;
				if(iDigit>=s.length()) {
					return -1;
				}
			}
			while(!Character.isDigit(s.charAt(iDigit)));
			return iDigit;
		}

		/**
		* Finds the next non-digit char position in a string,
		*  searching forward from starting point.
		*
		* @param s The string where search is carried out.
		* @param iStart The position from which search starts, included.
		* @return The position of the next non-digit char, -1 if none found.
		*/
		public static int iNonDigitAt(String s, int iStart) {
			if(iStart<0) {
				return -1;
			}
			// Same scheme as iDigitAt: the char at iStart is tested first.
			int iDigit = iStart-1;
			do {
				iDigit++;
				if(iDigit>=s.length()) {
					return -1;
				}
			}
			while(Character.isDigit(s.charAt(iDigit)));
			return iDigit;
		}

		/**
		* Finds the next letter char position in a string,
		*  searching forward from starting point.
		*
		* @param s The string where search is carried out.
		* @param iStart The position from which search starts, included.
		* @return The position of the next letter char, -1 if none found.
		*/
		public static int iLetterAt(String s, int iStart) {
			if(iStart<0) {
				return -1;
			}
			// iStart itself is the first char tested.
			int iLetter = iStart-1;
			do {
				iLetter++;
				if(iLetter>=s.length()) {
					return -1;
				}
			}
			while(!Character.isLetter(s.charAt(iLetter)));
			return iLetter;
		}

		/**
		* Finds the next non-letter position in a string,
		*  searching forward from starting point.
		*
		* @param s The string where search is carried out.
		* @param iStart The position from which search starts, included.
		* @return The position of the next non-letter char, -1 if none found.
		*/
		public static int iNonLetterAt(String s, int iStart) {
			if(iStart<0) {
				return -1;
			}
			// iStart itself is the first char tested.
			int iLetter = iStart-1;
			do {
				iLetter++;
				if(iLetter>=s.length()) {
					return -1;
				}
			}
			while(Character.isLetter(s.charAt(iLetter)));
			return iLetter;
		}

		/**
		* Extract a number (integer or real) from a string,
		*  starting at the position specified.
		* The number can be an integer with triplets or a real number;
		*  triplets delimiter and fraction delimiter must be different chars.
		*  If a real number includes the sign it must start with the sign '-'.
		*
		* @param s The string from which the number is extracted; the rule is:
		*  the first number will be extracted without tricks - no deletion of
		*  non-digit chars; for example the
		*  string "FR:HELLO-34ET*LIZ89" will return "-34"; the string with
		*  REAL_TRIPLET_DELIMITER = ' and REAL_FRACTION_DELIMITER = .
		*  "FR:-34'589" will return "-34589".
		* @param iStart The position in the string from where we begin to search
		*  for a number, inclusive.
		* @param tripletsMarker if present, it means that the integer
		*  has triplets separator, for example 2'340.
		* @param fractionMarker if present, it means that the number is a real
		*  with fraction separator, for example 2.3472 to 4 decimal places.
		* @return The number without triplets; a fraction marker is returned as '.'.
		*/
		public static String extractNumberAt(String s, int iStart, String tripletsMarker, String fractionMarker) {

			boolean noTriplets = (tripletsMarker==null)||tripletsMarker.equals("");
			boolean noFraction = (fractionMarker==null)||fractionMarker.equals("");
			// '?' is only a placeholder. The no-marker flags are checked alongside it, so a real
			// '?' in the text is never treated as a marker.
			char tM = (noTriplets) ? '?' : tripletsMarker.charAt(0);
			char fM = (noFraction) ? '?' : fractionMarker.charAt(0);

			// check if it has a minus sign for ex -347.89 or -347.89.45 and keep sign
			String sign="";
			// deal with real numbers in the form FR:-45.
			int iDigit = iDigitAt(s,iStart);
			// If the string has no digit at or after iStart, the result is "".
			if(iDigit<0) {
				return "";
			}
			// A fraction marker right before the first digit belongs to the number, so ".5" is
			// read starting at the marker.
			if((!noFraction)&&(iDigit>iStart)&&(s.charAt(iDigit-1)==fM)) {
				iDigit--;
			}
			// The sign check uses the possibly moved start, so "-.5" still gets its minus sign.
			if((iDigit>iStart)&&(s.charAt(iDigit-1)=='-')) {
				sign = "-";
			}

			StringBuffer extract = new StringBuffer();
			while(true) {
				int iNonDigit = iNonDigitAt(s,iDigit);
				// this is a got-to-the-bottom exit
				if(iNonDigit<0) {
					extract.append(s.substring(iDigit,s.length()));
					break;
				}
				char delimiter = s.charAt(iNonDigit);
				// A triplet marker is skipped and the digits after it are joined, so "2'340"
				// becomes "2340". The loop then continues with the next group.
				if((delimiter==tM)&&(!noTriplets)) {
					extract.append(s.substring(iDigit,iNonDigit));
					iNonDigit++;
					iDigit=iNonDigit;
				} else if((delimiter==fM)&&(!noFraction)) {
					// deal with reals as 23.456
					extract.append(s.substring(iDigit,iNonDigit));
					iNonDigit++;
					iDigit=iNonDigit;
					// A marker at the very end of the string adds no '.', so "7." yields "7".
					if(iDigit!=s.length()) {
						iNonDigit = iNonDigitAt(s,iDigit);
						if(iNonDigit<0) {
							// The fraction digits run to the end of the string when no non-digit
							// follows.
							iNonDigit = s.length();
						}
						extract.append('.');
						extract.append(s.substring(iDigit,iNonDigit));
					}
					break;
				} else {
					extract.append(s.substring(iDigit,iNonDigit));
					break;
				}
			}
			return sign+extract;
		}

		/**
		* Extract a number (integer or real) from a string,
		*  starting at the position specified, without any triplets marker.
		*
		* @param s The string from which the number is extracted; the rule is:
		*  the first number will be extracted without tricks - no deletion of
		*  non-digit chars; for example the
		*  string "FR:HELLO-34ET*LIZ89" will return "-34"; the string with
		*  REAL_FRACTION_DELIMITER = .
		*  "FR:-34.589" will return "-34.589".
		* @param iStart The position in the string from where we begin to search
		*  for a number, inclusive.
		* @param fractionMarker if present, it means that the number is a real
		*  with fraction separator, for example 2.3472 to 4 decimal places.
		* @return The number; a fraction marker is returned as '.'.
		*/
		public static String extractNumberAt(String s, int iStart, String fractionMarker){
			return extractNumberAt(s,iStart,null,fractionMarker);
		}

		/**
		* Extract an integer from a string,
		*  starting at the position specified.
		*
		* @param s The string from which the integer is extracted; the rule is:
		*  the first number will be extracted with no tricks - no deletion of
		*  non-digit chars; for example the
		*  string "FR:HELLO-34ETLIZ89" will return "-34".
		* @param iStart The position in the string from where we begin to search
		*  for a number, inclusive.
		* @param tripletsMarker if present, it means that the integer
		*  has triplets separator, for example 2'340.
		* @return The integer without triplets.
		*/
		public static String extractIntegerAt(String s, int iStart, String tripletsMarker) {
			return extractNumberAt(s,iStart,tripletsMarker,null);
		}

		/**
		* Extract an integer from a string,
		*  starting at the position specified, without any triplets marker.
		*
		* @param s The string from which the integer is extracted; the rule is:
		*  the first number will be extracted with no tricks - no deletion of
		*  non-digit chars; for example the
		*  string "FR:HELLO-34ETLIZ89" will return "-34".
		* @param iStart The position in the string from where we begin to search
		*  for a number, inclusive.
		* @return The integer.
		*/
		public static String extractIntegerAt(String s, int iStart){
			return extractIntegerAt(s,iStart,null);
		}

		/**
		* Put a block of text in normal form, i.e. make sure all white space chars are
		*  just spaces and each non-white space sequence of chars is preceded by one space.
		*
		* @param plaintext The text to be normalized.
		* @return The plain text in normal form.
		*/
		public static String normalize(String plaintext) {
			StringBuffer sbuf = new StringBuffer(plaintext);
			int i = sbuf.length()-1;
			while(i>0) {
				while((i>0)&&(!isItWhiteSpace(sbuf.charAt(i)))) {
					i--;
				}
				while((i>=0)&&(isItWhiteSpace(sbuf.charAt(i)))) {
					sbuf.deleteCharAt(i);
					i--;
				}
				if((i>0)&&(i<sbuf.length()-1)) {
					sbuf.insert(i+1,' ');
				}
			}
			return sbuf.toString();
		}

		/**
		* Find the position of the first whitespace in a string;
		* if none there, return -1.
		*
		* @param xml The xml to search into.
		* @param iStart the first pos included in the search.
		* @param searchDirection BACK or FORTH
		* @return The pos of the first whitespace found; searching FORTH it is
		*  relative to iStart.
		*/
		public static int getWhitespacePosAt(String xml, int iStart, int searchDirection) {
			// An out-of-range start gives -1 in both directions. Searching BACK returns an
			// absolute index.
			if((iStart<0)||(iStart>(xml.length()-1))) { 
				return -1;
			}
			char[] c = null;
			if(searchDirection==FORTH) {
				c = xml.substring(iStart).toCharArray();
				for(int i=0; i<c.length; i++) {
					if(isItWhiteSpace(c[i])) {
						return i;
					}
				}
				return -1;
			} else {
				// BACK includes iStart itself.
				c = xml.substring(0,iStart+1).toCharArray();
				for(int i=c.length-1; i>-1; i--) {
					if(isItWhiteSpace(c[i])) {
						return i;
					}
				}
				return -1;
			}
		}

		/**
		* Check if a char is a quote (either ' or ").
		*
		*@param c char to check
		*@return true if c is either ' or "
		*/
		public static boolean isQuote(char c) {
			if((c!='\'')&&(c!='\"')) {
				return false;
			}
			return true;
		}

	}

	/**
	* Access to PlainText methods from Tag, Attribute etc
	*/
	private class PlainTextAccess extends PlainText {
		PlainTextAccess() {
			super();
		}

	}

	/**
	* Utility methods for tags.
	*/
	public static class Tag
	{
	
		/**
		* Checks if a char is a tag name delimitter or not.
		* A delimitter char is any whitespace or '>' or '/'.
		*
		* @param s String to check (ex < > /)
		* @return If it is a delimitter or not
		*/
		public static boolean isItNameDelimitter(String s) {
			// Only single-char strings can be delimiters.
			if(s.length()>1) {
				return false;
			}
      		 if((!PlainTextAccess.isItAllWhiteSpace(s))
				 &&(!s.equals(">"))&&(!s.equals("/"))) {
				return false;
			}
			return true;
		}

		/**
		* Finds the position of the first name delimitter in an XML fragment
		* of tag; if none there, return -1.
		*
		* A delimitter char is any whitespace or '>' or '/'.
		*
		* It doesn't work correctly on end tags "</..>"
		*
		* @param xml The xml to search into.
		* @param iStart the first pos included in the search.
		* @param searchDirection BACK or FORTH
		* @return The pos of the first delimitter found; searching FORTH it is
		*  relative to iStart.
		*/
		public static int getNameDelimitterPosAt(String xml, int iStart, int searchDirection) {
			if((iStart<0)||(iStart>(xml.length()-1))) { return -1;}
			char[] c = null;
			if(searchDirection==FORTH) {
				c = xml.substring(iStart).toCharArray();
				for(int i=0; i<c.length; i++) {
					if(PlainTextAccess.isItWhiteSpace(c[i])
						||(c[i]=='>')||(c[i]=='/')) {
						return i;
					}
				}
				return -1;
			} else {
				c = xml.substring(0,iStart+1).toCharArray();
				for(int i=c.length-1; i>-1; i--) {
					if(PlainTextAccess.isItWhiteSpace(c[i])
						||(c[i]=='>')||(c[i]=='/')) {
						return i;
					}
				}
				return -1;
			}
		}

		/**
		* Constructs a simple tag fragment from name and without any attribute.
		*
		* @param tagname The name from which the tag is built.
		* @return The simple tag.
		*/
		public static String create(String tagname) {
			StringBuffer sbuf = new StringBuffer("<");
			sbuf.append(tagname);
			sbuf.append(">");
			return sbuf.toString();
		}

		/**
		* Finds the position of the first tag in an XML string,
		* searching forward from a given position.
		* If none there or malformed XML return -1.
		* If it starts with a <! or a <? or a comment and is not
		*  terminated by a > it is invalid XML and -1 is returned.
		*
		* @param xml The xml to search into.
		* @param iStart the first pos included in the search.
		* @return The pos of the first tag found.
		*/
		public static int getPosAt(String xml, int iStart) {
			int iTag=iStart;
			int iTagEnd=-1;
			int iTag2=-1;
			do {
				// Each pass searches from iTag, which moves forward by at least one char, so the
				// loop always advances.
				iTag = xml.indexOf("<",iTag);
				// no tag found
				if(iTag<0) {
					return -1;
				}
				iTagEnd = xml.indexOf(">",iTag);
				// no closing > found
				if(iTagEnd<0) {
					return -1;
				}
				// If another '<' appears before the '>', the earlier '<' is not taken as a tag
				// start, and the search retries from the next char. In "a<b<c>" the result is 3.
				iTag2 = xml.indexOf("<",iTag+1);
				// no other opening tag before closing > found
				if((iTag2>iTagEnd)||(iTag2<0)) {
					return iTag;
				}
				iTag=iTag+1;
			} while(true);
		}

		/**
		* Finds the position of the first tag in an XML string,
		* If none there or malformed XML return -1.
		* If it starts with a <! or a <? or a comment and is not
		*  terminated by a > it is invalid XML and -1 is returned.
		*
		* @param xml The xml to search into.
		* @return The pos of the first tag found.
		*/
		public static int getPos(String xml) {
			return getPosAt(xml,0);
		}

		/**
		* Finds the position of the tag in an XML string,
		* searching forward from a given position. If there is more than one tag
		*  with that name it returns only the position of the first one.
		*
		* If it starts with a <! or a <? or a comment and is not
		*  terminated by a > it is invalid XML and -1 is returned.
		*
		* @param xml The xml to search into.
		* @param iStart the first pos included in the search.
		* @param tagname The tag name to search for.
		* @return The pos of the first tag found.
		*/
		public static int getPosAt(String xml, int iStart, String tagname) {

			int iTag=iStart;
			int iTagEnd=-1;
			int iTag2=-1;

			do {
				// This is a plain prefix search, so "<ab" also matches at "<abc" and "</ab" never
				// matches for "ab". The delimiter check below filters prefixes.
				iTag = xml.indexOf("<"+tagname,iTag);
				// no tag found
				if(iTag<0) {
					return -1;
				}

				// see if there is a name delimitter after tag,
				// so that e.g. "<aab>" does not match "aa"
				int iNext = iTag+tagname.length()+1;
				// A match that ends the string has no delimiter or '>', so it cannot be a tag.
				if(iNext>=xml.length()) { return -1;}
				String next = xml.substring(iNext,iNext+1);

				if(isItNameDelimitter(next)) {
					iTagEnd = xml.indexOf(">",iTag);
					// no closing > found
					if((iTagEnd<0)||(iTagEnd<iNext)) {
						return -1;
					}
					iTag2 = xml.indexOf("<",iTag+1);
					// no other opening tag before closing > found
					if((iTag2>iTagEnd)||(iTag2<0)) {
						return iTag;
					}
					// Together with the increment below, the next search starts two chars further
					// on.
					iTag=iTag+1;
				}
				// Non-delimited matches also advance, so "<aab>" is passed over when looking for
				// "aa".
				iTag=iTag+1;
			} while(true);
		}

		/**
		* Finds the position of the tag in an XML string,
		* If there is more than one tag
		*  with that name it returns only the position of the first one.
		*
		* If it starts with a <! or a <? or a comment and is not
		*  terminated by a > it is invalid XML and -1 is returned.
		*
		* @param xml The element to search into.
		* @param tagname The tag name to look for.
		* @return The pos of the first tag found.
		*/
		public static int getPos(String xml, String tagname) {
			return getPosAt(xml,0,tagname);
		}

		/**
		* Finds the first tag in an XML string
		*  and returns it.
		* Malformed XML returns "".
		* If it starts with a <! or a <?
		*  and is not
		*  terminated by a > it is invalid
		*  XML; that returns "".
		*
		* @param xml XML to search into.
		* @param iStart The position in the string from where we begin to search
		*  tags, inclusive.
		* @return The tag found including < and >.
		*/
		public static String getAt(String xml, int iStart) {
			int iTag=iStart;
			int iTagEnd=-1;
			int iTag2=-1;
			do {
				iTag = xml.indexOf("<",iTag);
				// no tag found
				if(iTag<0) {
					return "";
				}
				iTagEnd = xml.indexOf(">",iTag);
				// no closing > found
				if(iTagEnd<0) {
					return "";
				}
				iTag2 = xml.indexOf("<",iTag+1);
				// no other opening tag before closing > found
				if((iTag2>iTagEnd)||(iTag2<0)) {
					break;
				}
				iTag=iTag+1;
			} while(true);
			// The loop only breaks with iTag at or above zero, so this always takes the substring.
			return (iTag<0) ? "" : xml.substring(iTag,iTagEnd+1);
		}

		/**
		* Finds the first tag in an XML string
		*  and returns it.
		* Malformed XML returns "".
		* If it starts with a <! or a <?
		*  and is not
		*  terminated by a > it is invalid
		*  XML; that returns "".
		*
		* @param xml XML to search into.
		* @return The first tag found.
		*/
		public static String get(String xml) {
			return getAt(xml,0);
		}

		/**
		* Finds the first tag with a given name in an XML string
		*  and returns it.
		* Malformed XML returns "".
		* If it starts with a <! or a <?
		*  and is not
		*  terminated by a > it is invalid
		*  XML; that returns "".
		* If there is more than one tag
		*  with that name it returns only the first one.
		*
		* @param xml XML to search into.
		* @param iStart The position in the string from where we begin to search
		*  tags, inclusive.
		* @param tagname The tag name looked for.
		* @return The first tag found.
		*/
		public static String getAt(String xml, int iStart, String tagname) {
			int iTag=iStart;
			int iTagEnd=-1;
			int iTag2=-1;

			do {
				iTag = xml.indexOf("<"+tagname,iTag);
				// no tag found
				if(iTag<0) {
					return "";
				}
				// see if there is a name delimitter after tag,
				// so that e.g. "<aab>" does not match "aa"
				int iNext = iTag+tagname.length()+1;
				if(iNext>=xml.length()) { return "";}
				String next = xml.substring(iNext,iNext+1);

				if(isItNameDelimitter(next)) {
					iTagEnd = xml.indexOf(">",iTag);
					// no closing > found
					if((iTagEnd<0)||(iTagEnd<iNext)) {
						return "";
					}
					iTag2 = xml.indexOf("<",iTag+1);
					// no other opening tag before closing > found
					if((iTag2>iTagEnd)||(iTag2<0)) {
						break;
					}
					// Together with the increment below, the next search starts two chars further
					// on.
					iTag=iTag+1;
				}
				iTag=iTag+1;
			} while(true);
			return (iTag<0) ? "" : xml.substring(iTag,iTagEnd+1);
		}

		/**
		* Finds the first tag with a given name in an XML string
		*  and returns it.
		* Malformed XML returns "".
		* If it starts with a <! or a <? 
		*  and is not
		*  terminated by a > it is invalid
		*  XML; that returns "".
		* If there is more than one tag
		*  with that name it returns only the first one.
		*
		* @param xml XML to search into.
		* @param tagname The tag name looked for.
		* @return The first tag found.
		*/
		public static String get(String xml, String tagname) {
			return getAt(xml,0,tagname);
		}

		/**
		* Gets the tag name from a tag.
		*
		*@param tag tag from which the name is taken
		*@return The tag name without < > or white spaces
		*/
		public static String getName(String tag) {
			// The empty string is handled here because the substring from index 1 below needs at
			// least one char.
			if("".equals(tag)) {
				return "";
			}
			int iiNameEnd = getNameDelimitterPosAt(tag,0,FORTH);
			// The name runs from after '<' up to the first whitespace, '>' or '/'. "<a b='1'>"
			// gives "a". With no delimiter the result is "".
			return (iiNameEnd>=0) ? tag.substring(1,iiNameEnd) : "";
		}

		/**
		* Gets the tag name from the first tag occurring at or after the position passed.
		*
		*@param xml xml from which the name is taken
		*@param iStart The index from which checks start, inclusive
		*@return The tag name without < > or white spaces
		*/
		public static String getNameAt(String xml, int iStart) {
			String tag = getAt(xml,iStart);
			return getName(tag);
		}

		/**
		* Extracts the quote char used for an attribute.
		* If the attribute doesn't have =, it returns ".
		*
		*@param tag tag from which the quote char is taken
		*@return The quote character, either " or '
		*/
		public static char getQuote(String tag) {
			// The quote char is whichever char follows the first '='. It assumes no spaces around
			// '='.
			int iEq = tag.indexOf("=");
			if(iEq<0) {
				return '\"';
			}
			return tag.charAt(iEq+1);
		}

		/**
		* Removes the first tag with a given name
		*  from an XML
		*
		* @param xml The xml from which to remove
		* the tag.
		* @param iStart the first pos included in the search.
		* @param tagname Tag name to be removed.
		* @return The xml with the tag removed.
		*/
		public static String removeAt(String xml, int iStart, String tagname) {

			// The tag text and its position come from the same search, so removing tag.length()
			// chars at tagPos cuts exactly that tag.
			String tag = getAt(xml,iStart,tagname);
			int tagPos = getPosAt(xml,iStart,tagname);
			if(tagPos>=0) {
				xml = PlainTextAccess.remove(xml,tagPos,tagPos+tag.length());
			}
			return xml;
		}

		/**
		* Removes the first tag with a given name
		*  from an XML
		*
		* @param xml The xml from which to remove
		* the tag.
		* @param tagname Tag name to be removed.
		* @return The xml with the tag removed.
		*/
		public static String remove(String xml, String tagname) {
			return removeAt(xml,0,tagname);
		}

		/**
		* Removes all tags with a given name
		*  from the XML string.
		*
		* @param xml The xml from which to remove
		* the tags.
		* @param iStart the first pos included in the search.
		* @param tagname Tag name to be removed.
		* @return The xml with the tags removed.
		*/
		public static String removeAllAt(String xml, int iStart, String tagname) {

			// Each pass restarts at the last removal point, since the text after it has shifted
			// down to that position.
			while((iStart = getPosAt(xml,iStart,tagname))>=0) {
				xml = TagAccess.removeAt(xml,iStart,tagname);
			}
			return xml;
		}

		/**
		* Removes all tags with a name
		*  from the XML string.
		*
		* @param xml The xml from which to remove
		* the tags.
		* @param tagname Tag name to be removed.
		* @return The xml with the tags removed.
		*/
		public static String removeAll(String xml, String tagname) {

			return removeAllAt(xml,0,tagname);
		}

		/**
		* Replaces the first tag with a given name
		*  from an XML string.
		*
		* @param xml The xml in which to replace
		* the tag.
		* @param iStart The position in the string from where we begin to search
		*  tags, inclusive.
		* @param targetTagName Tag name to be replaced.
		* @param newTag The tag used as replacement of the first tag
		* with name <em>targetTagName</em>.
		* @return The xml with the replaced tag, if applicable.
		*/
		public static String replaceAt(String xml, int iStart, String targetTagName, String newTag) {
			// The position is read before removal, so the new tag is inserted where the old one
			// started.
			int tagPos = getPosAt(xml,iStart,targetTagName);
			if(tagPos>=0) {
				xml = removeAt(xml,iStart,targetTagName);
				xml = PlainTextAccess.insert(xml,tagPos,newTag);
			}
			return xml;
		}

		/**
		* Replaces the first tag with a given name
		*  from an XML string.
		*
		* @param xml The xml in which to replace
		* the tag.
		* @param targetTagName Tag name to be replaced.
		* @param newTag The tag used as replacement of the first tag
		* with name <em>targetTagName</em>.
		* @return The xml with the replaced tag, if applicable.
		*/
		public static String replace(String xml, String targetTagName, String newTag) {
			return replaceAt(xml,0,targetTagName,newTag);
		}

		/**
		* Given a string and a marker point in it, encloses the text
		* after the marker up to the next '<' with a tag; if the marker is
		* already inside a tag, nothing is done.
		*
		* @param xml The xml in which to enclose
		* the text.
		* @param pos The position in the string from where to start
		*  search of the start of the
		* fragment to enclose.
		* @param tagname Tag name to be used to enclose the stuff.
		* @return The xml with the enclosed block
		*/
		public static String encloseWithTagsAt(String xml, int pos, String tagname) {

			// If the last '<' before pos comes after the last '>', then pos is inside a tag and
			// nothing is enclosed.
			int iLastLT = xml.lastIndexOf("<",pos-1);
			int iLastGT = xml.lastIndexOf(">",pos-1);
			if(iLastLT>iLastGT) {
				return xml;
			}
			String startTag = "<" + tagname + ">";
			String endTag = "</" + tagname + ">";
			// The enclosed text ends at the next '<' at or after pos.
			int endPos = xml.indexOf("<",pos);
			// The end tag is inserted first so that pos, which lies before it, is still valid for
			// the start tag.
			xml = PlainTextAccess.insert(xml,endPos,endTag);
			return PlainTextAccess.insert(xml,pos,startTag);
		}
	}

	/**
	* Access to Tag methods from Attribute and Element.
	*/
	private class TagAccess extends Tag {

		TagAccess() {
			super();
		}
	}

	/**
	* Utility methods for attributes, i.e. attribute=" "
	*/
	public static class Attribute {

		/** Creates a string attibute, i.e. in the form name="value".
		* The quote char used is the "
		*@param name name of the attribute
		*@param value attribute value
		*@return The new attribute string
		*/
		public static String create(String name, String value) {
			return create(name,value,'\"');
		}

		/** Creates a string attibute, i.e. in the form name=val.
		* If quote is neither ' nor " then "" is returned.
		*@param name name of the attribute
		*@param value attribute value
		*@param quote the quote character used.
		*@return The new attribute string
		*/
		public static String create(String name, String value, char quote) {
			// A quote other than ' or " gives "".
			if(!PlainTextAccess.isQuote(quote)) {
				return "";
			}
			StringBuffer sbuf = new StringBuffer(name);
			sbuf.append('=');
			sbuf.append(quote);
			sbuf.append(value);
			sbuf.append(quote);
			return sbuf.toString();
		}

		/** Identifies the list of attributes from a tag. I.e. each word separated
		* by a space and quote char up to the next corresponding quote char.
		* If an attribute is opened but not closed, it is ignored.
		*
		* @param tag XML tag
		*@return The attributes from the tag as an array of strings; each string is
		*  the attibute as name="value" including the quote char.
		*/
		public static String[] getAll(String tag) {
			if("".equals(tag)) {
				return new String[0];
			}
			Vector v = new Vector();
			// This placeholder is always overwritten before use.
			String quoStr = "@@";

			int iiEq = -1;
			int iiAttrStart = -1;
			int iiAttrEnd = -1;

			// while there are = signs
			while((iiEq=tag.indexOf("=",iiEq+1))>=0) {
				// This finds the whitespace before '=', and adding 1 gives the start of the
				// attribute name. A result of 0 means no whitespace was found, so an '=' inside
				// the tag name's run is not taken as an attribute.
				iiAttrStart = PlainTextAccess.getWhitespacePosAt(tag,iiEq,BACK)+1;
				if(iiAttrStart>0) {
					// The char after '=' is taken as the quote, and the value ends at the next
					// occurrence of that same char.
					quoStr = tag.substring(iiEq+1,iiEq+2);
					// Adding 1 includes the closing quote. A missing closing quote gives 0, and
					// that attribute is skipped.
					iiAttrEnd = tag.indexOf(quoStr,iiEq+2)+1;
					if(iiAttrEnd>0) {
						v.add(tag.substring(iiAttrStart,iiAttrEnd));
					}
				}
			}
			String[] attrs = new String[v.size()];
			Iterator it = v.iterator();
			for(int i=0; i<attrs.length; i++) {
				attrs[i] = (String)it.next();
			}
			return attrs;
		}

		/** Identifies the list of attributes from a tag inside an xml string in a given position.
		* @param xml The xml in question.
		*@param iStart the tag where attributes are required starts searching from this base position
		*@param tagname The name of the tag.
		*@return The attributes from the tag as an array of strings; each string is
		*  the attibute as name="value" including the quote char.
		*/
		public static String[] getAllFromTagAt(String xml, int iStart, String tagname) {
			String tag = TagAccess.getAt(xml,iStart,tagname);
			 return getAll(tag);
		}

		/** Identifies the list of attributes from the first tag with a given name
		* in an element.
		*@param xml The xml in question.
		*@param tagname The name of the tag.
		*@return The first tag's attributes as an array of strings; each string is
		*  the attibute as name="value" including the quote char.
		*/
		public static String[] getAllFromTag(String xml, String tagname) {
			return getAllFromTagAt(xml,0,tagname);
		}

		/**
		* Extracts the first attribute with a given name from a tag.
		*@param tag The tag from which the attribute is taken.
		*@param attrname The name of the seeked attribute.
		*@return The attribute first found in the format name="value", "" if not found.
		*/
		public static String get(String tag, String attrname) {
			String quoStr = "@@";

			int iiAttrStart = -1;
			int iiAttrEnd = -1;
			int iiEq = -1;

			// while there are attr names
			while((iiAttrStart = tag.indexOf(attrname+"=",iiAttrStart+1))>=0) {
				// The char before the name must be whitespace, so "xid=" does not match a search
				// for "id". A match at index 0 would need the char at -1.
				if(!PlainTextAccess.isItWhiteSpace(tag.charAt(iiAttrStart-1))) {
					// sign found not an attr...!!
					continue;
				}
				iiEq = iiAttrStart+attrname.length();
				// The quote is the char right after '=', which sits at iiEq.
				quoStr = tag.substring(iiEq+1,iiEq+2);
				// The value ends at the same quote char. Adding 1 includes it, and an unclosed
				// value gives 0 and goes on to the next match.
				iiAttrEnd = tag.indexOf(quoStr,iiEq+2)+1;
				if(iiAttrEnd>0) {
					return tag.substring(iiAttrStart,iiAttrEnd);
				}
			}
			return "";
		}

		/**
		* Extracts the first attribute with a given name from the first tag
		* with a given name inside an xml string, starting first search at the
		* position indicated.
		*@param xml The xml from which the attribute is taken.
		*@param iStart the first tag searched for to extract the attribute from begins at this starting pos
		*@param tagname The name of the tag inside which we look for the attribute.
		*@param attrname The name of the seeked attribute.
		*@return The attribute first found in the tag in the format name="value".
		*/
		public static String getFromTagAt(String xml, int iStart, String tagname, String attrname) {
			String tag = TagAccess.getAt(xml,iStart,tagname);
			if("".equals(tag)) {
				return "";
			}
			return get(tag,attrname);
		}

		/**
		* Extracts the first attribute with a given name from the first tag
		* with a given name inside an xml string.
		*@param xml The xml from which the attribute is taken.
		*@param tagname The name of the tag inside which we look for the attribute.
		*@param attrname The name of the seeked attribute.
		*@return The attribute first found in the tag in the format name="value".
		*/
		public static String getFromTag(String xml, String tagname, String attrname) {
			return getFromTagAt(xml,0,tagname,attrname);
		}

		/**
		* From an attibute of the form attname=attvalue
		*  returns the value.
		*@param attribute The attibute from which the value is taken.
		*@return The value as a string, the empty string if not found.
		*/
		public static String getVal(String attribute) {
			if("".equals(attribute)) {
				return "";
			}
			// The value starts 2 past '=' to skip the opening quote and ends one before the last
			// char to drop the closing quote. name="abc" gives abc.
			return attribute.substring(
			attribute.indexOf("=")+2,
			attribute.length()-1);
		}

		/**
		* From a tag, get the first occurrence of the
		* attibute with given name: returns the value of the attribute.
		*@param tag The tag from which the attibute is taken.
		*@param attrname The name of the attibute whose value is returned.
		*@return The value as a string, "" if not found.
		*/
		public static String getVal(String tag, String attrname) {

			return getVal(get(tag,attrname));
		}

		/**
		* From a tag, get the first occurrence of the
		* attibute with given name: returns the value of the attribute.
		*@param xml The xml string from which the tag and the attribute are taken.
		*@param iStart The position from which the tag is searched for;
		*  the first tag matching tagname is used.
		*@param tagname The name of the tag from which the attibute is taken.
		*@param attrname The name of the attibute whose value is returned.
		*@return The value as a string, "" if not found.
		*/
		public static String getValFromTagAt(String xml, int iStart, String tagname, String attrname) {
			return getVal(getFromTagAt(xml,iStart,tagname,attrname));
		}

		/**
		* From a tag, get the first occurrence of the
		* attibute with given name: returns the value of the attribute.
		*@param xml The xml string from which the tag and the attribute are taken.
		*@param tagname The name of the tag from which the attibute is taken.
		*@param attrname The name of the attibute whose value is returned.
		*@return The value as a string, "" if not found.
		*/
		public static String getValFromTag(String xml, String tagname, String attrname) {
			return getValFromTagAt(xml,0,tagname,attrname);
		}

		/**
		* From an attibute of the form attname=attvalue
		*  returns the attibute name from the string passed in.
		*@param attribute The attibute from which the name is taken.
		*@return Thename as a string (e.g. "name" if the attribute
		*  as passed is name="abc"); the empty string if not found.
		*/
		public static String getName(String attribute) {
			if("".equals(attribute)) {
				return "";
			}
			int iEq = attribute.indexOf("=");
			if(iEq<0) {
				return "";
			}
			return attribute.substring(0,iEq);
		}

		/**
		* From an attibute of the form attname=attvalue
		*  returns the quote char used for it.
		*@param attribute The attibute.
		*@return The quote char.
		*/
		public static char getQuote(String attribute) {
			int iEq = attribute.indexOf("=");
			// This returns the char right after the first '='. The attribute must contain '='
			// followed by at least one char.
			return attribute.charAt(iEq+1);
		}

		/**
		* Removes all attributes from a tag.
		*@param tag The tag from which all attributes are removed.
		*@return The bare tag with only its name.
		*/
		public static String removeAll(String tag) {
			return TagAccess.create(TagAccess.getName(tag));
		}

		/**
		* From the first tag with a given name
		*  remove all attributes, leaving the bare tag name.
		*@param xml The XML from which all attributes are removed.
		*@param iStart The position from which the tag is searched for;
		*  the first tag matching tagname is used.
		*@param tagname The name of the tag from which the attributes
		*  are removed.
		*@return The xml with the bare tag.
		*/
		public static String removeAllFromTagAt(String xml, int iStart, String tagname) {
			String tag = TagAccess.getAt(xml,iStart,tagname);
			if("".equals(tag)) {
				return xml;
			}
			String newTag = TagAccess.create(tagname);
			// The tag is found again by its text from iStart, so it is the same tag getAt
			// returned.
			int tagPos = xml.indexOf(tag,iStart);
			return PlainTextAccess.replace(xml,tagPos,tagPos+tag.length(),newTag);
		}

		/**
		* From the first tag with a given name from an xml STring
		*  remove all attributes, leaving the bare tag name.
		*@param xml The XML string from which all attributes of the tag are removed.
		*@param tagname The tag string from which the attributes
		*  are removed; the first tag matching tagname is used.
		*@return The xml with the bare tag.
		*/
		public static String removeAllFromTag(String xml, String tagname) {
			return removeAllFromTagAt(xml,0,tagname);
		}

		/** Removes every occurrence of an attribute with a given name
		* from a tag.
		*@param tag The tag from which all occurrences
		* of the given attibute are removed.
		*@param attrname Seeked attibute.
		*@return The tag where all of the attributes
		* of the given name have been removed.
		*/
		public static String remove(String tag, String attrname) {
			String attr = "";
			int iAttr;
			while(!"".equals(attr=get(tag,attrname))) {
				// The first text occurrence of the attribute is taken as the one get() found.
				iAttr = tag.indexOf(attr);
				// Starting one before the attribute also removes the whitespace that precedes it.
				tag = PlainTextAccess.remove(tag,iAttr-1,iAttr+attr.length());
			}
			return tag;
		}

		/**
		* Removes an attribute with a given name
		*  from the first tag with a given name in an
		* xml.
		*@param xml The XML string from which the attributes are removed.
		*@param iStart The position from which the tag is searched for;
		*  the first tag matching tagname is used.
		*@param tagname The name of the tag from which the given attributes
		*  are removed.
		*@param attrname Seeked attributes.
		*@return The xml with the attribute removed from the tag.
		*/
		public static String removeFromTagAt(String xml, int iStart, String tagname, String attrname) {
			String tag = TagAccess.getAt(xml,iStart,tagname);
			if("".equals(tag)) {
				return xml;
			}
			String newTag = remove(tag,attrname);
			int tagPos = xml.indexOf(tag,iStart);
			return PlainTextAccess.replace(xml,tagPos,tagPos+tag.length(),newTag);
		}

		/**
		* Removes an attribute with a given name
		*  from XML string.
		*@param xml The element from which the given attibute is removed.
		*@param tagname Seeked tag.
		*@param attrname Seeked attibutes.
		*@return The xml with the attribute removed from the tag.
		*/
		public static String removeFromTag(String xml, String tagname, String attrname) {
			return removeFromTagAt(xml,0,tagname,attrname);
		}

		/**
		* From an attibute of the form attname=attvalue
		*  sets the value and returns the attibute.
		*@param attribute The attibute whose value will be changed.
		*@param newValue The value to be set into the attribute.
		*@return The attribute with the new value.
		*/
		public static String setVal(String attribute, String newValue) {
			int iEq = attribute.indexOf("=");
			return PlainTextAccess.replace(attribute,
			iEq+2,attribute.length()-1,newValue);
		}

		/**
		* Sets an attribute of the form attname=attval in a tag.
		*@param tag The tag in which the attribute is set.
		*@param attribute The attibute to set. If the attribute name
		*  is already present in the tag, then its old value is replaced by
		*  the new one.
		*@return A new tag string with the new/changed attribute.
		*/
		public static String set(String tag, String attribute) {

			String attrName = getName(attribute);
			String attrVal = getVal(attribute);
			String oldAttr = get(tag,attrName);
			if("".equals(oldAttr)) {
				// With no old value, the attribute is appended just before the closing '>'.
				return PlainTextAccess.insert(tag,tag.length()-1," "+attribute);
			} else {
				// The position is read before removal. The new attribute goes back where the old
				// one stood, with the removed leading space restored.
				int iAttr = tag.indexOf(oldAttr);
				tag = remove(tag,attrName);
				return PlainTextAccess.insert(tag,iAttr-1," "+attribute);
			}
		}

		/**
		* In a tag, sets an attribute with given name and value.
		* Unlike set(String tag, String attribute) this method uses
		* the quote char of the first attribute in the tag.
		*@param tag The tag in which the attibute is set.
		*@param attrname The name of the attibute which is set. If the attribute name
		*  is already present in the tag, then its old value is replaced by
		*  the new one.
		*@param attrval The value of the attibute.
		*@return A new tag string with the new/changed attribute.
		*/
		public static String setVal(String tag, String attrname, String attrval) {

			// The default quote comes from Tag.getQuote, which is '"' when there is no '='. The
			// next line reads the same char directly.
			char quo = TagAccess.getQuote(tag);
			int iEq = tag.indexOf("=");
			if(iEq>=0) { quo = tag.charAt(iEq+1); }
			String oldAttr = get(tag,attrname);
			String attr = create(attrname,attrval,quo);
			if("".equals(oldAttr)) {
				return PlainTextAccess.insert(tag,tag.length()-1," "+attr);
			} else {
				int iAttr = tag.indexOf(oldAttr);
				tag = remove(tag,attrname);
				return PlainTextAccess.insert(tag,iAttr-1," "+attr);
			}
		}

		/**
		* In a piece of XML,
		* in the first tag matching tagname, sets the attribute and returns the tag.
		*@param xml The XML tag in which attibute is set.
		*@param iStart The position from which the tag is searched for.
		*@param tagname Seeked tag.
		*@param attribute The attibute to set. If the attribute name
		*  is already present in the tag, then its old value is replaced by
		*  the new one.
		*@return A new XML string where the tag matching tagname has changed
		*  the new/changed attribute.
		*/
		public static String setInTagAt(String xml, int iStart, String tagname, String attribute) {
	
			String tag = TagAccess.getAt(xml,iStart,tagname);
			if("".equals(tag)) {
				return xml;
			}
			// The tag is located by its own text, and only it is replaced.
			int iTag = xml.indexOf(tag,iStart);
			String newTag = set(tag,attribute);
			return PlainTextAccess.replace(xml,iTag,iTag+tag.length(),newTag);
		}

		/**
		* In a piece of XML, and in a tag matching tagname, sets the attribute and returns the tag.
		*@param xml The XML tag in which attibute is set.
		*@param tagname Seeked tag.
		*@param attribute The attibute to set. If the attribute name
		*  is already present in the tag, then its old value is replaced by
		*  the new one.
		*@return A new XML string where the tag matching tagname has changed
		*  the new/changed attribute.
		*/
		public static String setInTag(String xml, String tagname, String attribute) {
	
			String tag = TagAccess.get(xml,tagname);
			if("".equals(tag)) {
				return xml;
			}
			int iTag = xml.indexOf(tag);
			String newTag = set(tag,attribute);
			return PlainTextAccess.replace(xml,iTag,iTag+tag.length(),newTag);
		}

		/**
		* In a piece of XML,
		* in the first tag matching tagname, sets an attribute's value and returns the tag.
		*@param xml The XML tag in which attibute is set.
		*@param iStart The position from which the tag is searched for.
		*@param tagname Seeked tag.
		*@param attrname The attibute name to set. If the attribute name
		*  is already present in the tag, then its old value is replaced by
		*  the new one.
		*@param attrval The seeked attibute value.
		*@return A new XML string where the tag matching tagname has changed
		*  the new/changed attribute.
		*/
		public static String setValInTagAt(String xml, int iStart, String tagname, String attrname, String attrval) {
	
			String tag = TagAccess.getAt(xml,iStart,tagname);
			if("".equals(tag)) {
				return xml;
			}
			int iTag = xml.indexOf(tag,iStart);
			// create() without a quote argument always uses '"', whatever quote the tag already
			// has.
			String newTag = set(tag,create(attrname,attrval));
			return PlainTextAccess.replace(xml,iTag,iTag+tag.length(),newTag);
		}

		/**
		* In a piece of XML,
		* in the first tag matching tagname, sets an attribute's value and returns the tag.
		*@param xml The XML tag in which attibute is set.
		*@param tagname Seeked tag.
		*@param attrname The seeked attibute.
		*@param attrval The new attibute's value.
		*@return A new XML string where the tag matching tagname has changed
		*  the new/changed attribute.
		*/
		public static String setValInTag(String xml, String tagname, String attrname, String attrval) {
	
			String tag = TagAccess.get(xml,tagname);
			if("".equals(tag)) {
				return xml;
			}
			int iTag = xml.indexOf(tag);
			String newTag = set(tag,create(attrname,attrval));
			return PlainTextAccess.replace(xml,iTag,iTag+tag.length(),newTag);
		}

		/**
		* Removes every attribute except id from a tag.
		*@param tag The tag from which all attibutes other than id are removed.
		*@return The tag with only its id attribute.
		*/
		public static String removeAllNonId(String tag) {
			String attrId = get(tag,"id");
			// If there is no id attribute, get returns "" and set is given an empty attribute.
			return set(removeAll(tag),attrId);
		}
	}

	/**
	* Access to Attribute methods from Tag and Element.
	*/
	private class AttributeAccess extends Attribute {

		AttributeAccess() {
			super();
		}
	}

	/**
	* Utility methods for elements.
	*/
	public static class Element {
	
		/**
		* Checks if an element is a single tag only element.
		*Note that if it starts with &lt;! or it starts with &lt;? it is
		* weakly identified as single tag only element.
		*Note that anyway this method is unable to identify every single tag only element,
		* so it is deprecated. Use isSingle() if the element is well formed.
		*@deprecated
		*@param tag String to check
		*@return true string is a simple element
		*/
		public static boolean isSingleTag(String tag) {
			if(tag==null) {
				return false;
			}
			String loElement = tag.toLowerCase(); 
			// Besides "/>", tags beginning with "<?", "<!" or "<-" and a case-insensitive "<br>"
			// count as single.
			if((!tag.endsWith("/>"))
				&&(!tag.startsWith("<?"))&&(!tag.startsWith("<!"))
				&&(!tag.startsWith("<-"))
				&&(!loElement.equals("<br>"))) {
				return false;
			}
			return true;
		}

		/**
		* Checks if an element is a simple element or not.
		* The element passed in must be a well formed XML tag.
		*@param element Assuming this is a well formed XML tag,
		* check if it ends with '/&gt;', in which case it is a simple tag.
		* If it is not well formed, it might return a wrong result.
		*@return true if it is a single tag only element, false otherwise.
		*/
		public static boolean isSingle(String element) {
			return element.endsWith("/>");
		}

		/**
		* Checks if an element is a normal element as opposed
		* to one that starts with
		* &lt;? or &lt;! or &lt;-; the element passed in can be a single tag only.
		* The element passed in must be a well formed XML tag.
		*@param element Assuming this is a well formed XML tag,
		* check if it is not starting with a &lt;! or &lt;? or &lt;-,
		*  if it is a simple tag,
		*  it is classified as a normal element.
		* If it is not well formed, it might return a wrong result.
		*@return true if it is a normal element, false otherwise.
		*/
		public static boolean isNormal(String element) {
			if(element==null) {
				return false;
			}
			// The empty string is not normal.
			if((!"".equals(element))&&
				(!element.startsWith("<?"))&&(!element.startsWith("<!"))
				&&(!element.startsWith("<-"))) {
				return true;
			}
			return false;
		}

		/**
		* Creates an element, from tag name and contents.
		* If the contents are null, a single tag is returned.
		*@param name The element to be created.
		*@param content A well formed xml tags, or the NULL string.
		*@return The element
		*/
		public static String create(String name, String content) {
			String element = "";
			if(content==null) {
				// "<name/>" is produced by passing "name/" as the tag name.
				element = TagAccess.create(name+"/");
			} else {
				element = TagAccess.create(name)+content+
				TagAccess.create("/"+name);
			}
			return element;
		}

		/**
		* Creates an normal element, from tag name and empty contents.
		*@param name The element to be created.
		*@return The element
		*/
		public static String create(String name) {
			// Empty content gives a normal element "<name></name>", not a self-closed one.
			return create(name,"");
		}

		/**
		* Creates an single tag element.
		*@param name The element to be created.
		*@return The new element
		*/
		public static String createSingle(String name) {
			return TagAccess.create(name+"/");
		}

		// this *does not* check if there are tags not externally
		// terminated after the position that are terminated so are
		// not valid xml
		// this *does not* check if there are unbalanced text tags
		private static int getStartTagPosAt(String xml, int iStart) {

			int startPos = TagAccess.getPosAt(xml,iStart);
			if(startPos<0) {
				return startPos;
			}
			String startTag = "";
			// End tags are skipped, so the result is the next start or single tag.
			while((startPos>=0)&&((startTag=TagAccess.getAt(xml,startPos)).startsWith("</"))) {
				startPos = TagAccess.getPosAt(xml,startPos+1);
			}
			return startPos;
		}

		/**
		* Finds the position of the start of the
		*  element present in a string and containing no previous element.
		* Remember that it will also return the position of tag whose text value is
		*  broken, for example "xxx<bm>ffrr is it</b> ghg</b>lll".
		*
		* Unlike for tags, if there is no closing > then it may be ok for elements.
		* Danger: it *does not* recognize xml documents with no opening < as invalid so it may
		* wrongly return a position for them.
		*
		* @param xml The xml to look into.
		* @param iStart Position from where search starts.
		* @return The position of the element start.
		*/
		public static int getPosAt(String xml, int iStart) {
			int iEl = getStartTagPosAt(xml,iStart);
			if(iEl<0) {
				return -1;
			}
			String startTag = TagAccess.getAt(xml,iEl);
			// Single tags are complete elements and need no end tag.
			if(isSingleTag(startTag)) {
				return iEl;
			}
			String elName = TagAccess.getName(startTag);
			// The end tag is searched by name as "</name". The first one found is used, even if
			// the element nests another of the same name.
			int iEndTag = TagAccess.getPosAt(xml,iEl,"/"+elName);
			if(iEndTag>=0) {
				return iEl;
			} else {
				return -1;
			}
		}

		/**
		* Finds the position of the start of the
		*  element present in a string and containing no previous element.
		* Remember that it will also return the position of tag whose text value is
		*  broken, for example "xxx<bm>ffrr is it</b> ghg</b>lll".
		*
		* Unlike for tags, if there is no closing > then it may be ok for elements.
		* Danger: it *does not* recognize xml documents with no opening < as invalid so it may
		* wrongly return a position for them.
		*
		* @param xml The xml to look into.
		* @return The position of the element start.
		*/
		public static int getPos(String xml) {
			return getPosAt(xml,0);
		}

		/**
		* Finds the position of the start of the first
		*  element with a given name present in a string and containing no previous element.
		* Remember that it will also return the position of tag whose text value is
		*  broken, for example "xxx<bm>ffrr is it</b> ghg</b>lll".
		*
		* Unlike for tags, if there is no closing > then it may be ok for elements.
		* If there is more than one tag
		*  with that name it returns only the position of first one.
		* Danger: it *does not* recognize xml documents with no opening < as invalid so it may
		* wrongly return a position for them.
		*
		* @param xml The xml to look into.
		* @param iStart Position from where search starts.
		* @param elementname The position of the start of this element is returned,
		*  provided it contains no previous element.
		* @return The position of the element start.
		*/
		public static int getPosAt(String xml, int iStart, String elementname) {
			int iStartTag = TagAccess.getPosAt(xml,iStart,elementname);
			if(iStartTag<0) {
				return -1;
			} else {
				// The start tag is re-read here because its exact text decides whether it is
				// self-closed.
				String startTag = TagAccess.getAt(xml,iStartTag);
				if(isSingleTag(startTag)) {
					return iStartTag;
				}
				int iEndTag = TagAccess.getPosAt(xml,iStartTag,"/"+elementname);
				if(iEndTag>=0) {
					return iStartTag;
				} else {
					return -1;
				}
			}
		}

		/**
		* Finds the position of the start of the first
		*  element with a given name present in a string and containing no previous element.
		* Remember that it will also return the position of tag whose text value is
		*  broken, for example "xxx<bm>ffrr is it</b> ghg</b>lll".
		*
		* Unlike for tags, if there is no closing > then it may be ok for elements.
		* If there is more than one tag
		*  with that name it returns only the position of first one.
		* Danger: it *does not* recognize xml documents with no opening < as invalid so it may
		* wrongly return a position for them.
		*
		* @param xml The xml to look into.
		* @param elementname The position of the start of this element is returned,
		*  provided it contains no previous element.
		* @return The position of the element start.
		*/
		public static int getPos(String xml, String elementname) {
			return getPosAt(xml,0,elementname);
		}

		/**
		* Finds the first element present in a string from given position,
		*  without considering previous
		*  elements in the string. Remember that it will also return the element
		*  whose text value is broken, for example "xxx<b>ffrr is it</b> ghg</b>lll"
		* If no element is found, "" is returned.
		*
		* So use that with caution. It is valid for element trees only.
		* Warning: This may be terribly inefficient as it repeates tree searches
		*  unnecesssarily from the start.
		* Danger: it *does not* recognize xml documents with no opening < as invalid so it may
		* wrongly return a position for them.
		*
		* @param xml The xml to look into.
		* @param iStart Position from where search starts.
		* @return The element first found, without any possible previous element.
		*/
		public static String getAt(String xml, int iStart) {

			int iEl = getPosAt(xml,iStart);
			if(iEl<0) { return ""; }
			String startTag = TagAccess.getAt(xml,iEl);
			if(isSingleTag(startTag)) {
				return startTag;
			}
			String elName = TagAccess.getName(startTag);
			int iEndTag = TagAccess.getPosAt(xml,iEl,"/"+elName);
			// The end index adds the name length plus 3 for "</" and ">", so the closing tag is
			// included. For name "b" with "</b>" at 10, the substring ends at 14.
			return xml.substring(iEl,iEndTag+elName.length()+3);
		}

		/**
		* Finds the first element present in a string,
		*  without considering previous
		*  elements in the string. Remember that it will also return the element
		*  whose text value is broken, for example "xxx<b>ffrr is it</b> ghg</b>lll"
		* If no element is found, "" is returned.
		*
		* So use that with caution. It is valid for element trees only.
		* Warning: This may be terribly inefficient as it repeates tree searches
		*  unnecesssarily from the start.
		* Danger: it *does not* recognize xml documents with no opening < as invalid so it may
		* wrongly return a position for them.
		*
		* @param xml The xml to look into.
		* @return The element first found, without any possible previous element.
		*/
		public static String get(String xml) {
			return getAt(xml,0);
		}

		/**
		* Finds the first element with a given name present in a string.
		*  Remember that it will also return the element
		*  whose text value is broken, for example "xxx<bm>ffrr is it</b> ghg</b>lll".
		* If no start tag with that name is found, "" is returned.
		* If there is more than one element with that name it returns only the
		*  first one.
		*
		* So use that with caution. It is valid for element trees only.
		* Warning: This may be terribly inefficient as it repeates tree searches
		*  unnecesssarily from the start.
		* Danger: it *does not* recognize xml documents with no opening < as invalid so it may
		* wrongly return a position for them.
		*
		* @param xml The xml to look into.
		* @param iStart Position from where search starts.
		* @param elementname The name of the element to look for.
		* @return The first element found.
		*/
		public static String getAt(String xml, int iStart, String elementname) {

			int iEl = TagAccess.getPosAt(xml,iStart,elementname);
			if(iEl<0) {
				return "";
			}
			String startTag = TagAccess.getAt(xml,iEl);
			if(isSingleTag(startTag)) {
				return startTag;
			}
			int iEndTag = TagAccess.getPosAt(xml,iEl,"/"+elementname);
			// Same arithmetic as the unnamed getAt: the end tag starts at iEndTag and is "</" +
			// name + ">", so name length plus 3 reaches one past its ">".
			return xml.substring(iEl,iEndTag+elementname.length()+3);
		}

		/**
		* Finds the first element with a given name present in a string.
		*  Remember that it will also return the element
		*  whose text value is broken, for example "xxx<bm>ffrr is it</b> ghg</b>lll".
		* If no start tag with that name is found, "" is returned.
		* If there is more than one element with that name it returns only the
		*  first one.
		*
		* So use that with caution. It is valid for element trees only.
		* Warning: This may be terribly inefficient as it repeates tree searches
		*  unnecesssarily from the start.
		* Danger: it *does not* recognize xml documents with no opening < as invalid so it may
		* wrongly return a position for them.
		*
		* @param xml The xml to look into.
		* @param elementname The name of the element to look for.
		* @return The first element found.
		*/
		public static String get(String xml, String elementname) {
			return getAt(xml,0,elementname);
		}

		/**
		* Given an XML element returns its tag name.
		*@param element XML string element.
		*@return Name of the XML element passed in.
		*/
		public static String getName(String element) {

			String startTag = TagAccess.get(element);
			return TagAccess.getName(startTag);
		}

		/**
		* Given an XML element returns its start or simple tag only.
		*@param element XML string element.
		*@return The start tag of the XML element passed in,
		* or the single tag if a self closed element is passed in.
		*/
		public static String getStartTag(String element) {
			return TagAccess.get(element);
		}

		/**
		* Normalizes an XML element, i.e. leaves single spaces
		* between all white spaces of non white spaces chars.
		* It is useful if we are unsure about the original format
		* of the element, in order to standardize it.
		*@param element An element to be normalized.
		* @return A normalized element.
		*/
		public static String normalize(String element) {
			return PlainTextAccess.normalize(element);
		}

		/**
		* Transforms the first normal element at or after position iStart in a xml string
		* into a simple tag element made of its start tag; the content and the end tag
		* are dropped. If the element found is not a normal element, or is a simple tag
		* already, then it returns the xml unchanged.
		*@param xml Xml string in which an element is en-closed.
		*@param iStart Position from where the search starts.
		*@return xml with the element replaced if it was normal
		*/
		public static String degenerateAt(String xml, int iStart) {
			String element = getAt(xml,iStart);
			if(!isNormal(element) || isSingle(element)) {
				return xml;
			}
			String startTag = getStartTag(element);
			// A '/' goes before the final '>', turning "<a x='1'>" into "<a x='1'/>".
			startTag = PlainTextAccess.insert(startTag,startTag.length()-1,"/");
			// The element is located by its text from the start of xml, then cut out and replaced
			// by the self-closed start tag at the same position.
			int startPos = xml.indexOf(element);
			xml = PlainTextAccess.remove(xml,startPos,startPos+element.length());
			xml = PlainTextAccess.insert(xml,startPos,startTag);
			return xml;
		}

		/**
		* Transforms the first normal element in a xml string into a simple tag element.
		* If the element found is not a normal element
		* then it returns the xml unchanged.
		*@param xml Xml string in which an element is en-closed.
		*@return xml with the element replaced if it was normal
		*/
		public static String degenerate(String xml) {
			return degenerateAt(xml,0);
		}

		/**
		* Transforms the first normal element with name elementname in a xml string into a simple tag element,
		* searching from position iStart.
		* If the element found is not a normal element
		* then it returns the xml unchanged.
		*@param xml Xml string in which an element is en-closed.
		*@param iStart Position from where search starts.
		*@param elementname Name of the element.
		*@return xml with the element replaced if it was normal
		*/
		public static String degenerateAt(String xml, int iStart, String elementname) {
			int elPos = getPosAt(xml,iStart,elementname);
			if(elPos>=0) {
				xml = degenerateAt(xml,elPos);
			}
			return xml;
		}

		/**
		* Transforms the first normal element with name elementname in a xml string into a simple tag element.
		* If the element found is not a normal element
		* then it returns the xml unchanged.
		*@param xml Xml string in which an element is en-closed.
		*@param elementname Name of the element.
		*@return xml with the element replaced if it was normal
		*/
		public static String degenerate(String xml, String elementname) {
			return degenerateAt(xml,0,elementname);
		}

		/**
		* Transforms a simple tag elements in a normal element. If the start
		* tag passed in is not a single tag element, it just returns the argument.
		*@param element String to contain the expanded element.
		* The element is expected to be a well formed XML element.
		* @return Expanded simple element; returns element unchanged if start tag is not
		*  a single tag.
		*
		*/
		public static String widen(String element) {
			if(!getStartTag(element).endsWith("/>")) {
				return element;
			}
			StringBuffer sbuf = new StringBuffer();
			// This drops the trailing "/>" and closes the element explicitly: "<a x='1'/>" becomes
			// "<a x='1'></a>". It assumes the element is only the single tag.
			sbuf.append(element.substring(0,element.length()-2));
			sbuf.append("></");
			sbuf.append(getName(element));
			sbuf.append(">");
			return sbuf.toString();
		}

		/**
		* Transforms all single tag elements in a String element into
		* normal elements.
		*@param element The XML string whose sing tag elements are to be changed
		* into normal elements. The string passed is expected to be a well
		*  formed XML element.
		*@return Expanded tree.
		*/
		public static String widenAll(String element) {
			if("".equals(element)) {
				return "";
			}
			int iSingle = -1;
			int iSingleEnd = -1;
			// indexOf returns -1 when there is no "/>", and adding 2 gives 1, so a result above 1
			// means one was found. iSingleEnd is one past the '>'.
			while((iSingleEnd = element.indexOf("/>")+2)>1) {
				// The search runs back from the '/' to the '<' that opens the self-closed tag.
				iSingle = element.lastIndexOf("<",iSingleEnd-2);
				// The widened tag has no "/>" left, so each pass removes one occurrence and the
				// loop ends once all are widened.
				element = PlainTextAccess.replace(element,iSingle,iSingleEnd,
					widen(element.substring(iSingle,iSingleEnd)));
			}
			return element;
		}

		/**
		* Returns the contents of the first element in a string.
		*@param element Xml string in which an element is en-closed.
		*@return String representing the element contents; if the contents are empty returns "".
		*/
		public static String getContent(String element) {
			// The argument is narrowed to its first element, so leading text or trailing siblings
			// do not shift the indexes below.
			element = getAt(element,0);
			String startTag = TagAccess.getAt(element,0);
			if(("".equals(startTag))||(isSingleTag(startTag))) {
				// A single tag, or input with no tag, has no content.
				return "";
			}
			String elName = TagAccess.getName(startTag);
			int iContEnd = TagAccess.getPosAt(element,0,"/"+elName);
			// Content runs from the end of the start tag to the start of the matching end tag.
			// Positions are relative to the element re-extracted above.
			return element.substring(startTag.length(),iContEnd);
		}

		/**
		* Takes off an element's contents.
		*@param element Xml string in which an element contents are to be removed.
		*@return The element without contents
		*/
		public static String removeContent(String element) {
			int contLength = getContent(element).length();
			int startTagLength = getStartTag(element).length();
			// The content sits between the start tag and the end tag, so removing that range
			// leaves "<x ...></x>".
			return PlainTextAccess.remove(element,startTagLength,
				startTagLength+contLength);
		}

		/**
		* Gives an element a new set of string contents. The contents are destroyed
		* and substituted by newContent.
		* If the element is a single tag, then it is widened before setting content.
		* Only well formed XML elements should be passed in.
		*@param element Xml string in which an element contents are replaced.
		*@param newContent The string that represents the new contents.
		*@return The xml with the element's contents replaced.
		*/
		public static String setContent(String element, String newContent) {
			if(isSingle(element)) {
				element = widen(element);
			}
			// Content is cut using lengths only, on the assumption that element begins with its
			// start tag.
			int contLength = getContent(element).length();
			int startTagLength = getStartTag(element).length();
			String emptyEl = PlainTextAccess.remove(element,startTagLength,
				startTagLength+contLength);
			// The new content goes where the old content began, right after the start tag.
			return PlainTextAccess.insert(emptyEl,startTagLength,newContent);
		}

		/**
		* Normalizes the contents of an element, i.e. leaves single spaces
		* between all white spaces of non white spaces chars.
		* It is useful if we are unsure about the original format
		* of the contets of this element, in order to standardize it.
		*@param element Input string that hosts the element with contents
		* to be normalized.
		* @return A normalized element.
		*/
		public static String normalizeContent(String element) {
			return setContent(element,PlainTextAccess.normalize(getContent(element)));
		}

		private static String chopFirstIncluded(String xml) {
			String el = get(xml);
			// Everything up to and including the first element is discarded, so the next get()
			// finds the next sibling.
			int iEl = xml.indexOf(el);
			return (xml.substring(iEl+el.length()));
		}

		/**
		* Takes off children of an element.
		* If the element has no children or is not a
		* well formed XML element it returns an empty array.
		*@param element An xml string in which an element's children are to be
		* identified. The element with the contents are passed in as an argument.
		*@return A String[] of children if they can be identified, an empty array if there
		* are no children.
		*/
		public static String[] getChildren(String element) {
			String elCont = getContent(element);
			// An element with no content has no children.
			if("".equals(elCont)) { return new String[0];}
			Vector v = new Vector();
			String child = "";
			int iChildEnd;
			// get() returns "" when no further element is found, which ends the loop.
			while(!"".equals((child = get(elCont)))) {
				v.add(child);
				iChildEnd = elCont.indexOf(child)+child.length();
				elCont = chopFirstIncluded(elCont);
			}

			if(v.size()==0) {
				return new String[0];
			}
			String[] children = new String[v.size()];
			Iterator it = v.iterator();
			for(int i=0; i<children.length; i++) {
				children[i] = (String)it.next();
			}
			return children;
		}

		/**
		* Counts the number of children of a parent element.
		*@param parent A well formed xml string in which element's children are to be counted.
		*@return The number of children, 0 if there are none.
		*/
		public static int countChildren(String parent) {
			String paCont = getContent(parent);
			if("".equals(paCont)) { return 0;}
			int count = 0;
			String child = "";
			int iChildEnd;
			// This uses the same traversal as getChildren, so the count matches that array's
			// length.
			while(!"".equals((child = get(paCont)))) {
				count++;
				iChildEnd = paCont.indexOf(child)+child.length();
				paCont = chopFirstIncluded(paCont);
			}
			return count;
		}

		/**
		* Takes off children of given name from an element: only any
		* of the children whose name is requested is taken; other children,
		* if any, are left out. Only the first level of children is
		* cut out. If childname is "*" all children are returned as per getChildren().
		* Only well formed XML elements should be passed in.
		*@param parent An xml string in which an element's children are to be
		* identified. The element with the contents are passed in as an argument.
		*@param childname Name of the children to be taken; the empty string means
		* no children requested (return empty array). String "*" means all children.
		*@return A String[] of children of the given name if any, an empty array if there
		* are no children of the given name.
		*@see #getChildren(String )
		*/
		public static String[] getChildren(String parent, String childname) {
			if("".equals(childname)) {
				return new String[0];
			}
			String[] children = getChildren(parent);

			// "*" means no name filter.
			if("*".equals(childname)) {
				return children;
			} else {
				Vector v = new Vector();
				for(int i=0; i<children.length; i++) {
					// Names are compared exactly, prefix included, so "a:x" does not match "x".
					String name = getName(children[i]);
					if(name.equals(childname)) {
						v.add(children[i]);
					}
				}
				children = new String[v.size()];
				int i=0;
				for(Iterator it = v.iterator(); it.hasNext();) {
					children[i] = (String)it.next();
					i++;
				}

				return children;
			}
		}

		// returns the first starttag position after having skipped as many as
		// childIndex of them from an element; positions are absolute not relative!!
		// it skips any texts, escaped and not escaped
		private static int getChildPos(String parent, int childIndex) {
			if(childIndex<0) {
				return -1;
			}
			String child = "";
			// Content starts right after the parent's start tag, which is the first tag in the
			// string.
			int iCont = TagAccess.get(parent).length();
			int iChild = iCont;
			// in case we reach the childIndex before iChild cycles through
			// the parent it means we are at the last child so that is the last iChild
			int iPrevChild = iChild;

			// i below is strictly the child number we are looking for
			int i = 0;
			// This walks the parent's children one element at a time, starting just after the
			// parent's start tag. Each found element is skipped whole, so nested tags are never
			// counted as children.
			while(!"".equals(child = XMLUtils.Element.getAt(parent,iChild))) {
				// iChild is left at the last tag opening position
				// because it could be a closing char putting parent out if iterated past again
				iChild = getPosAt(parent,iChild);
				// The count is post-incremented, so childIndex 0 returns the first child.
				if(i++==childIndex) {
					return iChild;
				}
				iPrevChild = iChild;
				// iChild is incremented over the tag
				// because it could be a closing char putting parent out if iterated past again
				iChild += child.length();
			}

			// here the code gets if a wrong childIndex is given
			if(childIndex==Integer.MAX_VALUE) {
				return iPrevChild;
			}
			return iChild;
		}

		/**
		* Takes off a child of an element.
		*@param parent An xml string in which an element's child is to be
		* identified. The xml containing the parent element are passed in as an argument.
		*@param childIndex Index of the child to be taken; 0-based.
		*@return child at position from top left, the empty string
		* if the element has no children or it is not a well formed XML element.
		*/
		public static String getChild(String parent, int childIndex) {
			if(childIndex<0) {
				return "";
			}
			int iChild = getChildPos(parent,childIndex);
			if(iChild<0) {
				return "";
			}
			return XMLUtils.Element.getAt(parent,iChild);
		}

		/**
		* Inserts a child at a given index into a parent element.
		* If the parent is a single tag, it is widened first.
		* If childIndex is greater than countChildren(parent)
		* then the child is inserted after the last child. If childIndex is negative
		* or parent is not a normal element then no insert is done and parent is returned intact.
		* Only well formed XML elements should be passed in.
		*@param parent Xml element into which child is inserted.
		*@param childIndex The 0-based position the inserted child gets; the child is
		* inserted after child childIndex-1.
		*@param align With ALIGN_END the insert position is moved forward to the
		* next '&lt;', i.e. past any text following the previous child.
		*@param child to be inserted
		*@return parent with child in it
		*/
		public static String insertChild(String parent, int childIndex, char align, String child) {

			// Negative indexes and parents starting with "<?", "<!" or "<-" are returned
			// unchanged.
			if((childIndex<0)||(!isNormal(parent))) {
				return parent;
			}

			int countNow = countChildren(parent);

			// Indexes past the end, such as POS_END from appendChild, are clamped, so the child
			// goes after the last one.
			if(childIndex>countNow) {
				childIndex=countNow;
			}

			 // A self-closed parent is widened first so it has a content area to insert into.
			 parent = widen(parent);
			 String startTag = getStartTag(parent);
			// The insert goes after the child before the requested index. For index 0 this asks
			// for child -1, which returns -1.
			int iInsert = getChildPos(parent,childIndex-1);

			// this takes care of inserting as the first child
			iInsert = (iInsert<0) ? startTag.length() :
				iInsert + getAt(parent,iInsert).length();

			// skip text up to the next tag
			if(align==ALIGN_END) {
				// ALIGN_END moves past text that follows the previous child, up to the next '<'.
				// For the last child that '<' is the parent's end tag.
				iInsert = parent.indexOf("<",iInsert);
			}
			return PlainTextAccess.insert(parent,iInsert,child);
		}

		/**
		* Appends a child at the end of parent children.
		* If parent has no children of is a simple tag, append works..
		*@param parent Xml element into which child is inserted. the
		* child is expected to be well-formed.
		*@param child to be inserted
		*@return parent with child as a last child
		*/
		public static String appendChild(String parent, String child) {
			return insertChild(parent,POS_END,ALIGN_END,child);
		}

		/**
		* Removes a child of an element.
		* If the childIndex is greater than the last child index, it will remove the last child.
		*@param parent An xml element in which a child is to be
		* removed.
		*@param childIndex Index of the child to be removed; 0-based.
		*@return parent without child.
		*/
		public static String removeChild(String parent, int childIndex) {
			if(childIndex<0) {
				return parent;
			}
			// An index past the end is clamped to the last child, so removeChild(p, POS_END)
			// removes the last one.
			int count = countChildren(parent);
			if(count==0) {
				return parent;
			}
			if(childIndex>=count) {
				childIndex=count-1;
			}
			int iChild = getChildPos(parent,childIndex);
			return PlainTextAccess.remove(parent,iChild,
				iChild+getAt(parent,iChild).length());
		}

		/**
		* Collects into collector all descendants of element matching xpath.
		* The first step of xpath is matched against the children of element;
		* an empty step (from "//") lets the rest of the path match at any depth.
		* When transitive is true, xpath is matched both here and in all descendants.
		*/
		private static void query(String element, String xpath, boolean transitive, StringBuffer collector) {

			// The step is the text before the first '/'. An empty step comes from "//" and
			// switches the recursion to transitive matching.
			String step = PlainTextAccess.chop(xpath,"/");
			// In transitive mode the whole path, this step included, is retried at every depth, so
			// it is not consumed here.
			if(!transitive) {
				xpath = PlainTextAccess.cutInclusive(xpath,"/");
			}

			String[] children = new String[0];

			// leaf node
			if("".equals(xpath)) {
				children = getChildren(element,step);
				for(int i=0; i<children.length; i++) {
					collector.append(children[i]);
				}
				return;
			}

			if(!"".equals(step)) {
				if(!transitive) {
					children = getChildren(element,step);
					// for each child look for the remaining steps
					for(int i=0; i<children.length; i++) {
						query(children[i],xpath,false,collector);
					}
				} else {
					// match the path from here
					query(element,xpath,false,collector);

					// now skip down the possibly compatible xml tree,
					// since we are transitive we can try from any point
					children = getChildren(element);
					for(int i=0; i<children.length; i++) {
						query(children[i],xpath,true,collector);
					}
				}
			} else {
				// it is transitive
				query(element,xpath,true,collector);
			}
		}

		/**
		* Finds elements in an xml fragment using a simple subset of XPATH:
		* steps are separated by '/', "//" lets the following steps match at any depth,
		* and "*" matches any element name. A leading '/' is ignored.
		* For example "/abc/bca" returns all bca children of the abc root elements;
		* "/*" returns the whole xml fragment.
		*<p>The empty string query returns always the xml passed in.
		* @param element XML string to be looked into.
		* @param xpath The path.
		* @return The concatenation of all matching elements, "" if none.
		*/
		public static String query(String element, String xpath) {
			if("".equals(xpath)) {
				return element;
			}
			StringBuffer collector = new StringBuffer();
			if(xpath.startsWith("/")) {
				xpath = xpath.substring(1);
			}
			element = "<hull>"+element+"</hull>";
			query(element,xpath,false,collector);
			return collector.toString();
		}
	}

	/**
	* Access to Element methods from various calsses.
	*/
	private class ElementAccess extends Element {

		ElementAccess() {
			super();
		}
	}

	/**
	* Utilities to re-indent and pretty-format an XML element expressed in a string.
	* Only well formed XML elements should be passed in.
	*/
	public static class PrettyOut {
	
		/**
		* Easier-to-read version of an XML document.
		*Handles some tag-only elements by not breaking its parent.
		*
		* Known issue: leading text (text between start of element and tag 0
		* does not get indented, being it more or less a problem if it is related to tag 0 or to the
		* parent node.
		*@param xml XML to be formatted.
		*@return Reformatted, pretty XML.
		*/
		public static String prettyXML(String xml) {
		
			String prettyXML = "";
			Vector prettyFrags = new Vector();
			int tagPos = -1;
			int level = 0;
			boolean wasEndTag = false;
			boolean wasLeaf = false;
			String tag = "";
			String text = "";
			// xml is consumed from the front on every pass, so each search restarts at 0. Any text
			// after the last tag is left in xml.
			while((tagPos=TagAccess.getPosAt(xml,0))>=0) {
				// first tag
				tag = TagAccess.getAt(xml,tagPos);
				// text before the tag
				text = xml.substring(0,tagPos);
				// rest after the tag
				xml = xml.substring(tagPos+tag.length());
				String loTag = tag.toLowerCase();
				// single tags and tags that have no content
				if(	
					ElementAccess.isSingleTag(tag)
					||loTag.startsWith("<img ")
					||loTag.equals("<br>")
					||loTag.startsWith("<form ")
					||loTag.startsWith("<input ")
					||loTag.startsWith("<meta ")
				) {
					prettyXML = text;
					prettyXML += PlainTextAccess.indent(level)+tag;
					prettyFrags.add(prettyXML);
					wasLeaf = true;
					wasEndTag = true;
					continue;
				}
		
				// end a single tag
				if(tag.endsWith("/>")) {
					prettyXML = PlainTextAccess.oneLineBreak(text);
					prettyXML += PlainTextAccess.indent(level)+tag;
					prettyFrags.add(prettyXML);
					wasLeaf = true;
					wasEndTag = true;
					continue;
				}
		
				// end a non-single tag
				if(tag.startsWith("</")) {
					// The level drops before indenting, so the end tag aligns with its start tag.
					level--;
					prettyXML = "";
						// if text starts right after tag, join them
					if(!wasEndTag&&(text.indexOf("\n",0)<0)) {
						prettyXML += text;
						wasLeaf = true;
					// pretty out
					} else {
						prettyXML += PlainTextAccess.oneLineBreak(text);
						prettyXML += PlainTextAccess.indent(level);
						wasLeaf = false;
					}
					prettyXML = prettyXML+tag;
					prettyFrags.add(prettyXML);
					wasEndTag = true;
					continue;
				}
		
				// this can be START of non single tag or ANY other text or comment
				prettyXML = PlainTextAccess.oneLineBreak(text);
		
				// if was previous tag, start new line to separate previous tag and this
				if(wasEndTag&&!wasLeaf) {
					prettyXML += "\n";
				}
		
				// insert indent on possible \n inside nested start tag
				int i=tag.length();
				// Line breaks inside a multi-line start tag are indented to the current level. The
				// walk goes backwards so inserts do not move the break positions still to be
				// visited.
				while((i=tag.lastIndexOf("\n",i-1))>=0) {
					tag = PlainTextAccess.insert(tag,i+1,PlainTextAccess.indent(level));
				}
		
		
				prettyXML = prettyXML+PlainTextAccess.indent(level)+tag;
				prettyFrags.add(prettyXML);
				level++;
				wasLeaf = false;
				wasEndTag = false;
			}
			// Text after the last tag is kept unchanged.
			prettyFrags.add(xml);

			StringBuffer prettyXMLbuf = new StringBuffer();
			for(Iterator it=prettyFrags.iterator(); it.hasNext();) {
				prettyXMLbuf.append((String)it.next());
			}
			
			return prettyXMLbuf.toString();
		}

		/**
		* Easier-to-read version of a WSDL, in particular of
		* namespaces NS declerations in tags. Puts each attribute of a tag
		* that declares namespaces on its own line.
		*@param wsdl WSDL to be formatted.
		*@return Reformatted, pretty WSDL.
		*@see #prettyXML(String)
		*/
		public static String prettyWSDL(String wsdl) {

			int tagPos = -1;
			String newTag;
			// Each search starts one past the previous tag. After a rewrite, the next search
			// starts inside the new tag text, and its '<' is already behind that point.
			while((tagPos=TagAccess.getPosAt(wsdl,tagPos+1))>=0) {
				String tagName = TagAccess.getNameAt(wsdl,tagPos);
				boolean hasNs = false;
				String[] tagAttrs = AttributeAccess.getAllFromTagAt(wsdl,tagPos,tagName);
				for(int i=0; i<tagAttrs.length; i++) {
					// Any attribute whose name starts with "xmlns" marks the tag for rewriting.
					// The prefixed forms count too.
					hasNs |= tagAttrs[i].startsWith("xmlns");
				}
				if(!hasNs) {
					continue;
				}
				// The rewritten tag keeps only the name and the attributes found. A trailing '/'
				// of a self-closed tag is not carried over.
				newTag = "<"+tagName;
				for(int i=0; i<tagAttrs.length; i++) {
					newTag = newTag+"\n  "+tagAttrs[i];
				}
				newTag = newTag+">";
				// The old tag is removed and the new one is inserted at the same position.
				wsdl = TagAccess.removeAt(wsdl,tagPos,tagName);
				wsdl = PlainTextAccess.insert(wsdl,tagPos, newTag);
			}
			return prettyXML(wsdl);
		}

	}

	/**
	* Access to PrettyOut methods from various classes.
	*/
	private class PrettyOutAccess extends PrettyOut {

		PrettyOutAccess() {
			super();
		}
	}

	/**
	* Downloads a document as a String; line breaks are dropped.
	*@param address URL of the document, e.g. a file: or http: URL.
	* @return The document read from address.
	*@exception IOException If the document cannot be downloaded
	*/
	public static String download(String address) throws IOException {

		StringBuffer doc = new StringBuffer(); 
		URL url = new URL(address);
		URLConnection connection = url.openConnection();
		connection.setDoOutput(false);

		// This uses the platform default charset. readLine drops the line terminators, so lines
		// are joined without separators.
		BufferedReader reader = new BufferedReader (new InputStreamReader(connection.getInputStream()));
		for(String contentLine = reader.readLine(); contentLine!=null; contentLine = reader.readLine() ) {
			doc.append (contentLine);
		}
		reader.close();
		return doc.toString();
	}

	/**
	* Replaces the XML entities &amp;amp;, &amp;lt;, &amp;gt;, &amp;quot;, &amp;apos;
	* and &amp;#60; by the chars they stand for.
	*@param s The string to unescape.
	*@return the string with the above replacements
	*/
	public static String unescape(String s) {
		String temp = s;
		s = "";
		int pos;

		for (pos = temp.indexOf("&lt;") ; pos >= 0 ; pos =
					temp.indexOf("&lt;")) {
			if (pos == 0) {
				s+="<";
			} else {
				s+= temp.substring(0, pos);
				s+="<";
			}
			// 4 is the length of "&lt;" and "&gt;".
			pos = pos + 4;
			temp = temp.substring(pos);
	 	}
	 	s = s + temp.substring(0);

		temp = s;
		s = "";
		for (pos = temp.indexOf("&gt;") ; pos >= 0 ; pos =
					temp.indexOf("&gt;")) {

			if (pos == 0) {
				s+=">";
			} else {
				s+= temp.substring(0, pos);
				s+=">";
			}
			pos = pos + 4;
			temp = temp.substring(pos);
	 	}
	 	s = s + temp.substring(0);

		temp = s;
		s = "";
		for (pos = temp.indexOf("&quot;") ; pos >= 0 ; pos =
					temp.indexOf("&quot;")) {
			if (pos == 0) {
				s+="\"";
			} else {
				s+= temp.substring(0, pos);
				s+="\"";
			}
			// 6 is the length of "&quot;" and "&apos;".
			pos = pos + 6;
			temp = temp.substring(pos);
	 	}
	 	s = s + temp.substring(0);

		temp = s;
		s = "";
		for (pos = temp.indexOf("&apos;") ; pos >= 0 ; pos =
					temp.indexOf("&apos;")) {

			if (pos == 0) {
				s+="'";
			} else {
				s+= temp.substring(0, pos);
				s+="'";
			}
			pos = pos + 6;
			temp = temp.substring(pos);
	 	}
	 	s = s + temp.substring(0);

		temp = s;
		s = "";
		for (pos = temp.indexOf("&#60;") ; pos >= 0 ; pos =
					temp.indexOf("&#60;")) {

			if (pos == 0) {
				s+="<";
			} else {
				s+= temp.substring(0, pos);
				s+="<";
			}
			// 5 is the length of "&#60;".
			pos = pos + 5;
			temp = temp.substring(pos);
		}
		s = s + temp.substring(0);

		temp = s;
		s = "";
		// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and is not read again.
		for (pos = temp.indexOf("&amp;") ; pos >= 0 ; pos =
					temp.indexOf("&amp;")) {
			if (pos == 0) {
				s+="&";
			} else {
				s+= temp.substring(0, pos);
				s+="&";
			}
			// Skips the 5 chars of "&amp;". Each loop consumes temp from the front up to the
			// entity's end.
			pos = pos + 5;
			temp = temp.substring(pos);
	   }
	   s = s + temp.substring(0);
		return s;
	}

	/**
	* Gives a string with chars expressed as XML entities, i.e &amp;amp;, &amp;lt;, &amp;gt;,
	* &amp;quot;, &amp;apos;
	*@param s The string to escape.
	*@return the string with the above replacements
	*/
	public static String escape(String s) {
		String amp = "&";
		String quote = "\"";
		String lt = "<";
		int pos;
		String temp = s;
		s="";

		// '&' is escaped first, so the '&' of entities added by the later passes is not escaped
		// again.
		for (pos = temp.indexOf(amp) ; pos >= 0 ; pos = temp.indexOf(amp)) {
			if (pos == 0) {
				s= s+"&amp;";
			} else {
				s = s+ temp.substring(0, pos);
				s = s+"&amp;";
			}
			// Only the one matched char is skipped.
			pos = pos + 1;
			temp = temp.substring(pos);
		}
		s = s + temp.substring(0);

		temp = s;
		s = "";
		for (pos = temp.indexOf("<") ; pos >= 0 ; pos = temp.indexOf(lt)) {
			if (pos == 0) {
				s+="&lt;";
			} else {
				s+= temp.substring(0, pos);
				s+="&lt;";
			}
			pos = pos + 1;
			temp = temp.substring(pos);
		}
		s = s + temp.substring(0);

		temp = s;
		s = "";
		for (pos = temp.indexOf(">") ; pos >= 0 ; pos = temp.indexOf(">")) {
			if (pos == 0) {
				s+="&gt;";
			} else {
				s+= temp.substring(0, pos);
				s+="&gt;";
			}
			pos = pos + 1;
			temp = temp.substring(pos);
		}
		s = s + temp.substring(0);

		temp = s;
		s = "";
		for (pos =temp.indexOf(quote) ; pos >= 0 ; pos = temp.indexOf(quote)) {
			if (pos == 0) {
				s+="&quot;";
			} else {
				s+= temp.substring(0, pos);
				s+="&quot;";
			}
			pos = pos + 1;
			temp = temp.substring(pos);
		}
		s = s + temp.substring(0);

		temp = s;
		s = "";
		for (pos = temp.indexOf("'") ; pos >= 0 ; pos = temp.indexOf("'")) {
			if (pos == 0) {
				s+="&apos;";
			} else {
				s+= temp.substring(0, pos);
				s+="&apos;";
			}
			pos = pos + 1;
			temp = temp.substring(pos);
		}
		s = s + temp.substring(0);
		return s;
	}

	/**
	* Returns the local part of a name string.
	*
	*@param s Namespace prefixed string.
	*@return String, the part of s after the ':' char or the whole s if
	* there's no such char.
	*/
	public static String getLocalPart(String s) {
		int pos = -1;

		if (s == null)
			return "";

		pos = s.indexOf(":");

		// Only the first ':' splits, so "a:b:c" gives "b:c".
		if (pos == -1)
			return s;
		else
			return s.substring(pos + 1, s.length());
	}

	/**
	* Returns the prefix part of an qualified name.
	*@param s Namespace prefixed string.
	*@return String, the part of s up to the ':' char or the empty string if
	* there's no such char.
	*/
	public static String getPrefix(String s) {
		int pos = -1;

		if (s == null)
			return "";

		pos = s.indexOf(":");

		if (pos == -1)
			return "";
		else
			return s.substring(0, pos);
	}

	public static boolean isXMLSchemaBuiltInSimpleType(String typeInfo) {

		// The prefix is dropped before comparing, so "xsd:int" and "int" both match. The
		// comparison is case-sensitive.
		typeInfo = getLocalPart(typeInfo);
		
		if(typeInfo.equals("anyType")||  
		typeInfo.equals("string")||  
		typeInfo.equals("normalizedString")||  
		typeInfo.equals("token")||  
		typeInfo.equals("byte")||  
		typeInfo.equals("unsignedByte")||  
		typeInfo.equals("base64Binary")||  
		typeInfo.equals("hexBinary")||  
		typeInfo.equals("integer")||  
		typeInfo.equals("positiveInteger")||  
		typeInfo.equals("negativeInteger")||  
		typeInfo.equals("nonNegativeInteger")||  
		typeInfo.equals("nonPositiveInteger")||  
		typeInfo.equals("int")||  
		typeInfo.equals("unsignedInt")||  
		typeInfo.equals("long")||  
		typeInfo.equals("unsignedLong")||  
		typeInfo.equals("short")||  
		typeInfo.equals("unsignedShort")||  
		typeInfo.equals("decimal")||  
		typeInfo.equals("float")||  
		typeInfo.equals("double")||  
		typeInfo.equals("boolean")||  
		typeInfo.equals("time")||  
		typeInfo.equals("dateTime")||  
		typeInfo.equals("duration")||  
		typeInfo.equals("date")||  
		typeInfo.equals("gMonth")||  
		typeInfo.equals("gYear")||  
		typeInfo.equals("gYearMonth")||  
		typeInfo.equals("gDay")||  
		typeInfo.equals("gMonthDay")|| 
		typeInfo.equals("Name")||  
		typeInfo.equals("QName")||  
		typeInfo.equals("NCName")||  
		typeInfo.equals("anyURI")||  
		typeInfo.equals("language")||  
		typeInfo.equals("ID")||  
		typeInfo.equals("IDREF")||  
		typeInfo.equals("IDREFS")||  
		typeInfo.equals("ENTITY")||  
		typeInfo.equals("ENTITIES")||  
		typeInfo.equals("NOTATION")||  
		typeInfo.equals("NMTOKEN")||  
		typeInfo.equals("NMTOKENS")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	* Returns the string unchanged.
	*@param s The string.
	*@return s
	*/
	public static String escapeSpace(String s) {
		return s;
	}

	/**
	* Doubles every quote char.
	*@param s " is replaced by ""
	*@return the string with the above replacements
	*/
	public static String escapeQuote(String s) {
		int pos;
		String temp = s;
		s="";

	    // Each '"' becomes two.
	    for (pos = temp.indexOf("\"") ; pos >= 0 ; pos = temp.indexOf("\"")) {
			if (pos == 0) {
				s+="\"\"";
			} else {
				s+= temp.substring(0, pos);
				s+="\"\"";
			}
			pos = pos + 1;
			temp = temp.substring(pos);
	   }
	   s = s + temp.substring(0);
		return s;
	}

	/**
	* Escapes the chars " and &lt; of a string as XML entities.
	*@param s " replaced by &amp;quot;, &lt; by &amp;lt;
	*@return the string with the above replacements
	*/
	public static String escapeCommand(String s) {
		int pos;
		String temp = s;
		s="";

		for (pos = temp.indexOf("\"") ; pos >= 0 ; pos = temp.indexOf("\"")) {
			if (pos == 0) {
				s+="&quot;";
			} else {
				s+= temp.substring(0, pos);
				s+="&quot;";
			}
			pos = pos + 1;
			temp = temp.substring(pos);
		}
		s = s + temp.substring(0);

		temp = s;
		s = "";
		for (pos = temp.indexOf("<") ; pos >= 0 ; pos = temp.indexOf("<")) {
			if (pos == 0) {
				s+="&lt;";
			} else {
				s+= temp.substring(0, pos);
				s+="&lt;";
			}
			pos = pos + 1;
			temp = temp.substring(pos);
		}
		s = s + temp.substring(0);
		return s;
	}

	/**
	* Replaces every &amp;nbsp; by a space.
	*@param s String to unescape.
	*@return The string with the above replacements.
	*/
	public static String unescapeSpace(String s) {
		int pos;
		String temp = s;
		s="";

		for (pos = temp.indexOf("&nbsp;") ; pos >= 0 ; pos =
					temp.indexOf("&nbsp;")) {
			if (pos == 0) {
				s+=" ";
			} else {
				s+= temp.substring(0, pos);
				s+=" ";
			}
			// The skip is the length of "&nbsp;", which is 6.
			pos = pos + "&nbsp;".length();
			temp = temp.substring(pos);
	   }
	   s = s + temp.substring(0);
		return s;
	}

	/**
	* Undoes escapeQuote().
	*@param s String to unescape.
	*@return String with "" replaced by "
	*/
	public static String unescapeQuote(String s) {
		int pos;
		String temp = s;
		s="";

		// Each '""' becomes one '"'. The search resumes after the pair, so '""""' gives '""'.
		for (pos = temp.indexOf("\"\"") ; pos >= 0 ; pos =
					temp.indexOf("\"\"")) {
			if (pos == 0) {
				s+="\"";
			} else {
				s+= temp.substring(0, pos);
				s+="\"";
			}
			pos = pos + 2;
			temp = temp.substring(pos);
	 	}
	 	s = s + temp.substring(0);
		return s;
	}

	public static String removeNspPrefix(String elem) {

		// This applies only to a single tag with no spaces, that is no attributes, whose name has
		// a ':' prefix. All four tests are evaluated.
		if(elem.indexOf("<") >= 0 & elem.indexOf(">") > 0 & elem.indexOf(" ") < 0 & elem.indexOf(":") > 0) {
			// Self-closed, end and start tags each keep their own delimiters around the local
			// name.
			if(elem.indexOf("/>")>0) {
				elem = elem.substring(elem.indexOf("<") +1);
				elem = elem.substring(0, elem.indexOf("/>"));
				// Only the text up to the first ':' is dropped.
				elem = elem.substring(elem.indexOf(":") +1);
				return "<"+elem+"/>";
			}
			else if(elem.indexOf("</")>=0) {
				elem = elem.substring(elem.indexOf("</") +2);
				elem = elem.substring(0, elem.indexOf(">"));
				elem = elem.substring(elem.indexOf(":") +1);
				return "</"+elem+">";
			}
			else {
				elem = elem.substring(elem.indexOf("<") +1);
				elem = elem.substring(0, elem.indexOf(">"));
				elem = elem.substring(elem.indexOf(":") +1);
				return "<"+elem+">";
			}
		}
		else {
			return elem;
		}
	}

	/**
	* Returns the first tag in the string, from the first '&lt;' to the
	* following '&gt;'.
	*
	*@param s String to trim.
	*@return The first tag; if there is none it returns s.
	*/
	public static String stripWhiteSpace(String s) {
		String result = s;

		// With no "<", or with ">" only at index 0, s is returned unchanged.
		if(result.indexOf("<") >= 0 & result.indexOf(">") > 0) {
			result = result.substring(result.indexOf("<"));
			// The result ends at the first '>' after the first '<' cut.
			result = result.substring(0, result.indexOf(">") +1);
			return result;
		}
		return s;
	}
	/**
	* Returns the String between the first occurrence of the given tag and
	* the first matching end tag. This method is for internal use. Use with caution.
	*@param xml The input XML String from which the first occurrence
	* of tag is extracted
	*@param tag The seeked tag name.
	*@return The content between start and end tag, null if the start tag is not found.
	*/
	public static String getFirstElementContent(String xml, String tag) {

		// The 2 covers the '<' and '>' of "<tag>". Only a start tag written exactly that way, with
		// no attributes, is found.
		int startTagLength = tag.length() + 2;
		int pos = xml.indexOf("<" + tag + ">");

		if (pos == -1)
			return null;
		// The first "</tag>" anywhere is used, even one before the start tag or one closing a
		// nested element.
		int posEnd = xml.indexOf("</" + tag + ">");
		return xml.substring(pos+startTagLength, posEnd);
	}
}
