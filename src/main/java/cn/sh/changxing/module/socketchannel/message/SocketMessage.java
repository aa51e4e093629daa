/*
 * Frames socket messages: each frame opens with three 0xFE mark bytes and a type byte, and the
 * type picks the subclass that holds the rest. write() emits the fields that getSocketData lists,
 * and subclasses extend that list. read() probes the marks and type with a bare instance, builds
 * the type's class reflectively and lets it parse the remainder.
 */
package cn.sh.changxing.module.socketchannel.message;

import cn.sh.changxing.module.socketchannel.data.SocketConstantData;
import cn.sh.changxing.module.socketchannel.data.SocketData;
import cn.sh.changxing.module.socketchannel.data.SocketDataInputStream;
import cn.sh.changxing.module.socketchannel.data.SocketDataList;
import cn.sh.changxing.module.socketchannel.data.SocketUnsignedByteData;
import cn.sh.changxing.module.socketchannel.util.Reflections;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketMessage {

	public static interface Type {

		byte getValue();

		Class<?> getClazz();

	}


	/**
	 * Shared by every outgoing message; addAndGet(1) makes the first serial 1 and gives concurrent
	 * constructors distinct values, wrapping to negative after Integer.MAX_VALUE.
	 */
	protected static final AtomicInteger SERIAL = new AtomicInteger();

	protected static final List<Short> MARK_LIST = Collections.unmodifiableList(Arrays.asList((short) 0xFE, (short) 0xFE, (short) 0xFE));
	/**
	 * Constant-data forms of the three 0xFE marks, placed at the start of every outgoing field
	 * list by getSocketData.
	 */
	protected static final List<SocketData<?>> MARK_SOCKETDATA_LIST = Collections.unmodifiableList(Arrays.asList(new SocketData<?>[]{
			new SocketConstantData<>(new SocketUnsignedByteData(MARK_LIST.get(0))),
			new SocketConstantData<>(new SocketUnsignedByteData(MARK_LIST.get(1))),
			new SocketConstantData<>(new SocketUnsignedByteData(MARK_LIST.get(2)))
	}));


	protected List<Short> mark;
	protected Type type;
	protected Integer serial;
	protected Integer checksum;


	public static void write(final OutputStream outputStream, final SocketMessage socketMessage) throws IOException {
		for (final SocketData<?> socketData : socketMessage.getSocketData().getDataList()) {
			outputStream.write(socketData.getBytes().array());
		}
		outputStream.flush();
	}

	public static SocketMessage read(final SocketDataInputStream dataInputStream) throws IOException {
		try {
			// Loops until one frame parses and validates. A bad mark, an unknown type or a failed
			// body or checksum drops that attempt and scanning resumes, so this returns only a
			// valid message or throws.
			while (true) {
				SocketMessage socketMessage = new SocketMessage();
				if (socketMessage.checkSocketDataInputStream(dataInputStream)) {
					// The type's class must declare a constructor taking a SocketMessage; it
					// copies the probe's mark, type, serial and checksum before the body is
					// parsed.
					socketMessage = (SocketMessage) Reflections.access(socketMessage.type.getClazz().getDeclaredConstructor(SocketMessage.class)).newInstance(socketMessage);
					if (socketMessage.setSocketDataInputStream(dataInputStream)) {
						dataInputStream.refresh();
						return socketMessage;
					}
				}
				dataInputStream.refresh();
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	private SocketMessage() {
		super();
	}

	protected SocketMessage(final Type type) {
		this(type, SERIAL.addAndGet(1));
	}

	protected SocketMessage(final Type type, final int serial) {
		super();
		this.mark = MARK_LIST;
		this.serial = serial;
		this.type = type;
	}

	protected SocketMessage(final SocketMessage socketMessage) {
		super();
		this.mark = socketMessage.mark;
		this.type = socketMessage.type;
		this.serial = socketMessage.serial;
		this.checksum = socketMessage.checksum;
	}


	public List<Short> getMark() {
		return this.mark;
	}

	public Type getType() {
		return this.type;
	}

	public Integer getSerial() {
		return this.serial;
	}

	public Integer getChecksum() {
		return this.checksum;
	}


	protected SocketDataList getSocketData() {
		return new SocketDataList(MARK_SOCKETDATA_LIST);
	}

	private boolean checkSocketDataInputStream(final SocketDataInputStream dataInputStream) throws IOException {
		boolean isCorrect;
		this.mark = new ArrayList<Short>();
		// Marks are read one at a time and the first mismatch stops reading, so input FE FE 00
		// consumes three bytes and returns false.
		this.mark.add(dataInputStream.readSocketData(new SocketUnsignedByteData()).getValue());
		if (MARK_LIST.get(0).equals(this.mark.get(0))) {
			this.mark.add(dataInputStream.readSocketData(new SocketUnsignedByteData()).getValue());
			if (MARK_LIST.get(1).equals(this.mark.get(1))) {
				this.mark.add(dataInputStream.readSocketData(new SocketUnsignedByteData()).getValue());
				if (MARK_LIST.get(2).equals(this.mark.get(2))) {
					final byte value = dataInputStream.readSocketData(new SocketUnsignedByteData()).getValue().byteValue();
					// Lookup order is RequestType, then ResponseType, then AliveCheckType.
					// this.type ends as the first match, or null when nothing matches and the
					// header is rejected.
					isCorrect = ((this.type = SocketRequest.RequestType.findByValue(value)) != null) || ((this.type = SocketResponse.ResponseType.findByValue(value)) != null) || ((this.type = SocketAliveCheck.AliveCheckType.findByValue(value)) != null);
				} else {
					isCorrect = false;
				}
			} else {
				isCorrect = false;
			}
		} else {
			isCorrect = false;
		}
		return isCorrect;
	}

	protected boolean setSocketDataInputStream(final SocketDataInputStream dataInputStream) throws IOException {
		return true;
	}

}
