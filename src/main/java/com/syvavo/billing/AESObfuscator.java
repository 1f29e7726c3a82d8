package com.syvavo.billing;

import com.syvavo.billing.util.Base64;
import com.syvavo.billing.util.Base64DecoderException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator implements Obfuscator{

  private static final String UTF8 = "UTF-8";
  private static final String KEYGEN_ALGORITHM = "PBEWITHSHAAND256BITAES-CBC-BC";
  // Placeholder salt; set the application's own 20 bytes here.
  private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};  
  /**
   * Both ciphers use this same IV; decryption only succeeds with the IV that was used to encrypt.
   */
  private static final byte[] IV = new byte[] { 80, -120, -20, 60, 34,
      67, 32, -61, 70, -11, -42, 97, 98, 117, 48, 78 };

  private static final String header = "com.syvavo.billing.AESObfuscator-1|";
  private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

  /**
   * Static, so they are shared across all instances and stay set until reset is called.
   */
  private static Cipher mEncryptor = null;
  private static Cipher mDecryptor = null;

  public AESObfuscator(String applicationId, String deviceId) {
    // The key is derived only when a cipher is missing; later constructions keep the existing
    // ciphers whatever IDs they are given.
    if(mEncryptor == null || mDecryptor == null) {
      // Generate a cipher key from application ID & device ID.
      try {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
        // The password is the two IDs concatenated, stretched with SALT over 1024 iterations into
        // a 256-bit key.
        KeySpec keySpec = new PBEKeySpec(
            (applicationId + deviceId).toCharArray(), SALT, 1024, 256);
        SecretKey tmp = factory.generateSecret(keySpec);
        // Rewraps the derived bytes as a plain AES key so the AES/CBC ciphers accept it.
        SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
        
        mEncryptor = Cipher.getInstance(CIPHER_ALGORITHM);
        mEncryptor.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(IV));
        mDecryptor = Cipher.getInstance(CIPHER_ALGORITHM);
        mDecryptor.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(IV));
      } catch (GeneralSecurityException e) {
        throw new RuntimeException("Invalid environment", e);
      }
    }
  }

  @Override
  public String obfuscate(String original) {
    if (original == null) {
      return null;
    }
    // Header is prepended as an integrity check.
    try {
      // doFinal returns the cipher to its initialized state, so the shared encryptor can serve the
      // next call. For example, "abc" is encrypted as header + "abc".
      return Base64.encode(mEncryptor.doFinal((header + original).getBytes(UTF8)));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("Invalid environment", e);
    } catch (GeneralSecurityException e) {
      throw new RuntimeException("Invalid environment", e);
    }
  }

  @Override
  public String unobfuscate(String obfuscated) throws ValidationException {
    if (obfuscated == null) {
      return null;
    }
    // Decoding and cipher failures become ValidationException carrying the input. Only a missing
    // UTF-8 charset is treated as an environment error.
    try {
      // A wrong key or corrupted data normally fails here with BadPaddingException.
      String original = new String(mDecryptor.doFinal(Base64.decode(obfuscated)), UTF8);
      int headerIndex = original.indexOf(header);
      // The header must sit at index 0; finding it anywhere else counts as missing.
      if(headerIndex != 0) {
        // Decrypt once more before reporting a missing header
        original = new String(mDecryptor.doFinal(Base64.decode(obfuscated)), UTF8);
        if(original.indexOf(header) != 0) {
          throw new ValidationException("Header not found (invalid data or key):" + obfuscated);
        }
      }
      // Drops the header, so decrypted header + "abc" returns "abc".
      return original.substring(header.length(), original.length());
    } catch (Base64DecoderException e) {
      throw new ValidationException(e.getMessage() + ":" + obfuscated);
    } catch (IllegalBlockSizeException e) {
      throw new ValidationException(e.getMessage() + ":" + obfuscated);
    } catch (BadPaddingException e) {
      throw new ValidationException(e.getMessage() + ":" + obfuscated);
    } catch (IllegalStateException e) {
		throw new ValidationException(e.getMessage() + ":" + obfuscated);
	} catch (UnsupportedEncodingException e) {
		throw new RuntimeException("Invalid environment", e);
	}
  }

/**
 * InAppUtils uses this to decide whether it must read device IDs before constructing.
 */
static boolean isReady() {
	return mEncryptor!=null && mDecryptor!=null;
}

/**
 * The next constructor call then derives a fresh key from its own arguments.
 */
static void reset() {
	mEncryptor = null;
	mDecryptor = null;
}

}
