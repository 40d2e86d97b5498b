package unnamed;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * The recent speed samples, oldest first. size is a field because the service reads it as one.
 */
public final class SpeedSamples implements Iterable<Double> {
    private final ArrayDeque<Double> samples = new ArrayDeque<>();
    public int size;

    public void addLast(double sample) {
        samples.addLast(sample);
        size = samples.size();
    }

    public double removeFirst() {
        double sample = samples.removeFirst();
        size = samples.size();
        return sample;
    }

    public void clear() {
        samples.clear();
        size = 0;
    }

    @Override
    public Iterator<Double> iterator() {
        return samples.iterator();
    }
}
