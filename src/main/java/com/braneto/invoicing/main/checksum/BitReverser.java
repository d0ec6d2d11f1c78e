/*
 * Reverses the order of the lowest n bits of input, dropping any bits above them.
 */
package com.braneto.invoicing.main.checksum;

public class BitReverser {
	static long reverseBits(long input, int n) {
		long temp=0;

		for (int i = n-1; i >= 0; i--) {
			long odd = input & 1;
			temp = temp | (odd << i);
			input >>= 1;
		}

		return temp;
	}
}
