package mp.lib.model;

/**
 * Stand-in for the payment SDK's request from its payment screen to the processor.
 */
public class a {
}
