// Stand-in for the Dropbox SDK v1 API: uploads are written to a local folder standing for the
// user's Dropbox, System property "dropbox.dir" (default <java.io.tmpdir>/dropbox).
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<S extends AndroidAuthSession> {

    private final S session;

    public DropboxAPI(S session) {
        this.session = session;
    }

    public S getSession() {
        return session;
    }

    public UploadRequest putFileOverwriteRequest(String path, InputStream is, long length)
            throws DropboxException {
        checkLinked();
        return new UploadRequest(path, is, length);
    }

    private void checkLinked() throws DropboxUnlinkedException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
    }

    public class UploadRequest {

        private final String path;
        private final InputStream in;
        private final long length;

        UploadRequest(String path, InputStream in, long length) {
            this.path = path;
            this.in = in;
            this.length = length;
        }

        /**
         * Returns nothing in this stub, whereas the Dropbox SDK's upload returns the Entry of the
         * stored file. This stub copies length bytes into a local file instead of sending them.
         */
        public void upload() throws DropboxException {
            checkLinked();
            String dir = System.getProperty("dropbox.dir",
                    new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath());
            File f = new File(dir, path);
            f.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(f)) {
                byte[] buf = new byte[8192];
                for (long left = length; left > 0; ) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) {
                        throw new EOFException(path + ": stream ended " + left + " bytes early");
                    }
                    out.write(buf, 0, n);
                    left -= n;
                }
            } catch (IOException e) {
                throw new DropboxException(e);
            }
        }
    }
}
