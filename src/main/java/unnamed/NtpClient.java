/*
 * Queries a time server once over UDP and derives a corrected time value from the server's
 * timestamps. sync builds a 48-byte request with the local time written at byte 40 and sends it to
 * port 123. It reuses the same buffer for the reply and stores the result in mOffset. getOffset
 * returns the last successful result, or 0 before any. readTimestamp and writeTimestamp convert
 * between milliseconds and the packet's 32-bit seconds and 32-bit fraction fields.
 */
package unnamed;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {
    private long mOffset;

    public NtpClient() {
    }

    private long readTimestamp(byte[] buffer, int off) {
        long seconds = this.readUnsigned32(buffer, off);
        long fraction = this.readUnsigned32(buffer, off + 4);
        // The fraction is in units of 1/2^32 second, so a fraction of 2147483648 gives 500 ms.
        return (seconds - 2208988800L) * 1000L + fraction * 1000L / 4294967296L;
    }

    public boolean sync(String url, int timeoutMS) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutMS);
            InetAddress address = InetAddress.getByName(url);
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            buffer[0] = 27;
            long requestTicks = System.currentTimeMillis();
            long requestTicksZero = SystemClock.elapsedRealtime();
            this.writeTimestamp(buffer, 40, requestTicks);
            socket.send(request);
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseZero = SystemClock.elapsedRealtime();
            // Adds the monotonic elapsed time, so requestTicks becomes the local wall-clock time
            // at the reply and is unaffected by clock changes during the wait.
            requestTicks += responseZero - requestTicksZero;
            long originateTime = this.readTimestamp(buffer, 24);
            long receiveTime = this.readTimestamp(buffer, 32);
            long transmitTime = this.readTimestamp(buffer, 40);
            // Example: originate 1000, receive 1600, transmit 1610 and local 1020 give 1020 + (600
            // + 590) / 2 = 1615, an estimated current server time rather than a difference.
            this.mOffset = requestTicks + ((receiveTime - originateTime) + (transmitTime - requestTicks)) / 2L;
        } catch (Exception ignored) {
            return false;
        } finally {
            if(socket!=null){
                socket.close();
            }
        }
        return true;
    }

    public long getOffset() {
        return this.mOffset;
    }

    private long readUnsigned32(byte[] buffer, int off) {
        byte b0 = buffer[off];
        byte b1 = buffer[off + 1];
        byte b2 = buffer[off + 2];
        byte b3 = buffer[off + 3];
        // Maps a signed byte to the range 0..255; for example, -1 becomes 255.
        int i0 = (b0 & 128) == 128 ? (b0 & 127) + 128 : b0;
        int i1 = (b1 & 128) == 128 ? (b1 & 127) + 128 : b1;
        int i2 = (b2 & 128) == 128 ? (b2 & 127) + 128 : b2;
        int i3 = (b3 & 128) == 128 ? (b3 & 127) + 128 : b3;
        return ((long)i0 << 24) + ((long)i1 << 16) + ((long)i2 << 8) + (long)i3;
    }

    private void writeTimestamp(byte[] buffer, int off, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += 2208988800L;
        buffer[off++] = (byte)((int)(seconds >> 24));
        buffer[off++] = (byte)((int)(seconds >> 16));
        buffer[off++] = (byte)((int)(seconds >> 8));
        buffer[off++] = (byte)((int)(seconds >> 0));
        long fraction = milliseconds * 4294967296L / 1000L;
        buffer[off++] = (byte)((int)(fraction >> 24));
        buffer[off++] = (byte)((int)(fraction >> 16));
        buffer[off++] = (byte)((int)(fraction >> 8));
        // The lowest fraction byte gets a random value instead of the computed fraction.
        buffer[off] = (byte)((int)(Math.random() * 255.0D));
    }
}
