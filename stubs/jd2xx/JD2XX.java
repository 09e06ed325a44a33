/*
 * Stand-in for jd2xx.JD2XX, the jd2xx Java wrapper of the FTDI D2XX USB driver, which no registry
 * here serves. Only the members the program calls are declared, with the checked exceptions its
 * callers catch. There is no USB behind it: the one listed device is SimulatedDevice, which stands
 * in for the USB frequency generator. Each JD2XX object is one handle; one handle at a time can
 * hold the device open.
 */
package jd2xx;

import java.io.IOException;
import java.util.TooManyListenersException;

public class JD2XX {

	/**
	 * Description and serial number of a listed device. A new DeviceInfo carries the serial of the
	 * simulated device, so an instrument built from it can open that device.
	 */
	public static class DeviceInfo {
		public String serial = SimulatedDevice.SERIAL;
		public String description;
		public int handle;
	}

	private static int lastHandle = 0;

	/** Handle number given to this object the first time it opens the device, 0 before that. */
	private int handle;
	private JD2XXEventListener listener;

	public JD2XX() {
	}

	/**
	 * One location per listed device; only the length is meaningful.
	 */
	public Object[] listDevicesByLocation() throws IOException {
		return new Object[] { Integer.valueOf(SimulatedDevice.LOCATION) };
	}

	/**
	 * Returns the number of listed devices, whose details getDeviceInfoDetail then gives.
	 */
	public int createDeviceInfoList() {
		return 1;
	}

	public DeviceInfo getDeviceInfoDetail(int index) throws IOException {
		if (index != 0) {
			throw new IOException("No device at index " + index);
		}
		return SimulatedDevice.createDeviceInfo(0);
	}

	public void openBySerialNumber(String serial) throws IOException {
		if (!SimulatedDevice.SERIAL.equals(serial)) {
			throw new IOException("Device not found: " + serial);
		}
		synchronized (JD2XX.class) {
			if (handle == 0) {
				handle = ++lastHandle;
			}
		}
		SimulatedDevice.getDevice().open(this);
	}

	public DeviceInfo getDeviceInfo() throws IOException {
		SimulatedDevice.getDevice().checkOpen(this);
		return SimulatedDevice.createDeviceInfo(handle);
	}

	public void close() throws IOException {
		SimulatedDevice.getDevice().close(this);
	}

	/**
	 * Mask 1 drops the bytes waiting for the PC, mask 2 the bytes the device has not taken yet.
	 */
	public void purge(int mask) throws IOException {
		SimulatedDevice.getDevice().purge(this, mask);
	}

	/**
	 * Blocks until len bytes from the device are there, then returns len (fewer after
	 * SimulatedDevice.limitNextRead).
	 */
	public int read(byte[] bytes, int offset, int len) throws IOException {
		return SimulatedDevice.getDevice().read(this, bytes, offset, len);
	}

	/**
	 * Hands the bytes to the device without waiting for it.
	 */
	public int write(byte[] bytes) throws IOException {
		return SimulatedDevice.getDevice().write(this, bytes);
	}

	/**
	 * Returns {bytes waiting for the PC, bytes waiting for the device, event status 0}.
	 */
	public int[] getStatus() throws IOException {
		return SimulatedDevice.getDevice().getStatus(this);
	}

	public void setBaudRate(int baudRate) throws IOException {
		SimulatedDevice.getDevice().checkOpen(this);
	}

	public void setDataCharacteristics(int wordLength, int stopBits, int parity) throws IOException {
		SimulatedDevice.getDevice().checkOpen(this);
	}

	public void setFlowControl(int flowControl, int xon, int xoff) throws IOException {
		SimulatedDevice.getDevice().checkOpen(this);
	}

	public void resetDevice() throws IOException {
		SimulatedDevice.getDevice().checkOpen(this);
	}

	/**
	 * Keeps the listener; this stand-in never raises events.
	 */
	public void addEventListener(JD2XXEventListener listener) throws TooManyListenersException {
		if (this.listener != null) {
			throw new TooManyListenersException();
		}
		this.listener = listener;
	}

	public void removeEventListener() {
		listener = null;
	}

	/**
	 * Events are never raised, so the mask is only checked against an open device.
	 */
	public void notifyOnEvent(int mask, boolean enable) throws IOException {
		SimulatedDevice.getDevice().checkOpen(this);
	}
}
