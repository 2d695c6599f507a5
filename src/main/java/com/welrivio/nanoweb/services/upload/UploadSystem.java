/*
 * Saves uploaded multipart items to one fixed path under /data and answers with a JSON reply
 * string, logging each step.
 */
package com.welrivio.nanoweb.services.upload;

import android.util.Log;

import com.welrivio.nanoweb.services.IUploadFiles;

import java.io.File;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

public class UploadSystem implements IUploadFiles {

    @Override
    public String call(List<FileItem> items) {
        Log.e("UploadSystem","call");
        for (FileItem item : items) {
            try {
                Log.e("UploadSystem","/data/update.zip");
                // Every item targets the same path, so later items replace earlier ones and only
                // the last write remains.
                File file = new File("/data/update.zip");
                item.write(file);
                Log.e("UploadSystem","/data/update.zip complete");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UploadSystem",String.valueOf(e.getMessage()));
                // The first failure ends the call at once, and items after it are never written.
                return "{ \"reply\": \"failure\"}";
            }
        }
        return "{ \"reply\": \"ok\"}";
    }

}
