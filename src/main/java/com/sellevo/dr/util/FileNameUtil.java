package com.sellevo.dr.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.GeneralSecurityException;

public final class FileNameUtil {

	/**
	 * A stable, file-safe name for any string: the hex MD5 of its UTF-8 bytes.
	 */
	public static String encode(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
