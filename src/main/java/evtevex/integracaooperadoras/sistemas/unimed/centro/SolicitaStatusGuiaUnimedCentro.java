/*
 * Queries an operator's SOAP service for the status of a guide and turns the reply into exam
 * records for a laboratory requisition. Callers first fill the request fields through the setters
 * (the password is stored as an MD5 hash on set). enviaSolicitacaoStatusGuiaXML then builds the
 * envelope through getXMLGuia and montaSolicitacaoStatusGuia, posts it to the address, and returns
 * the reply as text. That text goes to adicionaExamesSolicitacaoGuiaUnimedCentro, which splits the
 * procedure list and matches each authorized code against the price table of the set branch and
 * agreement. It asks the user to choose when a code matches several exams, and alerts about codes
 * not found or not authorized, collected in the erros and naoAutorizados lists that each call
 * resets. getMedicoUnimedCentro separately finds or inserts a physician from a
 * requesting-professional fragment.
 */
package evtevex.integracaooperadoras.sistemas.unimed.centro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.digest.DigestUtils;
import org.w3c.dom.Document;

/**
 * Solicita o status de uma guia.
 *	Solicitação do Status de uma guia onde pode-se obter informações a respeito da situação
 * da autorização: se está liberada, não autorizada ou cancelada.
 * 
 */
public class SolicitaStatusGuiaUnimedCentro {

    /**
     * Read once at class load: debug output is on only if a file named debug.evtevex exists in the
     * user's home directory when the class loads.
     */
    private static final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
    
    /**
     * Element names of the request body. Only TAG_CAPTURA_GUIA carries a prefix, and its gui
     * prefix must stay bound by the namespace declaration that getXMLGuia writes on the envelope.
     */
    private static final String TAG_CAPTURA_GUIA = "gui:capturarStatusGuia";
    private static final String TAG_ARG = "arg0";
    private static final String TAG_LOGIN_USUARIO = "loginUsuario";
    private static final String TAG_SENHA_USUARIO = "senhaUsuario";
    private static final String TAG_TIPO_GUIA = "tipoGuia";
    private static final String TAG_NUMERO_GUIA_OPERADORA = "numeroDaGuiaNaOperadora";
    private static final String TAG_NUMERO_GUIA_PRESTADOR = "numeroDaGuiaDoPrestador";
    private static final String TAG_CODIGO_PRESTADOR_EXECUTANTE = "codigoPrestadorExecutante";
    private static final String TAG_CODIGO_BENEFICIARIO = "codigoBeneficiario";
    private static final String TAG_CHAVE_GUIA = "chaveGuia";
    private static final String TAG_NUMERO_AUTORIZACAO = "numeroAutorizacao";
    private static final String TAG_TRANSACAO_ORIGEM = "numeroTransacaoOrigem";
    private static final String TAG_UNIMED_ORIGEM = "unimedOrigem";
    
    /**
     * Element names of the operator's reply. The parsing method finds the ones it uses by name in
     * the raw response text, not through a DOM.
     */
    private static final String TAG_RETORNO_STATUS_GUIA = "retornoStatusGuia";
    private static final String TAG_RESPOSTA_PEDIDO = "respostaPedido";
    private static final String TAG_NUMERO_GUIA = "numeroDaGuia";
    private static final String TAG_GUIA_PRESTADOR_RESPONSE = "numeroGuiaPrestador";
    private static final String TAG_DATA_EMISSAO = "dataEmissao";
    private static final String TAG_STATUS = "status";
    private static final String TAG_SENHA = "senha";
    private static final String TAG_ORIGEM_SOLICITACAO = "origemSolicitacao";
    private static final String TAG_DATA_AUTORIZACAO = "dataAutorizacao";
    private static final String TAG_DATA_ENCERRAMENTO = "dataEncerramento";
    private static final String TAG_AUTORIZADO_AUTOMATICO = "autorizadoAutomatico";
    private static final String TAG_CARATER_ATENDIMENTO = "caraterAtendimento";
    
    /**
     * The split in adicionaExamesSolicitacaoGuiaUnimedCentro hardcodes the closing form
     * "</procedimento>", so changing TAG_PROCEDIMENTO alone does not change how the list is cut.
     */
    private static final String TAG_LISTA_PROCEDIMENTOS_SOLICITADOS = "listaProcedimentosSolicitados";
    private static final String TAG_PROCEDIMENTO = "procedimento";
    private static final String TAG_TIPO_TABELA = "tipoTabela";
    private static final String TAG_CODIGO_SERVICO = "codigoServico";
    private static final String TAG_QUANTIDADE = "quantidade";
    private static final String TAG_QUANTIDADE_AUTORIZADA = "quantidadeAutorizada";
    private static final String TAG_CHAVE_SERVICO = "chaveServico";
    private static final String TAG_DESCRICAO = "descricao";
    
    
    /**
     * TAG_NOME is also read by getMedicoUnimedCentro for the physician's name.
     */
    private static final String TAG_BENEFICIARIO_GUIA_SERVER = "beneficiarioGuiaServer";
    private static final String TAG_NOME = "nome";
    private static final String TAG_CODIGO_OPERADORA = "codigoOperadora";
    private static final String TAG_CODIGO = "codigo";
    private static final String TAG_TELEFONE = "telefone";
    
    /**
     * The last three names are read by getMedicoUnimedCentro to identify the physician's council,
     * state and registration number.
     */
    private static final String TAG_CONTRATADO_SOLICITANTE = "contratadoSolicitante";
    private static final String TAG_PROFISSIONAL_SOLICITANTE = "profissionalSolicitante";
    private static final String TAG_CONSELHO_PROFISSIONAL = "conselhoProfissional";
    private static final String TAG_UF_DO_CONSELHO = "ufDoConselho";
    private static final String TAG_NUMERO_DO_CONSELHO = "numeroDoConselho";
    
    private static final String TAG_INDICACAO_CLINICA = "indicacaoClinica";
    private static final String TAG_INDICACAO_ACIDENTE = "indicacaoAcidente";
    private static final String TAG_NUMERO_TRANSACAO_DESTINO = "numeroTransacaoDestino";
    
    /**
     * When this element is present with text in the reply, parsing stops at once and the text is
     * shown to the user.
     */
    private static final String TAG_MENSAGEM_ERRO = "mensagemErro";
    
    /**
     * The \n breaks and <b> markup in these texts are passed as is to Funcoes.mensagem. The list
     * messages are prefixes that get the collected item lines appended.
     */
    private static final String MSG_CONSULTA_NOVA_GUIA = "Deseja consultar outra guia do paciente na operadora ?";
    private static final String MSG_EXAMES_NAO_AUTORIZADOS =  "Exames da guia que não foram inseridos na requisição, "
		    										+ "por estarem com status \"não autorizado\""
		    										+ ": \n";
    private static final String MSG_TODOS_NAO_AUTORIZADOS = "Todos os exames da guia estão com status \"não autorizado\"."
			    									+ " Consulte a operadora. \n";
    private static final String MSG_TABELA_PRECOS_CONVENIO = "Verifique a tabela de preços do convênio. \n";
    private static final String MSG_RETORNO_OPERADORA = "<b>Retorno da operadora:</b> \n";
    
    /**
     * Código do status enviado pela operadora para o procedimento ambulatorial: "negado ou cancelado".
     */
    private static final String STATUS_CANCELADO_OU_NEGADO = "3";
    
    /**
     * Identificador do alerta que lista os exames não autorizados que não foram inseridos na requisição.
     */
    final int ALERTA_EXAMES_NAO_AUTORIZADOS = 0;
    /**
     * Identificador do alerta que informa que todos os exames da guia estão com status "não autorizado".
     */
    final int ALERTA_TODOS_NAO_AUTORIZADOS = 1;
    /**
     * Identificador do alerta com o retorno da operadora.
     */
    final int ALERTA_RETORNO_OPERADORA = 2;
    /**
     * Identificador do alerta que informa que o exame não foi localizado.
     */
    final int ALERTA_EXAME_NAO_LOCALIZADO = 3;
    
    /**
     * filial and codConvenio are appended unquoted into the price-table query, so their text
     * becomes part of the SQL as written.
     */
    private String filial = "";
    private String codConvenio = "";
    /**
     * Endpoint URL handed to SOAPConnection.call.
     */
    private String address = "";
    private String loginUsuario = "";
    /**
     * Holds the MD5 hex of what setSenhaUsuario received, never the plain text. That hash is what
     * goes into the request and what the debug output masks.
     */
    private String senhaUsuario = "";
    private String tipoGuia = "";
    private String numeroDaGuiaNaOperadora = "";
    private String numeroDaGuiaDoPrestador = "";
    private String codigoPrestadorExecutante = "";
    private String codigoBeneficiario = "";
    private String chaveGuia = "";
    private String numeroAutorizacao = "";
    private String numeroTransacaoOrigem = "";
    private String unimedOrigem = "";
    /**
     * Per-call alert lines. Both lists are cleared at the start of each parse, so messages never
     * carry over from an earlier guide.
     */
    private ArrayList<String> erros = new ArrayList();
    private ArrayList<String> naoAutorizados = new ArrayList(); 
    /**
     * Passed through unchanged to the multi-match selection dialog, and starts as an empty list
     * until the setter replaces it.
     */
    private ArrayList<DadosExames> examesJaAdicionadosRequisicao = new ArrayList();
    
    /**
     * Envia a solicitação do status de uma guia.
     * 
     * Cria e envia um pedido a operadora para a consulta do status de uma guia.
     * 
     * @return Resposta da operadora ao pedido de consulta da guia, ou texto vazio se não houve conexão.
     * @throws Exception 
     */
    public String enviaSolicitacaoStatusGuiaXML() throws Exception {
        
	    // The envelope is built before any connection exists. If building fails, getXMLGuia shows
	    // the error and still returns whatever was written.
	    String requestSoap = getXMLGuia();
	    
        SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
        SOAPConnection soapConnection = soapConnectionFactory.createConnection();
        String url = getAddress();
        // MessageFactory.newInstance() is the SOAP 1.1 factory, which matches the
        // schemas.xmlsoap.org envelope namespace used in getXMLGuia. The message is parsed
        // straight from the request bytes, with no MIME headers set here.
        MimeHeaders headers=new MimeHeaders();
        MessageFactory messageFactory = MessageFactory.newInstance();        
        // The request is encoded as UTF-8, the encoding the parser assumes without an XML declaration.
        SOAPMessage msg = messageFactory.createMessage(headers, new ByteArrayInputStream(requestSoap.getBytes("UTF-8")));
        
        // Any failure during the call or while reading the body becomes an error dialog and an
        // empty string. converteXMLParaString can also return null, so callers should expect "",
        // null or the reply text.
        try {
            SOAPMessage soapResponse = soapConnection.call(msg, url);
            // The owner document of the body is the whole response, so the returned text still
            // contains the Envelope and Body wrappers. Later lookups by tag name are unaffected by
            // them.
            Document xmlRespostaARequisicao = soapResponse.getSOAPBody().getOwnerDocument();
            return converteXMLParaString(xmlRespostaARequisicao, 0);
        } catch (Exception e) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexão com a operadora.", Funcoes.MENSAGEM_ERRO);
            return "";
        }
    }

    /**
     * Builds the complete request envelope as text. A builder exception is shown to the user
     * rather than thrown, so a partial envelope can still be returned and sent.
     */
    private String getXMLGuia() {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            
            xml.escrever("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:gui=\"http://guiastatus.uc.saw.unimedcentro.com.br/\">");
            xml.escrever("<soapenv:Header/>");
            xml.escrever("<soapenv:Body>");
            
            // abrir and fechar must stay in mirrored order, so the fields end up nested as
            // capturarStatusGuia > arg0 > fields inside the body.
            xml.abrir(getTagCapturaGuia());
            xml.abrir(getTagArg());
            
            montaSolicitacaoStatusGuia(xml);
            
            xml.fechar(getTagArg());
            xml.fechar(getTagCapturaGuia());
            xml.escrever("</soapenv:Body>");
            xml.escrever("</soapenv:Envelope>");
            
        } catch (Exception e ) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
        
        /* A senha não é exibida na saída de depuração. */
        String xmlDebug = xml.getXML();
        // The mask runs only when a password is set, because replacing an empty string would
        // insert the mask between every character. It replaces each occurrence of the stored hash,
        // but only in the copy that is printed.
        if (xmlDebug != null && !Funcoes.textoVazio(getSenhaUsuario())) {
            xmlDebug = xmlDebug.replace(getSenhaUsuario(), "****");
        }
        debug(xmlDebug);
        
        // The real request keeps the hash. Only the debug copy was masked.
        return xml.getXML();
    }
    
    /**
     * Writes the eleven request fields in this fixed order, which is the order they appear under
     * arg0. Each getter's current value is written, so every setter call must come before
     * enviaSolicitacaoStatusGuiaXML.
     */
    private XMLStringBuilder montaSolicitacaoStatusGuia(XMLStringBuilder xml) throws XMLStringBuilderException {
        xml.escrever(getTagLoginUsuario(), getLoginUsuario());
        xml.escrever(getTagSenhaUsuario(), getSenhaUsuario());
        xml.escrever(getTagTipoGuia(), getTipoGuia());
        xml.escrever(getTagNumeroGuiaOperadora(), getNumeroDaGuiaNaOperadora());
        xml.escrever(getTagNumeroGuiaPrestador(), getNumeroDaGuiaDoPrestador());
        xml.escrever(getTagCodigoPrestadorExecutante(), getCodigoPrestadorExecutante());
        xml.escrever(getTagCodigoBeneficiario(), getCodigoBeneficiario());
        xml.escrever(getTagChaveGuia(), getChaveGuia());
        xml.escrever(getTagNumeroAutorizacao(), getNumeroAutorizacao());
        xml.escrever(getTagTransacaoOrigem(), getNumeroTransacaoOrigem());
        xml.escrever(getTagUnimedOrigem(), getUnimedOrigem());

        return xml;
    }
    
    /**
     * Converte o documento XML em texto, sem a declaração XML.
     * @param xml Documento a ser formatado.
     * @param espacosIdentacao Número de espaços dado na identação do documento
     * @return Documento em texto, ou null se a conversão falhar.
     */
    public static String converteXMLParaString(Document xml, int espacosIdentacao) {
        
        try {
            TransformerFactory transfac = TransformerFactory.newInstance();
            // indent-number is a factory attribute of the JDK's built-in transformer. It sets how
            // many spaces each nesting level adds when INDENT is on. enviaSolicitacaoStatusGuiaXML
            // passes 0.
            transfac.setAttribute("indent-number", new Integer(espacosIdentacao));
            Transformer trans = transfac.newTransformer();
            // Without the declaration the text starts at the root element, which is the form the
            // parsing method receives.
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            trans.transform(new DOMSource(xml), result);
            String xmlString = sw.toString();
            
            // The reply is printed unmasked when debug is on.
            debug(xmlString);

            return xmlString;
        } catch (TransformerException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            // A failed serialization yields null rather than an empty string.
            return null;
        }
    }
    
    /**
     * 	Adiciona os exames autorizados pela operadora a requisição.<br>
     * Seleciona retorno do método {@link #enviaSolicitacaoStatusGuiaXML}
     * Pode ocorrer de nem todos os exames da guia estarem autorizados.<br>
     * Sendo assim, pode não ser carregado todos os exames da guia nesta requisição.
     * <br>OBS.: Se o procedimento da guia não for encontrando um alerta será dado.
     * @param autorizacao Retorno da operadora com a autorização.
     * @return Se encontrado, lista com o procedimento referente a guia da autorizacao.
     * @throws Exception 
     */
    public List<Registro> adicionaExamesSolicitacaoGuiaUnimedCentro(String autorizacao) throws Exception {
	
	    // Result list. It is returned empty when nothing matched, and the method returns null only
	    // when the operator sent an error message.
	    List<Registro> examesSelecionados = new ArrayList();
	    
	    // Resetting here keeps alerts from a previous call of this instance out of this one.
	    erros.clear();
	    naoAutorizados.clear();
        
        // An empty reply skips the error check and falls through to an empty result. A non-empty
        // mensagemErro shows one alert and returns null, which callers must tell apart from an
        // empty list.
        if (!Funcoes.textoVazio(autorizacao)) {
	        String erro = StringUtil.getValor(autorizacao, getTagMensagemErro());
	        if (!Funcoes.textoVazio(erro)) {
		        exibeMsgAlerta(ALERTA_RETORNO_OPERADORA, MSG_RETORNO_OPERADORA + erro);
		        return null;
	        }
        }    

        /* Transforma o XML em array de String. Um elemento para cada procedimento. */
        int qtdProcedimentos = 0;
        String[] procedimentos = null;
        // split drops trailing empty strings, so
        // "<procedimento>A</procedimento><procedimento>B</procedimento>" yields two pieces,
        // "<procedimento>A" and "<procedimento>B". Any non-empty text after the last closing tag
        // becomes an extra piece, and qtdProcedimentos counts it.
        if (!Funcoes.textoVazio(StringUtil.getValor(autorizacao, getTagListaProcedimentosSolicitados()))) {
			String listaProcedimentos = StringUtil.getValor(autorizacao, getTagListaProcedimentosSolicitados());
			procedimentos = listaProcedimentos.split("</procedimento>");
			qtdProcedimentos = procedimentos.length;
        }
		
        // Guide-level values are read once from the whole reply and copied into every record built
        // below.
        String numeroDaGuia = StringUtil.getValor(autorizacao, getTagNumeroGuia());
        String numeroGuiaPrestador = StringUtil.getValor(autorizacao, getTagGuiaPrestadorResponse());
        String dataEmissao = StringUtil.getValor(autorizacao, getTagDataEmissao());
        String indicacaoClinica = StringUtil.getValor(autorizacao, getTagIndicacaoClinica());
        
        /* Procura os exames procedimentos referentes a esta "guia". */
	    if (qtdProcedimentos > 0 && procedimentos != null) {
	        
		    for (int i = 0; i < qtdProcedimentos; i++) {
		        
			    // Empty pieces are skipped without being counted as unauthorized.
			    if (!Funcoes.textoVazio(procedimentos[i].toString())) {    
				    
				    int procedimentosAutorizados = 0;
				    
				    /* Procedimento ambulatorial. */	        		    	
					String quantidade = StringUtil.getValor(procedimentos[i].toString(), getTagQuantidade());		    
					String status =  StringUtil.getValor(procedimentos[i].toString(), getTagStatus());
					
					// A procedure counts as authorized only when quantity has text and status is
					// not "3". For example, quantity "2" with status "1" gives 2, and quantity "2"
					// with status "3" leaves 0. A non-numeric quantity makes Integer.valueOf throw
					// NumberFormatException out of the method.
					if (!Funcoes.textoVazio(quantidade) && !status.equalsIgnoreCase(STATUS_CANCELADO_OU_NEGADO)) {
						procedimentosAutorizados = Integer.valueOf(quantidade);
					}
					String codigoAmbExame =  StringUtil.getValor(procedimentos[i].toString(), getTagCodigoServico());			
					String descricaoExameAMB =  StringUtil.getValor(procedimentos[i].toString(), getTagDescricao());			
					
					if (procedimentosAutorizados <= 0) {
						// Bold code and description, one line each, later joined by retornaMsgErro
						// into the alert.
						naoAutorizados.add("<b> " + codigoAmbExame + " - "+ descricaoExameAMB + " </b> \n" );
						continue;
					}
					
					List<Registro> exames = new ArrayList();
					
				    StringBuilder buf = new StringBuilder();
				    // Joins the price-table detail to exams, the agreement (through the
				    // price-table code) and the collection material. Because materialcoleta is
				    // joined on c.mco_codigo, rows with no matching examematcoleta row find no
				    // material and drop out.
				    buf.append(" SELECT a.exa_codigo as codigoExame, ");
				    buf.append(" a.exa_descricao, c.mco_codigo as codigoMaterial, mc.mco_descricao "); 
				    buf.append(" FROM detalhetabelapreco dtp ");
				    buf.append(" LEFT JOIN examematcoleta c ON dtp.fil_codigo = c.fil_codigo ");
				    buf.append(" AND c.exa_codigo = dtp.exa_codigo and c.mco_codigo = dtp.mco_codigo ");
				    buf.append(" JOIN exames a ON a.fil_codigo = dtp.fil_codigo");
				    buf.append(" AND dtp.exa_codigo = a.exa_codigo ");
				    buf.append(" JOIN convenios con ON a.fil_codigo = con.fil_codigo");
				    buf.append(" AND dtp.tpe_codigo = con.tpe_codigo");
				    buf.append(" JOIN materialcoleta mc on a.fil_codigo = mc.fil_codigo "); 
				    buf.append(" AND c.mco_codigo = mc.mco_codigo ");
				    // The branch and agreement are appended unquoted. Only the operator's code
				    // goes through escapaAspas and into quotes.
				    buf.append(" WHERE a.fil_codigo = ").append(getFilial());
				    buf.append(" AND con.con_codigo = ").append(getCodConvenio());
				    // Dots and hyphens are stripped from the stored code only. A stored "12.34-5"
				    // matches a received "12345", but a received code that itself contains dots
				    // finds nothing.
				    buf.append(" AND replace(replace(dtp.dtp_codamb, '.', ''), '-', '') = ").append("'").append(escapaAspas(codigoAmbExame)).append("'");
				    buf.append(" AND dtp.dtp_proibido = false ");
				    buf.append(" AND a.exa_proibido = false ");
				    buf.append(" ORDER BY codigoExame ");
				    try {	            	
					    // A code can match several rows, for example the same exam with different
					    // collection materials or different exams sharing the code, and each row
					    // becomes one record.
					    ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
	
					    // A code with no row adds a "not found" line and moves on, leaving this
					    // procedure out of the result.
					    if (!rs.next()) {
					    	erros.add("Exame: " + codigoAmbExame + " " + descricaoExameAMB + " não foi encontrado. \n" );					        
					        continue;
						}
						do {			
				            // Loads the full exam object for each row. If the service returns no
				            // exam, indexing [0] throws, which the SQLException handler below does
				            // not catch.
				            ExameVO exameVO = (ExameVO) new ExameService().load(" where fil_codigo = " + getFilial() + " and exa_codigo = '" + rs.getString("codigoExame") + "' ;").toArray()[0];
				
				            // Besides the row's columns, these keys are what consumers of the
				            // returned records read. Renaming them breaks those readers.
				            Registro registro = new Registro(rs);
				            registro.setValor("objetoExame", exameVO);
				            registro.setValor("AMBexame", codigoAmbExame);
				            registro.setValor("descricaoExame", descricaoExameAMB);
				            registro.setValor("numeroDaGuia", numeroDaGuia);
				            registro.setValor("numeroGuiaPrestador", numeroGuiaPrestador);
				            registro.setValor("dataEmissao", dataEmissao);
				            registro.setValor("indicacaoClinica", indicacaoClinica);
				            exames.add(registro);
						} while (rs.next());
						
					} catch (SQLException e) {
						// A query error is shown and the loop continues. Records already built for
						// this code are still offered below.
						ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
					}
				    
				    // A single match is taken without asking the user or checking the authorized
				    // quantity. Several matches go to the selection dialog.
				    if (exames != null && !exames.isEmpty()) {
					    if (exames.size() == 1) {
						    examesSelecionados.add(exames.get(0));
					    } else {
					    	SelecionaExamesUnimedCentro selecionaExames = SelecionaExamesUnimedCentro.novaInstancia(Laboratorio.getInstancia());
					        if (selecionaExames != null) {
					        	selecionaExames.setExamesJaAdicionadosRequisicao(getExamesJaAdicionadosRequisicao());
					        	// The dialog receives the authorized quantity and the exams
					        	// already on the requisition, so it can limit or flag the choice.
					        	selecionaExames.setQntAutorizada(procedimentosAutorizados);
					        	selecionaExames.setExames(exames);
					        	// The result is read right after setVisible(true), so this relies
					        	// on the dialog blocking until it is closed.
					        	selecionaExames.setVisible(true);
					        	
					        	/* Adiciona o(s) exame(s) selecionado(s) à lista de exames selecionados.*/
							    if (selecionaExames.getOK() && selecionaExames.getExames() != null) {					    	
							    	for (Registro item : selecionaExames.getExames()) {
							    		examesSelecionados.add(item);						    		
							    	}
							    }
					        	
					        }
					    }
				    } 
			    }
		    }
		}
	    // Alerts are shown after the whole loop: first codes missing from the price table, then
	    // unauthorized codes.
	    String msg = retornaMsgErro(erros);
	    if (!Funcoes.textoVazio(msg)) {
		    exibeMsgAlerta(ALERTA_EXAME_NAO_LOCALIZADO, msg + MSG_TABELA_PRECOS_CONVENIO);
	    }
	    msg = retornaMsgErro(naoAutorizados);
	    if (!Funcoes.textoVazio(msg)) {
			// The comparison is against the piece count, not the number of non-empty pieces. With
			// 3 pieces all unauthorized, the generic message is shown without a list. With 1 of 3
			// unauthorized, that one is listed.
			if (naoAutorizados.size() == qtdProcedimentos) {
				exibeMsgAlerta(ALERTA_TODOS_NAO_AUTORIZADOS, MSG_TODOS_NAO_AUTORIZADOS);
			} else {
				exibeMsgAlerta(ALERTA_EXAMES_NAO_AUTORIZADOS, MSG_EXAMES_NAO_AUTORIZADOS + msg);
			}
	    }
	    return examesSelecionados;
    }
    /**
     * Solicita uma consulta sobre outra guia do paciente na operadora.
     * @return Número da nova guia.
     */
    public String consultaOutraGuia() {
	    // Asks first, then opens the guide dialog. A guide number is returned only on
	    // confirmation. A "no" answer, a null dialog instance or a cancel all give "".
	    int resposta = Funcoes.mensagem(Laboratorio.getInstancia(), MSG_CONSULTA_NOVA_GUIA, Funcoes.MENSAGEM_PERGUNTA);
	    if (resposta == JOptionPane.YES_OPTION) {
	    	ConsultaStatusGuia guia = ConsultaStatusGuia.novaInstancia(Laboratorio.getInstancia());
	        if (guia != null) {
		        guia.setVisible(true);
		        if (guia.getOK()) {
			        return guia.getNumeroGuia();
		        }
	        }
	    }
	    return "";
    }
    /**
     * Seta todos os exames adicionados ao grid da tela de requisição.
     * @param examesGridRequisicao Lista com todos os exames já adicionados ao grid da requisição.
     */
    public void setExamesJaAdicionadosRequisicao(ArrayList<DadosExames> examesGridRequisicao) {
    	// Keeps the caller's list object itself, so later changes the caller makes are seen by the
    	// selection dialog.
    	this.examesJaAdicionadosRequisicao = examesGridRequisicao;
    }
    /**
     * Retorna todos os exames adicionados ao grid da tela de requisição.
     * @return Lista com todos os exames adicionados ao grid da requisição.
     */
    public ArrayList<DadosExames> getExamesJaAdicionadosRequisicao() {
    	return this.examesJaAdicionadosRequisicao;
    }
    /**
     * Concatena em uma única string todas as mensagens de erro posicionada em um ArrayList.
     * @param msg ArrayList com a mensagem de erro.
     * @return Todas as mensagens concatenadas em uma única.
     */
    private String retornaMsgErro(ArrayList<String> msg) {
	    // An empty or null list yields "", which the callers' textoVazio checks use to skip the
	    // alert.
	    String erro = "";
	    if (msg != null && !msg.isEmpty()) {
	    	for (String texto : msg) {
	    		erro += texto;
	    	}
	    }
	    return erro;
    }
    /**
     * Exibe um alerta em uma mensagem.
     * @param alerta Alerta
     * @param msgAviso Mensagem do aviso.
     */
    private void exibeMsgAlerta(int alerta, String msgAviso) {
	    // Every case shows the same warning dialog, and an unknown identifier shows nothing. The
	    // identifiers are valid case labels only because they are final fields initialised with
	    // constant expressions.
	    switch (alerta) {
		
	    case ALERTA_EXAMES_NAO_AUTORIZADOS: {
		        Funcoes.mensagem(Laboratorio.getInstancia(), msgAviso, JOptionPane.WARNING_MESSAGE);
		        break;
	        }        
	        
	    case ALERTA_TODOS_NAO_AUTORIZADOS: {
		            Funcoes.mensagem(Laboratorio.getInstancia(), msgAviso, JOptionPane.WARNING_MESSAGE);
		            break;
	            }        

	    case ALERTA_RETORNO_OPERADORA: {
		          Funcoes.mensagem(Laboratorio.getInstancia(), msgAviso, JOptionPane.WARNING_MESSAGE);
		          break;
	          }       

	    case ALERTA_EXAME_NAO_LOCALIZADO: {
		        Funcoes.mensagem(Laboratorio.getInstancia(), msgAviso, JOptionPane.WARNING_MESSAGE);
		        break;
	        }
	    }
    }    
    /**
     * Converte o texto para o algoritmo MD5. Usado para criptografar a senha do usuário.
     * @param chaveAcesso Senha a ser criptografada em MD5.
     * @return Senha criptografada por MD5.
     */
    private String criptografaSenha(String chaveAcesso) {
        
	    // md5Hex returns 32 lowercase hex characters. This is called only from setSenhaUsuario.
	    return DigestUtils.md5Hex(chaveAcesso);
    }
    /**
     * Duplica as aspas simples do texto para uso em literal SQL.
     */
    private static String escapaAspas(String texto) {
        // Doubling quotes keeps a value like O'Neil inside its literal as O''Neil. A null input
        // stays null, and StringBuilder.append then writes the text null.
        return texto == null ? null : texto.replace("'", "''");
    }
    /**
     * Se não existe o médico já cadastrado, o mesmo será cadastrado.
     * @param profissionalSolicitante Todos os dados do médico.
     * @return Dados do médico cadastrado.
     */
    public MedicoVO getMedicoUnimedCentro(String profissionalSolicitante) {
        
    	// Looks the physician up by registration number, state and council. If no row matches, it
    	// inserts one and returns a value object filled from the same data.
    	MedicoVO medicoVO = new MedicoVO();
        String nomeMedico = StringUtil.getValor(profissionalSolicitante, TAG_NOME);
        String conselhoProfissional = StringUtil.getValor(profissionalSolicitante, TAG_CONSELHO_PROFISSIONAL);
        String ufDoConselho = StringUtil.getValor(profissionalSolicitante, TAG_UF_DO_CONSELHO);
        String numeroDoConselho = StringUtil.getValor(profissionalSolicitante, TAG_NUMERO_DO_CONSELHO);

        /* Recebe o código do conselho médico informado no XML.*/
        ConselhoMedico conselhoEnum = ConselhoMedico.getConselhoMedicoFromNumero(conselhoProfissional);
        // The enum constant's name, not the number from the XML, is what is searched and stored in
        // med_conselho and med_uf.
        conselhoProfissional = conselhoEnum.name();
        /* Recebe a UF informada no XML.*/
        UfMedico ufEnum = UfMedico.getUfMedicoFromNumero(ufDoConselho) ;
        ufDoConselho = ufEnum.name();

        StringBuilder sql = new StringBuilder();

        // Uses Variaveis.filialPadrao, not the filial field, for both the lookup and the insert.
        sql.append("select * from medico where fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append(" and med_crm = '").append(escapaAspas(numeroDoConselho)).append("'");
        sql.append(" and med_uf = '").append(ufDoConselho).append("'");
        sql.append(" and med_conselho ='").append(conselhoProfissional).append("'");

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql.toString());

            /* Se o médico já estiver cadastrado, ele será utilizado.*/
            if (rs.next()) {
                medicoVO.setConselho(rs.getString("med_conselho"));
                medicoVO.setCrm(rs.getString("med_crm"));

                FilialVO filial = new FilialVO();
                filial.setCodigo(rs.getInt("fil_codigo"));
                medicoVO.setFilial(filial);
                medicoVO.setNome(rs.getString("med_nome"));
                medicoVO.setUf(rs.getString("med_uf"));

            } else {
                /* Se o médico não estiver cadastrado, ele será criado.*/
                sql = new StringBuilder();
                sql.append("INSERT INTO medico (fil_codigo, med_nome, med_crm, med_uf, med_conselho)");
                sql.append("VALUES(").append(Variaveis.filialPadrao).append(", ");
                sql.append("'").append(escapaAspas(nomeMedico)).append("' ,");
                sql.append("'").append(escapaAspas(numeroDoConselho)).append("' ,");
                sql.append("'").append(ufDoConselho).append("' ,");
                sql.append("'").append(conselhoProfissional).append("' )");

                // After the insert, the value object is filled from the inputs. No generated key
                // or stored row is read back.
                Conexao.execute(Variaveis.filialPadrao, st, sql.toString(), false);
                /* Após o INSERT, os dados do médico são preenchidos com os valores inseridos.*/
	            medicoVO.setConselho(conselhoProfissional);
	            medicoVO.setCrm(numeroDoConselho);

	            FilialVO filial = new FilialVO();
	            filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
	            medicoVO.setFilial(filial);
	            medicoVO.setNome(nomeMedico);
	            medicoVO.setUf(ufDoConselho);
            }

            st.close();

        } catch (SQLException e) {
            // On a database error the stack trace is printed and the value object is returned with
            // whatever fields were set before the failure, possibly none.
            e.printStackTrace();
        }
        return medicoVO;
    }
    /**
     * Plain accessors. Among them, only setSenhaUsuario changes its input.
     */
    public String getFilial() {
		return filial;
	}
	public void setFilial(String filial) {
		this.filial = filial;
	}
    public String getCodConvenio() {
		return codConvenio;
	}
	public void setCodConvenio(String codConvenio) {
		this.codConvenio = codConvenio;
	}
	public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getLoginUsuario() {
        return loginUsuario;
    }
    public void setLoginUsuario(String loginUsuario) {
        this.loginUsuario = loginUsuario;
    }
    public String getSenhaUsuario() {
        return senhaUsuario;
    }
    public void setSenhaUsuario(String senhaUsuario) {
        // Hashing happens on every call, so passing the value from getSenhaUsuario back in would
        // hash the hash.
        this.senhaUsuario = criptografaSenha(senhaUsuario);
    }
    public String getTipoGuia() {
        return tipoGuia;
    }
    public void setTipoGuia(String tipoGuia) {
        this.tipoGuia = tipoGuia;
    }
    public String getNumeroDaGuiaNaOperadora() {
        return numeroDaGuiaNaOperadora;
    }
    public void setNumeroDaGuiaNaOperadora(String numeroDaGuiaNaOperadora) {
        this.numeroDaGuiaNaOperadora = numeroDaGuiaNaOperadora;
    }
    public String getNumeroDaGuiaDoPrestador() {
        return numeroDaGuiaDoPrestador;
    }
    public void setNumeroDaGuiaDoPrestador(String numeroDaGuiaDoPrestador) {
        this.numeroDaGuiaDoPrestador = numeroDaGuiaDoPrestador;
    }
    public String getCodigoPrestadorExecutante() {
        return codigoPrestadorExecutante;
    }
    public void setCodigoPrestadorExecutante(String codigoPrestadorExecutante) {
        this.codigoPrestadorExecutante = codigoPrestadorExecutante;
    }
    public String getCodigoBeneficiario() {
        return codigoBeneficiario;
    }
    public void setCodigoBeneficiario(String codigoBeneficiario) {
        this.codigoBeneficiario = codigoBeneficiario;
    }
    public String getChaveGuia() {
        return chaveGuia;
    }
    public void setChaveGuia(String chaveGuia) {
        this.chaveGuia = chaveGuia;
    }
    public String getNumeroAutorizacao() {
        return numeroAutorizacao;
    }
    public void setNumeroAutorizacao(String numeroAutorizacao) {
        this.numeroAutorizacao = numeroAutorizacao;
    }
    public String getNumeroTransacaoOrigem() {
        return numeroTransacaoOrigem;
    }
    public void setNumeroTransacaoOrigem(String numeroTransacaoOrigem) {
        this.numeroTransacaoOrigem = numeroTransacaoOrigem;
    }
    public String getUnimedOrigem() {
        return unimedOrigem;
    }
    public void setUnimedOrigem(String unimedOrigem) {
        this.unimedOrigem = unimedOrigem;
    }
    /**
     * Static accessors expose the tag names so other classes can parse the reply without an
     * instance.
     */
    public static String getTagCapturaGuia() {
		return TAG_CAPTURA_GUIA;
	}
	public static String getTagArg() {
		return TAG_ARG;
	}
	public static String getTagLoginUsuario() {
		return TAG_LOGIN_USUARIO;
	}
	public static String getTagSenhaUsuario() {
		return TAG_SENHA_USUARIO;
	}
	public static String getTagTipoGuia() {
		return TAG_TIPO_GUIA;
	}
	public static String getTagNumeroGuiaOperadora() {
		return TAG_NUMERO_GUIA_OPERADORA;
	}
	public static String getTagNumeroGuiaPrestador() {
		return TAG_NUMERO_GUIA_PRESTADOR;
	}
	public static String getTagCodigoPrestadorExecutante() {
		return TAG_CODIGO_PRESTADOR_EXECUTANTE;
	}
	public static String getTagCodigoBeneficiario() {
		return TAG_CODIGO_BENEFICIARIO;
	}
	public static String getTagChaveGuia() {
		return TAG_CHAVE_GUIA;
	}
	public static String getTagNumeroAutorizacao() {
		return TAG_NUMERO_AUTORIZACAO;
	}
	public static String getTagTransacaoOrigem() {
		return TAG_TRANSACAO_ORIGEM;
	}
	public static String getTagUnimedOrigem() {
		return TAG_UNIMED_ORIGEM;
	}
	public static String getTagRetornoStatusGuia() {
		return TAG_RETORNO_STATUS_GUIA;
	}
	public static String getTagRespostaPedido() {
		return TAG_RESPOSTA_PEDIDO;
	}
	public static String getTagNumeroGuia() {
		return TAG_NUMERO_GUIA;
	}
	public static String getTagGuiaPrestadorResponse() {
		return TAG_GUIA_PRESTADOR_RESPONSE;
	}
	public static String getTagDataEmissao() {
		return TAG_DATA_EMISSAO;
	}
	public static String getTagStatus() {
		return TAG_STATUS;
	}
	public static String getTagSenha() {
		return TAG_SENHA;
	}
	public static String getTagOrigemSolicitacao() {
		return TAG_ORIGEM_SOLICITACAO;
	}
	public static String getTagDataAutorizacao() {
		return TAG_DATA_AUTORIZACAO;
	}
	public static String getTagDataEncerramento() {
		return TAG_DATA_ENCERRAMENTO;
	}
	public static String getTagAutorizadoAutomatico() {
		return TAG_AUTORIZADO_AUTOMATICO;
	}
	public static String getTagCaraterAtendimento() {
		return TAG_CARATER_ATENDIMENTO;
	}
	public static String getTagListaProcedimentosSolicitados() {
		return TAG_LISTA_PROCEDIMENTOS_SOLICITADOS;
	}
	public static String getTagProcedimento() {
		return TAG_PROCEDIMENTO;
	}
	public static String getTagTipoTabela() {
		return TAG_TIPO_TABELA;
	}
	public static String getTagCodigoServico() {
		return TAG_CODIGO_SERVICO;
	}
	public static String getTagQuantidade() {
		return TAG_QUANTIDADE;
	}
	public static String getTagQuantidadeAutorizada() {
		return TAG_QUANTIDADE_AUTORIZADA;
	}
	public static String getTagChaveServico() {
		return TAG_CHAVE_SERVICO;
	}
	public static String getTagDescricao() {
		return TAG_DESCRICAO;
	}
	public static String getTagBeneficiarioGuiaServer() {
		return TAG_BENEFICIARIO_GUIA_SERVER;
	}
	public static String getTagNome() {
		return TAG_NOME;
	}
	public static String getTagCodigoOperadora() {
		return TAG_CODIGO_OPERADORA;
	}
	public static String getTagCodigo() {
		return TAG_CODIGO;
	}
	public static String getTagTelefone() {
		return TAG_TELEFONE;
	}
	public static String getTagContratadoSolicitante() {
		return TAG_CONTRATADO_SOLICITANTE;
	}
	public static String getTagProfissionalSolicitante() {
		return TAG_PROFISSIONAL_SOLICITANTE;
	}
	public static String getTagConselhoProfissional() {
		return TAG_CONSELHO_PROFISSIONAL;
	}
	public static String getTagUfDoConselho() {
		return TAG_UF_DO_CONSELHO;
	}
	public static String getTagNumeroDoConselho() {
		return TAG_NUMERO_DO_CONSELHO;
	}
	public static String getTagIndicacaoClinica() {
		return TAG_INDICACAO_CLINICA;
	}
	public static String getTagIndicacaoAcidente() {
		return TAG_INDICACAO_ACIDENTE;
	}
	public static String getTagNumeroTransacaoDestino() {
		return TAG_NUMERO_TRANSACAO_DESTINO;
	}
	public static String getTagMensagemErro() {
		return TAG_MENSAGEM_ERRO;
	}
	/**
	 * Prints to standard output with a prefix only when DEBUG was true at class load. Creating the
	 * marker file later has no effect until the class is reloaded.
	 */
	private static void debug(String mensagem) {
		 if (DEBUG){
	         System.out.println("Debug: " + mensagem);
		 }
	 }
}
