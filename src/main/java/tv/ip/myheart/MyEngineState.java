/*
 * Engine states decoded by ordinal, from 0 for stopped to 4 for started; any other value gives
 * MY_ENGINE_STOPPED.
 */
package tv.ip.myheart;

public enum MyEngineState
{
	MY_ENGINE_STOPPED,
	MY_ENGINE_TERMINATED,
	MY_ENGINE_CONNECTING,
	MY_ENGINE_AUTHENTICATING,
	MY_ENGINE_STARTED;

    public static MyEngineState fromInt(int i) {
        for (MyEngineState state : MyEngineState.values()) {
            if (i == state.ordinal()) {
                return state;
            }
        }
        return MY_ENGINE_STOPPED;
    }
}
