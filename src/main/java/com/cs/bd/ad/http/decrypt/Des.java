/*
 * Turns a Which value into a decryptor with a fixed DES key and passes text through DesCipher in
 * both directions. create picks one nested subclass per Which constant. Each subclass only chooses
 * the key it hands to the base constructor. Some choose between a test-environment key and a
 * class-level fallback key, depending on EnvHelper.isTestEnv. The key is final and set once, so
 * one instance always uses the same key for decrypt and encrypt.
 */
package com.cs.bd.ad.http.decrypt;

import android.content.Context;

import cipher.DesCipher;
import cipher.TextCodec;

import common.TextHelper;

import crypt.Decryptor;

import env.EnvHelper;

/**
 * 数据解密方法
 */
public abstract class Des implements Decryptor {
	public enum Which {
		Ab, AdConfig, Avoid, ValsaNor, UserInfo, URoi, BuyChannel
	}

	/**
	 * Key handed to DesCipher on every call; fixed at construction by the subclass.
	 */
	public final String key;

	public Des(String key, Context context) {
		this.key = key;
	}

	/**
	 * 解密
	 *
	 * @param data
	 *            密文
	 * @return 明文
	 */
	@Override
	public String decrypt(String data) {
		// Null or empty input, as TextHelper.isEmpty judges it, is returned as is without reaching
		// the cipher; anything else is decrypted with this key.
		return TextHelper.isEmpty(data) ? data : DesCipher.decrypt(key, data);
	}

	/**
	 * 加密
	 *
	 * @param data
	 *            明文
	 * @return 密文
	 */
	public String encrypt(String data) {
		// The check here is on the key, not the data: with an empty key the plain text comes back
		// unencrypted.
		return TextHelper.isEmpty(key) ? data : DesCipher.encrypt(key, data);
	}

	public static Des create(Des.Which which, Context context) {
		// A null which fails at this switch, since switching on a null enum throws.
		switch (which) {
		case Ab:
			return new Des.AbDes(context);
		case AdConfig:
			return new Des.AdConfigDes(context);
		case Avoid:
			return new Des.AvoidDes(context);
		case ValsaNor:
			return new Des.ValsaNorDes(context);
		case UserInfo:
			return new Des.UserInfoDes(context);
		case URoi:
			return new Des.URoiDes(context);
		case BuyChannel:
			return new Des.BuyChannelDes(context);
		}
		// Identity decryptor for any Which value without a case above; its decrypt hands the
		// cipher text back unchanged.
		return new Des(null, context) {
			@Override
			public String decrypt(String cipher) {
				return cipher;
			}
		};
	}

	public static class URoiDes extends Des {
		public URoiDes(Context context) {
			super("5NDZOABC", context);
		}
	}

	public static class UserInfoDes extends Des {

		/**
		 * Decoded once when the class is initialised; a decoding failure is printed and swallowed,
		 * so the class still loads.
		 */
		public static final String fallbackKey;
		static {
			String secret = "";
			try {
				secret = TextCodec.decode("Z29hi76xBAEpsUMbmg84ShQ5ArN=", "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			fallbackKey = secret;
		}

		public UserInfoDes(Context context) {
			// Test environments get the inline key, all others the decoded fallbackKey.
			super(EnvHelper.isTestEnv(context) ? "02Y83UZD" : fallbackKey, context);
		}
	}

	public static class ValsaNorDes extends Des {

		public static final String fallbackKey;
		static {
			String secret = "";
			try {
				secret = TextCodec.decode("Z22ay95dZVBcsIkpFN36AlVtEnT=", "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			fallbackKey = secret;
		}

		public ValsaNorDes(Context context) {
			// Same choice as UserInfoDes: inline key under test, decoded fallbackKey otherwise.
			super(EnvHelper.isTestEnv(context) ? "RV93Q25Q" : fallbackKey, context);
		}
	}

	public static class AvoidDes extends Des {

		public static final String fallbackKey;
		static {
			String secret = "";
			try {
				secret = TextCodec.decode("Z29sx66mDMBoi0isHRdlAzbkXCNoAK==", "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			fallbackKey = secret;
		}

		public AvoidDes(Context context) {
			super(EnvHelper.isTestEnv(context) ? "QP592A2E" : fallbackKey, context);
		}
	}

	public static class AdConfigDes extends Des {

		public static final String fallbackKey;
		static {
			String secret = "";
			try {
				secret = TextCodec.decode("Z20wx48aNTZirqR3w6QeqgSlQQkjTEU", "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			fallbackKey = secret;
		}

		public AdConfigDes(Context context) {
			super(EnvHelper.isTestEnv(context) ? "YN5HLTT6" : fallbackKey, context);
		}
	}

	/**
	 * Uses one inline key in every environment, with no test/fallback split.
	 */
	public static class AbDes extends Des {

		public AbDes(Context context) {
			super("H7SDYH9X", context);
		}
	}

	public static class BuyChannelDes extends Des {

		public BuyChannelDes(Context context) {
			super("5NDZOADK", context);
		}
	}
}
