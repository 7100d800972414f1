package mp;

import mp.lib.model.j;

/**
 * Stand-in for the payment SDK's public payment result, made from a payment message.
 */
public class PaymentResponse {
	/**
	 * Drops the message, while the SDK's PaymentResponse keeps its details for getters such as
	 * getBillingStatus.
	 */
	public PaymentResponse(j message) {
	}
}
