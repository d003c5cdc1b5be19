/*
 * Keeps one MINA socket connection to a push-message server and turns its events into calls on
 * registered listeners. Connecting and sending both run on a single background worker thread. A
 * send queued after connect therefore waits until the connection attempt has finished. Most I/O
 * callbacks pack the message into an Android Message Bundle keyed by its type string and post it
 * to a Handler. That Handler unpacks the message and notifies the listeners in list order.
 * Incoming chats and notices are stored in the local database and acknowledged to the server;
 * outgoing chats are stored once written.
 */
package com.qualazo.mpn.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.ClassUser;
import cn.mivanix.android.tool.UserInfo;
import cn.mivanix.android.tool.Util;

import com.qualazo.mpn.nio.constant.MpnConstant;
import com.qualazo.mpn.nio.filter.MessageCodecFactory;
import com.qualazo.mpn.nio.mutual.ActiveMessage;
import com.qualazo.mpn.nio.mutual.ActiveResMessage;
import com.qualazo.mpn.nio.mutual.DeliverChatMessage;
import com.qualazo.mpn.nio.mutual.DeliverChatResMessage;
import com.qualazo.mpn.nio.mutual.DeliverNoticeMessage;
import com.qualazo.mpn.nio.mutual.DeliverNoticeResMessage;
import com.qualazo.mpn.nio.mutual.InitMessage;
import com.qualazo.mpn.nio.mutual.InitResMessage;
import com.qualazo.mpn.nio.mutual.InternalMessage;
import com.qualazo.mpn.nio.mutual.LoginMessage;
import com.qualazo.mpn.nio.mutual.LoginResMessage;
import com.qualazo.mpn.nio.mutual.LogoutMessage;
import com.qualazo.mpn.nio.mutual.LogoutResMessage;
import com.qualazo.mpn.nio.mutual.MinaMessage;
import com.qualazo.mpn.nio.mutual.SubmitChatMessage;
import com.qualazo.mpn.nio.mutual.SubmitChatResMessage;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MpnConnectorManager extends MpnEventHandlerContainer {
	
	/**
	 * Preference keys under which connect saves the server address. getMpnServerHost and
	 * getMpnServerPort read the address back through these keys.
	 */
	public static String MPN_SERVIER_HOST = "MPN_SERVIER_HOST";
	public static String MPN_SERVIER_PORT = "MPN_SERVIER_PORT";
	
	/**
	 * Built once in the constructor and reused for every connect call. Each connect call replaces
	 * connectFuture and session with the newest attempt.
	 */
	private NioSocketConnector connector;
	private ConnectFuture connectFuture;
	private IoSession session;

	/**
	 * A fixed pool of one thread, so connection attempts and writes never overlap and run in the
	 * order they were submitted.
	 */
	private ExecutorService executor;
	/**
	 * Shared instance handed out by getManager and cleared by destroy.
	 */
	static MpnConnectorManager manager;
	/**
	 * Kept sorted by MpnMessageReceiveComparator. That order decides which listener is called
	 * first in every handler below.
	 */
	ArrayList<OnMpnMessageListener> mpnListeners;
	Context context;
	SharedPreferences mpnServerInfo;

	/**
	 * Runs on MINA's I/O threads. Each callback hands its work to a Handler or to send instead of
	 * calling listeners directly.
	 */
	IoHandlerAdapter iohandler = new IoHandlerAdapter() {
		@Override
		public void sessionCreated(IoSession session) throws Exception {
			System.out.println("******************连接MPNS服务器成功:"+session.getLocalAddress());
			// Posts an empty message, so the listeners learn only that a connection exists, not
			// which one.
			sessionCreatedHandler.sendEmptyMessage(0);
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			//3分钟
			session.getConfig().setBothIdleTime(180);
		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			// The close is only forwarded when the closing session's id matches the field. A close
			// from an earlier session that a later connect replaced is therefore ignored.
			System.out.println("******************与MPNS服务器断开连接:"+session.getLocalAddress());
			// 只处理当前session的关闭
			if (MpnConnectorManager.this.session.getId() == session.getId())
				sessionClosedHandler.sendEmptyMessage(0);
		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status)
				throws Exception {
			// Fires after 180 seconds with no reads or writes in either direction. The heartbeat
			// written here resets that timer.
			System.out.println("******************与MPNS服务器连接空闲:"+session.getLocalAddress());
			
			ActiveMessage active = new ActiveMessage();
			active.setTimestamp(System.currentTimeMillis());
			// Goes through the worker queue like any other send. If the session has already
			// dropped, the failure comes back through the sent-failed handler.
			send(active);
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause)
				throws Exception {
			cause.printStackTrace();
			// The Throwable travels in the Bundle as a Serializable under key "e", where
			// createExceptionCaughtHandler reads it.
			Message msg = new Message();
			msg.getData().putSerializable("e", cause);
			exceptionCaughtHandler.sendMessage(msg);
		}

		@Override
		public void messageReceived(IoSession session, Object obj)
				throws Exception {
			// A failure anywhere in this block, such as a cast that does not match the type string
			// or an error while saving, is only printed. In that case nothing is posted and no
			// acknowledgement is sent.
			try{
				if (obj instanceof MinaMessage) {
					MinaMessage minaMessage = (MinaMessage) obj;
					String type = minaMessage.getType();
					
					Message msg = new Message();
					msg.getData().putString("type", type);
					
					// Each known type is cast to its concrete class before it goes into the
					// Bundle. An unknown type posts a message with only "type" set, and listeners
					// then receive null.
					if(type.equals("initRes"))
						msg.getData().putSerializable("message", (InitResMessage)minaMessage);
					else if(type.equals("loginRes"))
						msg.getData().putSerializable("message", (LoginResMessage)minaMessage);
					else if(type.equals("logoutRes"))
						msg.getData().putSerializable("message", (LogoutResMessage)minaMessage);
					else if(type.equals("actRes"))
						msg.getData().putSerializable("message", (ActiveResMessage)minaMessage);
					else if(type.equals("dc")){
						
						DeliverChatMessage deliverChat = (DeliverChatMessage)minaMessage;
						
						// Saving comes before the acknowledgement. If saveChat throws, for example
						// on a non-numeric id, the server gets no OK and the chat is not
						// dispatched.
						saveChat(deliverChat);
						
						msg.getData().putSerializable("message", deliverChat);
						
						//response
						DeliverChatResMessage resMessage= new DeliverChatResMessage();
						resMessage.setResult(MpnConstant.MessageResultOption.OK);
						// The acknowledgement echoes the delivered msgId, so the server can match
						// it to the chat it sent.
						resMessage.setMsgId(deliverChat.getMsgId());
						resMessage.setTimestamp(System.currentTimeMillis());
						send(resMessage);
					}
					else if(type.equals("scRes"))
						msg.getData().putSerializable("message", (SubmitChatResMessage)minaMessage);
					else if(type.equals("dn")){
						
						DeliverNoticeMessage deliverNotice = (DeliverNoticeMessage)minaMessage;
						
						// Same order as for chats: a notice that fails to save is neither
						// acknowledged nor dispatched.
						saveNotice(deliverNotice);
						
						msg.getData().putSerializable("message", deliverNotice);
						
						//response
						DeliverNoticeResMessage resMessage = new DeliverNoticeResMessage();
						resMessage.setResult(MpnConstant.MessageResultOption.OK);
						resMessage.setMsgId(deliverNotice.getMsgId());
						resMessage.setTimestamp(System.currentTimeMillis());
						send(resMessage);
					}
					else if(type.equals("internal"))
						msg.getData().putSerializable("message", (InternalMessage)minaMessage);
					
					MpnConnectorManager.this.messageReceivedHandler.sendMessage(msg);
				}
			}catch(Exception e){e.printStackTrace();}
		}

		@Override
		public void messageSent(IoSession session, Object message)
				throws Exception {
			// Only called by MINA after a write has completed, so listeners hear of success only
			// for messages that actually left.
			MinaMessage minaMessage = (MinaMessage) message;
			String type = minaMessage.getType();
			
			Message msg = new Message();
			msg.getData().putString("type", type);
			
			if(type.equals("init"))
				msg.getData().putSerializable("message", (InitMessage)minaMessage);
			else if(type.equals("login"))
				msg.getData().putSerializable("message", (LoginMessage)minaMessage);
			else if(type.equals("logout"))
				msg.getData().putSerializable("message", (LogoutMessage)minaMessage);
			else if(type.equals("act"))
				msg.getData().putSerializable("message", (ActiveMessage)minaMessage);
			else if(type.equals("dcRes"))
				msg.getData().putSerializable("message", (DeliverChatResMessage)minaMessage);
			else if(type.equals("sc")){
				msg.getData().putSerializable("message", (SubmitChatMessage)minaMessage);
				// An outgoing chat is stored only here, after it was written. A chat that fails to
				// send never reaches the database.
				saveChat((SubmitChatMessage) minaMessage);
			}
			else if(type.equals("dnRes"))
				msg.getData().putSerializable("message", (DeliverNoticeResMessage)minaMessage);
			else if(type.equals("internal"))
				msg.getData().putSerializable("message", (InternalMessage)minaMessage);
			
			MpnConnectorManager.this.messageSentSuccessfulHandler.sendMessage(msg);
		}

	};
	
	private DataBaseHelper mDataBaseHelper;

	private SharedPreferences mDefaultPrefs;
	
	private MpnConnectorManager(Context context) {
		this.context = context;
		// Holds the last logged-in "username". The save methods use it when BaseApplication has no
		// login info.
		mDefaultPrefs = context.getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
		
		
		mpnListeners = new ArrayList<OnMpnMessageListener>();

		executor = Executors.newFixedThreadPool(1);
		
		// mpnServerInfo
		mpnServerInfo = context.getSharedPreferences("MPN_SERVER_INFO", Context.MODE_PRIVATE);

		mDataBaseHelper = new DataBaseHelper(context);
		
		connector = new NioSocketConnector();
		// A connect attempt is given 10 seconds. During that time syncConnection blocks the single
		// worker thread and any queued sends.
		connector.setConnectTimeoutMillis(10000);
		
		//connector配置
		connector.getSessionConfig().setBothIdleTime(180);
		connector.getSessionConfig().setKeepAlive(true);
		
		// Filters run in the order added, so the logger sees raw traffic before the codec turns it
		// into MinaMessage objects.
		connector.getFilterChain().addLast("logger", new LoggingFilter());
		connector.getFilterChain().addLast(
						"codec",new ProtocolCodecFilter(new MessageCodecFactory()));
		connector.setHandler(iohandler);
	}

	/**
	 * Lazily builds the single instance. The context from the first call is kept, and contexts
	 * passed later are ignored until destroy clears the instance.
	 */
	public static MpnConnectorManager getManager(Context context) {
		if (manager == null)
			manager = new MpnConnectorManager(context);
		return manager;
	}

	/**
	 * 同步连接
	 */
	private void syncConnection(String mpnServerHost, int mpnServerPort) {
		// Blocks the worker thread until the attempt ends, which under the connector timeout is at
		// most about 10 seconds.
		try {
			InetSocketAddress remoteSocketAddress = new InetSocketAddress(
					mpnServerHost, mpnServerPort);
			connectFuture = connector.connect(remoteSocketAddress);
			connectFuture.awaitUninterruptibly();
			session = connectFuture.getSession();
		} catch (Exception e) {
			Message msg = new Message();
			// Any exception from these steps is posted to the connection-failed handler. One
			// example is a port outside 0–65535, which InetSocketAddress rejects.
			msg.getData().putSerializable("e", e);
			connectionFailedHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	/**
	 * Saves the address before checking the network, so getMpnServerHost and getMpnServerPort
	 * return the last requested server even when the attempt fails.
	 */
	public void connect(final String mpnServerHost, final int mpnServerPort) {
		//保存server配置信息
		mpnServerInfo.edit().putInt(MPN_SERVIER_PORT, mpnServerPort).putString(MPN_SERVIER_HOST, mpnServerHost).commit();
		
		// With no active network, the failure is reported right away with NetWorkDisableException
		// and no connection attempt is queued.
		if (!netWorkAvailable()) {
			Message msg = new Message();
			msg.getData().putSerializable("e",new NetWorkDisableException());
			connectionFailedHandler.sendMessage(msg);
		} else
			executor.execute(new Runnable() {
				@Override
				public void run() {
					syncConnection(mpnServerHost, mpnServerPort);
				}
			});// 异步操作
	}

	/**
	 * Returns at once; the write and any failure report happen later on the worker thread.
	 */
	public void send(final MinaMessage msgBody) {
		// Only this handler is created on demand here, because the worker task below needs it to
		// report failures.
		if (messageSentFailedHandler == null)
			createMessageSentFailedHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {

				// When isConnected() is false, the message is not written and the sent-failed callback
				// fires with an MpnSessionDisableException.
				
				Message msg = new Message();
				String type = msgBody.getType();
				// The Bundle is filled before the connection check, so the failure callback
				// receives the same type and message whichever branch fails.
				msg.getData().putString("type", type);
				
				if(type.equals("init"))
					msg.getData().putSerializable("message", (InitMessage)msgBody);
				else if(type.equals("login"))
					msg.getData().putSerializable("message", (LoginMessage)msgBody);
				else if(type.equals("logout"))
					msg.getData().putSerializable("message", (LogoutMessage)msgBody);
				else if(type.equals("act"))
					msg.getData().putSerializable("message", (ActiveMessage)msgBody);
				else if(type.equals("dcRes"))
					msg.getData().putSerializable("message", (DeliverChatResMessage)msgBody);
				else if(type.equals("sc"))
					msg.getData().putSerializable("message", (SubmitChatMessage)msgBody);
				else if(type.equals("dnRes"))
					msg.getData().putSerializable("message", (DeliverNoticeResMessage)msgBody);
				else if(type.equals("internal"))
					msg.getData().putSerializable("message", (InternalMessage)msgBody);
				if(isConnected()){
					WriteFuture wf = session.write(msgBody);
					// Waits at most 5 seconds for the write. If it is still pending after that,
					// isWritten is false and the write is reported as failed.
					wf.awaitUninterruptibly(5, TimeUnit.SECONDS);
					if (!wf.isWritten()){
						msg.getData().putSerializable("e", wf.getException());
						messageSentFailedHandler.sendMessage(msg);
					}
				} else {
					msg.getData().putSerializable("e",new MpnSessionDisableException());
					messageSentFailedHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * contains uses equals, so adding the same listener again does nothing. Each new listener
	 * causes the whole list to be re-sorted.
	 */
	public void registerMessageListener(OnMpnMessageListener listener) {

		if (!mpnListeners.contains(listener)) {
			mpnListeners.add(listener);
			Collections.sort(mpnListeners, new MpnMessageReceiveComparator(
					context));
		}
	}

	/**
	 * close(false) lets already queued writes flush before the session closes. After the executor
	 * shuts down, this instance no longer runs new sends or connects, and the next getManager call
	 * builds a new manager.
	 */
	public void destroy() {
		if(session != null){
			session.close(false);
			session.removeAttribute("account");
		}
		if(connector!= null && !connector.isDisposed())
			connector.dispose();
		executor.shutdown();
		manager = null;
	}

	/**
	 * All checks must pass. A session that still exists but whose remote address is gone counts as
	 * disconnected.
	 */
	public boolean isConnected() {
		return session != null && connector != null && session.isConnected()
				&& session.getRemoteAddress() != null && connectFuture.isConnected();
	}

	/**
	 * Matches by runtime class, not by identity, so every registered listener of the same class is
	 * removed. The i-- keeps the index on the element that moved into the freed slot. Example:
	 * with [A1, B, A2] and an A passed in, A1 and A2 are removed and B stays.
	 */
	public void removeMessageListener(OnMpnMessageListener listener) {
		for (int i = 0; i < mpnListeners.size(); i++)
			if (listener.getClass() == mpnListeners.get(i).getClass())
				mpnListeners.remove(i--);
	}

	@Override
	public void createMessageReceivedHandler() {
		// Handler() with no Looper argument binds to the Looper of the thread that creates it.
		// handleMessage and all listener calls run on that thread.
		messageReceivedHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				
				MinaMessage minaMessage = null;
				
				String type = msg.getData().getString("type");
				
				// Mirrors the packing in messageReceived. An unknown type leaves minaMessage null,
				// and the listeners receive that null.
				if(type.equals("initRes"))
					minaMessage = (InitResMessage)msg.getData().getSerializable("message");
				else if(type.equals("loginRes"))
					minaMessage = (LoginResMessage)msg.getData().getSerializable("message");
				else if(type.equals("logoutRes"))
					minaMessage = (LogoutResMessage)msg.getData().getSerializable("message");
				else if(type.equals("actRes"))
					minaMessage = (ActiveResMessage)msg.getData().getSerializable("message");
				else if(type.equals("dc"))
					minaMessage = (DeliverChatMessage)msg.getData().getSerializable("message");
				else if(type.equals("scRes"))
					minaMessage = (SubmitChatResMessage)msg.getData().getSerializable("message");
				else if(type.equals("dn"))
					minaMessage = (DeliverNoticeMessage)msg.getData().getSerializable("message");
				else if(type.equals("internal"))
					minaMessage = (InternalMessage)msg.getData().getSerializable("message");

				// Logs the current listener order before dispatch, which helps show who received
				// each message first.
				StringBuilder sb = new StringBuilder("******************MpnMessageListeners: \n[\n");
				for(OnMpnMessageListener listener : mpnListeners)
				{
					sb.append(listener.getClass().getName()+"\n");
				}
				sb.append("]");
				System.out.println(sb.toString());
				
				for(OnMpnMessageListener listener : mpnListeners)
				{
					System.out.println("########################" +listener.getClass().getName()+".onMessageReceived################");
					listener.onMessageReceived(minaMessage);
				}
			}
		};
	}

	@Override
	public void createMessageSentSuccessfulHandler() {
		messageSentSuccessfulHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				
				MinaMessage minaMessage = null;
				
				String type = msg.getData().getString("type");
				
				// Uses the outgoing type names, the same ones that messageSent and send pack.
				if(type.equals("init"))
					minaMessage = (InitMessage)msg.getData().getSerializable("message");
				else if(type.equals("login"))
					minaMessage = (LoginMessage)msg.getData().getSerializable("message");
				else if(type.equals("logout"))
					minaMessage = (LogoutMessage)msg.getData().getSerializable("message");
				else if(type.equals("act"))
					minaMessage = (ActiveMessage)msg.getData().getSerializable("message");
				else if(type.equals("dcRes"))
					minaMessage = (DeliverChatResMessage)msg.getData().getSerializable("message");
				else if(type.equals("sc"))
					minaMessage = (SubmitChatMessage)msg.getData().getSerializable("message");
				else if(type.equals("dnRes"))
					minaMessage = (DeliverNoticeResMessage)msg.getData().getSerializable("message");
				else if(type.equals("internal"))
					minaMessage = (InternalMessage)msg.getData().getSerializable("message");
				
				
				for(OnMpnMessageListener listener : mpnListeners)
				{
					listener.onSentSuccessful(minaMessage);
				}
			}
		};
	}

	@Override
	public void createExceptionCaughtHandler() {
		exceptionCaughtHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				
				// The current session is closed before any listener hears of the error, so
				// listeners see an already closing connection.
				MpnConnectorManager.this.session.close(false);
				
				Throwable e = (Throwable) msg.getData().getSerializable("e");
				// The try wraps the whole loop, so a listener that throws stops the remaining
				// listeners. Its error is printed and not passed on.
				try{
					for(OnMpnMessageListener listener : mpnListeners)
					{
						listener.onExceptionCaught(e);
					}
				}catch(Throwable ex){ex.printStackTrace();}
			}
		};
	}

	@Override
	public void createSessionClosedHandler() {
		sessionClosedHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				for(OnMpnMessageListener listener : mpnListeners)
				{
					listener.onConnectionClosed();
				}
			}
		};
	}

	@Override
	public void createSessionCreatedHandler() {
		sessionCreatedHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				for(OnMpnMessageListener listener : mpnListeners)
				{
					listener.onConnectionSuccessful();
				}
			}
		};
	}

	@Override
	public void createMessageSentFailedHandler() {
		messageSentFailedHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				// Holds either the write future's exception or MpnSessionDisableException, as set
				// in send.
				Exception e = (Exception) msg.getData().getSerializable("e");
				
				MinaMessage minaMessage = null;
				
				String type = msg.getData().getString("type");
				
				if(type.equals("init"))
					minaMessage = (InitMessage)msg.getData().getSerializable("message");
				else if(type.equals("login"))
					minaMessage = (LoginMessage)msg.getData().getSerializable("message");
				else if(type.equals("logout"))
					minaMessage = (LogoutMessage)msg.getData().getSerializable("message");
				else if(type.equals("act"))
					minaMessage = (ActiveMessage)msg.getData().getSerializable("message");
				else if(type.equals("dcRes"))
					minaMessage = (DeliverChatResMessage)msg.getData().getSerializable("message");
				else if(type.equals("sc"))
					minaMessage = (SubmitChatMessage)msg.getData().getSerializable("message");
				else if(type.equals("dnRes"))
					minaMessage = (DeliverNoticeResMessage)msg.getData().getSerializable("message");
				else if(type.equals("internal"))
					minaMessage = (InternalMessage)msg.getData().getSerializable("message");
				
				for(OnMpnMessageListener listener : mpnListeners)
				{
					listener.onSentFailed(e, minaMessage);
				}
			}
		};
	}

	/**
	 * Called directly, not through a Handler, so listeners run on whatever thread calls this
	 * method.
	 */
	protected void onNetworkChanged(NetworkInfo info) {
		
		for(OnMpnMessageListener listener : mpnListeners)
		{
			listener.onNetworkChanged(info);
		}
	}

	@Override
	public void createConnectionFailedHandler() {
		connectionFailedHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Holds either the exception from syncConnection or NetWorkDisableException from
				// connect.
				Exception e = (Exception) msg.getData().getSerializable("e");
				for(OnMpnMessageListener listener : mpnListeners)
				{
					listener.onConnectionFailed(e);
				}
			}
		};
	}

	/**
	 * 判断app是否在后台
	 * 
	 * @return
	 */
	private boolean isInBackground() {
		// Checks only the single topmost task. The app counts as in the foreground only when that
		// task's top activity belongs to this package.
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tasksInfo = manager
				.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			// 应用程序位于堆栈的顶层
			return !context.getPackageName().equals(
					tasksInfo.get(0).topActivity.getPackageName());
		}
		// An empty task list is treated as being in the background.
		return true;
	}

	/**
	 * 判断网络状态
	 * 
	 * @return
	 */
	public boolean netWorkAvailable() {
		boolean netState = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Returns true whenever an active network is reported, without checking whether it is
			// actually connected. Any exception while querying counts as no network.
			NetworkInfo info = connectivity.getActiveNetworkInfo();

			if (info != null) {
				netState = true;
			}
		} catch (Exception e) {
		}
		return netState;
	}
	
	public String getMpnServerHost()
	{
		// Returns null until connect has saved a host.
		return mpnServerInfo.getString(MPN_SERVIER_HOST, null);
	}
	
	public int getMpnServerPort()
	{
		// Returns 0 until connect has saved a port.
		return mpnServerInfo.getInt(MPN_SERVIER_PORT, 0);
	}
	
	private void saveNotice(DeliverNoticeMessage notice){

		// "news" and "bbt" exclude each other, and "school" is checked on its own. Any other
		// channel id stores nothing, and a null id throws before anything is stored.
		String channelId = notice.getCid();
		if(channelId.equals("news"))
			saveNews(notice);
		else if(channelId.equals("bbt"))
			saveBbt(notice);

		if(channelId.equals("school"))
			saveSchoolNotice(notice);
	}
	
	private void saveNews(DeliverNoticeMessage notice) {
		String newsdate = notice.getOrdate();
		// The origin id and the "index" parameter must be numeric strings. Otherwise parseInt
		// throws and the caller skips both the acknowledgement and the dispatch.
		int newsid = Integer.parseInt(notice.getOrid());
		int index = Integer.parseInt((String)notice.getParamValue("index"));
		String pic = notice.getImgUrl(); //图片地址
		String url = notice.getUrl();
		String summary = notice.getTitle();
		long timestamp = notice.getSubmitTimestamp();
		mDataBaseHelper.appendNews(index, newsid, newsdate, summary, url, pic,timestamp);
	}
	
	private void saveBbt(DeliverNoticeMessage notice) {
		
		String bbtDate = notice.getOrdate();
		// The origin id must parse as an int, just as in saveNews.
		int bbtId = Integer.parseInt(notice.getOrid());
		long timestamp = notice.getSubmitTimestamp();
		mDataBaseHelper.addBbt(bbtId,bbtDate,notice.getInfo(),timestamp);
	}
	
	private void saveSchoolNotice(DeliverNoticeMessage notice) {

		int noticeId = Integer.parseInt(notice.getOrid());
		String noticeDate = notice.getOrdate();
		String noticeContent =  notice.getInfo();
		String senderName = notice.getSname();
		int askConfirm = 0;
		int isConfirm = 0;
		
		// Uses the logged-in user's id. Otherwise it uses the first stored user that matches the
		// remembered username, and if there is none the notice is saved under 0.
		int userId = 0;
		if (BaseApplication.getLoginInfo() != null){
			userId = BaseApplication.getLoginInfo().getUserId();
		} else {//如果没有登陆, 就从数据库中取出用户的userId
			String username = mDefaultPrefs.getString("username", null);
			
			Debug.println("mNoticeInfoList: username "+username);
			
			if (username != null) {
				List<UserInfo> mUserInfoList = mDataBaseHelper.getUserInfoListByUserNameOrPhone(username);
				if (mUserInfoList != null && mUserInfoList.size() != 0){
					userId = mUserInfoList.get(0).get_user_id();
				}
			}
		}
		
		long timestamp = notice.getSubmitTimestamp();
		mDataBaseHelper.addNotice(noticeId, noticeDate, noticeContent, 0, senderName, null, 0, 
				null, null, 0, askConfirm, isConfirm, userId,timestamp);
	}
	
	private void saveChat(DeliverChatMessage chat) {
		// The msgId's string form must be a decimal int. A value beyond the int range makes
		// parseInt throw.
		int msgId = Integer.parseInt(chat.getMsgId().toString());
		String sendName = chat.getSname();
		int sendId = Integer.parseInt(chat.getSid());
		String sendHead = Util.getHeadFromUrl(chat.getHead());
		int receId = 0;
		String receName = null;
		String receHead = null;
		// The "classId" parameter is parsed even for group chats, so it must be present and
		// numeric. For a group chat the group id then replaces it.
		int classId = Integer.parseInt((String)chat.getParamValue("classId"));
		if (chat.getCtype().equals(MpnConstant.ChatTypeOption.GROUP)) {
			classId = Integer.parseInt(chat.getGid());
			receId = 0;
		} else {
			// For a private chat the local user is the receiver. The user comes from login info
			// or, failing that, from the first stored user matching the remembered username.
			if (BaseApplication.getLoginInfo() != null){
				receId = BaseApplication.getLoginInfo().getUserId();
				receHead = Util.getHeadFromUrl(BaseApplication.getLoginInfo().getHead_icon_url());
				receName = BaseApplication.getLoginInfo().getNickname();
			} else {
				String username = mDefaultPrefs.getString("username", null);
				
				Debug.println("mNoticeInfoList: username "+username);
				
				if (username != null) {
					List<UserInfo> mUserInfoList = mDataBaseHelper.getUserInfoListByUserNameOrPhone(username);
					if (mUserInfoList != null && mUserInfoList.size() != 0){
						receId = mUserInfoList.get(0).get_user_id();
						receHead = Util.getHeadFromUrl(mUserInfoList.get(0).get_user_head());
						receName = mUserInfoList.get(0).get_user_nickname();
					}
				}
			}
		}
		String msgContent = chat.getInfo();
		int format = chat.getFormat();
		String thumb = null;
		// 0: 文本, 1: 图片
		if(format != MpnConstant.FormatOption.TEXT){
			// For any non-text format the stored content is the file URL. Only images also keep a
			// thumbnail.
			msgContent = chat.getFileUrl();
			if(format == MpnConstant.FormatOption.IMAGE){
				thumb = chat.getThumb(); 
			}
		}
		
		long timestamp = chat.getSubmitTimestamp();
		// Formats the submit time as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String msgDate = dateFormat.format(new Date(timestamp)); 
		int senderStyle =  chat.getUs();
		// The last argument here is 1, where the outgoing saveChat passes 0. That is the only
		// difference between the two calls.
		mDataBaseHelper.addChatInfo(msgId, sendId, sendName, sendHead, receId,
				receName, receHead, classId, msgDate, format, msgContent,
				senderStyle,timestamp, thumb,
				1);
		
		//记录消息列表
		if(chat.getCtype().equals(MpnConstant.ChatTypeOption.PRIVATE)){
			String info = null;
			if(format == MpnConstant.FormatOption.IMAGE){
				// Images are listed in the conversation summary with a fixed label instead of
				// their file URL.
				info = "图片";
			}else{
				info = msgContent;
			}
			// The local user's id comes first and the peer's second. The outgoing saveChat keeps
			// the same order, so both directions fill one conversation row.
			mDataBaseHelper.addLastChat(msgId, receId, sendId, senderStyle, sendName, sendHead, classId,info
						,timestamp, 1);
		}
	}
	
	private void saveChat(SubmitChatMessage chat) {
		// Requires that a user is logged in, since all sender fields come from
		// BaseApplication.getLoginInfo().
		int msgId = Integer.parseInt(chat.getSn().toString());
		String sendName = BaseApplication.getLoginInfo().getNickname();
		int sendId = BaseApplication.getLoginInfo().getUserId();
		int senderStyle = 1;
		String sendHead = BaseApplication.getLoginInfo()
				.getHead_icon_url();
		sendHead = Util.getHeadFromUrl(sendHead);
		// Reassigns the same nickname already read above.
		sendName = BaseApplication.getLoginInfo().getNickname();

		String receName = null;
		String receHead = null;
		int receId;
		int classId;
		
		// For a group chat the receiver id is the class id and receId is 0. A private chat takes
		// the peer from getRid and the class from the "classId" parameter.
		if(chat.getCtype().equals(MpnConstant.ChatTypeOption.GROUP)){
			classId = Integer.parseInt(chat.getRid());
			receId = 0;
		}else{
			classId = Integer.parseInt((String)chat.getParamValue("classId"));
			receId = Integer.parseInt(chat.getRid());
		}
		String msgContent = chat.getInfo();
		int format = chat.getFormat();
		String thumb = null;
		// 0: 文本, 1: 图片
		if(format != MpnConstant.FormatOption.TEXT){
			msgContent = chat.getFileUrl();
			if(format == MpnConstant.FormatOption.IMAGE){
				thumb = chat.getThumb(); 
			}
		}

		// Uses the message's own timestamp. The incoming saveChat uses the submit timestamp
		// instead.
		long timestamp = chat.getTimestamp();
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String msgDate = dateFormat.format(new Date(timestamp));

		mDataBaseHelper.addChatInfo(msgId, sendId, sendName, sendHead, receId,
				receName, receHead, classId, msgDate, format, msgContent,
				senderStyle, timestamp, thumb, 0);
		
		//记录消息列表
		if(chat.getCtype().equals(MpnConstant.ChatTypeOption.PRIVATE)){
			String info = null;
			if(format == MpnConstant.FormatOption.IMAGE){
				info = "图片";
			}else{
				info = msgContent;
			}
			// The peer's name and avatar come from the first class-user row with that id. If no
			// row exists, the chat is saved but the conversation summary is not updated.
			List<ClassUser> classUserList = mDataBaseHelper.getClassUserListByUserId(receId);
			ClassUser user = (classUserList != null && !classUserList.isEmpty()) ? classUserList.get(0) : null;
			if (user != null) {
				receName = user.getUserName();
				receHead = Util.getHeadFromUrl(user.getUserHead());
				// The sender id goes first and the receiver id second here, which is the reverse
				// of the incoming call. In both calls the local user comes first and the peer's
				// name and head follow.
				mDataBaseHelper.addLastChat(msgId, sendId, receId, chat.getUs(), receName, receHead,
						classId,info,timestamp, 1);
				
			}
		}
	}
}
