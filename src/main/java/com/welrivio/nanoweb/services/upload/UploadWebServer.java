/*
 * Saves uploaded items as web.apk in the upload directory read from the Config singleton,
 * returning a JSON ok or failure reply.
 */
package com.welrivio.nanoweb.services.upload;

import com.welrivio.nanoweb.services.IUploadFiles;
import com.welrivio.nanoweb.util.Config;

import java.io.File;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

public class UploadWebServer implements IUploadFiles {
    @Override
    public String call(List<FileItem> items) {
        for (FileItem item : items) {
            // The path is rebuilt for each item but is always the same, so several items overwrite
            // one file.
            File file = new File(Config.getInstance().getUPLOAD() + File.separator + "web.apk");
            try {
                item.write(file);
            } catch (Exception e) {
                e.printStackTrace();
                return "{ \"reply\": \"failure\"}";
            }
        }
        return "{ \"reply\": \"ok\"}";
    }
}
