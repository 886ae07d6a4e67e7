// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

public class Medico {

	private long codigoConselho;
	private String nomeMedico;
	private String tipoConselho;
	private String UFConselho;

	public Medico() {
	}

	public long getCodigoConselho() {
		return codigoConselho;
	}

	public void setCodigoConselho(long codigoConselho) {
		this.codigoConselho = codigoConselho;
	}

	public String getNomeMedico() {
		return nomeMedico;
	}

	public void setNomeMedico(String nomeMedico) {
		this.nomeMedico = nomeMedico;
	}

	public String getTipoConselho() {
		return tipoConselho;
	}

	public void setTipoConselho(String tipoConselho) {
		this.tipoConselho = tipoConselho;
	}

	public String getUFConselho() {
		return UFConselho;
	}

	public void setUFConselho(String UFConselho) {
		this.UFConselho = UFConselho;
	}
}
