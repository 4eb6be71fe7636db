/*
 * Wraps the AAC source stream so that each byte read passes a metadata check and is counted.
 * Before each read, if MyMetadataReader's safe-read count is 0, processMetaData is handed the raw
 * stream first. Bulk reads are then capped at that count, and the bytes actually read are reported
 * through AddConsumed and added to the shared MyMediaEngine.m_bandwidth counter. skip, mark, reset
 * and available go straight to the wrapped stream without either step.
 */
package com.solretra.ProxyServer.ORadio.AAC.DS;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ProxyServer.ORadio.Metareder.MyMetadataReader;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamWrap_AAC extends InputStream {
    private InputStream m_InputStream = null;
    MyMetadataReader medataRdr = null;

    /**
     * With a null argument every read returns -1; each new wrapper resets the shared bandwidth
     * counter to 0.
     */
    public InputStreamWrap_AAC(InputStream arg_InputStream) {
        if (arg_InputStream != null) {
            m_InputStream = arg_InputStream;
        }
        MyMediaEngine.m_bandwidth = 0;
        medataRdr = new MyMetadataReader();
    }

    @Override
    public int read() throws IOException {
        // A returned -1 is neither counted nor reported to the metadata reader.
        int ReadCnt = -1;
        if (m_InputStream != null) {
            if (medataRdr.GetSafeReadVal() == 0) {
                medataRdr.processMetaData(m_InputStream);
            }
            ReadCnt = m_InputStream.read();
            if (ReadCnt != -1) {
                MyMediaEngine.m_bandwidth++;
                medataRdr.AddConsumed(1);
            }
        }

        return ReadCnt;
    }

    @Override
    public int available() throws IOException {
        return m_InputStream != null ? m_InputStream.available() : 0;
    }

    /**
     * Clearing the reference makes later reads return -1, and available and skip return 0.
     */
    @Override
    public void close() throws IOException {
        if (m_InputStream != null) {
            m_InputStream.close();
            m_InputStream = null;
        }
    }

    @Override
    public void mark(int readlimit) {

        if (m_InputStream != null) {
            m_InputStream.mark(readlimit);
        }
    }

    @Override
    public boolean markSupported() {
        return m_InputStream != null ? m_InputStream.markSupported() : false;
    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
        int ReadCnt = -1;

        if (m_InputStream != null) {
            if (medataRdr.GetSafeReadVal() == 0) {
                medataRdr.processMetaData(m_InputStream);
            }

            // Example: with a safe count of 100, a request for 2048 bytes reads at most 100. A
            // count still 0 or below after processMetaData leaves length unchanged.
            if (medataRdr.GetSafeReadVal() < length) {
                int safe = medataRdr.GetSafeReadVal();
                if (safe > 0) {
                    length = safe;
                }
            }

            ReadCnt = 0;
            if (m_InputStream != null) {
                ReadCnt = m_InputStream.read(b, offset, length);
            }
            // Only positive counts are added, so 0 and -1 leave both counters unchanged.
            if (ReadCnt > 0) {
                MyMediaEngine.m_bandwidth += ReadCnt;
                medataRdr.AddConsumed(ReadCnt);
            }
        }
        return ReadCnt;
    }

    @Override
    public int read(byte[] b) throws IOException {
        // Same capping and counting as the three-argument read, starting from b.length and always
        // filling from offset 0.
        int ReadCnt = -1;

        if (m_InputStream != null) {
            int length = b.length;
            // the Safe Read Value ensures that metadata to be read without affecting the stream.
            if (medataRdr.GetSafeReadVal() == 0) {
                medataRdr.processMetaData(m_InputStream);
            }
            // bytes left before the next metadata block
            if (medataRdr.GetSafeReadVal() < length) {
                int safe = medataRdr.GetSafeReadVal();
                if (safe > 0) {
                    length = safe;
                }
            }

            ReadCnt = m_InputStream.read(b, 0, length);
            // account the number of bytes read from the stream.
            if (ReadCnt > 0) {
                MyMediaEngine.m_bandwidth += ReadCnt;
                medataRdr.AddConsumed(ReadCnt);
            }
        }
        return ReadCnt;
    }

    @Override
    public synchronized void reset() throws IOException {
        if (m_InputStream != null) {
            m_InputStream.reset();
        }
    }

    @Override
    public long skip(long n) throws IOException {
        return m_InputStream != null ? m_InputStream.skip(n) : 0;
    }
}
