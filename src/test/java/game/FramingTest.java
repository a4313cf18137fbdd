/*
 * Checks how NetworkClient2 frames packets. The first test writes three encrypted frames to a byte
 * buffer, checks that a frame's length field is readable without decryption, and reads all three
 * back with ReadTask on a second client holding the same key. The second test talks to a
 * GameServer over a real socket: it takes the key from the server's first, unencrypted frame, then
 * registers, requests an image and logs in with encryption on.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;

import org.junit.Test;

import server.GameServer;

public class FramingTest {

   /**
    * The payload is the UTF text followed by the int, the layout every helper-built frame here
    * uses.
    */
   private static PacketBuffer packet(byte command, String text, int value) throws Exception {
      PacketBuffer packet = new PacketBuffer(command);
      packet.getOutput().writeUTF(text);
      packet.getOutput().writeInt(value);
      return packet;
   }

   @Test
   public void encryptedFramesRoundTrip() throws Exception {
      // Writer and reader get the same key and both start encrypted, so the frames decode only if
      // both sides apply the key the same way across frames.
      byte[] key = new byte[]{17, -3, 90, 4, -128, 55, 1};
      NetworkClient2 writer = new NetworkClient2();
      writer.cipherKey = key;
      writer.encrypted = true;
      ByteArrayOutputStream wire = new ByteArrayOutputStream();
      NetworkClient2.setOutput(writer, new DataOutputStream(wire));

      PacketBuffer first = packet(NetworkClient.LOGIN, "user", 7);
      PacketBuffer clearLength = packet((byte)-31, "clear length", 300);
      PacketBuffer last = packet(NetworkClient.SEND_AMOUNT, "", -1);
      byte[] firstBytes = first.toBytes();
      byte[] clearLengthBytes = clearLength.toBytes();
      byte[] lastBytes = last.toBytes();
      NetworkClient2.sendPacket(writer, first);
      NetworkClient2.sendPacket(writer, clearLength);
      NetworkClient2.sendPacket(writer, last);

      byte[] bytes = wire.toByteArray();
      // The first frame is three header bytes plus its payload, so header is where the second
      // frame starts. That frame's bytes 1 and 2 are read as an unsigned big-endian 16-bit length,
      // with & 255 stopping sign extension; for example, bytes 1 and 44 give 1 << 8 | 44 = 300.
      int header = 3 + firstBytes.length;
      assertEquals(clearLengthBytes.length, (bytes[header + 1] & 255) << 8 | bytes[header + 2] & 255);

      // The pipe's buffer holds 4096 bytes, and the whole wire is written from this thread before
      // any read, so a larger wire would block here. Closing the writer lets the reader see end of
      // stream.
      PipedInputStream pipeIn = new PipedInputStream(4096);
      PipedOutputStream pipeOut = new PipedOutputStream(pipeIn);
      pipeOut.write(bytes);
      pipeOut.close();

      NetworkClient2 reader = new NetworkClient2();
      reader.cipherKey = key;
      reader.encrypted = true;
      ReadTask task = new ReadTask(reader, new DataInputStream(pipeIn));

      // Frames come back in send order, each leaving its command byte in task.command.
      assertArrayEquals(firstBytes, task.readFrame());
      assertEquals(NetworkClient.LOGIN, task.command);
      assertArrayEquals(clearLengthBytes, task.readFrame());
      assertEquals(-31, task.command);
      assertArrayEquals(lastBytes, task.readFrame());
      assertEquals(NetworkClient.SEND_AMOUNT, task.command);
   }

   @Test(timeout = 20000)
   public void theStandInSendsItsKeyInClearThenBothSidesRollIt() throws Exception {
      // Port 0 takes a free port, which is read back with getPort.
      GameServer server = new GameServer(0).start();
      Socket socket = new Socket("127.0.0.1", server.getPort());
      try {
         // A five-second read timeout makes a missing reply fail the test instead of hanging it.
         socket.setSoTimeout(5000);
         NetworkClient2 client = new NetworkClient2();
         ReadTask task = new ReadTask(client, new DataInputStream(socket.getInputStream()));
         // The client is not yet encrypted, so this first frame, the key, is read as sent; it must
         // be 1 to 127 bytes long.
         byte[] key = task.readFrame();
         assertEquals(NetworkClient.KEY, task.command);
         assertTrue(key.length > 0 && key.length < 128);
         client.cipherKey = key;
         client.encrypted = true;
         NetworkClient2.setOutput(client, new DataOutputStream(socket.getOutputStream()));

         // Encryption is switched on only after the key is known, and this frame goes ahead of the
         // register request in the same encrypted stream.
         NetworkClient2.sendPacket(client, packet((byte)-31, "length in clear", 3));
         PacketBuffer register = new PacketBuffer(NetworkClient.REGISTER);
         register.getOutput().writeUTF("frame1");
         register.getOutput().writeUTF("pw");
         register.getOutput().writeUTF("");
         NetworkClient2.sendPacket(client, register);
         DataInputStream reply = new DataInputStream(new ByteArrayInputStream(task.readFrame()));
         assertEquals(NetworkClient.REGISTER_RESULT, task.command);
         // The register reply is a status byte of 0 and a string that is skipped here, then the
         // name and password echoed back.
         assertEquals(0, reply.readByte());
         reply.readUTF();
         assertEquals("frame1", reply.readUTF());
         assertEquals("pw", reply.readUTF());

         PacketBuffer image = new PacketBuffer(NetworkClient.REQUEST_IMAGE);
         image.getOutput().writeInt(77);
         NetworkClient2.sendPacket(client, image);
         reply = new DataInputStream(new ByteArrayInputStream(task.readFrame()));
         assertEquals(NetworkClient.RESOURCE, task.command);
         assertEquals(0, reply.readByte());
         assertEquals(77, reply.readShort());
         byte[] png = new byte[reply.available()];
         reply.readFully(png);
         // Bytes 1 to 3 of a PNG signature are the ASCII letters PNG, so this checks that what
         // follows the status byte and the requested id 77 is a PNG image.
         assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));

         PacketBuffer login = new PacketBuffer(NetworkClient.LOGIN);
         login.getOutput().writeUTF("frame1");
         login.getOutput().writeUTF("pw");
         login.getOutput().writeUTF("");
         NetworkClient2.sendPacket(client, login);
         reply = new DataInputStream(new ByteArrayInputStream(task.readFrame()));
         assertEquals(NetworkClient.LOGIN_RESULT, task.command);
         assertEquals(0, reply.readByte());
      } finally {
         socket.close();
         server.stop();
      }
   }
}
