/*
 * Stand-in for the operator's SMS centre, which can't be had here: a small TCP server speaking the
 * protocol as com.branevia.sms.common writes and reads it. Every frame is a 16-byte head of four
 * little-endian ints (total length, version, command, sequence) and a body whose length
 * LoginMsg.getMsgLength(command) gives. It answers logins, submits and active tests, prints each
 * submitted message, and hands it back as a deliver, from the destination number to the source
 * number, to every receiving connection (direction 2) but the one that submitted it; with none
 * logged in, the delivers wait for the first that logs in.
 *
 * Start: java smscenter.SmsCenter [port]; the port defaults to sms.ServiceCenter.Port.
 */
package smscenter;

import com.branevia.common.Config;
import com.branevia.sms.common.LoginMsg;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmsCenter extends Thread {

	static final int LOGIN = 0x00000001, SUBMIT = 0x00000004, DELIVER = 0x00000005, ACTIVE_TEST = 0x00000008;
	static final int RESP = 0x00800000;

	private ServerSocket server;

	private List receivers = new ArrayList();

	private List held = new ArrayList();

	private int sequence = 0;

	public SmsCenter(int port) throws Exception {
		server = new ServerSocket(port);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Config.getInt("sms.ServiceCenter.Port");
		SmsCenter center = new SmsCenter(port);
		System.out.println("SMS centre stand-in listening on port " + center.getPort());
		center.run();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		try {
			while (true) {
				Session session = new Session(server.accept());
				session.setDaemon(true);
				session.start();
			}
		} catch (Exception e) {
			System.out.println("SMS centre stopped: " + e);
		}
	}

	public void close() throws Exception {
		server.close();
	}

	static ByteBuffer frame(int length, int command, int seq) {
		ByteBuffer buf = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(length).putInt(1).putInt(command).putInt(seq);
		return buf;
	}

	static String text(byte[] b, int off, int len) {
		return new String(b, off, len).trim();
	}

	/**
	 * Turns a 398-byte submit body into a 294-byte deliver frame, the numbers swapped.
	 */
	synchronized byte[] toDeliver(byte[] s) {
		ByteBuffer in = ByteBuffer.wrap(s).order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer out = frame(LoginMsg.getMsgLength(DELIVER), DELIVER, ++sequence);
		out.putInt(in.getInt(1)).putInt(0);
		byte[] msgId = new byte[23];
		byte[] id = String.valueOf(sequence).getBytes();
		System.arraycopy(id, 0, msgId, 0, id.length);
		out.put(msgId).putInt(in.getInt(9)).put(s, 13, 11).putInt(in.getInt(24));
		out.put(s, 96, 22).putInt(0).putInt(in.getInt(118)).put(s, 122, 161);
		out.put(s, 74, 22).put(s[340]).put(s[341]).putInt(0).putInt(0).put(s, 350, 21);
		return out.array();
	}

	synchronized void deliver(byte[] frame, Session from) {
		boolean sent = false;
		for (Iterator it = receivers.iterator(); it.hasNext();) {
			Session receiver = (Session) it.next();
			if (receiver != from) {
				sent |= receiver.send(frame);
			}
		}
		if (!sent) {
			held.add(frame);
		}
	}

	synchronized void addReceiver(Session session) {
		receivers.add(session);
		for (Iterator it = held.iterator(); it.hasNext();) {
			session.send((byte[]) it.next());
		}
		held.clear();
	}

	synchronized void drop(Session session) {
		receivers.remove(session);
	}

	class Session extends Thread {

		private Socket socket;

		private OutputStream out;

		Session(Socket socket) throws Exception {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized boolean send(byte[] frame) {
			try {
				out.write(frame);
				out.flush();
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[16];
				while (true) {
					in.readFully(head);
					ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
					int command = h.getInt(8);
					int seq = h.getInt(12);
					int length = LoginMsg.getMsgLength(command);
					if (length < 0) {
						System.out.println("unknown command " + Integer.toHexString(command) + ", connection closed");
						break;
					}
					byte[] body = new byte[length - 16];
					in.readFully(body);
					ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
					if (command == LOGIN) {
						int direction = b.getInt(8);
						System.out.println("login: gateway " + b.getInt(0) + ", direction " + direction + ", " + text(body, 16, 51));
						send(frame(LoginMsg.getMsgLength(LOGIN | RESP), LOGIN | RESP, seq).putInt(0).putInt(b.getInt(12)).array());
						if (direction == 2) {
							addReceiver(this);
						}
					} else if (command == SUBMIT) {
						int format = b.getInt(24);
						int len = Math.min(b.getInt(118), 161);
						String content = format == 8 ? new String(body, 122, len, "UTF-16BE")
								: format == 15 ? new String(body, 122, len, "GBK") : new String(body, 122, len);
						System.out.println("submit: " + text(body, 74, 22) + " -> " + text(body, 96, 22) + " format " + format + ": " + content);
						send(frame(LoginMsg.getMsgLength(SUBMIT | RESP), SUBMIT | RESP, seq).array());
						deliver(toDeliver(body), this);
					} else if (command == ACTIVE_TEST) {
						send(frame(LoginMsg.getMsgLength(ACTIVE_TEST | RESP), ACTIVE_TEST | RESP, seq).array());
					}
				}
			} catch (Exception e) {
				// the connection is closed
			} finally {
				drop(this);
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
