package android.witsi.arqII;

/**
 * Told by ArqService when the terminal reports the link down (frame type 0xE0, id 0x00).
 */
public interface ConnectionLostListener {
	void onConnectionLost();
}
