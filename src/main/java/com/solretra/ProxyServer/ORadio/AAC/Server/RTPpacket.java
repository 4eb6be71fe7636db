package com.solretra.ProxyServer.ORadio.AAC.Server;

// ==========================================
public class
RTPpacket
{
	
/**
 * Shared by all packets and advanced on each constructor call. Only its low 16 bits reach the
 * header, so 65536 is sent as 0. The PLAY response announces seq=3000 as the start.
 */
static int seq_counter = 3000;
  
  //size of the RTP header:
  static final int HEADER_SIZE = 12; // size of the RTP header in bytes
  /**
   * Two bytes of AU-headers-length plus one 16-bit AU header, matching sizelength=13;indexlength=3
   * in the SDP.
   */
  static final int AU_HEADER_SIZE = 4; // size of the AU header section in bytes
  
  //Fields that compose the RTP header
  int TimeStamp;
  
  //Bitstream of the RTP header
  byte[] header;
  byte[] AU_Header;
  byte[] plyloadHeader;
  int payload_size;
  byte[] payload;

  // Constructors 
  public RTPpacket(int Time, byte[] data, int data_length) 
  {
	  //fill by default header fields:
	  TimeStamp = Time;
	  header = new byte[HEADER_SIZE];
	  AU_Header = new byte[AU_HEADER_SIZE];
		
	  //fill changing (RTP) header fields:
	  header[0] = (byte)0x80; // V - Version 2, P 0
	  header[1] = (byte)0xE0; // M 1, Payload Type 96
	  header[2] = (byte)((seq_counter & 0xff00) >> 8); //Sequence NB
	  header[3] = (byte)(seq_counter  & 0xff); //Sequence NB
	  seq_counter++;
	  header[4] = (byte)((TimeStamp & 0xff000000) >> 24);
	  header[5] = (byte)((TimeStamp & 0x00ff0000) >> 16);
	  header[6] = (byte)((TimeStamp & 0x0000ff00) >> 8);
	  header[7] = (byte)((TimeStamp & 0x000000ff));
	  header[8] = (byte)(0x80); // SSRC
	  header[9] = (byte)(0x00); // SSRC
	  header[10] = (byte)(0x3D); // SSRC
	  header[11] = (byte)(0x3C); // SSRC
	  
	  // Fill Payload Header 
	  payload_size = data_length;
	  payload = new byte[payload_size];
	  AU_Header[0] = (byte)0;  // AU-headers-length in bits (high byte)
	  AU_Header[1] = (byte)(16); // AU-headers-length in bits (low byte)
	  // Frame size as 13 bits, with index 0 in the low 3 bits. Example: 371 bytes gives 0x0B,
	  // 0x98. Sizes from 8192 up do not fit in 13 bits.
	  AU_Header[2] = (byte)( payload_size >> 5);
	  AU_Header[3] = (byte)((payload_size & 0x1F) << 3);

	  //fill payload array of bytes from data (given in parameter of the constructor)
	  for (int i=0; i < payload_size; i++)
	    payload[i] = data[i] ;
  }


  // -------------------
  // getlength: return the total length of the RTP packet
  public int getlength() 
  {
    return( payload_size + HEADER_SIZE + AU_HEADER_SIZE );
  }

  //--------------------------
  //getpacket: returns the packet bitstream
  public byte[] getpacket(int pack_len)
  {
	// pack_len must be at least getlength(), or the copying throws ArrayIndexOutOfBoundsException.
	byte[] packet = new byte[pack_len];
	
	int i = 0; // counter
	
	//construct the packet = header + AU header + payload
    for (i=0; i < HEADER_SIZE; i++)
    {
    	packet[i] = header[i];
    }
    
    for (i=0; i < AU_HEADER_SIZE; i++)
    {
    	packet[i+HEADER_SIZE] = AU_Header[i];
    }
  
    for (i=0; i < payload_size; i++)
    {
    	packet[i + HEADER_SIZE + AU_HEADER_SIZE] = payload[i];
    }


    //return the packet bitstream
    return(packet);
  }

	}
