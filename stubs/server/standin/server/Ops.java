// Stand-in for the app's server (test support, not part of the app): registry of SOAP operations,
// keyed by the operation's local name (optionally narrowed to one service).
package standin.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Operation registry. Each ops class has {@code public static void register(Ops ops)} and adds its
 * handlers with {@link #add(String, String, Op)}; {@link StandInServer#OPS_CLASSES} lists the classes.
 */
public final class Ops {
	/** One SOAP operation: writes its {@code <return>} elements into {@code out} (inside {@code <opResponse>}). */
	public interface Op {
		void call(Call c, Out out) throws Fault;
	}

	private final Map<String, Op> ops = new HashMap<>();

	/**
	 * Adds an operation. {@code service} is the service name as in the path
	 * ({@code Login}, {@code Conference}, {@code Media}, ...) or null for any service.
	 * A service-specific entry wins over a service-less one.
	 */
	public void add(String service, String op, Op handler) {
		ops.put(key(service, op), handler);
	}

	/** Same as {@code add(null, op, handler)}. */
	public void add(String op, Op handler) {
		add(null, op, handler);
	}

	/** The handler for this service and operation, or null. */
	public Op find(String service, String op) {
		Op h = ops.get(key(service, op));
		return h != null ? h : ops.get(key(null, op));
	}

	private static String key(String service, String op) {
		return (service == null ? "*" : service) + "." + op;
	}
}
