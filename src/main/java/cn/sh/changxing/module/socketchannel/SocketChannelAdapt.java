/*
 * Keeps a socket channel alive and moves messages both ways over it. A daemon thread loops: it
 * registers with an HTTP service to get a ticket, opens a socket to the ticket's address, runs a
 * connect handshake, and then reads incoming messages until the socket fails, waiting the retry
 * period before the next cycle. While a cycle runs, resume puts three fixed-rate jobs on
 * manage.threads: the send-queue drainer, the heartbeat sender and the statistics logger; pause
 * cancels them. Outgoing records move from queues to sents, keyed by serial, where a response, a
 * timeout or pause removes them. The lock object guards queues, sents and jobs, and open must run
 * before close, since close interrupts the thread open creates.
 */
package cn.sh.changxing.module.socketchannel;

import android.util.SparseArray;

import cn.sh.changxing.module.http.utils.JsonUtils;
import cn.sh.changxing.module.socketchannel.data.SocketDataInputStream;
import cn.sh.changxing.module.socketchannel.http.SocketChannelJSONRequest;
import cn.sh.changxing.module.socketchannel.http.SocketChannelRequestData;
import cn.sh.changxing.module.socketchannel.http.SocketChannelResponseData;
import cn.sh.changxing.module.socketchannel.log.Log;
import cn.sh.changxing.module.socketchannel.message.SocketAliveInCheck;
import cn.sh.changxing.module.socketchannel.message.SocketAliveOutCheck;
import cn.sh.changxing.module.socketchannel.message.SocketConnectOutRequest;
import cn.sh.changxing.module.socketchannel.message.SocketMessage;
import cn.sh.changxing.module.socketchannel.message.SocketMessageInRequest;
import cn.sh.changxing.module.socketchannel.message.SocketMessageInResponse;
import cn.sh.changxing.module.socketchannel.message.SocketMessageOutRequest;
import cn.sh.changxing.module.socketchannel.message.SocketOutResponse;
import cn.sh.changxing.module.socketchannel.message.SocketResponse;
import cn.sh.changxing.module.socketchannel.util.Strings;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.SocketFactory;

import org.codehaus.jackson.type.TypeReference;

/**
 * 前置机通讯适配器的缺省实现<br>
 * <p/>
 * 前置机通讯适配器，将在一个独立线程内运行。<br>
 * <b>向前置机发送数据信息</b>：将按照顺序在队列中，由后台独立线程批量发送，发送过程中类似拖尾操作；<br>
 * <b>接收前置机的应答</b>：前置机的应答在后台独立线程中处理，应答数据和意图数据没有关联关系；<br>
 * <b>发送异常的处理</b>：如果当前队列中的头信息发送异常，则队列中后续的所有信息将全部滞留，所有应用需要做好异常捕获工作；<br>
 * <p/>
 */
public class SocketChannelAdapt implements ISocketChannelAdapt {

  /**
   * Pairs an outgoing message with its optional callback; future and isInSchedule are filled in by
   * the send job only after the message has been written.
   */
  protected class MessageRecord {
    SocketMessage                    message;
    ISocketChannelMessageSendCallback callback;
    ScheduledFuture<?>               future;
    ResponseTimeOutCheckRunnable     runnable;

    /**
     * Volatile because pause reads it on a different thread from the send job that sets it.
     */
    volatile boolean isInSchedule = false;

    MessageRecord(SocketMessage message, ISocketChannelMessageSendCallback callback) {
      this.message = message;
      this.callback = callback;

      // Without a callback no timeout runnable exists, so such a record is never put into sents
      // and never times out.
      this.runnable = this.callback != null ? new ResponseTimeOutCheckRunnable(message.getSerial()) : null;
    }
  }

  /**
   * Runs messageSentTimeOut seconds after a write; whichever of this, a matching response or pause
   * removes the serial from sents first is the only one that gets the record.
   */
  protected class ResponseTimeOutCheckRunnable implements Runnable {

    protected final int serial;

    public ResponseTimeOutCheckRunnable(int serial) {
      this.serial = serial;
    }

    @Override
    public void run() {
      SocketChannelAdapt.MessageRecord record;

      synchronized (lock) {
        record = sents.get(serial);
        sents.delete(serial);
      }

      // Null when the response already arrived or pause already cleared sents, so no timeout is
      // reported in that case.
      if (record != null) {
        record.callback.onTimeOut();
      }
    }
  }

  /**
   * Drains the queue head first; peek rather than poll leaves a record whose write failed at the
   * head, so the next run retries it and the messages behind it wait.
   */
  protected final Runnable schedule              = new Runnable() {

    @Override
    public void run() {
      SocketChannelAdapt.MessageRecord record;

      while (true) {
        synchronized (lock) {
          record = queues.peek();
        }

        // Records stay queued while no handshaken socket is published, and the run ends once the
        // queue is empty.
        if (record == null || socket == null) {
          return;
        }

        try {
          if (Log.v.isLoggable(this))
            Log.v.format(this, "send message(data : {}) to socket channel",
                         Strings.toJSONString(record.message));

          OutputStream socketOutput = socket.getOutputStream();

          // Locks the output stream so a queued message and a heartbeat written at the same time
          // are not mixed in the stream.
          synchronized (socketOutput) {
            SocketMessage.write(socketOutput, record.message);
          }
        } catch (IOException e) {
          Log.e.format(this, e, "send message(data : {}) failed", Strings.toJSONString(record.message));

          if (record.callback != null) {
            record.callback.onException(e);
          }

          // After a failed write onException is called and the run stops; the same record is tried
          // again on the next period, so the callback can be told more than once.
          return;
        }

        // The record leaves the queue only after a successful write and goes into sents before its
        // timeout is scheduled, so the timeout can find it.
        synchronized (lock) {
          queues.poll();

          if (record.callback != null) {
            sents.put(record.message.getSerial(), record);
          }
        }

        if (record.runnable != null) {
          record.future = manage.threads
                                .schedule(record.runnable, argument.getMessageSentTimeOut(), TimeUnit.SECONDS);
          // Set after future is assigned, so pause only cancels a future that exists.
          record.isInSchedule = true;
        }
      }
    }
  };
  /**
   * Counts heartbeats sent since the last reply. With the defaults (period 30, repeat 10), ten
   * unanswered sends bring alives to 10, and the next run, about 300 seconds after the last reset,
   * closes the socket, which ends the daemon's blocking read.
   */
  protected final Runnable aliveOutCheck         = new Runnable() {

    @Override
    public void run() {
      if (socket != null) {
        if (alives.get() >= argument.getAliveCheckRepeat()) {
          Log.e.format(this,
                       "heartbeat check failed for repeated over {} times, reset socket connection",
                       argument.getAliveCheckRepeat());

          closeSocketChannel(socket, false);
        }

        SocketMessage message = new SocketAliveOutCheck();

        if (Log.v.isLoggable(this))
          Log.v.format(this, "send heartbeat(data : {}, repeat : {}) to socket channel",
                       Strings.toJSONString(message),
                       alives.get());

        try {
          OutputStream socketOutput = socket.getOutputStream();

          synchronized (socketOutput) {
            SocketMessage.write(socketOutput, message);
          }

          alives.incrementAndGet();
        } catch (IOException e) {
          Log.e.format(this, e, "send heartbeat(data : {}) failed", Strings.toJSONString(message));
        }
      }

    }
  };

  /**
   * Wraps statistics() so it can be scheduled with the other periodic jobs.
   */
  protected final Runnable statistics            = new Runnable() {

    @Override
    public void run() {
      statistics();
    }
  };

  protected final SocketChannelManage                                 manage;
  protected final SocketChannel                                       channel;
  /**
   * Guards queues, sents and jobs; callbacks are called outside it.
   */
  protected final Object                                              lock    = new Object();
  protected final List<ScheduledFuture<?>>                            jobs    =
      new ArrayList<ScheduledFuture<?>>();
  /**
   * Records waiting to be written, in the order queue() added them.
   */
  protected final LinkedList<SocketChannelAdapt.MessageRecord>        queues  = new LinkedList<MessageRecord>();
  /**
   * Written records awaiting a response, keyed by message serial; only records with a callback are
   * stored here.
   */
  protected final SparseArray<SocketChannelAdapt.MessageRecord>       sents   = new SparseArray<MessageRecord>();
  protected volatile ISocketChannelMessageReceiveCallback             receiveCallback;
  /**
   * Published by the daemon only after a successful handshake; while null the send and heartbeat
   * jobs do nothing.
   */
  protected volatile Socket                                           socket;
  protected volatile SocketChannelArgument                            argument;
  protected volatile Thread                                           daemon;
  /**
   * Reset to 0 by resume and by every heartbeat reply read on the socket.
   */
  protected volatile AtomicInteger                                   alives   = new AtomicInteger(0);

  /**
   * Set whenever closeSocketChannel runs and cleared at the start of each daemon cycle, so a read
   * failure caused by a deliberate close is not logged as an error.
   */
  private volatile boolean isCloseSocket = false;


  public SocketChannelAdapt(SocketChannelManage manage, SocketChannel channel) {
    this.manage = manage;
    this.channel = channel;
  }

  /**
   * Stores the settings and starts the daemon thread, which runs reconnect cycles until it is
   * interrupted.
   */
  public void open(SocketChannelArgument argument) {
    this.argument = argument;
    this.daemon = new Thread(new Runnable() {

      @Override
      public void run() {
        if (Log.v.isLoggable(this))
          Log.v.format(this, "daemon(thread : {}) started", Thread.currentThread().getName());

        // One HTTP stack is created per daemon thread and reused for every registration attempt.
        Network network = new BasicNetwork(new HurlStack());

        try {
          while (true) {
            isCloseSocket = false;
            // The jobs start before any socket exists; they idle until the socket field is set.
            resume();

            SocketChannelTicket ticket = null;

            try {
              SocketChannelRequestData requestData = channel.build();

              if (Log.v.isLoggable(this))
                Log.v.format(this, "send request(url : {}, data : {}) to message web service",
                             channel.url,
                             Strings.toJSONString(requestData));

              NetworkResponse response = network.performRequest(new SocketChannelJSONRequest<>(
                  channel.url, requestData, new TypeReference<SocketChannelResponseData>() {}, null, null));

              // The body is decoded with the channel charset; a missing body stays null.
              String responseData = response.data == null ? null : new String(response.data, channel.charset);

              if (Log.v.isLoggable(this))
                Log.v.format(this, "receive response(status : {}, data : {}) from message web service",
                             response.statusCode,
                             responseData);

              // Only HTTP 200 yields a ticket; other statuses or any exception leave ticket null,
              // and the cycle skips straight to the wait.
              if (response.statusCode == HttpURLConnection.HTTP_OK) {
                ticket = new SocketChannelTicket(JsonUtils.fromJson(responseData,
                                                                    SocketChannelResponseData.class));
              }
            } catch (Exception e) {
              Log.e.format(this, e, "communicate with message web service failed");
            }

            // A result of 0 means the registration was accepted.
            if (ticket != null && ticket.result != null &&
                ticket.result.intValue() == 0) {
              if (Log.v.isLoggable(this))
                Log.v.format(this, "register socket channel(ticket : {}) success",
                             Strings.toJSONString(ticket));

              Socket newSocket = null;

              try {
                newSocket = SocketFactory.getDefault().createSocket();
                // The timeout setting is in seconds; the default 30 becomes 30000 ms here.
                newSocket.connect(ticket.address, argument.getSocketConnectTimeOut() * 1000);

                // The receive buffer is sized from the settings, 8096 bytes by default.
                SocketDataInputStream socketInput = new SocketDataInputStream(newSocket.getInputStream(),
                                                                              new byte[argument.getMessageReceiveBufferSize()]);

                // The handshake runs on the new socket before it is published, so neither queued
                // messages nor heartbeats can be written ahead of the connect request.
                if (connect(socketInput, newSocket.getOutputStream(), ticket) == SocketChannelResultCode.SUCCESS) {
                  Log.i.message(this, "socket channel online");

                  socket = newSocket;
                  // the adapter now holds the socket; it is closed after the retry wait
                  newSocket = null;

                  // If close interrupted the thread during connection setup, leave now; the outer
                  // finally closes the socket.
                  if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                  }

                  // This loop only ends by an IOException, for example when the heartbeat check or
                  // close shuts the socket.
                  while (true) {
                    SocketMessage message = SocketMessage.read(socketInput);

                    if (Log.v.isLoggable(this))
                      Log.v.format(this, "receive message(data : {}) from socket channel",
                                   Strings.toJSONString(message));

                    if (message instanceof SocketAliveInCheck) {
                      if (Log.v.isLoggable(this))
                        Log.v.format(this, "heartbeat(data : {}) confirmed, repeat reset",
                                     Strings.toJSONString(message));

                      // Any heartbeat reply counts as proof of life and resets the counter.
                      alives.set(0);
                    } else if (message instanceof SocketOutResponse) {
                      MessageRecord record;

                      synchronized (lock) {
                        // Removing under the lock keeps a concurrent timeout from also delivering
                        // this record.
                        record = sents.get(message.getSerial());
                        sents.delete(message.getSerial());
                      }

                      if (record == null) {
                        Log.w.format(this, "unexpected response(data : {})",
                                     Strings.toJSONString(message));
                      } else {
                        if (Log.v.isLoggable(this))
                          Log.v.format(this, "response(data : {}) confirmed",
                                       Strings.toJSONString(message));

                        // A record found in sents always has a callback, because only such records
                        // are stored there.
                        record.callback.onDone(translateResultCode(((SocketOutResponse) message).getCode()));
                      }
                    } else if (message instanceof SocketMessageInRequest) {
                      if (Log.v.isLoggable(this))
                        Log.v.format(this, "request(data : {}) confirmed",
                                     Strings.toJSONString(message));

                      // The success acknowledgement is queued only when a receive callback is set;
                      // it has no callback of its own and is written by the send job like any
                      // other record.
                      if (receiveCallback != null) {
                        receiveCallback.onMessage(((SocketMessageInRequest) message).getMessage(channel.charset));
                        queue(new MessageRecord(new SocketMessageInResponse(SocketResponse.ResponseType.MESSAGE_IN,
                                                                            message.getSerial(),
                                                                            SocketResponse.Code.SUCCESS),
                                                null));
                      }
                    } else {
                      Log.w.format(this, "unknown message(data : {})",
                                   Strings.toJSONString(message));
                    }
                  }
                }
              } catch (IOException e) {
                // A failure after a deliberate close is not logged.
                if (!isCloseSocket)
                  Log.e.format(this, e, "communicate with socket channel failed");
              } finally {
                // newSocket is still non-null only when connecting or the handshake failed; a
                // published socket stays open here and is closed after the retry wait.
                closeSocketChannel(newSocket, true);
              }
            }

            // Stops the jobs and cancels records awaiting responses, but keeps unsent records
            // queued for the next connection.
            pause(false);

            if (Log.v.isLoggable(this))
              Log.v.format(this, "wait {} seconds to rebuild communication",
                           argument.getDaemonRetryPeriod());

            // The retry period is in seconds; the default 30 waits 30000 ms, and an interrupt
            // during the wait ends the daemon.
            Thread.sleep(argument.getDaemonRetryPeriod() * 1000);
            // Clears the socket field and logs it as offline before the next cycle.
            closeSocketChannel(socket, false);
          }
        } catch (InterruptedException e) {
          if (Log.v.isLoggable(this))
            Log.v.format(this, "daemon(thread : {}) interrupted", Thread.currentThread()
                                                                        .getName());
        } finally {
          closeSocketChannel(socket, false);
        }

        if (Log.v.isLoggable(this))
          Log.v.format(this, "daemon(thread : {}) stopped", Thread.currentThread().getName());
      }
    });

    daemon.start();
  }

  /**
   * All three jobs first run immediately (delay 0), then repeat at their configured periods in
   * seconds.
   */
  protected void resume() {
    synchronized (lock) {
      jobs.add(manage.threads
                     .scheduleAtFixedRate(schedule,
                                          0,
                                          argument.getMessageSendQueueCheckPeriod(),
                                          TimeUnit.SECONDS));

      jobs.add(manage.threads
                     .scheduleAtFixedRate(aliveOutCheck,
                                          0,
                                          argument.getAliveCheckPeriod(),
                                          TimeUnit.SECONDS));

      jobs.add(manage.threads
                     .scheduleAtFixedRate(statistics,
                                          0,
                                          argument.getStatisticsPrintPeriod(),
                                          TimeUnit.SECONDS));
      alives.set(0);
    }
  }

  /**
   * Copies jobs and records under the lock, then cancels them and calls callbacks after releasing
   * it, so user code never runs while the lock is held.
   */
  protected void pause(boolean clearQueued) {
    List<ScheduledFuture<?>> futures = new ArrayList<ScheduledFuture<?>>();
    List<MessageRecord> records = new ArrayList<MessageRecord>();

    synchronized (lock) {
      futures.addAll(jobs);
      jobs.clear();

      for (int i = 0; i < sents.size(); i++) {
        records.add(sents.get(sents.keyAt(i)));
      }
      sents.clear();

      // Only close passes true, which also cancels records that were never written.
      if (clearQueued) {
        records.addAll(queues);
        queues.clear();
      }
    }

    for (ScheduledFuture<?> future : futures) {
      future.cancel(true);
    }

    for (MessageRecord record : records) {
      // A record without a scheduled timeout has no future to cancel.
      if (record.isInSchedule) {
        record.future.cancel(true);
      }
      // Queued records without a callback, such as acknowledgements, are dropped silently.
      if (record.callback != null) {
        record.callback.onCancelled();
      }
    }

    // Logs the now reduced counts.
    statistics();
  }

  private void closeSocketChannel(Socket socket, boolean quietly) {
    // The flag is raised before closing, so the IOException the daemon's read then gets is not
    // logged as an error.
    isCloseSocket = true;
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException e) { }

      // The field is cleared even when the socket passed in was the unpublished new one.
      this.socket = null;

      if (!quietly)
        Log.i.message(this, "socket channel offline");
    }
  }

  /**
   * Cancels everything, interrupts the daemon so it leaves its wait or setup, then closes the
   * socket to end a blocking read.
   */
  public void close() {
    pause(true);
    daemon.interrupt();
    closeSocketChannel(socket, false);
  }

  protected void statistics() {
    // Counts are read under the lock only when verbose logging is on.
    if (Log.v.isLoggable(this)) {
      int queueCount;
      int waitCount;

      synchronized (lock) {
        queueCount = queues.size();
        waitCount = sents.size();
      }

      Log.v.format(this,
                   "statistics : queue({}), wait({}), alive({})",
                   queueCount,
                   waitCount,
                   alives.get());
    }

  }

  /**
   * 连接通道
   */
  protected SocketChannelResultCode connect(SocketDataInputStream input, OutputStream output,
                                            SocketChannelTicket ticket)
      throws IOException {
    SocketMessage message = null;
    // The connect request carries the ticket's id and token plus the channel terminal; exactly one
    // message is then read as the reply.
    SocketConnectOutRequest request = new SocketConnectOutRequest(ticket.id, ticket.token, channel.terminal);

    if (Log.v.isLoggable(this))
      Log.v.format(this, "send connect request(data : {}) to socket channel",
                   Strings.toJSONString(request));

    synchronized (output) {
      SocketMessage.write(output, request);
    }

    message = SocketMessage.read(input);

    if (Log.v.isLoggable(this))
      Log.v.format(this, "receive connect response(data : {}) from socket channel",
                   Strings.toJSONString(message));

    // A null reply or any message that is not a SocketResponse maps to FAILURE_UNKNOWN.
    return translateResultCode(message != null && message instanceof SocketResponse ? ((SocketResponse) message).getCode() : null);
  }

  @Override
  public void sendMessage(String data, ISocketChannelMessageSendCallback callback) {
    // The data is encoded with the channel charset; the last argument is true exactly when no
    // callback is given.
    queue(new MessageRecord(new SocketMessageOutRequest(Charset.forName(channel.charset),
                                                        data,
                                                        callback == null), callback));
  }

  /**
   * Appends at the tail, so messages are written in the order they were queued.
   */
  protected void queue(MessageRecord record) {
    synchronized (lock) {
      queues.add(record);
    }
  }

  @Override
  public void setSocketMessageReceiveCallback(ISocketChannelMessageReceiveCallback callback) {
    this.receiveCallback = callback;
  }

  /**
   * Maps protocol codes onto results; FAILURE_ALREADY_CONNECTED counts as SUCCESS, so a handshake
   * on an already connected channel still goes online. A null or unlisted code stays
   * FAILURE_UNKNOWN.
   */
  protected SocketChannelResultCode translateResultCode(SocketResponse.Code code) {
    SocketChannelResultCode result = SocketChannelResultCode.FAILURE_UNKNOWN;

    if (code != null) {
      switch (code) {
        case SUCCESS:
          result = SocketChannelResultCode.SUCCESS;
          break;
        case FAILURE_ALREADY_CONNECTED:
          result = SocketChannelResultCode.SUCCESS;
          break;
        case FAILURE_WRONG_CONNECT:
          result = SocketChannelResultCode.FAILURE_CONNECTION;
          break;
        case FAILURE_WRONG_CHANNEL_ID:
          result = SocketChannelResultCode.FAILURE_CONNECTION;
          break;
        case FAILURE_NOT_CONNECTED:
          result = SocketChannelResultCode.FAILURE_CONNECTION;
          break;
        case FAILURE_DATABASE_UPDATE:
          result = SocketChannelResultCode.FAILURE_SERVER;
          break;
        case FAILURE_DATABASE_QUERY:
          result = SocketChannelResultCode.FAILURE_SERVER;
          break;
        default:
          break;
      }
    }

    return result;
  }
}
