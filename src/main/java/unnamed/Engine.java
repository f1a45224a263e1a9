package unnamed;

/** The one engine: holds the game's one GameState. */
public final class Engine {
	private static Engine engine;

	public GameState game;
	public Object gameState;

	private Engine() {
		game = GameState.get();
		gameState = game;
	}

	public static Engine get() {
		if (engine == null) {
			engine = new Engine();
		}
		return engine;
	}
}
