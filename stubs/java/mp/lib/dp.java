package mp.lib;

/**
 * Stand-in for the payment SDK's network operator: mcc (a()) and mnc (c()).
 */
public class dp {
	private final String operator;

	dp(String operator) {
		this.operator = operator == null || operator.length() < 3 ? "000" : operator;
	}

	public String a() {
		return operator.substring(0, 3);
	}

	public String c() {
		return operator.substring(3);
	}
}
