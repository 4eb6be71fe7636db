/*
 * Keeps one shared queue of stream titles, each paired with the audio byte count at which its
 * metadata block arrived. set_Metadata appends to the queue, and get_Metadata pops the head once
 * the player has reached that count.
 */
package com.solretra.ProxyServer.ORadio.Metareder;

import java.util.Vector;

public class myMetadata 
{
	
	 private static myMetadata obj_myMetadataStr=null;
	 String s_title_head="StreamTitle=";
	 String s_url_head="StreamUrl=";
	 
	 public Vector<String> metaData = new Vector<String>();
	 public Vector<Integer> bufferLoc = new Vector<Integer>();
	
	 private myMetadata()
	 {
		 
	 }
	 public static myMetadata get_MetadataStoreObj()
	 {
		 if(obj_myMetadataStr==null)
			 obj_myMetadataStr=new myMetadata();
		 return obj_myMetadataStr;
	 }
	 
	 /**
	  * The title runs from after "StreamTitle=" to one character before "StreamUrl=", so
	  * "StreamTitle='A';StreamUrl='x';" gives "'A'". Without a URL part, the last character is
	  * dropped. If cutting throws, an empty title is still queued.
	  */
	 public void set_Metadata(Integer buf_value,String metadata)
	 {
		if (!metadata.trim().equals("")) 
		{
			String song_name = "";
			try 
			{
				if (metadata.contains(s_title_head) && metadata.contains(s_url_head)) {

					song_name = metadata.substring(
							metadata.indexOf(s_title_head)+ s_title_head.length(),
							metadata.indexOf(s_url_head) - 1);						

				} else if (metadata.contains(s_title_head)) {

					song_name = metadata.substring(
							metadata.indexOf(s_title_head)+ s_title_head.length(),
							metadata.length() - 1);
				}				
			} 
			catch (Exception e)
			{

			}
			
			bufferLoc.add(buf_value); 
			metaData.add(song_name);
		}	
		
	 }	
	
	/**
	 * Returns "" when the queue is empty or its head lies beyond player_buf. At most one entry is
	 * removed per call.
	 */
	public String get_Metadata(int player_buf) 
	{
		String Song="";
		try
		{
			if(bufferLoc!=null && metaData!=null)
			{
				if(bufferLoc!=null && bufferLoc.size()>0 && bufferLoc.elementAt(0)<=player_buf)
				{
					Song=metaData.elementAt(0);
					metaData.remove(0);
					bufferLoc.remove(0);
				}
			}
		}
		catch(Exception e)
		{
			 Song="";
		}
		return Song;
	}
	
	public void clear_Metadata()
	{
		if(bufferLoc!=null && metaData!=null)
		{
			try
			{
				bufferLoc.clear();
				metaData.clear();
			}
			catch(Exception e)
			{
				
			}
		}
	}
}
