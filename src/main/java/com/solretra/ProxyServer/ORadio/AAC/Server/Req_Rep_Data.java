package com.solretra.ProxyServer.ORadio.AAC.Server;

/**
 * Static state, so there is one session at a time per JVM.
 */
public class Req_Rep_Data  
{
	// rtsp states
	static final int  INIT = 0;
	static final int  READY = 1;
	static final int  PLAYING = 2;
	
	// rtsp message types
	static final int  SETUP = 3;
	/**
	 * parse_RTSP_request also returns 0 (unhandled method) and -1 (connection closed), so message
	 * codes must avoid those values.
	 */
	static final int  PLAY = 4;
	static final int  PAUSE = 5;
	static final int  TEARDOWN = 6;
	static final int  OPTIONS = 7;
	static final int  DESCRIBE = 8;
	
	// Current RTSP session state
	static int state;
	
	// Number of frames sent
	static int framenb = 0;

}
