package com.raltarel.network.r;

/**
 * The ConnectionFilter class encrypts and scrambles data streams
 * before the streams are passed to the connection 
 * 
 */
public class ConnectionFilter {
	private static int[] sbox = new int[256];

	private static int[] key = new int[256];

	private static byte SCRAMBLE_BYTE = 70;

	private static byte SCRAMBLE_SHIFT = 3;

	private static byte SEED_KEY_BYTE = 115;

	private static final byte[] pwd = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private static ConnectionFilter filter;

	private static byte[] seeded;

	protected ConnectionFilter() {

		seeded = seedKey(pwd);
	}

	public synchronized static ConnectionFilter getInstance() {

		if (filter == null) {
			filter = new ConnectionFilter();
		}

		return filter;
	}

	public void initKey(byte[] pwd) {

		int i, j = 0, kl = pwd.length;

		for (int n = 0; n < 256; n++) {
			key[n] = (int) pwd[(n % kl)];
			sbox[n] = n;
		}

		for (int n = 0; n < 256; n++) {
			j = (j + sbox[n] + key[n % kl]) % 256 & 0xFF;

			i = sbox[n];
			sbox[n] = sbox[j];
			sbox[j] = i;
		}
	}

	private void descramble(byte[] msg) {

		int msglen = msg.length - 1;

		for (int i = 0; i < msglen; i++) {

			msg[i] = (byte) ((msg[i] - (((msg[i + 1] ^ SCRAMBLE_BYTE) & 0xFF) + ((i << SCRAMBLE_SHIFT) & 0xFF))) & 0xFF);
		}

		for (int i = msglen - 1; i >= 0; i--) {

			msg[i] = (byte) (msg[i] ^ (msg[i + 1] & 0xFF));
		}
	}

	private void scramble(byte[] msg) {

		int msglen = msg.length - 1;

		for (int i = 0; i < msglen; i++) {
			msg[i] = (byte) (msg[i] ^ (msg[i + 1] & 0xFF));
		}

		for (int i = msglen - 1; i >= 0; i--) {

			msg[i] = (byte) ((msg[i] + (((msg[i + 1] ^ SCRAMBLE_BYTE) & 0xFF) + ((i << SCRAMBLE_SHIFT) & 0xFF))) & 0xFF);
		}
	}

	/**
	 * encrypts and scrambles data 
	 * 
	 * @param data packet data
	 * @return encrypted and scrambled packet data 
	 */
	public byte[] crypt(byte[] data) {

		byte[] out = rc4(data);
		scramble(out);
		return out;
	}

	/**
	 * decrypts and descrambles data - used when receiving
	 * 
	 * @param data the packet data
	 * @return decrypted and descrambled data
	 */
	public byte[] decrypt(byte[] data) {

		descramble(data);
		return rc4(data);
	}

	/**
	 * the encryption function - RC4
	 * 
	 * @param data
	 *            packet data
	 * @return encrypted packetdata
	 */
	public synchronized byte[] rc4(byte[] data) {

		initKey(seeded);

		int i = 0;
		int j = 0;
		int k = 0;

		byte[] out = new byte[data.length];

		for (int n = 0; n < data.length; n++) {
			i = (i + 1) % 256;
			j = (j + sbox[i]) % 256;

			k = sbox[i];
			sbox[i] = sbox[j];
			sbox[j] = k;

			k = sbox[(sbox[i] + sbox[j]) % 256];
			out[n] = (byte) (data[n] ^ k);
		}
		return out;
	}

	/**
	 * generates the encryption key by XOR operations on the master password -
	 * (magic numbers exist)
	 * 
	 * @param key the password
	 * @return key encoded password
	 */
	private byte[] seedKey(byte[] key) {
		byte[] seeded = new byte[key.length];

		for (int i = 0; i < key.length; i++) {

			seeded[i] = (byte) ((key[i] ^ SEED_KEY_BYTE + (10 - i)) & 0xFF);

		}
		return seeded;
	}

}
