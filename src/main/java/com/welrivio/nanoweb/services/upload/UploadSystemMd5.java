/*
 * Writes uploaded items to a fixed .md5 path next to update.zip and returns a JSON ok or failure
 * reply.
 */
package com.welrivio.nanoweb.services.upload;

import com.welrivio.nanoweb.services.IUploadFiles;

import java.io.File;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

public class UploadSystemMd5 implements IUploadFiles {
    @Override
    public String call(List<FileItem> items) {
        for (FileItem item : items) {
            try {
                File file = new File("/data/update.zip.md5");
                item.write(file);
                item.getOutputStream().flush();
            } catch (Exception e) {
                // Any exception from the write or the flush gives the failure reply and skips the
                // remaining items.
                e.printStackTrace();
                return "{ \"reply\": \"failure\"}";
            }
        }
        return "{ \"reply\": \"ok\"}";
    }
}
