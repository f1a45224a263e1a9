package unnamed;

/** The party of a saved game, three slots waiting to be rebuilt. */
public final class ActorRoster {
	public static boolean[] hasRole = new boolean[3];
	public static ActorModel[] models = new ActorModel[3];

	public static boolean isNewGame() {
		for (int i = 0; i < hasRole.length; i++) {
			if (hasRole[i]) {
				return false;
			}
		}
		return true;
	}

	// The party is rebuilt: the slots are emptied.
	public static void finishLoad() {
		hasRole = new boolean[3];
		models = new ActorModel[3];
	}
}
