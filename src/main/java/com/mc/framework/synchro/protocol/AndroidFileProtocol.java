package com.mc.framework.synchro.protocol;

import com.mc.framework.file.Directory;

import moco.p2s.client.protocol.file.impl.SendAndDeleteFileProtocol;

/**
 * Sends (and then deletes) and receives the files below the app's data directory.
 */
public class AndroidFileProtocol extends SendAndDeleteFileProtocol {

    public AndroidFileProtocol() {
        super(Directory.getRoot());
    }
}
