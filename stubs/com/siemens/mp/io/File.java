// Stand-in for the Siemens phone's com.siemens.mp.io.File: handles on real files of the given
// name in the working folder, created on open as the phone does.
package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

public class File {
    private static final Hashtable open = new Hashtable();
    private static int next = 1;

    public int open(String name) throws IOException {
        synchronized (open) {
            open.put(new Integer(next), new RandomAccessFile(name, "rw"));
            return next++;
        }
    }

    private static RandomAccessFile file(int handle) throws IOException {
        RandomAccessFile f = (RandomAccessFile) open.get(new Integer(handle));
        if (f == null) throw new IOException("no open file " + handle);
        return f;
    }

    public int read(int handle, byte[] buf, int offset, int length) throws IOException {
        return file(handle).read(buf, offset, length);
    }

    public int write(int handle, byte[] buf, int offset, int length) throws IOException {
        file(handle).write(buf, offset, length);
        return length;
    }

    public int close(int handle) throws IOException {
        file(handle).close();
        open.remove(new Integer(handle));
        return 0;
    }
}
