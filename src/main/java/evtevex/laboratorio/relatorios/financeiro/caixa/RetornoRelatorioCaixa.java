package evtevex.laboratorio.relatorios.financeiro.caixa;

/**
 * Resultado do relatorio de caixa gerado para a coleta web: o PDF e os parametros usados.
 */
public class RetornoRelatorioCaixa {

	private byte[] pdf;
	private String xmlParametrosRelatorio;

	public void setPdf(byte[] pdf) {
		this.pdf = pdf;
	}

	public void setXmlParametrosRelatorio(String xmlParametrosRelatorio) {
		this.xmlParametrosRelatorio = xmlParametrosRelatorio;
	}
}
