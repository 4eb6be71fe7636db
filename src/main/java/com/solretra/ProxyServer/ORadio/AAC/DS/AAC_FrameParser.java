/*
 * Locates and extracts ADTS-framed AAC audio from an InputStream. The constructor pre-reads up to
 * 2048 bytes into m_aacStream. AacSeekSyncWrap then finds the first offset where one header is
 * followed by another exactly one frame length later, and stores it in m_syncloc.
 * GetAacFrameInfoWrap and get_LastSync both read m_syncloc, so AacSeekSyncWrap must run first.
 * get_LastSync walks the buffered frames and drops from the stream the rest of the frame that runs
 * past the buffer, leaving the stream at a frame boundary; get_Next_AAC_Frame_FromStream then
 * reads one header and its payload per call. Results and end-of-stream state are published through
 * static MyMediaEngine fields such as STREAM_ERROR and Stream_Ended.
 */
package com.solretra.ProxyServer.ORadio.AAC.DS;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

import java.io.IOException;
import java.io.InputStream;

public class AAC_FrameParser {

    int iBitRate = 0;
    /**
     * Holds 10240 bytes, of which the constructor fills at most 2048, leaving room for the 10-byte
     * read-ahead appended by get_Bytes_ToSkip_IN_Buf.
     */
    byte[] m_aacStream = null;
    /**
     * Count of valid bytes in m_aacStream; it grows by 10 each time get_Bytes_ToSkip_IN_Buf
     * completes its read-ahead.
     */
    int m_aacStreamLen = 0;
    int m_aacStreamCur = 0;

    /**
     * Scan state of get_Bytes_ToSkip_IN_Buf, kept across calls: the offset of the last accepted
     * header, its frame length (-1 until a header is parsed) and the resulting skip count.
     */
    int last_sync_loc = 0;
    int bytes_To_Skip = -1;
    int last_Frame_Length = -1;


    InputStream obj_InputStream = null;
    /**
     * Scratch for the 7-byte header; it is set to null when the stream ends mid-header, and
     * get_Next_AAC_Frame_FromStream treats that null as its end flag.
     */
    byte[] test_Data = null;

    /**
     * Payload of the latest frame; each call of get_Next_AAC_Frame_FromStream replaces it and
     * returns this same array.
     */
    byte[] m_aacFrame = null;
    int m_syncloc = 0;

    /**
     * Pre-reads up to 2048 bytes, looping because read may return fewer bytes than asked. On end
     * of stream it keeps what was read and sets Stream_Ended and STREAM_ERROR = 2. An IOException
     * sets the same flags but leaves m_aacStreamLen at 0, as does a null stream.
     */
    public AAC_FrameParser(InputStream obj_in_stream_toparse) {
        obj_InputStream = obj_in_stream_toparse;
        m_aacStream = new byte[10240];

        if (obj_InputStream != null) {
            int st_pos = 0;
            int read_now = 0;
            int req_sz = 2048;
            int bytes_toRead = 2048;
            int read_cnt = 0;

            try {
                while (read_cnt < bytes_toRead) {
                    read_now = 0;

                    if (obj_InputStream != null) {
                        read_now = obj_InputStream.read(m_aacStream, st_pos, req_sz);
                    }
                    if (-1 == read_now) {
                        MyMediaEngine.Stream_Ended = true;
                        MyMediaEngine.STREAM_ERROR = 2;
                        break;
                    }

                    read_cnt += read_now;
                    st_pos += read_now;
                    // Ask only for the bytes still missing, so the total stops at 2048.
                    req_sz = bytes_toRead - read_cnt;
                }
                m_aacStreamLen = read_cnt;
            } catch (IOException e) {
                MyMediaEngine.Log_Exception_Site(e);
                MyMediaEngine.Stream_Ended = true;
                MyMediaEngine.STREAM_ERROR = 2;
            }
        }
    }

    public int AacSeekSyncWrap() {
        m_syncloc = AacSeekSync(m_aacStream, m_aacStreamLen);
        return m_syncloc;
    }

    /**
     * Tests each offset from 0 up to aLength - 5 in order and returns the first one
     * IsValidAacFrame accepts. When none is accepted the result is aLength - 4, or 0 if aLength is
     * 4 or less.
     */
    public int AacSeekSync(byte[] aBuf, int aLength) {
        int seekLen;
        for (seekLen = 0; seekLen < aLength - 4; seekLen++) {
            if (IsValidAacFrame(aBuf, seekLen, aLength - seekLen)) {
                break;
            }
        }
        return seekLen;
    }

    final long[] KAacSamplingFrequencyTable_old =
            {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 0, 0, 0, 0};

    /**
     * Indexed by the 4-bit sampling frequency index; entries 13 to 15 are 0. GetAacFrameInfo flags
     * any index above 11 as unsupported but still reads this table for Stream_Sampling_Rate.
     */
    final long[] KAacSamplingFrequencyTable =
            {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350, 0, 0, 0};

    /**
     * Header length read by get_Next_AAC_Frame_FromStream and the minimum buffer length
     * GetAacFrameInfo requires.
     */
    final int KAacFrameHeaderSize = 7;

    /**
     * Receives header fields from GetAacFrameInfo, which fills only iId, iSamplingRate, iBitRate,
     * iChannels and iFrameSize.
     */
    class TAudioFrameInfo {
        public int iId;
        public int iFrameSize;
        public int iBitRate;
        public int iMode;
        public int iSamplingRate;
        public int iChannels;
        public int iChannelsOut;
        public int iPadding;
        public int iSamplingRateOut;
        public int iFrameSamples;
        public int iFrameSamplesOut;
    }


    /**
     * Aligns the live stream to a frame boundary by reading and discarding the byte count reported
     * by get_Bytes_ToSkip_IN_Buf. STREAM_ERROR is set to 1 before skipping and becomes 2 if the
     * stream ends, so the method returns 1 after a full skip, and 2 on end of stream, on a
     * negative count or with no stream. Example: a count of 359 drops 359 bytes.
     */
    public int get_LastSync() {

        int skip_Bytes;
        // With the sync offset at the end of the buffer there are no buffered frames to walk, so
        // nothing is skipped.
        if (m_syncloc == m_aacStreamLen) {
            skip_Bytes = 0;
        } else {
            skip_Bytes = get_Bytes_ToSkip_IN_Buf(m_aacStream, m_syncloc, m_aacStreamLen);
        }

        // The non-short-circuit & evaluates both sides; a negative count never reaches the array
        // allocation below.
        if (skip_Bytes >= 0 & obj_InputStream != null) {

            MyMediaEngine.STREAM_ERROR = 1;
            try {
                byte[] skpbytes = new byte[skip_Bytes];
                int skped_byts = 0;
                int read_now;
                int strPos = 0;
                int reqSkp = skip_Bytes;
                while (skped_byts < skip_Bytes) {

                    read_now = 0;

                    if (obj_InputStream != null) {
                        read_now = obj_InputStream.read(skpbytes, strPos, reqSkp);
                    }

                    if (-1 == read_now) {
                        MyMediaEngine.Stream_Ended = true;
                        MyMediaEngine.STREAM_ERROR = 2;
                        break;
                    }

                    skped_byts += read_now;
                    strPos += read_now;
                    reqSkp = skip_Bytes - skped_byts;
                }
            } catch (IOException e) {
                MyMediaEngine.Log_Exception_Site(e);
            }
        } else {
            //no frame boundary found: report end of stream
            MyMediaEngine.STREAM_ERROR = 2;
        }
        return MyMediaEngine.STREAM_ERROR;
    }

    /**
     * Reads one 7-byte header, takes its frame length, and reads length minus 7 more bytes, so the
     * returned array holds only the payload, without the header. It returns null when the stream
     * ends, the bytes lack the sync pattern, the length is 0 or below 7, or a payload read fails.
     * Example: a length of 371 returns a 364-byte array.
     */
    public byte[] get_Next_AAC_Frame_FromStream() {
        int CurFrameLen = -1;
        int headDataSize = KAacFrameHeaderSize;

        test_Data = new byte[headDataSize];
        int readcnt = 0;

        if (obj_InputStream != null) {
            int stpos = 0;
            int reqesz = headDataSize;
            while (readcnt < headDataSize) {
                int readnow = 0;
                try {

                    if (obj_InputStream != null) {
                        readnow = obj_InputStream.read(test_Data, stpos, reqesz);
                    }

                    if (-1 != readnow) {
                        readcnt += readnow;
                        stpos += readnow;
                        reqesz -= readnow;
                    } else {
                        test_Data = null;
                        break;
                    }

                } catch (IOException e) {
                    MyMediaEngine.Log_Exception_Site(e);
                    break;
                }
            }

            if (test_Data != null) {
                // Sync test: byte 0 is 0xFF, the top four bits of byte 1 are set, and bits 1 and 2
                // of byte 1 are 0.
                if (((test_Data[0] & 0xFF) == 255) && (((test_Data[1] & 0xF0) == 0xF0) && (((test_Data[1] >> 1) & 0x03) == 0))) {
                    // The length spans 13 bits: the low 2 bits of byte 3, all of byte 4 and the
                    // top 3 bits of byte 5. For bytes 0x00, 0x2E and 0x60 that gives 0 | 368 | 3 =
                    // 371.
                    int len_frame = (test_Data[3] & 0xFF) & 0x03;
                    len_frame <<= 11;
                    len_frame |= ((test_Data[4] & 0xFF) << 3);
                    len_frame |= (((test_Data[5] & 0xFF) >> 5) & 0x07);
                    CurFrameLen = len_frame;
                } else {
                    CurFrameLen = -1;
                }
            }
        }

        int readbytecnt = 0;
        // A length of exactly 7 yields an empty array.
        if (test_Data != null && CurFrameLen > 0 && CurFrameLen >= readcnt) {
            // the header bytes are already consumed
            int lenFrame = CurFrameLen - readcnt;

            try {

                m_aacFrame = new byte[lenFrame];
                int start_pos = 0;
                int readcntnow = 0;

                int requiresz = lenFrame;
                while (readbytecnt < lenFrame) {

                    readcntnow = 0;
                    if (obj_InputStream != null) {
                        readcntnow = obj_InputStream.read(m_aacFrame, start_pos, requiresz);
                    }

                    if (-1 != readcntnow) {
                        readbytecnt += readcntnow;
                        start_pos += readcntnow;
                        requiresz -= readcntnow;
                    } else {
                        m_aacFrame = null;
                        break;
                    }
                }
            } catch (IOException e) {
                MyMediaEngine.Log_Exception_Site(e);
                m_aacFrame = null;
            }
        } else {
            m_aacFrame = null;
        }

        return m_aacFrame;
    }

    /**
     * Walks from header to header starting at startPos, jumping by each frame's length and
     * stepping one byte past anything that is not a header, and records the last accepted header
     * and its length. The result is how far that last frame ends beyond the buffered bytes: a
     * positive value is the number of bytes to drop from the stream, and 0 means the buffer ends
     * on a boundary. It returns -1 when no header was ever parsed or when the stream ends during
     * the read-ahead.
     */
    public int get_Bytes_ToSkip_IN_Buf(byte[] arg_aPtr, int startPos, final int aBufferLen) {

        // the length field ends in byte startPos + 5: a header cut by the buffer's end is read below
        while (startPos < aBufferLen - 5) {

            if (((arg_aPtr[startPos + 0] & 0xFF) != 255) || ((arg_aPtr[startPos + 1] & 0xF0) != 0xF0) || (((arg_aPtr[startPos + 1] >> 1) & 0x03) != 0)) {
                // not an ADTS header: step forward one byte
                startPos++;
                continue;
            }

            int frameLen;
            frameLen = ((arg_aPtr[startPos + 3]) & 0xFF) & 0x03;
            frameLen <<= 11;
            frameLen |= (((arg_aPtr[startPos + 4] & 0xFF) << 3));
            frameLen |= ((((arg_aPtr[startPos + 5] & 0xFF) >> 5) & 0x07));
            last_Frame_Length = frameLen;

            // A zero length would never advance startPos, so the walk stops here.
            if (frameLen == 0) {
                break;
            }
            final int nextFramePos = startPos + last_Frame_Length;
            // A length above aBufferLen - 4 ends the walk without recording this header as the
            // last sync.
            if (last_Frame_Length > aBufferLen - 4) {
                break;
            }

            last_sync_loc = startPos;
            startPos = nextFramePos;
        }

        //Frame is not aligned, skip to Ignore
        bytes_To_Skip = (last_sync_loc + last_Frame_Length) - m_aacStreamLen;

        // Offset just past the last accepted frame, where the next header is expected.
        int pos_ToStart = last_sync_loc + last_Frame_Length;

        // A negative count means the last frame ends before the buffered data does, so 10 more
        // bytes are appended and the header at that end offset is parsed. Example: with 2048 bytes
        // buffered and the last frame at 1700 of length 346, the count is -2. Bytes 2048 to 2057
        // are appended, the header at 2046 gives 371, and the result is 2046 + 371 - 2058 = 359.
        if (-1 != last_Frame_Length & bytes_To_Skip < 0) {
            //Read from Stream and get the next Sync Word..this is Important.
            try {
                int st_st_pos = m_aacStreamLen;
                int read_cnt = 10;
                int red = 0, read_total = 0;

                while (read_total < 10) {

                    // Appends after the current data; the buffer's 10240-byte size leaves room
                    // after the 2048-byte pre-read.
                    red = obj_InputStream.read(m_aacStream, st_st_pos, read_cnt);

                    if (-1 == red) {
                        MyMediaEngine.Stream_Ended = true;
                        MyMediaEngine.STREAM_ERROR = 2;
                        return -1;
                    }
                    read_cnt -= red;
                    read_total += red;
                    st_st_pos += red;
                }

                m_aacStreamLen += read_total;

                //Ensure That the Frame Header is ADTS

                if ((((m_aacStream[pos_ToStart + 0] & 0xFF) == 255) && (((m_aacStream[pos_ToStart + 1] & 0xF0) == 0xF0) && (((m_aacStream[pos_ToStart + 1] >> 1) & 0x03) == 0)))) {
                    int frameLen;
                    frameLen = ((m_aacStream[pos_ToStart + 3]) & 0xFF) & 0x03;
                    frameLen <<= 11;
                    frameLen |= ((m_aacStream[pos_ToStart + 4] & 0xFF) << 3);
                    frameLen |= ((((m_aacStream[pos_ToStart + 5] & 0xFF) >> 5) & 0x07));
                    last_Frame_Length = frameLen;
                    last_sync_loc = startPos;
                }
            } catch (IOException e) {
                MyMediaEngine.Log_Exception_Site(e);
            }
        }

        // Recomputed from the read-ahead header, if one matched, and from the enlarged
        // m_aacStreamLen.
        if (-1 != last_Frame_Length) {
            bytes_To_Skip = (last_sync_loc + last_Frame_Length) - m_aacStreamLen;
        } else {
            bytes_To_Skip = -1;
        }

        return bytes_To_Skip;
    }

    /**
     * Accepts an offset when four fixed marker bytes start there, or when a header with a nonzero
     * length starts there and another sync pattern starts exactly one frame length later. If a
     * check indexes past the end of the array, the catch below turns that into false.
     */
    boolean IsValidAacFrame(byte[] aPtr, int stPos, final int aBufLen) {
        boolean ret = false;

        if ((aPtr[stPos + 0] == 0x41) && (aPtr[stPos + 1] == 0x44) && (aPtr[stPos + 2] == 0x49) && (aPtr[stPos + 3] == 0x46)) {
            ret = true;
        } else if ((stPos + 5) <= aBufLen) {
            try {
                if ((((aPtr[stPos + 0] & 0xFF) == 255) && (((aPtr[stPos + 1] & 0xF0) == 0xF0) && (((aPtr[stPos + 1] >> 1) & 0x03) == 0)))) {
                    int frameLen;
                    frameLen = ((aPtr[stPos + 3]) & 0xFF) & 0x03;
                    frameLen <<= 11;
                    frameLen |= ((aPtr[stPos + 4] & 0xFF) << 3);
                    frameLen |= (((aPtr[stPos + 5] & 0xFF) >> 5) & 0x07);

                    if (frameLen == 0) {
                        return false;
                    }
                    final int nextFramePos = stPos + frameLen;
                    if (frameLen > aBufLen - 4) {
                        return false;
                    } else if ((aPtr[nextFramePos + 0] == -1) && ((aPtr[nextFramePos + 1] & 0xF0) == 0xF0) && (((aPtr[nextFramePos + 1] >> 1) & 0x03) == 0)) {
                        ret = true;
                    }
                }
            } catch (Exception e) {
                // header runs past the buffer: not a valid frame
            }
        }
        return ret;
    }

    /**
     * Parses the header at m_syncloc into a local TAudioFrameInfo that is then dropped, so the
     * only lasting effect is the MyMediaEngine fields that GetAacFrameInfo sets.
     */
    public void GetAacFrameInfoWrap() {
        TAudioFrameInfo aInfo = new TAudioFrameInfo();
        GetAacFrameInfo(m_aacStream, m_syncloc, (m_aacStreamLen - m_syncloc), aInfo);
    }

    /**
     * Reads the header's first 4 bytes as one word and bytes 4 to 6 as a second. It returns the
     * 13-bit frame size whenever the sync matches, even when a field is flagged unsupported, but
     * writes aInfo.iFrameSize only when nothing was flagged. It returns 0 for fewer than 7 bytes
     * or a missing sync.
     */
    long GetAacFrameInfo(byte[] aBuf, int stPos, final int aBufLen, TAudioFrameInfo aInfo) {
        long RetFrameSize = 0;
        long temp = 0;
        long lTemp1;
        long lUnSupported = 0;

        if (aBufLen >= KAacFrameHeaderSize) {
            // first 32 bits of the ADTS header
            lTemp1 = (aBuf[stPos + 0] & 0xFF) << 24;
            lTemp1 |= ((aBuf[stPos + 1] & 0xFF) << 16);
            lTemp1 |= ((aBuf[stPos + 2] & 0xFF) << 8);
            lTemp1 |= (aBuf[stPos + 3] & 0xFF);

            // verify Syncword
            temp = lTemp1 >> 20 & 0xFFF;
            if ((temp & 0xFFF) == 0x0FFF) {
                // Id
                temp = lTemp1 >> 19 & 0x01;
                aInfo.iId = (int) (temp);

                // Sampling_frequency_index
                temp = lTemp1 >> 10 & 0x0F;
                if (temp > 11) {
                    // index outside the supported range
                    lUnSupported = 1;
                } else {
                    aInfo.iSamplingRate = (int) KAacSamplingFrequencyTable[(int) temp];
                }

                //Profile
                MyMediaEngine.profile = (aBuf[stPos + 2] & 0x00C0) >> 6;

                //Sampling Frequency table Index is added
                MyMediaEngine.samplingFrequencyIndex = (aBuf[stPos + 2] & 0x003C) >> 2;
                // The index is 4 bits, so it stays inside the 16-entry table. For byte 2 = 0x50
                // and byte 3 = 0x80: profile is (0x50 & 0xC0) >> 6 = 1, the index is (0x50 & 0x3C)
                // >> 2 = 4, giving 44100, and the channel configuration is 0 << 2 | 2 = 2.
                MyMediaEngine.Stream_Sampling_Rate = (int) KAacSamplingFrequencyTable[MyMediaEngine.samplingFrequencyIndex];

                //Channels are added
                MyMediaEngine.channel_configuration = (((aBuf[stPos + 2] & 0x0001) << 2) | ((aBuf[stPos + 3] & 0x00C0) >> 6));

                aInfo.iBitRate = iBitRate;

                // Channel Configuration
                long lTempVal = lTemp1 >> 6 & 0x00000007;

                // Values 3 to 7 are stored as they are but flagged unsupported.
                if (lTempVal > 2) {
                    aInfo.iChannels = (int) (lTempVal);
                    lUnSupported = 1;
                } else if (lTempVal == 0) {
                    aInfo.iChannels = 2; // custom/PCE mode is treated as stereo
                } else {
                    aInfo.iChannels = (int) lTempVal;
                }

                MyMediaEngine.Stream_Channels = aInfo.iChannels;

                // Frame Size: 2 high bits from the first word, 11 low bits from the next
                RetFrameSize = (lTemp1 & 0x00000003) << 11;

                lTemp1 = (aBuf[stPos + 4] & 0xFF) << 24;
                lTemp1 |= ((aBuf[stPos + 5] & 0xFF) << 16);
                lTemp1 |= ((aBuf[stPos + 6] & 0xFF) << 8);

                // Bits 21 to 31 of the second word hold byte 4 and the top 3 bits of byte 5, the
                // low 11 bits of the length.
                RetFrameSize |= lTemp1 >> 21 & 0x000007FF;

                // The low 2 bits of byte 6 plus one; a frame larger than 1536 bytes per block is
                // flagged unsupported.
                long iNumberOfRawDataBlks = ((lTemp1 >> 8 & 0x00000003) + 1);

                if (RetFrameSize > 1536 * iNumberOfRawDataBlks) {
                    lUnSupported = 1;
                }

                if (0 == lUnSupported) {
                    aInfo.iFrameSize = (int) RetFrameSize;
                }
            }
        }
        return (RetFrameSize);
    }


    /**
     * After closing, get_Next_AAC_Frame_FromStream returns null; if close throws, the reference is
     * kept.
     */
    public void close_AAC_Connections() {
        if (obj_InputStream != null) {
            try {
                obj_InputStream.close();
                obj_InputStream = null;
            } catch (Exception e) {
                MyMediaEngine.Log_Exception_Site(e);
            }
        }

    }
}
