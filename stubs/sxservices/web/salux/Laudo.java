// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos serviços do Salux; sem WSDL nem jar publicado.
package sxservices.web.salux;

/**
 * Unlike an Axis WSDL2Java bean, this stub has no all-field constructor, type metadata, equals or
 * hashCode, so two laudos with the same fields compare unequal.
 */
public class Laudo {

	private byte[] conteudo;
	private java.util.Calendar dataDigitacao;
	private java.util.Calendar dataEmissao;
	private java.util.Calendar dataLiberacao;
	private java.util.Calendar dataRetificacao;
	private TpFormatoLaudo formato;
	private String ID;
	private Integer sequencia;
	private TpSituacaoLaudo situacao;

	public Laudo() {
	}

	public byte[] getConteudo() {
		return conteudo;
	}

	public void setConteudo(byte[] conteudo) {
		this.conteudo = conteudo;
	}

	public java.util.Calendar getDataDigitacao() {
		return dataDigitacao;
	}

	public void setDataDigitacao(java.util.Calendar dataDigitacao) {
		this.dataDigitacao = dataDigitacao;
	}

	public java.util.Calendar getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(java.util.Calendar dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public java.util.Calendar getDataLiberacao() {
		return dataLiberacao;
	}

	public void setDataLiberacao(java.util.Calendar dataLiberacao) {
		this.dataLiberacao = dataLiberacao;
	}

	public java.util.Calendar getDataRetificacao() {
		return dataRetificacao;
	}

	public void setDataRetificacao(java.util.Calendar dataRetificacao) {
		this.dataRetificacao = dataRetificacao;
	}

	public TpFormatoLaudo getFormato() {
		return formato;
	}

	public void setFormato(TpFormatoLaudo formato) {
		this.formato = formato;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public Integer getSequencia() {
		return sequencia;
	}

	public void setSequencia(Integer sequencia) {
		this.sequencia = sequencia;
	}

	public TpSituacaoLaudo getSituacao() {
		return situacao;
	}

	public void setSituacao(TpSituacaoLaudo situacao) {
		this.situacao = situacao;
	}
}
