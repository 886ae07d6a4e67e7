/*
 * Builds a TISS cancelaGuiaWS SOAP request for the Unimed Baixa Mogiana web service, sends it and
 * wraps the reply in a RetornoCancelamentoBaixaMogianaDTO. cancelarBaixaMogiana drives the flow:
 * geraXML writes the envelope, with the cabecalho section built by getCabecalho followed by the
 * cancelaGuia section from getCancelaGuia. ComunicacaoBaixaMogiana then posts it to the address
 * read in the constructor. Every request and reply text passes through debug, which prints it only
 * in debug mode but always hands it to ComunicacaoBaixaMogiana.gravarXml for the daily log file.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.integracaooperadoras.sistemas.historicocancelamento.CancelamentoGuiaDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.ListaErros;
import evtevex.laboratorio.util.faturamento.eletronico.TissWS;
import evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana.ComunicacaoBaixaMogiana.TAG;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class CancelamentoBaixaMogiana extends TissWS {
	/**
	 * Fixed when the class loads: true only if a file named debug.evtevex exists in the user's home
	 * folder at that time.
	 */
	private static final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
	private ComunicacaoBaixaMogiana comunicacao;
	private String address;
	private ListaErros listaErros = new ListaErros();
	private String codigoPrestadorNaOperadora;

	/**
	 * The address is the caminhoWebService entry of the configuration XML, registered in
	 * listaErros under a readable description that callers can inspect through getListaErros. The
	 * provider code given here is the one written inside dadosPrestador, not the one taken from
	 * the DTO for the header.
	 */
	public CancelamentoBaixaMogiana(String xmlConfiguracao, String codigoPrestadorNaOperadora) {
		this.comunicacao = new ComunicacaoBaixaMogiana();
		String caminhoWS = StringUtil.getValor(xmlConfiguracao, "caminhoWebService");
		this.address = listaErros.addValor(caminhoWS, "Caminho do webservice.");
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}

	/**
	 * Returns null in two cases: when the reply text is empty, and when any exception is raised
	 * while building, sending or parsing. In the exception case an error dialog is shown first. An
	 * empty text also comes back when the SOAP call yields no response message, because
	 * converteXMLParaString then returns "".
	 */
	public RetornoCancelamentoBaixaMogianaDTO cancelarBaixaMogiana(CancelamentoGuiaDTO dto) {

		RetornoCancelamentoBaixaMogianaDTO dtoRetorno = null;
		try {
			String retorno = "";
			String xml = this.geraXML(dto);
			retorno = this.comunicacao.enviarRequisicaoSOAP(address, xml);
			debug(":::::::::::::::::: Retorno :::::::::::::::::");
			debug(retorno);
			if (StringUtil.isEmpty(retorno)) {
				return null;
			}
			dtoRetorno = new RetornoCancelamentoBaixaMogianaDTO(retorno);

		} catch (Exception e) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexao com a operadora.",
					Funcoes.MENSAGEM_ERRO);

		}
		return dtoRetorno;
	}

	/**
	 * The section order is fixed: header, then cancelaGuia, then hash, all inside Body and
	 * cancelaGuiaWS. If a builder call fails, the error is shown and the XML written up to that
	 * point is still returned and sent.
	 */
	private String geraXML(CancelamentoGuiaDTO dto) {
		XMLStringBuilder xml = new XMLStringBuilder();
		try {

			xml.escrever(
					"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sch=\"http://www.ans.gov.br/padroes/tiss/schemas\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\">");
			xml.escrever("<soapenv:Header/>");
			xml.abrir(TAG.ENVIO.BODY);
			xml.abrir(TAG.ENVIO.CANCELA_GUIAWS);
			getCabecalho(dto, xml);
			getCancelaGuia(dto, xml);
			// Written only after both the header and the guide sections have passed their values
			// through addHash.
			xml.escrever(TAG.ENVIO.HASH, calculaHash());
			xml.fechar(TAG.ENVIO.CANCELA_GUIAWS);
			xml.fechar(TAG.ENVIO.BODY);
			xml.escrever("</soapenv:Envelope>");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
		debug(xml.getXML());
		return xml.getXML();
	}

	private void getCancelaGuia(CancelamentoGuiaDTO dto, XMLStringBuilder xml) throws XMLStringBuilderException {
		xml.abrir(TAG.ENVIO.CANCELA_GUIA);
		xml.escrever(TAG.ENVIO.TIPO_GUIA, addHash(dto.getTipoGuia()));
		xml.abrir(TAG.ENVIO.DADOS_PRESTADOR);
		// Uses the constructor's provider code, while getCabecalho writes the DTO's
		// codigoPrestadorNaOperadora under identificacaoPrestador.
		xml.escrever(TAG.ENVIO.CODIGO_PRESTADOR_NA_OPERADORA, addHash(codigoPrestadorNaOperadora));
		xml.escrever(TAG.ENVIO.NOME_CONTRATADO, addHash(StringUtil.removerAcentos(dto.getNomeContratado())));
		xml.fechar(TAG.ENVIO.DADOS_PRESTADOR);
		xml.abrir(TAG.ENVIO.GUIAS_CANCELAMENTO);
		xml.escrever(TAG.ENVIO.NUMERO_GUIA_PRESTADOR, addHash(dto.getNumeroGuiaPrestador()));
		xml.escrever(TAG.ENVIO.NUMERO_GUIA_OPERADORA, addHash(dto.getNumeroGuiaOperadora()));
		xml.fechar(TAG.ENVIO.GUIAS_CANCELAMENTO);
		xml.fechar(TAG.ENVIO.CANCELA_GUIA);
	}

	private void getCabecalho(CancelamentoGuiaDTO dto, XMLStringBuilder xml) throws XMLStringBuilderException {
		xml.abrir(TAG.ENVIO.CABECALHO);
		xml.abrir(TAG.ENVIO.IDENTIFICACAO_TRANSACAO);
		xml.escrever(TAG.ENVIO.TIPO_TRANSACAO, addHash("CANCELA_GUIA"));
		xml.escrever(TAG.ENVIO.SEQUENCIAL_TRANSACAO, addHash(dto.getSequencialTransacao()));
		xml.escrever(TAG.ENVIO.DATA_REGISTRO_TRANSACAO, addHash(dto.getDataRegistroTransacao()));
		xml.escrever(TAG.ENVIO.HORA_REGISTRO_TRANSACAO, addHash(dto.getHoraRegistroTransacao()));
		xml.fechar(TAG.ENVIO.IDENTIFICACAO_TRANSACAO);
		xml.abrir(TAG.ENVIO.ORIGEM);
		xml.abrir(TAG.ENVIO.IDENTIFICACAO_PRESTADOR);
		xml.escrever(TAG.ENVIO.CODIGO_PRESTADOR_NA_OPERADORA, addHash(dto.getCodigoPrestadorNaOperadora()));
		xml.fechar(TAG.ENVIO.IDENTIFICACAO_PRESTADOR);
		xml.fechar(TAG.ENVIO.ORIGEM);
		xml.abrir(TAG.ENVIO.DESTINO);
		xml.escrever(TAG.ENVIO.REGISTRO_ANS, addHash(dto.getRegistroANS()));
		xml.fechar(TAG.ENVIO.DESTINO);
		xml.escrever(TAG.ENVIO.PADRAO, addHash(dto.getPadrao()));
		xml.abrir(TAG.ENVIO.LOGIN_SENHA_PRESTADOR);
		xml.escrever(TAG.ENVIO.LOGIN_PRESTADOR, addHash(dto.getLoginPrestador()));
		xml.escrever(TAG.ENVIO.SENHA_PRESTADOR, addHash(dto.getSenhaPrestador()));
		xml.fechar(TAG.ENVIO.LOGIN_SENHA_PRESTADOR);
		xml.fechar(TAG.ENVIO.CABECALHO);
	}

	public ListaErros getListaErros() {
		return listaErros;
	}

	/**
	 * Separator lines and raw request and reply texts all go to the same log file, in the order in
	 * which they are produced.
	 */
	private static void debug(String mensagem) {
		if (CancelamentoBaixaMogiana.DEBUG) {
			System.out.println("Debug: " + mensagem);
		}
		/**
		 * Salva todos os xml, com ou sem modo debug.
		 */
		ComunicacaoBaixaMogiana.gravarXml(mensagem);
	}
	
}
