package com.solretra.ProxyServer.ORadio.AAC.Server;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

// ===========================================
public class 
RTSP_Server 
{

	// RTP variables:
	// ----------------
	DatagramSocket RTPsocket; 	  // socket used to send UDP packets
	DatagramPacket senddp;		  // UDP packet containing the audio frames
	
	// java.net.Socket 
	Socket RTSPsocket; 

	InetAddress ClientIPAddr;	  // Client IP address
	byte[] buf; 				  // buffer holding the current frame from the audio stream
	
	/**
	 * Stays 0 until a Transport header with client_port is parsed.
	 */
	int RTP_dest_port = 0; 		  // destination port for RTP packets  (given by the RTSP Client)
	
	// Names of the days of the week
	String day_of_week[] = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	
	// Timestamp increment per AAC Frame
	int FRAME_PERIOD = 100;
	
	// RTSP variables
	//----------------
	// Buffered Reader
	BufferedReader RTSPBufferedReader = null;
	BufferedWriter RTSPBufferedWriter = null;
	OutputStream obj_outstream = null;
	
	/**
	 * Last CSeq read, echoed in the next response.
	 */
	int RTSPSeqNb = 0; // Sequence number of RTSP messages within the session
	long Cur_session_ID; // ID of the RTSP session (given by the RTSP Server) 
	
	String RTP_ClientPorts = ""; // RTP communication server and client ports
	int request_type = -1; // Type of the request (OPTIONS or DESCRIBE or SETUP or PLAY or PAUSE or TEARDOWN)

	final String CRLF = "\r\n";
	
	ServerSocket listenSocket = null;

	int timestamp_base_t0 = -1; // -1 until the first frame is sent; then the base time for RTP timestamps
	
	// Calendar Object to set Headers
	Calendar obj_Calendar = Calendar.getInstance();
	
	// Timer to send AAC RTP Packets.
	Timer my_Packet_SendingTimer = new Timer();
	/**
	 * Replaced on each PLAY, because a cancelled TimerTask cannot be scheduled again.
	 */
	MyTimerTask timerTask = new MyTimerTask();
	
	//--------------------------------
	//Constructor
	//--------------------------------
	private
	RTSP_Server() 
	{
		
	}
	
	//------------------------------------------------------
	//STart Service
	//------------------------------------------------------
	public static void 
	main(String argv[]) throws MyOwnException
	{

		// Set to 1 before the stream is built. Any other value afterwards stops start-up with
		// MyOwnException.
		MyMediaEngine.STREAM_ERROR = 1;
		MyMediaEngine.obj_AudeoStream = new AudioStream();

	      if ( MyMediaEngine.STREAM_ERROR != 1 )
	      {
	         throw new MyOwnException("Error In Stream / channel given to play..");
	      }

	    // Initialize variables
		Req_Rep_Data.framenb = 0;
	    // Set & Start RTSP Server
	    RTSP_Server aServer = new RTSP_Server();
	    
	    // Returns at once; the session runs on its own threads.
	    aServer.Listen_Forever();
	}

	// ===========================================================
	private void stop_Server()
	{
		// Stop the listen server.
		if ( listenSocket != null )
		{
			// Each resource is closed in its own try, so one failure does not keep the rest open.
			try 
				{
					if ( listenSocket.isClosed() == false )
						listenSocket.close();
					listenSocket = null;
				}
				catch ( Exception e )
				{
					MyMediaEngine.Log_Exception_Site( e );
				}
		}
		
		if ( RTSPBufferedReader != null )
		{
			try 
				{
					RTSPBufferedReader.close();
					RTSPBufferedReader = null;
				}
				catch (IOException e) 
				{
					MyMediaEngine.Log_Exception_Site( e );
				}
		}
		if ( RTSPBufferedWriter != null )
		{
			try 
				{
					RTSPBufferedWriter.close();
					RTSPBufferedWriter = null;
				}
				catch (IOException e) 
				{
					MyMediaEngine.Log_Exception_Site( e );
				}
		}
		if ( obj_outstream != null )
		{
			try 
				{
					obj_outstream.close();
					obj_outstream = null;
				}
				catch (IOException e) 
				{

					MyMediaEngine.Log_Exception_Site( e );
				}
		}

		if ( MyMediaEngine.obj_AudeoStream != null )
			MyMediaEngine.obj_AudeoStream.Close_AudioStream();
	}
	
	
	//--------------------------------
	// Listen - RTSP PORT @ 9990
	//--------------------------------
  private void 
  Listen_Forever()
  {
    
    // Accepts one connection on port 9990, then closes the listening socket, so a second client
    // cannot connect during the session.
    Runnable wait_request = new Runnable()
    {
    		public void run()
    		{
		    	//RTSP Connection Port	
		    	int RTSPport = 9990; 
			    
			    try 
			    {
			      //construct a new server or Assign the new request always to single port.
			    	if ( listenSocket != null && listenSocket.isBound() )
				    		listenSocket.close();
			    	// If the port is in use, the IOException is logged and no session starts.
			    	listenSocket = new ServerSocket( RTSPport ); 
			    
			    	// Wait for a single request.
			    	RTSPsocket = listenSocket.accept();
			      // After a connection is accepted -> close Listen server.
			    	if ( listenSocket != null )
			    		listenSocket.close();
			      //Initialize & handle requests.
			    	handle_RTSPRequest_Session();
			    }
		        catch (IOException ee)
		        {
		            MyMediaEngine.Log_Exception_Site( ee );
		        }
    		}
    	};
    	
	    Thread waitRequestThread = new Thread( wait_request );
	    waitRequestThread.start();
  }

  // ====================================================================
  private void 
  handle_RTSPRequest_Session() 
  {
	  // If opening the streams fails, the reader stays null, parsing returns -1 and the session
	  // ends.
	  Runnable init_Streams = new Runnable() 
	  {
			public void run() 
			{
	
		    	try 
		    	{
		    		ClientIPAddr = RTSPsocket.getInetAddress();
				      // Set Required Parameters to process New Request.
				      Req_Rep_Data.state = Req_Rep_Data.INIT;
				      // Init Input-Output RTSP Streams.
				      RTSPBufferedReader = new BufferedReader(new InputStreamReader( RTSPsocket.getInputStream() ));
				      RTSPBufferedWriter = new BufferedWriter(new OutputStreamWriter( RTSPsocket.getOutputStream() ));
				      obj_outstream = RTSPsocket.getOutputStream();
		    	} 
		    	catch (IOException e) 
		    	{
		    		MyMediaEngine.Log_Exception_Site( e );
		    	}
	
		    	process_TheRequest();
			}
	  };
	  Thread initStreamThread = new Thread( init_Streams );
	  initStreamThread.start();
  }
  
  // ============================================================
  private void 
  process_TheRequest()
  {
      // Phase one answers OPTIONS and DESCRIBE until SETUP. Phase two handles PLAY, PAUSE and
      // TEARDOWN. Other methods get no response.
      boolean done_Setup = false;
      
      // Process requests until SETUP.
	      while( done_Setup != true )
	      {
		      request_type = parse_RTSP_request();
		
	          if ( request_type == Req_Rep_Data.OPTIONS )
	          {
	              send_RTSP_response( request_type );
	          }
		      if ( request_type == Req_Rep_Data.DESCRIBE )
		      {
		          send_RTSP_response( request_type );
		      }
		
		      if ( request_type == Req_Rep_Data.SETUP )
		      {
		          //update RTSP state
		    	  done_Setup = true;
		    	  Req_Rep_Data.state = Req_Rep_Data.READY;
		          //Send response
		          send_RTSP_response( request_type );
		          
		          //init the RTP socket
		          try
		            {
		    	  			// Binds any free local port. Packets go to ClientIPAddr at
		    	  			// RTP_dest_port.
		    	  			RTPsocket = new DatagramSocket();
		            }
		          catch ( Exception e )
		            {
		    	  				MyMediaEngine.Log_Exception_Site( e );
		            }
		      }
		
		      // On -1, phase two still runs once; its parse also returns -1, and it closes the
		      // sockets.
		      if ( request_type == -1 ) 
			  {
		    	  break;
			  }
	      }
     
      // Start Sending Packets:
	      while(true) 
	      {
		      // Blocks until the next request. Frames keep going out meanwhile on the Timer
		      // thread.
		      request_type = parse_RTSP_request(); 
		      // blocking	
		
		      if ( request_type == Req_Rep_Data.PLAY && Req_Rep_Data.state == Req_Rep_Data.READY) 
		      {
			      //send back response 
			      send_RTSP_response( request_type );
			      // Set Timer once Play request is received
			      // Start to send packet at the specified period
			      
			      // An AAC frame holds 1024 samples:
			      // 1024*1000/Sampling_Rate = frame period in ms, minus 10 ms
			      float new_time = (1024*1000/MyMediaEngine.Stream_Sampling_Rate) - 10;
			      
			      // A TimerTask runs once only: a new one for each PLAY (also after PAUSE).
			      timerTask = new MyTimerTask();
			      // At 48000 Hz, 1024*1000/48000 is about 21.3; minus 10 and cast, that gives an
			      // 11 ms period. The first frame goes out at once. A rate high enough to make the
			      // period 0 makes schedule throw IllegalArgumentException.
			      my_Packet_SendingTimer.schedule( timerTask, 0, (int)(new_time) );
			      Req_Rep_Data.state = Req_Rep_Data.PLAYING;
			  }
		      else if (request_type == Req_Rep_Data.PAUSE && Req_Rep_Data.state == Req_Rep_Data.PLAYING) 
		      {
				      //send back response
				      send_RTSP_response( request_type );
				      //Stop sending until the next PLAY.
				      timerTask.cancel();
				      // Stops only this task; the Timer thread stays for the next PLAY.
				      Req_Rep_Data.state = Req_Rep_Data.READY;
		      		      
		      }
		      else if (request_type == Req_Rep_Data.TEARDOWN) 
		      {
			      //send back response
			      send_RTSP_response( request_type );
			      try 
			      {
			    	  // Timer.cancel ends the timer for good, so no later PLAY could be scheduled;
			    	  // the session ends here.
			    	  my_Packet_SendingTimer.cancel();
			    	  RTSPsocket.close();
			    	  RTPsocket.close();
			    	  stop_Server();
			      }
			      catch ( IOException e )
			      {
					  MyMediaEngine.Log_Exception_Site( e );
			      }
			      break;
		      }
		      else if ( -1 == request_type )
		      {
		    	  // The client is gone without TEARDOWN: stop sending and close its sockets.
			      try 
			      {
			    	  // stop_Server is not called on this path, so the audio stream is not closed
			    	  // here.
			    	  my_Packet_SendingTimer.cancel();
			    	  RTSPsocket.close();
			    	  if ( RTPsocket != null )
			    		  RTPsocket.close();
			      }
			      catch ( IOException e )
			      {
					  MyMediaEngine.Log_Exception_Site( e );
			      }
		 		break;
		      }
	      }
  }

  //------------------------
  //Send RTP packet - Action_Performed
  //------------------------
  private void action_SendFrame() 
  {
	  // Runs on the Timer thread. The low 32 bits of the clock are kept. The first call fixes the
	  // base, and later calls reuse it.
	  int timestamp_base = (int) System.currentTimeMillis();

	  if ( -1 == timestamp_base_t0 )
		  timestamp_base_t0 = timestamp_base;
	  else
		  timestamp_base = timestamp_base_t0;
	  // One AAC frame is 1024 samples, so the RTP timestamp advances 1024 per frame in sample-rate
	  // units.
	  FRAME_PERIOD = 1024;
	  // Counted before reading, so the first packet carries base + 1024 and the second base +
	  // 2048. An int overflow wraps like the 32-bit RTP timestamp.
	  Req_Rep_Data.framenb++;

	  try
		{
			// Get new audio frame.
			buf = MyMediaEngine.obj_AudeoStream.getnextframe();
		
			// Create Packet-with current audio frame.
			if ( buf != null )
			{
				RTPpacket rtp_packet = new RTPpacket( (Req_Rep_Data.framenb*FRAME_PERIOD + timestamp_base), buf, buf.length );
				
				int packet_length = rtp_packet.getlength();
				
				byte[] packet_bits = rtp_packet.getpacket( packet_length );
				// Send the packet through socket
				senddp = new DatagramPacket(packet_bits, packet_length, ClientIPAddr, RTP_dest_port); 
				
				// Once the socket is closed, frames are still read but dropped without sending.
				if ( !RTPsocket.isClosed() )
					RTPsocket.send(senddp);
			}
			else
			{
				// End of stream: tear down the session.
				send_RTSP_response( Req_Rep_Data.TEARDOWN );
			      // End of stream, reached on the timer thread. This is the same teardown as for
			      // TEARDOWN, but exceptions are dropped. Timer.cancel from inside its own task
			      // lets this run finish.
			      try 
			      {
			    	  my_Packet_SendingTimer.cancel();
			    	  RTSPsocket.close();
			    	  RTPsocket.close();
			    	  stop_Server();
			      }
			      catch ( IOException e )
			      {
			      }
			}
		}
	  catch(Exception e)
	  {
	  }
  }
  // -----------------------------------
  //Parse RTSP Request
  //-----------------------------------
  private int parse_RTSP_request() 
  {
    // Reads one request up to the empty line. The last method line seen wins, and the result is 0
    // if none matched.
    int request_type = 0; // 0: a method not handled here
    String RequestLine;
    
    //parse request lines up to the empty line and extract the request_type:
    do
    {
    	// Reset so that an IOException or a null reader ends the request with -1.
    	RequestLine = null;
    	try 
    	{
    		if ( RTSPBufferedReader != null )
    		{	
    			RequestLine = RTSPBufferedReader.readLine();
    		}
    		if ( RequestLine == null )
    			break;
    		if ( ( RequestLine.equals("") != true ) && RequestLine.startsWith("OPTIONS")) 
    		{
    			request_type = Req_Rep_Data.OPTIONS;
    		}
    		else if (( RequestLine.equals("") != true ) && RequestLine.startsWith("DESCRIBE")) 
    		{
    			request_type = Req_Rep_Data.DESCRIBE;
    		}
    		else if (( RequestLine.equals("") != true ) && RequestLine.startsWith("SETUP")) 
    		{
    			request_type = Req_Rep_Data.SETUP;
    		}
    		else if (( RequestLine.equals("") != true ) && RequestLine.startsWith("PLAY")) 
    		{
    			request_type = Req_Rep_Data.PLAY;
    		}
    		else if ((RequestLine .equals("") != true ) && RequestLine.startsWith("PAUSE")) 
    		{
    			request_type = Req_Rep_Data.PAUSE;
    		}
    		else if (( RequestLine.equals("") != true ) && RequestLine.startsWith("TEARDOWN")) 
    		{
    			request_type = Req_Rep_Data.TEARDOWN;
    		}

    		//parse the SeqNumNext Parameters// RTSP packets always return SeqNum
    		try 
    		{
    			if (( RequestLine.equals("") != true ) && RequestLine.startsWith("CSeq")) 
    			{
    			// "CSeq: 12" gives 12. An unparsable value is logged and the previous number kept.
    			RTSPSeqNb = Integer.parseInt(RequestLine.substring( RequestLine.indexOf(":") + 1, RequestLine.length()
    					).trim());
    			}
    		}
    		catch ( Exception e )
    		{
    			MyMediaEngine.Log_Exception_Site( e );
    		}

    		//get the Client_ports parameters.
    		if (( RequestLine.equals("") != true ) && RequestLine.startsWith("Transport:") && RequestLine.contains("client_port"))  // for audio or video
    		{
    			// Keeps everything from client_port to the line end, e.g.
    			// "client_port=5000-5001;mode=play". The SETUP response echoes it.
    			RTP_ClientPorts  = RequestLine.substring ( RequestLine.indexOf("client_port"), RequestLine.length() ); 
    			// Get the first port of the client port pair.
    			try 
    				{
    					// From that example the destination port is 5000. If parsing fails, the
    					// previous port stays.
    					String client_port =  RTP_ClientPorts.substring(RTP_ClientPorts.indexOf("=") + 1).split("[-;]")[0];
    					RTP_dest_port = Integer.parseInt( client_port.trim() );
    				}
    				catch (Exception e)
    				{
    					// Sometimes The client might not support Video/Audio- server should not shut down.
    				}
    		}
    	}
    	catch ( IOException e )
    	{
			MyMediaEngine.Log_Exception_Site( e );
    	}
    	
    	if ( RequestLine == null )
    	{
    		request_type = -1;
    		break;
    	}
    	else if ( RequestLine.equals("") )
    		break;

    } while ( true );
    
    // -1 when the connection is closed.
    return( RequestLine == null ? -1 : request_type ); // -1: the client is gone
  }

  
  // ============================================================
  //Send RTSP Response for OPTIONS or other commands..
  //============================================================
  private void send_RTSP_response( int request_type ) 
  {
	  String Server_OK = "RTSP/1.0 200 OK";
	  String Server_STR = "Northwind RTSP Media Server (Build/20.05.09; Platform/Win32; Release/Northwind; state/beta; )";
	  
	  obj_Calendar = Calendar.getInstance(); // the current time for the Date header
	  // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the minus one.
	  int day_w = obj_Calendar.get( Calendar.DAY_OF_WEEK );
	  String day = day_of_week[day_w - 1];
	  String time = day + "," + obj_Calendar.getTime().toGMTString(); // GMT Time
	  // The session id is the SETUP time in ms, reused by the later responses.
	  if ( request_type == Req_Rep_Data.SETUP )
		  Cur_session_ID = System.currentTimeMillis(); // one session id from SETUP on

	  try 
	  {
	      //send response message
	      if ( request_type == Req_Rep_Data.OPTIONS )
	      {
	          String describe_STR = "DESCRIBE, SETUP, TEARDOWN, PLAY, PAUSE, OPTIONS, ANNOUNCE, RECORD";
	          String resp_tosend_options = Server_OK + CRLF +
		    		"Server: " + Server_STR + CRLF +
		    		"Cseq: " + RTSPSeqNb + CRLF +
		    		"Public: "+ describe_STR + CRLF + CRLF;
	          
	          if ( obj_outstream != null )
	          {
	        	  obj_outstream.write( resp_tosend_options.getBytes() );
	        	  obj_outstream.flush();
	          }
	      }
	      //send response message
	      if ( request_type == Req_Rep_Data.DESCRIBE )
	      {      
	    	  	int profile, sampling_index, channel_config;
	            int a_a1, b_b1;
	            
	    	  	String sample_rate = "" + MyMediaEngine.Stream_Sampling_Rate;
	            // Create sdp message at run time.
	            // pick up latest sample rate and channels and create sdp string here. and send the message.
	            profile = MyMediaEngine.profile;
	            sampling_index = MyMediaEngine.samplingFrequencyIndex;
	            channel_config = MyMediaEngine.channel_configuration;
	            
	            // Build the AudioSpecificConfig:
	            // 5 bits object type, 4 bits sampling index, 4 bits channel configuration.
	            
	            a_a1 = ( profile + 1 ) << 3 | sampling_index >> 1;
	            
				// Example: profile 1, index 4 and 2 channels give a_a1 = 0x12 and b_b1 = 0x10, so
				// config is "1210".
				b_b1 = ( sampling_index << 7 ) | ( channel_config << 3 );
	            
				// keep only the low byte of each.
				a_a1 = a_a1 & 0xFF;
	    	  	// Index bits above bit 0 were shifted past bit 7 and are dropped here.
	    	  	b_b1 = b_b1 & 0xFF;
	    	  	String config_str = "";
	    	  	// Each nibble is printed alone, so leading zeros stay and config is always four
	    	  	// hex digits.
	    	  	config_str += Integer.toHexString( ( a_a1 & 0xF0 ) >> 4 ) ;
	    	  	config_str += Integer.toHexString( a_a1 & 0xF );
	    	  	config_str += Integer.toHexString( ( b_b1 & 0xF0 ) >> 4 ) ;
	    	  	config_str += Integer.toHexString( b_b1 & 0xF );
	            
	    	  	String resp_tosend_describe_1 = 
	    	  		"v=0" + CRLF + 
	    	  		"o=- 6681803132 1 IN IP4 192.168.1.101" + CRLF + 
	    	  		"s=AAC Audio, streamed by the LIVE555 Media Server" + CRLF + 
	    	  		"i=file_aac_sync.aac" + CRLF + 
	    	  		"t=0 0" + CRLF + 
	    	  		"a=tool:LIVE555 Streaming Media v2009.02.25" + CRLF + 
	    	  		"a=type:broadcast" + CRLF + 
	    	  		"a=control:*" + CRLF +
				    "a=range:npt=0-" + CRLF +
				    "a=x-qt-text-nam:AAC Audio, streamed by the Northwind RTSP Media Server" + CRLF + 
		    	  	"a=x-qt-text-inf:file_aac_sync.aac" + CRLF +
		    	  	"m=audio 0 RTP/AVP 96" + CRLF + 
		    	  	"c=IN IP4 0.0.0.0" + CRLF + 
		    	  	"a=rtpmap:96 MPEG4-GENERIC/" + sample_rate + CRLF + 
		    	  	"a=fmtp:96 streamtype=5;profile-level-id=1;mode=AAC-hbr;sizelength=13;indexlength=3;indexdeltalength=3;config=" +
		    	  		config_str + CRLF + 
		    	  	"a=control:track1" + CRLF;
	    	  		
		    	  	// Content-length counts only the bytes of the SDP body, written with the same
		    	  	// encoding.
		    	  	int length_next_header = resp_tosend_describe_1.getBytes().length;
	    	  		
		    	    String resp_tosend_describe =  "RTSP/1.0 200 OK" + CRLF +
				    		"Server: " + Server_STR + CRLF +
				    		"Cseq: " + RTSPSeqNb + CRLF +
				    		"Content-Base: rtsp://127.0.0.0:9990/file_aac_sync.aac" + "/" + CRLF +
				    		"Content-Type: application/sdp" + CRLF +
				    		"Content-length: " + length_next_header + CRLF + CRLF ;

	    	    // The header block ends with an empty line, so the SDP follows directly.
	    	    String response_tosend = resp_tosend_describe + resp_tosend_describe_1; 
	            if ( obj_outstream != null )
	            {
	            	obj_outstream.write( response_tosend.getBytes() );
	            	obj_outstream.flush();
	            }
	      }           
	      //send response message
	      if ( request_type == Req_Rep_Data.SETUP )
	      {
	    	  String resp_tosend_setup = Server_OK + CRLF + 
	    	  		"Cseq: " + RTSPSeqNb + CRLF + 
	    	  		"Date: " + time + CRLF + 
	    	  		"Session: " + Cur_session_ID + CRLF +
	    	  		"Transport: " + "RTP/AVP;unicast;destination=127.0.0.0;source=127.0.0.0;" + RTP_ClientPorts + 
	    	  					";server_port=6970-6971" + CRLF + CRLF;
	          if ( obj_outstream != null )
	          {
	          	obj_outstream.write( resp_tosend_setup.getBytes() );
	          	obj_outstream.flush();
	          }
	      }
	      //send response msg
	      if ( request_type == Req_Rep_Data.PLAY )
	      {
	    	  // seq=3000 is the first value of RTPpacket.seq_counter.
	    	  String resp_tosend_Play = Server_OK + CRLF +
	    	  		"Cseq: " + RTSPSeqNb + CRLF +
	    	  		"Date: " + time + CRLF +
	    	  		"Session: " + Cur_session_ID + CRLF +
	    	  		"RTP-Info: url=rtsp://127.0.0.0/file_aac_sync_now.aac/track1;seq=3000;" + CRLF + CRLF;
	          if ( obj_outstream != null )
	          {
		          	obj_outstream.write( resp_tosend_Play.getBytes() );
		          	obj_outstream.flush();	        	  
	          }
	      }
	      //send response msg
	      if ( request_type == Req_Rep_Data.PAUSE )
	      {
	    	  String resp_tosend_Pause = Server_OK + CRLF +
	    	  		"Cseq: " + RTSPSeqNb + CRLF +
	    	  		"Date: " + time + CRLF +
	    	  		"Session: " + Cur_session_ID + CRLF + CRLF;
	          if ( obj_outstream != null )
	          {
		          	obj_outstream.write( resp_tosend_Pause.getBytes() );
		          	obj_outstream.flush();
	          }
	      }
	
	      //send back response
	      if ( request_type == Req_Rep_Data.TEARDOWN )
	      {
	    	  String resp_tosend_Teardown =  Server_OK + CRLF +
		    		"Server: " + Server_STR + CRLF + 
		    		"Cseq: " + RTSPSeqNb + CRLF + 
		    		"Session: " + Cur_session_ID + CRLF +
		    		"Connection: Close" + CRLF + CRLF;
	          if ( obj_outstream != null )
	          {
		          	obj_outstream.write( resp_tosend_Teardown.getBytes() );
		          	obj_outstream.flush();
	          }
	      }
	  }
	  catch ( Exception e )
	  {
		MyMediaEngine.Log_Exception_Site( e );
	  }
  }
  
	/**
	 * Inner class so run can reach the server. Each run sends one frame on the Timer thread.
	 */
	class
	MyTimerTask extends TimerTask
	{
			public void run()
			{
					action_SendFrame();
			}
	}
}
