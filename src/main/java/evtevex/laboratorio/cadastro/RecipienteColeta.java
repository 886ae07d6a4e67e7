/*
 * Plain holder for one collection container: a code, a description, a quantity, volume and unit as
 * free text, and an interfacing flag. No value is checked.
 */
package evtevex.laboratorio.cadastro;

class RecipienteColeta {

	private int codigo;
	private String descricao;
	private int qtde;
	private String volume;
	private String unidade;
	/**
	 * Defaults to true, so an instance built with the no-argument constructor is interfaced unless
	 * it is set otherwise.
	 */
	private boolean interfaciar = true;
	
	public RecipienteColeta() {
		
	}
	
	/**
	 * Fills all six values at once. The empty constructor instead leaves codigo and qtde at 0 and
	 * the strings null.
	 */
	public RecipienteColeta(int codigo, String descricao, int qtde, String volume, String unidade, boolean interfaciar) {
		setCodigo(codigo);
		setDescricao(descricao);
		setQtde(qtde);
		setVolume(volume);
		setUnidade(unidade);
		setInterfaciar(interfaciar);
	}
	
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setQtde(int qtde) {
		this.qtde = qtde;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}
	
	public void setInterfaciar(boolean b) {
		this.interfaciar = b;
	}
	
	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public int getQtde () {
		return qtde;
	}
	
	public String getVolume() {
		return volume;
	}

	public String getUnidade() {
		return unidade;
	}
	
	public boolean getInterfaciar() {
		return interfaciar;
	}
}
