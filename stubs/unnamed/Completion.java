package unnamed;

/**
 * Stand-in for the continuation that receives a suspend function's final result.
 */
public interface Completion extends Resumable {
}
