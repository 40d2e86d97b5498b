/*
 * Exercises the coroutine plumbing in MeterUtils and the types around it: context composition with
 * the empty context and scope contexts, dispatch through an interceptor, stack-frame walking,
 * failure rethrowing, and draining a channel into a collector. Rec serves as both completion and
 * stack frame. It records each resume result and lets a test see whether a frame walk reached it.
 * collect supplies a continuation that does nothing, so only the work done before collectChannel
 * returns is observed.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MeterUtils.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import org.junit.Test;

/** The coroutine context, continuations and channel collection. */
public class CoroutinePiecesTest {
    /** Keeps its results; counts callerFrame calls. */
    static class Rec implements Completion, StackFrame {
        final List<Object> results = new ArrayList<>();
        /**
         * Starts as the empty context. The interception test replaces it with an interceptor so
         * that resuming goes through that interceptor.
         */
        CoroutineContext context = EmptyContext.instance;
        StackFrame caller;
        int walked;
        public CoroutineContext getContext() { return context; }
        public void resumeWith(Object result) { results.add(result); }
        public StackFrame callerFrame() { walked++; return caller; }
    }

    @Test
    public void contexts() {
        ContextKey key = new ContextKey();
        ContextElement e = () -> key;
        EmptyContext empty = EmptyContext.instance;
        // Adding an element to the empty context yields the element itself. Folding returns the
        // initial value untouched, even with a null operation, and removing a key gives the empty
        // context back.
        assertSame(e, empty.plus(e));
        assertEquals(1, empty.fold(1, null));
        assertNull(empty.get(key));
        assertSame(empty, empty.minusKey(key));
        // A scope context built over the empty context keeps the supplied element and also answers
        // the interceptor key with DefaultDispatchers.DEFAULT. When the supplied context has its
        // own interceptor, that interceptor is returned instead.
        CoroutineContext c = newScopeContext(() -> e, empty);
        assertSame(e, c.get(key));
        assertSame(DefaultDispatchers.DEFAULT, c.get(KeyHolder.interceptorKey));
        Interceptor own = Runnable::run;
        assertSame(own, newScopeContext(() -> own, e).get(KeyHolder.interceptorKey));
        // When the only element is the default dispatcher, the result is that dispatcher itself,
        // not a wrapper around it.
        assertSame(DefaultDispatchers.DEFAULT, newScopeContext(() -> DefaultDispatchers.DEFAULT, empty));
    }

    @Test
    public void interception() {
        List<Runnable> dispatched = new ArrayList<>();
        Rec done = new Rec();
        done.context = (Interceptor) dispatched::add;
        Resumable[] kept = new Resumable[1];
        // The lambda keeps the continuation it receives and suspends, so done receives nothing at
        // this point.
        Coroutines.resume((v, c) -> { kept[0] = c; return CoroutineSingletons.COROUTINE_SUSPENDED; }, "v", done);
        Resumable in = intercepted(kept[0]);
        // intercepted returns the same wrapper on a second call for the same continuation.
        assertSame(in, intercepted(kept[0]));
        in.resumeWith("answer");
        // Resuming the intercepted continuation only hands a Runnable to the interceptor. done
        // sees the result only once that Runnable runs.
        assertTrue(done.results.isEmpty());
        dispatched.get(0).run();
        assertEquals(List.of("answer"), done.results);
    }

    @Test
    public void framesAndFailure() {
        Rec top = new Rec();
        top.caller = new Rec();
        // With the empty context the walk never asks top for its caller. A context holding an
        // element under the frame marker key makes the walk reach the caller, which is then asked
        // once for its own caller.
        walkStackFrames(top, EmptyContext.instance);
        assertEquals(0, top.walked);
        walkStackFrames(top, (ContextElement) () -> MarkerKeys.frameMarkerKey);
        assertEquals(1, ((Rec) top.caller).walked);
        // A plain value passes through. A FailureWrapper makes throwOnFailure rethrow the exact
        // exception it holds.
        throwOnFailure("value");
        IOException e = new IOException();
        assertSame(e, assertThrows(IOException.class, () -> throwOnFailure(new FailureWrapper(e))));
    }

    static void collect(ValueCollector c, ChannelHolder h, boolean consume) {
        collectChannel(c, h, consume, new Continuation<Object>() {
            public kotlin.coroutines.CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object o) { }
        });
    }

    @Test
    public void channels() {
        List<Object> got = new ArrayList<>();
        ChannelHolder h = new ChannelHolder(), busy = new ChannelHolder();
        h.channel.send(1);
        h.channel.send(2);
        h.channel.close(null);
        // Without consume, the closed channel is drained in order and left uncancelled. With
        // consume, it is cancelled after draining. A collector that throws still lets its error
        // propagate, but the channel is closed with a CancellationException whose cause is that
        // error.
        collect(got::add, h, false);
        assertEquals(List.of(1, 2), got);
        assertFalse(h.channel.cancelled);
        collect(got::add, h, true);
        assertTrue(h.channel.cancelled);
        busy.channel.send(3);
        RuntimeException boom = new RuntimeException();
        assertSame(boom, assertThrows(RuntimeException.class, () -> collect(v -> { throw boom; }, busy, true)));
        assertTrue(busy.channel.closeCause() instanceof CancellationException);
        assertSame(boom, busy.channel.closeCause().getCause());
    }
}
