/*
 * Parses an XML reply from the registration and login server and copies its values into static
 * fields of DataEngine_Reg_Login, where callers read them once check_Response returns. The single
 * shared instance keeps no per-call state, so every result lives in those statics. Only the first
 * apiresponse element below the document root is read. A missing apiresponse or a missing document
 * marks the result as error, and a failed parse leaves every field untouched.
 */
package com.solretra.ORadio.Internals.Reg_Login;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class Parse_And_Check_Response extends DefaultHandler {

	/**
	 * Shared instance, created by the first call to get_ResponseParser_Obj and reused afterwards.
	 */
	private static Parse_And_Check_Response obj_Response_Parser = null;
	
	SAXParserFactory factory = null;
	SAXParser saxParser = null;
	
	String attrval = new String("");
	String m_CurElemValue = new String("");
	
	final String versionchecker = "devkeychecker";
	final String result = "result";

	private Parse_And_Check_Response() {
	}
	
	
	public static Parse_And_Check_Response get_ResponseParser_Obj()
	{
		if(obj_Response_Parser == null )
		{
			obj_Response_Parser = new Parse_And_Check_Response();
		}
		return obj_Response_Parser;
	}


	
	
	/**
	 * Expects the reply body as a string. A null argument fails in getBytes and is caught below,
	 * so the method returns having written nothing.
	 */
	public void check_Response(String arg_response_val) 
	{
		Document obj_doc = null;
		
		try
		{
			DocumentBuilderFactory doc_build_fact = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from the server response
			try
			{
				doc_build_fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
				doc_build_fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(final ParserConfigurationException e)
			{
				// feature not supported by this parser
			}
			final DocumentBuilder doc_builder = doc_build_fact.newDocumentBuilder();
			// getBytes() encodes with the platform default charset, and the parser then reads
			// those bytes as XML.
			byte[] bytedata = arg_response_val.getBytes();
			InputStream obj_is = new ByteArrayInputStream(bytedata);
			if (obj_is != null) 
			{
				obj_doc = doc_builder.parse(obj_is);
			}
		}
		catch(final IOException e)
		{

			// On any parse failure the method returns before the reset below, so the
			// DataEngine_Reg_Login fields keep whatever the previous call left in them; only the
			// result is cleared, by Connect_And_getResult before it calls here.
			return;
		}
		catch(final ParserConfigurationException e)
		{

			return;
		}
		catch(final SAXException e)
		{

			return;
		}
		catch(final Exception e)
		{
			return;
		}

		
		if(obj_doc != null)
		{
			final Element feed = obj_doc.getDocumentElement();

			
			// getElementsByTagName searches descendants only, so apiresponse must be nested under
			// the root. A root element that is itself named apiresponse is not found, and the
			// result becomes error.
			NodeList obj_nod_list =  feed.getElementsByTagName("apiresponse");
			// Only these four fields are cleared. Version, url, pmesg and continue keep the
			// previous reply's values whenever this reply lacks those tags.
			DataEngine_Reg_Login.server_Response_requestType = "";
			DataEngine_Reg_Login.server_Response_result = "";
			DataEngine_Reg_Login.server_Response_code = "";
			DataEngine_Reg_Login.server_Response_description = "";
			
			if(obj_nod_list!= null && obj_nod_list.getLength() > 0)
			{
				Node el = obj_nod_list.item(0);

				try
				{
	
					NodeList nl =  ((Element)el).getElementsByTagName("request");
					if(nl!= null && nl.getLength() > 0)
					{
						// An empty element has no first child, so getNodeValue is called on null
						// and throws. The catch below takes it, and the later fields stay unread.
						DataEngine_Reg_Login.server_Response_requestType = nl.item(0).getFirstChild().getNodeValue().trim();

					}
					
					nl =  ((Element)el).getElementsByTagName("response");
					// There is no length check here. Without a response element, item(0) is null
					// and getAttribute throws, so code, description and the rest stay as reset or
					// as left before. A response element without the attribute gives an empty
					// result.
					DataEngine_Reg_Login.server_Response_result = ((Element)nl.item(0)).getAttribute("result").trim();
					
					nl =  ((Element)el).getElementsByTagName("code");
					if(nl!= null && nl.getLength() > 0)
					{
						DataEngine_Reg_Login.server_Response_code = nl.item(0).getFirstChild().getNodeValue().trim();
					}
					
					nl =  ((Element)el).getElementsByTagName("description");
					if(nl!= null && nl.getLength() > 0)
					{
						DataEngine_Reg_Login.server_Response_description = nl.item(0).getFirstChild().getNodeValue().trim();
					}
					
					
					
					nl =  ((Element)el).getElementsByTagName("version");
					if(nl!= null && nl.getLength() > 0)
					{
						DataEngine_Reg_Login.server_Response_VersionResult = nl.item(0).getFirstChild().getNodeValue().trim();
					}
					
					nl =  ((Element)el).getElementsByTagName("url");
					if(nl!= null && nl.getLength() > 0)
					{
						DataEngine_Reg_Login.server_Response_updateURl = nl.item(0).getFirstChild().getNodeValue().trim();
					}
					
					nl =  ((Element)el).getElementsByTagName("pmesg");
					if(nl!= null && nl.getLength() > 0)
					{
						DataEngine_Reg_Login.server_Response_DisplayMsg = nl.item(0).getFirstChild().getNodeValue().trim();
					}
					
					nl =  ((Element)el).getElementsByTagName("continue");
					if(nl!= null && nl.getLength() > 0)
					{
						DataEngine_Reg_Login.server_Response_ContinueCtrl = nl.item(0).getFirstChild().getNodeValue().trim();
					}
					
				}
				catch(Exception e)
				{
					// Any failure stops reading at that tag, and fields already set keep their
					// values.
					MyMediaEngine.Log_Exception_Site(e);

				}
				
				

			}
			else
			{
				// Connect_And_getResult turns this error into the string Error.
				DataEngine_Reg_Login.server_Response_result = "error";
				
			}
		
		}
		else
		{
			DataEngine_Reg_Login.server_Response_result = "error";
		}
		


	}

	
}
