/*
 * Holds a convenio's codigo, fantasia, tipoAutorizacao and prazo behind getters and setters. The
 * constructor sends each value through its setter, so any logic added to a setter also runs at
 * construction.
 */
package evtevex.laboratorio.cadastro;

class Convenios {

	private int codigo, prazo;
	private String fantasia;
	private String tipoAutorizacao;

	public Convenios(int codigo, String fantasia, String tipoAutorizacao,
			int prazo) {
		// The setters run in a different order from the parameters, but each one writes only its
		// own field, so the order has no effect.
		setCodigo(codigo);
		setFantasia(fantasia);
		setPrazo(prazo);
		setTipoAutorizacao(tipoAutorizacao);
	}

	public String getTipoAutorizacao() {
		return tipoAutorizacao;
	}

	public void setTipoAutorizacao(String tipoAutorizacao) {
		this.tipoAutorizacao = tipoAutorizacao;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public void setFantasia(String fantasia) {
		this.fantasia = fantasia;
	}

	public void setPrazo(int prazo) {
		this.prazo = prazo;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getFantasia() {
		return fantasia;
	}

	public int getPrazo() {
		return prazo;
	}

}
