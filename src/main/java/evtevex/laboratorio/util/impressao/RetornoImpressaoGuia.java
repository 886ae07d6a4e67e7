package evtevex.laboratorio.util.impressao;

/**
 * Result of a guide print: the generated report bytes, or a flag telling the caller a guide must
 * be chosen.
 */
public class RetornoImpressaoGuia {
	
	//Conteúdo do relatório gerado
	private byte[] byteArray;
	
	//De acordo com as guias encontradas é necessário selecionar uma para impressão
	private boolean selecionarGuia;

	public void setByteArray(byte[] byteArray) {
		this.byteArray = byteArray;
	}

	public void setSelecionarGuia(boolean selecionarGuia) {
		this.selecionarGuia = selecionarGuia;
	}
	
	public byte[] getByteArray() {
		return byteArray;
	}
	
	public boolean isSelecionarGuia() {
		return selecionarGuia;
	}
}
