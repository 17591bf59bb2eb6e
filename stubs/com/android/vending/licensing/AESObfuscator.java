// Stand-in for the Market licensing library's AES obfuscator.
package com.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
