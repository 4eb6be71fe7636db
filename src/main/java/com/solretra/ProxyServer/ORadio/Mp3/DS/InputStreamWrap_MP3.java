/*
 * Strips ICY metadata blocks out of a source stream so callers get only audio bytes. The reader
 * counts audio bytes since the last block, and bulk reads are capped at the bytes left before the
 * next block. When none are left, processMetaData consumes the block, queues any non-blank title
 * and restarts the count. MyMediaEngine.m_bandwidth totals the audio bytes passed through and
 * serves as each title's queue position.
 */
package com.solretra.ProxyServer.ORadio.Mp3.DS;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ProxyServer.ORadio.Metareder.MyMetadataReader;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamWrap_MP3 extends InputStream 
{
	private InputStream m_InputStream=null;	
	
	
	 MyMetadataReader medataRdr=null;
	 
	 
	 /**
	  * m_bandwidth is reset here, and the reader takes the metaint current at construction, so the
	  * response headers must already be parsed.
	  */
	 public InputStreamWrap_MP3(InputStream source)
	 {
		 if(source!=null)
			 m_InputStream=source;
		 MyMediaEngine.m_bandwidth=0;
		 medataRdr = new MyMetadataReader();
	 }

	 @Override
	 public int read() throws IOException 
	 {
		 int output = -1;
		 
		 if(m_InputStream!=null)
		 {
		
			 // Checked before every byte, because a single byte is all this call consumes.
			 if(medataRdr.GetSafeReadVal() == 0)
			 {
 				 medataRdr.processMetaData(m_InputStream);
			 }
			 
			 output=m_InputStream.read();
			 if(output != -1)
			 {
				 MyMediaEngine.m_bandwidth++;
				 medataRdr.AddConsumed(1);
			 }
		 }
		 
		 return output;
	 }

 	@Override
	public int available() throws IOException 
 	{
 		int output = 0;
 		
 		if(m_InputStream!=null)
 		{
 			output=m_InputStream.available(); 			
 		}
 			 
 		return output;
	}

	@Override
	public void close() throws IOException
 	{
 		if(m_InputStream!=null) 
 		{
 			m_InputStream.close();
 			m_InputStream=null;
 		}	 
	}

	@Override
	public void mark(int readlimit) 
 	{
		if(m_InputStream!=null) 
			m_InputStream.mark(readlimit);
	}

 	@Override
	public boolean markSupported() 
 	{
 		boolean output = false;
 		
 		if(m_InputStream!=null) 
 			output=m_InputStream.markSupported();

 		return output;
	}

 	@Override
	public int read(byte[] b, int offset, int length) throws IOException 
 	{
 		int nread=-1;
 		
 		if(m_InputStream!=null)				
 		{	
 		 int MaxRead=length;

 			if(medataRdr.GetSafeReadVal() == 0)
 			{
 				medataRdr.processMetaData(m_InputStream);
 			}
 			

 			int SafeVal = medataRdr.GetSafeReadVal();
 			
  			// Example: with metaint 16000 and 14000 bytes consumed, SafeVal is 2000, so a
  			// 4096-byte request reads at most 2000. A SafeVal of zero or below leaves the request
  			// unchanged.
  			if(SafeVal < MaxRead)
 			{   
  				if(SafeVal  > 0)
 					MaxRead = SafeVal ;  				 				
 			}
			
 			nread=m_InputStream.read(b,offset,MaxRead);
 			if(nread > 0)
 			{
 				MyMediaEngine.m_bandwidth=MyMediaEngine.m_bandwidth+nread;
 				medataRdr.AddConsumed(nread);
 			}
 		}	

 		return nread;
	}

 	@Override
	public int read(byte[] b) throws IOException 
 	{
 		int nread=-1;
 		
 		if(m_InputStream!=null)				
 		{
 			int MaxRead = b.length;
 			
 			if(medataRdr.GetSafeReadVal() == 0)
 			{
 				medataRdr.processMetaData(m_InputStream);
 			}
 			
 			
 			int SafeVal = medataRdr.GetSafeReadVal();
  			
 			if(SafeVal < MaxRead)
			{
 				if(SafeVal  > 0)
 					MaxRead = SafeVal ;  				
			}
 			
 			nread=m_InputStream.read(b,0,MaxRead);
 			
 			if(nread > 0)
 			{
 				MyMediaEngine.m_bandwidth=MyMediaEngine.m_bandwidth+nread;
 				medataRdr.AddConsumed(nread);
 			}
 		}

 		return nread;
	}

 	@Override
	public synchronized void reset() throws IOException 
 	{
 		if(m_InputStream!=null)
			 m_InputStream.reset();
	}

 	/**
 	 * Skipped bytes are not counted toward the metadata interval or m_bandwidth.
 	 */
 	@Override
	public long skip(long n) throws IOException 
 	{
 		long skipped=0;
		
 		if(m_InputStream!=null)
 			skipped=m_InputStream.skip(n);
		
		return skipped;
	}

}
