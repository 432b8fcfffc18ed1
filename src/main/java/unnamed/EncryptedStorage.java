/*
 * Encrypts each file the object store writes with AES-GCM and decrypts it again on read. The
 * constructor derives one key from the password. Write stores a fresh random 12-byte nonce ahead
 * of the ciphertext, and read splits that nonce off before decrypting.
 */
package unnamed;

import com.db4o.io.FileStorage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the object store's file encrypted (AES-GCM, with a key derived from the password); each
 * write gets a fresh nonce, stored in front of the data.
 */
public class EncryptedStorage extends FileStorage {

    /**
     * The salt is fixed so that the same password gives the same key on every run, which lets read
     * open files written earlier.
     */
    private static final byte[] SALT = "dreammapper-store".getBytes(StandardCharsets.UTF_8);
    private static final int NONCE_LENGTH = 12;

    private final SecretKeySpec key;

    public EncryptedStorage(String password) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            // Runs 10,000 PBKDF2 iterations and yields a 128-bit key, so the cipher is AES-128.
            byte[] keyBytes = factory.generateSecret(new PBEKeySpec(password.toCharArray(), SALT, 10000, 128)).getEncoded();
            key = new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] read(String path) throws IOException {
        byte[] stored = super.read(path);
        if (stored == null) {
            return null;
        }
        try {
            ByteBuffer buffer = ByteBuffer.wrap(stored);
            byte[] nonce = new byte[NONCE_LENGTH];
            buffer.get(nonce);
            byte[] encrypted = new byte[buffer.remaining()];
            buffer.get(encrypted);
            // Decryption checks the 128-bit GCM tag, so a wrong password or changed bytes throw
            // instead of returning garbage; stored data shorter than 12 bytes fails while the
            // nonce is read.
            return cipher(Cipher.DECRYPT_MODE, nonce).doFinal(encrypted);
        } catch (GeneralSecurityException | RuntimeException e) {
            // Both kinds of failure reach the store as an IOException that names the path.
            throw new IOException("Cannot decrypt " + path, e);
        }
    }

    @Override
    public void write(String path, byte[] data) throws IOException {
        byte[] nonce = new byte[NONCE_LENGTH];
        // GCM must never see the same nonce twice under one key, so each write draws a new random
        // nonce.
        new SecureRandom().nextBytes(nonce);
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, nonce).doFinal(data);
            super.write(path, ByteBuffer.allocate(NONCE_LENGTH + encrypted.length).put(nonce).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot encrypt " + path, e);
        }
    }

    private Cipher cipher(int mode, byte[] nonce) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, key, new GCMParameterSpec(128, nonce));
        return cipher;
    }
}
