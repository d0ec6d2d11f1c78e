package com.braneto.invoicing.main.checksum;

/*
	Parameters of one CRC algorithm, in the Rocksoft model: width, polynomial, initial value,
	input and output reflection, final xor, and the check value (the CRC of "123456789").
*/
public class CrcParams {
	public String name;
	public int width;
	public long poly;
	public long init;
	public boolean refIn;
	public boolean refOut;
	public long xorOut;
	public long check;

	public CrcParams(String name, int width, long poly, long init, boolean refIn, boolean refOut, long xorOut, long check) {
		this.name = name;
		this.width = width;
		this.poly = poly;
		this.init = init;
		this.refIn = refIn;
		this.refOut = refOut;
		this.xorOut = xorOut;
		this.check = check;
	}
}
