/*
 * Runs image downloads on three daemon worker threads that share one pending list, guarded by the
 * list's own monitor. Callers enqueue a download. Each worker waits on the list, takes the head
 * and runs it outside the lock, so up to three downloads run at once. Priority 0 puts a task at
 * the head so the newest request goes first, and any other priority appends it. Dequeue only drops
 * tasks that are still waiting.
 */
package cn.sh.changxing.mobile.mijia.view.lazyimage;

import java.util.LinkedList;

/**
 * 图片下载队列：固定数量的工作线程依次执行排队的下载。
 * 优先级0的下载排在队首(最新的先下载)，其他排在队尾。
 */
public class HTTPQueue {
    private static final int WORKER_COUNT = 3;
    /**
     * Created lazily under the class lock in getInstance, so the worker threads are started only
     * once per process.
     */
    private static HTTPQueue mInstance;

    /**
     * Serves as both the queue and the wait/notify monitor; every read or change holds this lock.
     */
    private final LinkedList<HTTPThread> mPending = new LinkedList<HTTPThread>();

    public static synchronized HTTPQueue getInstance() {
        if (mInstance == null) {
            mInstance = new HTTPQueue();
        }
        return mInstance;
    }

    private HTTPQueue() {
        for (int i = 0; i < WORKER_COUNT; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        HTTPThread task;
                        synchronized (mPending) {
                            // A loop, not an if, because a wakeup can be spurious or another
                            // worker may have taken the task first.
                            while (mPending.isEmpty()) {
                                try {
                                    mPending.wait();
                                } catch (InterruptedException e) {
                                    // An interrupt ends this worker for good; nothing starts a
                                    // replacement.
                                    return;
                                }
                            }
                            task = mPending.removeFirst();
                        }
                        // Runs outside the lock so enqueue, dequeue and the other workers are not
                        // blocked while a download is in progress.
                        task.run();
                    }
                }
            }, "HTTPQueue-" + i);
            // Daemon so idle workers do not keep the process alive.
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * 以低优先级排队(排在队尾)
     */
    public void enqueue(HTTPThread thread) {
        enqueue(thread, 1);
    }

    /**
     * 排队，priority为0时排在队首
     */
    public void enqueue(HTTPThread thread, int priority) {
        if (thread == null) {
            return;
        }
        synchronized (mPending) {
            // Removing first means a task enqueued twice appears only once, at its new position;
            // for example, re-enqueueing a waiting task with priority 0 moves it to the head.
            mPending.remove(thread);
            if (priority == 0) {
                mPending.addFirst(thread);
            } else {
                mPending.addLast(thread);
            }
            // Exactly one task was added, so waking one waiting worker is enough.
            mPending.notify();
        }
    }

    /**
     * 移出队列(已开始的下载不中止)
     */
    public void dequeue(HTTPThread thread) {
        synchronized (mPending) {
            mPending.remove(thread);
        }
    }
}
