package com.solretra.ProxyServer.ORadio.Metareder;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

import java.io.IOException;
import java.io.InputStream;

public class MyMetadataReader
{
	public String m_metaString = "";
	
	int m_OrCurRead = 0;
 	int m_OrLen=0; 
 	
	public MyMetadataReader()
	{
		// The interval comes from the icy-metaint header, read once here, so the headers must be
		// parsed before this reader is built.
		m_OrLen = MyMediaEngine.getM_metaint(); 
 		m_OrCurRead = 0;	
	}
	
	/**
	 * Audio bytes left before the next metadata block, e.g. interval 16000 with 15000 consumed
	 * gives 1000.
	 */
	public int GetSafeReadVal()
	{
		int SafeVal = m_OrLen - m_OrCurRead;
		return SafeVal;
	}
	
	public void AddConsumed(int consumed)
	{
		m_OrCurRead = m_OrCurRead+consumed;
	}

	/**
	 * Called only when the audio interval is used up. It reads one length byte and then that many
	 * 16-byte units of text. A read error is passed on to the caller's read, and at end of stream
	 * nothing is queued.
	 */
	public void processMetaData(InputStream aip) throws IOException
	{
		try
		{
			 
			int  m_MetaCurRead=-1;
			int  m_MetaDataLen=-1;
			byte []b=null;
	   
			// A metadata length of zero is valid too.
			if (m_MetaDataLen<0)
			{
			
				m_metaString = "";
				
				int ilc = 0;
			
				try 
				{
					ilc = aip.read();
				} 
				catch (IOException e1) 
				{
					throw e1;
				}
				
				if (ilc == -1)
					return;
				m_MetaDataLen = ilc;
				
			// calculate length of MetaData
				m_MetaDataLen *= 16;
				
				b = new byte[m_MetaDataLen+1];
			} 	
		   
			m_MetaCurRead = 0;
   		    
			int offset = 0;
			int len = m_MetaDataLen; 
 		
			// Loops because one read may return fewer bytes than asked for.
			while (m_MetaCurRead<m_MetaDataLen)
			{
				int nreadnow=0;
				try 
				{
				    nreadnow = aip.read(b,offset,len);
				} 
				catch (IOException e) 
				{
					throw e;
				}
				
				// end of stream inside the block
				if (nreadnow <= 0)
					return;
				
				m_MetaCurRead = m_MetaCurRead + nreadnow;				
				offset += nreadnow;
				len   -= nreadnow;
			}
			
		
			m_metaString = new String(b,0,m_MetaCurRead);
			
			// Blank blocks are not queued. The title is tied to the audio byte count reached so
			// far.
			if(!m_metaString.trim().equals(""))
				MyMediaEngine.obj_myMetadata.set_Metadata(MyMediaEngine.m_bandwidth,m_metaString.trim());
 
			// Starts counting a new audio interval after the metadata block.
			m_OrCurRead = 0;
	    }
		catch(RuntimeException ex)
		{
		
		}
	}
}
