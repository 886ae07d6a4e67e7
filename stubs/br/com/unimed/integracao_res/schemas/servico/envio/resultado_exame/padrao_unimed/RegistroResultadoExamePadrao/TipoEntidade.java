// Stand-in: enumeração (molde WSDL2Java) do cliente SOAP do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

public class TipoEntidade {

	private final String value;

	public static final TipoEntidade PRESTADOR = new TipoEntidade("PRESTADOR");

	private TipoEntidade(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** Valor no XML. */
	@Override
	public String toString() {
		return value;
	}
}
