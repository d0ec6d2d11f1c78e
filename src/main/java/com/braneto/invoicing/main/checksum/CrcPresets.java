package com.braneto.invoicing.main.checksum;

public class CrcPresets {
	// CRC-32 (ISO-HDLC), as used by zip and Ethernet.
	public static final CrcParams DEFAULT = new CrcParams("CRC-32", 32, 0x04C11DB7L, 0xFFFFFFFFL, true, true, 0xFFFFFFFFL, 0xCBF43926L);
}
