package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;

public class FramingTest {

   private static PacketBuffer packet(byte command, String text, int value) throws Exception {
      PacketBuffer packet = new PacketBuffer(command);
      packet.getOutput().writeUTF(text);
      packet.getOutput().writeInt(value);
      return packet;
   }

   @Test
   public void encryptedFramesRoundTrip() throws Exception {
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
      int header = 3 + firstBytes.length;
      assertEquals(clearLengthBytes.length, (bytes[header + 1] & 255) << 8 | bytes[header + 2] & 255);

      PipedInputStream pipeIn = new PipedInputStream(4096);
      PipedOutputStream pipeOut = new PipedOutputStream(pipeIn);
      pipeOut.write(bytes);
      pipeOut.close();

      NetworkClient2 reader = new NetworkClient2();
      reader.cipherKey = key;
      reader.encrypted = true;
      ReadTask task = new ReadTask(reader, new DataInputStream(pipeIn));

      assertArrayEquals(firstBytes, task.readFrame());
      assertEquals(NetworkClient.LOGIN, task.command);
      assertArrayEquals(clearLengthBytes, task.readFrame());
      assertEquals(-31, task.command);
      assertArrayEquals(lastBytes, task.readFrame());
      assertEquals(NetworkClient.SEND_AMOUNT, task.command);
   }
}
