// Stand-in for RxGalleryFinal's obfuscated result subscriber (b = on event, b_ = on complete), written from this app's calls.
package cn.finalteam.rxgalleryfinal.d;

public abstract class c<T> {

    protected abstract void b(T event) throws Exception;

    /**
     * The picker has sent its last event.
     */
    public void b_() {
    }

    public final void onNext(T event) {
        try {
            b(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
