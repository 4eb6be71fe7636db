/*
 * Wraps a single AAC_Frame source made at construction: getnextframe passes on its next frame, and
 * Close_AudioStream closes that source's connection.
 */
package com.solretra.ProxyServer.ORadio.AAC.Server;

import com.solretra.ProxyServer.ORadio.AAC.DS.AAC_Frame;

// =================================================================
public class
AudioStream
{
	
  //constructor
  public
  AudioStream()
  {
    obj_AAC_FRAME = new AAC_Frame();
  }

  // Closes all streams, allocated memory, variables.
  public void
  Close_AudioStream()
  {
  	if ( obj_AAC_FRAME != null )
  		obj_AAC_FRAME.aac_CloseConnection();
  }

  AAC_Frame obj_AAC_FRAME = null;

  public byte[] getnextframe() throws Exception
  {
   // Stays null when there is no frame source, so callers must handle a null frame.
   byte frame[] = null;
   
   if ( obj_AAC_FRAME != null )
		frame = obj_AAC_FRAME.getNext_AAC_Frame();
    return frame;
  }

}
