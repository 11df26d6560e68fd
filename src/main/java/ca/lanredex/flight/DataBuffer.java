package ca.lanredex.flight;

//The encoded sound a SoundPlayer plays.
public final class DataBuffer {
	/**
	 * The whole array is the encoded sound; no length or offset is kept beside it.
	 */
	public byte[] bytes;
}
