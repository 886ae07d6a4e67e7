/*
 * Holds one service classification: a branch code, an AMB code, a classification and a service
 * code, all changeable through setters. The editing dialog identifies an entry by AMB code plus
 * service code, and updates those fields in place when a row is edited.
 */
package evtevex.laboratorio.cadastro;

public class ServicosClassificacaoModel {


	private Integer filCodfigo;
	private String abpCodigoamb;	
	private String abpClassificacao;
	private String abpCodigoServico;
	

	public String getAbpCodigoamb() {
		return abpCodigoamb;
	}

	public void setAbpCodigoamb(String abpCodigoamb) {
		this.abpCodigoamb = abpCodigoamb;
	}
	
	public String getAbpClassificacao() {
		return abpClassificacao;
	}

	public void setAbpClassificacao(String abpClassificacao) {
		this.abpClassificacao = abpClassificacao;
	}
	
	public String getabpCodigoServico() {
		return abpCodigoServico;
	}

	public void setabpCodigoServico(String abpCodigoServico) {
		this.abpCodigoServico = abpCodigoServico;
	}
	
	/**
	 * Classification comes before service code here, unlike the field and grid order.
	 */
	public ServicosClassificacaoModel(int filCodigo, String abpCodigoamb, String abpClassificacao, String abpCodigoServico) {
		setFilCodigo(filCodigo);
		this.abpCodigoamb = abpCodigoamb;
		this.abpClassificacao = abpClassificacao;
		this.abpCodigoServico = abpCodigoServico;
	}

	public Integer getFilCodigo() {
		return filCodfigo;
	}

	public void setFilCodigo(int filCodigo) {
		this.filCodfigo = filCodigo;
	}
	
	

}
