/*
 * Computes SHA-256 digests of a byte array or of a file's contents, returning an empty array
 * instead of throwing when hashing fails.
 */
package com.dallerio.component.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class SHA256 {

    public static byte[] digest(byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The parameter is reassigned to the hash, so the caller's array is left untouched.
            input = digest.digest(input);
        } catch (NoSuchAlgorithmException e) {
            input = new byte[0];
            Log.e("SHA256", "NoSuchAlgorithmException" + e.getMessage());
        }
        return input;
    }

    public static byte[] digest(File file) {
        BufferedInputStream bufferedInputStream = null;
        byte[] sha256Bytes;
        try {
            MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            // Hashing streams through a 4096-byte buffer, so the file is never held in memory
            // whole.
            byte[] bytes = new byte[4096];

            int size;
            int totalSize = 0;
            while ((size = bufferedInputStream.read(bytes)) != -1) {
                totalSize += size;
                sha256Digest.update(bytes, 0, size);
            }
            // An empty file returns the same empty array as a failure, not the digest of zero
            // bytes.
            if (totalSize <= 0) {
                sha256Bytes = new byte[0];
            } else {
                sha256Bytes = sha256Digest.digest();
            }
        } catch (IOException | NoSuchAlgorithmException ignore) {
            Log.e("SHA256", "An exception occurred while computing file 'SHA-256'.");
            sha256Bytes = new byte[0];
        } finally {
            // Runs on every path, including when opening the file failed and the stream is still
            // null.
            IOUtils.closeQuietly(bufferedInputStream);
        }
        return sha256Bytes;
    }

}
