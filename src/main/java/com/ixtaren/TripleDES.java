/*
 * Encrypts and decrypts text with Triple DES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. Both methods build the key and IV from the given strings in the same
 * way, so decode reverses encode only when it gets the same key and IV strings.
 */
package com.ixtaren;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDES {  

    private final static String encoding = "utf-8";  

    public static String encode(String data,String strKey,String strIv) throws Exception { 


        // Get a new secret key  
        DESedeKeySpec deskeyspec = new DESedeKeySpec(strKey.getBytes());
        // The key bytes come from strKey in the platform default charset. DESedeKeySpec uses the
        // first 24 bytes and throws if there are fewer.
        SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(deskeyspec);


        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        // DESede in CBC mode needs an IV of exactly 8 bytes, or init throws.
        IvParameterSpec iv = new IvParameterSpec(strIv.getBytes());
  
        // Initialize the cipher for encryption  
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);  
  
        // Our cleartext  
        byte[] cleartext = data.getBytes(encoding);  
  
        // Encrypt the cleartext  
        byte[] ciphertext = cipher.doFinal(cleartext);  
  
        return Base64.encode(ciphertext);
    }  

    public static String decode(String data,String strKey, String strIv) throws Exception { 

        DESedeKeySpec deskeyspec = new DESedeKeySpec(strKey.getBytes());

        SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(deskeyspec);

        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(strIv.getBytes());

        // Initialize the same cipher for decryption  
        cipher.init(Cipher.DECRYPT_MODE, key, iv);  
  
        // Decrypt the ciphertext  
        byte[] cipherData = Base64.decode(data);
        
        byte[] cleartext = cipher.doFinal(cipherData);  
  
        // The decrypted bytes are read back as UTF-8, matching how encode turned the text into
        // bytes.
        return new String(cleartext,encoding);  
    }  
}
