/*
 * Builds a TISS SOAP eligibility request for one beneficiary and posts it through
 * ComunicacaoBaixaMogiana. The constructor reads the configuration XML and the request data into
 * fields, passing each value through listaErros.addValor, and callers can inspect that list
 * through getListaErros. enviarConsultaElegibilidadeXML then asks getXMLElegibilidade for the
 * envelope. That method writes the header, then the request body, then the hash, and the raw
 * response text is returned to the caller.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.ListaErros;
import evtevex.laboratorio.util.faturamento.eletronico.TissWS;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class VerificaElegibilidadeUnimedBaixaMogiana extends TissWS {
	/**
	 * Read once when the class loads. It is true only while a file named debug.evtevex exists in the
	 * user's home directory.
	 */
	private static final boolean	DEBUG							= Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
	private final static String		TIPO_TRANSACAO					= "VERIFICA_ELEGIBILIDADE";
	private String					address							= "";
	private String					login							= "";
	private String					senha							= "";
	/**
	 * These fields stay null until the constructor assigns them; every one is set there.
	 */
	private String					sequencialTransacao				= null;
	private String					dataRegistroTransacao			= null;
	private String					horaRegistroTransacao			= null;
	private String					codigoNaOperadora				= null;
	private String					codigoPrestadorNaOperadora		= null;
	private String					registroANS						= null;
	private String					tipoTransacao					= null;
	private String 					nomeContratado					= null;
	private String					numeroCarteira					= null;
	private String					nomeBeneficiario				= null;
	private ListaErros				listaErros						= new ListaErros();
	private ComunicacaoBaixaMogiana	comunicacao						= new ComunicacaoBaixaMogiana();
	
	public VerificaElegibilidadeUnimedBaixaMogiana(String xmlConfiguracaoElegibilidade, DadosSolicitacoesBaixaMogianaDTO dadosElegibilidade, String codigoPrestadorNaOperadora) {

		String caminhoWS = StringUtil.getValor(xmlConfiguracaoElegibilidade, "caminhoWebService");
		// Each value is stored as returned by listaErros.addValor, paired with a label naming the
		// field.
		address = listaErros.addValor(caminhoWS, "Caminho do webservice.");
		
		dataRegistroTransacao = listaErros.addValor(dadosElegibilidade.getData(), "Data da transação");
		horaRegistroTransacao = listaErros.addValor(dadosElegibilidade.getHora(), "Hora da transação.");
		
		nomeBeneficiario = listaErros.addValor(dadosElegibilidade.getNomePaciente(), "Nome do beneficiário.");
		nomeContratado	 = listaErros.addValor(dadosElegibilidade.getDescricaoFilial(), "Nome do contratado.");
		
		numeroCarteira = listaErros.addValor(dadosElegibilidade.getMatriculaPaciente(), "Matrícula do paciente.");
		
		String regANS = StringUtil.getValor(xmlConfiguracaoElegibilidade, "registroANS");
		registroANS = listaErros.addValor(regANS, "Registro ANS do destino.");

		// pegar o sequencial 
		Integer sequenciaTransacao = Integer.parseInt(StringUtil.getValor(xmlConfiguracaoElegibilidade, "sequencialTransacao")) + 1; 
		// The configured sequencialTransacao plus one is sent, so 41 becomes "42"; a non-numeric
		// value makes Integer.parseInt throw, and the constructor fails before the remaining
		// fields are set.
		sequencialTransacao = listaErros.addValor(sequenciaTransacao.toString(), "Sequencial da transação.");

		// The code passed in here goes into the header's origem block, while codigoNaOperadora
		// from the configuration goes into dadosPrestador in the request body.
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
		String codigoNaOperadora = StringUtil.getValor(xmlConfiguracaoElegibilidade, "codigoPrestador");
		this.codigoNaOperadora = listaErros.addValor(codigoNaOperadora, "Código do prestador na operadora.");
		
		tipoTransacao = TIPO_TRANSACAO;
		
		String valorLogin = StringUtil.getValor(xmlConfiguracaoElegibilidade, "login");
		login = listaErros.addValor(valorLogin, "login");
		
		String valorSenha = StringUtil.getValor(xmlConfiguracaoElegibilidade, "senha");
		senha = listaErros.addValor(valorSenha, "senha");
	}
	
	/**
	 * Any exception from building or sending is caught: the user sees an error message and the
	 * method returns an empty string rather than throwing.
	 */
	public String enviarConsultaElegibilidadeXML() throws Exception {
		
		String respostaConsulta = "";
		try
		{
			
			String requestSoap = getXMLElegibilidade();
			
			debug(":::::::::::::::::: Envio de verificar elegibilidade (" + address + ") ::::::::::::::::::\n\n" + requestSoap + "\n");
			
			respostaConsulta = comunicacao.enviarRequisicaoSOAP(address, requestSoap);
			
			debug(":::::::::::::::::: Retorno verificar elegibilidade (" + address + ") ::::::::::::::::::\n\n" + respostaConsulta + "\n");
			
		}catch(Exception e){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexao com a operadora.", Funcoes.MENSAGEM_ERRO);
		}
		return respostaConsulta;
	}
	
	/**
	 * If writing fails, the error is shown through ErrorLogger and the XML written up to that
	 * point is still returned.
	 */
	private String getXMLElegibilidade() {
		XMLStringBuilder xml = new XMLStringBuilder();

		try {

			xml.escrever("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sch=\"http://www.ans.gov.br/padroes/tiss/schemas\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\">");
			xml.escrever("<soapenv:Header/>");
			xml.abrir("soapenv:Body");

			xml.abrir("sch:pedidoElegibilidadeWS");

			// The header and the request must be written before sch:hash, since calculaHash runs
			// only after every addHash call on their values.
			montaCabecalhoElegibilidade(xml);
			montaPedidoElegibilidade(xml);
			
			// Funcão hash
			xml.escrever("sch:hash", calculaHash());

			xml.fechar("sch:pedidoElegibilidadeWS");

			xml.fechar("soapenv:Body");

			xml.escrever("</soapenv:Envelope>");
		} catch(Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}

		return xml.getXML();
	}
	
	public XMLStringBuilder montaCabecalhoElegibilidade(XMLStringBuilder xml) throws XMLStringBuilderException {

		xml.abrir("sch:cabecalho");

		xml.abrir("sch:identificacaoTransacao");

		xml.escrever("sch:tipoTransacao", addHash(tipoTransacao));
		xml.escrever("sch:sequencialTransacao", addHash(sequencialTransacao));
		// Only the header copy of the date is reformatted to yyyy-MM-dd; criptografarSenha below
		// still receives the raw dataRegistroTransacao.
		String dataTransacao = Funcoes.formataData("yyyy-MM-dd", dataRegistroTransacao);
		xml.escrever("sch:dataRegistroTransacao", addHash(dataTransacao));
		xml.escrever("sch:horaRegistroTransacao", addHash(horaRegistroTransacao));

		xml.fechar("sch:identificacaoTransacao");

		xml.abrir("sch:origem");

		xml.abrir("sch:identificacaoPrestador");
		xml.escrever("sch:codigoPrestadorNaOperadora", addHash(codigoPrestadorNaOperadora));
		xml.fechar("sch:identificacaoPrestador");

		xml.fechar("sch:origem");

		xml.abrir("sch:destino");
		xml.escrever("sch:registroANS", addHash(registroANS));
		xml.fechar("sch:destino");

		// The standard version is always 4.01.00 here, whatever the configuration says.
		xml.escrever("sch:Padrao", addHash(VersaoTiss.V_4_01_00.getDescricao()));

		xml.abrir("sch:loginSenhaPrestador");
		xml.escrever("sch:loginPrestador", addHash(login));

		// The password is transformed using the transaction date and time, so it differs for each
		// request even with the same login.
		String senhaCripto = ComunicacaoBaixaMogiana.criptografarSenha(senha, dataRegistroTransacao, horaRegistroTransacao);
		xml.escrever("sch:senhaPrestador", addHash(senhaCripto));
		xml.fechar("sch:loginSenhaPrestador");

		xml.fechar("sch:cabecalho");

		return xml;
	}
	
	private XMLStringBuilder montaPedidoElegibilidade(XMLStringBuilder xml) throws XMLStringBuilderException {
		
		xml.abrir("sch:pedidoElegibilidade");
		
		xml.abrir("sch:dadosPrestador");
		xml.escrever("sch:codigoPrestadorNaOperadora", addHash(codigoNaOperadora));
		// Accents are stripped from both names before hashing and sending.
		xml.escrever("sch:nomeContratado", addHash(StringUtil.removerAcentos(nomeContratado)));
		
		xml.fechar("sch:dadosPrestador");
		
		xml.escrever("sch:numeroCarteira", addHash(numeroCarteira));
		xml.escrever("sch:nomeBeneficiario", addHash(StringUtil.removerAcentos(nomeBeneficiario)));
		
		xml.fechar("sch:pedidoElegibilidade");
		
		return xml;
	}
	
	public ListaErros getListaErros() {
		return listaErros;
	}
	
	/**
	 * The message is always passed to ComunicacaoBaixaMogiana.gravarXml; DEBUG only controls the
	 * extra console print.
	 */
	private static void debug(String mensagem) {
		if (DEBUG) {
			System.out.println(mensagem);
		}
		ComunicacaoBaixaMogiana.gravarXml(mensagem);
	}
	
	public String getDataRegistroTransacao() {
		return dataRegistroTransacao;
	}
}
