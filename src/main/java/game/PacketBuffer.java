/*
 * Wraps a packet type with either a byte-array writer or a byte-array reader. The one-argument
 * constructor prepares output for building a packet, which toBytes then returns; the two-argument
 * constructor wraps received bytes for reading and passes itself to BotController.sendPacket at
 * once. close releases whichever streams were made.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketBuffer {
	public byte type;
	private DataOutputStream output;
	private DataInputStream input;
	private ByteArrayOutputStream byteOutput;
	private ByteArrayInputStream byteInput;
	public PacketBuffer() {
		this.byteOutput = null;
		this.output = null;
		this.byteInput = null;
		this.input = null;
	}
	public PacketBuffer(final byte b) {
		this.byteOutput = null;
		this.output = null;
		this.byteInput = null;
		this.input = null;
		this.type = b;
		this.byteOutput = new ByteArrayOutputStream();
		this.output = new DataOutputStream(this.byteOutput);
	}
	public PacketBuffer(final byte packetType, final byte[] data) {
		this.byteOutput = null;
		this.output = null;
		this.byteInput = null;
		this.input = null;
		this.type = packetType;
		this.byteInput = new ByteArrayInputStream(data);
		this.input = new DataInputStream(this.byteInput);
		// Dispatch happens inside the constructor, after input is ready, so the handler reads the
		// stream from its first byte.
		BotController.sendPacket(this);
	}
	public final byte[] toBytes() {
		// Needs the one-argument constructor; the others leave byteOutput null.
		return this.byteOutput.toByteArray();
	}
	public final DataOutputStream getOutput() {
		return this.output;
	}
	public final void close() {
		try {
			if(this.input != null) {
				this.input.close();
			}
			// A reading buffer has no output, so closing stops after the input; close errors are
			// ignored.
			if(this.output == null) {
				return;
			}
			this.output.close();
		} catch(IOException ex) {}
	}
	public final DataInputStream getInput() {
		return this.input;
	}
	static {
		new SyncList();
	}
}
