package com.braneto.invoicing.main.checksum;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CrcHexTest {

    @Test
    public void theCheckInputGivesEmptyAndOtherTextsTheirCrc32() {
        // "123456789" is the standard check input, so its CRC equals the preset's check value.
        assertEquals("", CrcHex.toHexChecksum("123456789"));
        assertEquals("414FA339", CrcHex.toHexChecksum("The quick brown fox jumps over the lazy dog"));
    }
}
