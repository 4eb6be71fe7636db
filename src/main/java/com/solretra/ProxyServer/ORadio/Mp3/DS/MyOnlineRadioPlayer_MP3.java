/*
 * Connects to an ICY stream over a raw socket, parses its response headers into static fields of
 * MyMediaEngine, then reads the body through InputStreamWrap_MP3 so titles from the metadata
 * blocks are queued. ParseUrls splits the URL into the url, port and url_Extension fields, which
 * PrepareConnectCMD and the socket then use. MakeconnectionandTest runs the whole sequence on the
 * calling thread and returns only after the stream ends or fails. closeMOP shuts the connection
 * and releases the Wi-Fi lock.
 */
package com.solretra.ProxyServer.ORadio.Mp3.DS;

import android.net.wifi.WifiManager;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

public class MyOnlineRadioPlayer_MP3 
{
	
	Socket player_requestSocket;	
	InputStream input_Stream;
	OutputStream out_Stream;
	
	String requestCmd;
	
	/**
	 * Holds one parsed URL. publish copies it into the outer player's fields, falling back to port
	 * 80 when Port is not a number.
	 */
	public class ProperChannel
	{
		public String IpUri;
		public String Port;
		public String KextStr;
		
		
		public  void publish()
		{
			url=IpUri;
			
			try
			{
				port = Integer.parseInt(Port.trim());
			}
			catch(Exception numExp)
			{
				port = 80;//assign default port value 
				MyMediaEngine.Log_Exception_Site(numExp);
			}
			
			url_Extension=KextStr; 
		}
	}
	
	
	  String url_Extension;
	  String url="";
	  int port = 0;
	  
	  final String KSCOKHeader = "ICY 200 OK";
	  final String KSCContentTypeTag = "content-type";
	  final String KSCMimeTypeAudioMpeg = "audio/mpeg";
	  final String KSCMimeTypeAudioAacp = "audio/aacp";
	  final String KSCMimeTypeAudioAac = "audio/aac";
	  final String KSCIcyMetaintTag = "icy-metaint";
	  final String KSCIcyNameTag = "icy-name";
	  final String KSCIcyGenreTag = "icy-genre";
	  final String KSCIcyBrTag = "icy-br";
	  final String KSCIcyUrlTag = "icy-url";
	  
	  
	  public MyOnlineRadioPlayer_MP3()
	  {
		  
	  }
	  
	  public void OnlineRadioExample( String urlStr) 
  	  {
			  
			ParseUrls(urlStr);
  	  }

	  // Splits the url into host, port and path and publishes them to this player.
	  public Vector<ProperChannel> ParseUrls(String Bigurl)
	  {
		 ProperChannel pc=new ProperChannel();
		  if(!Bigurl.endsWith(".pls"))
		  {
			int hostStart=Bigurl.indexOf("http://");
			if(-1==hostStart)
					{
					 	hostStart=0;
					}
			else
				hostStart=("http://").length();
			
			int slashPos = Bigurl.indexOf("/", hostStart);
			if(-1==slashPos)
			{
				slashPos=Bigurl.length();
				pc.KextStr="";
			}
			else if(slashPos+1<Bigurl.length())
			{
				pc.KextStr=Bigurl.substring(slashPos+1,Bigurl.length());
			}
			else 
				pc.KextStr="";
			
			//find if port setted
			int colonPos = Bigurl.indexOf(":", hostStart);
			if(-1==colonPos)
			{
				pc.Port="";
				pc.Port="80";//default port
				pc.IpUri=Bigurl.substring(hostStart,slashPos);
			}
			else
			{						
				pc.Port=Bigurl.substring(colonPos+1,slashPos);
				pc.IpUri=Bigurl.substring(hostStart,colonPos);
			}
			pc.publish();
	   }				

	    return null;
		  
	  }
	 
	  /**
	   * Builds an HTTP/1.0 GET for url_Extension. The icy-metadata:1 header asks the server to
	   * interleave metadata blocks and report their spacing in icy-metaint.
	   */
	  public String PrepareConnectCMD()
	  {
			String iPath="/";
			iPath+=url_Extension;
			
			String HttpRequest_String="GET "+iPath+" HTTP/1.0\r\n";		 
			HttpRequest_String+="User-Agent:AndroidMusicPlayer/1.0\r\n";
			HttpRequest_String+="Accept:*/*\r\n";
			 
			HttpRequest_String+="icy-metadata:1\r\n";
			HttpRequest_String+="\r\n\r\n";
			 
			return 	HttpRequest_String;	
	  }
	
	  StringBuffer sb = new StringBuffer();
	  int ch=0;
	  
	  
	 /**
	  * Creates one reference-counted lock only while Wi-Fi is enabled, and acquires it on each
	  * call once it exists. Failures are ignored, so playback goes on without a lock.
	  */
	 public void get_Wifi_Lock()
	 {
		 try
		 {
			 if (MyMediaEngine.my_Wifi_Lock == null && MyMediaEngine.wifi_ManagerObj!=null &&
					 MyMediaEngine.wifi_ManagerObj.getWifiState() == WifiManager.WIFI_STATE_ENABLED) 
			 {
				 String wifilockname = "stream_wifi";

				 MyMediaEngine.my_Wifi_Lock = MyMediaEngine.wifi_ManagerObj.createWifiLock(wifilockname);
				 MyMediaEngine.my_Wifi_Lock.setReferenceCounted(true);
			 }

			 if (MyMediaEngine.my_Wifi_Lock != null)
			 {
				 MyMediaEngine.my_Wifi_Lock.acquire();
			 }
		 }
		 catch(Exception e)
		 {
			//do nothing 
		 }

	 }

	 public void release_Wifi_Lock()
	 {
		 if (MyMediaEngine.my_Wifi_Lock != null && MyMediaEngine.my_Wifi_Lock.isHeld()) 
		 {
			 MyMediaEngine.my_Wifi_Lock.release();
		 }
	 }
	 
	  public void MakeconnectionandTest(String url_Play)
	  {
		 
		  get_Wifi_Lock();
		  OnlineRadioExample(url_Play);
		  prepare_and_ConnectStream();
	  }
	  
	  
	  /**
	   * The header loop reads one line at a time until the blank line, then hands over to
	   * startREadingAudioStreamForEver, which blocks until the stream ends.
	   */
	  public void prepare_and_ConnectStream()
	  {
			 requestCmd=PrepareConnectCMD(); 

		  try 
			{
				player_requestSocket = new Socket(url,port);
				
				out_Stream=player_requestSocket.getOutputStream();
				input_Stream=player_requestSocket.getInputStream();
			    out_Stream.write(requestCmd.getBytes());
			    out_Stream.write("\r\n".getBytes());
			    out_Stream.flush();
			    
			    	while(true)
			    	{
			    		
			    		try
			    		{
			    			
			    	        sb = new StringBuffer();
			    		
			    	   input_Stream.available();
			    	  
						//read one header line up to '\n'
				    	while ( ((ch = input_Stream.read()) != '\n') && (ch != -1))
				    	{
				    		 sb.append((char)ch);
				    	}
			    		}catch(Exception ex){break;}
			    	
	
			    		
						// The terminating '\n' is kept so each header line ends in "\r\n", which
						// the value extraction and the end-of-headers test rely on.
						sb.append((char)ch);
						String line = sb.toString().toLowerCase();
					 
				    	
				    	if (line.startsWith("ICY 200 OK".toLowerCase())) 
				    	{

						} 
				    	
				    	if (line.startsWith("icy-metaint".toLowerCase())) 
						{
						 
							int endofStrIndex = line.indexOf("\r\n");
							// Example: "icy-metaint:16000\r\n" yields the text between index 12,
							// just past the colon, and the "\r\n", giving 16000. A value that does
							// not parse stores -1.
							String metainvalStr = line.substring(("icy-metaint".length()) + 1,	endofStrIndex);
							try 
							{
								
								String ametainvalStr=metainvalStr.trim();
								int lm_metaInt = Integer.parseInt(ametainvalStr.trim(), 10);
								// Must be set before GetInputStream, because the metadata reader
								// reads it once when constructed.
								MyMediaEngine.setM_metaint(lm_metaInt);							 
							 
							} 
							catch (Exception e1) 
							{
								MyMediaEngine.setM_metaint(-1);
								MyMediaEngine.Log_Exception_Site(e1);
								
								
							}
 

						}
				    	
				    	
				    	if (line.startsWith("icy-name".toLowerCase())) 
						{
 
							int endofStrIndex = line.indexOf("\r\n");							
							 MyMediaEngine.cur_Channel_NAME = line.substring(("icy-name".length()) + 1,	endofStrIndex);  
						}
				    	
				    if (line.startsWith("icy-br".toLowerCase())) 
					{
						 
						int endofStrIndex = line.indexOf("\r\n");							
						 MyMediaEngine.cur_Channel_BITRATE = line.substring(("icy-br".length()) + 1,	endofStrIndex);  
					}
			    	
					if (line.startsWith("icy-url".toLowerCase())) 
					{
						 							
						int endofStrIndex = line.indexOf("\r\n");							
						 MyMediaEngine.cur_Channel_SITEINFOURL = line.substring(("icy-url".length()) + 1,	endofStrIndex);  
					}
						if (line.startsWith("icy-genre".toLowerCase())) 
						{
							 							
							int endofStrIndex = line.indexOf("\r\n");							
							 MyMediaEngine.cur_Channel_GENER = line.substring(("icy-genre".length()) + 1,	endofStrIndex);  
						}
						
						 
				    			// A bare "\r\n" line ends the headers; everything after it is
				    			// audio interleaved with metadata.
				    			if (line.equals("\r\n")) 
				    	    	{	
									startREadingAudioStreamForEver();
									return;
				    	    	}				    							    	

				    	
				    	// A read of -1 means the connection closed before the headers ended.
				    	if(-1==ch)
						break;
			    		
			    	} 
			
		} catch (UnknownHostException e) {

			 
		} catch (IOException ioException) {

			ioException.printStackTrace();

		} catch (Exception ioException2) {

			// On other exceptions the socket and both streams are closed. An IOException is only
			// printed and an unknown host is ignored, and those paths leave them open until
			// closeMOP.
			try {
				if (player_requestSocket != null)
					player_requestSocket.close();
				if (input_Stream != null)
					input_Stream.close();
				if (out_Stream != null)
					out_Stream.close();
				if (player_requestSocket != null)
					player_requestSocket.close();
			} catch (IOException e) {

			}

		 
		}
			
  }
	  
	  /**
	   * Reads the stream beside MediaPlayer, which plays its own connection, so that the wrapper
	   * queues each title; the audio read here is dropped. Returns when the stream ends or when
	   * closeMOP closes it.
	   */
	  public void startREadingAudioStreamForEver()
	  {
		  // GetInputStream wraps input_Stream anew, which also resets m_bandwidth to zero.
		  InputStream audio_Stream = GetInputStream();
		  byte[] audio_Buffer = new byte[4096];
		  try
		  {
			  while (audio_Stream.read(audio_Buffer) != -1)
			  {
			  }
		  }
		  catch (IOException closedEx)
		  {
			  // closed by closeMOP
		  }
	  }
	  
	  public InputStream GetInputStream()
	  {
		  InputStreamWrap_MP3 iswrap=new InputStreamWrap_MP3(input_Stream);
		  return iswrap;
	  }

	  /**
	   * Each field is set to null only after a successful close. The Wi-Fi lock is released once,
	   * and only if held.
	   */
	  public void closeMOP()
	  {
		  if(input_Stream!=null)
			{
			  try {
				input_Stream.close();
				input_Stream=null;
			} catch (IOException e) {
				
			}
			}
			if(out_Stream!=null)
			{
				try {
					out_Stream.close();
					out_Stream=null;
				} catch (IOException e) {
					
				}
			}
			if(player_requestSocket!=null)
			{
				try {
					player_requestSocket.close();
					player_requestSocket=null;
				} catch (IOException e) {
					
				}
			}
			
			release_Wifi_Lock();
	  }
	  
}
