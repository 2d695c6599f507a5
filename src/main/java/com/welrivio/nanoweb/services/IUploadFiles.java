/*
 * items are one request's parsed multipart parts; the returned string is the reply body.
 */
package com.welrivio.nanoweb.services;

import java.util.List;

import org.apache.commons.fileupload.FileItem;

/**
 * Stores the files of one upload path and returns the JSON reply.
 */
public interface IUploadFiles {

    String call(List<FileItem> items);
}
