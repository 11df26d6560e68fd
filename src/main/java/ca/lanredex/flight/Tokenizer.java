/*
 * Splits a null-terminated byte string on a delimiter that may be several bytes long. nextToken
 * returns the bytes up to the next delimiter and advances position, while hasMoreTokens and
 * countTokens scan from position without moving it.
 */
package ca.lanredex.flight;

public class Tokenizer {
	public CString source;
	public CString delimiter;
	public boolean skipEmpty;
	
	public int position;
	
	public static boolean hasFlag(int mask, int value) {
		return (mask & value) != 0;
	}
	
	//Returns the character class flags for a byte
	public static int classifyChar(byte c) {
		int ib = c & 0xFF;
		
		if (c == 0) {
			return 14;
		} else if (c == ' ' || c == 0x1D || c == (byte)0xAD || c == 9) {
			return 14;
		} else if (c == '\r' || c == '\n' || c == '\r') {
			return 30;
		} else if (c == 0x1F) {
			return 32;
		} else if (c == '\r') {
			return 30;
		} else if (ib >= 0x30 && ib <= 0x39) {
			return 1156;
		} else if (ib > 0x40 && ib <= 0x5A) {
			return 644;
		} else if (ib > 0x60 && ib <= 0x7A || ib > 0xBF && ib <= 0xFF) {
			return 644;
		} else {
			return 2180;
		}
	}
	
	/**
	 * Compares length delimiter bytes against source starting at offset; the caller must keep that
	 * range inside both arrays.
	 */
	public boolean matchesAt(byte[] source, int offset, int length) {
		final byte[] delim = delimiter.bytes;
		
		for (int i = 0; i < length; ++i) {
			if (source[i + offset] != delim[i]) return false;
		}
		return true;
	}
	
	public Tokenizer(CString source, CString delim) {
		this(source, delim, false);
	}
	
	public Tokenizer(CString src, CString delim, boolean skipEmpty) {
		this.source = new CString(src);
		this.delimiter = new CString(delim);
		this.skipEmpty = skipEmpty;
	}
	
	public Tokenizer() {
		
	}
	
	public boolean hasMoreTokens() {
		boolean strict = true;
		boolean more = false;
		
		final byte[] str = source.bytes;
		final int delimLen = TextEntry.nullTerminatedLength(delimiter.bytes);
		final int strLen = TextEntry.nullTerminatedLength(source.bytes);
		
		int i = position;
		
		// With skipEmpty set, a second delimiter in a row counts as a remaining empty token;
		// otherwise only a non-delimiter byte does.
		while (i < strLen && !more) {
			boolean matches = matchesAt(str, i, delimLen);
			
			if (matches) {
				if (strict) {
					strict = !skipEmpty;
				} else {
					more = true;
				}
			} else {
				more = true;
			}
			
			i += delimLen;
		}
		
		return more;
	}

	/**
	 * Delimiters at the cursor are stepped over first, then bytes are taken up to the next
	 * delimiter or the terminator. position stops on that delimiter, so the next call skips it.
	 * For "a,b" with ",", the first call returns "a" and leaves position at 1; the second skips to
	 * 2 and returns "b".
	 */
	public CString nextToken() {
		boolean strict = true;
		
		final byte[] str = source.bytes;
		final int delimLen = TextEntry.nullTerminatedLength(delimiter.bytes);
		final int strLen = TextEntry.nullTerminatedLength(source.bytes);
		
		int i = position - 1;
		
		while (i < strLen) {
			++i;
			if (matchesAt(str, i, delimLen)) {
				if (position == i && strict) {
					strict = !skipEmpty;
					position += delimLen;
					i += delimLen - 1;
				} else {
					break;
				}
			}
		}
		
		CString slice = new CString(source, position, i - position);
		position = i;
		
		return slice;
	}

	/**
	 * Counts each delimiter match unless it follows another one (every match when skipEmpty is
	 * set), plus one on reaching the terminator after a non-delimiter. Scanning starts one byte
	 * past position, so "a,b" from 0 gives 2.
	 */
	public int countTokens() {
		final int len = TextEntry.nullTerminatedLength(source.bytes);
		final int delimLen = TextEntry.nullTerminatedLength(delimiter.bytes);
		
		boolean strict = false;
		int count = 0;
		
		for (int i = 1; i < len + 1; ++i) {
			if (source.bytes[position + i] == 0 && !strict) {
				++count;
				break;
			}
			
			boolean matches = matchesAt(source.bytes, position + i, delimLen);
			
			if (matches) {
				if (!strict || skipEmpty) {
					++count;
				}
				i += delimLen - 1;
				strict = true;
			} else {
				strict = false;
			}
		}
		
		return count;
	}
}
