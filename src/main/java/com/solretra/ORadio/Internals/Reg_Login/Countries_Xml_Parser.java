/*
 * Reads the name attribute of every country element in the raw XML resource, in document order,
 * into an array. The owner activity, which must be set first, supplies the resources.
 */
package com.solretra.ORadio.Internals.Reg_Login;

import android.app.Activity;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.android.radio.cherryrplayer.ncp.R;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the country names offered at registration from res/raw/all_countries.xml.
 */
public class Countries_Xml_Parser
{

	private Activity owner = null;

	public void set_Owner_Countries_Xml_Parser(Activity arg_owner)
	{
		owner = arg_owner;
	}

	/**
	 * Returns an empty array after reporting the exception when reading or parsing fails; an unset
	 * owner also ends in that branch.
	 */
	public String[] getAll_Countries()
	{
		try
		{
			InputStream obj_is = owner.getResources().openRawResource(R.raw.all_countries);
			NodeList countries = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(obj_is).getElementsByTagName("country");
			String[] names = new String[countries.getLength()];
			for (int i = 0; i < names.length; i++)
			{
				// An element without a name attribute gives an empty string.
				names[i] = ((Element) countries.item(i)).getAttribute("name");
			}
			obj_is.close();
			return names;
		}
		catch (Exception e)
		{
			MyMediaEngine.Log_Exception_Site(e);
			return new String[0];
		}
	}
}
