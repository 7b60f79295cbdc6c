/*
 * Protocol kinds decoded by ordinal; any value outside 0..2, such as 3, gives
 * MY_ENGINE_PROTOCOL_NONE.
 */
package tv.ip.myheart;

public enum MyEngineProtocol
{
    MY_ENGINE_PROTOCOL_NONE,
    MY_ENGINE_PROTOCOL_IRMMOBILE,
    MY_ENGINE_PROTOCOL_MOBILEBOX;

    public static MyEngineProtocol fromInt(int i) {
        for (MyEngineProtocol protocol : MyEngineProtocol.values()) {
            if (i == protocol.ordinal()) {
                return protocol;
            }
        }
        return MY_ENGINE_PROTOCOL_NONE;
    }
}
