package com.braneto.invoicing.main.checksum;

public class CrcHex {

	/**
	 * Computes the CRC of the string's bytes as upper-case hexadecimal
	 * @param encodedStr string to checksum
	 * @return crc sum in hex, or an empty string if it equals the preset's check value
	 */
	public static String toHexChecksum(String encodedStr) {
        // A new calculator is built on every call, so its 256-entry table is rebuilt each time.
        CrcCalculator calculator = new CrcCalculator(CrcPresets.DEFAULT);

        long expected = CrcPresets.DEFAULT.check;
        // getBytes() uses the platform default charset.
        long crc = calculator.compute(encodedStr.getBytes(), 0, encodedStr.getBytes().length);

        if(crc != expected)
        	return Long.toHexString(crc).toUpperCase();

        return "";

    }

}
