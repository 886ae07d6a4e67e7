/*
 * Maps two table names to the names shown on screen, and toString gives the screen name.
 * getProtocolo finds an entry by table name.
 */
package evtevex.laboratorio.configuracao.log;

public enum ProtocoloTabelas {

	Requisicao("requisicao","Requisição"), 
	Interfaceamento("interfaceexamerequisicao","Interfaceamento");

	private String tabela;
	private String nomeTela;
	private static ProtocoloTabelas protocolos[] = {Requisicao,Interfaceamento};

	private ProtocoloTabelas(String tabela, String nomeTela){
		this.tabela = tabela;
		this.nomeTela = nomeTela;
	}

	public String getTabela(){
		return tabela;
	}

	public String getNomeTela(){
		return nomeTela;
	}

	public String toString(){
		return nomeTela;
	}
	
	public static ProtocoloTabelas[] getProtocolos(){
		return protocolos;
	}
	
	/**
	 * Compares the table name, not the screen name, ignoring case, and returns null when no entry
	 * matches; a null name also returns null.
	 */
	public static ProtocoloTabelas getProtocolo(String nome) {
		for (ProtocoloTabelas p : protocolos) {
			if(p.tabela.equalsIgnoreCase(nome))	{
				return p;
			}
		}
		return null;
	}

}
