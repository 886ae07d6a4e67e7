/*
 * Bundles seven values set once in the constructor and exposed only through getters: source
 * filial, operation type, filiais text, filial code, log code, operation and a flag for PDF result
 * generation. With no setters, a built instance does not change.
 */
package evtevex.laboratorio.exportacao.thread;

public class BeanCriaPdfWeb {
	
	private String filialOrigemThread;
	private String tipoOperacaoThread;
	private String filiaisThread;
	private String codigoFilialTread;
	private String codigoLogThread;
	private String operacaoThread;
	private boolean gerarResultadoPDF;
	
	
	/**
	 * The first six parameters are all Strings, so swapping two at a call site still compiles.
	 * Only position ties each argument to its field.
	 */
	public BeanCriaPdfWeb(String filialOrigemThread, String tipoOperacaoThread, String filiaisThread, String codigoFilialTread, String codigoLogThread, String operacaoThread, boolean gerarResultadoPDF) {
		this.filialOrigemThread = filialOrigemThread;
		this.tipoOperacaoThread = tipoOperacaoThread;
		this.filiaisThread = filiaisThread;
		this.codigoFilialTread = codigoFilialTread;
		this.codigoLogThread = codigoLogThread;
		this.operacaoThread = operacaoThread;
		this.gerarResultadoPDF = gerarResultadoPDF;
	}
	
	/**
	 * @return the filialOrigemThread
	 */
	public String getFilialOrigemThread() {
		return filialOrigemThread;
	}
	/**
	 * @return the tipoOperacaoThread
	 */
	public String getTipoOperacaoThread() {
		return tipoOperacaoThread;
	}
	/**
	 * @return the filiaisThread
	 */
	public String getFiliaisThread() {
		return filiaisThread;
	}
	/**
	 * @return the codigoFilialTread
	 */
	public String getCodigoFilialTread() {
		return codigoFilialTread;
	}
	/**
	 * @return the codigoLogThread
	 */
	public String getCodigoLogThread() {
		return codigoLogThread;
	}
	/**
	 * @return the operacaoThread
	 */
	public String getOperacaoThread() {
		return operacaoThread;
	}

	public boolean isGerarResultadoPDF() {
		return gerarResultadoPDF;
	}

}
