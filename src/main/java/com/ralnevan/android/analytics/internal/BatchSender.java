/*
 * Collects serialized events in a text buffer and uploads them in batches through an
 * EventTransport, keeping failed bodies in a FailedRequestStore for later resend. A batch goes out
 * at once when the buffer grows large, or when a one-shot timer's SendTask fires. Timer, buffer
 * and backoff are guarded by the object's monitor, which the transport callbacks also take before
 * rescheduling. The delay grows on each schedule and falls back to one second only after the
 * server reports success; once the transport is closed no timer is armed again.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.ResponseHandler;
import com.ralnevan.ww.android.network.util.FailedRequest;
import com.ralnevan.ww.android.network.util.FailedRequestStore;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class BatchSender implements BatchingSender
{
    public BatchSender(EventTransport transport, FailedRequestStore failedRequests) {
        this(transport, failedRequests, (byte)0);
    }

    /**
     * Construction arms the first timer with a one-second delay; if the transport is already
     * closed, no timer is created.
     */
    private BatchSender(EventTransport transport, FailedRequestStore failedRequests, byte notused) {
        this.transport = transport;
        this.failedRequests = failedRequests;
        this.listener = null;
        // Start the timer.
        this.rescheduleTimer(this.nextBackoff());
    }

    /**
     * Nulling the field after cancelling is what lets scheduleIfNeeded see that no send is
     * pending.
     */
    final synchronized void cancelTimer() {
        if (this.timer != null) {
            Logger.debug("BatchSender", "ensureTimerCanceled: Timer canceled.");
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Each schedule here also advances the backoff: after the constructor's 1 s timer lapses on an
     * empty buffer, the next enqueue arms a 2 s timer, then 4 s, until a success resets it.
     */
    final synchronized void scheduleIfNeeded() {
        if (this.timer == null) {
            Logger.debug("BatchSender", "ensureTimerIsScheduled: no timer scheduled - reschedule.");
            this.rescheduleTimer(this.nextBackoff());
        } else {
            Logger.debug("BatchSender", "ensureTimerIsScheduled:  timer scheduled - nop.");
        }
    }

    /**
     * Apart from the constructor, callers hold the monitor; cancelling first keeps at most one
     * timer alive, and a new Timer is made each time because a cancelled Timer cannot schedule
     * again.
     */
    private void rescheduleTimer(long delayMillis) {
        Logger.debug("BatchSender", "#### Enter _rescheduleTimer with a delay of[" + delayMillis / 1000 + "] seconds.");
        this.cancelTimer();

        // Send callbacks that arrive after close reach this check and leave no timer behind.
        if (!this.transport.isOpen()) {
            Logger.debug("BatchSender", "_rescheduleTimer: Sender is closing. Don't reschedule anymore.");
            return;
        }

        Logger.debug("BatchSender", "#### Rescheduling with a delay of[" + delayMillis / 1000 + "] seconds.");
        this.timer = new Timer();
        this.timer.schedule(new SendTask(this), delayMillis);
    }

    /**
     * Trace: 0 gives 1000 ms, then 2000, 4000, 8000, 16000, 32000; doubling to 64000 passes the
     * cap, so 60000 from then on.
     */
    private long nextBackoff() {
        // Doubles the delay on each call, capped at one minute
        if (this.backoffDelay == 0) {
            this.backoffDelay = 1 * 1000L;
        } else {
            this.backoffDelay *= 2;
            if (this.backoffDelay > 60 * 1000L) {
                this.backoffDelay = 60 * 1000L;
            }
        }

        return this.backoffDelay;
    }

    @Override
    public final synchronized void close() throws Exception {
        // Buffered events are handed to the transport while it is still open, with failures
        // persisted; closing it afterwards keeps later callbacks from arming a timer.
        if (this.buffer.length() > 0) {
            this.sendBatch(this.drainBuffer(), true, new ResponseHandler() {});
        }
        Logger.debug("BatchSender", "startClosing: Sender is closing. Don't reschedule anymore.");
        this.cancelTimer();
        this.transport.close();
    }

    @Override
    public final boolean isOpen() {
        return this.transport.isOpen();
    }


    @Override
    public final synchronized void enqueue(String event, ResponseHandler listener) throws Exception {
        // Each enqueue first tries to resend one stored failure; this returns at once if the
        // store's read lock cannot be acquired.
        this.retryFailedRequests(null);
        this.buffer.append(event).append("\r\n");

        // The length counts characters, CRLF separators included, against 32768. While a
        // size-triggered batch is in flight the buffer keeps growing and is left to the timer.
        if (this.buffer.length() >= 32 * 1024 && !this.sending.get()) {
            Logger.debug("BatchSender", "Sending batch because we reach max size.");
            // Send right away once the buffer reaches 32 KB and no batch is in flight.
            this.sending.set(true);
            this.sendBatch(this.drainBuffer(), true, new ResponseHandler() {
                @Override
                public final void onSuccess(String result) {
                    sending.set(false);
                }

                @Override
                public final void onFailure(Throwable e, String result) {
                    sending.set(false);
                }

                @Override
                public final void onFinish() {
                    sending.set(false);
                }
            });
        } else {
            this.scheduleIfNeeded();
        }
    }

    /**
     * persistFailure is true for fresh batches and false for resends, which are already stored.
     * Every failure path reschedules with a longer backoff except a synchronous exception from the
     * transport.
     */
    final void sendBatch(final String requestContent, final boolean persistFailure, final ResponseHandler callback) {
        try {
            Logger.debug("BatchSender", "sendRequests:" + requestContent);
            this.transport.enqueue(requestContent, new ResponseHandler() {

                @Override
                public final void onFinish() {
                    Logger.debug("BatchSender", "OnFinish");
                    callback.onFinish();

                    if (listener != null) {
                        listener.onFinish();
                    }
                }

                @Override
                public final void onStart() {
                    Logger.info("BatchSender", "Start sendRequests...");
                }

                @Override
                public final void onSuccess(String result) {
                    Logger.info("BatchSender", result);
                    if (listener != null) {
                        listener.onSuccess(result);
                    }

                    // This error stands when the body is null or success is absent or false; an
                    // unparsable body replaces it with an unexpected-response error.
                    Throwable error = new com.ralnevan.global.android.lang.Error(ErrorMap.BAD_REQUEST);
                    try {
                        // Verify the batch upload succeeded by checking the server response.
                        if (result != null) {
                            JSONObject response = new JSONObject(result);
                            boolean success = response.optBoolean("success", false);
                            // Only an explicit success:true counts; zeroing the delay makes
                            // nextBackoff yield 1000 ms, so after 60 s waits the next timer waits
                            // 1 s.
                            if (success) {
                                callback.onSuccess(result);
                                synchronized (BatchSender.this) {
                                    backoffDelay = 0;
                                    rescheduleTimer(nextBackoff());
                                }
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        Logger.errorThrowable("BatchSender", "JSON result cannot be parsed", e);
                        error = new com.ralnevan.global.android.lang.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e);
                    }

                    Logger.error("BatchSender", "Analytics server did not signal successful reporting. Request:" + requestContent + " Response: " + result);
                    if (persistFailure) {
                        failedRequests.storeRequest("analytics", requestContent);
                    }
                    synchronized (BatchSender.this) {
                        rescheduleTimer(nextBackoff());
                    }
                    callback.onFailure(error, result);
                }

                @Override
                public final void onError(Throwable e, String result) {
                    this.onFailure(e, result);
                }

                @Override
                public final void onFailure(Throwable e, String result) {
                    Logger.errorThrowable("BatchSender", "Could not send event. Error response content: " + requestContent.substring(0, Math.min(requestContent.length(), 128)), e);
                    if (persistFailure) {
                        // store request
                        failedRequests.storeRequest("analytics", requestContent);
                    }
                    synchronized (BatchSender.this) {
                        rescheduleTimer(nextBackoff());
                    }
                    callback.onFailure(e, result);

                    if (listener != null) {
                        listener.onFailure(e, result);
                    }
                }
            });
        } catch (Exception e) {
            Logger.errorThrowable("BatchSender", "Exception occurred when sending request" , e);
            // The body is kept and the callback told, as when the send itself fails.
            if (persistFailure) {
                this.failedRequests.storeRequest("analytics", requestContent);
            }
            callback.onFailure(e, null);
        }
    }

    @Override
    public final void flush() {
        // Only stored failures are resent; buffered events wait for the timer or the size trigger.
        this.retryFailedRequests(null);
    }

    /**
     * Resends stored requests one at a time under the store's read lock: a success deletes the
     * entry, releases the lock and recurses for the next; a failure releases it and ends the chain
     * with the entry still stored. The lock is released on every exit, including an empty store
     * and an unexpected throwable, which is rethrown wrapped.
     */
    final public void retryFailedRequests(final ResponseHandler callback) {

        if (!this.failedRequests.acquireReadLock()) {
            Logger.debug("BatchSender", "retryFailedRequests failed to aquire read lock");
            return;
        }

        try {
            final FailedRequest request = this.failedRequests.nextRequest();
            if (request == null) {
                Logger.info("BatchSender", "No requests to resend");

                this.failedRequests.releaseLock();

                // Nothing left to resend: notify the handlers
                try {
                    if (this.listener != null) {
                        this.listener.onFinish();
                    }

                    if (callback != null) {
                        callback.onFinish();
                    }
                    
                } catch (Throwable e) {
                    Logger.errorThrowable("BatchSender", "exception in test response handler onFinish ignored! ", e);	
                }
            }
            else {

                Logger.info("BatchSender", "Retry sending failed requests.");
                // Storing again would duplicate a body that is still in the store.
                this.sendBatch(request.getContent(), false, new ResponseHandler() {

                    @Override
                    public void onSuccess(String result) {
                        Logger.info("BatchSender", "Successfully sent previously failed request [" + result + "]");
                        try {
                            // If the  request is sent again successfully, delete the entry from the DB that holds the failed requests.
                            failedRequests.deleteRequest(request.getId());
   
                        } catch (Exception e) {
                            Logger.errorThrowable("BatchSender", "Error deleting request from DB", e);
                            // The chain stops, so the request still kept is not sent again here.
                            return;
                        } finally {
                            failedRequests.releaseLock();
                        }
                        retryFailedRequests(callback);
                    }

                    @Override
                    public void onFailure(Throwable e, String result) {
                        Logger.error("BatchSender", "Failed to send previously failed request [" + e.getMessage() + "] - Content: [" + result + "]");
                        failedRequests.releaseLock();
                    }

                    @Override
                    public void onFinish() {
                    }

                });
            }
        } catch (Throwable e) {
            failedRequests.releaseLock();
            throw new  RuntimeException(e);
        }
    }

    /**
     * Reading and clearing under the monitor puts each event in exactly one batch; later events
     * start the next one.
     */
    private synchronized String drainBuffer() {
        String result = this.buffer.toString();
        this.buffer.setLength(0);
        return result;
    }

    StringBuilder buffer = new StringBuilder();
    /**
     * Read by the timer task and cleared from transport callbacks outside the monitor, so it is
     * atomic.
     */
    AtomicBoolean sending = new AtomicBoolean(false);
    Timer timer = null;

    EventTransport transport;

    long backoffDelay = 0;
    private FailedRequestStore failedRequests;
    private ResponseHandler listener;

    private static final class SendTask extends TimerTask
    {
        private BatchSender sender = null;

        SendTask(BatchSender sender) {
            super();
            this.sender = sender;
        }

        /**
         * Runs on the Timer's thread under the sender's monitor. Cancelling first clears the timer
         * field, so an empty buffer leaves no timer until the next enqueue; a sent batch re-arms
         * it from its send callbacks, and one blocked by an in-flight send re-arms it through
         * scheduleIfNeeded.
         */
        @Override
        public final void run() {
            synchronized(this.sender) {
                this.sender.cancelTimer();

                Logger.debug("BatchSender", "#### Sending:" + this.sender.buffer);
                if (this.sender.buffer.length() > 0) {
                    // Schedule next send if records written to the buffer during the execution of the request
                    if (!this.sender.sending.get()) {
                        this.sender.sendBatch(this.sender.drainBuffer(), true, new ResponseHandler() {});
                    } else {
                        Logger.info("BatchSender", "#### Can't send events, because we are sending. Try again later.");
                        this.sender.scheduleIfNeeded();
                    }
                } 
            }
        }
    }
}
