/*
 * Downloads a Resource into a file, either directly through receive or through call. call checks
 * its arguments and then performs the inherited write inside a runnable passed to
 * ThreadUtil.execute.
 */
package com.dallerio.component.core.net;

import com.dallerio.component.core.io.Resource;
import com.dallerio.component.utils.ThreadUtil;

import java.io.File;

public class DownloadRequest extends ResourceRequest {

    public static DownloadRequest newRequest(Resource resource) {
        return new DownloadRequest(resource);
    }

    protected Resource resource;

    protected DownloadRequest(Resource resource) {
        super();
        this.resource = resource;
    }

    @Override
    public Resource getResource() {
        return resource;
    }

    @Override
    public ResourceRequest receive(File file) throws ResourceRequestException {
        return super.receive(file);
    }

    public void call(File file) throws ResourceRequestException {
        if (file == null) {
            throw new ResourceRequestException("error: file is null");
        }
        // progress starts as a no-op and progress(null) restores that default, so this check fails
        // only if a subclass sets the field to null.
        if (progress == null) {
            throw new ResourceRequestException("error: progress is null");
        }
        ThreadUtil.execute(() -> {
            try {
                DownloadRequest.super.receive(file);
            } catch (ResourceRequestException e) {
                throw e;
            }
        });
    }
}
