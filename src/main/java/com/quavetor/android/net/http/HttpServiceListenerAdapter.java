/*
 * An abstract HttpServiceListener that forwards the start, cancel and fail events to an optional
 * InvokeListener. Handling the done event is left to subclasses. While no InvokeListener is set,
 * those forwarded events are silently ignored.
 */
package com.quavetor.android.net.http;

public abstract class HttpServiceListenerAdapter<T> implements HttpServiceListener{
    /**
     * This may stay null. Each forwarding method checks it first, so the listener can be set or
     * replaced at any time.
     */
    protected InvokeListener<T> invokeListener;

    public void setInvokeListener(InvokeListener<T> invokeListener) {
        this.invokeListener = invokeListener;
    }

    @Override
    public void callHttpServiceDidStart() {
        if(invokeListener!=null){
            invokeListener.beginInvoke();
        }
    }

    @Override
    public abstract void callHttpServiceDidDone(Object data);

    @Override
    public void callHttpServiceDidCancel() {
        if (invokeListener != null) {
            invokeListener.cancelInvoke();
        }
    }

    @Override
    public void callHttpServiceDidFail(Exception e) {
        if (invokeListener != null) {
            // e must not be null; its message is passed as well and may be null.
            invokeListener.failInvoke(e,e.getMessage());
        }
    }
}
