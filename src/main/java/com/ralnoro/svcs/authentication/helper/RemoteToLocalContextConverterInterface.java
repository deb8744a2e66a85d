/*
 * Deprecated contract that maps one SecurityContext to another.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.svcs.authentication.client.SecurityContext;

@Deprecated
public interface RemoteToLocalContextConverterInterface {
    SecurityContext convert(SecurityContext remoteContext);
}
