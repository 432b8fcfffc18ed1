package com.philips.dreammapper.rasp;

import com.philips.dreammapper.link.LinkException;
import com.philips.dreammapper.link.StreamLink;
import com.philips.dreammapper.utils.ByteUtils;
import com.philips.dreammapper.utils.Checksum;
import com.philips.dreammapper.utils.DrudgeryException;

/**
 * Sends and receives RASP messages as delimited frames over a link.
 */
public abstract class RaspChannel {

	private StreamLink link;

	RaspChannel(StreamLink link) {
		this.link = link;
	}

    private FrameParser parser = new FrameParser();



	/**
	 * Frame layout: 0x10 0x01, escaped header, 0x10 0x02, escaped body, 0x10 0x03, then a 2-byte
	 * checksum, high byte first.
	 */
	public byte[] encodeFrame(RaspMessage msg) throws RASP_Exception {
		/* Get the (raw) payload from the message. */
		byte[] payload = msg.buildPayload();
		/* Count the delimiter bytes (0x10) that have to be doubled. */

		int numAtSigns = 0;
		for (int i = 0; i < payload.length; ++i) {
		    if(payload[i] == 16) {
		        ++numAtSigns;
            }
        }

		/* 8 extra bytes: three delimiter pairs and the two checksum bytes. */
		byte[] frame = new byte[payload.length + 8 + numAtSigns];
		int j = 0;
		frame[j++] = 16;
		frame[j++] = 1;
		/* Three bytes of header. */
		for (int i = 0; i < 3; i++) {
			// Any 0x10 data byte is written twice so the receiver can tell it from a delimiter
			// followed by a control byte.
			if (payload[i] == 16) {
				frame[j++] = 16;
			}
			frame[j++] = payload[i];
		}
		frame[j++] = 16;
		frame[j++] = 2;
		/* Remaining payload bytes. */
		for (int i = 3; i < payload.length; i++) {
			if (payload[i] == 16) {
				frame[j++] = 16;
			}
			frame[j++] = payload[i];
		}
		frame[j++] = 16;
		frame[j++] = 3;
		/* Checksum (calculated on the payload bytes only). */
		try {
			/* N.B. Checksums are always 2 bytes. */
			ByteUtils.writeShort(Checksum.checksum(payload, (short) payload.length), frame, j);
		} catch (DrudgeryException ex) {
			throw new RASP_Exception(ex.getMessage());
		}

		return frame;
	}

	
	/**
	 * Encodes the message as a frame and writes it to the link.
	 */
	protected void send(RaspMessage msg) throws LinkException, RASP_Exception {
		byte[] frame = encodeFrame(msg);

		link.write(frame);
	}

	
	/**
	 * Reads from the link until a complete frame arrives or the timeout passes,
	 * then parses the frame's payload into the given message.
	 */
	protected void receive(RaspMessage raspMsg, long timeout_ms) throws LinkException, RASP_Exception {
		
		/* Set up a receiver state machine. */
		parser.reset();

		// The deadline is fixed once, so time spent in slow reads counts against the same timeout.
		long maxTime = System.currentTimeMillis() + timeout_ms;
		boolean frameComplete = false;
		while (!frameComplete) {
			/* We do a rather simple minded state machine... because nothing is
			 * time dependent so taking an entire received buffer at a time is
			 * easy enough to deal with. And we have a timeout. */
			byte[] bytes = link.read();
			// A null read means no data yet; the loop keeps polling until the deadline.
			if (bytes != null) {
				// Bytes after the end of a complete frame in the same buffer are not kept for the
				// next call.
				frameComplete = parser.feed(bytes);
			}

			// The timeout check runs after feeding, so a frame completed on the last read before
			// the deadline is still accepted.
			if (System.currentTimeMillis() > maxTime) {
				throw new RASP_Exception("Link Timed out ");
			}

			/* Let the other guys run. */
			Thread.yield();
		}

		/* We've got the frame's payload as a byte[]. Now we have to parse it
		 * into the given RaspMessage. */
		raspMsg.parsePayload(parser.getPayload());
	}


	
	
	/**
	 * Byte-wise state machine: 0 between frames, 1 after a delimiter, 2 and 3 in the header, 4 and
	 * 5 in the body, 6 and 7 reading the checksum.
	 */
	private static class FrameParser {

		private byte state = 0;
		private boolean complete = false;
		/**
		 * Header and body together may hold at most 255 unescaped bytes.
		 */
		private byte[] payload = new byte[255];
		private short payloadLength = 0;
		private short bytesConsumed = 0;
		private byte[] checksumBytes = new byte[2];

		private FrameParser() {
		}

		/**
		 * Feeds received bytes into the state machine.
		 * @return true once a complete frame with a valid checksum has been read
		 */
		private boolean feed(byte[] bytes) throws RASP_Exception {
			return feedBytes(bytes, (short)bytes.length);
		}

		private boolean feedBytes(byte[] inbuf, short nbytes) throws RASP_Exception {
			// State and payload carry over between calls, so a frame may arrive split across
			// several reads.
			complete = false;
			bytesConsumed = 0;
			int ix = 0;

			while ((ix < nbytes) && !complete) {
				++bytesConsumed;
				switch (state) {
					/* Between frames. */
					default:
						if (inbuf[ix] == 16) {
							state = 1;
						}
						break;
					case 1:
						if (inbuf[ix] == 1) {
							state = 2;  /* within a frame. */
							// A new start byte discards any partial payload from an abandoned
							// frame.
							payloadLength = 0;
						} else if (inbuf[ix] == 16) {
							/* stay at state 1 while delimiter bytes repeat. */
							break;
						} else {
							/* The start byte did not directly follow a delimiter. */
							state = 0;   /* start over with a delimiter. */
						}
						break;
					case 2:
						/* Within the header, looking for the next delimiter. */
						if (inbuf[ix] != 16) {
							/* This is one of the header bytes. */
							appendPayload(inbuf[ix]);
						} else {
							state = 3;
						}
						break;
					case 3:
						/* Byte after a delimiter inside the header. */
						if (inbuf[ix] == 16) {
							state = 2;  /* Doubled delimiter: a data byte, still in the header. */
							appendPayload(inbuf[ix]);
						} else if (inbuf[ix] == 2) {
							/* Start of the payload section. */
							state = 4;
						} else {
							/* Protocol violation. */
							state = 0;  //throw the frame away. Go back to look for another start.
						}
						break;
					case 4:
						/* Within the payload, looking for the next delimiter. */
						if (inbuf[ix] != 16) {
							/* Just a byte... appendPayload it. */
							appendPayload(inbuf[ix]);
						} else {
							/* Either end of frame or a doubled delimiter; the next byte decides. */
							state = 5;
						}
						break;
					case 5:
						/* Byte after a delimiter inside the payload. */
						if (inbuf[ix] == 16) {
							state = 4;     // go back to reading payload bytes
							appendPayload(inbuf[ix]);  // doubled delimiter is a data byte
						} else if (inbuf[ix] == 3) {
							/* Got end of frame. */
							state = 6;     // Move to reading the checksum.
						} else {
							/* End of transmission or protocol violation. */
							state = 0;     // return to between frames state.
						}
						break;
					case 6:
						/* First (high) checksum byte. */
						checksumBytes[0] = inbuf[ix];
						state = 7;
						break;
					case 7:
						/* Second (low) checksum byte. */
						checksumBytes[1] = inbuf[ix];
						// State returns to 0 before validation, so after a bad checksum the parser
						// already looks for a new frame.
						state = 0;

						/* Got the checksum. Validate it. */
						complete = true;

						try {
							short shortActualChecksum = ByteUtils.readShort(checksumBytes, 0);
							// The checksum is compared over header and body together, matching
							// what encodeFrame computes.
							short shortExpectedChecksum = Checksum.checksum(payload,payloadLength);
							if (shortActualChecksum != shortExpectedChecksum) {
								/* This frame is no good. Means it didn't get validated. */
								throw new RASP_Exception("bad checksum");
							}
						} catch (DrudgeryException e) {
							// Includes RASP checksum formatting errors
							throw new RASP_Exception(e.getMessage());
						}
						break;
				}
				++ix;
			}
			return complete;
		}

		private void appendPayload(byte nextByte) throws RASP_Exception {
			// Overflow throws instead of dropping bytes, so an oversized frame aborts the receive.
			if (payloadLength < payload.length) {
				payload[payloadLength++] = nextByte;
			} else {
				throw new RASP_Exception("payload contains too many bytes");
			}
		}

		/**
		 * Clears the state and the buffer. The checksum bytes are left alone, since they are
		 * always rewritten before use.
		 */
		private void reset() {
			state = 0;
			for(int i = 0; i < payload.length; ++i) {
				payload[i] = 0;
			}
			payloadLength = 0;
		}

		private byte[] getPayload() {
			// The copy is trimmed to the bytes actually received.
			byte[] pyld = new byte[payloadLength];

			for (int j = 0; j < payloadLength; j++) {
				pyld[j] = payload[j];
			}

			return pyld;
		}


	}
}
