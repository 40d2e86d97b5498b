package unnamed;

public abstract class LooperProvider {
  public static final ThreadLocal<Looper2> looperHolder = new ThreadLocal<>();

  /**
   * Gives one looper per thread, created on first use and reused afterwards.
   */
  public static Looper2 current() {
    ThreadLocal<Looper2> holder = LooperProvider.looperHolder;

    Looper2 looper = holder.get();
    if (looper == null) {
      looper = new ThreadLooper(Thread.currentThread());
      holder.set(looper);
    }
    return looper;
  }
}
