package unnamed;

final class Tokenizer {
	private byte[] buffer = null;
	private int length;
	private int pos;
	private int savedLine;
	private int savedColumn;
	private byte savedCurrent;
	private int savedPos;
	private int lineNumber;
	private int columnNumber;
	private byte current;
	PackedString token;

	final void setSource(PackedString text) {
		// Must be called before any read; it resets the position to the start.
		buffer = SolitaireCanvas.readResource(text);
		length = buffer.length;
		pos = 0;
		lineNumber = 0;
		columnNumber = 0;
	}

	final boolean atEnd() {
		return (pos == length);
	}

	final boolean isBlankAhead() {
		// Looks past spaces and tabs only to test whether the line ends here, then restores pos,
		// so nothing is consumed.
		int p = pos;
		while (!atEnd() && (buffer[pos] == ' ' || buffer[pos] == '\t')) {
			pos++;
		}

		boolean blank = atEnd()
		    || buffer[pos] == '\r'
		    || buffer[pos] == '\n';            
		pos = p;
		return blank;
	}

	private boolean readNext() {
		if (pos == length) {
			return false;
		}

		// Comments are skipped only where a read starts; a slash not followed by * or / is
		// returned as a normal character.
		while (pos < length && buffer[pos] == '/') {
			if (pos + 1 < length && buffer[pos + 1] == '*') {
				pos += 2;
				while (pos < length) {
					if (buffer[pos] == '*' && 
					    pos + 1 < length &&
					    buffer[pos + 1] == '/') {
						pos += 2;
						break;
					}
					pos++;
				}
			}
			else if (pos + 1 < length && buffer[pos + 1] == '/') {
				pos += 2;
				while (pos < length) {
					byte c = buffer[pos];
					if (c == '\r') {
						// A CRLF pair ends a line comment as one break.
						pos += (pos + 1 < length && buffer[pos + 1] == '\n') ? 2 : 1;
						break;
					}
					else if (c == '\n') {
						pos++;
						break;
					}
					pos++;
				}
			}
			else {
				break;
			}
		}
		
		if (pos == length) {
			return false;
		}            
		current = buffer[pos++];
    
		return true;
	}

	final boolean skipWhitespace() {
		while (readNext()) {
			if (current != ' ' && 
			    current != '\t' && 
			    current != '\n' && 
			    current != '\r') {
				// Steps back so the first non-blank character stays for the next read.
				--pos;
				return true;
			}
		}
		return false;
	}

	private void appendChar() {
		// Characters past 127 are dropped, not appended.
		if (token.getLength() >= 127) {
			new PackedString("Token too big");
		}
		else {
			token.append(new String(new byte[]{current}));
		}
	}

	final PackedString readString() {
		match(new PackedString("\""));
		token = new PackedString(256, 1);
		
		// Bytes are copied raw up to the closing quote, with no comment skipping; without a quote
		// it reads to the end.
		while (pos < length && (current = buffer[pos++]) != '\"') {
			appendChar();
		}
		
		if (token.getLength() == 0) {
			new PackedString("Empty string");
		}
        
		return token;
	}

	final int readInt() {
		int result = 0;
		int sign = 1;
		if (skipWhitespace()) {
			int start = pos;
			while (readNext()) {
				// A minus counts only as the first character: '-42 ' gives -42, while '4-2' is
				// rejected and gives 0.
				if (pos == start + 1 && 
				    current == '-') {
					sign = -1;
				}
				else if (current >= '0' && current <= '9') {
					result = result * 10 + (current - '0');
				}
				else if (current == ' ' || 
					 current == '\t' || 
					 current == '\n' || 
					 current == '\r') {
					break;
				}
				else {
					new PackedString("Invalid char in nr");
					return 0;
				}
			}
			if (pos == start) {
				new PackedString("Empty nr");
				return 0;
			}
			
			return result * sign;
		}
		
		new PackedString("Reached EOF before getting nr");
		return 0;
	}

	final PackedString readIdentifier() {        
		if (skipWhitespace()) {
			int start = pos;
			token = new PackedString(256, 1);
			while (readNext()) {                
				// Digits are taken only after the first character, so an identifier cannot start
				// with one.
				if (current >= '0' && 
				    current <= '9' &&
				    pos > start + 1 || 
				    current >= 'a' && 
				    current <= 'z' || 
				    current >= 'A' && 
				    current <= 'Z' || 
				    current == '_') {
					appendChar();
				}
				else if (current == ' ' || 
					 current == '\t' ||
					 current == '\n' ||
					 current == '\r') {
					break;
				}
				else {
					new PackedString("Invalid char in identifier");
					return null;
				}
			}
			if (token.getLength() == 0) {
				new PackedString("Empty identifier");
			}
            
			return token;
		}
		new PackedString("Reached EOF before getting identifier");
		return null;
	}

	final boolean readBoolean() {
		boolean result = false;
		if (match(new PackedString("TRUE"))) {
			result = true;
		}
		else if (match(new PackedString("FALSE"))) {
		}
		else {
			new PackedString("Expecting TRUE or FALSE");
		}
		return result;
	}

	final boolean readRawToken() {
		if (skipWhitespace() == false) {
			return false;
		}
        
		token = new PackedString(256, 0);
		// The whitespace that ends the token is consumed.
		while (readNext() && 
		       current != ' ' && 
		       current != '\t' && 
		       current != '\n' && 
		       current != '\r') {
			appendChar();
		}
       
		return true;
	}

	final boolean readNextMatch(PackedString expected) {
		return match(expected);
	}

	final boolean match(PackedString expected) {
		savedPos = pos;
		savedLine = lineNumber;
		savedColumn = columnNumber;
		savedCurrent = current;
        
		skipWhitespace();
		for (int i = 0; i != expected.getLength(); i++) {
			char c = expected.charAt(i);
			// Expected characters are compared one by one after the whitespace skip; any mismatch
			// undoes both.
			if (!readNext() || current != c) {
				pos = savedPos;
				lineNumber = savedLine;
				columnNumber = savedColumn;
				current = savedCurrent;
				return false;
			}
		}
		return true;
	}

}
