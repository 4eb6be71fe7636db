/*
 * Checks how the site's XML replies fill the static server_Response fields of
 * DataEngine_Reg_Login, and what Connect_And_getResult returns for accepted, refused and failed
 * requests. The parser and the requester come from static getters and write shared static fields,
 * so each assertion reads the fields right after its call.
 */
package com.solretra.ORadio.Internals.Reg_Login;

import static org.junit.Assert.assertEquals;

import com.solretra.AppHost;
import com.solretra.ORadio.Internals.Channels_parse_search.data_engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplyRulesTest {

	/**
	 * Joins the eight reply fields with "|" in a fixed order (request, result, code, description,
	 * version, update URL, message, continue), so an empty field shows as nothing between bars.
	 */
	private static String fields() {
		return String.join("|", DataEngine_Reg_Login.server_Response_requestType, DataEngine_Reg_Login.server_Response_result,
				DataEngine_Reg_Login.server_Response_code, DataEngine_Reg_Login.server_Response_description,
				DataEngine_Reg_Login.server_Response_VersionResult, DataEngine_Reg_Login.server_Response_updateURl,
				DataEngine_Reg_Login.server_Response_DisplayMsg, DataEngine_Reg_Login.server_Response_ContinueCtrl);
	}

	@Test
	public void parserFillsTheFieldsFromTheFirstApiresponse() {
		Parse_And_Check_Response parser = Parse_And_Check_Response.get_ResponseParser_Obj();
		// The second apiresponse says ok, but it is the first one's error that lands in the
		// fields.
		parser.check_Response("<r><apiresponse><request> login </request><response result=\"error\"/><code>2</code>"
				+ "<description>No credit</description><version>update</version><url>http://u/</url><pmesg>Pay</pmesg>"
				+ "<continue>1</continue></apiresponse><apiresponse><response result=\"ok\"/></apiresponse></r>");
		assertEquals("login|error|2|No credit|update|http://u/|Pay|1", fields());
		// request, result, code and description are reset; the other four keep what an earlier reply said
		parser.check_Response("<r><apiresponse><response result=\"ok\"/></apiresponse></r>");
		assertEquals("|ok|||update|http://u/|Pay|1", fields());
		// an unreadable reply changes nothing
		parser.check_Response("[playlist]");
		assertEquals("|ok|||update|http://u/|Pay|1", fields());
		// a reply without apiresponse, or without a response element, is no "ok"
		parser.check_Response("<r/>");
		assertEquals("error", DataEngine_Reg_Login.server_Response_result);
		// With an apiresponse but no response element, request and code are still read and result
		// is left empty, unlike the "error" given above for a reply with no apiresponse at all.
		parser.check_Response("<r><apiresponse><request>login</request><code>0</code></apiresponse></r>");
		assertEquals("login||", DataEngine_Reg_Login.server_Response_requestType + "|"
				+ DataEngine_Reg_Login.server_Response_result + "|" + DataEngine_Reg_Login.server_Response_code);
	}

	@Test
	public void connectGivesOkErrorOrExceptionAndNeverAnEarlierOk() {
		AppHost.up();
		Request_And_Get_Response req = Request_And_Get_Response.get_obj_Req_Response();
		String register = DataEngine_Reg_Login.url_Req_Register_URL + "emailid=rules&password=rules";
		// The register request is refused without devid, giving Error.
		assertEquals("Error", req.Connect_And_getResult(register));
		assertEquals("ok", req.Connect_And_getResult(register + "&devid=rules-test"));
		assertEquals("Exception", req.Connect_And_getResult("http://127.0.0.11:1/oradio/login.php?"));
		// ok again right after the Exception shows that the failure does not carry over to the
		// next call.
		assertEquals("ok", req.Connect_And_getResult(register + "&devid=rules-test"));
		// A request expected to fail must give Exception and not the ok left from the call before.
		assertEquals("Exception", req.Connect_And_getResult(data_engine.station_grner + "1001"));
	}
}
