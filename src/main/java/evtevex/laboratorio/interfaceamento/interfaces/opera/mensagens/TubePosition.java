/*
 * Holds a tube's tray number and its position in that tray, fixed at construction with no range
 * check; toString renders tray 2, position 15 as TubePosition[tray: 2; position: 15].
 */
package evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens;

public class TubePosition {

	private int tray;
	private int position;

	public TubePosition(int tray, int position) {
		this.tray = tray;
		this.position = position;
	}

	public int getTray() {
		return this.tray;
	}

	public int getPosition() {
		return this.position;
	}
	
	@Override
	public String toString() {
		
		StringBuilder builder = new StringBuilder();
		builder.append(this.getClass().getSimpleName());
		builder.append("[tray: ").append(this.tray);
		builder.append("; position: ").append(this.position);
		builder.append("]");
		
		return builder.toString();
	}
}
