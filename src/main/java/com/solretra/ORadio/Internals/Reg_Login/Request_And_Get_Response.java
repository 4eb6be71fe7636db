/*
 * Sends a GET request to a registration or login URL and hands a non-empty body to the shared
 * Parse_And_Check_Response. It then turns the parsed result into a short status string. One shared
 * instance is returned by get_obj_Req_Response.
 */
package com.solretra.ORadio.Internals.Reg_Login;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class Request_And_Get_Response 
{

	private static Request_And_Get_Response obj_Req_Resp_Server = null;

	/**
	 * Status returned for no body or an unreadable one. The registration code in
	 * Solretra_Universal_Player compares against this literal.
	 */
	String ExceptionInConnection = "Exception";
	
	Parse_And_Check_Response obj_Server_Resp_Parser = null;

	private Request_And_Get_Response() 
	{
		
	}


	public static Request_And_Get_Response get_obj_Req_Response()
	{
		if (obj_Req_Resp_Server == null) 
		{
			obj_Req_Resp_Server = new Request_And_Get_Response();
		}
		return obj_Req_Resp_Server;
	}


	/**
	 * Returns ok for result ok, Error for error, and Exception when nothing usable came back. Any
	 * other result value, such as fail or OK (the comparison is case-sensitive), falls into the
	 * empty branch and returns an empty string.
	 */
	public String Connect_And_getResult(String arg_url_Reg_Login) 
	{
		String result_Response = "";
		DataEngine_Reg_Login.server_Response_result = "";
		String Response_From_Sever = connectToServer_Get_Result(arg_url_Reg_Login);
		obj_Server_Resp_Parser = Parse_And_Check_Response.get_ResponseParser_Obj();
		if ((Response_From_Sever != null) && (!Response_From_Sever.equals(""))) 
		{
			obj_Server_Resp_Parser.check_Response(Response_From_Sever);
		} 
		else 
		{

			result_Response = "Error";
		}

		// The result was cleared above, so no reply or an unreadable one leaves "" here and comes
		// back "Exception", never an earlier call's "ok".
		if (DataEngine_Reg_Login.server_Response_result.equals("ok")) 
		{
			result_Response = "ok";
		} 
		else if (DataEngine_Reg_Login.server_Response_result.equals("error")) 
		{
			result_Response = "Error";
		} 
		else if (!((Response_From_Sever == null) || (DataEngine_Reg_Login.server_Response_result.equals(""))))
		{
		} 
		else 
		{
			result_Response = ExceptionInConnection;
		}

		return result_Response;
	}

	/**
	 * Creates a new client on each call, with 5000 ms connect and read timeouts.
	 * BasicResponseHandler returns the body for a 2xx status and throws for 300 and above. Error
	 * statuses, timeouts and network failures are therefore logged and give null.
	 */
	private String connectToServer_Get_Result(String arg_url_Connect)
	{

		HttpParams my_httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(my_httpParams, 5000);
		HttpConnectionParams.setSoTimeout(my_httpParams, 5000);

		HttpClient my_httpclient = new DefaultHttpClient(my_httpParams);
		String response = null;
		try 
		{
			HttpGet myHttpGet = new HttpGet(arg_url_Connect);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			response = my_httpclient.execute(myHttpGet, responseHandler);
		} 
		catch(Exception e)
		{
			MyMediaEngine.Log_Exception_Site(e);
			response = null;
		} 

		return response;
	}

}
