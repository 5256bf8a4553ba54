// Stand-in for the CityHash library (at.orz.hash), which no registry serves: a 64-bit
// non-cryptographic hash of a byte range (own mixing: FNV-1a over the bytes, then a final
// avalanche), used to turn an id string into a number.
package at.orz.hash;

public class CityHash {

	private static final long FNV_OFFSET = 0xcbf29ce484222325L;
	private static final long FNV_PRIME = 0x100000001b3L;

	/** 64-bit hash of data[offset .. offset+length). */
	public static long a(byte[] data, int offset, int length) {
		long h = FNV_OFFSET;
		for (int i = offset; i < offset + length; i++) {
			h ^= data[i] & 0xff;
			h *= FNV_PRIME;
		}
		h ^= h >>> 33;
		h *= 0xff51afd7ed558ccdL;
		h ^= h >>> 33;
		h *= 0xc4ceb9fe1a85ec53L;
		h ^= h >>> 33;
		return h;
	}
}
