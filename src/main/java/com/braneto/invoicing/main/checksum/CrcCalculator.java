package com.braneto.invoicing.main.checksum;

/*
	Class containing the core CRC calculation code.
*/
public class CrcCalculator  {
	/**
	 * Table-driven CRC whose width, polynomial, reflection, init and xorOut come from CrcParams.
	 */
	public byte width = 8;
	private long mask = -1L;

	private long[] table = new long[256];
	public CrcParams params;

	CrcCalculator(CrcParams presetParams) {
		params = presetParams;
		width = (byte)params.width;
		// Java takes shift distances modulo 64, so 1L << 64 is 1 and the mask would become 0.
		// Width 64 keeps the all-ones mask; width 16 gives 0xFFFF.
		if(width < 64) {
			mask = ((1L << width) - 1);
		}

		initTable();
	}

	/*
		Update the data checksum with given bytes.
	*/
	private long update(long crc, byte[] data, int offset, int length) {
		// With reflected output the register is held bit-reversed, so its low byte indexes the
		// table.
		if(params.refOut) { // Reverse
			for(int i=offset; i<offset+length; i++) {
				// data[i] is sign-extended; masking with 0xff after the xor keeps the index within
				// 0..255.
				crc = table[(int)((crc ^ data[i]) & 0xffL)] ^ (crc >>> 8);
				crc = crc & mask;
			}
		} else {
			// The top byte of the register indexes the table. For widths under 8 the shift is
			// clamped to 0.
			int shiftBy = width-8;
			if(shiftBy < 0) shiftBy = 0;
			for(int i=offset; i<offset+length; i++) {
				crc = table[(int)(((crc >> shiftBy) ^ data[i]) & 0xffL)] ^ (crc << 8);
				crc = crc & mask;
			}
		}
		return crc;
	}

	/*
		Initializes the lookup table for table-driven implementation.
	*/
	private void initTable() {
		for(int i=0; i<table.length; i++) {
			table[i] = buildTableEntry(i);
		}
	}

	/*
		Build a table entry.
		Each entry holds the CRC value of one octet of input, with all the rules about reversed input and output data applied to it.
	*/
	private long buildTableEntry(int value) {
		long ret = value;
		if(params.refIn) {
			ret = BitReverser.reverseBits(ret, width);
		} else if(width > 8) {
			ret <<= (width - 8);
		}
		// pol is the register's top bit; a carry out of it means the polynomial is xored in.
		long pol = 1L << (width-1);
		for(int i=0; i<8; i++) {
			long carry = ret & pol;
			ret <<= 1;
			if(carry != 0) ret ^= params.poly;
		}
		if(params.refOut) {
			ret = BitReverser.reverseBits(ret, width);
		}
		return ret & mask;
	}

	/*
	   Compute the CRC checksum of the byte array.
	   @param data Data array
	   @param offset Start location inside the array
	   @param length Number of bytes to checksum
	   @return Checksum value
	   @throws NullPointerException if data is null
	   @throws ArrayIndexOutOfBoundsException
	 */
	public long compute(byte[] data, int offset, int length) {
		// init is given in normal bit order, so it is reversed to match a reflected register.
		long crc = (params.refOut ? BitReverser.reverseBits(params.init, width) : params.init);
		crc = update(crc, data, offset, length);
		crc ^= params.xorOut;
		return crc & mask;
	}
}
