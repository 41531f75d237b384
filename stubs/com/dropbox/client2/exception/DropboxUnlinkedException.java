// Stand-in for the Dropbox SDK v1 exception for calls made without a linked session.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("session not linked");
    }
}
