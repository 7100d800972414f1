package mp.lib.model;

/**
 * Stand-in for the payment SDK's processor of the other billing types.
 */
public class p extends k {
}
