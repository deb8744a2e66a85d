/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information.metadata;

/** The root of a server's folders. */
public interface RootFolderInterface extends FolderInterface {
}
