package mp.lib;

/**
 * Stand-in for the payment SDK's request for parameters, passed on to the listener as is.
 */
public class dq {
}
