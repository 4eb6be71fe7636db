/*
 * Collects a request type, subject and description, checks them, and sends them to a remote logger
 * over HTTP on a background thread. The send button runs valid_Filds, which fills the shared
 * fields subj_bug, description_bug, bug_type and Error_value, then builds a query string for
 * send_Error_Message. The worker thread posts Runnables to my_Bug_ReportHandler, and those
 * Runnables show or dismiss the progress dialog, toast Error_value, and finish the activity on
 * success. isActivityAlive stops those UI calls after state is saved or the activity is destroyed.
 */
package com.solretra.ORadio.Internals.DataEngine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solretra.ORadio.Internals.Reg_Login.DataEngine_Reg_Login;
import com.solretra.android.radio.cherryrplayer.ncp.R;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SendRequest_Bug_Fun extends Activity implements TextWatcher {

	/**
	 * Maximum description length in characters; onTextChanged rolls back any edit that pushes the
	 * text past it.
	 */
	int MSG_MAX_SIZE = 310;	
	boolean isActivityAlive = false;
	Button send_Req_Button  = null ;
	Spinner bug_Spinner  = null;
	EditText bug_Subject = null;
	EditText bug_Description = null;
	/**
	 * valid_Filds indexes this array by the selected item id, so position 0 is the placeholder
	 * that fails validation and position 1 is the entry preselected for channel requests.
	 */
	private  String[] bug_Types = {"Select Request Type","Channel Request","Application Crash","Functionality Error","Other Request"};
	private String subj_bug = "";
	private String description_bug = "";
	private String bug_type = "";
	/**
	 * Text for the next toast; whichever step set it last decides what error() or
	 * Completed_MessageSending_Close show.
	 */
	private String Error_value = "";
	private String args_ToSend = "";
	private String work_Prog_err_sending =  "Please wait while sending Report...";
	ProgressDialog workProgress_SendBug;
	final int DIALOG_WORK_PROG_SENDING_BUG = 1818;
	String Request_type = "" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_req_bug);
		isActivityAlive = true;
		Bundle extras_request = getIntent().getExtras();
		if (extras_request!= null){
			Request_type = extras_request.getString("Request_1");
		}	
		bug_Spinner = (Spinner) findViewById(R.id.Spinner_BugType);
		send_Req_Button = (Button) findViewById(R.id.send_bug_Button);
		bug_Subject = (EditText) findViewById(R.id.Sub_EditText);
		bug_Description = (EditText) findViewById(R.id.Description_EditText);
		bug_Description.addTextChangedListener(this);
		ArrayAdapter<String> bug_Types_Adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, bug_Types);
		bug_Types_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bug_Spinner.setAdapter(bug_Types_Adapter);
		
		send_Req_Button.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				if (valid_Filds()){									
					// Each value is URL-encoded and joined as key=value pairs; a description "No
					// sound" is sent as the encoded form of "[" + PACKAGE_VERSION + "]No sound".
					args_ToSend =  "type="+Uri.encode(bug_type)+"&"+"subject="+Uri.encode(subj_bug)+"&"+"summary="+Uri.encode("["+DataEngine_Reg_Login.PACKAGE_VERSION+"]"+description_bug)+"&"+"devid="+Uri.encode(DataEngine_Reg_Login.DEVIEC_ID)+"&"+"emailid="+Uri.encode(DataEngine_Reg_Login.cur_UserEmail);
					// The show is posted before the thread starts, so it sits ahead of the
					// worker's later Cancel post in the same queue and the dismiss cannot run
					// first.
					my_Bug_ReportHandler.post(Show_Progress_Bar_sending);						
					send_Error_Message(args_ToSend);
				}else
				{
					my_Bug_ReportHandler.post(show_Error);
										
				}				
			}
			
		});
		
		// A "Channel" request from the caller preselects "Channel Request" and fills the subject,
		// so the user only writes the description.
		if ((Request_type != null)&& (Request_type.trim().equals("Channel"))){
			bug_Spinner.setSelection(1);
			bug_Subject.setText("Channel Request");
		}
		
	}
	/**
	 * Network work runs on a new thread, because Android does not allow it on the UI thread;
	 * results come back only through my_Bug_ReportHandler.
	 */
	private void send_Error_Message(final String req_args) {
		Runnable sendMsg = new Runnable() {

			@Override
			public void run() {
				if (!DataEngine_Reg_Login.LogMsgstoSite){
					my_Bug_ReportHandler.post(Cancel_Progress_Bar_sending);	
					Error_value = "Thank you for your response.....";
					my_Bug_ReportHandler.post(completed_SendMsg);
				}				
				// valid_Filds clears args_ToSend when a check fails, and an empty string sends
				// nothing.
				if (!req_args.equals("")){
					// The arguments go on the URL itself, so the POST carries them in the query
					// string and has no body.
					String url_ToReq = DataEngine_Reg_Login.url_Error_Msg_Logger_URL+req_args;
					int TIMEOUT_MILLISEC = 10000;
					HttpParams my_httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT_MILLISEC);
					// Both connecting and waiting for data time out after 10 seconds each.
					HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT_MILLISEC);
					HttpClient ErrorMsgClient = new DefaultHttpClient(my_httpParams);
					String responseBody = "";
					try {
						HttpPost myHttpPost = new HttpPost(url_ToReq);
						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						// BasicResponseHandler throws on non-2xx replies; any exception is
						// swallowed and leaves responseBody empty, which leads to the failure
						// branch below.
						responseBody = ErrorMsgClient.execute(myHttpPost,responseHandler);
					} catch (Exception e) {

					}
					ErrorMsgClient.getConnectionManager().shutdown();

					// Only a body of exactly "success", ignoring surrounding whitespace, counts as
					// delivered.
					if (responseBody.trim().equals("success")){
						my_Bug_ReportHandler.post(Cancel_Progress_Bar_sending);	
						Error_value = "Thank you for your response.....";
						my_Bug_ReportHandler.post(completed_SendMsg);
					}else{
						my_Bug_ReportHandler.post(Cancel_Progress_Bar_sending);	
						Error_value = "Sorry for inconvenience...\nMesage Sending failed \nPlease try again...";
						my_Bug_ReportHandler.post(show_Error);
					}	
				}	
			}
		};
		new Thread(sendMsg).start();

	}
	
	/**
	 * Checks the rules in order and stops at the first failure, so a 31-character subject reports
	 * the length error even if the description is also empty.
	 */
	private boolean valid_Filds(){
		boolean valid = true;	
		subj_bug = bug_Subject.getText().toString().trim();
		description_bug = bug_Description.getText().toString().trim();
		// For an ArrayAdapter the item id equals the position, so this picks the label shown in
		// the spinner.
		bug_type = bug_Types[(int) bug_Spinner.getSelectedItemId()];
		
		if (subj_bug.length()>30){
			Error_value = "Subject max length 30 charecters";
			args_ToSend = "";
			valid = false;
		}else if (subj_bug.equals("")){
			Error_value = "Subject Field must not empty";
			args_ToSend = "";
			valid = false;
		}else if (bug_Spinner.getSelectedItemId() == 0){
			Error_value = "Please select Request Type";
			args_ToSend = "";
			valid = false;
		}else if (description_bug.equals("")){
			Error_value = "Description Field must not empty";
			args_ToSend = "";
			valid = false;
		}	
		return valid;
	}
	private Runnable show_Error = new Runnable() {
		
		@Override
		public void run() {
			error();
		}
	};
	private void error(){	
		if (isActivityAlive){
			Toast.makeText(this, Error_value, Toast.LENGTH_LONG).show();
		}
	}
	private Runnable completed_SendMsg = new Runnable() {
		
		@Override
		public void run() {
			Completed_MessageSending_Close();
		}
	};
	/**
	 * Shows the message only while the activity is live, but finishes the activity in every case.
	 */
	private void Completed_MessageSending_Close(){
		if (isActivityAlive){
			Toast.makeText(this, Error_value, Toast.LENGTH_LONG).show();
		}
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivityAlive = false;
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		// Keeps the pre-edit text for onTextChanged to restore.
		description_bug = s.toString();		
	}
	// Restores the previous text once the description exceeds MSG_MAX_SIZE
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length()>MSG_MAX_SIZE){
			// setText fires this watcher again, and the nested call does nothing as long as the
			// restored text is within the limit. The cursor returns to where the rejected edit
			// began.
			bug_Description.setText(description_bug);
			bug_Description.setSelection(start);
		}		
	}

	private void progress_Show_sending() {
		if (isActivityAlive){
			showDialog(DIALOG_WORK_PROG_SENDING_BUG);
		}
	}

	private void progress_Stop_sending() {
		if (workProgress_SendBug!= null){
			workProgress_SendBug.dismiss();
		}
	}

	private Runnable Show_Progress_Bar_sending = new Runnable() {

		@Override
		public void run() {
			progress_Show_sending();
		}
	};
	private Runnable Cancel_Progress_Bar_sending = new Runnable() {

		@Override
		public void run() {
			progress_Stop_sending();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog_Store = null;
		switch (id) {
		case DIALOG_WORK_PROG_SENDING_BUG:
			// showDialog calls this only the first time for an id and then reuses the dialog, so
			// keeping it here lets progress_Stop_sending dismiss that same instance.
			workProgress_SendBug = new ProgressDialog(this);
	    	workProgress_SendBug.setMessage(work_Prog_err_sending);
	    	workProgress_SendBug.setIndeterminate(true);
	    	workProgress_SendBug.setCancelable(true);
	    	dialog_Store = workProgress_SendBug;
	    	break;
	   
		default:
			dialog_Store = null;
		}
		return dialog_Store;
	}
	/**
	 * Created during construction on the main thread, so Runnables posted from the worker run on
	 * the UI thread.
	 */
	Handler my_Bug_ReportHandler = new Handler();

	@Override
	protected void onResume() {
		super.onResume();
		isActivityAlive = true;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// After state is saved, toasts and dialogs are suppressed until onResume sets the flag
		// again.
		isActivityAlive = false;
	}
	
}
