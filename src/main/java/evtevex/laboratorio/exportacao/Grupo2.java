package evtevex.laboratorio.exportacao;

/**
 * Essa classe eh usada para armazenar as informacoes de configuracao necessaria para popular
 * o grupo 2 (exames solicitados) do layout de exportacao/importacao
 * 
 */
class Grupo2 {
	
	/**
	 * Codigo do grupo que esta sendo configurado
	 */
	private int codigoGrupo;
	
	/**
	 * Indica qual linha esta sendo configurada para o grupo
	 */
	private int linha;
	
	/**
	 * Indica qual a coluna do arquivo onde esta o numero da solicitacao (importacao) ou o valor
	 * que deve ser exportado como numero da solicitacao
	 */
	private Integer solicitacao;
	
	/**
	 * Indica qual a coluna do arquivo onde esta a data da solicitacao (importacao) ou o valor
	 * que deve ser exportado como data da solicitacao
	 */
	private String dataSolicitacao;
	
	/**
	 * Retorna o codigo do grupo que esta sendo configurado
	 * @return o codigo do grupo
	 */
	public int getCodigoGrupo() {
		// Zero until set, because the field is a primitive int.
		return codigoGrupo;
	}
	
	/**
	 * Alterar o codigo do grupo
	 * @param codigoGrupo o codigo do grupo
	 */
	public void setCodigoGrupo(int codigoGrupo) {
		this.codigoGrupo = codigoGrupo;
	}
	
	/**
	 * Retorna qual a linha esta sendo configurada para o grupo
	 * @return qual a linha que esta sendo configurada
	 */
	public int getLinha() {
		// Zero until set; the line number is stored without any range check.
		return linha;
	}
	
	/**
	 * Altera qual a linha esta sendo configurada para o grupo
	 * @param linha qual a linha esta sendo configurada
	 */
	public void setLinha(int linha) {
		this.linha = linha;
	}
	
	/**
	 * Retorna qual a coluna do arquivo onde esta o numero da solicitacao (importacao) ou o valor
	 * que deve ser exportado como numero da solicitacao
	 * @return qual a coluna do arquivo onde esta o numero da solicitacao
	 */
	public Integer getSolicitacao() {
		// Null when no column or value was set, since the field is an Integer rather than an int.
		return solicitacao;
	}
	
	/**
	 * Altera qual a coluna do arquivo onde esta o numero da solicitacao (importacao) ou o valor
	 * que deve ser exportado como numero da solicitacao
	 * @param solicitacao a coluna do arquivo onde esta o numero da solicitacao
	 */
	public void setSolicitacao(Integer solicitacao) {
		// Accepts null, which clears the configured column or value.
		this.solicitacao = solicitacao;
	}
	
	/**
	 * Indica qual a coluna do arquivo onde esta a data da solicitacao (importacao) ou o valor
	 * que deve ser exportado como data da solicitacao
	 * @return qual a coluna do arquivo onde esta a data da solicitacao
	 */
	public String getDataSolicitacao() {
		// Null until set. It is kept as a String, unlike the Integer used for solicitacao, so a
		// column index arrives here as text.
		return dataSolicitacao;
	}
	
	/**
	 *  Altera a coluna do arquivo onde esta a data da solicitacao (importacao) ou o valor
	 * que deve ser exportado como data da solicitacao
	 * @param dataSolicitacao a coluna do arquivo onde esta a data da solicitacao
	 */
	public void setDataSolicitacao(String dataSolicitacao) {
		this.dataSolicitacao = dataSolicitacao;
	}
}
