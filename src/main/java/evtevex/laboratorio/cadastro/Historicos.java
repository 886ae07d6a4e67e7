package evtevex.laboratorio.cadastro;

/**
 * Value holder for one historico. The constructor takes mnemonico before descricao, unlike the
 * field order.
 */
class Historicos {
	
	private int codigo;
	private String descricao;
	private String mnemonico;
	
	public Historicos(int codigo, String mnemonico, String descricao) {
		setCodigo(codigo);
		setDescricao(descricao);
		setMnemonico(mnemonico);
	}
	
	/**
	 * @param codigo The codigo to set.
	 */
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	/**
	 * @param descricao The descricao to set.
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	/**
	 * @param mnemonico The mnemonico to set.
	 */
	public void setMnemonico(String mnemonico) {
		this.mnemonico = mnemonico;
	}
	/**
	 * @return Returns the codigo.
	 */
	public int getCodigo() {
		return codigo;
	}
	/**
	 * @return Returns the descricao.
	 */
	public String getDescricao() {
		return descricao;
	}
	/**
	 * @return Returns the mnemonico.
	 */
	public String getMnemonico() {
		return mnemonico;
	}
	
}
