package standin;

/**
 * Stand-in for the MPN push server (skeleton; being written).
 */
public class MpnStandIn {

	public static MpnStandIn start(int port, String apiKey, HttpStandIn accounts) throws Exception {
		return new MpnStandIn();
	}

	public String help() {
		return "";
	}

	public boolean command(String line) {
		return false;
	}
}
