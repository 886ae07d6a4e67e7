/*
 * Checked error raised while writing Tecnospeed fields, which may carry the Campo involved.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

public class IntegracaoTecnospeedException extends Exception {

	private Campo campo = null;

	public Campo getCampo() {
		return campo;
	}

	public IntegracaoTecnospeedException(String descricao, Campo campo) {
		super(descricao);
		this.campo = campo;
	}
}
