package event;

/**
 * The "show forward/backward buttons" setting changed.
 */
public class ForwardBackwardEvent {
}
