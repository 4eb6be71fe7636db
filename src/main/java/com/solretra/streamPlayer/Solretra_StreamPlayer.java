/*
 * Plays a radio stream chosen by an intent and shows its channel data, current title, lyrics and
 * sleep timer. Nearly all state is static, in MyMediaEngine or here, so it outlives any one
 * screen. handle_PlayerIntent only redraws when the same link already plays; otherwise
 * start_NewChannel marks it PREPARING and play_Channel probes the link and prepares a new
 * MediaPlayer on a worker thread. player_Prepared starts playback and the buffer thread, which
 * each second posts the next title and a redraw to the main handler; a new title starts a lyrics
 * fetch on another thread.
 */
package com.solretra.streamPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine.Player_State;
import com.solretra.ORadio.Internals.PhoneManager.MyPhoneCallManager;
import com.solretra.ORadio.Internals.ProbeEngine.Process_Get_Working_URL;
import com.solretra.ORadio.Internals.ProbeEngine.parsingError;
import com.solretra.ORadio.Internals.Reg_Login.DataEngine_Reg_Login;
import com.solretra.ProxyServer.ORadio.AAC.Server.RTSP_Server;
import com.solretra.ProxyServer.ORadio.Metareder.myMetadata;
import com.solretra.ProxyServer.ORadio.Mp3.DS.MyOnlineRadioPlayer_MP3;
import com.solretra.android.radio.cherryrplayer.Radio_Tabs_View;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.streamPlayer.lyrics.GetLyrics;

import java.util.Hashtable;

/**
 * The player screen. Playback state lives in MyMediaEngine, so a new screen for the channel that
 * already plays only shows it; a new channel is probed and played on a new thread. MP3 streams
 * play in MediaPlayer while MyOnlineRadioPlayer_MP3 reads the same stream for its titles; AAC
 * streams play through the RTSP relay on port 9990.
 */
public class Solretra_StreamPlayer extends Activity
{
	private final int DIALOG_SLEEP_TIME = 3001;

	/**
	 * play_Channel starts RTSP_Server before pointing MediaPlayer at this loopback link instead of
	 * the station.
	 */
	static final String AAC_RELAY_URL = "rtsp://127.0.0.1:9990/";

	/* reads the MP3 stream beside MediaPlayer for its titles; null when no MP3 channel plays */
	static MyOnlineRadioPlayer_MP3 obj_Mp3_Reader = null;
	/* the title shown now, as the title queue gave it */
	static String cur_Song = "";
	/* the lyrics shown for cur_Song, null until they are fetched */
	static String lyrics_Shown = null;
	/* minutes left before the sleep timer stops playback, 0 when it is off */
	static int sleep_Minutes_Left = 0;
	/**
	 * The sleep tick now posted and the handler it was posted on; static, so a later screen can
	 * remove a tick that an earlier screen posted.
	 */
	static Runnable sleep_Tick_Pending = null;
	static Handler sleep_Tick_Handler = null;

	/**
	 * Created on the main thread with the activity, so runnables posted from worker threads run on
	 * the main thread.
	 */
	final Handler myPlayerHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_screen);

		// Views are bound before handle_PlayerIntent, which writes to them at once.
		bind_PlayerViews();
		register_CallManager();

		// The player opens the database only when no screen has it open, and closes only that.
		if (MyMediaEngine.obj_DB_ArijaRadio == null)
		{
			MyMediaEngine.open_CompleteDB(this);
			MyMediaEngine.db_Opened_By_Player = true;
		}

		handle_PlayerIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newest intent.
		setIntent(intent);
		handle_PlayerIntent(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes only a database this player opened.
		if (MyMediaEngine.db_Opened_By_Player && MyMediaEngine.obj_DB_ArijaRadio != null)
		{
			MyMediaEngine.obj_DB_ArijaRadio.close();
			MyMediaEngine.obj_DB_ArijaRadio = null;
		}
		MyMediaEngine.db_Opened_By_Player = false;
	}

	/**
	 * Points MyMediaEngine's view fields at this screen, so the threads that outlive a screen
	 * update the one shown now.
	 */
	private void bind_PlayerViews()
	{
		// These are static fields, so each new player screen rebinds them and the threads update
		// this screen's views from now on.
		MyMediaEngine.disp_Channel = (TextView) findViewById(R.id.TV_ChannelName);
		MyMediaEngine.disp_Gener = (TextView) findViewById(R.id.TV_Genre);
		MyMediaEngine.disp_Kbps = (TextView) findViewById(R.id.TV_Bitrate);
		MyMediaEngine.disp_MediaType = (TextView) findViewById(R.id.TV_Mtype);
		MyMediaEngine.text_BufferSize = (TextView) findViewById(R.id.TV_BufferSize);
		MyMediaEngine.disp_PlayerState = (TextView) findViewById(R.id.TV_playerstate);
		MyMediaEngine.disp_SongName = (TextView) findViewById(R.id.TV_currentSong);
		MyMediaEngine.lyricsOfSong = (TextView) findViewById(R.id.TV_LyricsofSong);
		MyMediaEngine.sleepStatustext = (TextView) findViewById(R.id.TextView_sleep);
		MyMediaEngine.play_Pause = (ImageView) findViewById(R.id.IMV_playpause);
		MyMediaEngine.Button_Add_To_Fav = (ImageView) findViewById(R.id.IMV_fav);
		MyMediaEngine.Button_Play_List = (ImageView) findViewById(R.id.IMV_Playlist);
		MyMediaEngine.SleepButton = (ImageView) findViewById(R.id.IMV_sleep);

		MyMediaEngine.play_Pause.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				toggle_PlayStop();
			}
		});
		MyMediaEngine.Button_Add_To_Fav.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				add_ToFavourites();
			}
		});
		MyMediaEngine.Button_Play_List.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent_Tabs = new Intent(getApplication(), Radio_Tabs_View.class);
				intent_Tabs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Ownership passes to the tabs, so this screen's onDestroy after finish() leaves
				// the database open.
				MyMediaEngine.db_Opened_By_Player = false; // the tabs keep the open database and close it
				startActivity(intent_Tabs);
				finish();
			}
		});
		MyMediaEngine.SleepButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showDialog(DIALOG_SLEEP_TIME);
			}
		});
	}

	/**
	 * Registers the call listener once for the whole app; it mutes the music while a call rings.
	 */
	private void register_CallManager()
	{
		// Runs once per process: later screens find myPhCallmgr set and skip it. The services come
		// from the application context, not this activity.
		if (MyMediaEngine.myPhCallmgr == null)
		{
			Context app_Context = getApplicationContext();
			MyMediaEngine.arija_My_AudioManager = (AudioManager) app_Context.getSystemService(Context.AUDIO_SERVICE);
			MyMediaEngine.arija_My_TelephonyManager = (TelephonyManager) app_Context.getSystemService(Context.TELEPHONY_SERVICE);
			MyMediaEngine.myPhCallmgr = new MyPhoneCallManager();
			// getSystemService can return null where there is no telephony service; then no
			// listener is registered, though myPhCallmgr is still set.
			if (MyMediaEngine.arija_My_TelephonyManager != null)
			{
				MyMediaEngine.arija_My_TelephonyManager.listen(MyMediaEngine.myPhCallmgr, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	private void handle_PlayerIntent(Intent arg_intent)
	{
		String url_Play = null;
		Bundle extras_Player = arg_intent.getExtras();
		if (extras_Player != null)
		{
			url_Play = extras_Player.getString(MyMediaEngine.URL_PLAY);
			// Callers that leave a value out have set cur_* themselves.
			if (extras_Player.getString(MyMediaEngine.URL_INFO) != null)
				MyMediaEngine.cur_Info = extras_Player.getString(MyMediaEngine.URL_INFO);
			if (extras_Player.getString(MyMediaEngine.URL_KBPS) != null)
				MyMediaEngine.cur_KBPS = extras_Player.getString(MyMediaEngine.URL_KBPS);
			if (extras_Player.getString(MyMediaEngine.URL_GENER) != null)
				MyMediaEngine.cur_GENER = extras_Player.getString(MyMediaEngine.URL_GENER);
		}

		// PREPARING counts as playing, so a repeat intent for a link still connecting does not
		// restart it. E.g. X playing: URL X only redraws, URL Y starts Y; X stopped or in error:
		// URL X starts X again.
		boolean now_Playing = (MyMediaEngine.player_state_obj == Player_State.PLAYING)
				|| (MyMediaEngine.player_state_obj == Player_State.PREPARING);
		if (url_Play == null || url_Play.equals("")
				|| (now_Playing && url_Play.equals(MyMediaEngine.container_Url)))
		{
			// Nothing new to play: show what plays now.
			show_ChannelInfo();
			update_PlayerDisplay.run();
			return;
		}
		start_NewChannel(url_Play);
	}

	private void start_NewChannel(final String arg_url)
	{
		// cur_URL and container_Url keep the link asked for; channel_Url later gets the probed
		// working link.
		MyMediaEngine.cur_URL = arg_url;
		MyMediaEngine.container_Url = arg_url;
		// Set before the worker starts, so a repeat intent or a tap on play right now treats the
		// channel as playing.
		MyMediaEngine.player_state_obj = Player_State.PREPARING;
		// The old channel's title and lyrics are dropped before the first redraw.
		cur_Song = "";
		lyrics_Shown = null;
		show_ChannelInfo();
		update_PlayerDisplay.run();

		Runnable play_Channel = new Runnable()
		{
			public void run()
			{
				play_Channel(arg_url);
			}
		};
		new Thread(play_Channel).start();
	}

	/**
	 * Runs on its own thread: stops what plays, probes the link and starts playback of the
	 * working stream.
	 */
	private void play_Channel(String arg_url)
	{
		// stop_Playback leaves the state STOPPED, so PREPARING is set again for the probe.
		stop_Playback();
		MyMediaEngine.player_state_obj = Player_State.PREPARING;

		Process_Get_Working_URL my_urlproc = new Process_Get_Working_URL();
		my_urlproc.set_Url_Value(arg_url);
		// Blocks this worker thread while the link is probed; null or empty means no playable
		// stream.
		String url_Working = my_urlproc.get_Url_Woking();

		if (url_Working == null || url_Working.equals(""))
		{
			MyMediaEngine.player_state_obj = Player_State.ERROR;
			// Only the format reason in parsingError gets its own message; every other failure
			// shows the channel as not working.
			if (parsingError.format_NotSupport.equals(parsingError.parse_Error))
				myPlayerHandler.post(show_FormatNotSupported);
			else
				myPlayerHandler.post(show_ChannelNotWorking);
			return;
		}

		MyMediaEngine.channel_Url = url_Working;
		// The title queue is cleared and the byte count zeroed, so titles are matched from the
		// start of the new stream.
		MyMediaEngine.obj_myMetadata = myMetadata.get_MetadataStoreObj();
		MyMediaEngine.obj_myMetadata.clear_Metadata();
		MyMediaEngine.m_bandwidth = 0;

		try
		{
			MediaPlayer new_Player = new MediaPlayer();
			new_Player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			new_Player.setOnPreparedListener(player_Prepared);
			new_Player.setOnErrorListener(player_Error);
			new_Player.setOnCompletionListener(player_Completed);
			// Published before prepare, so stop_Playback on another thread can stop this player,
			// and its late callbacks can tell it is no longer current.
			MyMediaEngine.mMediaPlayer = new_Player;

			if (MyMediaEngine.Channel_Stream_Type.contains("aac"))
			{
				// The relay reads the AAC stream and serves it over RTSP to MediaPlayer.
				MyMediaEngine.aac_channel_To_Play = url_Working;
				// The relay takes its source from aac_channel_To_Play, so that is set first.
				RTSP_Server.main(null);
				new_Player.setDataSource(AAC_RELAY_URL);
			}
			else
			{
				// A second connection to the same link, used for titles; stop_Playback closes it
				// through obj_Mp3_Reader.
				final MyOnlineRadioPlayer_MP3 mp3_Reader = new MyOnlineRadioPlayer_MP3();
				obj_Mp3_Reader = mp3_Reader;
				Runnable read_Titles = new Runnable()
				{
					public void run()
					{
						mp3_Reader.MakeconnectionandTest(url_Working);
					}
				};
				new Thread(read_Titles).start();
				new_Player.setDataSource(url_Working);
			}
			// player_Prepared starts playback.
			new_Player.prepare();
		}
		catch (Exception playEx)
		{
			// Any failure here, from the data source, the relay or prepare, tears down what was
			// started and shows the channel as not working.
			MyMediaEngine.Log_Exception_Site(playEx);
			stop_Playback();
			MyMediaEngine.player_state_obj = Player_State.ERROR;
			myPlayerHandler.post(show_ChannelNotWorking);
		}
	}

	final MediaPlayer.OnPreparedListener player_Prepared = new MediaPlayer.OnPreparedListener()
	{
		public void onPrepared(MediaPlayer mp)
		{
			// Callbacks from a player that stop_Playback has already replaced are ignored: if
			// channel A is still preparing when B is chosen, A's late onPrepared does not start A.
			if (mp != MyMediaEngine.mMediaPlayer)
				return;
			mp.start();
			MyMediaEngine.player_state_obj = Player_State.PLAYING;

			// The visit is stored under container_Url, the link asked for, while the site log
			// below sends channel_Url, the probed link.
			if (MyMediaEngine.obj_DB_ArijaRadio != null)
				MyMediaEngine.obj_DB_ArijaRadio.add_ChannelToVisitedDB(MyMediaEngine.cur_Info,
						MyMediaEngine.container_Url, MyMediaEngine.cur_GENER, MyMediaEngine.Channel_Stream_Type);

			if (DataEngine_Reg_Login.LogMsgstoSite)
			{
				// Each value is URI-encoded, so spaces or ampersands in a name stay inside their
				// parameter.
				MyMediaEngine.LogMessage_ToSite(new String[] {
						"devid=" + Uri.encode(DataEngine_Reg_Login.DEVIEC_ID),
						"channel=" + Uri.encode(MyMediaEngine.channel_Url),
						"name=" + Uri.encode(MyMediaEngine.cur_Info) });
			}
			// The title and buffer thread starts only once playback has begun.
			start_BufferUpdate();
			update_PlayerDisplay.run();
		}
	};

	final MediaPlayer.OnErrorListener player_Error = new MediaPlayer.OnErrorListener()
	{
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			if (mp == MyMediaEngine.mMediaPlayer)
			{
				stop_Playback();
				MyMediaEngine.player_state_obj = Player_State.ERROR;
				show_ChannelNotWorking.run();
			}
			// Returning true marks the error handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}
	};

	final MediaPlayer.OnCompletionListener player_Completed = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mp)
		{
			if (mp == MyMediaEngine.mMediaPlayer)
			{
				stop_Playback();
				MyMediaEngine.player_state_obj = Player_State.COMPLETED;
				update_PlayerDisplay.run();
			}
		}
	};

	/**
	 * Stops MediaPlayer, the MP3 reader, the relay's stream and the display thread. Any thread
	 * may call it.
	 */
	static void stop_Playback()
	{
		// Clearing the flag ends the buffer thread's loop after its current second.
		MyMediaEngine.start_BufferThread = false;
		if (MyMediaEngine.mMediaPlayer != null)
		{
			MediaPlayer old_Player = MyMediaEngine.mMediaPlayer;
			// The shared field is cleared before stop and release, so callbacks and other threads
			// stop treating the old player as current.
			MyMediaEngine.mMediaPlayer = null;
			try
			{
				// stop throws in some player states, such as after setDataSource but before
				// prepare; release still runs.
				old_Player.stop();
			}
			catch (Exception stopEx)
			{
			}
			old_Player.release();
		}
		if (obj_Mp3_Reader != null)
		{
			obj_Mp3_Reader.closeMOP();
			obj_Mp3_Reader = null;
		}
		if (MyMediaEngine.obj_AudeoStream != null)
		{
			MyMediaEngine.obj_AudeoStream.Close_AudioStream();
			MyMediaEngine.obj_AudeoStream = null;
		}
		MyMediaEngine.player_state_obj = Player_State.STOPPED;
	}

	private void toggle_PlayStop()
	{
		// Stops while playing or connecting, otherwise replays the last link; an empty
		// container_Url leaves nothing to replay.
		if (MyMediaEngine.player_state_obj == Player_State.PLAYING
				|| MyMediaEngine.player_state_obj == Player_State.PREPARING)
		{
			stop_Playback();
			update_PlayerDisplay.run();
		}
		else if (!MyMediaEngine.container_Url.equals(""))
		{
			start_NewChannel(MyMediaEngine.container_Url);
		}
	}

	private void add_ToFavourites()
	{
		// The favourite is stored under the link asked for, with the current name, genre and
		// stream type.
		if (MyMediaEngine.obj_DB_ArijaRadio != null && !MyMediaEngine.container_Url.equals(""))
		{
			MyMediaEngine.obj_DB_ArijaRadio.add_ChannelToFavourite(MyMediaEngine.cur_Info,
					MyMediaEngine.container_Url, MyMediaEngine.cur_GENER, MyMediaEngine.Channel_Stream_Type);
			Toast.makeText(this, R.string.player_fav_Added, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * While start_BufferThread holds, refreshes the display every second and takes the next title
	 * that the queue gives for the bytes received so far.
	 */
	private void start_BufferUpdate()
	{
		// Set before the alive check: a thread still running from before sees the flag true again
		// and keeps looping, so no second thread is started.
		MyMediaEngine.start_BufferThread = true;
		if (MyMediaEngine.BufferUpadateThread != null && MyMediaEngine.BufferUpadateThread.isAlive())
			return;

		Runnable buffer_Update = new Runnable()
		{
			public void run()
			{
				while (MyMediaEngine.start_BufferThread)
				{
					String song = "";
					if (MyMediaEngine.obj_myMetadata != null)
						song = MyMediaEngine.obj_myMetadata.get_Metadata(MyMediaEngine.m_bandwidth);
					final String next_Song = song;
					myPlayerHandler.post(new Runnable()
					{
						public void run()
						{
							// Only a new non-empty title replaces cur_Song and starts a lyrics
							// fetch; the display is redrawn on every tick.
							if (!next_Song.equals("") && !next_Song.equals(cur_Song))
							{
								cur_Song = next_Song;
								lyrics_Shown = null;
								fetch_Lyrics(next_Song);
							}
							update_PlayerDisplay.run();
						}
					});
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
			}
		};
		MyMediaEngine.BufferUpadateThread = new Thread(buffer_Update);
		MyMediaEngine.BufferUpadateThread.start();
	}

	/**
	 * Fetches the lyrics of a title off the main thread from the first lyrics server, and shows
	 * them if the title is still the one shown.
	 */
	private void fetch_Lyrics(final String arg_song)
	{
		Runnable get_Lyrics = new Runnable()
		{
			public void run()
			{
				String lyrics_Text = null;
				Hashtable<String, String> lyric_Servers = DataEngine_Reg_Login.lyricServerlst;
				// Only the server under location_0 is asked; without it the lyrics show
				// player_no_Lyrics.
				if (lyric_Servers != null && lyric_Servers.get("location_0") != null)
				{
					Hashtable<String, String> lyric_Details = new GetLyrics().getLyricOfSong(lyric_Servers.get("location_0"), arg_song);
					if (lyric_Details != null)
						lyrics_Text = lyric_Details.get("lyrics");
				}
				final String lyrics_Found = (lyrics_Text != null && !lyrics_Text.trim().equals("")) ? lyrics_Text
						: getString(R.string.player_no_Lyrics);
				myPlayerHandler.post(new Runnable()
				{
					public void run()
					{
						// Lyrics that arrive after the title has changed are dropped.
						if (arg_song.equals(cur_Song))
						{
							lyrics_Shown = lyrics_Found;
							update_PlayerDisplay.run();
						}
					}
				});
			}
		};
		new Thread(get_Lyrics).start();
	}

	private void show_ChannelInfo()
	{
		MyMediaEngine.disp_Channel.setText(MyMediaEngine.cur_Info);
		MyMediaEngine.disp_Gener.setText(getString(R.string.player_genre_Format, MyMediaEngine.cur_GENER));
		MyMediaEngine.disp_Kbps.setText(getString(R.string.player_bitrate_Format, MyMediaEngine.cur_KBPS));
	}

	/* the title as the queue gives it, "'Artist - Title'", without its quotes */
	static String song_ToShow(String arg_song)
	{
		// E.g. "'Artist - Song'" gives "Artist - Song"; a lone "'" is kept, since stripping needs
		// at least two characters.
		String song = arg_song.trim();
		if (song.length() > 1 && song.startsWith("'") && song.endsWith("'"))
			song = song.substring(1, song.length() - 1);
		return song;
	}

	final Runnable update_PlayerDisplay = new Runnable()
	{
		public void run()
		{
			int state_Text;
			boolean playing = false;
			switch (MyMediaEngine.player_state_obj)
			{
			case PLAYING:
				state_Text = R.string.player_state_Playing;
				playing = true;
				break;
			case PREPARING:
			// Both read as connecting and show the stop button, as PLAYING does.
			case PREPARED:
				state_Text = R.string.player_state_Connecting;
				playing = true;
				break;
			case ERROR:
				state_Text = R.string.player_state_Error;
				break;
			case COMPLETED:
				state_Text = R.string.player_state_Ended;
				break;
			default:
				state_Text = R.string.player_state_Stopped;
				break;
			}
			// Without bound views nothing is drawn.
			if (MyMediaEngine.disp_PlayerState == null)
				return;
			MyMediaEngine.disp_PlayerState.setText(state_Text);
			MyMediaEngine.play_Pause.setImageResource(playing ? R.drawable.my_stopbutton : R.drawable.my_playbutton);
			MyMediaEngine.disp_MediaType.setText(getString(R.string.player_type_Format, MyMediaEngine.Channel_Stream_Type));
			// Integer division in KB: 5000 bytes shows as 4.
			MyMediaEngine.text_BufferSize.setText(getString(R.string.player_buffer_Format, MyMediaEngine.m_bandwidth / 1024));
			MyMediaEngine.disp_SongName.setText(song_ToShow(cur_Song));
			MyMediaEngine.lyricsOfSong.setText((lyrics_Shown != null) ? lyrics_Shown : "");
			show_SleepState();
		}
	};

	final Runnable show_ChannelNotWorking = new Runnable()
	{
		public void run()
		{
			update_PlayerDisplay.run();
			Toast.makeText(Solretra_StreamPlayer.this, R.string.Channel_NotWorking, Toast.LENGTH_LONG).show();
		}
	};

	final Runnable show_FormatNotSupported = new Runnable()
	{
		public void run()
		{
			update_PlayerDisplay.run();
			Toast.makeText(Solretra_StreamPlayer.this, R.string.player_format_NotSupported, Toast.LENGTH_LONG).show();
		}
	};

	// ////////////////////// SLEEP TIMER ////////////////////////

	/**
	 * Counts the minutes down on the main thread; at zero it stops playback.
	 */
	private void start_SleepTimer(int arg_minutes)
	{
		// A tick posted by an earlier screen sits on that screen's handler, so it is removed
		// through the stored handler.
		if (sleep_Tick_Pending != null)
			sleep_Tick_Handler.removeCallbacks(sleep_Tick_Pending);
		sleep_Minutes_Left = arg_minutes;
		sleep_Tick_Pending = null;
		MyMediaEngine.sleepStatustext.setText("");
		MyMediaEngine.SleepButton.setSelected(false);
		// Zero or fewer minutes only turns the timer off.
		if (arg_minutes > 0)
		{
			sleep_Tick_Pending = sleep_Tick;
			sleep_Tick_Handler = myPlayerHandler;
			myPlayerHandler.postDelayed(sleep_Tick, 60 * 1000);
		}
		show_SleepState();
	}

	final Runnable sleep_Tick = new Runnable()
	{
		public void run()
		{
			// E.g. 3 minutes: the first two ticks bring it to 2 and then 1; the third, three
			// minutes after the start, stops playback.
			sleep_Minutes_Left--;
			if (sleep_Minutes_Left > 0)
			{
				myPlayerHandler.postDelayed(sleep_Tick, 60 * 1000);
				show_SleepState();
				return;
			}
			// Cleared first, so show_SleepState, run through update_PlayerDisplay, no longer shows
			// the countdown.
			sleep_Tick_Pending = null;
			stop_Playback();
			update_PlayerDisplay.run();
			if (MyMediaEngine.sleepStatustext != null)
			{
				MyMediaEngine.sleepStatustext.setText(R.string.player_sleep_Done);
				MyMediaEngine.SleepButton.setSelected(false);
			}
		}
	};

	private void show_SleepState()
	{
		// The countdown shows only while a tick is pending.
		if (MyMediaEngine.sleepStatustext == null || sleep_Tick_Pending == null)
			return;
		MyMediaEngine.sleepStatustext.setText(getString(R.string.player_sleep_Status, sleep_Minutes_Left));
		MyMediaEngine.SleepButton.setSelected(true);
	}

	@Override
	protected Dialog onCreateDialog(int dialogID)
	{
		switch (dialogID)
		{
		case DIALOG_SLEEP_TIME:
		{
			final View sleep_View = getLayoutInflater().inflate(R.layout.sleep_timedialog, null);
			return new AlertDialog.Builder(this)
					.setTitle(R.string.player_sleep_Title)
					.setView(sleep_View)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// The text is trimmed before parsing; empty or non-number input only
							// shows a toast and leaves any running timer as it was.
							EditText sleep_Minutes = (EditText) sleep_View.findViewById(R.id.EditText_sleeptime);
							try
							{
								start_SleepTimer(Integer.parseInt(sleep_Minutes.getText().toString().trim()));
							}
							catch (NumberFormatException numEx)
							{
								Toast.makeText(Solretra_StreamPlayer.this, R.string.player_sleep_BadMinutes, Toast.LENGTH_SHORT).show();
							}
						}
					}).create();
		}
		default:
			return null;
		}
	}
}
