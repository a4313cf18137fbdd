/*
 * Keeps one shared socket connection to the game server, which getInstance returns. The connect
 * method prepares a ConnectTask thread for the host, and the static helpers let other classes
 * reach the handler, the output stream and the pending-packet list. The writePacket method frames
 * each outgoing packet, and once encrypted is set it XORs the bytes with the session key through
 * keyPos. Received bytes use their own position, readPos, so the two directions move through the
 * key separately. The close method resets the key, both positions and the flags, empties the
 * queue, closes the streams and interrupts every worker thread.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class NetworkConnection
{
	public static boolean active;
	public Thread connectThread;
	public Thread sendThread;
	public Thread pingThread;
	public Thread receiveThread;
	public ImageDecoder listener;
	public DataInputStream input;
	public SocketConnection socket;
	private DataOutputStream output;
	boolean encrypted;
	public boolean connected;
	public boolean closing;
	private final MessageHandler handler = new MessageHandler(this);
	public int bytesSent;
	public int ackCounter;
	public byte[] key = null;
	private byte keyPos;
	private byte readPos;
	public String lastMessage = "";
	private ObjectList pendingPackets;
	protected static NetworkConnection instance;
	private boolean connecting = false;
	long lastActivity;

	private static String logPrefix;
	private static String logTag;

	static
	{
		initStrings();
		instance = new NetworkConnection();
		new ObjectList();
	}

	public NetworkConnection()
	{
	}

	public final void enqueue(Packet packet)
	{
		// The packet is added to the queue reached through the handler's connection reference.
		this.handler.connection.pendingPackets.addElement(packet);
	}

	public final void resetSession()
	{
		// The bot is stopped before the socket and threads are torn down.
		GameBot.current.stop();
		close();
	}

	// XORs a received byte with the rolling session key
	static byte decryptByte(NetworkConnection connection, byte value)
	{
		// The position moves on after each byte and wraps at the key length; with a 4-byte key,
		// byte 3 is used and the position then goes back to 0.
		byte b = (byte) (connection.key[(connection.readPos++)] & 0xFF ^ value & 0xFF);

		if (connection.readPos >= connection.key.length)
			connection.readPos = (byte) (connection.readPos % connection.key.length);

		return b;
	}

	static void setOutput(NetworkConnection connection, DataOutputStream stream)
	{
		connection.output = stream;
	}

	private void close()
	{
		this.key = null;
		this.readPos = 0;
		this.keyPos = 0;
		this.encrypted = false;
		this.connected = false;
		this.closing = false;

		// The queue is emptied before the socket closes, so queued packets are never sent after a
		// reset.
		this.pendingPackets.removeAllElements();
		try
		{
			if (this.socket != null)
			{
				this.socket.close();
				this.socket = null;
			}
			if (this.output != null)
			{
				this.output.close();
				this.output = null;
			}
			if (this.input != null)
			{
				this.input.close();
				this.input = null;
			}

			if (this.receiveThread != null)
			{
				if (this.receiveThread.isAlive())
					this.receiveThread.interrupt();
				this.receiveThread = null;
			}
			if (this.pingThread != null)
			{
				if (this.pingThread.isAlive())
					this.pingThread.interrupt();
				this.pingThread = null;
			}
			if (this.connectThread != null)
			{
				if (this.connectThread.isAlive())
					this.connectThread.interrupt();
				this.connectThread = null;
			}
			if (this.sendThread != null)
			{
				if (this.sendThread.isAlive())
					this.sendThread.interrupt();
				this.sendThread = null;
			}
			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// XORs an outgoing byte with the rolling session key
	private byte encryptByte(byte value)
	{
		// Each outgoing byte uses up one key position, so the receiver must decrypt in exactly the
		// order written here: command, length high byte, length low byte, then the payload.
		byte b = (byte) (this.key[(this.keyPos++)] & 0xFF ^ value & 0xFF);

		if (this.keyPos >= this.key.length)
			this.keyPos = (byte) (this.keyPos % this.key.length);

		return b;
	}

	static MessageHandler getHandler(NetworkConnection connection)
	{
		return connection.handler;
	}

	// the last two bytes of the input hold a checksum of the decoded text
	private static String decodeString(byte[] data)
	{
		// The last two input bytes hold a big-endian 16-bit base-31 hash of the decoded text; on a
		// mismatch or a decoding failure the result is "".
		int len = data.length - 2;
		byte[] decoded = new byte[len];
		byte[] key = {};

		for (int i = 0; i < len; i++)
			decoded[i] = (byte) ((data[i] ^ (i * 13) & 0xFF ^ key[(i * 7 + 3) & 0xF]) - key[i & 0xF] & 0xFF);

		int checksum = 0;

		for (int i = 0; i < len; i++)
			checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;

		if (checksum != ((data[len] & 0xFF) << 8 | data[len + 1] & 0xFF))
			return "";
		try
		{
			return new String(decoded, 0, len, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public final void setListener(ImageDecoder decoder)
	{
		this.listener = decoder;
	}

	static void sendPacket(NetworkConnection connection, Packet packet)
	{
		connection.writePacket(packet);
	}

	static void setPending(NetworkConnection connection, ObjectList packets)
	{
		connection.pendingPackets = packets;
	}

	static ObjectList getPending(NetworkConnection connection)
	{
		return connection.pendingPackets;
	}

	public final void connect(String host)
	{
		System.out.println(logPrefix + host + ":" + GameMidlet.serverPort);

		// A call while connected or closing does nothing, so repeated calls do not prepare a
		// second connect thread.
		if (!this.connected && !this.closing)
		{
			this.encrypted = false;
			this.socket = null;
			this.connectThread = new Thread(new ConnectTask(this, host));
			SmsLauncher.startWorker();
		}
	}

	private static void initStrings()
	{
		logPrefix = decodeString(new byte[] {});
		logTag = decodeString(new byte[] {});
	}

	static void closeSession(NetworkConnection connection)
	{
		connection.close();
	}

	public static NetworkConnection getInstance()
	{
		return instance;
	}

	// writes command byte, 16-bit length and payload; command -31 sends its length unencrypted
	private synchronized void writePacket(Packet packet)
	{
		byte[] data = packet.toBytes();
		try
		{
			if (this.encrypted)
			{
				byte encoded = encryptByte(packet.command);
				this.output.writeByte(encoded);
			}
			else
				this.output.writeByte(packet.command);

			StringBuffer logLine = new StringBuffer(logTag);
			logLine.append(packet.command);

			if (data == null)
			{
				// An empty payload sends a zero length that is never encrypted and uses no key
				// positions.
				this.output.writeShort(0);
				this.bytesSent += 5;
			}
			else
			{
				int i = data.length;
				byte lengthByte;

				// For command -31 the length goes out in plain text even when the link is
				// encrypted, but its payload is still encrypted below.
				if ((packet.command != -31) && (this.encrypted))
				{
					lengthByte = encryptByte((byte) (i >> 8));
					this.output.writeByte(lengthByte);
					lengthByte = encryptByte((byte) i);
					this.output.writeByte(lengthByte);
				}
				else
					this.output.writeShort(i);

				if (this.encrypted)
				{
					// The payload is encrypted in place, which overwrites the array returned by
					// toBytes.
					for (int j = 0; j < data.length; j++)
						data[j] = encryptByte(data[j]);
				}
				this.output.write(data);
				// bytesSent grows by the payload length plus 5 for each packet.
				this.bytesSent += data.length + 5;
			}
			this.output.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public final boolean isConnected()
	{
		return this.connected;
	}
}
