// Stand-in for RxGalleryFinal's RxBusResultDisposable, the picker's result subscriber, written from this app's calls.
package cn.finalteam.rxgalleryfinal.rxbus;

public abstract class RxBusResultDisposable<T> {

    protected abstract void onEvent(T event) throws Exception;

    /**
     * The picker has sent its last event.
     */
    public void onComplete() {
    }

    public final void onNext(T event) {
        try {
            onEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
