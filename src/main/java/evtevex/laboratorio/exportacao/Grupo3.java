package evtevex.laboratorio.exportacao;

/**
 * Essa classe eh usada para armazenar as informacoes de configuracao necessaria para popular
 * o grupo 3 (lista de exames) do layout de exportacao/importacao
 * 
 */
class Grupo3 {
	
	/**
	 * Codigo do grupo que esta sendo configurado
	 */
	private int codigoGrupo;
	
	/**
	 * Indica qual linha esta sendo configurada para o grupo
	 */
	private int linha;
	
	/**
	 * Codigo do exame
	 */
	private String codigoExame;
	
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
	 * Retorna o codigo do exame
	 * @return o codigo do exame
	 */
	public String getCodigoExame() {
		// Null until set; the code is stored without any format check.
		return codigoExame;
	}

	/**
	 * Altera o codigo do exame
	 * @param codigoExame o codigo do exame
	 */
	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}

	@Override
	public String toString() {
		// A null exam code prints as the text null.
		return "Grupo3 [codigoGrupo=" + codigoGrupo + ", linha=" + linha
				+ ", codigoExame=" + codigoExame + "]";
	}
}
