/*
 * Holds text as a zero-terminated byte array, which is replaced or grown as strings are copied,
 * appended, parsed as integers or built from them. Each length is found by scanning for the first
 * zero byte, so bytes after it are ignored; setBytes allocates count plus one bytes and writes the
 * terminator itself.
 */
package ca.lanredex.flight;

public final class CString
{
	public byte[] bytes;

	public CString()
	{
		byte[] b = new byte[1];
		b[0] = 0;

		setBytes(b, 0, 0);
	}

	public CString(CString str)
	{
		setBytes(str.bytes, 0, str.length());
	}

	public CString(CString str, int offset, int count)
	{
		setBytes(str.bytes, offset, count);
	}

	public CString(byte[] bytes)
	{
		setBytes(bytes, 0, TextEntry.nullTerminatedLength(bytes));
	}

	public CString(byte value)
	{
		setInt(value);
	}

	public CString(short value)
	{
		setInt(value);
	}

	public CString(int value)
	{
		setInt(value);
	}

	public static CString fromChar(byte c)
	{
		byte[] temp = new byte[2];
		temp[0] = c;
		temp[1] = 0;

		return new CString(temp);
	}

	public final CString assign(CString obj)
	{
		setBytes(obj.bytes, 0, TextEntry.nullTerminatedLength(obj.bytes));
		return this;
	}

	public final CString append(CString str)
	{
		return appendBytes(str.bytes);
	}

	private CString appendBytes(byte[] bytes)
	{
		if (this.bytes == bytes)
			return this;

		int selfLen = TextEntry.nullTerminatedLength(this.bytes);
		int otherLen = TextEntry.nullTerminatedLength(bytes);

		// Grows to hold both strings, then copies otherLen+1 bytes so the other string's
		// terminator lands right after the joined text.
		ensureCapacity(selfLen + otherLen);
		TextEntry.copyCString(this.bytes, bytes, selfLen, 0, otherLen + 1);

		return this;
	}

	public final CString concat(CString obj)
	{
		byte[] other = obj.bytes;

		CString result = new CString(this.bytes);
		result.appendBytes(other);

		return result;
	}

	public final boolean contentEquals(CString obj)
	{
		int len = TextEntry.nullTerminatedLength(this.bytes);

		int otherLen = TextEntry.nullTerminatedLength(obj.bytes);

		if (otherLen != len)
			return false;

		byte[] otherChars = obj.bytes;

		for (int i = 0; i < len; i++)
			if (this.bytes[i] != otherChars[i])
				return false;

		return true;
	}

	public final int length()
	{
		return TextEntry.nullTerminatedLength(this.bytes);
	}

	public final boolean isEmpty()
	{
		return this.bytes[0] == 0;
	}

	public final int toInt()
	{
		int len = TextEntry.nullTerminatedLength(this.bytes);

		int i = 0;
		long scale = 1L;
		boolean isNegative = false;
		int result = 0;

		if (len == 0)
			return 0;

		// Scale starts at 10 to the length and is divided once per byte, giving each byte its
		// place value: "-42" has length 3 and scale 1000; '-' takes 100 and only sets the sign,
		// '4' adds 40, '2' adds 2 and scale reaches 1, so the result is -42.
		for (int j = 0; j < len; j++)
			scale *= 10L;

		do
		{
			byte c = this.bytes[(i++)];

			scale /= 10L;

			if (c == 45)
				isNegative = true;
			else
				result = (int)(result + scale * (c - 48));
		}
		while (scale != 1L);

		if (isNegative)
			result = -result;

		return result;
	}

	private void setInt(int value)
	{
		byte[] temp = new byte[16];
		int offset = 16;
		boolean isNegative = false;

		if (value < 0)
		{
			isNegative = true;
			value = -value;
		}

		// Digits are written backwards after the terminator: -42 puts '2' at 14, '4' at 13 and '-'
		// at 12, then 4 bytes are copied from 12.
		offset--;
		temp[(offset)] = 0;

		do
		{
			int digit = value % 10;
			value /= 10;

			offset--;
			temp[(offset)] = (byte)(48 + digit);
		}
		while (value != 0);

		if (isNegative)
		{
			offset--;
			temp[(offset)] = 45;
		}

		int startOffset = offset;
		setBytes(temp, startOffset, 16 - startOffset);
	}

	public final void shiftDown(int index, int shiftOffset)
	{
		// Moves the tail left by shiftOffset from index, stopping once the terminator is copied,
		// which drops shiftOffset bytes.
		do
		{
			this.bytes[index] = this.bytes[(index + shiftOffset)];
		}
		while (this.bytes[(index++)] != 0);
	}

	public final boolean equals(Object obj)
	{
		if ((obj instanceof CString))
			return contentEquals((CString)obj);
		return false;
	}

	public final void ensureCapacity(int minLength)
	{
		if (minLength + 1 > this.bytes.length)
		{
			// Rounds minLength plus the terminator to the next multiple of 16 above it: minLength
			// 20 gives 32.
			int newCapacity = ((minLength + 1) / 16 + 1) * 16;

			byte[] oldBytes = this.bytes;

			this.bytes = new byte[newCapacity];

			for (int i = 0; i >= 0; i++)
			{
				this.bytes[i] = oldBytes[i];
				if (this.bytes[i] == 0)
					break;
			}
		}
	}

	public final void setBytes(byte[] bytes, int offset, int count)
	{
		// Passing the array already held returns at once and leaves it unchanged.
		if (this.bytes == bytes)
			return;

		this.bytes = null;
		this.bytes = new byte[count + 1];

		TextEntry.copyCString(this.bytes, bytes, 0, offset, count);
		this.bytes[(this.bytes.length - 1)] = 0;
	}
}
