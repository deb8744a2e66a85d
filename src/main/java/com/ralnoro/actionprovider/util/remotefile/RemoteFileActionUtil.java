package com.ralnoro.actionprovider.util.remotefile;

/**
 * The helpers of the first generation of remote file strategies, which work on the same file
 * models as the second.
 */
public class RemoteFileActionUtil extends com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil {
}
