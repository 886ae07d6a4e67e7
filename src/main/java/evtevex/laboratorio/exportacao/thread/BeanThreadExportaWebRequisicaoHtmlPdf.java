/*
 * Bundles eighteen values from one constructor call and reads them back through getters: request
 * text, result, situation, signature, signer name, operation, a header map, exam, material and
 * collection-date objects, a PDF-result flag, and strings for web base, operation type, filial,
 * pegaAnoIdadeThread, vlrIdade, destination code and convenio code. Nothing is derived here, and
 * there are no setters. The map and the data objects are shared with whoever passed them in.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.recepcao.util.DataColeta;

import java.util.Map;

public class BeanThreadExportaWebRequisicaoHtmlPdf {
	
	private String requisicao;
	private String resultado;
	private String situacao;
	private String assinatura;
	private String nomeAssinatura;
	private String operacao;
	/**
	 * Values are typed Object, so each reader must know which type sits under each key and cast
	 * it.
	 */
	private Map<String, Object> dadosCabecalho;
	private DadosExames dadosExames;
	private DadosMaterial dadosMaterial;
	private DataColeta dataColeta;
	
	/**
	 * These eight values follow the first ten in the constructor's parameter list, in the same
	 * order as declared here.
	 */
	private boolean resultadoPdf;
	private String baseWeb;
	private String tipoOperacao;
	private String filial;
	/**
	 * This value and vlrIdade are kept as text; any numeric parsing is up to the reader.
	 */
	private String pegaAnoIdadeThread;
	private String vlrIdade;
	private String textCodDestinoThread;
	private String textCodigoConvenioThread;

	/**
	 * The parameters include a run of six Strings and a run of seven Strings, so swapping two
	 * inside a run compiles silently. Keep the declared order.
	 */
	public BeanThreadExportaWebRequisicaoHtmlPdf(String requisicao, String resultado, String situacao, String assinatura, String nomeAssinatura, String operacao,
			Map<String, Object> dadosCabecalho, DadosExames dadosExames, DadosMaterial dadosMaterial, DataColeta dataColeta, boolean resultadoPdf, String baseWeb, String tipoOperacao,
			String filial, String pegaAnoIdadeThread, String vlrIdade, String textCodDestinoThread,
			String textCodigoConvenioThread) {
		this.requisicao = requisicao;
		this.resultado = resultado;
		this.situacao = situacao;
		this.assinatura = assinatura;
		this.nomeAssinatura = nomeAssinatura;
		this.operacao = operacao;
		this.dadosCabecalho = dadosCabecalho;
		this.dadosExames = dadosExames;
		this.dadosMaterial = dadosMaterial;
		this.dataColeta = dataColeta;
		this.resultadoPdf = resultadoPdf;
		this.baseWeb = baseWeb;
		this.tipoOperacao = tipoOperacao;
		this.filial = filial;
		this.pegaAnoIdadeThread = pegaAnoIdadeThread;
		this.vlrIdade = vlrIdade;
		this.textCodDestinoThread = textCodDestinoThread;
		this.textCodigoConvenioThread = textCodigoConvenioThread;
	}


	/**
	 * @return the requisicao
	 */
	public String getRequisicao() {
		return requisicao;
	}
	/**
	 * @return the resultado
	 */
	public String getResultado() {
		return resultado;
	}
	/**
	 * @return the situacao
	 */
	public String getSituacao() {
		return situacao;
	}
	/**
	 * @return the assinatura
	 */
	public String getAssinatura() {
		return assinatura;
	}
	/**
	 * @return the nomeAssinatura
	 */
	public String getNomeAssinatura() {
		return nomeAssinatura;
	}
	/**
	 * @return the operacao
	 */
	public String getOperacao() {
		return operacao;
	}
	/**
	 * @return the dadosCabecalho
	 */
	public Map<String, Object> getDadosCabecalho() {
		// Returns the map stored by the constructor, not a copy, so changes through it are seen by
		// every holder of this bean.
		return dadosCabecalho;
	}
	/**
	 * @return the dadosExames
	 */
	public DadosExames getDadosExames() {
		return dadosExames;
	}
	/**
	 * @return the dadosMaterial
	 */
	public DadosMaterial getDadosMaterial() {
		return dadosMaterial;
	}
	/**
	 * @return the dataColeta
	 */
	public DataColeta getDataColeta() {
		return dataColeta;
	}

	/**
	 * @return the resultadoPdf
	 */
	public boolean isResultadoPdf() {
		return resultadoPdf;
	}

	/**
	 * @return the baseWeb
	 */
	public String getBaseWeb() {
		return baseWeb;
	}

	/**
	 * @return the tipoOperacao
	 */
	public String getTipoOperacao() {
		return tipoOperacao;
	}

	/**
	 * @return the filial
	 */
	public String getFilial() {
		return filial;
	}

	/**
	 * @return the pegaAnoIdadeThread
	 */
	public String getPegaAnoIdadeThread() {
		return pegaAnoIdadeThread;
	}

	/**
	 * @return the vlrIdade
	 */
	public String getVlrIdade() {
		return vlrIdade;
	}

	/**
	 * @return the textCodDestinoThread
	 */
	public String getTextCodDestinoThread() {
		return textCodDestinoThread;
	}

	/**
	 * @return the textCodigoConvenioThread
	 */
	public String getTextCodigoConvenioThread() {
		return textCodigoConvenioThread;
	}

}
