package com.raltarel.network;

/**
 * The staticly responsible class for creating outgoing packets with header if
 * needed.
 *  
 */
public class OutgoingPacket {
	private static int packid = 1; // starting from 1

	public void putHeader(byte[] dest, int cmdlen)
	{
		// Keeps packid in 1..999: 999 gives 999 % 999 + 1 = 1. The counter is static, so all
		// instances share it.
		packid = (packid++) % 999 + 1;
		dest[0] = '&';
		dest[1] = '&';
		dest[5] = '&';
		dest[11] = '&';
		dest[12] = '&';
		dest[2] = (byte) ('0' + packid / 100 % 10);
		dest[3] = (byte) ('0' + packid / 10 % 10);
		dest[4] = (byte) ('0' + packid % 10);
		dest[6] = (byte) ('0' + cmdlen / 10000 % 10);
		dest[7] = (byte) ('0' + cmdlen / 1000 % 10);
		dest[8] = (byte) ('0' + cmdlen / 100 % 10);
		dest[9] = (byte) ('0' + cmdlen / 10 % 10);
		dest[10] = (byte) ('0' + cmdlen % 10);
	}
}
