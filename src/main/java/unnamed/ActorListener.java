package unnamed;

/** What stands in a map's middle layer. */
public interface ActorListener {
}
