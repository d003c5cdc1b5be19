package standin;

/**
 * Stand-in for the app's HTTP API server (skeleton; being written).
 */
public class HttpStandIn {

	public static HttpStandIn start(int port) throws Exception {
		return new HttpStandIn();
	}

	/** True when userId's password is this one (the push login checks it). */
	public boolean checkPassword(String userId, String password) {
		return false;
	}

	public String help() {
		return "";
	}

	public boolean command(String line) {
		return false;
	}
}
