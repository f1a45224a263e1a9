package unnamed;

/** /e/c: <roleId>=<actId> of that role's portrait. */
public final class SpriteIdMapper {
	public static byte mapId(byte roleId) {
		return Byte.parseByte(ResFile.readRow("/e/c", roleId)[1]);
	}
}
