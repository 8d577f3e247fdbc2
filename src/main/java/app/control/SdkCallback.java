/*
 * Observer that hands each emitted value to MethodResult.success as a String. An error is turned
 * into success(null), so the caller always gets a success reply and never an error. The kind value
 * is stored, but every switch in this class behaves the same for each kind. Subscription and
 * completion events do nothing.
 */
package app.control;

import S2.MethodResult;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
* 将异步结果转发到 MethodResult；出错时回传 null。
*/
public final class SdkCallback implements Observer {
    /**
     * Receives one success call per emitted value and one success(null) per error.
     */
    public final MethodResult callback;
    public final int kind;

    public SdkCallback(MethodResult callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    /**
     * No action is taken on subscription, and the Disposable is not kept, so this observer cannot
     * cancel the stream.
     */
    @Override
    public void onSubscribe(Disposable event) {
        switch (this.kind) {
            default:
        }
    }

    private void onStart() {
        switch (this.kind) {
            default:
                return;

        }
    }

    private void onFinish() {
        switch (this.kind) {
            default:
                return;

        }
    }

    private void onIdle() {
        switch (this.kind) {
            default:
                return;

        }
    }

    private void onProgress(Disposable event) {
        switch (this.kind) {
            default:

        }
    }

    private void onRetry(Disposable event) {
        switch (this.kind) {
            default:

        }
    }

    private void onStatus(Disposable event) {
        switch (this.kind) {
            default:

        }
    }

    @Override
    public void onNext(Object data) {
        // The emitted value must be a String or null, since any other type fails this cast before
        // the callback runs.
        String result = (String) data;
        switch (this.kind) {
            case 0:
                this.callback.success(result);
                return;
            case 1:
                this.callback.success(result);
                return;
            default:
                this.callback.success(result);

        }
    }

    @Override
    public void onComplete() {
        switch (this.kind) {
            default:
                return;

        }
    }

    /**
     * The Throwable is dropped, so the receiver sees only a null result, which it cannot tell
     * apart from a stream that emitted null.
     */
    @Override
    public void onError(Throwable e) {
        switch (this.kind) {
            case 0:
                this.callback.success(null);
                return;
            case 1:
                this.callback.success(null);
                return;
            default:
                this.callback.success(null);

        }
    }
}
