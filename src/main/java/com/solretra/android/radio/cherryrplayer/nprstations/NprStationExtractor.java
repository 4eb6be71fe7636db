/*
 * Fetches an XML station feed over HTTP GET, builds a DOM tree from it and looks through the
 * station elements for the first url child whose typeId attribute is "10", ignoring case. The text
 * of that url element is appended to the shared static data_engine URL vector. Before fetching,
 * the method replaces eight data_engine vectors, so each call discards earlier results. Failures
 * while fetching or parsing are swallowed and leave the document null, which makes the method
 * return false.
 */
package com.solretra.android.radio.cherryrplayer.nprstations;

import com.solretra.ORadio.Internals.Channels_parse_search.data_engine;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NprStationExtractor {
	
	String url_TO_Parse = "";
	/**
	 * Returns true only once a URL was added.
	 */
	public boolean extract_Station_Url(String arg_Feed_Url){
		 //Defining the XML feed Doc  --  Temp Doc

	   	 Document obj_doc = null;
	   	 
	   	 // These shared lists are reset before the fetch, so code reading data_engine sees empty
	   	 // vectors even when the fetch or parse fails.
	   	 data_engine.NPR_Channel_name = new Vector<String>();
		 data_engine.NPR_Channel_Id = new Vector<String>();
		 data_engine.NPR_Channel_Brate = new Vector<String>();
		 data_engine.NPR_Channel_MType = new Vector<String>();
		 data_engine.NPR_Channel_CT = new Vector<String>();
		 data_engine.NPR_Channel_LC = new Vector<String>();
		 data_engine.NPR_Channel_Genre = new Vector<String>();
		 data_engine.NPR_Channel_URL = new Vector<String>();
		 
		    HttpURLConnection con = null;
		    try {
		            DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		            //Keep external entities out of the remote feed where the parser allows it
		            try {
		            	// Turning these features off stops the parser from loading entities the
		            	// feed declares from outside. A parser that does not know the feature
		            	// names throws, and the build carries on with its defaults.
		            	dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		            	dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		            } catch (ParserConfigurationException unsupported) {
		            	//parser does not support these features
		            }
		            DocumentBuilder docbuilder = dbfactory.newDocumentBuilder();
		            URL url = new URL(arg_Feed_Url);
		            con = (HttpURLConnection) url.openConnection();
		            con.setRequestMethod("GET");
		            con.connect();	            
		            InputStream obj_is = con.getInputStream();
		            
		            if (obj_is != null) {
		            	
						// The whole stream is parsed into memory here, so the tree stays usable
						// after the finally block disconnects.
						obj_doc = docbuilder.parse (obj_is);
						
					}
		    } catch (IOException ioe) {
		    	ioe.printStackTrace();
		    }
		    catch (ParserConfigurationException e){
		    }
			catch (SAXException e) {
			}catch(Exception e){
			}finally{
				if (con != null) {
					con.disconnect();
				}
			}
		    
		            //Prepare an empty node list to call the loop on
		            NodeList obj_nod_list = null;
		            if(obj_doc != null){//checking if the document is parsed properly or not.

		                Element feed = obj_doc.getDocumentElement();
		                // getElementsByTagName matches station elements at any depth, not only the
		                // root's direct children.
		                obj_nod_list = feed.getElementsByTagName("station");//collecting data only of the station elements

		            }
		            
		            // A failed parse or a feed with zero station elements skips straight to
		            // returning false.
		            if (obj_nod_list != null && obj_nod_list.getLength() > 0) {//checking of the document is succesfuly parsed

		                  
		            		try {
			                	NodeList nl = obj_doc.getElementsByTagName("station");
			                	
			                	for (int i = 0; i < nl.getLength(); i++) {
			                		
			                		 Node fn = nl.item(i);
			                		 System.out.println("For loop time:"+i);
			                		 
					                 Element station = (Element) fn;
					                 
					                 NodeList url_List = station.getElementsByTagName("url");
					                 for(int j = 0; j < url_List.getLength(); j++){
					                	 Element url_Element = (Element)url_List.item(j);
					                	 String typeid = url_Element.getAttribute("typeId");
					                	 // Example: if a station's url children carry typeId "1"
					                	 // and then "10", the first is skipped and the second's
					                	 // text is added. The method then returns at once, so
					                	 // later stations are never examined and at most one URL
					                	 // is added per call.
					                	 if(typeid.equalsIgnoreCase("10")){
					                		 // An empty url element has no first child, and the
					                		 // exception this causes is caught below, logged, and
					                		 // ends in false.
					                		 Node fchild = url_Element.getFirstChild();
					                		 String url = fchild.getNodeValue();
					                		 if(data_engine.NPR_Channel_URL!=null){
    			    		                		 data_engine.NPR_Channel_URL.add(url);
    			    		                		 return true;//Means only one url is added
					                		 }
					                	 }
					                 }						                
					                  
			             	}
			               
		            		}catch (Exception ee) {
		            			ee.printStackTrace();	            		
		            		}
		            }
		            // Reached when no url element had typeId 10, or after any failure.
		            return false;
		    }	
}
