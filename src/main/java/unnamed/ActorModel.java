package unnamed;

/** A hero of the party. */
public class ActorModel extends Role {
	public byte roleId;

	public ActorModel(byte roleId) {
		this.roleId = roleId;
		resId = roleId;
	}

	public void reset() {
		frame = 0;
	}
}
