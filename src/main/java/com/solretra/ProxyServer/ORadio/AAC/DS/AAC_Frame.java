/*
 * Opens an AAC stream and reads frames from it. The constructor connects through
 * MyOnlineRadioPlayer_AAC to MyMediaEngine.channel_Url, then builds an AAC_FrameParser over the
 * input stream whatever the connection result was. Callers check getConnectionState, pull frames
 * with getNext_AAC_Frame, and release both objects with aac_CloseConnection.
 */
package com.solretra.ProxyServer.ORadio.AAC.DS;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

public class AAC_Frame
{
	MyOnlineRadioPlayer_AAC obj_MyOnlineRadio = null;
	String url_ToTest = MyMediaEngine.aac_channel_To_Play;
	AAC_FrameParser obj_aparser = null;
	byte[] AAC_Frame_Data = null;
	boolean ConnectionSuccess = false;
	
	
	public AAC_Frame()
	{
		if( obj_aparser != null )
			obj_aparser.close_AAC_Connections();
		
		obj_MyOnlineRadio = new MyOnlineRadioPlayer_AAC();
		ConnectionSuccess = Initiate_OnlineRadio_Stream_Connection();
		aac_FrameParser();
	}
	
	public boolean getConnectionState()
	{
		return ConnectionSuccess;
	}
	
	private boolean Initiate_OnlineRadio_Stream_Connection()
	{
		boolean connectionsuccess = false;
		connectionsuccess = obj_MyOnlineRadio.MakeconnectionandTest( MyMediaEngine.channel_Url );
		return connectionsuccess;
	}
	
	public void aac_CloseConnection()
	{
		// References are nulled, so calling close again does nothing.
		if( obj_aparser != null )
		{
			obj_aparser.close_AAC_Connections();
			obj_aparser = null;
		}

		
		if( obj_MyOnlineRadio != null )
		{
			obj_MyOnlineRadio.closeMOP();
			obj_MyOnlineRadio = null;
		}
		
		
	}
	
	public int aac_FrameParser()
	{
		// The shared end flag is reset before a new parser is attached.
		MyMediaEngine.Stream_Ended = false;
		
		if( obj_MyOnlineRadio == null )
			return MyMediaEngine.STREAM_ERROR;
		
		obj_aparser = new AAC_FrameParser( obj_MyOnlineRadio.GetInputStream() );
		

		if( ( obj_aparser != null ) && ( MyMediaEngine.Stream_Ended == false ) )
		{
        	// Finds sync, then reads frame info, then takes the last sync position, so the first
        	// frame is ready for getNext_AAC_Frame.
        	obj_aparser.AacSeekSyncWrap();
        	obj_aparser.GetAacFrameInfoWrap();
        	obj_aparser.get_LastSync();
			return MyMediaEngine.STREAM_ERROR;
		}
		else
			return MyMediaEngine.STREAM_ERROR;
	}
	
	
	
	public byte[] getNext_AAC_Frame()
	{
		// After close, this returns the last frame read, or null if none was read.
		if( obj_aparser != null )
			AAC_Frame_Data = obj_aparser.get_Next_AAC_Frame_FromStream();
		return AAC_Frame_Data;
		
	}
	

}
