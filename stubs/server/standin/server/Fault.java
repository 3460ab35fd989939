// Stand-in for the app's server (test support, not part of the app): a SOAP 1.1 fault to answer with.
package standin.server;

/**
 * Thrown by an operation to answer with a fault: {@code faultstring} always, and optionally a
 * {@code <detail><ns2:detailName><reason>R</reason><message>..</message></ns2:detailName></detail>}.
 */
public class Fault extends Exception {
	/** The exact faultstring the app treats as an ended session (it re-logs in). */
	public static final String SESSION_ENDED = "java.lang.RuntimeException: User session has already ended";

	public final String detailName;
	public final String reason;

	public Fault(String faultstring, String detailName, String reason) {
		super(faultstring);
		this.detailName = detailName;
		this.reason = reason;
	}

	/** Fault with only a faultstring. */
	public Fault(String faultstring) {
		this(faultstring, null, null);
	}

	public static Fault sessionEnded() {
		return new Fault(SESSION_ENDED);
	}

	/** e.g. {@code Fault.of("loginFailedException", "WRONG_PASSWORD", "Wrong password")}. */
	public static Fault of(String detailName, String reason, String faultstring) {
		return new Fault(faultstring, detailName, reason);
	}

	/** ivcsAccessControlException with the given reason (INSUFFICIENT_RIGHTS, ILLEGAL_ARGUMENT, ...). */
	public static Fault access(String reason) {
		return new Fault("Access denied: " + reason, "ivcsAccessControlException", reason);
	}

	/** The fault envelope. */
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><S:Fault>")
				.append("<faultcode>S:Server</faultcode><faultstring>").append(Out.esc(getMessage())).append("</faultstring>");
		if (detailName != null) {
			sb.append("<detail><ns2:").append(detailName).append(" xmlns:ns2=\"").append(Out.API_NS).append("\">");
			if (reason != null) {
				sb.append("<reason>").append(Out.esc(reason)).append("</reason>");
			}
			sb.append("<message>").append(Out.esc(getMessage())).append("</message>");
			sb.append("</ns2:").append(detailName).append("></detail>");
		}
		sb.append("</S:Fault></S:Body></S:Envelope>");
		return sb.toString();
	}
}
