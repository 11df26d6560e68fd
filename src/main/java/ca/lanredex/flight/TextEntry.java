package ca.lanredex.flight;

public class TextEntry {
	public CString title;
	public CString subtitle;
	public CString hint;
	public ImageSprite owner;

	//Builds a CString holding each char of text truncated to a byte
	public static CString stringToBuffer(String text)
	{
		// Chars above 0xFF lose their high byte, and no zero terminator is appended.
		byte[] bytes = new byte[text.length()];
		for (int i = 0; i < text.length(); i++)
			bytes[i] = (byte)text.charAt(i);
		CString buffer = new CString();
		buffer.setBytes(bytes,0,bytes.length);
		return buffer;
	}

	//Number of bytes before the first zero byte
	public static int nullTerminatedLength(byte[] text)
	{
		int i = 0;
		// text must contain a zero byte; otherwise the scan runs past the end and throws
		// ArrayIndexOutOfBoundsException.
		while (text[i] != 0)
			i++;
		return i;
	}

	//Copies at most maxLength bytes from src to dst
	public static void copyCString(byte[] dst, byte[] src, int dst0, int src0, int maxLength)
	{
		// If src has no zero within maxLength bytes, dst is left without a terminator.
		for (int i = 0; i < maxLength; i++) {
			dst[dst0+i] = src[src0+i];
			//stop after copying the zero terminator
			if (src[src0+i] == 0)
				break;
		}
	}

	//Reads a zero-terminated CString as one char per byte
	public static String bufferToString(CString buffer)
	{
		int length = nullTerminatedLength(buffer.bytes);
		char[] text = new char[length];
		for (int i = 0; i < length; i++)
			text[i] = (char)(buffer.bytes[i] & 0xFF);
		return new String(text);
	}

	//Writes each char as two big-endian bytes; returns the offset after the last byte
	public static int writeChars(String text, byte[] out, int offset)
	{
		// out needs 2 * length bytes free from offset; "AB" written at 0 returns 4.
		int len = text.length();
		for (int i = 0; i < len; i++)
		{
			char ch = text.charAt(i);
			out[offset++] = (byte)(ch >>> 8);
			out[offset++] = (byte)ch;
		}
		return offset;
	}

	public TextEntry()
	{
		return;
	}

	public TextEntry(CString title, CString title2, CString hint, CString subtitle2, CString subtitle, ImageSprite owner)
	{
		this.title = new CString(title);
		//title2 and subtitle2 are copied but not kept
		new CString(title2);
		this.subtitle = new CString(subtitle);
		new CString(subtitle2);
		this.hint = new CString(hint);
		this.owner = owner;
	}

	public CString getTitle()
	{
		return title;
	}

	public CString getHint()
	{
		return hint;
	}

	public CString getSubtitle()
	{
		return subtitle;
	}

	public ImageSprite getOwner()
	{
		return owner;
	}


}
