/*
 * Stand-in for the USB frequency generator (the zapper) that the jd2xx stand-in JD2XX lists and
 * opens. It is not part of the jd2xx library. It speaks the 27-byte frames of the program's device
 * protocol (see the package nordara.packets for the layout) without using the program's classes:
 * byte 0 type code, bytes 1-2 address (big-endian), data from byte 3, error code of a reply in
 * bytes 25-26.
 *
 * What it does, as plainly as lets the program run:
 * - Synchronisation: at least 52 x 0xFF then 0x00 from the PC is answered with 53 x 0xFF then
 *   0x00, and stops a running cure. After that the PC's bytes are taken in 27-byte frames until
 *   purge 2 or a new open makes the device wait for a synchronisation again.
 * - 0x04 is answered with 0x07; from then on the link is up and a whole 0x05 packet is sent about
 *   every 200 ms, never inside a reply.
 * - Every other command gets exactly one reply (its code + 3), in order, from the device thread at
 *   least 1 ms after it was written, with the address echoed and error code 0 (a FRAM read of the
 *   address set by failFramRead gets error code 4). The beep 0x28, the PC's answer 0x06 and unknown
 *   codes get none.
 * - FRAM (8195 bytes) and EPROM (2040 bytes) start erased (0xFF) and keep what is written for as
 *   long as the program runs, across close and open.
 * - Purge 1 drops the bytes waiting for the PC; purge 2 drops the bytes not yet taken by the device
 *   and makes it wait for a new synchronisation.
 */
package jd2xx;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SimulatedDevice implements Runnable {

	/** Serial number of the simulated device. */
	public static final String SERIAL = "SRZ00001";
	/** Description, the one RifeSeeker looks for (ARifeDevice.RAVO_RIFE_DESCRIPTION). */
	public static final String DESCRIPTION = "Super Ravo Zapper";
	static final int LOCATION = 0x1011;

	private static final int PACKET_LENGTH = 27;
	private static final int ERROR_CODE_POSITION = 25;
	/** FRAM reply data: bytes 3..13. */
	private static final int FRAM_RECORD_LENGTH = 11;
	/** EPROM write data: bytes 3..26. */
	private static final int EPROM_CHUNK_LENGTH = 24;
	/** EPROM read reply data: bytes 3..24, bytes 25-26 carry the error code. */
	private static final int EPROM_READ_LENGTH = 22;
	/** 744 records of 11 bytes plus the 11-byte status record at 8184. */
	private static final int FRAM_SIZE = 8195;
	/** 85 chunks of 24 bytes. */
	private static final int EPROM_SIZE = 2040;
	private static final int SYNC_FF_MINIMUM = 52;
	private static final int SYNC_FF_ANSWER = 53;
	private static final long HEARTBEAT_MILLIS = 200;
	/** Error code 4: the address lies beyond the memory. */
	private static final int ERROR_ADDRESS = 4;

	private static final byte[] FRAM = new byte[FRAM_SIZE];
	private static final byte[] EPROM = new byte[EPROM_SIZE];
	private static final SimulatedDevice DEVICE = new SimulatedDevice();
	private static volatile int failingFramRead = -1;

	static {
		erase();
	}

	/** The handle holding the device open, null while closed. */
	private JD2XX owner;
	/** Counts the opens; the device thread of an earlier open ends when it changes. */
	private int session;
	private final ByteQueue toPc = new ByteQueue();
	private final ByteQueue fromPc = new ByteQueue();
	private boolean awaitingSync = true;
	private int ffCount;
	private boolean linkUp;
	private long nextHeartbeat;
	private boolean cureRunning;
	private final byte[] cureLowerFrequency = new byte[4];
	private byte cureRegime;
	private String lastPrintedText = "";
	/** Most bytes the next read hands over, -1 for no limit. */
	private int nextReadLimit = -1;

	private SimulatedDevice() {
	}

	static SimulatedDevice getDevice() {
		return DEVICE;
	}

	static JD2XX.DeviceInfo createDeviceInfo(int handle) {
		JD2XX.DeviceInfo info = new JD2XX.DeviceInfo();
		info.serial = SERIAL;
		info.description = DESCRIPTION;
		info.handle = handle;
		return info;
	}

	/**
	 * Test hook: sets FRAM and EPROM back to erased (0xFF).
	 */
	public static void erase() {
		synchronized (DEVICE) {
			Arrays.fill(FRAM, (byte) 0xFF);
			Arrays.fill(EPROM, (byte) 0xFF);
		}
	}

	/**
	 * Test hook: FRAM reads of the address are answered with error code 4; -1 for none.
	 */
	public static void failFramRead(int address) {
		failingFramRead = address;
	}

	/**
	 * The 16 characters of the last print command.
	 */
	public static String getLastPrintedText() {
		synchronized (DEVICE) {
			return DEVICE.lastPrintedText;
		}
	}

	/**
	 * Test hook: the next read hands over at most this many bytes, as a read that meets the
	 * driver's read timeout does; the rest stays for the reads after it.
	 */
	public static void limitNextRead(int bytes) {
		synchronized (DEVICE) {
			DEVICE.nextReadLimit = bytes;
		}
	}

	synchronized void open(JD2XX handle) throws IOException {
		if (owner == handle) {
			return;
		}
		if (owner != null) {
			throw new IOException("Device is open by another handle");
		}
		owner = handle;
		session++;
		toPc.clear();
		fromPc.clear();
		awaitingSync = true;
		ffCount = 0;
		linkUp = false;
		Thread thread = new Thread(this, "SimulatedDevice-" + session);
		thread.setDaemon(true);
		thread.start();
	}

	synchronized void close(JD2XX handle) throws IOException {
		checkOpen(handle);
		owner = null;
		session++;
		linkUp = false;
		notifyAll();
	}

	synchronized void checkOpen(JD2XX handle) throws IOException {
		if (owner == null || owner != handle) {
			throw new IOException("Device not open");
		}
	}

	synchronized void purge(JD2XX handle, int mask) throws IOException {
		checkOpen(handle);
		if ((mask & 1) != 0) {
			toPc.clear();
		}
		if ((mask & 2) != 0) {
			fromPc.clear();
			awaitingSync = true;
			ffCount = 0;
			linkUp = false;
		}
	}

	synchronized int read(JD2XX handle, byte[] bytes, int offset, int len) throws IOException {
		checkOpen(handle);
		if (nextReadLimit >= 0 && nextReadLimit < len) {
			len = nextReadLimit;
			nextReadLimit = -1;
		}
		while (toPc.size() < len) {
			try {
				wait();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				throw new IOException("Read interrupted");
			}
			checkOpen(handle);
		}
		toPc.take(bytes, offset, len);
		return len;
	}

	synchronized int write(JD2XX handle, byte[] bytes) throws IOException {
		checkOpen(handle);
		fromPc.add(bytes, 0, bytes.length);
		notifyAll();
		return bytes.length;
	}

	synchronized int[] getStatus(JD2XX handle) throws IOException {
		checkOpen(handle);
		return new int[] { toPc.size(), fromPc.size(), 0 };
	}

	/**
	 * Device thread of one open: answers what the PC wrote, at least 1 ms later, and sends the
	 * heartbeat while the link is up.
	 */
	@Override
	public void run() {
		int mySession;
		synchronized (this) {
			mySession = session;
		}
		try {
			while (true) {
				synchronized (this) {
					if (session != mySession) {
						return;
					}
					long now = System.currentTimeMillis();
					if (linkUp && now >= nextHeartbeat) {
						byte[] haloo = new byte[PACKET_LENGTH];
						haloo[0] = 0x05;
						send(haloo);
						nextHeartbeat = now + HEARTBEAT_MILLIS;
					}
					if (fromPc.size() == 0) {
						wait(linkUp ? Math.max(1, nextHeartbeat - now) : 0);
						continue;
					}
				}
				Thread.sleep(1);
				synchronized (this) {
					if (session != mySession) {
						return;
					}
					processInput();
				}
			}
		} catch (InterruptedException ex) {
			// the device thread ends
		}
	}

	private void processInput() {
		while (fromPc.size() > 0) {
			if (awaitingSync) {
				byte b = fromPc.takeByte();
				if (b == (byte) 0xFF) {
					ffCount++;
				} else if (b == 0 && ffCount >= SYNC_FF_MINIMUM) {
					synchronise();
				} else {
					ffCount = 0;
				}
			} else if (fromPc.size() >= PACKET_LENGTH) {
				byte[] frame = new byte[PACKET_LENGTH];
				fromPc.take(frame, 0, PACKET_LENGTH);
				handleFrame(frame);
			} else {
				return;
			}
		}
	}

	private void synchronise() {
		awaitingSync = false;
		ffCount = 0;
		linkUp = false;
		cureRunning = false;
		byte[] answer = new byte[SYNC_FF_ANSWER + 1];
		Arrays.fill(answer, 0, SYNC_FF_ANSWER, (byte) 0xFF);
		send(answer);
	}

	private void handleFrame(byte[] frame) {
		int address = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
		byte[] reply = null;
		switch (frame[0] & 0xFF) {
			case 0x04:
				reply = replyTo(frame, 0x07);
				linkUp = true;
				nextHeartbeat = System.currentTimeMillis() + HEARTBEAT_MILLIS;
				break;
			case 0x08:
				reply = replyTo(frame, 0x0B);
				if (address + FRAM_RECORD_LENGTH <= FRAM_SIZE && address != failingFramRead) {
					System.arraycopy(FRAM, address, reply, 3, FRAM_RECORD_LENGTH);
				} else {
					setErrorCode(reply, ERROR_ADDRESS);
				}
				break;
			case 0x10:
				reply = echo(frame, 0x13);
				if (address + FRAM_RECORD_LENGTH <= FRAM_SIZE) {
					System.arraycopy(frame, 3, FRAM, address, FRAM_RECORD_LENGTH);
				} else {
					setErrorCode(reply, ERROR_ADDRESS);
				}
				break;
			case 0x20:
				reply = echo(frame, 0x23);
				lastPrintedText = new String(frame, 3, 16, StandardCharsets.ISO_8859_1);
				break;
			case 0x38:
				reply = replyTo(frame, 0x3B);
				if (cureRunning) {
					System.arraycopy(cureLowerFrequency, 0, reply, 3, 4);
					reply[7] = cureRegime;
				}
				break;
			case 0x40:
				reply = echo(frame, 0x43);
				cureRunning = true;
				System.arraycopy(frame, 3, cureLowerFrequency, 0, 4);
				cureRegime = frame[15];
				break;
			case 0x48:
				reply = replyTo(frame, 0x4B);
				if (address + EPROM_CHUNK_LENGTH <= EPROM_SIZE) {
					System.arraycopy(EPROM, address, reply, 3, EPROM_READ_LENGTH);
				} else {
					setErrorCode(reply, ERROR_ADDRESS);
				}
				break;
			case 0x50:
				reply = echo(frame, 0x53);
				if (address + EPROM_CHUNK_LENGTH <= EPROM_SIZE) {
					System.arraycopy(frame, 3, EPROM, address, EPROM_CHUNK_LENGTH);
				} else {
					setErrorCode(reply, ERROR_ADDRESS);
				}
				break;
			case 0x80:
				reply = echo(frame, 0x83);
				cureRunning = false;
				break;
			default:
				// 0x06 (answer to the heartbeat), 0x28 (beep) and unknown codes: no reply
				break;
		}
		if (reply != null) {
			send(reply);
		}
	}

	/**
	 * A zeroed reply with the reply code and the command's address.
	 */
	private static byte[] replyTo(byte[] frame, int replyCode) {
		byte[] reply = new byte[PACKET_LENGTH];
		reply[0] = (byte) replyCode;
		reply[1] = frame[1];
		reply[2] = frame[2];
		return reply;
	}

	/**
	 * The command with the reply code and error code 0.
	 */
	private static byte[] echo(byte[] frame, int replyCode) {
		byte[] reply = Arrays.copyOf(frame, PACKET_LENGTH);
		reply[0] = (byte) replyCode;
		setErrorCode(reply, 0);
		return reply;
	}

	private static void setErrorCode(byte[] reply, int errorCode) {
		reply[ERROR_CODE_POSITION] = (byte) (errorCode >> 8);
		reply[ERROR_CODE_POSITION + 1] = (byte) errorCode;
	}

	private void send(byte[] bytes) {
		toPc.add(bytes, 0, bytes.length);
		notifyAll();
	}

	/**
	 * Growing FIFO of bytes.
	 */
	private static final class ByteQueue {
		private byte[] buffer = new byte[4096];
		private int head;
		private int tail;

		int size() {
			return tail - head;
		}

		void clear() {
			head = 0;
			tail = 0;
		}

		void add(byte[] bytes, int offset, int len) {
			if (tail + len > buffer.length) {
				int size = size();
				byte[] target = buffer.length - size >= len ? buffer : new byte[Math.max(buffer.length * 2, size + len)];
				System.arraycopy(buffer, head, target, 0, size);
				buffer = target;
				head = 0;
				tail = size;
			}
			System.arraycopy(bytes, offset, buffer, tail, len);
			tail += len;
		}

		byte takeByte() {
			return buffer[head++];
		}

		void take(byte[] bytes, int offset, int len) {
			System.arraycopy(buffer, head, bytes, offset, len);
			head += len;
			if (head == tail) {
				clear();
			}
		}
	}
}
