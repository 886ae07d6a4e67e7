/*
 * Immutable pair of a tray number and a position on that tray, set once in the constructor and
 * exposed through getters and toString.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens;

public class TubePosition {

	private int tray;

	/**
	 * Position on tray
	 */
	private int position;

	public TubePosition(int tray, int position) {
		this.tray = tray;
		this.position = position;
	}

	public int getTray() {
		return tray;
	}

	public int getPosition() {
		return position;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[tray: " + tray + "; position: " + position + "]";
	}

}
