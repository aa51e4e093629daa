package cn.sh.changxing.module.socketchannel;

/**
 * Tuning values for the adapter. All periods and timeouts are in seconds and are read on use, so
 * changes apply to the next schedule, connect or wait; the receive buffer size applies per
 * connection.
 */
public class SocketChannelArgument {

  /**
   * 通道服务的守护线程回调间隔时间，以连接失败后，再次试图重建连接的间隔进行单位转换<br>
   * <p/>
   * 如果守护线程尝试连接失败，或通信失败后，将会等待其间隔时间后再进行重试
   * <p/>
   * <b>缺省为{@code 30}秒</b>
   */
  private int daemonRetryPeriod            = 30;
  /**
   * 通道服务的统计信息输出间隔时间
   * <p/>
   * 间隔时间将以秒为单位，输出报警发送队列信息和响应等待队列信息
   * <p/>
   * <b>缺省为{@code 10}秒</b>
   */
  private int statisticsPrintPeriod        = 10;
  /**
   * 前置机适配器尝试接入前置机的超时时间(秒)
   * <p/>
   * 该参数用于配置 {@code java.net.Socket.connect(SocketAddress endpoint, int timeout)} 时的{@code timeout}参数
   * <p/>
   * <b>缺省情况下为{@code 30}秒</b>
   */
  private int socketConnectTimeOut         = 30;
  /**
   * 前置机适配器的缓冲区大小(字节)
   * <p/>
   * 该参数用于配置接收前置机的报文时，缓冲字节组的大小
   * <p/>
   * <b>缺省情况下为{@code 8096}字节</b>
   */
  private int messageReceiveBufferSize     = 8096;
  /**
   * 前置机适配器的报警发送队列，检查输入报警队列的轮询间隔(秒)
   * <p/>
   * 该参数用于配置前置机适配器发送队列中序列化后的报警数据，发送到前置机时的等待间隔
   * <p/>
   * <b>缺省情况下为{@code 1}秒</b>
   */
  private int messageSendQueueCheckPeriod  = 1;
  /**
   * 前置机适配器的报警响应检查超时时长(秒)
   * <p/>
   * 报警信息发送后，需要等待前置机的响应应答。如果在此该时间内没有收到响应，该报警将会丢弃作为异常处理
   * <p/>
   * <b>缺省情况下为{@code 20}秒</b>
   */
  private int messageSentTimeOut           = 20;
  /**
   * 前置机适配器的心跳检查间隔(秒)
   * <p/>
   * 该参数用于配置前置机适配器检查通道心跳的间隔
   * <p/>
   * 多次没有响应，可以判定为通道已经失效
   * <p/>
   * <b>缺省情情况下为{@code 30}秒</b>
   */
  private int aliveCheckPeriod             = 30;
  /**
   * 前置机适配器的心跳检查超时次数
   * <p/>
   * 该参数用于累计在心跳检查时的没有相应次数，当次数达到指定值后，将认为该通道已不可用
   * <p/>
   * <b>缺省情况下为{@code 10}次</b>
   */
  private int aliveCheckRepeat             = 10; //SUPPRESS CHECKSTYLE

  public int getSocketConnectTimeOut() {
    return socketConnectTimeOut;
  }

  public void setSocketConnectTimeOut(int socketConnectTimeOut) {
    this.socketConnectTimeOut = socketConnectTimeOut;
  }

  public int getMessageReceiveBufferSize() {
    return messageReceiveBufferSize;
  }

  public void setMessageReceiveBufferSize(int messageReceiveBufferSize) {
    this.messageReceiveBufferSize = messageReceiveBufferSize;
  }

  public int getMessageSentTimeOut() {
    return messageSentTimeOut;
  }

  public int getMessageSendQueueCheckPeriod() {
    return messageSendQueueCheckPeriod;
  }

  public void setMessageSendQueueCheckPeriod(int messageSendQueueCheckPeriod) {
    this.messageSendQueueCheckPeriod = messageSendQueueCheckPeriod;
  }

  public void setMessageSentTimeOut(int messageSentTimeOut) {
    this.messageSentTimeOut = messageSentTimeOut;
  }

  public int getAliveCheckPeriod() {
    return aliveCheckPeriod;
  }

  public void setAliveCheckPeriod(int aliveCheckPeriod) {
    this.aliveCheckPeriod = aliveCheckPeriod;
  }

  /**
   * The heartbeat job closes the socket once this many heartbeats go unanswered; a value of 0 or
   * less closes it on the first run after connecting.
   */
  public int getAliveCheckRepeat() {
    return aliveCheckRepeat;
  }

  public void setAliveCheckRepeat(int aliveCheckRepeat) {
    this.aliveCheckRepeat = aliveCheckRepeat;
  }

  /**
   * The daemon sleeps this many seconds, multiplied by 1000, between attempts.
   */
  public int getDaemonRetryPeriod() {
    return daemonRetryPeriod;
  }

  public void setDaemonRetryPeriod(int daemonRetryPeriod) {
    this.daemonRetryPeriod = daemonRetryPeriod;
  }

  public int getStatisticsPrintPeriod() {
    return statisticsPrintPeriod;
  }

  public void setStatisticsPrintPeriod(int statisticsPrintPeriod) {
    this.statisticsPrintPeriod = statisticsPrintPeriod;
  }
}
