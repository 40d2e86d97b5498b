/*
 * Gives each thread its own EventLoop, created as a ThreadLooper for that thread on first call and
 * reused on later calls.
 */
package unnamed;

public abstract class LooperProvider {
  public static final ThreadLocal<EventLoop> looperHolder = new ThreadLocal<>();

  public static EventLoop current() {
    ThreadLocal<EventLoop> holder = LooperProvider.looperHolder;

    EventLoop looper = holder.get();
    if (looper == null) {
      looper = new ThreadLooper(Thread.currentThread());
      holder.set(looper);
    }
    return looper;
  }
}
