// Stand-in for the Baidu Cloud SDK's BosClient (com.baidubce.services.bos), a client of Baidu's
// remote object storage. (The served bce-java-sdk brings Apache HttpClient, which clashes with the
// org.apache.http classes inside Android, and it would need a BOS server to talk to.) Buckets are
// folders and objects files under a local storage folder: the system property "bos.dir", else
// "bos" in java.io.tmpdir. Calls without an access key id and secret are refused, as the service
// refuses unsigned requests. A presigned URL is the file:// URL of the stored object.
package com.baidubce.services.bos;

import android.text.TextUtils;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.model.CreateBucketResponse;
import com.baidubce.services.bos.model.PutObjectResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BosClient {
    private final BosClientConfiguration configuration;
    private final File root;

    public BosClient(BosClientConfiguration configuration) {
        this.configuration = configuration;
        String dir = System.getProperty("bos.dir");
        root = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "bos");
    }

    public boolean doesBucketExist(String bucketName) {
        checkCredentials();
        return bucket(bucketName).isDirectory();
    }

    public CreateBucketResponse createBucket(String bucketName) {
        checkCredentials();
        File bucket = bucket(bucketName);
        if (bucket.isDirectory()) {
            throw new BceServiceException("Bucket already exists: " + bucketName);
        }
        if (!bucket.mkdirs()) {
            throw new BceClientException("Can't create bucket folder " + bucket, null);
        }
        return new CreateBucketResponse();
    }

    public PutObjectResponse putObject(String bucketName, String key, File file) {
        checkCredentials();
        File bucket = bucket(bucketName);
        if (!bucket.isDirectory()) {
            throw new BceServiceException("No such bucket: " + bucketName);
        }
        File target = object(bucketName, key);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            target.getParentFile().mkdirs();
            InputStream in = new FileInputStream(file);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    md5.update(buffer, 0, read);
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            StringBuilder eTag = new StringBuilder();
            for (byte b : md5.digest()) {
                eTag.append(String.format("%02x", b));
            }
            return new PutObjectResponse(eTag.toString());
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new BceClientException("Can't store " + file + " as " + key, e);
        }
    }

    /** The stored object's file:// URL; it doesn't expire, whatever expirationInSeconds says. */
    public URL generatePresignedUrl(String bucketName, String key, int expirationInSeconds) {
        checkCredentials();
        try {
            return object(bucketName, key).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new BceClientException("No URL for " + key, e);
        }
    }

    private void checkCredentials() {
        DefaultBceCredentials credentials = configuration.getCredentials();
        if (credentials == null || TextUtils.isEmpty(credentials.getAccessKeyId()) || TextUtils.isEmpty(credentials.getSecretKey())) {
            throw new BceServiceException("Access denied: no access key id and secret key");
        }
    }

    private File bucket(String bucketName) {
        if (TextUtils.isEmpty(bucketName) || bucketName.contains("/") || bucketName.startsWith(".")) {
            throw new BceServiceException("Invalid bucket name: " + bucketName);
        }
        return new File(root, bucketName);
    }

    private File object(String bucketName, String key) {
        if (TextUtils.isEmpty(key) || key.contains("..")) {
            throw new BceServiceException("Invalid object key: " + key);
        }
        return new File(bucket(bucketName), key);
    }
}
