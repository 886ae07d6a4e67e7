package evtevex.laboratorio.relatorios.recepcao;

/**
 * Resultado do relatorio de requisicoes gerado para a coleta web: o PDF e os filtros usados.
 */
public class RetornoRelatorioRequisicoes {

	private byte[] pdf;
	private String xmlFiltros;

	public void setPdf(byte[] pdf) {
		this.pdf = pdf;
	}

	public void setXmlFiltros(String xmlFiltros) {
		this.xmlFiltros = xmlFiltros;
	}
}
