/*
 * Lays out and draws a byte string, read up to its zero byte, inside the widget. layoutLines fills
 * textLength, lineWidths, lineOffsets and lineCount, and in wrap mode also sets the widget's
 * height. paint only reads these cached values, so text, font, width or wrap-mode changes need a
 * new layout first. readState, setText, setWordWrap and setFont with a non-null font run the
 * layout themselves; onBoundsChanged reruns it only when the width differs from the one last
 * wrapped to.
 */
package ca.lanredex.flight;

/**
 * Text widget that draws a string, either on a single line or word-wrapped
 * to the widget's width.
 * <p>
 * Single line: trailing spaces are dropped and the text width is measured
 * once in {@link #layoutLines}.
 * <p>
 * Word-wrap: {@link #layoutLines} breaks the text at hard breaks, spaces,
 * soft hyphens and other breakable characters, and resizes the widget to
 * the height of the resulting lines.
 */
public final class TextBlock extends Widget {
	public RenderDelegate font;
	public byte alignment;
	public CString text;
	public short lineCount;
	public boolean wordWrap;

	/**
	 * Byte count before the zero terminator; single-line layout also cuts trailing spaces and 0x1D
	 * bytes from it.
	 */
	private int textLength;
	// Per line: start index in the low 16 bits, end index in the high 16 bits.
	public int[] lineOffsets;
	/**
	 * Index of the line that paint starts from.
	 */
	private short lastLine;
	/**
	 * Pixel width of each line, used for alignment; single-line mode keeps one entry.
	 */
	private short[] lineWidths = null;
	/**
	 * Width that the current wrap was computed for.
	 */
	private short wrapWidth;

	public TextBlock() {
		lineOffsets = null;
		alignment = 0;
		text = new CString();
		lineCount = 1;
	}

	public final void onBoundsChanged() {
		if (wordWrap && wrapWidth != width) {
			layoutLines();
		}
	}

	public final void setAlignment(byte value) {
		if (alignment != value) {
			alignment = value;
			invalidate();
		}
	}

	public final void setWordWrap(boolean value) {
		if (wordWrap != value) {
			wordWrap = value;
			layoutLines();
			invalidate();
		}
	}

	public final void setFont(RenderDelegate value) {
		if (font != value) {
			font = value;

			// With no font, layout and repaint are skipped; paint draws nothing until a font is
			// set.
			if (font == null)
				return;

			layoutLines();
			invalidate();
		}
	}

	public final void paint(Sprite context) {
		CString localText = text;
		RenderDelegate localFont = font;
		if (localText.isEmpty() || localFont == null) {
			return;
		}

		// Wrapped text of a single line also takes this path.
		if (!wordWrap || lineCount <= 1) {
			short localX = posX;
			short localY = posY;
			short localWidth = width;
			short localHeight = height;
			byte localAlignment = alignment;
			int index = 0;
			int lineLength = textLength;
			short lineWidth = lineWidths[0];

			if (localText.bytes[index] == 0) {
				return;
			}

			short drawX = (short) (localX + context.offsetX);
			short drawY = (short) (localY + context.offsetY);

			// If the text is fully inside the clip, it renders with inTiling set; if there is no
			// overlap, nothing is drawn; a partial overlap draws with inTiling left false.
			if (drawX >= context.left
					&& drawY >= context.top
					&& (short) (drawX + localWidth - 1) <= (short) (context.left + context.width - 1)
					&& (short) (drawY + localHeight - 1) <= (short) (context.top + context.height - 1)) {
				context.inTiling = true;
			} else if (!(drawX + localWidth > context.left && drawY + localHeight > context.top
					&& context.left + context.width > drawX && context.top + context.height > drawY)) {
				return;
			}

			localFont.render(context, localText, (short) (localX + Sprite.alignOffset(localAlignment, localWidth, lineWidth)), localY, index, lineLength);

			context.inTiling = false;
			return;
		}

		short localX = posX;
		short localY = posY;
		short localWidth = width;
		short localHeight = height;
		byte localAlignment = alignment;
		int[] localLineOffsets = lineOffsets;
		short localLineCount = lineCount;
		short localLastLine = lastLine;
		short[] localLineWidths = lineWidths;
		if (localFont == null) {
			return;
		}

		byte lineStride;
		// Each line takes lineStride rows; the first visible line is measured without its trailing
		// gap.
		int firstLineHeight = (lineStride = localFont.painter.getLineHeight()) - localFont.painter.getLineGap();
		short drawX = (short) (localX + context.offsetX);
		short offsetY = context.offsetY;
		short drawYBase = (short) (localY + offsetY);

		boolean fullyInside = drawX >= context.left
				&& (short) (drawX + localWidth - 1) <= (short) (context.left + context.width - 1);
		short blockTop = context.top;
		short blockBottom = (short) (context.top + context.height - 1);
		short blockBottomInclusive = (short) (drawYBase + localHeight - 1);

		// Skip the lines hidden above the clip area.
		int hiddenAbove = blockTop - drawYBase;
		int startLine = localLastLine;
		int visibleTop = drawYBase;

		if (hiddenAbove > 0) {
			visibleTop = drawYBase + hiddenAbove;
			if (hiddenAbove > firstLineHeight) {
				startLine++;
				startLine += (hiddenAbove - firstLineHeight) / lineStride;
				firstLineHeight = lineStride;
			}
		}

		if (startLine > localLineCount - 1) {
			return;
		}

		short visibleBottom = blockBottomInclusive;
		if (blockBottomInclusive > blockBottom) {
			visibleBottom = blockBottom;
		}

		int heightOffset = (startLine - localLastLine) * lineStride;
		// Lines are placed in localY-based coordinates, so the visible bounds are shifted back by
		// offsetY to compare with lineTop and lineBottom.
		short lineDrawY = (short) (drawYBase - context.offsetY + heightOffset);
		int minVisibleY = visibleTop - offsetY;
		int maxVisibleY = visibleBottom - offsetY;

		int lineIndex = startLine;
		int lineTop = localY + heightOffset;
		int lineBottom = lineTop + firstLineHeight;
		do {
			// inTiling is set only for a line that lies fully inside the clip both across and
			// down.
			context.inTiling = fullyInside && lineTop >= minVisibleY && lineBottom - 1 <= maxVisibleY;

			int lineStart = localLineOffsets[lineIndex] & 0xffff;
			int lineLength = (localLineOffsets[lineIndex] >> 16) - lineStart + 1;
			localFont.render(context, localText, (short) (localX + Sprite.alignOffset(localAlignment, localWidth, localLineWidths[lineIndex])), lineDrawY, lineStart, lineLength);

			lineDrawY += lineStride;
			++lineIndex;
			lineTop = lineBottom;
			lineBottom += lineStride;
		} while (lineIndex < localLineCount && lineTop <= maxVisibleY);
		context.inTiling = false;
	}

	public final short getFontHeight() {
		return (short) font.painter.getLineHeight();
	}

	public final void onStateChanged() {
		if (visible && wordWrap) {
			invalidate();
		}

		super.onStateChanged();
	}

	/**
	 * Stream order: text, font, alignment, one short that is read and dropped, then the wrap flag;
	 * layout follows.
	 */
	public final void readState(GameStateScreen reader) {
		super.readState(reader);
		text = null;
		text = (CString) reader.readObject((byte) 35, false, false);
		textLength = TextEntry.nullTerminatedLength(text.bytes);
		font = (RenderDelegate) reader.readObject((byte) 36, false, false);
		alignment = reader.readByte();
		reader.readShort();
		wordWrap = reader.readBool();
		layoutLines();
	}

	private void layoutLines() {
		if (!wordWrap) {
			lineCount = 1;
			CString localText = text;
			RenderDelegate localFont = font;
			if (localText == null || localFont == null) {
				if (localText == null)
					textLength = 0;
				return;
			}

			int n = textLength;

			while (n > 0 && (localText.bytes[n - 1] == ' ' || localText.bytes[n - 1] == 0x1D)) {
				n--;
			}
			textLength = n;

			short[] widths = { (short) localFont.advance(localText, 0, n, true) };
			lineWidths = widths;
			return;
		}

		short maxWidth = width;
		RenderDelegate font = this.font;
		// Wrapping needs a width and a font; without them the previous layout stays.
		if (maxWidth == 0 || font == null) {
			return;
		}

		// Three slots per line: start index, end index, line width.
		IntArray lineInfo = new IntArray(192, 192);
		CString localText = text;

		short lineCount = 1;
		// lineBreakType ranks the best break found on this line: 4 none, 3 a flag-32 character, 2
		// between a flag-4 and a flag-2 character, 1 a flag-8 character, 0 a hard break. A
		// candidate is taken only if its rank is no worse, so after a flag-8 break, flag-32
		// characters are ignored.
		int lineBreakType = 4;
		short breakPosition = -1;
		int lineWidth = 0;
		int breakWidth = 0;
		// trimCount is how many characters, ending at breakPosition, are cut from the line's end.
		int isCrLf = 0;
		short trimCount = 0;
		ensureCapacity(lineInfo, 2);
		writeStart(lineInfo, 0, 0);
		short charIndex = 0;
		byte nextChar;
		int nextFlags = Tokenizer.classifyChar(nextChar = localText.bytes[0]);

		// Empty text yields one line covering index 0 to 0.
		if (nextChar == 0) {
			writeEnd(lineInfo, 0, 0);
			writeStart(lineInfo, 1, 1);
			lineCount = 2;
		}

		while (nextChar != 0) {
			byte currentChar = nextChar;
			int currentFlags = nextFlags;
			nextFlags = Tokenizer.classifyChar(nextChar = localText.bytes[charIndex + 1]);

			boolean fits = true;
			int widthWithChar;
			// A character that lands exactly on maxWidth fits only if the next character is flag-8
			// and can be trimmed.
			if ((widthWithChar = lineWidth + font.advanceChar(currentChar, lineWidth == 0, true)) > maxWidth) {
				fits = false;
			} else if (widthWithChar == maxWidth) {
				fits = Tokenizer.hasFlag(nextFlags, 8);
			}
			lineWidth += font.advanceChar(currentChar, lineWidth == 0, false);

			boolean isBreak = false;
			// A CR before an LF is skipped here; the LF then acts as a hard break that trims both.
			if (currentChar == 0x0D && nextChar == 0x0A) {
				isCrLf = 1;
			} else {
				if (Tokenizer.hasFlag(currentFlags, 0x10)) {
					short hardTrim = (short) (1 + (isCrLf != 0 ? 1 : 0));
					if (lineBreakType == 1 && breakPosition == charIndex - hardTrim) {
						trimCount += hardTrim;
					} else {
						trimCount = hardTrim;
					}

					lineBreakType = 0;
					isBreak = true;
				} else if (lineBreakType > 0 && Tokenizer.hasFlag(currentFlags, 8)) {
					// A soft hyphen only breaks where the line still fits.
					if (!(currentChar == -83 && !fits)) {
						int spaceTrim = 1;
						if (currentChar == -83) {
							spaceTrim = 0;
						}

						// Adjacent breaks merge: in "a  b" the spaces at 1 and 2 give trimCount 2,
						// so both are dropped if the line ends there.
						if (lineBreakType == 1 && breakPosition == charIndex - 1) {
							trimCount += spaceTrim;
						} else {
							trimCount = (short) spaceTrim;
						}

						lineBreakType = 1;
						isBreak = true;
					}
				} else if (lineBreakType >= 3 && Tokenizer.hasFlag(currentFlags, 32)) {
					lineBreakType = 3;
					trimCount = 1;
					isBreak = true;
				}

				if (fits) {
					if (lineBreakType >= 2 && Tokenizer.hasFlag(currentFlags, 4) && Tokenizer.hasFlag(nextFlags, 2)) {
						lineBreakType = 2;
						trimCount = 0;
						isBreak = true;
					}

					// The last character closes the line, and it is trimmed only if it was itself
					// a break character.
					if (lineBreakType != 0 && nextChar == 0) {
						lineBreakType = 0;
						if (!isBreak) {
							trimCount = 0;
						}
						isBreak = true;
					}
				} else if (lineBreakType == 4) {
					breakPosition = (short) (charIndex - 1);
					breakWidth = lineWidth - font.advanceChar(currentChar, lineWidth == 0, false);
				}

				if (isBreak) {
					breakPosition = charIndex;
					breakWidth = lineWidth;
				}

				if (lineBreakType == 0 || !fits) {
					// Scanning resumes at the break: the next line starts right after it, so the
					// loop's charIndex++ lands on its first character.
					charIndex = breakPosition;
					byte wrapChar = localText.bytes[breakPosition];

					// Drop the trailing break characters from the line.
					while (charIndex - trimCount < breakPosition) {
						breakWidth -= font.advanceChar(wrapChar, breakWidth == 0, false);
						if (--breakPosition >= 0) {
							wrapChar = localText.bytes[breakPosition];
						}
					}

					// For a non-empty line, the last kept character's advance is remeasured with
					// the same flag that the fit test uses.
					if (breakPosition > readStart(lineInfo, lineCount - 1)) {
						int trimmedWidth = breakWidth - font.advanceChar(wrapChar, breakWidth == 0, false);
						breakWidth = trimmedWidth + font.advanceChar(wrapChar, trimmedWidth == 0, true);
					}

					ensureCapacity(lineInfo, lineCount + 1);
					lineInfo.data[(lineCount - 1) * 3 + 2] = breakWidth;
					writeEnd(lineInfo, lineCount - 1, breakPosition);
					writeStart(lineInfo, lineCount, charIndex + 1);
					lineCount++;

					nextFlags = Tokenizer.classifyChar(nextChar = localText.bytes[charIndex + 1]);
					breakPosition = -1;
					lineWidth = 0;
					isCrLf = 0;
					lineBreakType = 4;
					trimCount = 0;
				}
			}

			charIndex++;
		}

		// Only closed lines count: the line started after the final break is left out of lineCount
		// and lineWidths, though lineOffsets keeps one entry for it.
		ensureCapacity(lineInfo, lineCount + 1);
		writeStart(lineInfo, lineCount, charIndex);
		writeEnd(lineInfo, lineCount, -1);
		int lastLineIndex = lineCount - 1;
		int[] lineOffsets = new int[lastLineIndex + 1];

		for (int i = 0; i <= lastLineIndex; i++) {
			short startIndex = (short) readStart(lineInfo, i);
			lineOffsets[i] = lineOffsets[i] & ~0xFFFF | startIndex;
			int endIndex = lineInfo.data[i * 3 + 1];
			lineOffsets[i] = lineOffsets[i] & 0xFFFF | endIndex << 16;
		}

		short[] lineWidths = new short[lastLineIndex];

		for (int i = 0; i < lastLineIndex; i++) {
			lineWidths[i] = (short) lineInfo.data[i * 3 + 2];
		}

		this.lineOffsets = lineOffsets;
		this.lineWidths = lineWidths;
		wrapWidth = maxWidth;
		this.lineCount = (short) lastLineIndex;
		// The height leaves out the gap below the last line: 3 lines of height 12 with gap 2 give
		// 34.
		int textHeight = lastLineIndex * getFontHeight();
		setSize(maxWidth, (short) (textHeight - font.painter.getLineGap()));
	}

	/**
	 * Makes room for n three-int records, growing by at least minGrow and copying the first count
	 * ints, then sets count to the larger of the old capacity and 3n.
	 */
	private static void ensureCapacity(IntArray v, int n) {
		int capacity = v.capacity();
		int requiredSize = (capacity > n * 3) ? capacity : n * 3;
		int newCapacity = requiredSize;
		int capacityBefore;

		if ((capacityBefore = v.capacity()) < newCapacity) {
			if (newCapacity - capacityBefore < v.minGrow) {
				newCapacity = capacityBefore + v.minGrow;
			}

			int[] newData = new int[newCapacity];

			for (int i = 0; i < v.count; i++) {
				newData[i] = v.data[i];
			}

			v.data = newData;
		}

		v.count = requiredSize;
	}

	private static int readStart(IntArray v, int index) {
		return v.data[0 + (index * 3)];
	}

	private static void writeStart(IntArray v, int index, int value) {
		v.data[0 + (index * 3)] = value;
	}

	private static void writeEnd(IntArray v, int index, int value) {
		v.data[1 + (index * 3)] = value;
	}

	public final void setText(CString text) {
		this.text = text;
		textLength = TextEntry.nullTerminatedLength(this.text.bytes);
		layoutLines();
		int newLastLine = 0;
		if (lineCount <= 0 && lineCount > 0)
			newLastLine = (short) (lineCount - 1);
		else
			newLastLine = 0;
		// lastLine ends at 0 here, so paint starts again from the first line.
		lastLine = (short) newLastLine;
		invalidate();
	}
}
