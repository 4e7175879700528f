/*
 * Streams a Resource supplied by a subclass into a file, an OutputStream or a byte array. Every
 * path reads getResource().getInputStream() through a BufferedInputStream of bufferSize bytes and
 * ends in copy, which adds to totalWritten and reports to progress after each chunk. Operation and
 * CloseOperation wrap each step so that the relevant stream is flushed and closed once the step
 * ends, whether or not it failed. totalSize and totalWritten live on the instance and are never
 * reset, so repeated transfers keep adding to the same counters.
 */
package com.dallerio.component.core.net;

import com.dallerio.component.core.io.Resource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public abstract class ResourceRequest {

    public abstract Resource getResource();

    protected UploadProgress progress = UploadProgress.DEFAULT;
    protected int bufferSize = 8192;
    /**
     * -1 means unknown; copy fills it from contentLength on its first run, and it stays -1 if the
     * length cannot be found.
     */
    protected long totalSize = -1l;
    protected long totalWritten = 0;
    protected boolean ignoreCloseExceptions = true;

    public interface UploadProgress {

        /**
         * No-op listener, used as the default and whenever progress(null) is passed.
         */
        UploadProgress DEFAULT = new UploadProgress() {

            @Override
            public void onUpload(long uploaded, long total) {
            }
        };

        void onUpload(long uploaded, long total);
    }

    public static class ResourceRequestException extends RuntimeException {

        public ResourceRequestException(final String message) {
            super(message);
        }

        public ResourceRequestException(final IOException cause) {
            super(cause);
        }

        /**
         * Only the IOException constructor sets a cause, so the cast holds; message-only instances
         * return null.
         */
        @Override
        public IOException getCause() {
            return (IOException) super.getCause();
        }
    }

    public ResourceRequest receive(File file)
            throws ResourceRequestException {
        final OutputStream output;
        try {
            output = new BufferedOutputStream(new FileOutputStream(file), bufferSize);
        } catch (final FileNotFoundException e) {
            throw new ResourceRequestException(e);
        }
        // Closing the file stream here, after receive(output) returns or throws, flushes the
        // buffered bytes to disk; receive(output) itself closes only the input.
        return new CloseOperation<ResourceRequest>(output, ignoreCloseExceptions) {

            @Override
            protected ResourceRequest run() throws ResourceRequestException, IOException {
                return receive(output);
            }
        }.call();
    }

    public InputStream stream() throws ResourceRequestException {
        try {
            return getResource().getInputStream();
        } catch (IOException e) {
            throw new ResourceRequestException(e);
        }
    }

    public byte[] bytes() throws ResourceRequestException {
        ByteArrayOutputStream output = newByteOutputStream();
        try {
            copy(buffer(), output);
        } catch (IOException e) {
            throw new ResourceRequestException(e);
        }
        return output.toByteArray();
    }

    protected ByteArrayOutputStream newByteOutputStream() {
        long size = contentLength();
        // Pre-sizes the buffer when the length is known, e.g. 5000 gives an initial capacity of
        // 5000; 0 or the -1 failure value falls back to the default capacity.
        if (size > 0) {
            return new ByteArrayOutputStream((int) size);
        } else {
            return new ByteArrayOutputStream();
        }
    }

    public long contentLength() {
        try {
            Resource resource = getResource();
            return resource.contentLength();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public ResourceRequest bufferSize(int size) {
        // Rejects 0 and negative sizes, since copy and buffer() allocate buffers of this size.
        if (size < 1) {
            throw new IllegalArgumentException("Size must be greater than zero");
        }
        bufferSize = size;
        return this;
    }

    public int bufferSize() {
        return bufferSize;
    }

    public BufferedInputStream buffer() throws ResourceRequestException {
        return new BufferedInputStream(stream(), bufferSize);
    }

    public ResourceRequest receive(OutputStream output) throws ResourceRequestException {
        try {
            return copy(buffer(), output);
        } catch (IOException e) {
            throw new ResourceRequestException(e);
        }
    }

    public ResourceRequest progress(UploadProgress progress) {
        if (progress == null) {
            this.progress = UploadProgress.DEFAULT;
        } else {
            this.progress = progress;
        }
        return this;
    }

    protected ResourceRequest copy(final InputStream input, final OutputStream output) throws IOException {
        // Only the input is closed when the copy ends; the caller's output stays open.
        return new CloseOperation<ResourceRequest>(input, ignoreCloseExceptions) {
            @Override
            public ResourceRequest run() throws IOException {
                if (totalSize == -1) {
                    totalSize = contentLength();
                }

                final byte[] buffer = new byte[bufferSize];
                int n;
                // With bufferSize 8192 and a 20000-byte resource whose reads fill the buffer,
                // progress sees 8192, 16384 and 20000, each against the same total.
                while ((n = input.read(buffer)) != -1) {
                    output.write(buffer, 0, n);
                    totalWritten += n;
                    if (progress != null) {
                        progress.onUpload(totalWritten, totalSize);
                    }
                }

                return ResourceRequest.this;
            }
        }.call();
    }

    public boolean done() {
        // Before any copy, or when the length is unknown, totalSize is -1, so 0 >= -1 makes this
        // true.
        return totalWritten >= totalSize;
    }

    protected static abstract class CloseOperation<V> extends Operation<V> {

        private final Closeable closeable;
        private final boolean ignoreCloseExceptions;

        protected CloseOperation(Closeable closeable, boolean ignoreCloseExceptions) {
            this.closeable = closeable;
            this.ignoreCloseExceptions = ignoreCloseExceptions;
        }

        @Override
        protected void done() throws IOException {
            // The flush runs before and outside the close guard, so a flush failure propagates
            // even when ignoreCloseExceptions is set.
            if (closeable instanceof Flushable) {
                ((Flushable) closeable).flush();
            }
            if (ignoreCloseExceptions) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            } else {
                closeable.close();
            }
        }
    }

    protected static abstract class Operation<V> implements Callable<V> {

        protected abstract V run() throws ResourceRequestException, IOException;

        protected abstract void done() throws IOException;

        @Override
        public V call() throws ResourceRequestException {
            // Tracks whether run failed, so that a close error in done never replaces the original
            // exception; after a successful run, a close error is rethrown as
            // ResourceRequestException.
            boolean thrown = false;
            try {
                return run();
            } catch (final ResourceRequestException ResourceRequestException) {
                thrown = true;
                throw ResourceRequestException;
            } catch (final IOException e) {
                thrown = true;
                throw new ResourceRequestException(e);
            } finally {
                try {
                    done();
                } catch (final IOException e) {
                    if (!thrown) {
                        throw new ResourceRequestException(e);
                    }
                }
            }
        }
    }
}
