package com.fenrelia;

/**
 * Receives the end of a Utils.postAsyn or Utils.downloadAsyn request, on the worker thread that
 * ran it. Code 0 is success: the response text for a post, a Map with "remotePath" and
 * "localPath" for a download. Code 1 is a failure, with its text as data.
 */
public interface IHttpHandler {
    void onComplete(int code, Object data);
}
