/*
 * Lists the image import protocols, each with a display name and a flag saying whether it can be
 * configured. getProtocolo maps a stored display name back to its constant.
 */
package evtevex.laboratorio.util.importador.imagem;

public enum ProtocoloImportarImagem {
	DCM4CHE_2_0_25("DCM4CHE 2.0.25", true),
	DIRETORIO("Listar diretório", true),
	SELECIONAR("Selecionar arquivo", false);
	
	private String nome;
	private boolean podeConfigurar = true;
	
	private ProtocoloImportarImagem(String nome, boolean podeConfigurar) {
		this.nome = nome;
		this.podeConfigurar = podeConfigurar;
	}
	
	private static ProtocoloImportarImagem[] protocolos = {DCM4CHE_2_0_25, DIRETORIO, SELECIONAR};
	
	public static ProtocoloImportarImagem[] getProtocolos(){
		return protocolos;
	}
	
	/**
	 * Matches the display name exactly, so a changed label no longer resolves; an unknown or null
	 * name returns null.
	 */
	public static ProtocoloImportarImagem getProtocolo(String nome){
		for(ProtocoloImportarImagem c : protocolos){
			 if (c.nome.equals(nome)) {
				return c;
			}
		}
		return null;
	}
	
	public String getNome(){
		return this.nome;
	}

	public boolean isPodeConfigurar() {
		return podeConfigurar;
	}
	
	public String toString() {
		return getNome();
	}
}
