// Stand-in for the JCE library's JceStruct (com.qq.taf.jce), which cannot be had: a structure
// that writes its fields, each under a tag number, to a c and reads them back from a b.
package com.qq.taf.jce;

public abstract class JceStruct {

	public abstract void writeTo(c output);

	public abstract void readFrom(b input);

	/** The encoded bytes of this structure. */
	public byte[] toByteArray() {
		c output = new c();
		writeTo(output);
		return output.a();
	}
}
