package evtevex.model.vo.recepcao;

import java.util.Date;

/**
 * Unmapped holder for an image attached to a requisition. Every identifier here is a String, while
 * the mapped VOs use int, Integer or VO references, so values must be converted when copied
 * between them.
 */
public class RequisicaoImagensVO {

	private String codigoRequisicaoImagens;
	private String codigoFilial;
	private String codigoRequisicao;
	private Date dataHora;
	private String codigoUsuario;
	private String descricaoRequisicaoImagens;
	private String imagem;
	private String tipoOperacao;
	/**
	 * The Edicao fields are kept apart from descricaoRequisicaoImagens and tipoOperacao. Setting
	 * one pair never changes the other.
	 */
	private String descricaoRequisicaoImagensEdicao; 
	private String tipoOperacaoEdicao;
	/**
	 * Primitive boolean, so it reads false until set.
	 */
	private boolean flagSalvar;
	private String extensaoDoArquivo;
		
	/**
	 * @return the codigoRequisicaoImagens
	 */
	public String getCodigoRequisicaoImagens() {
		return codigoRequisicaoImagens;
	}
	/**
	 * @param codigoRequisicaoImagens the codigoRequisicaoImagens to set
	 */
	public void setCodigoRequisicaoImagens(String codigoRequisicaoImagens) {
		this.codigoRequisicaoImagens = codigoRequisicaoImagens;
	}
	/**
	 * @return the codigoFilial
	 */
	public String getCodigoFilial() {
		return codigoFilial;
	}
	/**
	 * @param codigoFilial the codigoFilial to set
	 */
	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}
	/**
	 * @return the codigoRequisicao
	 */
	public String getCodigoRequisicao() {
		return codigoRequisicao;
	}
	/**
	 * @param codigoRequisicao the codigoRequisicao to set
	 */
	public void setCodigoRequisicao(String codigoRequisicao) {
		this.codigoRequisicao = codigoRequisicao;
	}
	/**
	 * @return the dataHora
	 */
	public Date getDataHora() {
		return dataHora;
	}
	/**
	 * @param dataHora the dataHora to set
	 */
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}
	/**
	 * @return the codigoUsuario
	 */
	public String getCodigoUsuario() {
		return codigoUsuario;
	}
	/**
	 * @param codigoUsuario the codigoUsuario to set
	 */
	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}
	/**
	 * @return the descricaoRequisicaoImagens
	 */
	public String getDescricaoRequisicaoImagens() {
		return descricaoRequisicaoImagens;
	}
	/**
	 * @param descricaoRequisicaoImagens the descricaoRequisicaoImagens to set
	 */
	public void setDescricaoRequisicaoImagens(String descricaoRequisicaoImagens) {
		this.descricaoRequisicaoImagens = descricaoRequisicaoImagens;
	}
	/**
	 * @return the imagem
	 */
	public String getImagem() {
		return imagem;
	}
	/**
	 * @param imagem the imagem to set
	 */
	public void setImagem(String imagem) {
		this.imagem = imagem;
	}
	
	/**
	 * @return the tipoOperacao
	 */
	public String getTipoOperacao() {
		return tipoOperacao;
	}
	/**
	 * @param tipoOperacao the tipoOperacao to set
	 */
	public void setTipoOperacao(String tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}
	/**
	 * @return the descricaoRequisicaoImagensEdicao
	 */
	public String getDescricaoRequisicaoImagensEdicao() {
		return descricaoRequisicaoImagensEdicao;
	}
	/**
	 * @param descricaoRequisicaoImagensEdicao the descricaoRequisicaoImagensEdicao to set
	 */
	public void setDescricaoRequisicaoImagensEdicao(
			String descricaoRequisicaoImagensEdicao) {
		this.descricaoRequisicaoImagensEdicao = descricaoRequisicaoImagensEdicao;
	}
	/**
	 * @return the tipoOperacaoEdicao
	 */
	public String getTipoOperacaoEdicao() {
		return tipoOperacaoEdicao;
	}
	/**
	 * @param tipoOperacaoEdicao the tipoOperacaoEdicao to set
	 */
	public void setTipoOperacaoEdicao(String tipoOperacaoEdicao) {
		this.tipoOperacaoEdicao = tipoOperacaoEdicao;
	}
	
	
	/**
	 * @return the flagSalvar
	 */
	public boolean isFlagSalvar() {
		return flagSalvar;
	}
	/**
	 * @param flagSalvar the flagSalvar to set
	 */
	public void setFlagSalvar(boolean flagSalvar) {
		this.flagSalvar = flagSalvar;
	}
		
	
	/**
	 * The accessors are named setExtensao/getExtensao, so the bean property is extensao, not
	 * extensaoDoArquivo.
	 */
	public void setExtensao(String extensaoDoArquivo){
		this.extensaoDoArquivo = extensaoDoArquivo;
	}
	
	public String getExtensao(){
		return extensaoDoArquivo;
	}
	

}
