// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

/**
 * No all-fields constructor, and equals and hashCode work by identity, unlike WSDL2Java beans,
 * which compare field by field.
 */
public class ArquivoLaudo {

	private byte[] arquivo;
	private String categoriaArquivo;
	private java.util.Calendar dataHoraLaudo;
	private String nomeArquivo;
	private int tamanhoArquivo;
	private String tipoArquivo;

	public ArquivoLaudo() {
	}

	public byte[] getArquivo() {
		return arquivo;
	}

	public void setArquivo(byte[] arquivo) {
		this.arquivo = arquivo;
	}

	public String getCategoriaArquivo() {
		return categoriaArquivo;
	}

	public void setCategoriaArquivo(String categoriaArquivo) {
		this.categoriaArquivo = categoriaArquivo;
	}

	public java.util.Calendar getDataHoraLaudo() {
		return dataHoraLaudo;
	}

	public void setDataHoraLaudo(java.util.Calendar dataHoraLaudo) {
		this.dataHoraLaudo = dataHoraLaudo;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	public int getTamanhoArquivo() {
		return tamanhoArquivo;
	}

	public void setTamanhoArquivo(int tamanhoArquivo) {
		this.tamanhoArquivo = tamanhoArquivo;
	}

	public String getTipoArquivo() {
		return tipoArquivo;
	}

	public void setTipoArquivo(String tipoArquivo) {
		this.tipoArquivo = tipoArquivo;
	}
}
