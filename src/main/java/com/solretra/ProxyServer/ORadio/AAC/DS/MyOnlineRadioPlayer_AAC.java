package com.solretra.ProxyServer.ORadio.AAC.DS;

import android.net.wifi.WifiManager;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;

/**
 * Opens a raw TCP connection to a Shoutcast/Icecast style stream, sends an HTTP/1.0 GET with
 * icy-metadata:1, reads the response header line by line into MyMediaEngine, and leaves
 * input_Stream positioned at the first audio byte.
 */
public class MyOnlineRadioPlayer_AAC 
{	
	 String url = "";
	 int port = 0;
	 String url_Extension;
	 StringBuffer lineBuffer= new StringBuffer();
	 int currentChar = 0;
	
	 InputStream input_Stream;
	 OutputStream out_Stream;
	 Socket player_requestSocket;
	 String   connectCommand ;
	 
	
	 final String 	KSCOKHeader		=  "ICY 200 OK";
	 final String 	KSCContentTypeTag	= "content-type";
	 final String 	KSCMimeTypeAudioMpeg	= "audio/mpeg";
	 final String 	KSCMimeTypeAudioAacp	= "audio/aacp";
	 final String 	KSCMimeTypeAudioAac	= "audio/aac";
	 final String	KSCIcyMetaintTag	= "icy-metaint";
	 final String 	KSCIcyNameTag		= "icy-name";
	 final String 	KSCIcyGenreTag 		= "icy-genre";
	 final String 	KSCIcyBrTag 		= "icy-br";
	 final String 	KSCIcyUrlTag 		= "icy-url";
	 /**
	  * Timeout in milliseconds of the TCP connect and of the header reads. The audio after the
	  * header is read without one.
	  */
	 final int      SOCKET_TIMEOUT          =  5000 ;
	 
	 public MyOnlineRadioPlayer_AAC(){
		  	 
	 }
	 
	 /**
	 	 * Online Radio Examples:- 
	 	 * Input: url of Radio(may contain url parameters separated by &)
	 	 */
	    public boolean OnlineRadioExample(String arg_url)
		{
		  boolean OnlineRadioInitiated = false;

		 OnlineRadioInitiated = ParseUrls(arg_url);
		 	
		
		  return OnlineRadioInitiated;
		}
	    
	    /*
	     * variables related to parse URL's and prepare connection command
	     * 
	     */
	     
		  public class ProperChannel
		     {
		     	public
		     	String KextStr;
		     	public String IpUri;
		     	public String QueryStr;
		     	public String Port;
		     	public void publish()
		     	{
		     		url = IpUri;
		     		try
		     		{
		     			port = Integer.parseInt(Port.trim());
		     		}
		     		catch(Exception numExp)
		     		{
		     			// A missing or non-numeric port falls back to the default HTTP port.
		     			port = 80;
		     			MyMediaEngine.Log_Exception_Site(numExp);
		     		}
		     		        	
		     		// A query is appended only when it is non-empty. For example, path "/live"
		     		// with query "sid=1" gives "/live?sid=1".
		     		url_Extension = KextStr + ((QueryStr != null && QueryStr.length() > 0)? "?"+QueryStr : "");
		     	}
		     }
	     
	     /**
			 * Splits the given stream URL into host, path, query and port and publishes them
			 * for building the connection command.
			 * 
			 */
			public boolean ParseUrls(String Bigurl)
			{
				boolean OnlineRadioInitiated = false; 
				String my_RadioURL = Bigurl; 
				// Rejects null, empty and javascript link strings before any URI parsing.
				if(my_RadioURL != null && !my_RadioURL.contains("window.open") && !my_RadioURL.contains("javascript:void") &&   !my_RadioURL.equals(""))
				{
						OnlineRadioInitiated = true;
						ProperChannel pc = new ProperChannel();
						try
						{
							 URI auri = new URI(my_RadioURL);
					     	 if(auri == null)
					     	 {
					     		 return false;
					     	 }
					    	 else
					    	 {
					     		pc.IpUri =   auri.getHost(); 
					     		pc.KextStr =   auri.getRawPath(); 
					     		pc.QueryStr =   auri.getRawQuery(); 
					     		// URI.getPort() returns -1 when the URL names no port, so 80 is
					     		// used instead.
					     		pc.Port =   (auri.getPort() == -1)? "80" : ((auri.getPort()) + ""); 
					    	 }
						}
						catch(Exception e)
						{ 
							MyMediaEngine.Log_Exception_Site(e);
							return false;
						}
						// Copies host, port and path into the outer fields that PrepareConnectCMD
						// and prepare_and_ConnectStream read.
						pc.publish();				 			
				} 
				return OnlineRadioInitiated;
			}
		
			/**
			 * Creates a Http GET request for the parsed stream URL. Will be used for directly calling 
			 * stream URLs
			 */
			public String PrepareConnectCMD()
			{
				//set host
				String KSCHost = "Host: " + url + "\r\n";
				
				//set path of url
				String iPath = "/";
				// Avoids a double slash when the path already starts with "/". An empty path
				// becomes "/".
				if(url_Extension != null && url_Extension.startsWith("/"))
				{	iPath = "";	}
				iPath = iPath + url_Extension;
				
				//preparing GET commands
				String HttpRequest_String = "GET " + iPath + " HTTP/1.0" + "\r\n";
						HttpRequest_String = HttpRequest_String + KSCHost;
						HttpRequest_String = HttpRequest_String + "User-Agent:AndroidMusicPlayer/1.0" +"\r\n"; 
						HttpRequest_String = HttpRequest_String + "Accept:*/*" +"\r\n"; 
						HttpRequest_String = HttpRequest_String + "icy-metadata:1" + "\r\n";
						// The header block is closed here, and prepare_and_ConnectStream writes
						// one more CRLF after it.
						HttpRequest_String = HttpRequest_String + "\r\n\r\n";
				return HttpRequest_String;
			}
			
			public void get_Wifi_Lock() 
			{
				try
		  		{
					if(MyMediaEngine.my_Wifi_Lock == null   && MyMediaEngine.wifi_ManagerObj != null && MyMediaEngine.wifi_ManagerObj.getWifiState()==WifiManager.WIFI_STATE_ENABLED)
					{
						String wifilockname = "arija_wifi";
						MyMediaEngine.my_Wifi_Lock = MyMediaEngine.wifi_ManagerObj.createWifiLock( wifilockname);
						// Reference counted, so every acquire needs its own release. A single
						// release_Wifi_Lock call undoes one acquire.
						MyMediaEngine.my_Wifi_Lock.setReferenceCounted(true);
					}
		  				if(MyMediaEngine.my_Wifi_Lock != null )
		  				{
		  					MyMediaEngine.my_Wifi_Lock.acquire();
		  				}
		  		}
		  		catch(Exception prepEx)
		  		{
		  			
		  		}
			}
			public void release_Wifi_Lock()
			{
				if(MyMediaEngine.my_Wifi_Lock != null && MyMediaEngine.my_Wifi_Lock.isHeld())
				{
					MyMediaEngine.my_Wifi_Lock.release();
				}
			}
			
			/**
			 * Method will be called by media engine to open connection using passed url. 
			 * Returns true if URL can be played <true> or not to be played <false>
			 */
			public boolean MakeconnectionandTest(String url_Play)
			{
				boolean canPlay = true;
				// The lock is taken before parsing, so every early exit below must release it.
				get_Wifi_Lock();//get wifi lock first
				//parse urls and return true or false
				canPlay = OnlineRadioExample(url_Play);
				if(canPlay == false)
				{ 
					release_Wifi_Lock();
					return canPlay;
				}
							
				
				//TCP connect to host and port
				canPlay = prepare_and_ConnectStream();
				return canPlay;
			}
			/**
			 * Makes Connection with remote Host and prepare for accessing Stream
			 * 
			 */
			public boolean prepare_and_ConnectStream()
			{
				boolean canPlay = true;//assume by default that we can play. will be modified on several situations if unable to play.
				// Reset before reading headers, so a server that sends no icy-metaint header
				// leaves the value at -1.
				MyMediaEngine.ResetM_metaint(-1);
				connectCommand   =	PrepareConnectCMD() ; 
				
				/*1)TCP Connect to Server*/
				try
				{
					InetSocketAddress myAddRess = new InetSocketAddress(url,port);
					player_requestSocket = new Socket();
					
					/*Set timeout of socket connection*/
					try
					{
						player_requestSocket.connect(myAddRess,SOCKET_TIMEOUT);
					}
					catch(SocketTimeoutException SE)
					{
						MyMediaEngine.Log_Exception_Site(SE);
						player_requestSocket.close();
						player_requestSocket = null;
						canPlay = false;
						return canPlay;
					}
					
					if(player_requestSocket == null)
					{
						canPlay = false;
					}
					else
					{
						/*2)Get streams*/
						out_Stream = player_requestSocket.getOutputStream();
						input_Stream = player_requestSocket.getInputStream();
						
						/*3)Send Http GET Command*/
						out_Stream.write(connectCommand.getBytes());
						out_Stream.write(("\r\n").getBytes());
						out_Stream.flush();
						
						/*4) Read all meta data header sent by server*/
						player_requestSocket.setSoTimeout(SOCKET_TIMEOUT);
						while(true)
						{
							try
							{
								lineBuffer= new StringBuffer();
								input_Stream.available();
							// Reads one byte at a time up to '\n' so that no byte past the header
							// is consumed. Any over-read would be lost from the audio stream.
							while ((currentChar = input_Stream.read()) != '\n')
							   {
							     if (currentChar == -1) { break; }
							     lineBuffer.append((char) currentChar);
							   }
							}
							catch(Exception readEx)
							{
								MyMediaEngine.Log_Exception_Site(readEx);
								canPlay = false;
								break;
							}
							
								  // The terminating '\n' is kept, so each complete line ends in
								  // "\r\n" and a blank line is exactly "\r\n".
								  lineBuffer.append((char)currentChar);
								  String line = lineBuffer.toString();
								  // Lowercased for case-insensitive tag matching. The values
								  // stored below are therefore lowercase too.
								  line = line.toLowerCase();
								  /**
								    * handle OK packets if necessary
									*/
								  if(line.startsWith(KSCOKHeader.toLowerCase()))
								  {
								    /**
								     *OK header found
									 */
								  }
								  if(line.startsWith(KSCIcyNameTag.toLowerCase()))
								  {
								  	// The value starts one character after the tag to skip the
								  	// ':'. For example, "icy-br:128\r\n" gives tag length 6, so
								  	// the substring runs from 7 up to the "\r\n", which yields
								  	// "128".
								  	int endofStrIndex = line.indexOf("\r\n");
									MyMediaEngine.cur_Channel_NAME = line.substring(KSCIcyNameTag.length()+1, endofStrIndex);
								  }
								  if(line.startsWith(KSCIcyBrTag.toLowerCase()))
								  {
								  	int endofStrIndex = line.indexOf("\r\n");
									MyMediaEngine.cur_Channel_BITRATE = line.substring(KSCIcyBrTag.length()+1, endofStrIndex);
								  }
								  if(line.startsWith(KSCIcyUrlTag.toLowerCase()))
								  {
								  	int endofStrIndex = line.indexOf("\r\n");
									MyMediaEngine.cur_Channel_SITEINFOURL = line.substring(KSCIcyUrlTag.length()+1, endofStrIndex);
								  }
	
								  if(line.startsWith(KSCIcyGenreTag.toLowerCase()))
								  {
								  	int endofStrIndex = line.indexOf("\r\n");
									MyMediaEngine.cur_Channel_GENER = line.substring(KSCIcyGenreTag.length()+1, endofStrIndex);
								  }
								  if(line.startsWith(KSCIcyMetaintTag.toLowerCase()))
									{
										int endofStrIndex = line.indexOf("\r\n");
										String metainvalStr = line.substring(KSCIcyMetaintTag.length()+1, endofStrIndex);
										try
										{
										  		String ametainvalStr = metainvalStr.trim();
										  		// The metadata interval is the byte count between
										  		// inline metadata blocks. An unparsable value resets
										  		// it to -1.
										  		int lm_metaInt = Integer.parseInt(ametainvalStr.trim(), 10);
										  		MyMediaEngine.setM_metaint(lm_metaInt);
										}
										catch(Exception parseEx)
										{
											MyMediaEngine.Log_Exception_Site(parseEx);
											MyMediaEngine.setM_metaint(-1);
										}
									}
								
								// A bare CRLF ends the HTTP header. The socket is now at the start
								// of the stream body.
								if(line.equals("\r\n"))
								 {
								    /**
									 * (header finished exit from here)
									 */
								   player_requestSocket.setSoTimeout(0);
								   break;
								 }
								else
								{
									// End of stream before the blank line means the header was
									// never completed, so the stream is refused.
									if(currentChar == -1)
									{
									    /**
									     * client received unexpected header and disconnected by server/proxy
										 */
										 canPlay = false;
										 break;    
									}
								}
						}//end of while-true
				}
			} 
				catch(UnknownHostException hostEx)
				{  												    
					MyMediaEngine.Log_Exception_Site(hostEx);
					canPlay = false;
				}
				catch(IOException ioEx)
				{
					MyMediaEngine.Log_Exception_Site(ioEx);
					canPlay = false;
				}
				catch(Exception startEx)
				{
					/*
					 * Unexpected failure while connecting or reading the header:
					 * close streams and socket so nothing is leaked.
					 */
					canPlay = false;
					try
					{
						if(player_requestSocket != null)
							player_requestSocket.close();
						if(input_Stream != null)
							input_Stream.close();
						if(out_Stream != null)
							out_Stream.close();
						if(player_requestSocket != null)
							player_requestSocket.close();
					}
					catch(IOException endEx)
					{
						MyMediaEngine.Log_Exception_Site(startEx);
					}
				} 
				return canPlay;
			}
			public InputStream GetInputStream()
			{
				// A new wrapper is built on each call around the same socket stream.
				InputStreamWrap_AAC iswrap = new InputStreamWrap_AAC(input_Stream);
				return iswrap;
			}
			/**
			 * Closes the streams and then the socket, and clears each field, so a later closeMOP
			 * is a no-op. Finally it drops one Wi-Fi lock hold.
			 */
			public void closeMOP()
			{
				if(input_Stream != null)
				{
					try
					{
						input_Stream.close();
						input_Stream = null;
					}
					catch(IOException ioEx)
					{  MyMediaEngine.Log_Exception_Site(ioEx);  	}
				}
				if(out_Stream != null)
				{
					try
					{
						out_Stream.close();
						out_Stream = null;
					}
					catch(IOException ioEx)
					{	MyMediaEngine.Log_Exception_Site(ioEx);	}
				}
				if(player_requestSocket != null)
				{
					try
					{
						player_requestSocket.close();
						player_requestSocket = null;
					}
					catch(IOException ioEx)
					{	MyMediaEngine.Log_Exception_Site(ioEx);	 }
					
				}
				release_Wifi_Lock();
			}

}
