/*
 * Tracks one outgoing message to a peer until it either gets a response or times out, then reports
 * the outcome through an optional callback and an optional weakly held delegate. A caller builds
 * it, may set the timeout, callback and delegate, then calls start to arm the timer. Whichever
 * comes first, finishWithReponse or the timer firing, stops the timer, records the error and
 * notifies both listeners, callback first.
 */
package com.belvevan.groupkit;

import java.lang.ref.WeakReference;

public class Request {
    private static final double DEFAULT_TIMEOUT_SECONDS = 15.0;

    public interface Callback {
        void onComplete(Request request);
    }

    public interface Delegate {
        void requestDidFinish(Request request);
    }

    /**
     * Held weakly, so this request does not keep its delegate alive; getDelegate returns null once
     * the delegate has been collected.
     */
    private WeakReference<Delegate> delegate = new WeakReference<>(null);
    private double timeout = DEFAULT_TIMEOUT_SECONDS;
    private final Message message;
    private final String peerId;
    private Callback callback;
    private Message response;
    private SessionError error;
    private Timer timer;

    public Request(Message message, String peerId) {
        this.message = message;
        this.peerId = peerId;

        this.error = SessionError.None;
        this.timer = new Timer(new Runnable() {
            @Override
            public void run() {
                Request.this.timeoutClockFired();
            }
        });
    }

    public void setTimeout(double seconds) {
        // A zero or negative value falls back to the default, so setTimeout(0.0) gives a 15 second
        // timeout.
        this.timeout = seconds > 0 ? seconds : DEFAULT_TIMEOUT_SECONDS;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Message getMessage() {
        return this.message;
    }

    public Delegate getDelegate() {
        return this.delegate.get();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    public SessionError getError() {
        return this.error;
    }

    public String getPeerId() {
        return this.peerId;
    }

    public Message getResponse() {
        return this.response;
    }

    public void start() {
        // A timer that is already armed is left alone, so calling start twice does not push the
        // deadline back.
        if (this.timer.isValid()) {
            return;
        }
        // Seconds become milliseconds for the timer, for example 15.0 seconds becomes 15000 ms.
        int delay = (int) (this.timeout * 1000.0);
        this.timer.runDelayed(delay);
    }

    public void finishWithReponse(Message response) {
        // Only the first response is kept; any later one is ignored.
        if (this.response != null) {
            return;
        }

        this.response = response;
        this.stopTimer();
        // The error comes from the code carried in the response, so a response can still complete
        // the request with a non-None error.
        this.error = SessionError.valueOf(response.getErrorCode());

        if (this.callback != null) {
            this.callback.onComplete(this);
        }

        if (this.getDelegate() != null) {
            this.getDelegate().requestDidFinish(this);
        }
    }

    private void stopTimer() {
        this.timer.invalidate();
    }

    private void timeoutClockFired() {
        this.stopTimer();
        this.error = SessionError.RequestTimeout;

        if (this.callback != null) {
            this.callback.onComplete(this);
        }

        if (this.getDelegate() != null) {
            this.getDelegate().requestDidFinish(this);
        }
    }
}
