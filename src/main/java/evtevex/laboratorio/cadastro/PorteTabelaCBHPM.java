/*
 * Holds a porte with its value and a situacao that defaults to 1 under the two-argument
 * constructor. toString returns the porte, so Swing renderers that call toString show it.
 */
package evtevex.laboratorio.cadastro;

public class PorteTabelaCBHPM {
	private String porte = null;
	private double valor = 0;
	private int situacao = 1;
	
	
	public PorteTabelaCBHPM (String porte, double valor) {
		this.porte = porte;
		this.valor = valor;
	}
	
	public PorteTabelaCBHPM (String porte, double valor, int situacao) {
		this.porte = porte;
		this.valor = valor;
		this.situacao = situacao;
	}
	
	public void setValor(double valor) {
		this.valor = valor;
	}
	
	public String getPorte() {
		return porte;
	}

	public double getValor() {
		return valor;
	}
	
	
	@Override
	public String toString() {
		return porte;
	}

	public int getSituacao() {
		return situacao;
	}

	public void setSituacao(int i) {
		situacao = i;
	}
}
