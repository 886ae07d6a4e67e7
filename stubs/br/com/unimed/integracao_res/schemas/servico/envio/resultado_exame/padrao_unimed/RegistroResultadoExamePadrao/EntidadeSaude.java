// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

public class EntidadeSaude {

	private Long CNES;
	private String nomeEntidade;

	public EntidadeSaude() {
	}

	public Long getCNES() {
		return CNES;
	}

	public void setCNES(Long CNES) {
		this.CNES = CNES;
	}

	public String getNomeEntidade() {
		return nomeEntidade;
	}

	public void setNomeEntidade(String nomeEntidade) {
		this.nomeEntidade = nomeEntidade;
	}
}
