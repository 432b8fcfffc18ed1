/*
 * Stand-in for the therapy device (part of TherapyDevice): its therapy logs, whose sessions the app
 * pulls with GET_LOG_CAPABILITIES, PACKETS_INFO, PULL_PACKETS and ACKNOWLEDGE_PACKET, and the
 * settings packets (a prescription) the app writes with SET_PARAMETER. It answers from its own
 * state: the sessions of each log, keyed by a rising session id.
 */
package standin;

import com.philips.dreammapper.rasp.RaspCommand;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceLogs {

    /** The largest block PULL_PACKETS hands out (a reply frame's payload less command and code). */
    public static final int BLOCK_SIZE = 251;

    /** One log session: its id (the key the app sends back to get the sessions after it) and data. */
    public static class Session {
        public final int id;
        public final byte[] data;

        public Session(int id, byte[] data) {
            this.id = id;
            this.data = data;
        }
    }

    /** Per log type, its sessions in rising id order. */
    public final Map<Byte, List<Session>> logs = new LinkedHashMap<>();
    /** The ids of the sessions the app acknowledged, in order. */
    public final List<Integer> acknowledged = new ArrayList<>();
    /** The settings packets the app wrote, in order. */
    public final List<byte[]> settings = new ArrayList<>();

    /**
     * When set to a command code, the device goes out of reach on that command, once: it stops
     * answering and its end of the link dies.
     */
    public volatile int loseLinkAt;

    /** Thrown to end the device's side of the link. */
    static class LinkLost extends RuntimeException {
    }

    /** The session PACKETS_INFO chose last, whose blocks PULL_PACKETS hands out. */
    private Session selected;

    /** Adds a session to a log; ids must rise within a log. */
    public synchronized void add(byte type, int id, byte[] data) {
        logs.computeIfAbsent(type, t -> new ArrayList<>()).add(new Session(id, data));
    }

    /**
     * The reply body to a request payload (command, body) for one of the commands above, or null
     * for any other command (and for a pull or acknowledgement before PACKETS_INFO chose a session).
     */
    synchronized byte[] answer(int command, byte[] request) {
        if (command == loseLinkAt) {
            loseLinkAt = 0;
            throw new LinkLost();
        }
        ByteBuffer body = ByteBuffer.wrap(request, 3, request.length - 3);
        if (command == RaspCommand.GET_LOG_CAPABILITIES.getCode()) {
            // one record per log: its type, its number of sessions and a flag
            ByteBuffer reply = ByteBuffer.allocate(6 * logs.size());
            logs.forEach((type, sessions) -> reply.put(type).putInt(sessions.size()).put((byte) 1));
            return reply.array();
        } else if (command == RaspCommand.PACKETS_INFO.getCode()) {
            // the first session after the key (all of the log without a key); none: all zero
            byte type = body.get();
            int key = body.remaining() >= 4 ? body.getInt() : Integer.MIN_VALUE;
            selected = logs.getOrDefault(type, List.of()).stream().filter(s -> s.id > key).findFirst().orElse(null);
            ByteBuffer reply = ByteBuffer.allocate(12);
            if (selected != null) {
                reply.putInt(selected.id).putInt(selected.data.length).putInt((selected.data.length + BLOCK_SIZE - 1) / BLOCK_SIZE);
            }
            return reply.array();
        } else if (command == RaspCommand.SET_PARAMETER.getCode()) {
            // keeps the packet and answers with the setting it now holds
            byte[] packet = Arrays.copyOfRange(request, 3, request.length);
            settings.add(packet);
            return packet;
        } else if (selected == null) {
            return null;
        } else if (command == RaspCommand.PULL_PACKETS.getCode()) {
            int from = body.getInt() * BLOCK_SIZE;
            return Arrays.copyOfRange(selected.data, from, Math.min(from + BLOCK_SIZE, selected.data.length));
        } else if (command == RaspCommand.ACKNOWLEDGE_PACKET.getCode()) {
            acknowledged.add(selected.id);
            return new byte[0];
        }
        return null;
    }
}
