/*
 * Keeps one TCP connection to an SMS gateway. init opens the socket, sends a login packet and
 * waits for its reply, then schedules this task on a Timer to send a keepalive every 5 seconds.
 * Callers pull traffic with nextDeliver or nextSubmitResp, which run the shared receive loop: it
 * reads a header, dispatches on message type, answers keepalives and deliveries itself, and stores
 * parsed deliveries and submit replies in two capped pools that get_deliver_msg and
 * get_submit_msg_resp drain oldest first. After login, each outgoing packet is written between
 * Lock and unLock so the timer thread and callers do not interleave writes. The last received
 * header and the outgoing sequence counter live in static fields of LoginMsg, shared by every
 * method here.
 */
package com.branevia.sms.common;

import com.branevia.common.Logger;
import com.branevia.utils.Convert;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class SmsTrans extends TimerTask
{
	
	/**
	 * 0 when free, 1 while a thread holds the write lock; changed only in the synchronized Lock
	 * and unLock, and reset by close.
	 */
	private int lock = 0;
	
	private Socket socket = null;
	private DataInputStream In = null;
	private DataOutputStream Out = null;
	private Timer timer = null;

	/**
	 * Scratch buffers for one message body each, cleared to zero before each use so bytes past the
	 * body just read are always zero when DeliverMsg or SubmitRespMsg parse them.
	 */
	private byte[] Deliver_buffer = new byte[512];
	private byte[] Submit_buffer = new byte[512];

    //sms server delivered msg pool
	private Vector ServerDeliverPool = new Vector(10,10);
	/**
	 * Both pools are capped: once more than 100 are held, the oldest is dropped before adding, so
	 * size never exceeds 101 (at 101, remove to 100, add back to 101).
	 */
	private Vector ServerSubmitRespPool = new Vector(10,10); //sms server submit resp msg pool

    private int Direction = 0;
	
	public SmsTrans(){}
	
    /**
     * Same as the full init with an empty remark.
     */
    public int init(String Host, int Port, int iGateWayID, int iPassword,
		            int iDirection, int iVer)
	{
		return init(Host,Port,iGateWayID,iPassword,iDirection,"",iVer);
	}
	
    /**
     * Returns -1 if the socket cannot be opened, otherwise the login result code; the keepalive
     * timer starts only after a zero login result. A TimerTask can be scheduled only once, so a
     * second successful init on the same instance throws at schedule.
     */
    public int init(String Host, int Port, int iGateWayID, int iPassword,
		            int iDirection, String remark, int iVer)
	{
        //create socket
		try
		{
            Direction = iDirection;
			socket = new Socket(Host, Port);
			In = new DataInputStream(socket.getInputStream());
			Out = new DataOutputStream(socket.getOutputStream());	
		}
		catch(Exception e)
		{
			Logger.write(e);
			return -1;
		}

        //login sms server
        int i = client_login_msg(iGateWayID, iPassword, iDirection, 0, remark);
        if(i!=0)
			return i;

		timer = new Timer();
		// The first keepalive fires at once, then every 5000 ms on the Timer's own thread,
		// concurrently with callers of receive.
		timer.schedule(this,0,5000);
		return 0;
	}
	
    public int nextDeliver()
	{
		// Blocks until one delivery has been pooled and returns 0, or returns the first non-zero
		// error from any message handled on the way.
		return receive(LoginMsg.CC_DELIVER_MSG);
	}
    
    public int nextSubmitResp()
    {
		return receive(LoginMsg.CC_SUBMIT_MSG_RESP);
    }

	/**
	 * Reads packets until one of MsgType has been handled. Header fields land in LoginMsg's static
	 * in* fields; length and type are reset to -1 first so a failed read leaves no stale values.
	 * Bodies are read at a fixed length per type from getMsgLength, not from inLength.
	 */
	private int receive(int MsgType)
	{
		LoginMsg.inLength = -1;
		LoginMsg.inMsgType = -1;
		
		boolean flag = true;		
		// ch holds a 16-byte header window; while resynchronising, the window starts at offset j
		// and slides one byte at a time, with i the next free slot.
		int[] ch = new int[1024];
		int j=0,i=0,err=0;
		try
		{
			while (true)
			{
				if (flag == true)
				{
					for (i = 0; i < LoginMsg.CC_HEAD_LEN; i++)
					{
						ch[i] = In.read();
					}
					
					// read returns -1 at end of stream, so OR-ing four results is negative exactly
					// when any of those bytes is missing.
					if ((ch[0] | ch[1] | ch[2] | ch[3]) < 0)
						return -1;
					if ((ch[4] | ch[5] | ch[6] | ch[7]) < 0)
						return -1;
					if ((ch[8] | ch[9] | ch[10] | ch[11]) < 0)
						return -1;
					if ((ch[12] | ch[13] | ch[14] | ch[15]) < 0)
						return -1;
						
					LoginMsg.inLength = Convert.WinToJava((ch[0]<< 24) + (ch[1]<< 16) + (ch[2]<< 8) + (ch[3]<< 0));
					LoginMsg.inVer = Convert.WinToJava((ch[4]<< 24) + (ch[5]<< 16) + (ch[6]<< 8) + (ch[7]<< 0));
					LoginMsg.inMsgType = Convert.WinToJava((ch[8]<< 24) + (ch[9]<< 16) + (ch[10]<< 8) + (ch[11]<< 0));
					LoginMsg.inSequenceID = Convert.WinToJava((ch[12]<< 24)	+ (ch[13]<< 16) + (ch[14]<< 8) + (ch[15]<< 0));
				}
				else
				{
					// Resync path: the same four checks and decoding, applied to the window
					// ch[j..j+15].
					if ((ch[j] | ch[j + 1] | ch[j + 2] | ch[j + 3]) < 0)							
						return -1;						
					if ((ch[j + 4] | ch[j + 5] | ch[j + 6] | ch[j + 7]) < 0)							
						return -1;						
					if ((ch[j + 8] | ch[j + 9] | ch[j + 10] | ch[j + 11]) < 0)						
						return -1;						
					if ((ch[j + 12] | ch[j + 13] | ch[j + 14] | ch[j + 15]) < 0)
						return -1;

					LoginMsg.inLength = Convert.WinToJava((ch[j + 0]<< 24) + (ch[j + 1]<< 16) + (ch[j + 2]<< 8) + (ch[j + 3]<< 0));
					LoginMsg.inVer = Convert.WinToJava((ch[j + 4]<< 24) + (ch[j + 5]<< 16) + (ch[j + 6]<< 8) + (ch[j + 7]<< 0));
					LoginMsg.inMsgType = Convert.WinToJava((ch[j + 8]<< 24)	+ (ch[j + 9]<< 16) + (ch[j + 10]<< 8) + (ch[j + 11]<< 0));
					LoginMsg.inSequenceID = Convert.WinToJava((ch[j + 12]<< 24) + (ch[j + 13]<< 16) + (ch[j + 14]<< 8) + (ch[j + 15]<< 0));
				}
				
				Logger.write("inLength" + LoginMsg.inLength);
				Logger.write("inVer" + LoginMsg.inVer);
				Logger.write("inMsgType" + LoginMsg.inMsgType);
				Logger.write("inSequenceID" + LoginMsg.inSequenceID);
				
				// On an illegal header one more byte is read and the window moves by one; on the
				// first failure ch[16] is read, j becomes 1, and the next attempt decodes
				// ch[1..16].
				if (LoginMsg.isLegalHead() == false)
				{
					Logger.write("***********The  receive  error  package!");
					ch[i++] = In.read();
					j++;									
					flag = false;
					// Before i runs past the 1024-slot array, the window is moved to the front: at
					// j = 1000 the bytes ch[1000..1015] are copied to ch[0..15], and reading
					// resumes at i = 16.
					if (j >= 1000)
					{
						for (int n = 0; n < 16; n++)
							ch[n] = ch[j+n];
						j = 0;
						i = 16;
					}
									
					continue;
				}
				
				// A legal header ends resynchronisation, so the next header is read fresh from the
				// stream.
				flag = true;
				
				switch(LoginMsg.inMsgType)
				{
					case LoginMsg.CC_ACTIVE_TEST:
					{
						err= server_active_test();
						break;
					}
					case LoginMsg.CC_DELIVER_MSG:
					{
						err= server_deliver_msg();
						break;
					}
					// The body stays unread and err stays 0, so when the login reply is awaited,
					// receive returns with the stream positioned at its body.
					case LoginMsg.CC_LOGIN_MSG_RESP:
					{
						//the login response body is read by client_login_msg_resp
						break;
					}
                    case LoginMsg.CC_SUBMIT_MSG_RESP:
                    {
                        err = client_submit_msg_resp();
                        break;
                    }
					default:
					{
						// Other types have their fixed body length skipped; continue bypasses the
						// MsgType check, so such a type never ends receive.
						In.skipBytes(LoginMsg.getMsgLength(LoginMsg.inMsgType) - LoginMsg.CC_HEAD_LEN);
						continue;
					}
				}
				// A handler error ends the loop even when that message was not the one awaited.
				if (err != 0) return err;
				if (MsgType == LoginMsg.inMsgType) return 0;				
			}	
		}
		catch(Exception e)
		{
			Logger.write(e);
			return -1;
		}
	}

	//user server  expose interface
	public DeliverMsg get_deliver_msg()
	{
		// Returns and removes the oldest pooled delivery, or null when none is held; never blocks.
		if (ServerDeliverPool.isEmpty())
			return null;
		else
		{
			DeliverMsg interApiDeliver = (DeliverMsg)ServerDeliverPool.firstElement();
			ServerDeliverPool.removeElementAt(0);
	    	return interApiDeliver;
		}
	}
	
	public SubmitRespMsg get_submit_msg_resp()
	{
		if (ServerSubmitRespPool.isEmpty())
			return null;
		else
		{
			SubmitRespMsg interApiSubmitResp = (SubmitRespMsg)ServerSubmitRespPool.firstElement();
			ServerSubmitRespPool.removeElementAt(0);
	    	return interApiSubmitResp;
		}
	}

	
	/**
	 * Not wrapped in Lock because it runs from init before the timer exists, so no keepalive can
	 * be writing yet. It bumps the shared outgoing sequence ID, then waits for the reply through
	 * client_login_msg_resp.
	 */
	private int client_login_msg(int iGateWayID, int iPassword, 
								 int iDirection, int iVersion, String remark)
	{
		try
		{
			LoginMsg.outSequenceID ++;
			Out.writeInt(Convert.JavaToWin(LoginMsg.getMsgLength(LoginMsg.CC_LOGIN_MSG)));
			// Echoes whatever LoginMsg.inVer holds at this point.
			Out.writeInt(Convert.JavaToWin(LoginMsg.inVer));
			Out.writeInt(Convert.JavaToWin(LoginMsg.CC_LOGIN_MSG));
			Out.writeInt(Convert.JavaToWin(LoginMsg.outSequenceID));
			Out.writeInt(Convert.JavaToWin(iGateWayID));
			Out.writeInt(Convert.JavaToWin(iPassword));
			Out.writeInt(Convert.JavaToWin(iDirection));
			Out.writeInt(Convert.JavaToWin(iVersion));
			// The remark fills a fixed 51-byte field, counted in platform-default-charset bytes: a
			// 10-byte remark is followed by 41 zero bytes; 51 bytes or more are cut to the first
			// 51.
			if (remark.getBytes().length < 51)
			{				
				Out.write(remark.getBytes());
				Out.write(new byte[51 - remark.getBytes().length]);
			}
			else
				Out.write(remark.getBytes(), 0, 51);
		}
		catch(Exception e)
		{
			Logger.write(e);
			return -1;	
		}
		return client_login_msg_resp();
	}	

	private int server_deliver_msg()
	{
		try
		{
			Deliver_buffer_clear();
			// Each readByte blocks; end of stream throws, which becomes -1.
			for (int i = 0; i < LoginMsg.getMsgLength(LoginMsg.CC_DELIVER_MSG)
					- LoginMsg.CC_HEAD_LEN; i++)
			{
				Deliver_buffer[i] = In.readByte();
			}
			DeliverMsg Deliver = new DeliverMsg(Deliver_buffer);
			if (ServerDeliverPool.size() > 100)
				ServerDeliverPool.removeElementAt(0);
			ServerDeliverPool.add(Deliver);
			// The ack's return value is not checked; this method returns 0 once the delivery is
			// pooled.
			server_deliver_msg_resp(Deliver);

			return 0;
		}
		catch (Exception e)
		{
			Logger.write(e);
			return -1;
		}
	}

	private int server_active_test()
	{
		return server_active_test_resp();
	}
	
	/**
	 * Echoes the sequence ID from the header just read, pairing the reply with that keepalive.
	 */
	private int server_active_test_resp()
	{
		try
		{
			Lock();
			Out.writeInt(Convert.JavaToWin(LoginMsg.getMsgLength(LoginMsg.CC_ACTIVE_TEST_RESP)));
			Out.writeInt(Convert.JavaToWin(999));
			Out.writeInt(Convert.JavaToWin(LoginMsg.CC_ACTIVE_TEST_RESP));
			Out.writeInt(Convert.JavaToWin(LoginMsg.inSequenceID));
			unLock();
			return 0;
		}
		catch (Exception e)
		{
			unLock();
			Logger.write(e);
			return -1;
		}
	}

	/**
	 * Acknowledges with the gateway's sequence ID, the delivery's gateway ID and message ID bytes,
	 * then a zero field.
	 */
	private int server_deliver_msg_resp(DeliverMsg Deliver)
	{
		try
		{
			Lock();
			Out.writeInt(Convert.JavaToWin(LoginMsg.getMsgLength(LoginMsg.CC_DELIVER_MSG_RESP)));
			Out.writeInt(Convert.JavaToWin(LoginMsg.inVer));
			Out.writeInt(Convert.JavaToWin(LoginMsg.CC_DELIVER_MSG_RESP));
			Out.writeInt(Convert.JavaToWin(LoginMsg.inSequenceID));
			Out.writeInt(Convert.JavaToWin(Deliver.getGateWayID()));
			Out.write(Deliver.getMsgID());
			Out.writeInt(Convert.JavaToWin(0));
			unLock();
			return 0;		 
		}
		catch (Exception e)
		{
			unLock();
			Logger.write(e);
			return -1;
		}	 
	}
		 
	/**
	 * receive leaves the login reply body unread; the two ints read here are that body. A non-zero
	 * result code is returned as is and can be looked up in SmsTransError.
	 */
	private int client_login_msg_resp()
	{
		int iResult, iVersion;
		
		try
		{
            //client request response when has received a response package.
			if (receive(LoginMsg.CC_LOGIN_MSG_RESP) != 0)
			{
				System.err.println("no client_login_resp sm");
				return -1;
			}

			iResult = Convert.WinToJava(In.readInt());
			iVersion = Convert.WinToJava(In.readInt());
			
			if (iResult != 0)
			{
				System.err.println("Debug 2 Err:" + SmsTransError.getErrorString(iResult));
				return iResult;
			}
			return 0;
		}
		catch (Exception e)
		{
			Logger.write(e);
			return -1;
		}
	}

	/**
	 * Holds the write lock across header and body so a timer keepalive cannot land in between. The
	 * body is the submit message serialised into Submit_buffer, written at the fixed submit body
	 * length. Returns 0 once written; the gateway's reply arrives later through nextSubmitResp.
	 */
	public int client_submit_msg(SubmitMsg submit)
	{
		try
		{
			Lock();
			LoginMsg.outSequenceID ++;
			Out.writeInt(Convert.JavaToWin(LoginMsg.getMsgLength(LoginMsg.CC_SUBMIT_MSG)));
			Out.writeInt(Convert.JavaToWin(666));
			Out.writeInt(Convert.JavaToWin(LoginMsg.CC_SUBMIT_MSG));
			Out.writeInt(Convert.JavaToWin(LoginMsg.outSequenceID));
			Submit_buffer_clear();
			submit.readToBuffer(Submit_buffer);
			Out.write(Submit_buffer, 0, LoginMsg.getMsgLength(LoginMsg.CC_SUBMIT_MSG) - LoginMsg.CC_HEAD_LEN);
			unLock();
			return 0;
		}
		catch (Exception e)
		{
			unLock();
			Logger.write(e);
			return -1;
		}
	}

	/**
	 * The reply is pooled even when its result is non-zero; that result then becomes receive's
	 * return value.
	 */
	private int client_submit_msg_resp()
	{		
		try
		{
			Submit_buffer_clear();
			for (int i = 0; i < LoginMsg.getMsgLength(LoginMsg.CC_SUBMIT_MSG_RESP) - LoginMsg.CC_HEAD_LEN; i++)
			{
				Submit_buffer[i] = In.readByte();
			}
			SubmitRespMsg Resp = new SubmitRespMsg(Submit_buffer);
			if (ServerSubmitRespPool.size() > 100)
				ServerSubmitRespPool.removeElementAt(0);
			ServerSubmitRespPool.add(Resp);
			if (Resp.get_iResult() != 0)
			{
				System.err.println("Debug   Err:" + SmsTransError.getErrorString(Resp.get_iResult()));
				return Resp.get_iResult();
			}

			return 0;
		}
		catch (Exception e)
		{
			Logger.write(e);
			return -1;
		}
	}

	/**
	 * Takes a new outgoing sequence ID but sends 0 in the header's sequence field. When Direction
	 * is not 2, bytes already buffered on the input are consumed here and printed to standard
	 * output, so receive never sees them.
	 */
	private int request_active_test()
	{
		int i = 0;
		try
		{
				Lock();
				LoginMsg.outSequenceID ++;
				Out.writeInt(Convert.JavaToWin(LoginMsg.getMsgLength(LoginMsg.CC_ACTIVE_TEST)));
				Out.writeInt(Convert.JavaToWin(888));
				Out.writeInt(Convert.JavaToWin(LoginMsg.CC_ACTIVE_TEST));
				Out.writeInt(0);
				if (Direction != 2)	
				{
					int li = In.available();
					for (i = 0; i < li; i++)
					{
						System.out.print(In.readByte());
					}
				}
				unLock();
				return 0;
		}
		catch(Exception e)
		{
			unLock();
			Logger.write(e);
			return -1;
					
		}
	}
	
	/**
	 * Runs on the Timer thread; a failed keepalive cancels the timer, so no further keepalives are
	 * sent on this connection.
	 */
	public void run()
	{
		try
		{
			if (request_active_test() != 0)		
				timer.cancel();
		}
		catch(Exception e) 
		{
			Logger.write(e);
			timer.cancel();
			unLock();
		}
	}
	
	/**
	 * A mutex over this object's monitor: waits until lock is 0, then claims it. It is not
	 * reentrant, so a holder that calls Lock again waits forever.
	 */
	private synchronized void Lock()
	{
		try
		{
			while (lock == 1)
				wait(0);
			lock = 1;		
		}
		catch(Exception e)
		{
			unLock();
			Logger.write(e);
		}
	}
	
	private synchronized void unLock()
	{
		lock = 0;
		// notify wakes one waiter, which rechecks lock in its while loop.
		notify();			
	}
	
	private void Deliver_buffer_clear()
	{
		for(int i=0;i<Deliver_buffer.length;i++)
		    Deliver_buffer[i] = (byte) 0x00;    
	}
	
	private void Submit_buffer_clear()
	{
		for(int i=0;i<Submit_buffer.length;i++)
		    Submit_buffer[i] = (byte) 0x00;    
	}
	
	/**
	 * Cancels the timer first so no further keepalive is scheduled, then closes the streams and
	 * socket and drops the buffers and pools.
	 */
	public void close()
	{
		try
		{
			lock=0;
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}
				
			if(In != null) {In.close();In = null;}
			if(Out != null) {Out.close();Out= null;}
			if(socket != null) {socket.close();socket=null;}
			if(Deliver_buffer != null) Deliver_buffer = null;
			if(Submit_buffer != null ) Submit_buffer = null;
			if(ServerDeliverPool != null)
			{
				ServerDeliverPool.clear();
				ServerDeliverPool = null;
			}
			if(ServerSubmitRespPool != null)
			{
				ServerSubmitRespPool.clear();
				ServerSubmitRespPool = null;
			}
		}
		catch (Exception e)
		{
			Logger.write(e);
		}
	}
	
}
