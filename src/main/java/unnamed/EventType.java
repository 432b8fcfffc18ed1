/*
 * Gives each event type a fixed integer code. The codes are not contiguous, and one code is shared
 * by two constants.
 */
package unnamed;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Event type codes.
 */
public enum EventType {
  TIMER              (3),
  START              (4),
  RESET              (5),
  STOP               (6),
  INVALID_SERIAL_ERROR(7),
  RASP_DEVICE_ERROR  (8),
  SYSTEM_ERROR       (9),
  ATTEMPT_CONNECT_PULL(10),
  DISCONNECT_DETECTED(11),
  CONNECT_DETECTED   (12),
  ATTEMPT_CONNECT_PUSH(13),
  ATTEMPT_CONNECT_RETRY_PUSH(13),


  PULL_DATA(20),

  RASP_WORK_COMPLETED(22),
  PULL_PROGRESS(31),
  PULL_COMPLETED(32),


  PUSH_RX(40),
  RETRY_RX(41),
  PUSH_RX_COMPLETED(42);


  /**
   * The event type code as an integer.
   */
  public final int code;

  /**
   * Filled in declaration order, because EnumSet iterates by ordinal, so a shared code such as 13
   * ends up on the later constant, ATTEMPT_CONNECT_RETRY_PUSH, since put replaces the earlier
   * entry.
   */
  private static final Map<Integer, EventType> lookup =
          new HashMap<Integer, EventType>();
  static {
    for (EventType type : EnumSet.allOf(EventType.class))
      lookup.put(type.code, type);
  }

  EventType(int code) {
    this.code = code;
  }

}
