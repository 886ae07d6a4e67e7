/*
 * Holds an order number, field name, value, marker and hemogram flag. All are set by the
 * constructor and read through getters; there are no setters.
 */
package evtevex.laboratorio.exportacao;

public class CampoValorNephrosys {
	private int ordem = 0;
	private String origem;
	private String campo;
	private String valor;
	private String marcador;
	private boolean isHemograma;

	public CampoValorNephrosys(int ordem, String campo, String valor, String marcador, boolean isHemograma) {
		this.ordem = ordem;
		this.campo = campo;
		this.valor = valor;
		this.marcador = marcador;
		this.isHemograma = isHemograma;

	}

	public String getCampo() {
		return campo;
	}

	public String getMarcador() {
		return marcador;
	}

	public String getValor() {
		return valor;
	}

	public int getOrdem() {
		return ordem;
	}

	/**
	 * The getter drops the "is" prefix that the field name carries.
	 */
	public boolean getHemograma() {
		return isHemograma;
	}

}
