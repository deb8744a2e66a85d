package com.ralnoro.actionprovider.util.remotefile;

/**
 * The first generation's remote file helpers for file selectors in pages.
 */
public class HttpRemoteFileActionUtil extends RemoteFileActionUtil {
}
