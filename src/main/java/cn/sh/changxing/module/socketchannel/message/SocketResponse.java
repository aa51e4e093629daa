/*
 * Represents a response frame on the socket channel and converts it to and from bytes. Sending
 * takes the parent's field list and appends the type byte, serial, body length, body and a
 * trailing checksum. Receiving reads serial, length, raw body and checksum from a stream and
 * checks the CRC. getSocketBodyData builds the body and setSocketBodyData decodes it, and
 * subclasses can override both while the framing stays fixed. The code, length and body fields are
 * filled in as side effects of these two directions.
 */
package cn.sh.changxing.module.socketchannel.message;

import cn.sh.changxing.module.socketchannel.code.CRC16CCITT;
import cn.sh.changxing.module.socketchannel.data.SocketCheckSumData;
import cn.sh.changxing.module.socketchannel.data.SocketDataInputStream;
import cn.sh.changxing.module.socketchannel.data.SocketDataList;
import cn.sh.changxing.module.socketchannel.data.SocketRawData;
import cn.sh.changxing.module.socketchannel.data.SocketUnsignedByteData;
import cn.sh.changxing.module.socketchannel.data.SocketUnsignedIntegerData;
import cn.sh.changxing.module.socketchannel.data.SocketUnsignedShortData;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SocketResponse
  extends SocketMessage
{
  protected Code code;
  protected Integer length;
  private ByteBuffer body;
  
  public SocketResponse(ResponseType type, int serial, Code code)
  {
    super(type, serial);
    this.code = code;
  }
  
  /**
   * Copies the parent's fields from any message, but only a SocketResponse source carries a body;
   * its stored buffer is decoded again through setSocketBodyData, so the receiving class's own
   * decoding sets code.
   */
  protected SocketResponse(SocketMessage socketMessage)
  {
    super(socketMessage);
    if ((socketMessage instanceof SocketResponse)) {
      setSocketBodyData(((SocketResponse)socketMessage).body);
    }
  }
  
  public Code getCode() {
    return this.code;
  }
  
  public Integer getLength() {
    return this.length;
  }
  
  @Override
  protected final SocketDataList getSocketData()
  {
    SocketDataList socketDataList = super.getSocketData();
    SocketDataList socketBodyData = getSocketBodyData();
    socketDataList.add(new SocketUnsignedByteData(Byte.valueOf(this.type.getValue())));
    socketDataList.add(new SocketUnsignedIntegerData(this.serial));
    // The length field is the byte length of the body as built, and storing it here makes
    // getLength reflect the last serialization.
    socketDataList.add(new SocketUnsignedIntegerData(this.length = Integer.valueOf(socketBodyData.getDataBytelength())));
    socketDataList.addList(socketBodyData);
    // The checksum must be appended last: it is generated over every entry added before it,
    // including the parent's, and its value is kept in checksum.
    socketDataList.add(new SocketCheckSumData(this.checksum = Integer.valueOf(SocketCheckSumData.generate(socketDataList))));
    return socketDataList;
  }
  
  protected SocketDataList getSocketBodyData() {
    SocketDataList socketDataList = new SocketDataList(new SocketUnsignedIntegerData(Integer.valueOf(this.code.getValue())));
    return socketDataList;
  }
  
  @Override
  protected boolean setSocketDataInputStream(SocketDataInputStream dis) throws IOException
  {
    this.serial = dis.readSocketData(new SocketUnsignedIntegerData()).getValue().intValue();
    this.length = dis.readSocketData(new SocketUnsignedIntegerData()).getValue().intValue();
    // An unsigned length above the int range shows up as negative here; the mask prints it
    // unsigned, so -1 is reported as 4294967295.
    if (this.length.intValue() < 0) {
      throw new IOException("invalid body length: " + (this.length.intValue() & 0xFFFFFFFFL));
    }
    // Reads exactly length bytes as the body, keeps that buffer so copies can reuse it, then
    // decodes it.
    setSocketBodyData(this.body = dis.readSocketData(new SocketRawData(this.length.intValue())).getValue());
    
    // compare the CRC of everything read so far with the transmitted checksum
    return CRC16CCITT.create(dis.history()) == (this.checksum = dis.readSocketData(new SocketCheckSumData()).getValue()).intValue();
  }
  
  /**
   * Takes an unsigned short from the body and maps it to a Code; values not in the enum become
   * UNKNOWN.
   */
  protected void setSocketBodyData(ByteBuffer byteBuffer) {
    this.code = Code.findByValue(new SocketUnsignedShortData(byteBuffer).getValue().intValue());
  }
  
  /**
   * Each response type pairs its wire byte with the class registered for it; MESSAGE_IN has none.
   */
  public static enum ResponseType
    implements SocketMessage.Type
  {
    CONNECT_OUT((byte)12, SocketConnectOutResponse.class), 
    MESSAGE_OUT((byte)15, SocketMessageOutResponse.class), 
    MESSAGE_IN((byte)20, null);
    
    private final byte value;
    private final Class<?> clazz;
    
    private ResponseType(byte value) { this(value, null); }
    
    private ResponseType(byte value, Class<?> clazz) {
      this.value = value;
      this.clazz = clazz;
    }
    
    @Override
    public byte getValue() {
      return this.value;
    }
    
    @Override
    public Class<?> getClazz()
    {
      return this.clazz;
    }
    
    /**
     * Linear scan over the constants; an unlisted byte returns null, so callers must check the
     * result.
     */
    public static ResponseType findByValue(byte value)
    {
      ResponseType[] arrayOfResponseType; int j = (arrayOfResponseType = values()).length; for (int i = 0; i < j; i++) { ResponseType type = arrayOfResponseType[i];
        if (value == type.value) {
          return type;
        }
      }
      return null;
    }
  }
  
  public static enum Code
  {
    UNKNOWN(-1), 
    SUCCESS(200), 
    
    FAILURE_NOT_CONNECTED(100), 
    FAILURE_ALREADY_CONNECTED(101), 
    FAILURE_WRONG_CONNECT(102), 
    
    FAILURE_WRONG_CHANNEL_ID(103), 
    
    FAILURE_DATABASE_UPDATE(300), 
    FAILURE_DATABASE_QUERY(301);
    
    private final int value;
    
    private Code(int value) { this.value = value; }
    
    public int getValue() {
      return this.value;
    }
    
    /**
     * Unlike ResponseType.findByValue this never returns null: for example 404 matches no constant
     * and yields UNKNOWN.
     */
    public static Code findByValue(int value) {
      Code[] arrayOfCode; int j = (arrayOfCode = values()).length; for (int i = 0; i < j; i++) { Code code = arrayOfCode[i];
        if (value == code.value) {
          return code;
        }
      }
      return UNKNOWN;
    }
  }
}
