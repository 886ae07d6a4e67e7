/*
 * Builds TISS XML billing batches for a laboratory invoice (fatura) and supports the screens that
 * check and correct the guide data those batches draw on. criarArquivo loads the convênio's XML
 * configuration into the shared Registro config and calls gerarArquivo. gerarArquivo has every
 * requisition rendered up front by criarLoteGuias, which writes one guiaSP_SADT per distinct guide
 * through the escrever* helpers, and then cuts the guides into files of at most limiteGuiasArquivo
 * each. Header values pass through DadosTiss.addHashPrincipal and guide values through
 * addHashGuia; their accumulated text is hashed into each file's epilogue. verificaErrosFatura,
 * the GuiaVirtual fill and read-back methods and gravaAlteracoes validate, edit and save the rows
 * the generator later queries.
 */
package evtevex.laboratorio.util.faturamento.eletronico;
import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.resultados.CertificadoHabilitadoAssinar;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.ConfigurarTiss;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.DadosTiss;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.CertificadoException;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Window;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.Conselho;
import evtevex.util.ValidaDoc;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.AutorizacaoExame;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.TipoAtendimento;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import evtevex.comum.CBOS;
import java.util.Calendar;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.RegimeAtendimento;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.GrauParticipacao;
import evtevex.comum.TabelaANS;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DetalhamentoErroFaturamento;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.ErrosFaturamento;
import java.util.Iterator;
import java.util.Set;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.service.cadastro.FilialService;
import evtevex.util.ArraysUtil;
import java.sql.Time;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

/**
 * Stateful implementation of the TISS protocol. config, the two time formats, the procedure
 * counter and the clock fields used for procedure times are instance fields that survive between
 * calls. A second generation on the same instance therefore starts from whatever the first one
 * left behind. Most private writers read the current row of a ResultSet passed to them and append
 * to an XMLStringBuilder, so they depend on being called in the order criarLoteGuias uses.
 */
public class Tiss extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

  /**
   * Element-name suffixes. At each use they are joined to the prefix from getTagAns(), so "ans" +
   * CABECALHO produces "ans:cabecalho". Several writers build the same names from string literals
   * instead of these constants.
   */
  private static final String MENSAGEM_TISS                   = ":mensagemTISS";
  private static final String HASH                            = ":hash";
  private static final String EPILOGO                         = ":epilogo";
  private static final String GUIA_FATURAMENTO                = ":guiaFaturamento";
  private static final String GUIAS                           = ":guias";
  private static final String GUIAS_TISS                      = ":guiasTISS";
  private static final String NUMERO_LOTE                     = ":numeroLote";
  private static final String LOTE_GUIAS                      = ":loteGuias";
  private static final String PRESTADOR_PARA_OPERADORA        = ":prestadorParaOperadora";
  private static final String GUIA_SP_SADT                    = ":guiaSP-SADT";
  private static final String VERSAO_PADRAO                   = ":versaoPadrao";
  private static final String REGISTRO_ANS                    = ":registroANS";
  private static final String DESTINO                         = ":destino";
  private static final String FABRICANTE_APLICATIVO           = ":fabricanteAplicativo";
  private static final String VERSAO_APLICATIVO               = ":versaoAplicativo";
  private static final String NOME_APLICATIVO                 = ":nomeAplicativo";
  private static final String IDENTIFICACAO_SOFTWARE_GERADOR  = ":identificacaoSoftwareGerador";
  private static final String CABECALHO                       = ":cabecalho";
  private static final String IDENTIFICACAO_PRESTADOR         = ":identificacaoPrestador";
  private static final String CODIGO_PRESTADOR_NA_OPERADORA   = ":codigoPrestadorNaOperadora";
  private static final String CNPJ                            = ":CNPJ";
  private static final String ORIGEM                          = ":origem";
  private static final String HORA_REGISTRO_TRANSACAO         = ":horaRegistroTransacao";
  private static final String DATA_REGISTRO_TRANSACAO         = ":dataRegistroTransacao";
  private static final String SEQUENCIAL_TRANSACAO            = ":sequencialTransacao";
  private static final String TIPO_TRANSACAO                  = ":tipoTransacao";
  private static final String IDENTIFICACAO_TRANSACAO         = ":identificacaoTransacao";

  private final String FORMATO_DATA  = "yyyy-MM-dd";
  /**
   * FORMATO_TIMESTAMP and FORMATO_HORA are not final because gerarArquivo drops the milliseconds
   * part when ignorarMilissegundos is set. Nothing in this class puts the milliseconds back, so
   * once a configuration with that flag has been used, the shorter formats stay in effect for the
   * rest of the instance's life.
   */
  private String FORMATO_TIMESTAMP  = "yyyy-MM-dd'T'HH:mm:ss.S";
  private String FORMATO_HORA       = "HH:mm:ss.S";

  /**
   * Parsed convênio configuration. It is set by configurar or criarArquivo and read by nearly
   * every writer, so it must be non-null before gerarArquivo runs. Its keys are those produced by
   * parseXMLConfiguracao plus con_codigo, which criarArquivo adds.
   */
  Registro config = null;

  /**
   * Hash of the most recently built file. It is written into the epilogue, and it also becomes
   * part of the file name when nomeArquivoTiss is "Padrão Tiss".
   */
  private String hashCalculado = "";
  /**
   * Number written as sequencialItem for procedures from 3.04.00 on. It is incremented once for
   * each non-service row and never reset anywhere in this class, so numbering continues across
   * guides, requisitions and files produced by the same instance.
   */
  private int sequencialItem   = 0;
  /**
   * Clock used when enviarHorarioProcedimentos is on. Together with minutos, hora and
   * codRequisicao it restarts from req_hora whenever the requisition code changes.
   * escreverProcedimentoExecutadoV2 then moves it forward two seconds for each procedure.
   */
  private Integer segundos     = 1;
  private Integer minutos      = 0;
  private Integer hora         = 0;
  private Integer codRequisicao= 0;

  /**
   * Value of the tipoAtendimento setting meaning that each guide takes its attendance type from
   * the situação row (sit_tipoatendimento) rather than from the convênio. escreverCabecalhoGuia
   * compares against this same text written out as a literal.
   */
  public static final String TIPO_ATENDIMENTO_USAR_SITUACAO = "Utilizar tipo de atendimento da situação";
  
  /**
   * Registro key that holds the TISS version description, for example "3.02.00". The isVersaoAcima
   * methods remove the dots and compare the result as an integer, so the description must be made
   * only of digits and dots.
   */
  public static final String VERSAO_ARQUIVO = "versaoArquivo";
  
  public static final String VIA_ACESSO_UNICA = "Única";
  public static final String VIA_ACESSO_MESMA_VIA = "Mesma Vía";
  public static final String VIA_ACESSO_DIFERENTES_VIAS = "Diferentes vías";
  
  /**
   * Protocol name. registroToXML writes it as the protocolo element of the saved configuration.
   */
  public static String getNomeProtocolo() {
    return "TISS";
  }

  /**
   * Extension appended to every generated file name, in both naming schemes used by gerarArquivo.
   */
  public static String getExtensaoArquivo() {
    return "xml";
  }

  @Override
  public String configurar(JFrame parent, String xml) {
    String retorno = xml;
    ConfigurarTiss conf = new ConfigurarTiss(parent);

    conf.setXML(xml);
    conf.setVisible(true);
    if (conf.ok()) {
      retorno = conf.getXML();
      config = parseXMLConfiguracao(retorno);
    }
    return retorno;
  }

  @Override
  public ArrayList<ArquivoFaturamentoEletronico> criarArquivo(Object owner, int codigoFatura, String codigoConvenio, String diretorioArquivos) {
    Statement st = Conexao.getStatement();
    StringBuilder buf = new StringBuilder();
    ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<>();

    try {
      // Joins the invoice to its convênio to read the stored TISS configuration XML and the
      // ordering code that carregaRequisicoesFaturamento turns into an ORDER BY clause.
      buf.append("select a.con_codigo, b.con_faturaeletronica, b.con_ordemfatura ");
      buf.append("from fatura a ");
      buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
      buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
      buf.append(" and a.fat_codigo = ").append(codigoFatura);
      buf.append(" and a.fat_datacancelamento is null ");         
      ResultSet rs = Conexao.executeQuery(st, buf);
      String ordemFatura = null;
      if (rs.next()) {
        // con_codigo is kept in config only so the update below can find the right convênio row.
        // registroToXML does not serialize this key.
        config = parseXMLConfiguracao(rs.getString("con_faturaeletronica"));
        config.setValor("con_codigo", rs.getString("con_codigo"));
        ordemFatura = rs.getString("con_ordemfatura");          
      }
      if (config != null) {
        retorno = gerarArquivo(owner, st, codigoFatura, codigoConvenio, ordemFatura);
        buf.delete(0, buf.length());
        // Saves config, including the new sequencialLote, before Conexao.arquivaSQL(). If
        // gerarArquivo threw, control never reaches this update and the stored number is
        // unchanged.
        buf.append("update convenios set con_faturaeletronica = '").append(StringUtil.textoDB(registroToXML(config))).append("' ");
        buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and con_codigo = ").append(config.getValor("con_codigo"));
        Conexao.execute(Variaveis.filialPadrao, st, buf);
        Conexao.arquivaSQL();
      }
    } catch (Exception ex) {
      try {
        Conexao.anulaSQL();
      } catch (Exception e) {}
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Tiss (63)");
    } finally {
      Conexao.fecharStatement(st);
    }
    return retorno;
  }

  /**
   * Builds one TISS message per batch. Each file holds at most limiteGuiasArquivo guides taken in
   * requisition order, and the guides of one requisition may be split across two files. If any
   * requisition recorded errors, the error window is shown and an empty list is returned; by that
   * point config already carries the advanced sequence number, and criarArquivo still saves it.
   */
  private ArrayList<ArquivoFaturamentoEletronico> gerarArquivo(Object parent, Statement st, int codigoFatura, String codigoConvenio, String ordemFatura) throws Exception {
    if (config == null) {
      throw new Exception("XML de configuração não informado");
    }
    // Version 3.00.01 is promoted to 3.01.00 inside config, and criarArquivo then saves the
    // promoted value. After this step every version test in the writers sees 3.01.00 or later.
    if (config.getValor(VERSAO_ARQUIVO).toString().equals(VersaoTiss.V_3_00_01.getDescricao())) {
      config.setValor(VERSAO_ARQUIVO, VersaoTiss.V_3_01_00.getDescricao());
    }
    // Switches to formats without milliseconds before any header or guide is written.
    // escreveIdentificacao and the older attendance time read these fields.
    if (config.getBoolean("ignorarMilissegundos")) {
      FORMATO_TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ss";
      FORMATO_HORA = "HH:mm:ss";
    }
    // The sequence starts from the stored value. Each file either increments it or asks the user
    // for it. Example: a stored 41 with solicitarLote off gives files numbered 42 and 43, and 43
    // is saved.
    int sequencial = (int) config.getValor("sequencialLote");
    String tagANS = getTagAns();
    ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<>();
    // Every requisition is rendered before any file is opened. Each DadosTiss holds the XML of its
    // guides in linhaDados plus any errors, so the splitting below only slices text that is
    // already built.
    ArrayList<DadosTiss> listaRequisicoes = carregaRequisicoesFaturamento(st, codigoFatura, ordemFatura, tagANS);
    int posicao = 0;
    int contReq = 0;
    List<String> errosGeracao = new ArrayList<>();

    // Each pass of this loop produces one file. contReq and posicao survive from one pass to the
    // next, so a new file resumes at the exact guide where the previous one stopped.
    while (contReq < listaRequisicoes.size()) {
      StringBuilder hashArquivo = new StringBuilder();

      if (config.getBoolean("solicitarLote")) {
        // The dialog proposes the current number. A non-numeric answer keeps that number as it is,
        // without incrementing it.
        String novoSequencial = Funcoes.showDigitacao(parent instanceof Window ? (Window) parent : null, "Sequencial", "Número sequencial do lote", "" + sequencial);
        if (Funcoes.isNumeric(novoSequencial)) {
          sequencial = Integer.parseInt(novoSequencial);
        }
      } else {
        sequencial++;
      }
      config.setValor("sequencialLote", sequencial);

      // The principal hash accumulator is static in DadosTiss, so it must be cleared before each
      // file's header. Every header value below passes through addHashPrincipal before being
      // written.
      DadosTiss.clearHashPrincipal();
      StringBuilder xml = new StringBuilder();
      XMLStringBuilder xmlPrincipal = new XMLStringBuilder();
      escreveHeader(xmlPrincipal, tagANS);
      Map<String, String> atributos = new HashMap<>();
      // Declares the prefix returned by getTagAns as a namespace prefix, because every element
      // name in the message begins with it.
      atributos.put("xmlns:"+tagANS, "http://www.ans.gov.br/padroes/tiss/schemas");
      xmlPrincipal.abrir(tagANS+MENSAGEM_TISS, atributos);
      xmlPrincipal.abrir(tagANS+CABECALHO);
              // From 3.00.01 on, guides sit under guiasTISS and each guide element is named
              // guiaSP-SADT. Older versions use guias/guiaFaturamento and guiaSP_SADT. The header
              // sections are written in the order identificação, origem, destino,
              // software/version.
              boolean isVersaoAcima30001 = isVersaoAcima(VersaoTiss.V_3_00_01);
		escreveIdentificacao(tagANS, xmlPrincipal);
		escreveOrigem(tagANS, xmlPrincipal, isVersaoAcima30001);
		escreveDestino(tagANS, xmlPrincipal);              
                escreveIdentificaoSoftware(tagANS, xmlPrincipal);   
       
      xmlPrincipal.fechar(tagANS+CABECALHO);

      xmlPrincipal.abrir(tagANS+PRESTADOR_PARA_OPERADORA);
      xmlPrincipal.abrir(tagANS+LOTE_GUIAS);
      // numeroLote repeats the sequence number just stored in config. It is added to the principal
      // hash before getHashPrincipal is read below, so it counts toward the file hash.
      xmlPrincipal.escrever(tagANS+NUMERO_LOTE, DadosTiss.addHashPrincipal(config.getValor("sequencialLote").toString()));

      if (isVersaoAcima30001){
		  xmlPrincipal.abrir(tagANS+GUIAS_TISS);
      }else{
		  xmlPrincipal.abrir(tagANS+GUIAS);
		  xmlPrincipal.abrir(tagANS+GUIA_FATURAMENTO);
      }

      // Seeds the file hash with the header values collected so far. Each guide's hash is appended
      // afterwards in the order the guides are written.
      hashArquivo.append(DadosTiss.getHashPrincipal());

      int contador = 0;
      boolean arquivoCheio = false;
      // Writes guides until the list ends or the per-file limit is reached. Trace with
      // limiteGuiasArquivo 2 and one requisition of 3 guides: the first file takes guides 0 and 1
      // and stops with posicao 2; the next file starts at guide 2, posicao reaches 3, is reset to
      // 0, and contReq moves on.
      while (contReq < listaRequisicoes.size()) {
        String xml2 = listaRequisicoes.get(contReq).linhaDados;
        // criarLoteGuias always names the element guiaSP_SADT with an underscore, so guides are
        // extracted under that name. Below they are re-wrapped under the element name the version
        // expects.
        String[] guias = StringUtil.getValores(xml2, tagANS+":guiaSP_SADT");
        // Errors are collected here but writing continues. They only take effect after every file
        // has been built, when the whole run is discarded.
        if (!listaRequisicoes.get(contReq).erros.isEmpty()) {
          errosGeracao.addAll(listaRequisicoes.get(contReq).erros);
        }

        for (int i=posicao; i<guias.length; i++) {
          xmlPrincipal.escrever(tagANS+(isVersaoAcima30001 ? GUIA_SP_SADT : ":guiaSP_SADT"), guias[i]);
          String guia = StringUtil.getValor(guias[i], tagANS+":numeroGuiaPrestador");
          // The guide hash is looked up by the numeroGuiaPrestador read back from the guide XML.
          // That is the same codigoGuia under which criarLoteGuias stored the values through
          // addHashGuia.
          hashArquivo.append(listaRequisicoes.get(contReq).getHashGuia(guia));
          // The limit is parsed again for each guide. parseXMLConfiguracao defaults it to 100 when
          // the stored value is not numeric.
          if (++contador == Integer.parseInt(config.getValor("limiteGuiasArquivo").toString())) {
            arquivoCheio = true;
            posicao++;
            break;
          }
          posicao++;
        }
        // A requisition counts as finished only once all its guides have been consumed, and
        // posicao is then reset for the next one. A requisition that produced no guides also meets
        // this test, since 0 == 0, and is passed over.
        if (posicao == guias.length) {
          posicao = 0;
          contReq++;
        }
        if (arquivoCheio) {
          break;
        }
      }
      if (isVersaoAcima30001){
    	  xmlPrincipal.fechar(tagANS+GUIAS_TISS);
      }else{
	      xmlPrincipal.fechar(tagANS+GUIA_FATURAMENTO);
	      xmlPrincipal.fechar(tagANS+GUIAS);
      }
      xmlPrincipal.fechar(tagANS+LOTE_GUIAS);
      xmlPrincipal.fechar(tagANS+PRESTADOR_PARA_OPERADORA);
      xmlPrincipal.abrir(tagANS+EPILOGO);

      // The epilogue hash is computed over hashArquivo, built from the hash accumulators, and not
      // over the serialized XML text.
      hashCalculado = StringUtil.calcularCodigoHash(hashArquivo.toString());
      xmlPrincipal.escrever(tagANS+HASH, hashCalculado);
      xmlPrincipal.fechar(tagANS+EPILOGO);
      xmlPrincipal.fechar(tagANS+MENSAGEM_TISS);
      String assinado = "";
      boolean assinarArquivoEletronico = config.getBoolean("assinarArquivoEletronico");
      // Signing applies only from 3.03.00 and only when assinarArquivoEletronico is set. The same
      // pair of conditions later decides which text is stored in the file.
      if (assinarArquivoEletronico && isVersaoAcima(VersaoTiss.V_3_03_00)) {
    	assinado = assinarXML(xmlPrincipal.getXML());    	  
      }
      // Default name: fat_<codigoConvenio>_<ddMMyyyy_HHmm>_<n>.xml, where n is the 1-based
      // position of the file in this run, which keeps files created in the same minute apart. With
      // "Padrão Tiss", sequence 15 gives "00000000000000000015" + "_" + hash + ".xml".
      String nomeArquivo = "fat_" + codigoConvenio + "_" + Funcoes.formataData("ddMMyyyy_HHmm", new Date()) + "_" + String.valueOf(retorno.size()+1) + "." + getExtensaoArquivo();
      if ((config.getValor("nomeArquivoTiss") != null) && config.getValor("nomeArquivoTiss").toString().equals("Padrão Tiss")){
    	  nomeArquivo =  Funcoes.preencheZero(config.getValor("sequencialLote").toString(), 20) +"_"+ hashCalculado + "." + getExtensaoArquivo();
      }
      // The signed text replaces the plain XML under exactly the condition used for signing.
      // assinarXML returns its input unchanged when no certificate is set up, so an unsigned file
      // can still end up here.
      if (isVersaoAcima(VersaoTiss.V_3_03_00) && assinarArquivoEletronico) {
          retorno.add(new ArquivoFaturamentoEletronico(nomeArquivo, assinado));
      } else {
          retorno.add(new ArquivoFaturamentoEletronico(nomeArquivo, xmlPrincipal.getXML()));
      }
    }
    // Any error collected from any requisition discards every file of the run. The window lists
    // the errors and the caller receives an empty list.
    if (!errosGeracao.isEmpty()) {
      VisualizaErros ve = VisualizaErros.novaInstancia(parent, "Divergências na geração do Tiss", errosGeracao);
      if (ve != null) {
        ve.dispose();
      }
      return new ArrayList<>();
    }
    return retorno;
  }

  /**
   * Signs xml with the certificate that ResultadosUtil resolves for the current branch and login.
   * Without a certificate the unsigned text is returned. Every failure, including one raised by
   * tipoCertificacao, is rethrown as CertificadoException carrying only the message, and both
   * statements are closed in every case.
   */
  public static String assinarXML(String xml) throws Exception, CertificadoException {
	CertificadoHabilitadoAssinar certificado = null;
	String xmlAssinado = null;
	Statement st = Conexao.getStatement();
	Statement st2 = Conexao.getStatement();	
	try {
		certificado = ResultadosUtil.tipoCertificacao(st, st2, Variaveis.filialPadrao, Variaveis.login);
		if(certificado == null){
			return xml;
		}		
		// No physical XML file is written. The signed text is taken from the certificate object
		// returned by assinarXmlLaudo.
		certificado.setGerarArquivoXmlFisico(false);
		certificado.setXmlOriginal(xml);
		certificado = ResultadosUtil.assinarXmlLaudo(certificado);
		xmlAssinado = certificado.getXmlAssinado();
	} catch (Exception e) {
		throw new evtevex.util.sql.CertificadoException(e.getMessage());
	} finally {
		Conexao.fecharStatement(st, st2);
	}
	return xmlAssinado;
}

  /**
   * Versions 2.02.02 and 2.02.03 use the prefix "ansTISS". Every other version uses "ans". The
   * result prefixes every element name in the message.
   */
  private String getTagAns() {
    return (!config.getValor(VERSAO_ARQUIVO).toString().equals(VersaoTiss.V_2_02_02.getDescricao())
          && !config.getValor(VERSAO_ARQUIVO).toString().equals(VersaoTiss.V_2_02_03.getDescricao())) ? "ans" : "ansTISS";
  }

  /**
   * Lists the invoice's requisitions that are not deleted, in the order the convênio chose, and
   * renders each one into a DadosTiss. Order codes: R requisition, D and X request date, F billing
   * date, N patient or titular name, G guide, M matrícula, E doctor name, C CRM, T des_codigo, P
   * date then patient, W company.
   */
  private ArrayList<DadosTiss> carregaRequisicoesFaturamento(Statement st, int codigoFatura, String ordemFatura, String tagANS) throws SQLException, XMLStringBuilderException {
    StringBuilder bui = new StringBuilder();
    bui.append("select a.req_codigo ");
    bui.append("      ,a.fil_kodigo ");
    // isRepasse is true when the requisition's repasse convênio is the invoiced convênio. It makes
    // the later queries read the repasse guide, matrícula and doctor-code columns instead of the
    // regular ones.
    bui.append("      ,COALESCE(c.con_codrepasse = a.con_codigo, false) as isRepasse ");
    // For convênios with con_titdep = 'T', sorting by name uses the titular name when it is not
    // blank and otherwise falls back to the patient name.
    bui.append("      ,CASE WHEN con.con_titdep = 'T' THEN COALESCE(NULLIF(TRIM(c.req_titular), ''), pac.pac_nome) ELSE pac.pac_nome END as ordemPaciente ");
    bui.append("  from faturarequisicao a ");
    bui.append("  join fatura b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo ");
    bui.append("  join requisicao c on a.fil_kodigo = c.fil_codigo and a.req_codigo = c.req_codigo ");
    bui.append("  join paciente pac on c.fil_codigo = pac.fil_codigo and c.pac_codigo = pac.pac_codigo ");
    bui.append("  join convenios con on b.fil_codigo = con.fil_codigo and b.con_codigo = con.con_codigo ");
    bui.append("  join medico med on c.fil_codigo = med.fil_codigo and c.med_crm = med.med_crm and c.med_uf = med.med_uf and c.med_conselho = med.med_conselho ");
    bui.append(" where b.fil_codigo = ").append(Variaveis.filialPadrao);
    bui.append("   and b.fat_codigo = ").append(codigoFatura);
    bui.append("   and b.fat_datacancelamento is null ");
    bui.append("   and c.req_excluida = false ");
    bui.append(" order by  ");
    if ((ordemFatura == null) || ordemFatura.equals("R")) {
      bui.append(" c.fil_codigo, a.req_codigo ");
    } else if (ordemFatura.equals("D")) {
      bui.append(" c.req_data, c.fil_codigo, c.req_codigo ");
    } else if (ordemFatura.equals("F")) {
      bui.append(" c.req_dtfatura, c.fil_codigo, a.req_codigo ");
    } else if (ordemFatura.equals("N")) {
      bui.append(" ordemPaciente, c.fil_codigo, a.req_codigo ");
    } else if (ordemFatura.equals("G")) {
      bui.append(" c.req_guia, c.fil_codigo, a.req_codigo ");
    } else if (ordemFatura.equals("M")) {
      bui.append(" c.req_matricula, c.fil_codigo, a.req_codigo ");
    } else if (ordemFatura.equals("E")) {
      bui.append(" med.med_nome, c.fil_codigo, a.req_codigo ");
    } else if (ordemFatura.equals("C")) {
      bui.append(" med.med_crm, c.fil_codigo, a.req_codigo ");
    } else if (ordemFatura.equals("X")) {
      bui.append(" c.req_data, c.fil_codigo, a.req_codigo ");
    } else if (ordemFatura.equals("T")) {
      bui.append(" c.des_codigo, c.fil_codigo, a.req_codigo ");
    } else if (ordemFatura.equals("P")) {
      bui.append(" c.req_data, pac.pac_nome, c.fil_codigo, a.req_codigo ");
    } else if (ordemFatura.equals("W")) {
      bui.append(" c.ent_codempresa, c.fil_codigo, c.req_codigo ");
    }
    // con_codigo is appended as the last sort key after every ordering choice.
    bui.append(" ,c.con_codigo ");
    ResultSet rs = Conexao.executeQuery(st, bui);
    ArrayList<Requisicao> requisicoes = new ArrayList<>();
    while (rs.next()) {
      requisicoes.add(new Requisicao(rs.getInt("fil_kodigo"), rs.getInt("req_codigo"), rs.getBoolean("isRepasse")));
    }
    ArrayList<DadosTiss> listaRequisicoes = new ArrayList<>();
    for (int i=0;i<requisicoes.size();i++) {
      DadosTiss registro = new DadosTiss();
      // qtde is the number of distinct guide values found, and it includes a guide whose procedure
      // query returns no rows.
      int qtde = criarLoteGuias(st, codigoFatura, requisicoes.get(i), tagANS, registro);
      registro.qtdeGuias = qtde;
      listaRequisicoes.add(registro);
    }
    return listaRequisicoes;
  }

  /**
   * Writes the XML declaration according to codificacaoArquivo. Null, empty or UTF-8 gives UTF-8,
   * and ISO-8859-1 gives ISO-8859-1. Any other value produces no declaration at all.
   */
  private void escreveHeader(XMLStringBuilder xmlPrincipal, String tagANS) {
    if ((config.getValor("codificacaoArquivo") != null) && (!Funcoes.textoVazio(config.getValor("codificacaoArquivo").toString()) &&
        !config.getValor("codificacaoArquivo").toString().equalsIgnoreCase(FaturamentoEletronico.CODIFICACAO.UTF_8.toString()))) {
      if (config.getValor("codificacaoArquivo").toString().equalsIgnoreCase(FaturamentoEletronico.CODIFICACAO.ISO_8859_1.toString())) {
        xmlPrincipal.escreveHeader("1.0", "ISO-8859-1");
      }
    } else {
      xmlPrincipal.escreveHeader("1.0", "UTF-8");
    }
  }
 
  /**
   * From 3.02.02 on the version element is named Padrao, and before that versaoPadrao. Only
   * versions 2.02.02 and 2.02.03 also carry identificacaoSoftwareGerador, with the application's
   * name, version and maker, each one added to the principal hash.
   */
  private void escreveIdentificaoSoftware(String tagANS, XMLStringBuilder xmlPrincipal) throws XMLStringBuilderException {
    if (isVersaoAcima(VersaoTiss.V_3_02_02)) {
        xmlPrincipal.escrever(tagANS+":Padrao", DadosTiss.addHashPrincipal(config.getValor(VERSAO_ARQUIVO).toString()));
    } else {
    	 xmlPrincipal.escrever(tagANS+VERSAO_PADRAO, DadosTiss.addHashPrincipal(config.getValor(VERSAO_ARQUIVO).toString()));
    }
    if ((config.getValor(VERSAO_ARQUIVO).toString().equals(VersaoTiss.V_2_02_02.getDescricao()) ||
          config.getValor(VERSAO_ARQUIVO).toString().equals(VersaoTiss.V_2_02_03.getDescricao()))) {
      xmlPrincipal.abrir(tagANS + IDENTIFICACAO_SOFTWARE_GERADOR);
      xmlPrincipal.escrever(tagANS + NOME_APLICATIVO, DadosTiss.addHashPrincipal("Evtevex"));
      xmlPrincipal.escrever(tagANS + VERSAO_APLICATIVO, DadosTiss.addHashPrincipal(ConstantesGerais.NRVERSAO));
      xmlPrincipal.escrever(tagANS + FABRICANTE_APLICATIVO, DadosTiss.addHashPrincipal("Acme Informática Ltda"));
      xmlPrincipal.fechar(tagANS+IDENTIFICACAO_SOFTWARE_GERADOR);
    }
  }


	//Identificacao do Destino
	private void escreveDestino(String tagANS, XMLStringBuilder xmlPrincipal) throws XMLStringBuilderException{
		// The destination is the convênio's ANS registration held in convenioRegistroANS. It is
		// added to the hash like every other header field.
		xmlPrincipal.abrir(tagANS+":destino");
		xmlPrincipal.escrever(tagANS+":registroANS",  DadosTiss.addHashPrincipal( config.getValor("convenioRegistroANS").toString() ) );
		xmlPrincipal.fechar(tagANS+":destino");
    }


    /**
     * From 3.00.01 on, the wrapper is identificacaoPrestador, and a cnpjPrestadorNaOperadora that
     * passes ValidaDoc.checkDoc with type 7 is sent as CNPJ, unless naoUtilizarCNPJPrestador is
     * set. Otherwise a provider code that is itself a valid CNPJ is sent as CNPJ, and any other
     * code as codigoPrestadorNaOperadora. The , . / - characters are removed in every case.
     */
    private void escreveOrigem(String tagANS, XMLStringBuilder xmlPrincipal, boolean isVersaoAcima30001) throws XMLStringBuilderException{
        xmlPrincipal.abrir(tagANS+":origem");
        xmlPrincipal.abrir(tagANS + (isVersaoAcima30001 ? ":identificacaoPrestador" : ":codigoPrestadorNaOperadora") );
        if(isVersaoAcima30001 && ValidaDoc.checkDoc(limpaCNPJ(config.getValor("cnpjPrestadorNaOperadora").toString()), 7) && !config.getBoolean("naoUtilizarCNPJPrestador") ){
            xmlPrincipal.escrever(tagANS+":CNPJ",  DadosTiss.addHashPrincipal( StringUtil.limpaString( config.getValor("cnpjPrestadorNaOperadora").toString() ,new String[]{",",".","/","-"}) ) );
        } else if (ValidaDoc.checkDoc( limpaCNPJ( config.getValor("codigoPrestadorNaOperadora").toString() ), ValidaDoc.CNPJ) ){
            xmlPrincipal.escrever(tagANS+":CNPJ",  DadosTiss.addHashPrincipal( StringUtil.limpaString( config.getValor("codigoPrestadorNaOperadora").toString() ,new String[]{",",".","/","-"}) ) );
        }else{
            xmlPrincipal.escrever(tagANS+":codigoPrestadorNaOperadora",  DadosTiss.addHashPrincipal( StringUtil.limpaString( config.getValor("codigoPrestadorNaOperadora").toString() ,new String[]{",",".","/","-"} ) ) );
        }	
        xmlPrincipal.fechar(tagANS+ (isVersaoAcima30001 ? ":identificacaoPrestador" : ":codigoPrestadorNaOperadora") );
		xmlPrincipal.fechar(tagANS+":origem");
    }


    /**
     * tipoTransacao is fixed. The transaction sequence is the batch number. Date and time come
     * from two separate calls to new Date(), and the time uses FORMATO_HORA as set by
     * ignorarMilissegundos.
     */
    private void escreveIdentificacao(String tagANS, XMLStringBuilder xmlPrincipal) throws XMLStringBuilderException{
    	xmlPrincipal.abrir(tagANS+":identificacaoTransacao");
		xmlPrincipal.escrever(tagANS+":tipoTransacao",  DadosTiss.addHashPrincipal( "ENVIO_LOTE_GUIAS" ) );
		xmlPrincipal.escrever(tagANS+":sequencialTransacao",  DadosTiss.addHashPrincipal( config.getValor("sequencialLote").toString() ) );
		xmlPrincipal.escrever(tagANS+":dataRegistroTransacao",  DadosTiss.addHashPrincipal( Funcoes.formataData("yyyy-MM-dd", new Date()) ) );
		xmlPrincipal.escrever(tagANS+":horaRegistroTransacao",  DadosTiss.addHashPrincipal( Funcoes.formataData(FORMATO_HORA, new Date()) ) );
		xmlPrincipal.fechar(tagANS+":identificacaoTransacao");
    }


    /**
     * True only for the four listed 3.x descriptions, compared exactly, with the last one compared
     * without regard to case. Later versions return false.
     */
    public static boolean verificaVersaoTiss3(String versaoTiss) {
        return versaoTiss.equals(VersaoTiss.V_3_01_00.getDescricao()) ||
                versaoTiss.equals(VersaoTiss.V_3_02_00.getDescricao()) ||
                versaoTiss.equals(VersaoTiss.V_3_02_01.getDescricao()) ||
                versaoTiss.equalsIgnoreCase(VersaoTiss.V_3_02_02.getDescricao());
    }


    /**
     * Exact string equality against the configured version, with no ordering. Used where one
     * specific version changes the output.
     */
    public boolean verificaVersaoTiss(String versao) {
        return config.getValor("versaoArquivo").toString().equals(versao);
    }


    /**
     * Inclusive comparison. The dots are removed and the rest is parsed, so "3.02.00" becomes
     * 30200 and is compared with >= against versaoTiss.getNumero(). A description that is not
     * numeric throws NumberFormatException.
     */
    private boolean isVersaoAcima(VersaoTiss versaoTiss) {
        String versao = config.getValor("versaoArquivo").toString().replace(".", "");
        return Integer.valueOf(versao) >= versaoTiss.getNumero();
    }


    /**
     * Same test as above, but reads the version from the given registro instead of the shared
     * config.
     */
    private boolean isVersaoAcima(VersaoTiss versaoTiss, Registro registro) {
        String versao = registro.getValor("versaoArquivo").toString().replace(".", "");
        return Integer.valueOf(versao) >= versaoTiss.getNumero();
    }


    /**
     * When the doctor's code has no dot after its first position and the convênio default has one,
     * only the default is passed to getCodigoCBO. Otherwise the doctor's code is passed first with
     * the default as the second argument.
     */
    public static String pegaCodigoCBOTiss(String cbosPadraoConvenio, String cbosMedico, VersaoTiss versaoTiss) {
        String cbo = "";
        if(validaCboValidoVersao3000(cbosPadraoConvenio, cbosMedico)) {
          cbo = getCodigoCBO("", cbosPadraoConvenio, versaoTiss);
        } else {
           cbo = getCodigoCBO(cbosMedico, cbosPadraoConvenio, versaoTiss); 
        }
        return cbo;
    }

    
    // CBO do medico sem ponto (apos o inicio) e CBO padrao do convenio com ponto
    public static boolean validaCboValidoVersao3000(String cbosPadraoConvenio, String cbosMedico) {
        // A dot at index 0 also counts as "no dot". Example: doctor "225125" with convênio
        // "2251.25" gives true, while doctor "2251.25" gives false.
        return cbosMedico.indexOf('.') <= 0 && cbosPadraoConvenio.indexOf('.') > 0;
    }

    
    /**
     * Null version or empty council gives false. For versions where isVersaoMaior(V_4_00_00)
     * holds, any known Conselho sigla is accepted. Otherwise only siglas not marked
     * isAPartirDaVersao4 are accepted. Callers replace a rejected sigla with OUT.
     */
    public boolean verificaConselhoPermitido(VersaoTiss versaoTiss, String conselho) {
        if (versaoTiss != null && !Funcoes.textoVazio(conselho)) {
            if (versaoTiss.isVersaoMaior(VersaoTiss.V_4_00_00)) {
                if (!Funcoes.textoVazio(conselho)) {
                    for (Conselho c : Conselho.values()) {
                        if (conselho.equals(c.getSigla())) {
                            return true;
                        }
                    }
                }
            }
            if (!Funcoes.textoVazio(conselho)) {
                for (Conselho c : Conselho.values()) {
                    if (!c.isAPartirDaVersao4()) {
                        if (conselho.equals(c.getSigla())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


   /* ============   Guias SP/SADT ============ */
   private int criarLoteGuias(Statement st,int codigoFatura,Requisicao requisicao,String tagANS, DadosTiss reg) throws SQLException, XMLStringBuilderException {
      // Renders every guide of one requisition into reg.linhaDados and returns how many distinct
      // guide values were found. For each guide value from getSqlGuias it runs the grouped
      // procedure query and the authorization query, then writes one guiaSP_SADT with header,
      // authorization, beneficiary, requester, executor and attendance blocks, followed by
      // procedures, other expenses and totals. Problems found by the helpers go into reg.erros.
      XMLStringBuilder retorno = new XMLStringBuilder();
      StringBuilder bufGuias = getSqlGuias(codigoFatura,requisicao);
      List<String> erros = new ArrayList<String>();

      // Checks, once per requisition, whether table situacao has column sit_tipoatendimento. When
      // it does not, the procedure query selects the literal '05' in its place.
      boolean existeTipoAtendimento = DBUtil.campoExiste(Conexao.getStatement(),"situacao","sit_tipoatendimento");
      // isVersaoAcima is inclusive, so this flag is true for 3.01.00 and for every later version.
      // It chooses the newer procedure writer and the contratadoExecutante layout.
      boolean versao30100_30200_30201 = isVersaoAcima(VersaoTiss.V_3_01_00);

      final boolean isVersaoAcima30001 = isVersaoAcima(VersaoTiss.V_3_00_01);

      StringBuilder bui;
      PreparedStatement pst;
      PreparedStatement pstAutorizacao;
      HashMap<String,String> nomeExames;

      int qtde = 0;
      // One pass per distinct guide value of the requisition, in guide order. Exams without a
      // guide collapse into a single null value, which is handled as one more guide.
      final ResultSet rsGuias = Conexao.executeQuery(Conexao.getStatement(),bufGuias.toString());
      if (rsGuias != null) {
         while (rsGuias.next()) {

            qtde++;

            // Both statements are rebuilt for each guide because whether the extra guide
            // placeholders exist depends on the current guide value.
            bui = getSqlRequisicoesFaturamento(requisicao,existeTipoAtendimento,rsGuias);

            pst = Conexao.getPreparedStatement(bui.toString());

            bui = getSqlAutorizacao(requisicao,rsGuias);

            pstAutorizacao = Conexao.getPreparedStatement(bui.toString());

            // Shortest exam name for each procedure code, used as descricaoProcedimento by the
            // procedure and expense writers.
            nomeExames = carregaAgrupaExames(st,codigoFatura,requisicao);

            // Parameters 1 to 3 fill the branch, invoice and requisition placeholders. Parameters
            // 4 and 5 are bound only under the same test that made getSqlRequisicoesFaturamento
            // add the guide filter, so the two tests must stay identical or the statement will be
            // missing a value or have one too many.
            pst.setInt(1,requisicao.filial);
            pst.setInt(2,codigoFatura);
            pst.setInt(3,requisicao.codigo);

            if(rsGuias!=null&&rsGuias.getString("guia")!=null&&!Funcoes.textoVazio(rsGuias.getString("guia"))&&!rsGuias.getString("guia").equalsIgnoreCase("-1")&&!requisicao.isRepasse){
               pst.setString(4, rsGuias.getString("guia"));
               pst.setString(5, rsGuias.getString("guia"));
            }

            final boolean isLimparCaracteresGuia = config.getBoolean("limparCaracteresGuia");
            final boolean isEnviarCaracteresMatricula = config.getBoolean("enviarCaracteresMatricula");

            ResultSet rs = Conexao.executeQuery(pst);

            // No row means no exam of this guide passed the filters, so nothing is written for it,
            // although qtde already counted it.
            if (rs.next()){
               // #######  O cabecalho da guia grava somente uma vez, caso exista mais de 1 exame.

               int configTamanhoGuia = Funcoes.textoVazio(config.getString("tamanhoGuia"))? 0 : Integer.parseInt(config.getString("tamanhoGuia"));

               String codigoGuia = ( rsGuias!=null && rsGuias.getString("guia")!=null ) ? rsGuias.getString("guia") : "-1";

               // Guide number used for the guide element and as the hash key. A missing guide
               // ('-1' or empty) becomes an automatic number when guiaAutomatica is on: branch 3
               // and requisition 1234 give "03" + "00001234", or just "00001234" with
               // ignorarCodigoFilial. Without guiaAutomatica it stays empty. A real guide loses ,
               // . / - only when limparCaracteresGuia is set.
               if((codigoGuia .equalsIgnoreCase("-1") || Funcoes.textoVazio(codigoGuia))   &&   config.getBoolean("guiaAutomatica")){
                  if(config.getBoolean("ignorarCodigoFilial")){
                     codigoGuia = Funcoes.preencheZero(rs.getString("req_codigo"),8);
                  }else{
                     codigoGuia = Funcoes.preencheZero(rs.getString("fil_kodigo"),2) +
                            Funcoes.preencheZero(rs.getString("req_codigo"),8);
                  }
               } else if(codigoGuia .equalsIgnoreCase("-1") || Funcoes.textoVazio(codigoGuia)){
                  codigoGuia="";
               } else if (isLimparCaracteresGuia) {
                  codigoGuia = StringUtil.limpaString(codigoGuia, new String[] {",", ".", "/", "-"});
               }

               // The principal guide always loses its punctuation, whether or not
               // limparCaracteresGuia is set.
               String codigoGuiaPrincipal = rs.getString("req_guiaprincipal");
               codigoGuiaPrincipal = StringUtil.limpaString(codigoGuiaPrincipal, new String[] {",", ".", "/", "-"});
               String matricula = rs.getString("req_matricula");
               if (!isEnviarCaracteresMatricula) {
                  matricula = StringUtil.limpaString(matricula, new String[] {",", ".", "/", "-"});
               }
               // The matrícula keeps its punctuation only with enviarCaracteresMatricula, and is
               // then cut to 40 characters by testaTamanhoString.
               matricula = StringUtil.testaTamanhoString(matricula, 40);

               // Tested on the raw column because codigoGuiaPrincipal has already been cleaned and
               // may be zero-padded below.
               final boolean isGuiaPrincipalNotNull = rs.getString("req_guiaprincipal") != null && !Funcoes.textoVazio(rs.getString("req_guiaprincipal"));

               // ##################################################################################################
               // ###################################           SP/SADT           ##################################
               // ##################################################################################################


               if (configTamanhoGuia > 0) {
                  // Padding happens after cleaning, so only the characters that were kept are
                  // counted. With tamanhoGuia 8, guide "1234" becomes "00001234". A tamanhoGuia of
                  // 0 or empty leaves both numbers as they are.
                  codigoGuia = Funcoes.preencheZero(codigoGuia, configTamanhoGuia);
                  codigoGuiaPrincipal = Funcoes.preencheZero(codigoGuiaPrincipal, configTamanhoGuia);
               }

               retorno.abrir(tagANS + ":guiaSP_SADT");

               if (!isVersaoAcima30001) {
                  //############################################################################################
                  //#  Identificacao Guia -
                  //############################################################################################
                  escreverIdentificacaoGuiaSADT(tagANS, reg, retorno, rs, codigoGuia, codigoGuiaPrincipal);

                  // Only before 3.00.01. valorZeroGuiaPrincipal forces "0". Otherwise the
                  // principal guide is written when it is present and is not the literal text
                  // "null".
                  if (config.getBoolean("valorZeroGuiaPrincipal")) {
                     retorno.escrever(tagANS + ":numeroGuiaPrincipal", reg.addHashGuia(codigoGuia, "0"));
                  } else if (isGuiaPrincipalNotNull && !rs.getString("req_guiaprincipal").equalsIgnoreCase("null")) {
                     retorno.escrever(tagANS + ":numeroGuiaPrincipal", reg.addHashGuia(codigoGuia, codigoGuiaPrincipal));
                  }
               }

               // Writes cabecalhoGuia only from 3.00.01 on. Older versions already got their
               // header from escreverIdentificacaoGuiaSADT above.
               escreverCabecalhoGuia(tagANS, reg, retorno, rs, codigoGuia, codigoGuiaPrincipal, isVersaoAcima30001);

               //############################################################################################
               //# Dados de Autorizacao
               //############################################################################################

               final class InfoAutorizacao {
                  String codigoAutorizacao;
                  Date dataAutorizacao;
                  Date validadeAutorizacao;

                  @Override public String toString() {
                     return this.codigoAutorizacao + this.dataAutorizacao + this.validadeAutorizacao;
                  }
               }
               pstAutorizacao.setInt(1, requisicao.filial);
               pstAutorizacao.setInt(2, codigoFatura);
               pstAutorizacao.setInt(3, requisicao.codigo);

               // Same guide test as for the procedure query. It also decides whether the
               // authorization query has the fourth placeholder that getSqlAutorizacao adds.
               final boolean isGuiaNotNull = rsGuias != null && rsGuias.getString("guia") != null && !Funcoes.textoVazio(rsGuias.getString("guia")) && !rsGuias.getString("guia").equalsIgnoreCase("-1") && !requisicao.isRepasse;

               final boolean isUtilizarGuiaComoAutorizacao = config.getBoolean("utilizarGuiaComoAutorizacao");

               if (isGuiaNotNull) {
                  pstAutorizacao.setString(4, rsGuias.getString("guia"));
               }

               final ResultSet rsAut = Conexao.executeQuery(pstAutorizacao);
               // The first next() both tests for a row and positions the cursor on it. That is why
               // the loop below is a do-while that reads this row before moving on.
               boolean isAutorizacaoNotNull = rsAut.next() && !DBUtil.campoNull(rsAut.getString("exr_codautorizacao")) && !Funcoes.textoVazio(rsAut.getString("exr_codautorizacao"));
               // dadosAutorizacao is opened whenever either source can supply data and is closed
               // under the same condition further down. The two conditions must stay identical to
               // keep the XML balanced.
               if (isAutorizacaoNotNull  || isUtilizarGuiaComoAutorizacao) {
                  retorno.abrir(tagANS + ":dadosAutorizacao");
               }
               InfoAutorizacao autorizacaoEscolhida = null;
               if(isAutorizacaoNotNull  && !isUtilizarGuiaComoAutorizacao) {
                  // The selection dialog is created here and filled with every row, but it is
                  // shown only when more than one distinct authorization remains.
                  final AutorizacaoExame telaAutorizacao = new AutorizacaoExame(Laboratorio.getInstancia(), true, false);

                  DadosMaterial mat;
                  final ArrayList<InfoAutorizacao> listaAut = new ArrayList<InfoAutorizacao>();
                  //rs deve estar aberto tendo sido executado antes
                  do {
                     mat = new DadosMaterial(0, rsAut.getString("mco_descricao"), false, false);
                     telaAutorizacao.adicionarExames(rsAut.getString("exa_codigo"), mat, rsAut.getString("exa_descricao"),
                                                     rsAut.getString("exr_codautorizacao"), rsAut.getDate("dataAutorizacao"),
                                                     rsAut.getDate("validadeAutorizacao"), rsAut.getString("exa_codigo"));
                     final InfoAutorizacao infoAut = new InfoAutorizacao();
                     infoAut.codigoAutorizacao = rsAut.getString("exr_codautorizacao");
                     infoAut.dataAutorizacao = rsAut.getDate("dataAutorizacao");
                     infoAut.validadeAutorizacao = rsAut.getDate("validadeAutorizacao");

                     boolean jaInserido = false;
                     for (int i = 0; i < listaAut.size(); i++) {
                        if (listaAut.get(i).toString().equals(infoAut.toString())) {
                           jaInserido = true;
                           break;
                        }
                     }
                     if (!jaInserido) {
                        listaAut.add(infoAut);
                     }

                  }
                  while (rsAut.next());
                  // With several distinct authorizations the user picks one, and the chosen code
                  // is matched without regard to case. If nothing matches, or the dialog fails,
                  // autorizacaoEscolhida stays null and dadosAutorizacao is closed without date or
                  // password.
                  if (listaAut.size() > 1) {
                     try {
                        if (telaAutorizacao.getCountExames() > 0) {
                           telaAutorizacao.setVisible(true);
                        }

                        final String codigoEscolhido  = telaAutorizacao.getCodigoAutorizacaoEscolhida();
                        for (int i = 0; i < listaAut.size(); i++) {
                           if (listaAut.get(i).codigoAutorizacao.equalsIgnoreCase(codigoEscolhido)) {
                              autorizacaoEscolhida = listaAut.get(i);
                              break;
                           }
                        }
                     }catch(Exception e) {
                        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
                     }
                  } else {
                     autorizacaoEscolhida = listaAut.get(0);
                  }

               }

                  // From 3.00.01 on, the operator guide number goes inside dadosAutorizacao when
                  // adicionarGuiaOperadora is set. With repetirGuiaOperadora and no principal
                  // guide, the provider guide is repeated; otherwise the cleaned principal guide
                  // is used.
                  if(isVersaoAcima30001 && (isAutorizacaoNotNull ||isUtilizarGuiaComoAutorizacao) && config.getBoolean("adicionarGuiaOperadora")){
                     if (config.getBoolean("repetirGuiaOperadora") && Funcoes.textoVazio(rs.getString("req_guiaprincipal"))) {
                        retorno.escrever(tagANS + ":numeroGuiaOperadora", reg.addHashGuia(codigoGuia, codigoGuia));
                     } else {
                        retorno.escrever(tagANS + ":numeroGuiaOperadora", reg.addHashGuia(codigoGuia, codigoGuiaPrincipal));
                     }
                  }

               // Guide text used as the password when utilizarGuiaComoAutorizacao is set: the real
               // guide, else the raw principal guide, else null, in which case codigoGuia is used.
               // With limparCaracteresGuia it is replaced by the cleaned codigoGuia.
               String guiaExame = isGuiaNotNull ? rsGuias.getString("guia") : isGuiaPrincipalNotNull ? rs.getString("req_guiaprincipal") : null;

               if (isLimparCaracteresGuia) {
                  guiaExame = StringUtil.limpaString(codigoGuia, new String[] {",", ".", "/", "-"});
               }

               // An authorization chosen from the database counts only when its code is not empty
               // and it has a date. Without a date, none of its fields are written.
               final boolean isAutorizacaoEscolhidaNotNull = autorizacaoEscolhida != null && autorizacaoEscolhida.codigoAutorizacao != null && !Funcoes.textoVazio(autorizacaoEscolhida.codigoAutorizacao) && autorizacaoEscolhida.dataAutorizacao != null;
               if(isUtilizarGuiaComoAutorizacao || isAutorizacaoEscolhidaNotNull){
                  // When the guide is the authorization, the date is the guide date from the
                  // COALESCE chain in the procedure query. Otherwise it is the chosen
                  // authorization's date.
                  Date dataAutorizacao = isUtilizarGuiaComoAutorizacao ? rs.getDate("dataGuia"): autorizacaoEscolhida.dataAutorizacao;
                  retorno.escrever(tagANS + ":dataAutorizacao", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", dataAutorizacao)));
                  if(isVersaoAcima30001){
                     // Passwords are cut to their first 20 characters. A 25-character
                     // authorization code keeps characters 0 to 19.
                     retorno.escrever(tagANS + ":senha",
                                      reg.addHashGuia(codigoGuia, (isUtilizarGuiaComoAutorizacao ?
                                                                   (guiaExame != null ?
                                                                    (guiaExame.length() > 20 ?
                                                                     guiaExame.substring(0, 20) :
                                                                     guiaExame) :
                                                                    codigoGuia) :
                                                                   (autorizacaoEscolhida.codigoAutorizacao.length() > 20 ?
                                                                    autorizacaoEscolhida.codigoAutorizacao.substring(0, 20) :
                                                                    autorizacaoEscolhida.codigoAutorizacao))));
                     // From 3.00.01 on, when the guide is the authorization, validity is
                     // validadeGuia, falling back to dataGuia. Otherwise it is the chosen
                     // authorization's validity. A null validity leaves dataValidadeSenha out.
                     Date validadeAutorizacao = isUtilizarGuiaComoAutorizacao ? rs.getDate("validadeGuia") != null ? rs.getDate("validadeGuia") : rs.getDate("dataGuia") : autorizacaoEscolhida.validadeAutorizacao;
                     if(validadeAutorizacao != null) {
                        retorno.escrever(tagANS + ":dataValidadeSenha", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", validadeAutorizacao)));
                     }
                  } else {
                     // Older versions use senhaAutorizacao and validadeSenha. Here validadeGuia is
                     // used only when the guide is the authorization and no database authorization
                     // qualified.
                     retorno.escrever(tagANS + ":senhaAutorizacao", reg.addHashGuia(codigoGuia, (isUtilizarGuiaComoAutorizacao ? (guiaExame != null ? (guiaExame.length() > 20 ? guiaExame.substring(0, 20) : guiaExame) : codigoGuia) :
                                                                                                  (autorizacaoEscolhida.codigoAutorizacao.length() > 20 ?
                                                                                                   autorizacaoEscolhida.codigoAutorizacao.substring(0, 20) :
                                                                                                   autorizacaoEscolhida.codigoAutorizacao))));
                     Date validadeAutorizacao = isUtilizarGuiaComoAutorizacao && !isAutorizacaoEscolhidaNotNull ? rs.getDate("validadeGuia") : autorizacaoEscolhida.validadeAutorizacao;
                     if(validadeAutorizacao != null) {
                        retorno.escrever(tagANS + ":validadeSenha", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", validadeAutorizacao)));
                     }
                  }

               }

               if (isAutorizacaoNotNull  || isUtilizarGuiaComoAutorizacao) {
                  retorno.fechar(tagANS + ":dadosAutorizacao");
               }

               //############################################################################################
               //# Dados do Beneficiario -
               //############################################################################################
               escreverDadosBeneficiario(tagANS, reg, retorno, rs, codigoGuia, matricula, isVersaoAcima30001);

               //############################################################################################
               //# Dados do Solicitante -
               //############################################################################################
               escreverDadosSolicitante(tagANS, reg, requisicao, retorno, rs, codigoGuia, isVersaoAcima30001);

               //############################################################################################
               //# Dados do Profissional Executante -
               //############################################################################################

               final String cbos = getCbos(rs);

               // Writes prestadorExecutante only for versions before 3.00.01. Newer versions
               // describe the executor in dadosExecutante below.
               escreverPrestadorExecutante(tagANS, reg, retorno, rs, codigoGuia, isVersaoAcima30001);

               // The order of the three blocks below, solicitação, executante, atendimento, is the
               // order in which they appear in the guide.
               if(isVersaoAcima30001){

                  //############################################################################################
                  //# Dados da Solicitao -
                  //############################################################################################
                  escreverDadosSolicitacao(tagANS,reg,retorno,rs,codigoGuia);

                  //############################################################################################
                  //# Dados do Executante -
                  //############################################################################################
                  escreverDadosExecutante(tagANS,reg,retorno,rs,codigoGuia,versao30100_30200_30201);

                  //############################################################################################
                  //# Dados da Atendimento -
                  //############################################################################################
                  escreverDadosAtendimento(tagANS,reg,retorno,rs,codigoGuia,config);
               } else {
                  //############################################################################################
                  //#  Dados da Atendimento -
                  //############################################################################################
                  retorno.escrever(tagANS + ":caraterAtendimento", reg.addHashGuia(codigoGuia, "E"));

                  // caraterAtendimento is fixed at "E" for old versions. The attendance time is
                  // the collection timestamp when utilizarDataColeta is set and one exists,
                  // otherwise the exam timestamp. Both are MIN values from the grouped query.
                  if (config.getBoolean("utilizarDataColeta")) {
                     retorno.escrever(tagANS + ":dataHoraAtendimento", reg.addHashGuia(codigoGuia, Funcoes.formataData(FORMATO_TIMESTAMP, rs.getTimestamp("exr_datamaterial") == null ? rs.getTimestamp("exr_data") : rs.getTimestamp("exr_datamaterial"))));
                  } else {
                     retorno.escrever(tagANS + ":dataHoraAtendimento", reg.addHashGuia(codigoGuia, Funcoes.formataData(FORMATO_TIMESTAMP, rs.getTimestamp("exr_data"))));
                  }

                  // The CID-10 is read from requisicaocid10 once per guide. The first row found is
                  // used, and nothing is written when there is none.
                  String cid = pegaCodigoCid10(rs.getString("fil_codigo"), rs.getString("req_codigo"));
                  if (!Funcoes.textoVazio(cid)) {
                     escreverDiagnosticoAtendimento(tagANS, reg, retorno, codigoGuia, cid);
                  }

                  String descTipoAtendimento = config.getValor("tipoAtendimento").toString();
                  // utilizarSADTInternado forces fixed tipoSaida and tipoAtendimento codes.
                  // Otherwise tipoSaida is fixed and tipoAtendimento is mapped from the configured
                  // description by TipoAtendimento.
                  if (config.getBoolean("utilizarSADTInternado")) {
                     retorno.escrever(tagANS + ":tipoSaida", reg.addHashGuia(codigoGuia, "4"));
                     retorno.escrever(tagANS + ":tipoAtendimento", reg.addHashGuia(codigoGuia, "07"));

                  } else {
                     retorno.escrever(tagANS + ":tipoSaida", reg.addHashGuia(codigoGuia, "3"));
                     retorno.escrever(tagANS + ":tipoAtendimento", reg.addHashGuia(codigoGuia, TipoAtendimento.getCodigoPorTipoAtendimento(descTipoAtendimento)));
                  }
               }

               XMLStringBuilder retornoProcedimentos = new XMLStringBuilder();
               XMLStringBuilder retornoOutrasDespesas = new XMLStringBuilder();

               // Running totals kept as double. They are rounded only once, at the end, with the
               // same precision and rounding mode as the item values.
               double valorTotalServicos = 0;
               double valorTotalOutrasDespesas = 0;

               // Decimal places and rounding come from the global parameters unless the convênio
               // sets its own through getConvenioUtilizarCasasDecimais.
               int casasDecimais = ParametrosGerais.getCasasPrecoExame();
               RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();
               final DadosConvenios dadosConvenios = ConvenioUtil.getDadosConvenios(rs.getString("fil_codigo"), rs.getInt("con_codigo"));
               if(!Funcoes.objectIsNull(dadosConvenios) && dadosConvenios.getConvenioUtilizarCasasDecimais()){
                  casasDecimais = dadosConvenios.getConvenioCasasPrecoExame();
                  arredondamentoPreco = dadosConvenios.getConvenioTipoArredondamentoPrecoRoundingMode();
               }

               // Each row is one grouped procedure code (see getSqlRequisicoesFaturamento). Rows
               // flagged exa_servicotiss go to outrasDespesas with their own sequence starting at
               // 1, the rest to the procedure list. The loop is a do-while because rs.next() above
               // already positioned the first row.
               int sequencialDespesa = 1;
               do {

                  if (!rs.getBoolean("exa_servicotiss")) {

                     sequencialItem++;

                     // From 3.01.00 on the V2 writer is used, with team, CBO checks and item
                     // sequence. Earlier versions use the V1 writer.
                     if (!versao30100_30200_30201) {
                        escreverProcedimentoExecutadoV1(tagANS, reg, retornoProcedimentos, nomeExames, rs, codigoGuia, isVersaoAcima30001, valorTotalServicos);
                        valorTotalServicos += rs.getDouble("total");
                     } else {
                        escreverProcedimentoExecutadoV2(tagANS, reg, retornoProcedimentos, nomeExames, rs, codigoGuia, cbos, isVersaoAcima30001, requisicao, sequencialItem, casasDecimais, arredondamentoPreco);
                        valorTotalServicos += rs.getDouble("total");
                     }

                  } else {
                     escreveDespesas(tagANS, retornoOutrasDespesas, sequencialDespesa, rs, nomeExames, casasDecimais, arredondamentoPreco, reg, codigoGuia);
                     valorTotalOutrasDespesas += rs.getDouble("total");
                     sequencialDespesa++;
                  }
               } while (rs.next());

               // The two blocks are buffered separately and emitted procedures first, then
               // expenses, whatever the row order. An empty buffer produces no element.
               // removeQuebraLinha drops the buffer's trailing newline before the text is
               // embedded.
               if (!retornoProcedimentos.vazio()) {
                  retorno.abrir(tagANS + (isVersaoAcima30001? ":procedimentosExecutados" : ":procedimentosRealizados"));
                  retorno.escrever(removeQuebraLinha(retornoProcedimentos.getXML()));
                  retorno.fechar(tagANS + (isVersaoAcima30001? ":procedimentosExecutados" : ":procedimentosRealizados"));
               }
               if (!retornoOutrasDespesas.vazio()) {
                  retorno.abrir(tagANS.concat(":outrasDespesas"));
                  retorno.escrever(removeQuebraLinha(retornoOutrasDespesas.getXML()));
                  retorno.fechar(tagANS.concat(":outrasDespesas"));
               }

               retorno.abrir(tagANS + ":valorTotal");

               // BigDecimal para arredondar os totais
               final BigDecimal bigDecimal = new BigDecimal(String.valueOf(valorTotalServicos)).setScale(casasDecimais, arredondamentoPreco);
               retorno.escrever(tagANS + (isVersaoAcima30001? ":valorProcedimentos" : ":servicosExecutados"), reg.addHashGuia(codigoGuia, bigDecimal.toString()));
               final BigDecimal bigDeciamlOutrasDespesas = new BigDecimal(String.valueOf(valorTotalOutrasDespesas)).setScale(casasDecimais, arredondamentoPreco);
               BigDecimal bigDecimal1 = new BigDecimal(String.valueOf(valorTotalServicos)).setScale(casasDecimais, arredondamentoPreco);
               bigDecimal1 = bigDecimal1.add(bigDeciamlOutrasDespesas);
               retorno.escrever(tagANS + (isVersaoAcima30001? ":valorTotalGeral" : ":totalGeral"), reg.addHashGuia(codigoGuia, bigDecimal1.toString()));

               retorno.fechar(tagANS + ":valorTotal");

               retorno.fechar(tagANS + ":guiaSP_SADT");
            }
            // Only the per-guide statement is closed here. rsGuias is read until it runs out.
            Conexao.fecharStatement(pst);

         }
      }

      if (!erros.isEmpty()) {
         String.format("CBOS do m\u00e9dico ou conv\u00eanio configurado n\u00e3o \u00e9 v\u00e1lido para a vers\u00e3o do Tiss acima da %s:\n%s", VersaoTiss.V_3_00_01.getDescricao(), StringUtil.implode(erros, "\n"));
         reg.linhaDados = "";
         reg.erros.addAll(erros);
         return qtde;
      }

      // linhaDados receives the XML of every guide even when the helpers recorded errors in
      // reg.erros. In that case gerarArquivo still writes the guides but then discards the whole
      // run.
      reg.linhaDados = retorno.getXML();
      return qtde;
   }

    
    /**
     * Removes at most one trailing newline. An empty string is returned as it is.
     */
    private String removeQuebraLinha(String xml){
    	if(!xml.isEmpty() && (xml.substring((xml.length()-1), xml.length()).equals("\n"))){
    		return xml.substring(0, (xml.length()-1));
    	}else{
    		return xml;
    	}
    }

    
     /**
      * From 3.00.01 on only. Writes the convênio's registroANS and the provider guide number, then
      * guiaPrincipal when the attendance type resolves to "07": read from the situação when
      * tipoAtendimento is the 'use situação' text, otherwise mapped from the configured
      * description. valorZeroGuiaPrincipal replaces the number with "0".
      */
     private void escreverCabecalhoGuia(String tagANS, DadosTiss reg, 
       	XMLStringBuilder retorno, ResultSet rs, String codigoGuia, String codigoGuiaPrincipal, boolean isVersaoAcima30001) throws SQLException, XMLStringBuilderException{
        if(isVersaoAcima30001){
            retorno.abrir(tagANS+":cabecalhoGuia");
            String registroANS = config.getValor("convenioRegistroANS").toString();
            retorno.escrever(tagANS+":registroANS", reg.addHashGuia(codigoGuia, registroANS));
            retorno.escrever(tagANS+":numeroGuiaPrestador", reg.addHashGuia(codigoGuia, codigoGuia));
            String tmpTipoAtendimento = config.getValor("tipoAtendimento").toString(); 
            if(!Funcoes.textoVazio(tmpTipoAtendimento) && 
               tmpTipoAtendimento.equalsIgnoreCase("Utilizar tipo de atendimento da situação")){
                String tmpTipoAtendimentoSituacao = rs.getString("sit_tipoatendimento");
                if(!Funcoes.textoVazio(tmpTipoAtendimentoSituacao) && 
                   tmpTipoAtendimentoSituacao.equalsIgnoreCase("07"))
                    retorno.escrever(tagANS+":guiaPrincipal", reg.addHashGuia(codigoGuia,
                        config.getBoolean("valorZeroGuiaPrincipal")?"0":codigoGuiaPrincipal));
            } else if(TipoAtendimento.getCodigoPorTipoAtendimento(tmpTipoAtendimento).equalsIgnoreCase("07"))
                retorno.escrever(tagANS+":guiaPrincipal", reg.addHashGuia(codigoGuia,
                    config.getBoolean("valorZeroGuiaPrincipal")?"0":codigoGuiaPrincipal));
            retorno.fechar(tagANS+":cabecalhoGuia");
        }
    }

    
    /**
     * Guide identification for versions before 3.00.01: the configured registroANS without
     * punctuation, the guide date, the provider guide number, and optionally the operator guide
     * number, chosen by the same repetirGuiaOperadora rule as the newer authorization block.
     */
    private void escreverIdentificacaoGuiaSADT(String tagANS, DadosTiss reg, 
       	XMLStringBuilder retorno, ResultSet rs, String codigoGuia, String codigoGuiaPrincipal) throws SQLException, XMLStringBuilderException{
        retorno.abrir(tagANS+":identificacaoGuiaSADTSP");
            retorno.abrir(tagANS+":identificacaoFontePagadora");
                retorno.escrever(tagANS+":registroANS", reg.addHashGuia(codigoGuia, 
                StringUtil.limpaString(
                    config.getString("registroANS").toString(), 
                    new String[]{",", ".", "/", "-"})));
            retorno.fechar(tagANS+":identificacaoFontePagadora");
            retorno.escrever(tagANS+":dataEmissaoGuia", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getDate("dataGuia"))));
            retorno.escrever(tagANS+":numeroGuiaPrestador", reg.addHashGuia(codigoGuia, codigoGuia));
            if(config.getBoolean("adicionarGuiaOperadora")){
                if(config.getBoolean("repetirGuiaOperadora") 
                        && Funcoes.textoVazio(rs.getString("req_guiaprincipal"))){
                    retorno.escrever(tagANS+":numeroGuiaOperadora", reg.addHashGuia(codigoGuia, codigoGuia));
                }else{
                    retorno.escrever(tagANS+":numeroGuiaOperadora", reg.addHashGuia(codigoGuia, codigoGuiaPrincipal));
                }
            }
        retorno.fechar(tagANS+":identificacaoGuiaSADTSP");
    }

    
    /**
     * Writes one procedimentoExecutado for the current grouped row, used from 3.01.00 on. It can
     * also add a CBO problem to reg.erros when the execution team is written.
     */
    private void escreverProcedimentoExecutadoV2(String tagANS, DadosTiss reg, 
       	XMLStringBuilder retorno, HashMap<String, 
                String> nomeExames, ResultSet rs, String codigoGuia, String cbos, 
                boolean isVersaoAcima30001, Requisicao requisicao, 
                int sequencialItem, int casasDecimais, RoundingMode arredondamentoPreco) throws SQLException, XMLStringBuilderException{
        retorno.abrir(tagANS+":procedimentoExecutado");
        // The item sequence is written only from 3.04.00 on. It comes from the instance counter,
        // which never resets.
        if(isVersaoAcima(VersaoTiss.V_3_04_00))
            retorno.escrever(tagANS+":sequencialItem", reg.addHashGuia(codigoGuia, String.valueOf(sequencialItem)));
        if(config != null && config.getBoolean("utilizarDataColeta")){
        	retorno.escrever(tagANS+":dataExecucao", reg.addHashGuia(codigoGuia, 
        		Funcoes.formataData("yyyy-MM-dd", (rs.getTimestamp("exr_datamaterial") == null)? rs.getTimestamp("exr_data"): rs.getTimestamp("exr_datamaterial"))));
        }else{
            retorno.escrever(tagANS+":dataExecucao", reg.addHashGuia(codigoGuia, 
                    Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_data"))));
        }
        
        // horários sequenciais por requisição, a partir da hora da requisição
        if(Boolean.valueOf(config.getString("enviarHorarioProcedimentos"))){
            Date horaMinuto = rs.getTimestamp("req_hora");
            Calendar c = Calendar.getInstance();
            c.setTime(horaMinuto);
            
            // codRequisicao 0 means no requisition has been seen yet. A change of requisition
            // restarts the clock from its req_hora at second 1.
            if(codRequisicao.equals(0) || !codRequisicao.equals(requisicao.codigo)){
                hora = c.get(Calendar.HOUR_OF_DAY);
                minutos = c.get(Calendar.MINUTE);
                segundos = 1;
                codRequisicao = requisicao.codigo;
            }
            
            if(segundos>1){
                segundos = segundos+1;
            }
            
            StringBuilder h = new StringBuilder();
            h.append((hora.toString().length()<2)?("0"+hora.toString()):(hora.toString()));
            h.append(":");
            h.append((minutos.toString().length()<2)?("0"+minutos.toString()):(minutos.toString()));
            h.append(":");
            h.append((segundos.toString().length()<2)?("0"+segundos.toString()):(segundos.toString()));
            retorno.escrever(tagANS+ ":horaInicial",reg.addHashGuia(codigoGuia, h.toString()));
            if(segundos == 59){
                segundos = 0;
                minutos++;
                if(minutos == 60){
                    minutos = 0;
                    hora++;
                }
            }                
            segundos++;
            h.delete(0, h.length());
            h.append((hora.toString().length()<2)?("0"+hora.toString()):(hora.toString()));
            h.append(":");
            h.append((minutos.toString().length()<2)?("0"+minutos.toString()):(minutos.toString()));
            h.append(":");
            h.append((segundos.toString().length()<2)?("0"+segundos.toString()):(segundos.toString()));
             retorno.escrever(tagANS+":horaFinal", reg.addHashGuia(codigoGuia, h.toString()));
        }
            
            retorno.abrir(tagANS+":procedimento");
                // The code is stripped of - / \ . , and cut to 10 characters. The description is
                // written only when carregaAgrupaExames found a name for the code; it is shortened
                // and its accents are removed.
                retorno.escrever(tagANS+":codigoTabela", reg.addHashGuia(codigoGuia, rs.getString("tpe_tabelaans")));
                retorno.escrever(tagANS+":codigoProcedimento", 
            		reg.addHashGuia(codigoGuia, 
                    StringUtil.testaTamanhoString(
                        StringUtil.limpaString(rs.getString("dtp_codamb"), 
                        new String[]{"-", "/", "\\", ".", ","}), 10)));
                if(nomeExames.containsKey(rs.getString("dtp_codamb"))){
                    String descricaoExame = nomeExames.get(rs.getString("dtp_codamb"));
                    descricaoExame = (descricaoExame.length()>60) ? descricaoExame.substring(0, 59) : descricaoExame;
                    retorno.escrever(tagANS+":descricaoProcedimento", reg.addHashGuia(codigoGuia,StringUtil.removerAcentos(descricaoExame)));
                }
            retorno.fechar(tagANS+":procedimento");
            // The quantity is contagem, the number of billed rows grouped under this procedure
            // code.
            retorno.escrever(tagANS+":quantidadeExecutada", reg.addHashGuia(codigoGuia, rs.getString("contagem")));

            // Unless naoUtilizaViaAcesso is set, viaAcesso is the configured viaDeAcesso only when
            // the version is exactly 3.05.00. Every other version writes "1".
            if(!config.getBoolean("naoUtilizaViaAcesso")){
	            if(verificaVersaoTiss(VersaoTiss.V_3_05_00.getDescricao())){
	            	String viaAcesso = (!"".equals(config.getString("viaDeAcesso")))?config.getString("viaDeAcesso"):"1";
	            	retorno.escrever(tagANS+":viaAcesso", reg.addHashGuia(codigoGuia, viaAcesso));
	            }else{
	            	retorno.escrever(tagANS+":viaAcesso", reg.addHashGuia(codigoGuia, "1"));
	            }
            }
                
            if(!config.getBoolean("naoInformaTecnicaUtilizada")){
            	 retorno.escrever(tagANS+":tecnicaUtilizada", reg.addHashGuia(codigoGuia, "1"));
            }
              
            
            // Fixed factor of 1.00. The unit value is the average and the total is the sum of
            // fer_total, each rounded with the guide's precision. Two rows of 10.00 and 12.00 give
            // 11.00 and 22.00.
            retorno.escrever(tagANS+":reducaoAcrescimo", reg.addHashGuia(codigoGuia, "1.00"));
            BigDecimal bigDecimal = new BigDecimal(rs.getString("mediapreco"));
            bigDecimal = bigDecimal.setScale(casasDecimais, arredondamentoPreco);
            retorno.escrever(tagANS+":valorUnitario", reg.addHashGuia(codigoGuia, bigDecimal.toString()));
            bigDecimal = new BigDecimal(rs.getString("total"));
            bigDecimal = bigDecimal.setScale(casasDecimais, arredondamentoPreco);
            retorno.escrever(tagANS+":valorTotal", reg.addHashGuia(codigoGuia, bigDecimal.toString()));
            // The execution team is written only when both nomeExecutante and
            // codigoPrestadorNaOperadora are configured. Every value in it comes from
            // configuration except the CBO check, which reads the doctor's med_cbo.
            if(!Funcoes.textoVazio(config.getValor("nomeExecutante").toString()) && !Funcoes.textoVazio(config.getString("codigoPrestadorNaOperadora").toString())){
                retorno.abrir(tagANS+":equipeSadt");
                	boolean naoUtilizarGrauParticipacao = config.getBoolean("naoUtilizarGrauParticipacao");
						if (!naoUtilizarGrauParticipacao) {
							retorno.escrever(tagANS + ":grauPart", reg.addHashGuia(codigoGuia, config.getValor("grauParticipacaoExecutante").toString()));

						}
						retorno.abrir(tagANS+":codProfissional");
							retorno.escrever(tagANS+":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, 
									StringUtil.limpaString(		
											config.getString("codigoPrestadorNaOperadora").toString(), 
											new String[]{",", ".", "/", "-"})));
						 retorno.fechar(tagANS+":codProfissional");
                        retorno.escrever(tagANS+":nomeProf", reg.addHashGuia(codigoGuia, trocaCaracteres(config.getValor("nomeExecutante").toString())));
						VersaoTiss versaoTiss = VersaoTiss.getVersaoPorDescricao(config.getString("versaoArquivo"));
						retorno.escrever(tagANS + ":conselho", reg.addHashGuia(codigoGuia, getCodigoTermoConselho(config.getValor("conselhoExecutante").toString(), versaoTiss)));
						retorno.escrever(tagANS+":numeroConselhoProfissional", reg.addHashGuia(codigoGuia, config.getValor("codigoExecutante").toString()));
						retorno.escrever(tagANS + ":UF", reg.addHashGuia(codigoGuia, getCodigoTermoUF(config.getValor("ufExecutante").toString())));
						isVersaoAcima(VersaoTiss.V_4_00_00);
                
						String x = "";
						String cbosPadraoConvenio = "";
						// cboMedico is the codigo element nested inside the cbo element of the
						// doctor's med_cbo XML. It is empty when the column is empty.
						String cboMedico = StringUtil.getValor(
								StringUtil.getValor(rs.getString("med_cbo"), "cbo"), "codigo");
						if(CBOS.getDescCBO(config.getString("cbosPadrao")) != null)
							cbosPadraoConvenio = CBOS.getDescCBO(config.getString("cbosPadrao")).codigo;

						getCodigoCBO(cboMedico, cbosPadraoConvenio, VersaoTiss.getVersaoPorDescricao(config.getString("versaoArquivo")));
						
					    // x is the doctor's CBO when med_cbo is filled or no default is
					    // configured, otherwise the convênio default. An x without a dot after its
					    // first position is reported for 3.00.01 and later when either value is
					    // not empty. Identical messages are stored only once, and any stored
					    // message makes gerarArquivo discard the run.
					    x = (!Funcoes.textoVazio(rs.getString("med_cbo")) || Funcoes.textoVazio(config.getString("cbosPadrao")))
									?cboMedico:cbosPadraoConvenio;

						if(x.indexOf('.') <= 0){
						
							if(isVersaoAcima30001 && ((!Funcoes.textoVazio(cbosPadraoConvenio)) || !Funcoes.textoVazio(x))){
								String erro = 
									String.format("Filial: %s Requisição: %s Convênio: %s CBOS do convênio: %s CBOS do médico: %s ", 
										requisicao.filial,
										requisicao.codigo,
										rs.getString("con_codigo"),
										cbosPadraoConvenio, 
										cboMedico);
								if(!reg.erros.contains(erro))
									reg.erros.add(erro);
							}
						}						

						// The CBOS written here always comes from the convênio default:
						// getCodigoCBO receives an empty doctor code, so it returns the table
						// entry for the default or the default without dots.
						retorno.escrever(tagANS + ":CBOS", reg.addHashGuia(codigoGuia, 
								getCodigoCBO("",cbosPadraoConvenio, VersaoTiss.getVersaoPorDescricao(config.getString("versaoArquivo"))
						)));
                retorno.fechar(tagANS+":equipeSadt");
            }
        retorno.fechar(tagANS+":procedimentoExecutado");       
    }

	
	/**
	 * Writes one despesa inside outrasDespesas for a service row: its sequence within the guide,
	 * the expense code, and servicosExecutados with date, time, table, code, quantity, unit,
	 * factor, values and description.
	 */
	private void escreveDespesas(String tagANS, XMLStringBuilder retorno, int sequenciaItem,
										ResultSet rs, HashMap<String, String> nomeExames, 
										int casasDecimais, RoundingMode arredondamentoPreco, DadosTiss reg, String codigoGuia)
			throws XMLStringBuilderException, SQLException {
		
		String  
			codigoDespesa = rs.getString("exa_coddespesatiss"), 
			dataExecucao = ""; 

		Date dateDataExecucao = rs.getTimestamp("exr_data");
		
		// The collection date replaces the exam date only when configured and present. A null date
		// leaves dataExecucao empty instead of failing.
		if (config.getBoolean("utilizarDataColeta") && !Funcoes.textoVazio(rs.getString("exr_datamaterial"))) {
			dateDataExecucao = rs.getTimestamp("exr_datamaterial");
		}
		
		if (!Funcoes.objectIsNull(dateDataExecucao)) {
			dataExecucao = Funcoes.formataData("yyyy-MM-dd", dateDataExecucao);
		}

		String hora = "";
		// Start and end time are both the exam time, so an expense is written with no duration.
		if (!Funcoes.textoVazio(rs.getString("exr_data"))) {
			hora = Funcoes.formataHora(rs.getTimestamp("exr_data"), true);
		}

		String codigoTabela = rs.getString("tpe_tabservicotiss");
		
		String codigoProcedimento = StringUtil.testaTamanhoString(
	            StringUtil.limpaString(rs.getString("dtp_codamb"), 
	            new String[]{"-", "/", "\\", ".", ","}), 10);
		
		String quantidadeExecutada = rs.getString("contagem");
		
		String unidadeMedida = rs.getString("exa_undmedidatiss");
		if (!Funcoes.textoVazio(unidadeMedida)) {
			// The unit of measure is zero-padded to three characters, so "1" becomes "001". An
			// empty unit stays empty.
			unidadeMedida = Funcoes.preencheZero(unidadeMedida, 3);
		}
		
		String reducaoAcrescimo = "1.00";
		
		BigDecimal bigDecimal = new BigDecimal(rs.getString("mediapreco"));
        bigDecimal = bigDecimal.setScale(casasDecimais, arredondamentoPreco);
        
        String valorUnitario = bigDecimal.toString();
        
        bigDecimal = new BigDecimal(rs.getString("total"));
        bigDecimal = bigDecimal.setScale(casasDecimais, arredondamentoPreco);
        String valorTotal = bigDecimal.toString();

        String descricaoProcedimento = "";
        // Unlike the procedure writers, this writer does not shorten the description; it only
        // removes accents.
        if (nomeExames.containsKey(rs.getString("dtp_codamb"))) {
            descricaoProcedimento = nomeExames.get(rs.getString("dtp_codamb"));
        }

		retorno.abrir(tagANS.concat(":despesa"));
		retorno.escrever(tagANS.concat(":sequencialItem"), reg.addHashGuia(codigoGuia, String.valueOf(sequenciaItem)));
		retorno.escrever(tagANS.concat(":codigoDespesa"), reg.addHashGuia(codigoGuia, codigoDespesa));

		retorno.abrir(tagANS.concat(":servicosExecutados"));
		retorno.escrever(tagANS.concat(":dataExecucao"), reg.addHashGuia(codigoGuia, dataExecucao));
		retorno.escrever(tagANS.concat(":horaInicial"), reg.addHashGuia(codigoGuia, hora));
		retorno.escrever(tagANS.concat(":horaFinal"), reg.addHashGuia(codigoGuia, hora));
		retorno.escrever(tagANS.concat(":codigoTabela"), reg.addHashGuia(codigoGuia, codigoTabela));
		retorno.escrever(tagANS.concat(":codigoProcedimento"), reg.addHashGuia(codigoGuia, codigoProcedimento));
		retorno.escrever(tagANS.concat(":quantidadeExecutada"), reg.addHashGuia(codigoGuia, quantidadeExecutada));
		retorno.escrever(tagANS.concat(":unidadeMedida"), reg.addHashGuia(codigoGuia, unidadeMedida));
		retorno.escrever(tagANS.concat(":reducaoAcrescimo"), reg.addHashGuia(codigoGuia, reducaoAcrescimo));
		retorno.escrever(tagANS.concat(":valorUnitario"), reg.addHashGuia(codigoGuia, valorUnitario));
		retorno.escrever(tagANS.concat(":valorTotal"), reg.addHashGuia(codigoGuia, valorTotal));
		retorno.escrever(tagANS.concat(":descricaoProcedimento"), reg.addHashGuia(codigoGuia, StringUtil.removerAcentos(descricaoProcedimento)));
		retorno.fechar(tagANS.concat(":servicosExecutados"));
		
		retorno.fechar(tagANS.concat(":despesa"));
	}


    /**
     * Procedure writer for versions before 3.01.00. From 3.00.01 it uses procedimentoExecutado
     * with the date first. Earlier versions use procedimentos, with the code before the table and
     * the date after the procedure. Values go through formataDecimal and limpaDecimal rather than
     * the configured rounding.
     */
    private void escreverProcedimentoExecutadoV1(String tagANS, DadosTiss reg, XMLStringBuilder retorno, HashMap<String, String> nomeExames, ResultSet rs, String codigoGuia, boolean isVersaoAcima30001, double valorTotalServicos) throws SQLException, XMLStringBuilderException {
        if (isVersaoAcima30001) {
            retorno.abrir(tagANS + ":procedimentoExecutado");

            if (config.getBoolean("utilizarDataColeta")) {
                retorno.escrever(tagANS + ":dataExecucao", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_datamaterial") == null ? rs.getTimestamp("exr_data") : rs.getTimestamp("exr_datamaterial"))));
            } else {
                retorno.escrever(tagANS + ":dataExecucao", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_data"))));
            }

            retorno.abrir(tagANS + ":procedimento");
            retorno.escrever(tagANS + ":codigoTabela", reg.addHashGuia(codigoGuia, rs.getString("tpe_tabelaans")));
            retorno.escrever(tagANS + ":codigoProcedimento", reg.addHashGuia(codigoGuia, StringUtil.testaTamanhoString(StringUtil.limpaString(rs.getString("dtp_codamb"), new String[]{"-", "/", "\\", ".", ","}), 10)));
        } else {
            retorno.abrir(tagANS + ":procedimentos");
            retorno.abrir(tagANS + ":procedimento");
            retorno.escrever(tagANS + ":codigo", reg.addHashGuia(codigoGuia, StringUtil.testaTamanhoString(StringUtil.limpaString(rs.getString("dtp_codamb"), new String[]{"-", "/", "\\", ".", ","}), 10)));
            retorno.escrever(tagANS + ":tipoTabela", reg.addHashGuia(codigoGuia, rs.getString("tpe_tabelaans")));
        }

        if (nomeExames.containsKey(rs.getString("dtp_codamb"))) {
            String descricaoExame = nomeExames.get(rs.getString("dtp_codamb"));
            // Se a descricao do procedimento possuir mais que 60 caracteres, ela eh cortada.
            descricaoExame = descricaoExame.length() > 60 ? descricaoExame.substring(0, 59) : descricaoExame;
            retorno.escrever(tagANS + (isVersaoAcima30001 ? ":descricaoProcedimento" : ":descricao"), reg.addHashGuia(codigoGuia, StringUtil.removerAcentos(descricaoExame)));
        }

        retorno.fechar(tagANS + ":procedimento");

        if (!isVersaoAcima30001) {
            if (config.getBoolean("utilizarDataColeta")) {
                retorno.escrever(tagANS + ":data", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_datamaterial") == null ? rs.getTimestamp("exr_data") : rs.getTimestamp("exr_datamaterial"))));
            } else {
                retorno.escrever(tagANS + ":data", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_data"))));
            }
        }
        
        retorno.escrever(tagANS + (isVersaoAcima30001 ? ":quantidadeExecutada" : ":quantidadeRealizada"), reg.addHashGuia(codigoGuia, rs.getString("contagem")));
        retorno.escrever(tagANS + (isVersaoAcima30001 ? ":valorUnitario" : ":valor"), reg.addHashGuia(codigoGuia, Funcoes.limpaDecimal(Funcoes.formataDecimal(rs.getDouble("mediapreco")))));
        retorno.escrever(tagANS + ":valorTotal", reg.addHashGuia(codigoGuia, Funcoes.limpaDecimal(Funcoes.formataDecimal(rs.getDouble("total")))));
        retorno.fechar(tagANS + (isVersaoAcima30001 ? ":procedimentoExecutado" : ":procedimentos"));
    }


    /**
     * The table name is fixed as CID-10. With enviarCID10SemMascara the , . / - characters are
     * removed from the code before writing.
     */
    private void escreverDiagnosticoAtendimento(String tagANS, DadosTiss reg, XMLStringBuilder retorno, String codigoGuia, String cid) throws XMLStringBuilderException {
        retorno.abrir(tagANS + ":diagnosticoAtendimento");
        retorno.abrir(tagANS + ":CID");
        retorno.escrever(tagANS + ":nomeTabela", reg.addHashGuia(codigoGuia, "CID-10"));
        if (config.getBoolean("enviarCID10SemMascara")) {
            cid = StringUtil.limpaString(cid, new String[]{",", ".", "/", "-"});
        }
        retorno.escrever(tagANS + ":codigoDiagnostico", reg.addHashGuia(codigoGuia, cid));
        retorno.fechar(tagANS + ":CID");
        retorno.fechar(tagANS + ":diagnosticoAtendimento");
    }


    /**
     * Receives config as a parameter that shadows the field. The caller passes the same object, so
     * both refer to one configuration.
     */
    private void escreverDadosAtendimento(String tagANS, DadosTiss reg, XMLStringBuilder retorno, ResultSet rs, String codigoGuia, Registro config) throws SQLException, XMLStringBuilderException {
        String descTipoAtendimento = rs.getString("sit_tipoatendimento");
        String descIndicadorAcidente = config.getValor("indicadorAcidente").toString();

        retorno.abrir(tagANS + ":dadosAtendimento");

        // Se o tipo de atendimento do convenio estiver marcado no caddastro para
        // utilizar o tipo de atendimento colocado na situacao.
        String codigoTipoAtendimento = config.getValor("tipoAtendimento").toString();
        // When the convênio delegates to the situação, a blank sit_tipoatendimento turns into null
        // instead of a default code.
        if (codigoTipoAtendimento.equals(TipoAtendimento.TIPO_ATENDIMENTO_SITUACAO.getDescricao())) {
            codigoTipoAtendimento = !Funcoes.textoVazio(descTipoAtendimento) ? descTipoAtendimento : null;
            retorno.escrever(tagANS + ":tipoAtendimento", reg.addHashGuia(codigoGuia, codigoTipoAtendimento));
        } else {
            retorno.escrever(tagANS + ":tipoAtendimento", reg.addHashGuia(codigoGuia, TipoAtendimento.getCodigoPorTipoAtendimento(codigoTipoAtendimento)));
        }
        // The description is looked up by getCodigoIndicadorAcidente. An unknown description,
        // including the parser's default, gives "9".
        retorno.escrever(tagANS + ":indicacaoAcidente", reg.addHashGuia(codigoGuia, getCodigoIndicadorAcidente(descIndicadorAcidente)));
        
        // From 4.00.00 on, the situação's regime takes precedence and the convênio's
        // regimeAtendimento is only the fallback.
        if(isVersaoAcima(VersaoTiss.V_4_00_00)){
            // Utiliza o regime de atendimento da situacao; se estiver vazio,
            // utiliza o regime de atendimento do cadastro do convenio.
            String regimeAtendimento = rs.getString("sit_regimeatendimento");
            if (Funcoes.textoVazio(regimeAtendimento)) {
                regimeAtendimento = RegimeAtendimento.getRegimeAtendimentoPorCodigoEDescricao(config.getString("regimeAtendimento"))
                        .getCodigo();
            }
            retorno.escrever(tagANS + ":regimeAtendimento", reg.addHashGuia(codigoGuia, regimeAtendimento));

            // The flag is stored as text. Boolean.valueOf accepts "True" or "true"; anything else,
            // or null, means false.
            boolean enviaSaudeOcupacional = Boolean.valueOf(config.getString("enviarSaudeOcupacional"));
            String saudeOcupacional = rs.getString("sit_saudeocupacional");
            if (isVersaoAcima(VersaoTiss.V_4_00_00) && enviaSaudeOcupacional && !Funcoes.textoVazio(saudeOcupacional)) {
                retorno.escrever(tagANS + ":saudeOcupacional", reg.addHashGuia(codigoGuia, saudeOcupacional));
            }
        }
        retorno.fechar(tagANS + ":dadosAtendimento");
    }

    
    /**
     * From 3.01.00 on, identification goes inside contratadoExecutante. The name is dropped from
     * 4.00.00 on. CNES is always written.
     */
    private void escreverDadosExecutante(String tagANS, DadosTiss reg, XMLStringBuilder retorno, ResultSet rs, String codigoGuia, boolean versao30100_30200_30201) throws SQLException, XMLStringBuilderException {
        retorno.abrir(tagANS + ":dadosExecutante");
        // codigonaOperadora, spelled this way, appears only when versao30100_30200_30201 is false
        // and a provider code is configured.
        if (!versao30100_30200_30201 && !Funcoes.textoVazio(config.getString("codigoPrestadorNaOperadora").toString())) {
            retorno.escrever(tagANS + ":codigonaOperadora", reg.addHashGuia(codigoGuia, StringUtil.limpaString(config.getString("codigoPrestadorNaOperadora").toString(), new String[]{",", ".", "/", "-"})));
        }

        // Nas versoes 3.01.00, 3.02.00 e 3.02.01 os dados ficam dentro da tag contratadoExecutante.
        if (versao30100_30200_30201) {
            retorno.abrir(tagANS + ":contratadoExecutante");
        }

        if (versao30100_30200_30201) {

            // Se o cadastramento do convenio esta pedindo para utilizar o codigo do
            // prestador na operadora, preenche ele, caso contrario preenche o CNPJ.
            if (config.getBoolean("naoUtilizarCNPJPrestador")) {
                retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, config.getValor("codigoPrestadorNaOperadora").toString()));
            } else {
                // The CNPJ comes from the configured cnpjPrestadorNaOperadora and falls back to
                // the branch's fil_cnpj, both with punctuation removed.
                String cnpjContratado = limpaCNPJ(config.getValor("cnpjPrestadorNaOperadora").toString());
                if (Funcoes.textoVazio(cnpjContratado)) {
                    cnpjContratado = limpaCNPJ(rs.getString("fil_cnpj"));
                }

                // A CNPJ that is empty or fails ValidaDoc.checkDoc is silently
                // omitted, and no other identifier replaces it.
                if (!Funcoes.textoVazio(cnpjContratado) && ValidaDoc.checkDoc(cnpjContratado, ValidaDoc.CNPJ)) {
                    retorno.escrever(tagANS + ":cnpjContratado", reg.addHashGuia(codigoGuia, cnpjContratado));
                }
            }

            // The contractor's legal name is written only before 4.00.00.
            if (!isVersaoAcima(VersaoTiss.V_4_00_00)) {
                retorno.escrever(tagANS + ":nomeContratado", reg.addHashGuia(codigoGuia, StringUtil.removerAcentos(rs.getString("fil_razaosocial"))));
            }

            retorno.fechar(tagANS + ":contratadoExecutante");
        } else {
            if (!isVersaoAcima(VersaoTiss.V_4_00_00)) {
                retorno.escrever(tagANS + ":nomeContratado", reg.addHashGuia(codigoGuia, StringUtil.removerAcentos(rs.getString("fil_razaosocial"))));
            }
        }

        // CNES is written from fil_cnes without trimming or length checks.
        retorno.escrever(tagANS + ":CNES", reg.addHashGuia(codigoGuia, rs.getString("fil_cnes")));
        retorno.fechar(tagANS + ":dadosExecutante");
    }


    /**
     * Writes dadosSolicitacao with the request date, a fixed caráter, the optional clinical
     * indication and, from 4.00.00 on, the optional special-coverage id.
     */
    private void escreverDadosSolicitacao(String tagANS, DadosTiss reg, XMLStringBuilder retorno, ResultSet rs, String codigoGuia) throws SQLException, XMLStringBuilderException {
        retorno.abrir(tagANS + ":dadosSolicitacao");

        // Se o convenio estiver configurado para utilizar a data da coleta,
        // ela eh colocada no lugar da data do exame.
        if (config.getBoolean("utilizarDataColeta")) {
            retorno.escrever(tagANS + ":dataSolicitacao", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_datamaterial") == null ? rs.getTimestamp("exr_data") : rs.getTimestamp("exr_datamaterial"))));
        } else {
            retorno.escrever(tagANS + ":dataSolicitacao", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_data"))));
        }

        retorno.escrever(tagANS + ":caraterAtendimento", reg.addHashGuia(codigoGuia, "1")); // Caracter de atendimento 1 = Eletivo; 2 = Urgencia/Emergncia.

        if (config.getBoolean("enviarIndicacaoClinica") && !Funcoes.textoVazio(rs.getString("req_dclinicos"))) {
            retorno.escrever(tagANS + ":indicacaoClinica", reg.addHashGuia(codigoGuia, rs.getString("req_dclinicos")));
        }
        
        // ID Cobertura especial
        boolean enviarIDCobEspecial = Boolean.valueOf(config.getString("enviarIdCoberturaEspecial"));
        String idCoberturaEspecial = rs.getString("sit_idcoberturaespecial");
        if (isVersaoAcima(VersaoTiss.V_4_00_00) && enviarIDCobEspecial && !Funcoes.textoVazio(idCoberturaEspecial)) {
            retorno.escrever(tagANS + ":indCobEspecial", reg.addHashGuia(codigoGuia, idCoberturaEspecial));
        }
        
        retorno.fechar(tagANS + ":dadosSolicitacao");
    }


    /**
     * Writes prestadorExecutante only for versions before 3.00.01. Identification, name and CNES
     * come from the branch row; the professional comes from configuration.
     */
    private void escreverPrestadorExecutante(String tagANS, DadosTiss reg, XMLStringBuilder retorno, ResultSet rs, String codigoGuia, boolean isVersaoAcima30001) throws SQLException, XMLStringBuilderException {
        if (!isVersaoAcima30001) {
            retorno.abrir(tagANS + ":prestadorExecutante");
            retorno.abrir(tagANS + ":identificacao");

            // The branch CNPJ is used only when present and adicionarCNPJOperadora is on.
            // Otherwise the configured provider code identifies the executor.
            String cnpj = !DBUtil.campoNull(rs.getString("fil_cnpj")) ? StringUtil.limpaString(rs.getString("fil_cnpj"), new String[]{",", ".", "/", "-"}) : "";
            if (!Funcoes.textoVazio(cnpj) && config.getBoolean("adicionarCNPJOperadora")) {
                retorno.escrever(tagANS + ":CNPJ", reg.addHashGuia(codigoGuia, cnpj));
            } else {
                retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, StringUtil.limpaString(config.getString("codigoPrestadorNaOperadora").toString(), new String[]{",", ".", "/", "-"})));
            }

            retorno.fechar(tagANS + ":identificacao");
            retorno.escrever(tagANS + ":nomeContratado", reg.addHashGuia(codigoGuia, trocaCaracteres(rs.getString("fil_razaosocial"))));
            // CNES is cut to 7 characters first and only then loses its punctuation.
            retorno.escrever(tagANS + ":numeroCNES", reg.addHashGuia(codigoGuia, StringUtil.limpaString(StringUtil.testaTamanhoString(rs.getString("fil_cnes"), 7), new String[]{",", ".", "/", "-"})));

            // The professional block is written only when nomeExecutante is set. Its council,
            // number and UF are sent as configured, without code mapping.
            if (!Funcoes.textoVazio(config.getValor("nomeExecutante").toString())) {
                retorno.abrir(tagANS + ":profissionalExecutanteCompl");
                retorno.escrever(tagANS + ":nomeExecutante", reg.addHashGuia(codigoGuia, config.getValor("nomeExecutante").toString()));
                retorno.abrir(tagANS + ":conselhoProfissional");
                retorno.escrever(tagANS + ":siglaConselho", reg.addHashGuia(codigoGuia, config.getValor("conselhoExecutante").toString()));
                retorno.escrever(tagANS + ":numeroConselho", reg.addHashGuia(codigoGuia, config.getValor("codigoExecutante").toString()));
                retorno.escrever(tagANS + ":ufConselho", reg.addHashGuia(codigoGuia, config.getValor("ufExecutante").toString()));
                retorno.fechar(tagANS + ":conselhoProfissional");
                retorno.fechar(tagANS + ":profissionalExecutanteCompl");
            }

            retorno.fechar(tagANS + ":prestadorExecutante");
        }
    }


  /**
   * Writes dadosSolicitante: the contracted requester (identifier and, before 4.00.00, name), then
   * the requesting professional with council, number, UF and CBO. Identification follows three
   * version bands, from 3.02.00 on, before 3.00.01, and the band between. CBO problems go to
   * reg.erros instead of the XML.
   */
  private void escreverDadosSolicitante(String tagANS, DadosTiss reg, Requisicao requisicao, XMLStringBuilder retorno, ResultSet rs, String codigoGuia, boolean isVersaoAcima30001) throws SQLException, XMLStringBuilderException {
    String xmlOperadora = rs.getString("con_configsolicitadotiss");
    String operadora = StringUtil.getValor(xmlOperadora, "operadora");
    // True when the convênio's con_configsolicitadotiss names the operator constant compared here.
    // For that operator, a requisition linked to a company entity is identified by ent_rgie and
    // named by ent_razaosocial.
    boolean isOperadoraItuverava = !Funcoes.textoVazio(operadora) && operadora.equalsIgnoreCase(String.valueOf(Operadoras.OPERADORA_UNIMED_ITUVERAVA.getCodigo()));
    retorno.abrir(tagANS + ":dadosSolicitante");

    boolean isVersaoAcima30200 = isVersaoAcima(VersaoTiss.V_3_02_00);
    boolean isVersaoAcima40000 = isVersaoAcima(VersaoTiss.V_4_00_00);
    boolean isVersaoAcima30500 = isVersaoAcima(VersaoTiss.V_3_05_00);

    retorno.abrir(tagANS + (isVersaoAcima30001 ? ":contratadoSolicitante" : ":contratado"));
    boolean ignorarCodigoOperadora = config.getBoolean("ignorarCodigoOperadoraMedico");
    // A blank or null mec_codigooperadora counts as having no operator code.
    boolean possuiCodigoOperadora = !DBUtil.campoNull(rs.getString("mec_codigooperadora")) && !Funcoes.textoVazio(rs.getString("mec_codigooperadora"));
    boolean isEnviarCodigoPrestadorPadrao = config.getBoolean("enviarCodigoPrestadorPadraoMedicoSolicitante");

    if (isVersaoAcima30200) {
      boolean utilizarCpfCnpjPadrao = config.getBoolean("utilizarCpfCnpjPadrao");
      String cpfCnpj = config.getString("cpfCnpj");
      String cpf = StringUtil.limpaString(rs.getString("med_cpf"), new String[]{",", ".", "/", "-"});
      // The doctor's operator code is used, or the CRM when enviarCRM is set and no code exists,
      // unless ignorarCodigoOperadoraMedico is on. A 14-character cleaned value is sent as
      // cnpjContratado. Otherwise the special operator's entity code, then the configured cpfCnpj
      // (from 3.05.00 with the default-provider flag), then the code itself.
      if (!ignorarCodigoOperadora && (possuiCodigoOperadora || config.getBoolean("enviarCRM"))) {
        String codigoMed = (!possuiCodigoOperadora && config.getBoolean("enviarCRM") ? rs.getString("med_crm") : rs.getString("mec_codigooperadora"));
        codigoMed = StringUtil.limpaString(codigoMed, new String[]{",", ".", "/", "-"});
        boolean isCnpj = codigoMed.length() == 14;
        if (isCnpj) {
          retorno.escrever(tagANS + ":cnpjContratado", reg.addHashGuia(codigoGuia, codigoMed));
        } else if (isOperadoraItuverava && !Funcoes.textoVazio(rs.getString("ent_razaosocial"))) {
          retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, rs.getString("ent_rgie")));
        } else if (isVersaoAcima30500 && isEnviarCodigoPrestadorPadrao) {
          retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, cpfCnpj));
        } else {
          retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, codigoMed));
        }
      } else if (utilizarCpfCnpjPadrao) {
        if (cpfCnpj == null || cpfCnpj.isEmpty()) {
          retorno.escrever(tagANS + ":cpfContratado", "");
        } else {
          boolean isCnpj = cpfCnpj.length() == 14;
          String tipo = isCnpj ? ":cnpjContratado" : ":cpfContratado";
          retorno.escrever(tagANS + tipo, reg.addHashGuia(codigoGuia, cpfCnpj));
        }
      } else if (isVersaoAcima30500 && isEnviarCodigoPrestadorPadrao) {
        retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, cpfCnpj));
      } else if (!Funcoes.textoVazio(cpf)) {
        boolean isCnpj = cpf.length() == 14;
        String tag = isCnpj ? ":cnpjContratado" : ":cpfContratado";
        retorno.escrever(tagANS + tag, reg.addHashGuia(codigoGuia, cpf));
      }
    } else if (!isVersaoAcima30001) {
      if (!ignorarCodigoOperadora && (possuiCodigoOperadora || config.getBoolean("enviarCRM"))) {
        retorno.abrir(tagANS + ":identificacao");
        String codigoMed = "";
        if (Funcoes.textoVazio(rs.getString("mec_codigooperadora")) && config.getBoolean("enviarCRM")) {
          codigoMed = rs.getString("med_crm");
        } else {
          codigoMed = rs.getString("mec_codigooperadora");
        }
        boolean isCnpj = ValidaDoc.checkDoc(codigoMed, ValidaDoc.CNPJ);
        codigoMed = StringUtil.limpaString(codigoMed, new String[]{",", ".", "/", "-"});
        if (isCnpj) {
          retorno.escrever(tagANS + ":CNPJ", reg.addHashGuia(codigoGuia, codigoMed));
        } else if (isOperadoraItuverava && !Funcoes.textoVazio(rs.getString("ent_razaosocial"))) {
          retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, rs.getString("ent_rgie")));
        } else {
          retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, codigoMed));
        }
        retorno.fechar(tagANS + ":identificacao");
      } else if (!DBUtil.campoNull(rs.getString("med_cpf")) && !Funcoes.textoVazio(rs.getString("med_cpf"))) {
        retorno.abrir(tagANS + ":identificacao");
        retorno.escrever(tagANS + ":cpf", reg.addHashGuia(codigoGuia, StringUtil.limpaString(rs.getString("med_cpf"), new String[]{",", ".", "/", "-"})));
        retorno.fechar(tagANS + ":identificacao");
      } else {
        String conselho = rs.getString("med_conselho");
        VersaoTiss versaoTiss = VersaoTiss.getVersaoPorDescricao(config.getString("versaoArquivo"));
        if (!verificaConselhoPermitido(versaoTiss, conselho)) {
          conselho = Conselho.OUT.getSigla();
        }
        retorno.abrir(tagANS + ":identificacao");
        retorno.abrir(tagANS + ":conselhoProfissional");
        retorno.escrever(tagANS + ":siglaConselho", reg.addHashGuia(codigoGuia, conselho));
        retorno.escrever(tagANS + ":numeroConselho", reg.addHashGuia(codigoGuia, rs.getString("med_crm")));
        retorno.escrever(tagANS + ":ufConselho", reg.addHashGuia(codigoGuia, rs.getString("med_uf")));
        retorno.fechar(tagANS + ":conselhoProfissional");
        retorno.fechar(tagANS + ":identificacao");
      }
    } else {
      String cpf = StringUtil.limpaString(rs.getString("med_cpf"), new String[]{",", ".", "/", "-"});
      if (!Funcoes.textoVazio(cpf)) {
        boolean isCnpj = ValidaDoc.checkDoc(cpf, ValidaDoc.CNPJ);
        String tag = isCnpj ? ":cnpjContratado" : ":cpfContratado";
        retorno.escrever(tagANS + tag, reg.addHashGuia(codigoGuia, cpf));
      } else {
        cpf = StringUtil.limpaString(rs.getString("med_cpf"), new String[]{",", ".", "/", "-"});
        if (!Funcoes.textoVazio(cpf)) {
          boolean isCnpj = ValidaDoc.checkDoc(cpf, ValidaDoc.CNPJ);
          String tag = isCnpj ? ":cnpjContratado" : ":cpfContratado";
          retorno.escrever(tagANS + tag, reg.addHashGuia(codigoGuia, cpf));
        } else {
          String codigoMed = (!possuiCodigoOperadora && config.getBoolean("enviarCRM") ? rs.getString("med_crm") : rs.getString("mec_codigooperadora"));
          boolean isCnpj = ValidaDoc.checkDoc(codigoMed, ValidaDoc.CNPJ);
          codigoMed = StringUtil.limpaString(codigoMed, new String[]{",", ".", "/", "-"});
          if (isCnpj) {
            retorno.escrever(tagANS + ":cnpjContratado", reg.addHashGuia(codigoGuia, codigoMed));
          } else if (isOperadoraItuverava && !Funcoes.textoVazio(rs.getString("ent_razaosocial"))) {
            retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, rs.getString("ent_rgie")));
          } else {
            retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, codigoMed));
          }
        }
      }
    }

    // Before 4.00.00 the name sits inside the contractor element, using the entity's legal name
    // for the special operator and the doctor's name otherwise.
    if (!isVersaoAcima40000) {
      if (isOperadoraItuverava && !Funcoes.textoVazio(rs.getString("ent_razaosocial"))) {
        retorno.escrever(tagANS + ":nomeContratado", reg.addHashGuia(codigoGuia, trocaCaracteres(rs.getString("ent_razaosocial"))));
      } else {
        retorno.escrever(tagANS + ":nomeContratado", reg.addHashGuia(codigoGuia, trocaCaracteres(rs.getString("med_nome"))));
      }
    }

    retorno.fechar(tagANS + (isVersaoAcima30001 ? ":contratadoSolicitante" : ":contratado"));
    // From 4.00.00 on, the requester's name follows the closed contractor element and is always
    // the doctor's name.
    if (isVersaoAcima40000) {
      retorno.escrever(tagANS + ":nomeContratadoSolicitante", reg.addHashGuia(codigoGuia, trocaCaracteres(rs.getString("med_nome"))));
    }

    retorno.abrir(tagANS + (isVersaoAcima30001 ? ":profissionalSolicitante" : ":profissional"));

    // A council not allowed for the version is sent as OUT, both here and in the older council
    // triple.
    String conselhoProfissional = rs.getString("med_conselho");
    VersaoTiss versaoTiss = VersaoTiss.getVersaoPorDescricao(config.getString("versaoArquivo"));
    if (!verificaConselhoPermitido(versaoTiss, conselhoProfissional)) {
      conselhoProfissional = Conselho.OUT.getSigla();
    }
    retorno.escrever(tagANS + ":nomeProfissional", reg.addHashGuia(codigoGuia, trocaCaracteres(rs.getString("med_nome"))));
    // Old versions nest sigla, number and UF inside conselhoProfissional. Newer versions send the
    // council and UF as codes through getCodigoTermoConselho and getCodigoTermoUF.
    if (!isVersaoAcima30001) {
      retorno.abrir(tagANS + ":conselhoProfissional");
      retorno.escrever(tagANS + ":siglaConselho", reg.addHashGuia(codigoGuia, conselhoProfissional));
      retorno.escrever(tagANS + ":numeroConselho", reg.addHashGuia(codigoGuia, rs.getString("med_crm")));
      retorno.escrever(tagANS + ":ufConselho", reg.addHashGuia(codigoGuia, rs.getString("med_uf")));
    } else {
      retorno.escrever(tagANS + ":conselhoProfissional", reg.addHashGuia(codigoGuia, getCodigoTermoConselho(conselhoProfissional, versaoTiss)));
      retorno.escrever(tagANS + ":numeroConselhoProfissional", reg.addHashGuia(codigoGuia, rs.getString("med_crm")));
      retorno.escrever(tagANS + ":UF", reg.addHashGuia(codigoGuia, getCodigoTermoUF(rs.getString("med_uf"))));
    }
    if (!isVersaoAcima30001) {
      retorno.fechar(tagANS + ":conselhoProfissional");
    }
    String cboPadraoConvenio = "";
    if (!Funcoes.textoVazio(config.getString("cbosPadrao"))) {
      cboPadraoConvenio = CBOS.getDescCBO(config.getString("cbosPadrao")).codigo;
    }
    String cboMedico = StringUtil.getValor(StringUtil.getValor(rs.getString("med_cbo"), "cbo"), "codigo");
    // x prefers the convênio default only when the doctor has no CBO XML. getCbos applies the same
    // rule.
    String x = Funcoes.textoVazio(rs.getString("med_cbo")) && !Funcoes.textoVazio(config.getString("cbosPadrao")) ? cboPadraoConvenio : cboMedico;
    if (!isVersaoAcima30001 && !Funcoes.textoVazio(x) && config.getBoolean("removerPontoCBO")) {
      x = StringUtil.limpaString(x, new String[]{"."});
    }
    // Old versions leave the element out for "0000.00". The CBO is written unless
    // validaCboValidoVersao3000 holds, meaning a dotted default and an x with no dot. Example:
    // default "2251.25" with doctor "225125" records an error instead of writing.
    if (!x.equalsIgnoreCase("0000.00") || isVersaoAcima30001) {
      if ((Funcoes.textoVazio(cboPadraoConvenio) && Funcoes.textoVazio(x)) || !validaCboValidoVersao3000(cboPadraoConvenio, x)) {
        // From 3.00.01 on the value is converted by getCodigoCBO with x as the doctor code. Older
        // versions send x as it is, with the dots already removed when removerPontoCBO is set.
        retorno.escrever(tagANS + (isVersaoAcima30001 ? ":CBOS" : ":cbos"), reg.addHashGuia(codigoGuia, isVersaoAcima30001 ? getCodigoCBO(x, config != null ? !Funcoes.textoVazio(config.getString("cbosPadrao")) ? CBOS.getDescCBO(config.getString("cbosPadrao")).codigo : x : x, VersaoTiss.getVersaoPorDescricao(config.getString("versaoArquivo"))) : x));
      } else {
        String erro = String.format("Filial: %s Requisição: %s Convênio: %s CBOS do convênio: %s CBOS do médico: %s ", new Object[]{requisicao.filial, requisicao.codigo, rs.getString("con_codigo"), cboPadraoConvenio, cboMedico});
        if (!reg.erros.contains(erro)) {
          reg.erros.add(erro);
        }
      }
    }
    retorno.fechar(tagANS + (isVersaoAcima30001 ? ":profissionalSolicitante" : ":profissional"));
    retorno.fechar(tagANS + ":dadosSolicitante");
  }


  /**
   * Same choice as in escreverDadosSolicitante: the convênio default when med_cbo is empty and a
   * default is configured, otherwise the codigo from the doctor's CBO XML.
   */
  private String getCbos(ResultSet rs) throws SQLException {
    return Funcoes.textoVazio(rs.getString("med_cbo")) && !Funcoes.textoVazio(config.getString("cbosPadrao")) ? CBOS.getDescCBO(config.getString("cbosPadrao")).codigo : StringUtil.getValor(StringUtil.getValor(rs.getString("med_cbo"), "cbo"), "codigo");
  }


  /**
   * The carteira number is always written. Before 3.00.01 name, plan, validity and (only for
   * 2.02.03) CNS follow. From 3.00.01 the newborn flag follows, and before 4.00.00 also name and
   * CNS.
   */
  private void escreverDadosBeneficiario(String tagANS, DadosTiss reg, XMLStringBuilder retorno, ResultSet rs, String codigoGuia, String matricula, boolean isVersaoAcima30001) throws SQLException, XMLStringBuilderException {
    retorno.abrir(tagANS + ":dadosBeneficiario");
    retorno.escrever(tagANS + ":numeroCarteira", reg.addHashGuia(codigoGuia, matricula));
    if (!isVersaoAcima30001) {
      retorno.escrever(tagANS + ":nomeBeneficiario", reg.addHashGuia(codigoGuia, StringUtil.removerAcentos(rs.getString("pac_nome")).trim()));
      // The requisition's plan name wins over the convênio's trade name, and either is cut to 40
      // characters.
      String nomePlano = (!Funcoes.textoVazio(rs.getString("req_nomeplano")) ? rs.getString("req_nomeplano") : rs.getString("con_fantasia"));
      retorno.escrever(tagANS + ":nomePlano", reg.addHashGuia(codigoGuia, StringUtil.testaTamanhoString(nomePlano, 40)));
      if (!DBUtil.campoNull(rs.getString("req_validadecarteira"))) {
        retorno.escrever(
            tagANS + ":validadeCarteira",
            reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getDate("req_validadecarteira"))));
      }
      // The CNS comes from the requisition's card, falling back to the cartaoSUS configured for
      // the convênio.
      if (verificaVersaoTiss(VersaoTiss.V_2_02_03.getDescricao())) {
        if (!Funcoes.textoVazio(rs.getString("req_cartaosus"))) {
          retorno.escrever(tagANS + ":numeroCNS", reg.addHashGuia(codigoGuia, rs.getString("req_cartaosus").trim()));
        } else if ((this.config.getValor("cartaoSUS") != null) && !Funcoes.textoVazio(this.config.getValor("cartaoSUS").toString())) {
          retorno.escrever(tagANS + ":numeroCNS", reg.addHashGuia(codigoGuia, this.config.getValor("cartaoSUS").toString().trim()));
        }
      }
    } else {
      boolean isNeonato = rs.getBoolean("req_neonato");
      // req_neonato becomes "S" or "N".
      retorno.escrever(tagANS + ":atendimentoRN", reg.addHashGuia(codigoGuia, isNeonato ? "S" : "N"));
      if (!isVersaoAcima(VersaoTiss.V_4_00_00)) {
        retorno.escrever(tagANS + ":nomeBeneficiario", reg.addHashGuia(codigoGuia, StringUtil.removerAcentos(rs.getString("pac_nome").trim())));
        if (!Funcoes.textoVazio(rs.getString("req_cartaosus"))) {
          retorno.escrever(tagANS + ":numeroCNS", reg.addHashGuia(codigoGuia, rs.getString("req_cartaosus").trim()));
        } else if ((this.config.getValor("cartaoSUS") != null) && !Funcoes.textoVazio(this.config.getValor("cartaoSUS").toString())) {
          retorno.escrever(tagANS + ":numeroCNS", reg.addHashGuia(codigoGuia, this.config.getValor("cartaoSUS").toString().trim()));
        }
      }
    }
    retorno.fechar(tagANS + ":dadosBeneficiario");
  }


  /**
   * Lists the distinct authorizations of the requisition's billed exams, optionally limited to the
   * current guide. Rows with blank or null codes and deleted exams are excluded, so every row has
   * a usable code.
   */
  private StringBuilder getSqlAutorizacao(Requisicao requisicao, ResultSet rsGuias) throws SQLException {
    StringBuilder bui = new StringBuilder();
    bui.append("select distinct ex.exr_codautorizacao ");
    bui.append("      ,exr.exa_descricao ");
    bui.append("      ,exr.exa_codigo ");
    bui.append("      ,mco.mco_descricao ");
    bui.append("      ,ex.exr_dataautorizacao as dataAutorizacao ");
    bui.append("      ,ex.exr_datavalidadeautorizacao as validadeAutorizacao ");
    bui.append("from faturaexamerequisicao fe ");
    bui.append("left join examerequisicao ex on fe.fil_kodigo = ex.fil_codigo and fe.req_codigo = ex.req_codigo and fe.exa_codigo = ex.exa_codigo and fe.mco_codigo = ex.mco_codigo ");
    bui.append("left join exames exr on ex.fil_codigo = exr.fil_codigo and ex.exa_codigo = exr.exa_codigo ");
    bui.append("left join materialcoleta mco on ex.mco_codigo = mco.mco_codigo ");
    bui.append("where fe.fil_codigo = ").append(Variaveis.filialPadrao);
    bui.append(" and fe.fil_kodigo = ? ");
    bui.append(" and fe.fat_codigo = ? ");
    bui.append(" and fe.req_codigo = ? ");
    bui.append(" and (trim(ex.exr_codautorizacao) <> '' and ex.exr_codautorizacao is not null) ");
    bui.append(" and ex.exr_excluido = false ");
    if ((rsGuias != null) && (rsGuias.getString("guia") != null) && !Funcoes.textoVazio(rsGuias.getString("guia")) && !rsGuias.getString("guia").equalsIgnoreCase("-1") && !requisicao.isRepasse) {
      bui.append(" and ex.exr_guia = ? ");
    }
    // Sorted by the second column, the exam description, so both the dialog and the single-row
    // case start from the alphabetically first exam.
    bui.append(" order by 2 asc");
    return bui;
  }


    /**
	 * Monta o SQL das requisicoes da fatura
	 */
    private StringBuilder getSqlRequisicoesFaturamento(Requisicao requisicao, boolean existeTipoAtendimento, ResultSet rsGuias) throws SQLException {
        // One row per procedure code of the guide: fer_total is averaged into mediapreco, summed
        // into total and counted into contagem. Two exams billed 10.00 and 12.00 under one code
        // give 11.00, 22.00 and 2. Including ex.exa_codigo in select and group by, unless
        // ignorarCodigoExameAgrupamentoProcedimentos, keeps exams that share a code apart.
        StringBuilder bui = new StringBuilder();
        String exame = !config.getBoolean("ignorarCodigoExameAgrupamentoProcedimentos") ? ", ex.exa_codigo " : "";
        bui.append(" select a.fil_codigo, b.req_hora ").append(exame);
        // For repasse requisitions each repasse column is preferred and the regular column is the
        // fallback, under the same aliases, so the writers need not know which one was used.
        if (requisicao.isRepasse) {
            bui.append("       ,COALESCE(b.req_guiarepasse, b.req_guia) as req_guia ");
            // The guide date falls back from the grouped guide to the exam guide, the requisition
            // guide and finally the requisition date. Validity has no final fallback.
            bui.append("       ,COALESCE(exg.exg_dataguia, ex.exr_dataguia, b.req_dataguia, b.req_datarequisicao) as dataGuia ");
            bui.append("			 ,COALESCE(exg.exg_validadeguia, ex.exr_validadeguia, b.req_validadeguia) as validadeGuia ");
            bui.append("       ,COALESCE(b.req_matricularepasse, b.req_matricula) as req_matricula ");
            bui.append("       ,COALESCE(b.req_validadecarteirarepasse,	b.req_validadecarteira) as req_validadecarteira ");
            bui.append("       ,COALESCE(b.req_nomeplanorepasse, b.req_nomeplano) as req_nomeplano ");
            bui.append("       ,COALESCE(b.req_guiaprincipalrepasse, b.req_guiaprincipal) as req_guiaprincipal ");
        } else {
            bui.append("       ,b.req_guia ");
            bui.append("       ,COALESCE(exg.exg_dataguia, ex.exr_dataguia, b.req_dataguia, b.req_datarequisicao) as dataGuia ");
            bui.append("			 ,COALESCE(exg.exg_validadeguia, ex.exr_validadeguia, b.req_validadeguia) as validadeGuia ");
            bui.append("       ,b.req_matricula ");
            bui.append("       ,b.req_validadecarteira ");
            bui.append("       ,b.req_nomeplano ");
            bui.append("       ,b.req_guiaprincipal ");
        }
        bui.append("       ,coalesce(b.req_cartaosus, '') as req_cartaosus");
        bui.append("       ,c.pac_nome ");
        bui.append("       ,d.fil_razaosocial ");
        bui.append("       ,d.fil_cnes ");
        bui.append("       ,a.req_codigo ");
        bui.append("       ,e.con_codigo ");
        bui.append("       ,h.tpe_codigo ");
        bui.append("       ,f.tpe_tabelaans ");
        bui.append("       ,MIN(ex.exr_data) as exr_data ");
        bui.append("       ,MIN(ex.exr_datamaterial) as exr_datamaterial ");
        bui.append("       ,a.fil_kodigo ");
        bui.append("       ,med.med_conselho ");
        bui.append("       ,med.med_crm ");
        bui.append("       ,med.med_uf ");
        bui.append("       ,med.med_nome ");
        bui.append("       ,med.med_cpf ");
        bui.append("       ,h.con_fantasia ");
        bui.append("       ,coalesce(med.med_cbo, '') as med_cbo ");
        bui.append("       ,d.fil_cnpj ");
        bui.append("       ,avg(fe.fer_total) as mediapreco ");
        bui.append("       ,sum(fe.fer_total) as total ");
        bui.append("       ,medtiss.mec_codigooperadora ");
        bui.append("       ,med.med_crm ");
        bui.append("       ,exa.exa_servicotiss ");
        bui.append("       ,exa.exa_coddespesatiss ");
        bui.append("       ,exa.exa_undmedidatiss ");
        bui.append("       ,f.tpe_tabservicotiss ");
        // Selects a literal '05' when the column is missing, so writers can always read
        // sit_tipoatendimento.
        bui.append(existeTipoAtendimento ? "       ,sit.sit_tipoatendimento " : "       ,'05' as sit_tipoatendimento ");
        bui.append("       ,sit.sit_regimeatendimento ");
        bui.append("       ,sit.sit_idcoberturaespecial ");
        bui.append("       ,sit.sit_saudeocupacional ");
        // With price per methodology, the methodology table's code wins when it is not blank,
        // otherwise the price-table code is used. Both have '-' and '.' removed, and the count
        // uses the same choice.
        if (ParametrosGerais.getPrecoMetodologia()) {
            bui.append("       ,coalesce(nullif(trim(replace(replace(dtm.dtm_codamb, '-', ''), '.', ''), ''), trim(replace(replace(det.dtp_codamb, '-', ''), '.', '')))) as dtp_codamb ");
            bui.append("       ,count(COALESCE(NULLIF(trim(dtm.dtm_codamb), ''), trim(det.dtp_codamb))) as contagem ");
        } else {
            bui.append("       ,trim((replace(replace(det.dtp_codamb, '-', ''), '.', ''))) as dtp_codamb ");
            bui.append("       ,count(det.dtp_codamb) as contagem ");
        }
        bui.append("				 ,b.req_neonato, ent.ent_razaosocial, ent.ent_rgie, h.con_configsolicitadotiss, b.req_dclinicos ");
        bui.append("   from faturarequisicao a ");
        bui.append("   left join faturaexamerequisicao fe on a.fil_codigo = fe.fil_codigo and a.fat_codigo = fe.fat_codigo and a.req_codigo = fe.req_codigo and a.fil_kodigo = fe.fil_kodigo ");
        bui.append("   left join examerequisicao ex on fe.fil_kodigo = ex.fil_codigo and fe.req_codigo = ex.req_codigo and fe.exa_codigo = ex.exa_codigo and fe.mco_codigo = ex.mco_codigo ");
        bui.append("   left join examematcoleta emc on ex.fil_codigo = emc.fil_codigo and ex.exa_codigo = emc.exa_codigo and ex.mco_codigo = emc.mco_codigo ");
        bui.append("   left join requisicao b on a.fil_kodigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        bui.append("   left join situacao sit on b.fil_codigo = sit.fil_codigo and b.sit_codigo = sit.sit_codigo ");
        bui.append("   left join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo ");
        bui.append("   left join filiais_postocoleta d on a.fil_codigo = d.fil_codigo ");
        bui.append("   left join fatura e on a.fil_codigo = e.fil_codigo and a.fat_codigo = e.fat_codigo ");
        bui.append("   left join convenios h on b.fil_codigo = h.fil_codigo and b.con_codigo = h.con_codigo ");
        bui.append("   left join tabelaprecoexames f on h.fil_codigo = f.fil_codigo and h.tpe_codigo = f.tpe_codigo ");
        if (ParametrosGerais.getPrecoMetodologia()) {
            bui.append(" left join detalhetabelaprecometodologia dtm on d.fil_codigo = dtm.fil_codigo and h.tpe_codigo = dtm.tpe_codigo and fe.exa_codfilho = dtm.exa_codigo and fe.mco_codfilho = dtm.mco_codigo and ex.met_codigo = dtm.met_codigo ");
        }
        bui.append("   left join detalhetabelapreco det on d.fil_codigo = det.fil_codigo and h.tpe_codigo = det.tpe_codigo and fe.exa_codfilho = det.exa_codigo and fe.mco_codfilho = det.mco_codigo ");
        bui.append("   left join medico med on b.fil_codigo = med.fil_codigo and b.med_conselho = med.med_conselho and b.med_crm = med.med_crm and b.med_uf = med.med_uf ");
        bui.append("   left join examerequisicaoguiaagrupada exg on fe.fil_codigo = exg.fil_codigo and fe.exa_codigo = exg.exa_codigo and fe.mco_codigo = exg.mco_codigo and fe.exa_codfilho = exg.exa_codfilho and fe.mco_codfilho = exg.mco_codfilho and a.req_codigo = exg.req_codigo ");
        bui.append("   left join exames exa on ex.fil_codigo = exa.fil_codigo and ex.exa_codigo = exa.exa_codigo ");
        bui.append("   left join examesetor ese on exa.fil_codigo = ese.fil_codigo and exa.exa_codigo = ese.exa_codigo and ese.ese_default = true ");
        // For repasse requisitions the doctor's operator code is looked up under the repasse
        // convênio.
        if (!requisicao.isRepasse) {
            bui.append("   left join medicoconveniotiss medtiss on b.fil_codigo = medtiss.fil_codigo and b.med_conselho = medtiss.med_conselho and b.med_crm = medtiss.med_crm and b.med_uf = medtiss.med_uf and b.con_codigo = medtiss.con_codigo ");
        } else {
            bui.append("   left join medicoconveniotiss medtiss on b.fil_codigo = medtiss.fil_codigo and b.med_conselho = medtiss.med_conselho and b.med_crm = medtiss.med_crm and b.med_uf = medtiss.med_uf and b.con_codrepasse = medtiss.con_codigo ");
        }
        bui.append("     left join entidade ent on b.fil_codigo = ent.fil_codigo and b.ent_codempresa = ent.ent_codigo ");
        bui.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append("    and a.fil_kodigo = ? ");
        bui.append("    and a.fat_codigo = ? ");
        bui.append("    and a.req_codigo = ? ");
        // Two placeholders for the same guide, matching either the exam's own guide or its grouped
        // guide. The callers bind them as parameters 4 and 5.
        if (rsGuias != null && rsGuias.getString("guia") != null && !Funcoes.textoVazio(rsGuias.getString("guia")) && !rsGuias.getString("guia").equalsIgnoreCase("-1") && !requisicao.isRepasse) {
            bui.append("  and (ex.exr_guia = ? or exg.exg_guia = ?) ");
        }
        bui.append("    and ex.exr_excluido = false ");
        bui.append("  group by a.fil_codigo, b.req_hora, b.req_guia,  c.pac_nome, d.fil_razaosocial, d.fil_cnes, a.req_codigo, a.fil_kodigo, d.fil_cnpj, ");
        bui.append("          med.med_conselho, med.med_crm, med.med_uf, med.med_nome, med.med_cpf, med.med_cbo, h.con_fantasia, dataGuia, b.req_datarequisicao, ");
        bui.append("          e.con_codigo, h.tpe_codigo, b.req_matricula, f.tpe_tabelaans, (replace(replace(det.dtp_codamb, '-', ''), '.', '')), medtiss.mec_codigooperadora, ");
        bui.append("          b.req_validadecarteira, b.req_nomeplano, b.req_guiaprincipal, b.req_guiarepasse, b.req_matricularepasse, ");
        bui.append("          b.req_validadecarteirarepasse, b.req_nomeplanorepasse, b.req_guiaprincipalrepasse, b.req_neonato, ");
        bui.append("					exg.exg_validadeguia, ex.exr_validadeguia, b.req_validadeguia, b.req_cartaosus, ");
        bui.append("					exa.exa_servicotiss, exa.exa_coddespesatiss, exa.exa_undmedidatiss, f.tpe_tabservicotiss, ent.ent_razaosocial, ent.ent_rgie, ");
        bui.append("					h.con_configsolicitadotiss, req_dclinicos, sit.sit_regimeatendimento, sit.sit_idcoberturaespecial, sit.sit_saudeocupacional  ").append(exame);
        if (existeTipoAtendimento) {
            bui.append(", sit.sit_tipoatendimento ");
        }
        if (ParametrosGerais.getPrecoMetodologia()) {
            bui.append(" , coalesce(nullif(trim(replace(replace(dtm.dtm_codamb, '-', ''), '.', ''), ''), trim(replace(replace(det.dtp_codamb, '-', ''), '.', '')))) ");
        }
        String orderBy = "";
        // Code 'A' sorts by exa_servicotiss, then the smallest exr_ordem. Otherwise an optional
        // sector key is followed by exam code ('C') or page and order ('P'). With no key the query
        // has no ORDER BY.
        if (ParametrosGerais.getOrdemComprovante().equals("A")) {
            orderBy = " exa_servicotiss, MIN(exr_ordem) ";
        } else {
            if (ParametrosGerais.getOrdenarSetor()) {
                orderBy = " exa_servicotiss, MIN(set_codigo) ";
            }
            if (ParametrosGerais.getOrdemComprovante().equals("C")) {
                orderBy += ((Funcoes.textoVazio(orderBy)) ? "" : ",") + " MIN(ex.exa_codigo) ";
            } else if (ParametrosGerais.getOrdemComprovante().equals("P")) {
                orderBy += ((Funcoes.textoVazio(orderBy)) ? "" : ",") + " MIN(emc.emc_pagina), MIN(exr_ordem) ";
            }
        }
        if (!Funcoes.textoVazio(orderBy)) {
            bui.append(" order by ").append(orderBy);
        }
        return bui;
    }


    /**
	 * Monta o SQL buscar todas guias para incluir agrupar por guia
	 */
    private StringBuilder getSqlGuias(int codigoFatura, Requisicao requisicao) {
        StringBuilder bufGuias = new StringBuilder();
        // For repasse requisitions the repasse guide overrides the exam guides. NULLIF turns blank
        // guides into null, so exams without a guide form a single null value.
        if (requisicao.isRepasse) {
            bufGuias.append(" select distinct COALESCE(NULLIF(b.req_guiarepasse, ''), NULLIF(ex.exr_guia, ''), NULLIF(exg.exg_guia, '')) as guia ");
        } else {
            bufGuias.append(" select distinct COALESCE(NULLIF(ex.exr_guia, ''), NULLIF(exg.exg_guia, '')) as guia ");
        }
        bufGuias.append("   from faturarequisicao a ");
        bufGuias.append("   left join faturaexamerequisicao fe on a.fil_codigo = fe.fil_codigo and a.fat_codigo = fe.fat_codigo and a.req_codigo = fe.req_codigo and a.fil_kodigo = fe.fil_kodigo ");
        bufGuias.append("   left join examerequisicao 			ex on fe.fil_kodigo = ex.fil_codigo and fe.req_codigo = ex.req_codigo and fe.exa_codigo = ex.exa_codigo and fe.mco_codigo = ex.mco_codigo ");
        bufGuias.append("   left join requisicao 						b on a.fil_kodigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        bufGuias.append("   left join examerequisicaoguiaagrupada exg on fe.fil_kodigo = exg.fil_codigo and fe.exa_codigo = exg.exa_codigo and fe.mco_codigo = exg.mco_codigo and fe.exa_codfilho = exg.exa_codfilho and fe.mco_codfilho = exg.mco_codfilho and a.req_codigo = exg.req_codigo ");
        bufGuias.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
        bufGuias.append("    and a.fil_kodigo = ").append(requisicao.filial);
        bufGuias.append("    and a.fat_codigo = ").append(codigoFatura);
        bufGuias.append("    and a.req_codigo = ").append(requisicao.codigo);
        bufGuias.append("    and ex.exr_excluido = false ");
        bufGuias.append("  order by guia ");
        return bufGuias;
    }


    /**
	 * Carrega, para cada codigo de procedimento da requisicao, o nome de exame mais curto
	 */
    private HashMap<String, String> carregaAgrupaExames(Statement st, int codigoFatura, Requisicao requisicao) throws SQLException {
        StringBuilder bui = new StringBuilder();
        if (ParametrosGerais.getPrecoMetodologia()) {
            bui.append(" select coalesce(nullif(trim(replace(replace(dtm.dtm_codamb, '-', ''), '.', '')), ''), trim(replace(replace(det.dtp_codamb, '-', ''), '.', ''))) as dtp_codamb ");
        } else {
            bui.append(" select trim(replace(replace(det.dtp_codamb, '-', ''), '.', '')) as dtp_codamb ");
        }
        bui.append("       ,exames.exa_descricao ");
        bui.append("   from faturarequisicao a ");
        bui.append("   left join faturaexamerequisicao fe on a.fil_codigo = fe.fil_codigo and a.fat_codigo = fe.fat_codigo and a.req_codigo = fe.req_codigo and a.fil_kodigo = fe.fil_kodigo ");
        bui.append("   left join requisicao b on a.fil_kodigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        bui.append("   left join examerequisicao ex on fe.fil_kodigo = ex.fil_codigo and fe.req_codigo = ex.req_codigo and fe.exa_codigo = ex.exa_codigo and fe.mco_codigo = ex.mco_codigo ");
        bui.append("   left join convenios h on b.fil_codigo = h.fil_codigo and b.con_codigo = h.con_codigo ");
        if (ParametrosGerais.getPrecoMetodologia()) {
            bui.append("   left join detalhetabelaprecometodologia dtm on b.fil_codigo = dtm.fil_codigo and h.tpe_codigo = dtm.tpe_codigo and fe.exa_codfilho = dtm.exa_codigo and fe.mco_codfilho = dtm.mco_codigo and ex.met_codigo = dtm.met_codigo ");
        }
        bui.append("   left join detalhetabelapreco det on b.fil_codigo = det.fil_codigo and h.tpe_codigo = det.tpe_codigo and fe.exa_codfilho = det.exa_codigo and fe.mco_codfilho = det.mco_codigo ");
        bui.append("   left join exames exames on a.fil_kodigo = exames.fil_codigo and fe.exa_codfilho = exames.exa_codigo ");
        bui.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append("    and a.fil_kodigo =  ").append(requisicao.filial);
        bui.append("    and a.fat_codigo = ").append(codigoFatura);
        bui.append("    and a.req_codigo = ").append(requisicao.codigo);
        bui.append("    and ex.exr_excluido = false ");
        bui.append("    group by ");
        if (ParametrosGerais.getPrecoMetodologia()) {
            bui.append("    coalesce(nullif(trim(replace(replace(dtm.dtm_codamb, '-', ''), '.', '')), ''), trim(replace(replace(det.dtp_codamb, '-', ''), '.', ''))), ");
            bui.append("    exames.exa_descricao ");
        } else {
            bui.append("    replace(replace(det.dtp_codamb, '-', ''), '.', ''), ");
            bui.append("    exames.exa_descricao ");
        }
        bui.append("  order by dtp_codamb, exames.exa_descricao ");
        ResultSet rsNomes = Conexao.executeQuery(st, bui);
        HashMap<String, String> nomeExames = new HashMap<String, String>();
        // Keeps the shortest description per code, and on equal length the first one, which is the
        // alphabetically lower. "HEMOGRAMA COMPLETO" and "HEMOGRAMA" under one code keep
        // "HEMOGRAMA".
        while (rsNomes.next()) {
            if (nomeExames.containsKey(rsNomes.getString("dtp_codamb"))) {
                String tmp = nomeExames.get(rsNomes.getString("dtp_codamb"));
                String original = rsNomes.getString("exa_descricao");
                if (tmp.length() > original.length()) {
                    nomeExames.put(rsNomes.getString("dtp_codamb"), original);
                }
            } else {
                nomeExames.put(rsNomes.getString("dtp_codamb"), rsNomes.getString("exa_descricao"));
            }
        }
        return nomeExames;
    }


    /**
	 * Obtem o codigo do indicador de acidente <br>
	 * [0] Acidente ou doenca relacionada ao trabalho<br>
	 * [1] Trânsito<br>
	 * [2] Outros<br>
	 * [9] Sem sinalizacao<br>
	 * 
	 * @param descIndicadorAcidente descricao do indicador de acidente
	 * 
	 * @return codigo do indicador de acidente
	 * 
	 */
    public static String getCodigoIndicadorAcidente(String descIndicadorAcidente) {
        // An empty description, or one that matches no entry when compared without regard to case,
        // gives "9". A match returns its position in ConstantesGerais.INDICADOR_ACIDENTE as text.
        if (Funcoes.textoVazio(descIndicadorAcidente)) return "9";
        String[] lista = ConstantesGerais.INDICADOR_ACIDENTE;
        for (int i = 0; i < lista.length - 1; i++) {
            if (descIndicadorAcidente.equalsIgnoreCase(lista[i])) {
                return String.valueOf(i);
            }
        }
        return "9";
    }


    /**
	 * Metodo para obter o CBO correto, conforme os cenarios: <br>
	 * Cenario 1 - | CBO Solicitante | -> | ------- | <br>
	 * Cenario 2 - | CBO Solicitante | -> | CBO Convenio | <br>
	 * Cenario 3 - | ------- | -> | CBO Convenio | <br>
	 * Cenario 4 - | ------- | -> | ------- | <br>
	 * 
	 * @param cbo
	 *            o codigo de cbo obtido na requisicao ou no medico
	 * @param cbosConvenio
	 *            o cbo setado no convenio
	 * @param versaoTiss
	 *            a versao do arquivo tiss
	 * @return o codigo do CBO referente a versao.
	 */
    public static String getCodigoCBO(String cbo, String cbosConvenio, VersaoTiss versaoTiss) {
        // The version-specific table filled by Util.atualizaCodigoCbo is checked first with the
        // trimmed doctor code. A key match returns the mapped value directly.
        HashMap<String, String> lista = new HashMap<String, String>();
        Util.atualizaCodigoCbo(lista, versaoTiss);
        for (String chave : lista.keySet()) {
            if (cbo.trim().equals(chave)) return lista.get(chave);
        }
        // Otherwise a code known to CBOS, with both values set and neither "0000.00", is returned
        // as CBOS.CBO's text without dots. Any other non-empty code just loses its dots, so
        // "2251.25" gives "225125". With no doctor code the convênio default is looked up in the
        // table or has its dots removed, and when both are empty the result is "999999".
        CBOS.CBO cbos = CBOS.getCBO(cbo);
        if (cbos != null && !Funcoes.textoVazio(cbo) && !Funcoes.textoVazio(cbosConvenio) && !cbo.equals("0000.00") && !cbosConvenio.equals("0000.00")) {
            return cbos.toString().replaceAll("\\.", "");
        } else if (!Funcoes.textoVazio(cbo) && !cbo.equals("0000.00")) {
            return cbo.replaceAll("\\.", "");
        } else if (!Funcoes.textoVazio(cbo) && !cbo.equals("0000.00") && Funcoes.textoVazio(cbosConvenio)) {
            return lista.get(cbo);
        } else if (Funcoes.textoVazio(cbo) && !Funcoes.textoVazio(cbosConvenio) && !cbosConvenio.equals("0000.00")) {
            String cboConv = lista.get(cbosConvenio);
            return Funcoes.textoVazio(cboConv) ? cbosConvenio.replaceAll("\\.", "") : cboConv;
        } else if (!Funcoes.textoVazio(cbo) && !Funcoes.textoVazio(cbosConvenio) && !cbo.equals("0000.00") && !cbosConvenio.equals("0000.00")) {
            return "999999";
        } else if (!Funcoes.textoVazio(cbo) && !Funcoes.textoVazio(cbosConvenio) && cbo.equals("0000.00") && cbosConvenio.equals("0000.00")) {
            return "0000.00".replaceAll("\\.", "");
        } else if (Funcoes.textoVazio(cbo) && Funcoes.textoVazio(cbosConvenio)) {
            return "999999";
        }
        // Final fallback, reached for instance with doctor "0000.00" and no default: the table's
        // value for "2231.15", which is null when the table lacks that key.
        return lista.get("2231.15");
    }


    // Maps a state abbreviation to its numeric code; empty input maps to "EX" (abroad)
    public static String getCodigoTermoUF(String uf) {
        // A new map is built on every call. An abbreviation that is not in it, including lowercase
        // input, returns null from HashMap.get.
        HashMap<String, String> lista = new HashMap<String, String>();
        lista.put("RO", "11");
        lista.put("SE", "28");
        lista.put("AC", "12");
        lista.put("BA", "29");
        lista.put("AM", "13");
        lista.put("MG", "31");
        lista.put("RR", "14");
        lista.put("ES", "32");
        lista.put("PA", "15");
        lista.put("RJ", "33");
        lista.put("AP", "16");
        lista.put("SP", "35");
        lista.put("TO", "17");
        lista.put("PR", "41");
        lista.put("MA", "21");
        lista.put("SC", "42");
        lista.put("PI", "22");
        lista.put("RS", "43");
        lista.put("CE", "23");
        lista.put("MS", "50");
        lista.put("RN", "24");
        lista.put("MT", "51");
        lista.put("PB", "25");
        lista.put("GO", "52");
        lista.put("PE", "26");
        lista.put("DF", "53");
        lista.put("AL", "27");
        lista.put("EX", "98");
        if (Funcoes.textoVazio(uf)) {
            return lista.get("EX");
        } else {
            return lista.get(uf);
        }
    }

    
    /**
     * Empty or CRTH gives OUT's code without padding. A known sigla gives its code padded to two
     * digits, so a council with code 6 gives "06". Before 4.00.00 this holds only for codes below
     * OUT's code, and anything else also gives OUT's code.
     */
    public static String getCodigoTermoConselho(String conselho,
                                                VersaoTiss versaoTiss) {
        if (Funcoes.textoVazio(conselho) ||
            conselho.equals(Conselho.CRTH.getSigla())) {
            return String.valueOf(Conselho.OUT.getCodigo());
        }
        Conselho cons = null;
        for (Conselho c : Conselho.values()) {
            if (conselho.equals(c.getSigla())) {
                cons = c;
                break;
            }
        }
        if (cons != null) {
            if (versaoTiss.isVersaoMaior(VersaoTiss.V_4_00_00)) {
                return Funcoes.preencheZero(String.valueOf(cons.getCodigo()), 2);
            } else {
                if (cons.getCodigo() < Conselho.OUT.getCodigo()) {
                    return Funcoes.preencheZero(String.valueOf(cons.getCodigo()), 2);
                }
            }
        }
        return String.valueOf(Conselho.OUT.getCodigo());
    }


    /**
     * Reads the first CID-10 code stored for the requisition. A failure is shown to the user and
     * an empty string returned, so the guide is written without a diagnosis.
     */
    private String pegaCodigoCid10(String filial, String requisicao) {
        Statement st = Conexao.getStatement();
        String retorno = "";
        try {
            // Both values go into the query unquoted, so only numeric codes are accepted
            if (!Funcoes.isNumeric(filial) || !Funcoes.isNumeric(requisicao)) {
                return retorno;
            }
            StringBuilder buf = new StringBuilder("select c10_codigo from requisicaocid10 ");
            buf.append("where fil_codigo = ").append(filial);
            buf.append(" and req_codigo = ").append(requisicao);
            ResultSet rs = Conexao.executeQuery(st, buf);
            if (rs.next()) {
                retorno = rs.getString("c10_codigo");
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Tiss (216)");
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }


    @Override
    public Registro parseXMLConfiguracao(String xml) {
        Registro r = new Registro();
        r.setValor("codigoPrestadorNaOperadora",
                   StringUtil.getValor(xml, "codigoPrestadorNaOperadora"));
        r.setValor("cnpjPrestadorNaOperadora",
                   StringUtil.getValor(xml, "cnpjPrestadorNaOperadora"));
        // When no CNPJ is configured, the provider code is used as the CNPJ, but only if its
        // cleaned form passes ValidaDoc.checkDoc as a CNPJ.
        if (Funcoes.textoVazio(StringUtil.getValor(xml,
                                                   "cnpjPrestadorNaOperadora")) &&
            ValidaDoc.checkDoc(limpaCNPJ(StringUtil.getValor(xml,
                                                             "codigoPrestadorNaOperadora")),
                               ValidaDoc.CNPJ)) {
            r.setValor("cnpjPrestadorNaOperadora",
                       StringUtil.getValor(xml, "codigoPrestadorNaOperadora"));
        }
        r.setValor("registroANS", StringUtil.getValor(xml, "registroANS"));
        r.setValor("convenioRegistroANS",
                   StringUtil.getValor(xml, "convenioRegistroANS"));
        r.setValor("nomeArquivoTiss",
                   StringUtil.getValor(xml, "nomeArquivoTiss"));
        r.setValor("guiaAutomatica",
                   StringUtil.getValor(xml, "guiaAutomatica").equalsIgnoreCase("1") ?
                   true : false);
        r.setValor("adicionarGuiaOperadora",
                   StringUtil.getBoolean(xml, "adicionarGuiaOperadora"));
        r.setValor("adicionarCNPJOperadora",
                   StringUtil.getBoolean(xml, "adicionarCNPJOperadora"));
        r.setValor("solicitarLote", StringUtil.getBoolean(xml, "solicitarLote"));
        r.setValor("repetirGuiaOperadora",
                   StringUtil.getBoolean(xml, "repetirGuiaOperadora"));
        r.setValor("valorZeroGuiaPrincipal",
                   StringUtil.getBoolean(xml, "valorZeroGuiaPrincipal"));
        r.setValor("tamanhoGuia", StringUtil.getValor(xml, "tamanhoGuia"));
        r.setValor("enviarCRM", StringUtil.getBoolean(xml, "enviarCRM"));
        r.setValor("enviarCID10SemMascara",
                   StringUtil.getBoolean(xml, "enviarCID10SemMascara"));
        r.setValor("ignorarCodigoFilial",
                   StringUtil.getBoolean(xml, "ignorarCodigoFilial"));
        r.setValor("ignorarMilissegundos",
                   StringUtil.getBoolean(xml, "ignorarMilissegundos"));
        r.setValor("proibirGuiaRepetida",
                   StringUtil.getBoolean(xml, "proibirGuiaRepetida"));
        r.setValor("utilizarSADTInternado",
                   StringUtil.getBoolean(xml, "utilizarSADTInternado"));
        r.setValor("utilizarDataColeta",
                   StringUtil.getBoolean(xml, "utilizarDataColeta"));
        r.setValor("ignorarCodigoOperadoraMedico",
                   StringUtil.getBoolean(xml, "ignorarCodigoOperadoraMedico"));
        r.setValor("utilizarGuiaComoAutorizacao",
                   StringUtil.getBoolean(xml, "utilizarGuiaComoAutorizacao"));
        r.setValor("limparCaracteresGuia",
                   StringUtil.getBoolean(xml, "limparCaracteresGuia"));
        r.setValor("naoUtilizarCNPJPrestador",
                   StringUtil.getBoolean(xml, "naoUtilizarCNPJPrestador"));
        r.setValor("enviarReducaoAcrescimo",
                   StringUtil.getBoolean(xml, "enviarReducaoAcrescimo"));
        r.setValor("utilizarCpfCnpjPadrao",
                   StringUtil.getBoolean(xml, "utilizarCpfCnpjPadrao"));
        r.setValor("cpfCnpj", StringUtil.getValor(xml, "cpfCnpj"));
        r.setValor("naoUtilizarGrauParticipacao",
                   StringUtil.getBoolean(xml, "naoUtilizarGrauParticipacao"));
        r.setValor("assinarArquivoEletronico",
                   StringUtil.getBoolean(xml, "assinarArquivoEletronico"));
        r.setValor("enviarCaracteresMatricula",
                   StringUtil.getBoolean(xml, "enviarCaracteresMatricula"));
        r.setValor("enviarIndicacaoClinica",
                   StringUtil.getBoolean(xml, "enviarIndicacaoClinica"));
        r.setValor("ignorarCodigoExameAgrupamentoProcedimentos",
                   StringUtil.getBoolean(xml, "ignorarCodigoExameAgrupamentoProcedimentos"));

        // Defaults are set first and then overwritten only by non-empty XML values, so an empty
        // element keeps the default.
        r.setValor("versaoArquivo", VersaoTiss.V_2_02_01.getDescricao());
        r.setValor("ufExecutante", "PR");
        r.setValor("conselhoExecutante", "CRM");

        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "versaoArquivo"))) {
            r.setValor("versaoArquivo",
                   StringUtil.getValor(xml, "versaoArquivo"));
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "ufExecutante"))) {
            r.setValor("ufExecutante",
                   StringUtil.getValor(xml, "ufExecutante"));
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "conselhoExecutante"))) {
            r.setValor("conselhoExecutante",
                   StringUtil.getValor(xml, "conselhoExecutante"));
        }

        r.setValor("nomeExecutante", StringUtil.getValor(xml, "nomeExecutante"));
        r.setValor("codigoExecutante",
                   StringUtil.getValor(xml, "codigoExecutante"));
        r.setValor("cbosPadrao", StringUtil.getValor(xml, "cbosPadrao"));
        r.setValor("removerPontoCBO",
                   StringUtil.getBoolean(xml, "removerPontoCBO"));
        r.setValor("cartaoSUS", StringUtil.getValor(xml, "cartaoSUS"));

        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "viaDeAcesso"))) {
            r.setValor("viaDeAcesso",
                   StringUtil.getValor(xml, "viaDeAcesso"));
        }
        
        r.setValor("naoInformaTecnicaUtilizada",
                   StringUtil.getBoolean(xml, "naoInformaTecnicaUtilizada"));
        r.setValor("naoUtilizaViaAcesso",
                   StringUtil.getBoolean(xml, "naoUtilizaViaAcesso"));
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "tipoAtendimento"))) {
            r.setValor("tipoAtendimento",
                       StringUtil.getValor(xml, "tipoAtendimento"));
        } else {
            r.setValor("tipoAtendimento", "05");
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "indicadorAcidente"))) {
            r.setValor("indicadorAcidente",
                       StringUtil.getValor(xml, "indicadorAcidente"));
        } else {
            r.setValor("indicadorAcidente", "09");
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "codificacaoArquivo"))) {
            r.setValor("codificacaoArquivo",
                   StringUtil.getValor(xml, "codificacaoArquivo"));
        } else {
            r.setValor("codificacaoArquivo", FaturamentoEletronico.CODIFICACAO.ISO_8859_1.codificacao);
        }

        // A sequence or limit that is not numeric falls back to 0 and 100. tamanhoMinimoGuia stays
        // text when given and becomes the integer 0 otherwise.
        String sequencial = StringUtil.getValor(xml, "sequencialLote");
        r.setValor("sequencialLote",
                   Funcoes.isNumeric(sequencial) ? Integer.parseInt(sequencial) : 0);
        String limite = StringUtil.getValor(xml, "limiteGuiasArquivo");
        r.setValor("limiteGuiasArquivo",
                   Funcoes.isNumeric(limite) ? Integer.parseInt(limite) : 100);
        if (Funcoes.textoVazio(StringUtil.getValor(xml, "tamanhoMinimoGuia"))) {
            r.setValor("tamanhoMinimoGuia", 0);
        } else {
            r.setValor("tamanhoMinimoGuia",
                       StringUtil.getValor(xml, "tamanhoMinimoGuia"));
        }
        if (Funcoes.textoVazio(StringUtil.getValor(xml, "grauParticipacaoExecutante"))) {
            r.setValor("grauParticipacaoExecutante",
                       GrauParticipacao.CLINICO.getCodigo());
        } else {
            r.setValor("grauParticipacaoExecutante",
                       StringUtil.getValor(xml, "grauParticipacaoExecutante"));
        }

        // These keys are set only when present, so getValor can return null for them.
        // registroToXML tests the solicitor flags and enviarHorarioProcedimentos with getString
        // before writing them.
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "regimeAtendimento"))) {
            r.setValor("regimeAtendimento",
                   StringUtil.getValor(xml, "regimeAtendimento"));
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "enviarIdCoberturaEspecial"))) {
            r.setValor("enviarIdCoberturaEspecial",
                       StringUtil.getValor(xml, "enviarIdCoberturaEspecial"));
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "enviarSaudeOcupacional"))) {
            r.setValor("enviarSaudeOcupacional",
                       StringUtil.getValor(xml, "enviarSaudeOcupacional"));
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "naoEnviarCpfCnpjPrestadorMedicoSolicitante"))) {
            r.setValor("naoEnviarCpfCnpjPrestadorMedicoSolicitante",
                       StringUtil.getValor(xml, "naoEnviarCpfCnpjPrestadorMedicoSolicitante"));
        } 
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "enviarCodigoPrestadorPadraoMedicoSolicitante"))) {
            r.setValor("enviarCodigoPrestadorPadraoMedicoSolicitante",
                       StringUtil.getBoolean(xml, "enviarCodigoPrestadorPadraoMedicoSolicitante"));
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "enviarHorarioProcedimentos"))) {
            r.setValor("enviarHorarioProcedimentos",
                       StringUtil.getBoolean(xml, "enviarHorarioProcedimentos"));
        }
        return r;
    }


    /**
     * Serializes the Registro back into the configuration XML that parseXMLConfiguracao reads.
     * Flags are written as True/False, except guiaAutomatica as 1/0 to match the parser. The
     * regime, special-coverage and occupational-health keys are written only from 4.00.00 on.
     * con_codigo is not written.
     */
    private String registroToXML(Registro r) {
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir("faturamentoEletronico");
        xml.escrever("protocolo", getNomeProtocolo());
        xml.escrever("codigoPrestadorNaOperadora",
                     r.getValor("codigoPrestadorNaOperadora").toString());
        xml.escrever("cnpjPrestadorNaOperadora",
                     r.getValor("cnpjPrestadorNaOperadora").toString());
        xml.escrever("sequencialLote",
                     r.getValor("sequencialLote").toString());
        xml.escrever("registroANS", r.getValor("registroANS").toString());
        xml.escrever("convenioRegistroANS",
                     r.getValor("convenioRegistroANS").toString());
        xml.escrever("nomeArquivoTiss",
                     r.getValor("nomeArquivoTiss").toString());
        xml.escrever("guiaAutomatica",
                     r.getBoolean("guiaAutomatica") ? "1" : "0");
        xml.escrever("adicionarGuiaOperadora",
                     r.getBoolean("adicionarGuiaOperadora") ? "True" : "False");
        xml.escrever("adicionarCNPJOperadora",
                     r.getBoolean("adicionarCNPJOperadora") ? "True" : "False");
        xml.escrever("solicitarLote",
                     r.getBoolean("solicitarLote") ? "True" : "False");
        xml.escrever("repetirGuiaOperadora",
                     r.getBoolean("repetirGuiaOperadora") ? "True" : "False");
        xml.escrever("valorZeroGuiaPrincipal",
                     r.getBoolean("valorZeroGuiaPrincipal") ?
                     "True" : "False");
        xml.escrever("enviarCRM",
                     r.getBoolean("enviarCRM") ? "True" : "False");
        xml.escrever("enviarCID10SemMascara",
                     r.getBoolean("enviarCID10SemMascara") ?
                     "True" : "False");
        xml.escrever("ignorarCodigoFilial",
                     r.getBoolean("ignorarCodigoFilial") ?
                     "True" : "False");
        xml.escrever("ignorarMilissegundos",
                     r.getBoolean("ignorarMilissegundos") ? "True" : "False");
        xml.escrever("versaoArquivo",
                     r.getValor("versaoArquivo").toString());
        xml.escrever("ufExecutante",
                     r.getValor("ufExecutante").toString());

        xml.escrever("indicadorAcidente",
                     r.getValor("indicadorAcidente").toString());
        xml.escrever("tipoAtendimento",
                     r.getValor("tipoAtendimento").toString());

        xml.escrever("conselhoExecutante",
                     r.getValor("conselhoExecutante").toString());
        xml.escrever("nomeExecutante",
                     r.getValor("nomeExecutante").toString());

        xml.escrever("codigoExecutante",
                     r.getValor("codigoExecutante").toString());

        xml.escrever("tamanhoGuia",
                     r.getValor("tamanhoGuia").toString());
        // A missing encoding is written as ISO-8859-1's enum name, while the parser's default
        // stores the codificacao string.
        xml.escrever("codificacaoArquivo",
                     r.getValor("codificacaoArquivo") == null ? FaturamentoEletronico.CODIFICACAO.ISO_8859_1.toString() : r.getValor("codificacaoArquivo").toString());
        xml.escrever("limiteGuiasArquivo",
                     r.getValor("limiteGuiasArquivo").toString());

        xml.escrever("proibirGuiaRepetida",
                     r.getBoolean("proibirGuiaRepetida") ? "True" : "False");
        xml.escrever("tamanhoMinimoGuia",
                     r.getValor("tamanhoMinimoGuia").toString());

        xml.escrever("utilizarSADTInternado",
                     r.getBoolean("utilizarSADTInternado") ?
                     "True" : "False");
        xml.escrever("utilizarDataColeta",
                     r.getBoolean("utilizarDataColeta") ?
                     "True" : "False");
        xml.escrever("ignorarCodigoOperadoraMedico",
                     r.getBoolean("ignorarCodigoOperadoraMedico") ?
                     "True" : "False");
        xml.escrever("utilizarGuiaComoAutorizacao",
                     r.getBoolean("utilizarGuiaComoAutorizacao") ?
                     "True" : "False");
        xml.escrever("limparCaracteresGuia",
                     r.getBoolean("limparCaracteresGuia") ?
                     "True" : "False");
        xml.escrever("naoUtilizarCNPJPrestador",
                     r.getBoolean("naoUtilizarCNPJPrestador") ?
                     "True" : "False");
        xml.escrever("enviarReducaoAcrescimo",
                     r.getBoolean("enviarReducaoAcrescimo") ?
                     "True" : "False");
        xml.escrever("removerPontoCBO",
                     r.getBoolean("removerPontoCBO") ?
                     "True" : "False");
        xml.escrever("cbosPadrao",
                     r.getValor("cbosPadrao").toString());
        xml.escrever("cartaoSUS",
                     r.getValor("cartaoSUS").toString());
        xml.escrever("grauParticipacaoExecutante",
                     r.getValor("grauParticipacaoExecutante").toString());
        xml.escrever("utilizarCpfCnpjPadrao",
                     r.getBoolean("utilizarCpfCnpjPadrao") ?
                     "True" : "False");
        xml.escrever("cpfCnpj",
                     r.getValor("cpfCnpj").toString());
        xml.escrever("naoUtilizarGrauParticipacao",
                     r.getBoolean("naoUtilizarGrauParticipacao") ?
                     "True" : "False");
        xml.escrever("assinarArquivoEletronico",
                     r.getBoolean("assinarArquivoEletronico") ?
                     "True" : "False");
        xml.escrever("enviarCaracteresMatricula",
                     r.getBoolean("enviarCaracteresMatricula") ?
                     "True" : "False");
        xml.escrever("naoInformaTecnicaUtilizada",
                     r.getBoolean("naoInformaTecnicaUtilizada") ?
                     "True" : "False");
        xml.escrever("naoUtilizaViaAcesso",
                     r.getBoolean("naoUtilizaViaAcesso") ?
                     "True" : "False");
        // viaDeAcesso is written empty when unset, and an empty element is skipped again by the
        // parser, so the value stays unset after a round trip.
        xml.escrever("viaDeAcesso", r.getValor("viaDeAcesso") != null ? r.getValor("viaDeAcesso").toString() : "");
        xml.escrever("enviarIndicacaoClinica",
                     r.getBoolean("enviarIndicacaoClinica") ?
                     "True" : "False");
        xml.escrever("ignorarCodigoExameAgrupamentoProcedimentos",
                     r.getBoolean("ignorarCodigoExameAgrupamentoProcedimentos") ?
                     "True" : "False");
        if (!Funcoes.textoVazio(r.getString("naoEnviarCpfCnpjPrestadorMedicoSolicitante"))) {
            xml.escrever("naoEnviarCpfCnpjPrestadorMedicoSolicitante",
                         r.getString("naoEnviarCpfCnpjPrestadorMedicoSolicitante"));
        }
        if (!Funcoes.textoVazio(r.getString("enviarCodigoPrestadorPadraoMedicoSolicitante"))) {
            xml.escrever("enviarCodigoPrestadorPadraoMedicoSolicitante",
                         r.getBoolean("enviarCodigoPrestadorPadraoMedicoSolicitante") ?
                         "True" : "False");
        }
        VersaoTiss versaoTiss = VersaoTiss.getVersaoPorDescricao(r.getString("versaoArquivo"));
        if (versaoTiss.isVersaoMaior(VersaoTiss.V_4_00_00)) {
            xml.escrever("regimeAtendimento",
                         r.getString("regimeAtendimento"));
            xml.escrever("enviarIdCoberturaEspecial",
                         r.getString("enviarIdCoberturaEspecial"));
            xml.escrever("enviarSaudeOcupacional",
                         r.getString("enviarSaudeOcupacional"));
        }
        if (!Funcoes.textoVazio(r.getString("enviarHorarioProcedimentos"))) {
            xml.escrever("enviarHorarioProcedimentos",
                         r.getBoolean("enviarHorarioProcedimentos") ?
                         "True" : "False");
        }
        // A failure while closing the root element is only printed, and the XML built so far is
        // still returned.
        try {
            xml.fechar("faturamentoEletronico");
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
        }
        return xml.getXML();
    }

    
    // Replaces every '&' with the letter 'e'
    private String trocaCaracteres(String texto) {
        StringBuilder retorno = new StringBuilder("");
        for (char c : texto.toCharArray()) {
            if (c == '&') {
                retorno.append("e");
            } else {
                retorno.append(c);
            }
        }
        return retorno.toString();
    }


    @Override
    public boolean solicitarDiretorioNoInicio() {
        return false;
    }


	@Override
	public String[] situacoesPermitidasExame(String xml) {
		return null;
	}


	@Override
	public boolean validarCasasDecimais() {
		return true;
	}


	@Override
	public String getCodificacaoArquivo() {
		// Without a configuration the encoding is ISO-8859-1, the same default
		// parseXMLConfiguracao applies.
		if (config != null)
			return FaturamentoEletronico.CODIFICACAO.getCodificacao(
					config.getValor("codificacaoArquivo").toString()).codificacao;
		else
			return FaturamentoEletronico.CODIFICACAO.ISO_8859_1.codificacao;
	}


	// Lista que ignora requisicoes ja adicionadas
	private class GuiasRepetidas extends ArrayList<DadosFaturamento> {

		/**
		 * Duplicates are found with contains, which relies on DadosFaturamento.equals. A
		 * requisition with several exams on the same guide is therefore listed once for that
		 * guide.
		 */
		@Override
		public boolean add(DadosFaturamento e) {
			if (!this.contains(e)) {
				return super.add(e);
			}
			return false;
		}

	}


	@Override
	public void verificaErrosFatura(
			ArrayList<DadosFaturamento> requisicoes,
			Registro configuracaoConvenio) {
		// Revalidates every requisition marked for billing and records problems on it. Earlier
		// problems are cleared first, so repeated runs do not pile them up. Validation also
		// assigns automatic guide numbers to exams that have none. Guides are collected per
		// requisition so that, with proibirGuiaRepetida, requisitions sharing a guide get
		// GUIA_REPETIDA naming each other.
		DadosFaturamento requisicaoFaturada;
		HashMap<String, ArrayList<DadosFaturamento>> listaGuiasRepetidas = new HashMap<String, ArrayList<DadosFaturamento>>();

		if (requisicoes != null && requisicoes.size() > 0
				&& configuracaoConvenio != null) {
			for (int k = 0; k < requisicoes.size(); k++) {
				requisicaoFaturada = requisicoes.get(k);
				if (requisicaoFaturada == null) {
					continue;
				}

				requisicaoFaturada.clearProblemas();
				if (!requisicaoFaturada.getFaturar()) {
					continue;
				}

				StringBuilder msg = new StringBuilder();

				// The minimum size and the version are read again for each requisition. A
				// non-numeric tamanhoMinimoGuia throws NumberFormatException out of the method.
				int tamanhoMinimoGuia = Integer
						.parseInt(configuracaoConvenio
								.getString("tamanhoMinimoGuia"));

				VersaoTiss versaoTiss = VersaoTiss
						.getVersaoPorDescricao(configuracaoConvenio
								.getString("versaoArquivo"));
				boolean versaoAcima30001 = versaoTiss
						.isVersaoMaior(VersaoTiss.V_3_00_01);

				// From 3.00.01 on, a problem is raised when no CNPJ is configured and the branch
				// CNPJ is empty or invalid. Before that, adicionarCNPJOperadora demands a valid
				// branch CNPJ, and otherwise either a configured CNPJ or a provider code is
				// enough.
				if (versaoAcima30001) {
					if (Funcoes.textoVazio(StringUtil.limpaString(
							configuracaoConvenio.getValor(
									"cnpjPrestadorNaOperadora").toString(),
							new String[] { ",", ".", "/", "-" }))
							&& (Funcoes.textoVazio(requisicaoFaturada
									.getCnpjFilial())
							|| !ValidaDoc.checkDoc(
									requisicaoFaturada.getCnpjFilial(),
									ValidaDoc.CNPJ))) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.CNPJ_CODIGO_PRESTADOR_OPERADORA,
								null, null));
					}
				} else {
					if (configuracaoConvenio.getBoolean("adicionarCNPJOperadora")) {
						if (Funcoes.textoVazio(requisicaoFaturada.getCnpjFilial())
								|| !ValidaDoc.checkDoc(
										requisicaoFaturada.getCnpjFilial(),
										ValidaDoc.CNPJ)) {
							requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.CNPJ_CODIGO_PRESTADOR_OPERADORA,
									null, null));
						}
					} else {
						if (Funcoes.textoVazio(StringUtil.limpaString(
								configuracaoConvenio.getValor(
										"cnpjPrestadorNaOperadora").toString(),
								new String[] { ",", ".", "/", "-" }))
								&& Funcoes.textoVazio(configuracaoConvenio
										.getValor("codigoPrestadorNaOperadora")
										.toString())) {
							requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.CNPJ_CODIGO_PRESTADOR_OPERADORA,
									null, null));
						}
					}
				}
				if (Funcoes.textoVazio((configuracaoConvenio.getValor(
						"convenioRegistroANS").toString()))) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.DESTINO, null, null));
				}
				if (Funcoes.textoVazio(configuracaoConvenio.getValor(
						"registroANS").toString())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.IDENTIFICACAO_FONTE_PAGADORA,
							null, null));
				}

				// The minimum length is checked once per run of consecutive exams with the same
				// guide. With minimum 6 and guides "123", "123", "45678", one problem is raised
				// for "123" and one for "45678".
				String guiaAnterior = null;
				for (int i = 0; i < requisicaoFaturada.getExamesCount(); i++) {
					DadosExameFaturamento exame = requisicaoFaturada
							.getExame(i);

					if (!exame.getFaturar()) {
						continue;
					}

					StringBuilder nomeExame = new StringBuilder();
					nomeExame.append("\"" + exame.getNomeExame() + "\".");

					exame.getCodigoExame();

					// guia: gerada automaticamente ou obrigatoria
					String codigoGuia = exame.getCodigoGuia();
					// An exam without a guide gets the same automatic number criarLoteGuias would
					// generate, and it is stored on the exam here. Without guiaAutomatica the exam
					// is flagged instead.
					if (codigoGuia == null || Funcoes.textoVazio(codigoGuia)) {
						if (configuracaoConvenio.getBoolean("guiaAutomatica")) {
							if (configuracaoConvenio.getBoolean("ignorarCodigoFilial")) {
								codigoGuia = Funcoes.preencheZero(
										requisicaoFaturada.getRequisicao(), 8);
							} else {
								codigoGuia = Funcoes.preencheZero(
										requisicaoFaturada.getCodigoFilial(), 2)
										+ Funcoes.preencheZero(
												requisicaoFaturada.getRequisicao(), 8);
							}
							exame.setDeveGuia(false);
							exame.setCodigoGuia(codigoGuia);
						} else {
							requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.NUMERO_GUIA_PRESTADOR,
									nomeExame.toString(), exame));
						}
					}

					// data da guia
					if (exame.getDataGuia() == null) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.DATA_EMISSAO_GUIA,
								nomeExame.toString(), exame));
					}

					// codigoAMB
					if ((exame.getCodigoAMB() == null)
							|| (Funcoes.textoVazio(exame.getCodigoAMB()))) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.PROCEDIMENTO_AMB, nomeExame
										.toString(), exame));
					}

					// dataExame
					if (exame.getDataExame() == null) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.PROCEDIMENTO_DATA, nomeExame
										.toString(), exame));
					}

					// valor total do exame
					if (exame.getValorTotalExame() == null) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.VALOR_SERVICO_EXECUTADO,
								nomeExame.toString(), exame));
					}

					// From 3.00.01 on, an exam with an authorization code must also carry its
					// date, because criarLoteGuias writes no authorization fields without one.
					if (versaoAcima30001
							&& !Funcoes.textoVazio(exame.getCodigoAutorizacao())
							&& (exame.getDataAutorizacao() == null)) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.DATA_AUTORIZACAO_NAO_INFORMADA,
								nomeExame.toString(), exame));						
					}

					// codigoTabela
					if ((requisicaoFaturada.getTipoTabela() == null)
							|| (requisicaoFaturada.getTipoTabela().equals(
									TabelaANS.TiposTabela.Tipo_NAO_CONFIGURADO))) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.PROCEDIMENTO_TABELA,
								nomeExame.toString(), exame));
					}
					// numero da guia do prestador
					if (exame.getCodigoGuia() != null
							&& !Funcoes.textoVazio(exame.getCodigoGuia())) {
						String guia = exame.getCodigoGuia();
						if (tamanhoMinimoGuia > 0
								&& !guia.equalsIgnoreCase(guiaAnterior)) {
							guiaAnterior = guia;
							if (guia.length() < tamanhoMinimoGuia) {
								requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
										ErrosFaturamento.GUIA_TAMANHO_MINIMO,
										" - Tam. m\u00ednimo = "
												+ tamanhoMinimoGuia + ".", exame));
							}
						}

						// Maps each guide to the requisitions using it. GuiasRepetidas keeps a
						// requisition from appearing twice under the same guide.
						if (listaGuiasRepetidas.containsKey(guia)) {
							ArrayList<DadosFaturamento> lista = listaGuiasRepetidas
									.get(guia);
							lista.add(requisicaoFaturada);
						} else {
							ArrayList<DadosFaturamento> lista = new GuiasRepetidas();
							lista.add(requisicaoFaturada);
							listaGuiasRepetidas.put(guia, lista);

						}
					}
				}

				// matricula
				if (requisicaoFaturada.getMatricula() == null
						|| Funcoes.textoVazio(requisicaoFaturada.getMatricula())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.BENEFICIARIO_CARTEIRINHA, null,
							null));
				}

				// nome do paciente
				if (requisicaoFaturada.getNomePaciente() == null
						|| Funcoes.textoVazio(requisicaoFaturada
								.getNomePaciente())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.BENEFICIARIO_NOME_BENEFICIARIO,
							null, null));
				}

				// nome do plano
				if ((requisicaoFaturada.getNomePlano() == null || Funcoes
						.textoVazio(requisicaoFaturada.getNomePlano()))
						&& (requisicaoFaturada.getConvenioFantasia() == null || Funcoes
								.textoVazio(requisicaoFaturada
										.getConvenioFantasia()))) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.BENEFICIARIO_PLANO, null, null));
				}

				// solicitante
				boolean crmNaoInformado = false;
				if (Funcoes.textoVazio(requisicaoFaturada.getConselhoMedico())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.SOLICITANTE_CONSELHO, null, null));
					crmNaoInformado = true;
				}

				if (Funcoes.textoVazio(requisicaoFaturada.getCRMMedico())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.SOLICITANTE_NUMERO, null, null));
					crmNaoInformado = true;
				}

				if (Funcoes.textoVazio(requisicaoFaturada.getUFMedico())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.SOLICITANTE_UF, null, null));
					crmNaoInformado = true;
				}
				if (Funcoes.textoVazio(requisicaoFaturada.getNomeMedico())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.SOLICITANTE_NOME, null, null));
				}
				boolean checkUtilizarCpfCnpjPadrao = false;
				boolean enviarCodigoPrestadorPadraoParaMedicoSolicitante = false;

				// From 3.02.00 on, a requester with no operator code, no CRM sending and no CPF
				// can still be covered by the configured utilizarCpfCnpjPadrao or by the
				// default-provider flag. Those flags are read only in that case.
				if ((versaoTiss.isVersaoMaior(VersaoTiss.V_3_02_00))
						&& (Funcoes.textoVazio(requisicaoFaturada
								.getCodigoMedicoOperadora()))
						&& !configuracaoConvenio.getBoolean("enviarCRM")) {

					if ((requisicaoFaturada.getCpfMedico() == null || Funcoes
							.textoVazio(requisicaoFaturada.getCpfMedico()))) {
						checkUtilizarCpfCnpjPadrao = ((Boolean) configuracaoConvenio
								.getValor("utilizarCpfCnpjPadrao"))
								.booleanValue();

						if (!Funcoes
								.objectIsNull(configuracaoConvenio
										.getValor("enviarCodigoPrestadorPadraoMedicoSolicitante"))) {
							enviarCodigoPrestadorPadraoParaMedicoSolicitante = ((Boolean) configuracaoConvenio
									.getValor("enviarCodigoPrestadorPadraoMedicoSolicitante"))
									.booleanValue();
						}

					}
				}

				// From 3.05.00 either fallback avoids the problem. Between 3.00.01 and 3.05.00
				// only the default CPF/CNPJ does. Older versions complain only when the council
				// data is incomplete and neither an operator code nor a CPF covers it.
				if (versaoTiss.isVersaoMaior(VersaoTiss.V_3_00_01)) {
					if (versaoTiss.isVersaoMaior(VersaoTiss.V_3_05_00)) {
						if ((Funcoes.textoVazio(requisicaoFaturada
								.getCodigoMedicoOperadora()))
								&& !configuracaoConvenio.getBoolean("enviarCRM")
								&& ((requisicaoFaturada.getCpfMedico() == null || Funcoes
										.textoVazio(requisicaoFaturada
												.getCpfMedico())))
								&& !checkUtilizarCpfCnpjPadrao
								&& !enviarCodigoPrestadorPadraoParaMedicoSolicitante) {
							requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CPF,
									null, null));
						}
					} else {
						if ((Funcoes.textoVazio(requisicaoFaturada
								.getCodigoMedicoOperadora()))
								&& !configuracaoConvenio.getBoolean("enviarCRM")
								&& (((requisicaoFaturada.getCpfMedico() == null || Funcoes
										.textoVazio(requisicaoFaturada
												.getCpfMedico())))
										&& !checkUtilizarCpfCnpjPadrao)) {
							requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CPF,
									null, null));
						}
					}
				} else {
					if ((Funcoes.textoVazio(requisicaoFaturada
							.getCodigoMedicoOperadora()))
							&& configuracaoConvenio.getBoolean("enviarCRM")
							&& crmNaoInformado) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CRM,
								null, null));
					} else if ((requisicaoFaturada.getCpfMedico() == null || Funcoes
							.textoVazio(requisicaoFaturada.getCpfMedico()))
							&& crmNaoInformado) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CRM,
								null, null));
					}
				}

				// executante
				if (requisicaoFaturada.getRazaoSocialFilial() == null
						|| Funcoes.textoVazio(requisicaoFaturada
								.getRazaoSocialFilial())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.EXECUTANTE_NOME, null, null));
				}

				// CNES is required only for the five listed versions, from 3.00.01 to 3.02.02.
				if ((configuracaoConvenio.getString("versaoArquivo").equals(
						VersaoTiss.V_3_00_01.getDescricao())
						|| configuracaoConvenio.getString("versaoArquivo")
								.equals(VersaoTiss.V_3_01_00.getDescricao())
						|| configuracaoConvenio.getString("versaoArquivo")
								.equals(VersaoTiss.V_3_02_00.getDescricao())
						|| configuracaoConvenio.getString("versaoArquivo")
								.equals(VersaoTiss.V_3_02_01.getDescricao()) || configuracaoConvenio
						.getString("versaoArquivo").equals(
								VersaoTiss.V_3_02_02.getDescricao()))
						&& (((requisicaoFaturada.getCodigoCnesExecutante() == null) || (Funcoes
								.textoVazio(requisicaoFaturada
										.getCodigoCnesExecutante()))))) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.CNES_FILIAL_EXECUTANTE, null,
							null));
				}

				// valorTotal
				if (requisicaoFaturada.getValorTotal() == null) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.VALOR_TOTAL_GERAL, null, null));
				}
			}
		}

		// Guide "555" used by requisitions (1, 10) and (1, 20) gives requisition 10 the text
		// "(Fil.: 1, Req: 20)" and requisition 20 the text "(Fil.: 1, Req: 10)".
		if (configuracaoConvenio != null
				&& configuracaoConvenio.getValor("proibirGuiaRepetida") != null
				&& configuracaoConvenio.getBoolean("proibirGuiaRepetida")) {

			Set<String> guias = listaGuiasRepetidas.keySet();

			Iterator<String> it = guias.iterator();

			String guia;

			while (it.hasNext()) {
				guia = it.next();

				ArrayList<DadosFaturamento> lista = listaGuiasRepetidas
						.get(guia);

				if (lista.size() > 1) {
					for (int i = 0; i < lista.size(); i++) {
						DadosFaturamento requisicao = lista.get(i);

						if (requisicao != null) {
							StringBuilder buf = new StringBuilder();
							for (int j = 0; j < lista.size(); j++) {

								if (j != i) {
									if (buf.length() > 0) {
										buf.append(", ");
									}

									DadosFaturamento reqAux = lista.get(j);
									buf.append("(Fil.: ").append(
											reqAux.getCodigoFilial()).append(
											", Req: ").append(
											reqAux.getRequisicao()).append(")");
								}
							}
							requisicao.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.GUIA_REPETIDA, buf
											.toString(), null));
						}
					}
				}
			}
		}
	}

  @Override
  public void preencheValoresCampos(DadosFaturamento requisicao, Registro configuracaoEletronico, String guia) {
    // Copies requisition and configuration data into the static GuiaVirtual form fields for one
    // guide. Because the fields are static, any field not overwritten here keeps what the previous
    // guide left; codigoCnesExecutante in particular is filled from the branch only while still
    // null.
    GuiaVirtual.guia.setValor(guia);
    GuiaVirtual.registroAns.setValor(configuracaoEletronico.getValor("registroANS").toString());
    GuiaVirtual.registroAnsDestino.setValor(configuracaoEletronico.getValor("convenioRegistroANS").toString());
    if (requisicao.getGuiaPrincipal() != null) {
      GuiaVirtual.numeroGuiaPrincipal.setValor(requisicao.getGuiaPrincipal());
    }
    if (requisicao.getMatricula() != null) {
      GuiaVirtual.numeroCarteirinha.setValor(requisicao.getMatricula());
    }
    if (requisicao.getNomePlano() != null && !Funcoes.textoVazio(requisicao.getNomePlano())) {
      GuiaVirtual.plano.setValor(requisicao.getNomePlano());
    }
    else if (requisicao.getConvenioFantasia() != null) {
      GuiaVirtual.plano.setValor(requisicao.getConvenioFantasia());
    }
    if (requisicao.getValidadeCarteira() != null) {
      GuiaVirtual.validadeCarteirinha.setValor(Funcoes.formataData("dd/MM/yyyy", requisicao.getValidadeCarteira()));
    }
    if (requisicao.getNomePaciente() != null) {
      GuiaVirtual.nome.setValor(requisicao.getNomePaciente());
    }
    // The doctor's CPF takes precedence over the operator code as the requester identifier shown
    // on the form.
    if (requisicao.getCpfMedico() != null && !Funcoes.textoVazio(requisicao.getCpfMedico())) {
      GuiaVirtual.codigoOperadoraSolicitante.setValor(requisicao.getCpfMedico());
    }
    else if (requisicao.getCodigoMedicoOperadora() != null && !Funcoes.textoVazio(requisicao.getCodigoMedicoOperadora())) {
      GuiaVirtual.codigoOperadoraSolicitante.setValor(requisicao.getCodigoMedicoOperadora());
    }
    GuiaVirtual.nomeContratadoSolicitante.setValor(requisicao.getNomeMedico());
    GuiaVirtual.nomeProfissionalSolicitante.setValor(requisicao.getNomeMedico());
    GuiaVirtual.conselhoProfissionalSolicitante.setValor(requisicao.getConselhoMedico());
    GuiaVirtual.numeroConselhoProfissionalSolicitante.setValor(requisicao.getCRMMedico());
    GuiaVirtual.ufProfissionalSolicitante.setValor(requisicao.getUFMedico());
    if (requisicao.getXmlCbo() != null && !Funcoes.textoVazio(requisicao.getXmlCbo())) {
      String cbo = StringUtil.getValor(requisicao.getXmlCbo(), "cbo");
      if (cbo != null && !Funcoes.textoVazio(cbo)) {
        String codigo = StringUtil.getValor(cbo, "codigo");
        if (codigo != null && !Funcoes.textoVazio(codigo)) {
          GuiaVirtual.codigoCBOS.setValor(codigo);
        }
      }
    }
    // Date and time are joined as "dd/MM/yyyy HH:mm", the format getValoresPreenchidos later
    // extends with seconds.
    GuiaVirtual.dataHoraSolicitacao.setValor(Funcoes.formataData("dd/MM/yyyy", requisicao.getDataRequisicao()) + " "
                                             + Funcoes.formataData("HH:mm", requisicao.getHoraRequisicao()));
    GuiaVirtual.cid10.setValor(requisicao.getCid10());
    VersaoTiss versaoTiss = VersaoTiss.getVersaoPorDescricao(configuracaoEletronico.getString("versaoArquivo"));
    boolean versaoAcima30001 = versaoTiss.isVersaoMaior(VersaoTiss.V_3_00_01);
    // Código do Prestador na Operadora
    if (versaoAcima30001) {
      if (!Funcoes.textoVazio(StringUtil.limpaString(configuracaoEletronico.getValor("cnpjPrestadorNaOperadora").toString(),
                                                     new String[] { ",", ".", "/", "-" }))) {
        GuiaVirtual.codigoOperadoraExecutante.setValor(StringUtil.limpaString(configuracaoEletronico.getValor("cnpjPrestadorNaOperadora").toString(),
                                                                              new String[] { ",", ".", "/", "-" }));
      }
      else if (!Funcoes.textoVazio(requisicao.getCnpjFilial()) && ValidaDoc.checkDoc(requisicao.getCnpjFilial(), ValidaDoc.CNPJ)) {
        GuiaVirtual.codigoOperadoraExecutante.setValor(requisicao.getCnpjFilial());
      }
    }
    else {
      if (configuracaoEletronico.getBoolean("adicionarCNPJOperadora")) {
        if (!Funcoes.textoVazio(requisicao.getCnpjFilial()) && ValidaDoc.checkDoc(requisicao.getCnpjFilial(), ValidaDoc.CNPJ)) {
          GuiaVirtual.codigoOperadoraExecutante.setValor(requisicao.getCnpjFilial());
        }
      }
      else {
        if (!Funcoes.textoVazio(StringUtil.limpaString(configuracaoEletronico.getValor("cnpjPrestadorNaOperadora").toString(),
                                                       new String[] { ",", ".", "/", "-" }))
            && Funcoes.textoVazio(configuracaoEletronico.getValor("codigoPrestadorNaOperadora").toString())) {
          GuiaVirtual.codigoOperadoraExecutante.setValor(StringUtil.limpaString(configuracaoEletronico.getString("cnpjPrestadorNaOperadora").toString(),
                                                                                new String[] { ",", ".", "/", "-" }));
        }
        else if (Funcoes.textoVazio(StringUtil.limpaString(configuracaoEletronico.getValor("cnpjPrestadorNaOperadora").toString(),
                                                           new String[] { ",", ".", "/", "-" }))
                 && !Funcoes.textoVazio(configuracaoEletronico.getValor("codigoPrestadorNaOperadora").toString())) {
          GuiaVirtual.codigoOperadoraExecutante.setValor(StringUtil.limpaString(configuracaoEletronico.getString("codigoPrestadorNaOperadora").toString(),
                                                                                new String[] { ",", ".", "/", "-" }));
        }
      }
    }
    if (requisicao.getRazaoSocialFilial() != null) {
      GuiaVirtual.nomeContratadoExecutante.setValor(requisicao.getRazaoSocialFilial());
    }
    try {
      // Failing to load the branch is reported, and the address, CEP, city and IBGE fields then
      // keep their previous values.
      FilialBean filial = (FilialBean) new FilialService().get(String.valueOf(requisicao.getCodigoFilial()));
      if (filial != null) {
        String aux = "";
        // Address and complement are joined with no separator.
        if (filial.getEndereco() != null) {
          aux += filial.getEndereco();
        }
        if (filial.getComplemento() != null) {
          aux += filial.getComplemento();
        }
        GuiaVirtual.logradouroNumeroComplemento.setValor(aux);
        if (filial.getCep() != null) {
          GuiaVirtual.cep.setValor(filial.getCep());
        }
        if (GuiaVirtual.codigoCnesExecutante.getValor() == null && filial.getCnes() != null) {
          GuiaVirtual.codigoCnesExecutante.setValor(filial.getCnes());
        }
        if (filial.getCidade() != null) {
          if (filial.getCidade().getNome() != null) {
            GuiaVirtual.municipio.setValor(filial.getCidade().getNome());
          }
          if (filial.getCidade().getUf() != null) {
            GuiaVirtual.ufExecutante.setValor(filial.getCidade().getUf().toUpperCase());
          }
          if (filial.getCidade().getCodigoIbge() != null) {
            GuiaVirtual.codigoIbge.setValor(filial.getCidade().getCodigoIbge().toString());
          }
        }
      }
    }
    catch (Exception e) {
      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar dados da filial.\n"
                                                             + "Alguns dados não estarão disponíveis.\n" + e.getMessage(),
                                 e.getStackTrace());
    }
    // The form shows the same attendance and exit choice that utilizarSADTInternado produces in
    // older versions' XML.
    if (configuracaoEletronico.getBoolean("utilizarSADTInternado")) {
      GuiaVirtual.tipoAtendimento.setValor(GuiaVirtual.TipoAtendimento.SADT_INTERNADO);
      GuiaVirtual.tipoSaida.setValor(GuiaVirtual.TipoSaida.INTERNACAO);
    }
    else {
      GuiaVirtual.tipoAtendimento.setValor(GuiaVirtual.TipoAtendimento.EXAME);
      GuiaVirtual.tipoSaida.setValor(GuiaVirtual.TipoSaida.REFERENCIA);
    }
    // The procedure total is shown as plain toString, while the guide total goes through
    // formataDecimal.
    GuiaVirtual.totalProcedimento.setValor(requisicao.getValorTotal().toString());
    GuiaVirtual.totalGeralGuia.setValor(Funcoes.formataDecimal(requisicao.getValorTotal().doubleValue()));
  }


  @Override
  public void preencheValoresTabelas(DadosFaturamento requisicao, String guia) {
    // Rebuilds both procedure tables for the given guide. Exams with no guide appear under every
    // guide. With AMB grouping, exams sharing a code become one row accumulating names, quantity,
    // total and exam list, in first-seen order thanks to the LinkedHashMap.
    if (requisicao != null) {
      GuiaVirtual.procedimentos1.clear();
      GuiaVirtual.procedimentos2.clear();
      boolean isAgruparAmb = requisicao.getAgruparAmb();
      LinkedHashMap<String, Object> listaExames = new LinkedHashMap<>();
      for (int i = 0; i < requisicao.getExamesCount(); i++) {
        DadosExameFaturamento exame = requisicao.getExame(i);
        if (exame != null) {
          if (exame.getCodigoGuia() == null || Funcoes.textoVazio(exame.getCodigoGuia())
              || exame.getCodigoGuia().equalsIgnoreCase(guia)) {
            if (exame.getDataGuia() != null) {
              GuiaVirtual.dataEmissaoGuia.setValor(Funcoes.formataData("dd/MM/yyyy", exame.getDataGuia()));
            }
            if (isAgruparAmb) {
              Object obj = null;
              if ((obj = listaExames.get(exame.getCodigoAMB())) != null) {
                if (obj instanceof Object[]) {
                  Object[] linha = (Object[]) obj;
                  if (linha != null) {
                    // data, tabela, nome, quantidade, valor total, exames agrupados
                    linha[2] = linha[2] + ", " + exame.getNomeExame(); // nome
                    // Each grouped array is laid out as date, table, name, quantity, total, exams.
                    // A second exam under the same code adds its name after a comma, adds 1 to the
                    // quantity and adds its value to the total.
                    linha[3] = Integer.parseInt(linha[3].toString()) + 1; // qtde
                    linha[4] = (Double) linha[4] + exame.getValorTotalExame().doubleValue(); // total
                    linha[5] = ArraysUtil.concatenar((DadosExameFaturamento[]) linha[5],
                                                     new DadosExameFaturamento[] { exame });
                  }
                }
              }
              else {
                listaExames.put(exame.getCodigoAMB(),
                                new Object[] { exame.getDataExame(), requisicao.getTipoTabela(), exame.getNomeExame(), 1,
                                              exame.getValorTotalExame().doubleValue(), new DadosExameFaturamento[] { exame } });
              }
            }
            else {
              GuiaVirtual.procedimentos1.addLinha(new Object[] { requisicao.getTipoTabela(), exame.getCodigoAMB(),
                                                                 exame.getNomeExame(), 1, 1,
                                                                 new DadosExameFaturamento[] { exame } });
              GuiaVirtual.procedimentos2.addLinha(new Object[] { exame.getDataExame(), requisicao.getTipoTabela(),
                                                                 exame.getCodigoAMB(), exame.getNomeExame(), 1,
                                                                 Funcoes.formataDecimal(exame.getValorTotalExame().doubleValue()),
                                                                 Funcoes.formataDecimal(exame.getValorTotalExame().doubleValue()),
                                                                 new DadosExameFaturamento[] { exame } });
            }
            // The password and its dates come from the first exam in this guide that has an
            // authorization code, and are not replaced by later exams.
            if (GuiaVirtual.senha.getValor() == null && exame.getCodigoAutorizacao() != null
                && !Funcoes.textoVazio(exame.getCodigoAutorizacao())) {
              GuiaVirtual.senha.setValor(exame.getCodigoAutorizacao());
              if (exame.getDataAutorizacao() != null) {
                GuiaVirtual.dataAutorizacao.setValor(Funcoes.formataData("dd/MM/yyyy", exame.getDataAutorizacao()));
              }
              if (exame.getValidadeAutorizacao() != null) {
                GuiaVirtual.validadeSenha.setValor(Funcoes.formataData("dd/MM/yyyy", exame.getValidadeAutorizacao()));
              }
            }
          }
        }
      }
      if (isAgruparAmb && listaExames.size() > 0) {
        Set<String> ambs = listaExames.keySet();
        Iterator<String> itAmbs = ambs.iterator();
        while (itAmbs.hasNext()) {
          String amb = itAmbs.next().toString();
          Object[] linha = (Object[]) listaExames.get(amb);
          if (linha != null) {
            // valor unitário = valor total / quantidade
            GuiaVirtual.procedimentos1.addLinha(new Object[] { linha[1], amb, linha[2], linha[3], linha[3], linha[5] });
            // Exams of 10.00 and 15.00 under one code give quantity 2, unit 12.50 and total 25.00.
            GuiaVirtual.procedimentos2.addLinha(new Object[] { linha[0], linha[1], amb, linha[2], linha[3],
                                                               Funcoes.formataDecimal(((Double) linha[4]).doubleValue() / ((Integer) linha[3]).intValue()),
                                                               Funcoes.formataDecimal(((Double) linha[4]).doubleValue()),
                                                               linha[5] });
          }
        }
      }
    }
  }


  @Override
  public void getValoresPreenchidos(DadosFaturamento requisicao, ArrayList<DadosExameFaturamento> exames,
                                    Registro configuracaoEletronico) {
    // Reads the edited form back into the requisition, its exams and the configuration. Empty
    // fields become null, except the two ANS registrations, which become "".
    configuracaoEletronico.setValor("registroANS", GuiaVirtual.registroAns.getValor() == null ? "" : GuiaVirtual.registroAns.getValor().toString());
    configuracaoEletronico.setValor("convenioRegistroANS", GuiaVirtual.registroAnsDestino.getValor() == null ? ""
                                                                                                            : GuiaVirtual.registroAnsDestino.getValor().toString());
    requisicao.setGuiaPrincipal(GuiaVirtual.numeroGuiaPrincipal.getValor() == null ? null : GuiaVirtual.numeroGuiaPrincipal.getValor()
                                                                                                                           .toString());
    requisicao.setMatricula(GuiaVirtual.numeroCarteirinha.getValor() == null ? null : GuiaVirtual.numeroCarteirinha.getValor()
                                                                                                                    .toString());
    requisicao.setNomePlano(GuiaVirtual.plano.getValor() == null ? null : GuiaVirtual.plano.getValor().toString());
    requisicao.setValidadeCarteira(GuiaVirtual.validadeCarteirinha.getValor() == null ? null
                                                                                      : Funcoes.getData("dd/MM/yyyy",
                                                                                                        GuiaVirtual.validadeCarteirinha.getValor()
                                                                                                                                       .toString()));
    requisicao.setNomePaciente(GuiaVirtual.nome.getValor() == null ? null : GuiaVirtual.nome.getValor().toString());
    requisicao.setNomeMedico(GuiaVirtual.nomeContratadoSolicitante.getValor() == null ? null : GuiaVirtual.nomeContratadoSolicitante.getValor()
                                                                                                                                    .toString());
    requisicao.setConselhoMedico(GuiaVirtual.conselhoProfissionalSolicitante.getValor() == null ? null : GuiaVirtual.conselhoProfissionalSolicitante.getValor()
                                                                                                                                                       .toString());
    requisicao.setCRMMedico(GuiaVirtual.numeroConselhoProfissionalSolicitante.getValor() == null ? null : GuiaVirtual.numeroConselhoProfissionalSolicitante.getValor()
                                                                                                                                                           .toString());
    requisicao.setUFMedico(GuiaVirtual.ufProfissionalSolicitante.getValor() == null ? null : GuiaVirtual.ufProfissionalSolicitante.getValor()
                                                                                                                                  .toString());
    requisicao.setCid10(GuiaVirtual.cid10.getValor() == null ? null : GuiaVirtual.cid10.getValor().toString());
    requisicao.setRazaoSocialFilial(GuiaVirtual.nomeContratadoExecutante.getValor() == null ? null : GuiaVirtual.nomeContratadoExecutante.getValor()
                                                                                                                                         .toString());
    requisicao.setCodigoCnesExecutante(GuiaVirtual.codigoCnesExecutante.getValor() == null ? null : GuiaVirtual.codigoCnesExecutante.getValor()
                                                                                                                                     .toString());
    if (GuiaVirtual.codigoOperadoraSolicitante.getValor() != null) {
      String codigo = GuiaVirtual.codigoOperadoraSolicitante.getValor().toString();
      // A code that passes the CPF or CNPJ check is stored as the doctor's CPF. Anything else is
      // stored as the doctor's operator code.
      if (ValidaDoc.checkDoc(codigo, ValidaDoc.CPF) || ValidaDoc.checkDoc(codigo, ValidaDoc.CNPJ)) {
        requisicao.setCpfMedico(codigo);
      }
      else {
        requisicao.setCodigoMedicoOperadora(codigo);
      }
    }
    else {
      requisicao.setCodigoMedicoOperadora(null);
      requisicao.setCpfMedico(null);
    }
    // The CBO is saved as the same cbo/codigo/descricao XML the writers read from med_cbo. A code
    // unknown to CBOS leaves the previous XML in place.
    CBOS.CBO cbo = GuiaVirtual.codigoCBOS.getValor() == null ? null
                                                             : CBOS.getCBO(GuiaVirtual.codigoCBOS.getValor().toString());
    if (cbo != null) {
      StringBuilder buf = new StringBuilder();
      buf.append("<cbo>");
      buf.append("<codigo>").append(cbo.codigo).append("</codigo>");
      buf.append("<descricao>").append(cbo.descricao).append("</descricao>");
      buf.append("</cbo>");
      requisicao.setXmlCbo(buf.toString());
    }
    if (GuiaVirtual.dataHoraSolicitacao.getValor() != null) {
      // ":00" completes the seconds, so characters from index 11 onward are "HH:mm:ss", the form
      // Time.valueOf requires.
      String dataAux = GuiaVirtual.dataHoraSolicitacao.getValor().toString() + ":00";
      Date data = Funcoes.getData("dd/MM/yyyy HH:mm:ss", dataAux);
      requisicao.setDataRequisicao(data);
      requisicao.setHoraRequisicao(Time.valueOf(dataAux.substring(11)));
    }
    if (GuiaVirtual.codigoOperadoraExecutante.getValor() != null) {
      String codigo = GuiaVirtual.codigoOperadoraExecutante.getValor().toString();
      // With adicionarCNPJOperadora, a code passing the CNPJ check becomes the branch document.
      // Otherwise a CNPJ code is stored as cnpjPrestadorNaOperadora, and also as the branch
      // document when that is empty. Any other code is stored as codigoPrestadorNaOperadora. This
      // reverses the choice made at lines 77-106.
      if (configuracaoEletronico.getBoolean("adicionarCNPJOperadora") && ValidaDoc.checkDoc(codigo, ValidaDoc.CNPJ)) {
        requisicao.setCnpjFilial(codigo);
      }
      else
        if (ValidaDoc.checkDoc(codigo, ValidaDoc.CNPJ)) {
          configuracaoEletronico.setValor("cnpjPrestadorNaOperadora", codigo);
          if (Funcoes.textoVazio(limpaCNPJ(requisicao.getCnpjFilial()))) {
            requisicao.setCnpjFilial(codigo);
          }
        }
        else {
          configuracaoEletronico.setValor("codigoPrestadorNaOperadora", codigo);
        }
    }
    else {
      if (configuracaoEletronico.getBoolean("adicionarCNPJOperadora")) {
        requisicao.setCnpjFilial(null);
      }
      else {
        configuracaoEletronico.setValor("codigoPrestadorNaOperadora", "");
        configuracaoEletronico.setValor("cnpjPrestadorNaOperadora", "");
      }
    }
    // Every exam receives the form's guide. Dates and authorization values are copied only where
    // the exam has none. The requisition stops requiring a guide only when every exam received a
    // non-empty one.
    if (exames != null) {
      boolean todasGuiasPreenchidas = true;
      for (int i = 0; i < exames.size(); i++) {
        DadosExameFaturamento exame = exames.get(i);
        if (exame != null) {
          String guia = GuiaVirtual.guia.getValor() == null ? "" : GuiaVirtual.guia.getValor().toString();
          exame.setCodigoGuia(guia);
          if (!Funcoes.textoVazio(guia)) {
            exame.setDeveGuia(false);
          }
          else {
            todasGuiasPreenchidas = false;
          }
          if (exame.getDataGuia() == null || Funcoes.textoVazio(exame.getDataGuia().toString())) {
            exame.setDataGuia(GuiaVirtual.dataEmissaoGuia.getValor() == null ? null
                                                                             : Funcoes.getData("dd/MM/yyyy",
                                                                                               GuiaVirtual.dataEmissaoGuia.getValor()
                                                                                                                          .toString()));
          }
          if (Funcoes.textoVazio(exame.getCodigoAutorizacao())) {
            exame.setCodigoAutorizacao(GuiaVirtual.senha.getValor() == null ? null : GuiaVirtual.senha.getValor().toString());
          }
          if (exame.getDataAutorizacao() == null || Funcoes.textoVazio(exame.getDataAutorizacao().toString())) {
            exame.setDataAutorizacao(GuiaVirtual.dataAutorizacao.getValor() == null ? null
                                                                                    : Funcoes.getData("dd/MM/yyyy",
                                                                                                      GuiaVirtual.dataAutorizacao.getValor()
                                                                                                                                 .toString()));
          }
          if (exame.getValidadeAutorizacao() == null || Funcoes.textoVazio(exame.getValidadeAutorizacao().toString())) {
            exame.setValidadeAutorizacao(GuiaVirtual.validadeSenha.getValor() == null ? null
                                                                                      : Funcoes.getData("dd/MM/yyyy",
                                                                                                        GuiaVirtual.validadeSenha.getValor()
                                                                                                                                 .toString()));
          }
        }
      }
      if (todasGuiasPreenchidas) {
        requisicao.setDeveGuia(false);
      }
    }
  }


  @Override
  public ArrayList<GuiaVirtual.Campo> getCamposObrigatorios(final String versao) {
    // The basic fields are required for every version. The versions listed below add CNES and
    // authorization date, matching the checks in verificaErrosFatura.
    final ArrayList<GuiaVirtual.Campo> campos = new ArrayList<>();
    campos.add(GuiaVirtual.registroAns);
    campos.add(GuiaVirtual.dataEmissaoGuia);
    campos.add(GuiaVirtual.guia);
    campos.add(GuiaVirtual.numeroCarteirinha);
    campos.add(GuiaVirtual.plano);
    campos.add(GuiaVirtual.nome);
    campos.add(GuiaVirtual.codigoOperadoraSolicitante);
    campos.add(GuiaVirtual.nomeContratadoSolicitante);
    campos.add(GuiaVirtual.registroAnsDestino);
    campos.add(GuiaVirtual.conselhoProfissionalSolicitante);
    campos.add(GuiaVirtual.numeroConselhoProfissionalSolicitante);
    campos.add(GuiaVirtual.ufProfissionalSolicitante);
    campos.add(GuiaVirtual.caraterSolicitacao);
    campos.add(GuiaVirtual.codigoOperadoraExecutante);
    campos.add(GuiaVirtual.nomeContratadoExecutante);
    campos.add(GuiaVirtual.tipoAtendimento);
    campos.add(GuiaVirtual.tipoSaida);

    // these versions also require the executor's CNES code and the authorization date
    if (versao.equalsIgnoreCase(VersaoTiss.V_3_00_01.getDescricao()) || versao.equalsIgnoreCase(VersaoTiss.V_3_01_00.getDescricao()) || versao.equalsIgnoreCase(VersaoTiss.V_3_02_00.getDescricao()) || versao.equalsIgnoreCase(VersaoTiss.V_3_02_01.getDescricao()) || versao.equalsIgnoreCase(VersaoTiss.V_3_02_02.getDescricao())) {
      campos.add(GuiaVirtual.codigoCnesExecutante);
      campos.add(GuiaVirtual.dataAutorizacao);
    }

    return campos;
  }


  @Override
  public int[] getColunasObrigatoriasSolicitados() {
    // Column indexes matching the procedimentos1 rows built in preencheValoresTabelas: table,
    // code, name and the two quantity columns.
    return new int[] {
      0,
      1,
      2,
      3,
      4
    };
  }


  @Override
  public int[] getColunasObrigatoriasExecutados() {
    // Column indexes matching the procedimentos2 rows: date, table, code, name and quantity.
    return new int[] {
      0,
      1,
      2,
      3,
      4
    };
  }


  @Override
  public ArrayList<ErroCampo> getCamposIncorretos(final DadosFaturamento requisicao, String guia) {
    // Maps recorded problems to the form fields to highlight. NUMERO_GUIA_PRESTADOR is matched
    // before the guide filter, so it is listed for any guide. Other exam problems count only for
    // the guide shown. Returns null when nothing matched.
    final ArrayList<ErroCampo> lista = new ArrayList<>();
    DetalhamentoErroFaturamento erro;
    for (int i = 0; i < requisicao.getListaProblemas().size(); i++) {
      erro = requisicao.getListaProblemas().get(i);
      if (erro.getErro().getCodigoErro() == ErrosFaturamento.NUMERO_GUIA_PRESTADOR.getCodigoErro()) {
        lista.add(new ErroCampo(GuiaVirtual.guia, erro));
      }

      if (guia == null) {
        guia = "";
      }

      // A problem with no guide on an exam sets that exam's guide to "", so the filter below can
      // compare it with the guide shown.
      if ((erro.getGuia() == null) && erro.isExame()) {
        erro.getExame().setCodigoGuia("");
      }

      if ((!erro.isExame() || (erro.isExame() && erro.getGuia().trim().equalsIgnoreCase(guia.trim())))) {
        final int codigoErro = erro.getErro().getCodigoErro();

        if (codigoErro == ErrosFaturamento.BENEFICIARIO_CARTEIRINHA.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.numeroCarteirinha, erro));
        }
        else if (codigoErro == ErrosFaturamento.BENEFICIARIO_NOME_BENEFICIARIO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.nome, erro));
        }
        else if (codigoErro == ErrosFaturamento.BENEFICIARIO_PLANO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.plano, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CRM.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.codigoOperadoraSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.DATA_EMISSAO_GUIA.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.dataEmissaoGuia, erro));
        }
        else if (codigoErro == ErrosFaturamento.DESTINO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.registroAnsDestino, erro));
        }
        else if (codigoErro == ErrosFaturamento.CNPJ_CODIGO_PRESTADOR_OPERADORA.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.codigoOperadoraExecutante, erro));
        }
        else if (codigoErro == ErrosFaturamento.EXECUTANTE_NOME.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.nomeContratadoExecutante, erro));
        }
        else if (codigoErro == ErrosFaturamento.GUIA_REPETIDA.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.guia, erro));
        }
        else if (codigoErro == ErrosFaturamento.GUIA_TAMANHO_MINIMO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.guia, erro));
        }
        else if (codigoErro == ErrosFaturamento.IDENTIFICACAO_FONTE_PAGADORA.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.registroAns, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CRM.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.codigoOperadoraSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CPF.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.codigoOperadoraSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_CONSELHO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.conselhoProfissionalSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_NOME.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.nomeContratadoSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_NUMERO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.numeroConselhoProfissionalSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_UF.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.ufProfissionalSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.VALOR_SERVICO_EXECUTADO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.totalProcedimento, erro));
        }
        else if (codigoErro == ErrosFaturamento.VALOR_TOTAL_GERAL.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.totalGeralGuia, erro));
        }
        else if (codigoErro == ErrosFaturamento.CNES_FILIAL_EXECUTANTE.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.codigoCnesExecutante, erro));
        }
        else if (codigoErro == ErrosFaturamento.DATA_AUTORIZACAO_NAO_INFORMADA.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.dataAutorizacao, erro));
        }
      }
    }

    return lista.size() > 0 ? lista : null;
  }


  @Override
  public ArrayList<ErroExame> getColunasIncorretasSolicitados(final DadosFaturamento requisicao, final String guia) {
    // Maps procedure problems to procedimentos1 columns: tabela at 0, code at 1, quantity at 3 and
    // 4. Returns null when nothing matched.
    final ArrayList<ErroExame> lista = new ArrayList<>();

    DetalhamentoErroFaturamento erro;
    DadosExameFaturamento exame;
    for (int i = 0; i < requisicao.getListaProblemas().size(); i++) {
      erro = requisicao.getListaProblemas().get(i);
      if ((!erro.isExame() || (erro.isExame() && erro.getGuia().equalsIgnoreCase(guia)))) {
        final int codigoErro = erro.getErro().getCodigoErro();
        exame = erro.getExame();

        if (codigoErro == ErrosFaturamento.PROCEDIMENTO_AMB.getCodigoErro()) {
          lista.add(new ErroExame(exame, 1, erro));
        }
        else if (codigoErro == ErrosFaturamento.PROCEDIMENTO_QUANTIDADE.getCodigoErro()) {
          lista.add(new ErroExame(exame, 3, erro));
          lista.add(new ErroExame(exame, 4, erro));
        }
        else if (codigoErro == ErrosFaturamento.PROCEDIMENTO_TABELA.getCodigoErro()) {
          lista.add(new ErroExame(exame, 0, erro));
        }
      }
    }
    return lista.size() > 0 ? lista : null;
  }


  @Override
  public ArrayList<ErroExame> getColunasIncorretasExecutados(final DadosFaturamento requisicao, final String guia) {

    // Maps procedure problems to procedimentos2 columns: date at 0, tabela at 1, code at 2,
    // quantity at 4. Returns null when nothing matched.
    final ArrayList<ErroExame> lista = new ArrayList<>();

    DetalhamentoErroFaturamento erro;
    DadosExameFaturamento exame;
    for (int i = 0; i < requisicao.getListaProblemas().size(); i++) {
      erro = requisicao.getListaProblemas().get(i);
      if ((!erro.isExame() || (erro.isExame() && erro.getGuia().equalsIgnoreCase(guia)))) {
        final int codigoErro = erro.getErro().getCodigoErro();
        exame = erro.getExame();

        if (codigoErro == ErrosFaturamento.PROCEDIMENTO_AMB.getCodigoErro()) {
          lista.add(new ErroExame(exame, 2, erro));
        }
        else if (codigoErro == ErrosFaturamento.PROCEDIMENTO_DATA.getCodigoErro()) {
          lista.add(new ErroExame(exame, 0, erro));
        }
        else if (codigoErro == ErrosFaturamento.PROCEDIMENTO_QUANTIDADE.getCodigoErro()) {
          lista.add(new ErroExame(exame, 4, erro));
        }
        else if (codigoErro == ErrosFaturamento.PROCEDIMENTO_TABELA.getCodigoErro()) {
          lista.add(new ErroExame(exame, 1, erro));
        }
      }
    }
    return lista.size() > 0 ? lista : null;
  }


    /*
     * Saves the changes of an electronic billing request to the database.
     */
    @Override
    public boolean gravaAlteracoes(DadosFaturamento requisicao, String guia, Registro configuracao) {
        // Saves every edit in one unit: branch, convênio configuration, doctor and operator code,
        // requisition (regular or repasse columns), patient, CID-10 list, price table and each
        // exam. Conexao.arquivaSQL() runs after the last update, and any exception triggers
        // Conexao.anulaSQL(), a message naming the guide and a false result.
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();
        ResultSet rs = null;

        try {
            if (requisicao.getCodigoFilial() > 0) {

                buf.setLength(0);
                buf.append(" update filiais_postocoleta ");
                buf.append("    set fil_razaosocial = ").append((requisicao.getRazaoSocialFilial() == null ? "null " : "'" + StringUtil.textoDB(requisicao.getRazaoSocialFilial()) + "' ")); //String
                // textoSQL is textoDB applied to toString and keeps null as null. Callers test for
                // null first, so it is never placed between quotes.
                buf.append("       ,fil_cnpj = ").append((requisicao.getCnpjFilial() == null ? "null " : "'" + textoSQL(requisicao.getCnpjFilial()) + "' ")); //String
                buf.append("       ,fil_cnes = ").append((requisicao.getCodigoCnesExecutante() == null ? "null " : "'" + textoSQL(requisicao.getCodigoCnesExecutante()) + "' ")); //String
                buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
            }
            if (requisicao.getCodigoFilial() > 0 && requisicao.getCodigoConvenio() > 0) {
                buf.setLength(0);
                buf.append(" update convenios ");
                buf.append("    set con_faturaeletronica = '").append(textoSQL(registroToXML(configuracao))).append("' ");
                buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                buf.append("    and con_codigo = ").append(requisicao.getCodigoConvenio());
                Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
            }
            if (requisicao.getCodigoFilial() > 0 && requisicao.getCRMMedico() != null && !Funcoes.textoVazio(requisicao.getCRMMedico()) && requisicao.getConselhoMedico() != null && !Funcoes.textoVazio(requisicao.getConselhoMedico()) && requisicao.getUFMedico() != null && !Funcoes.textoVazio(requisicao.getUFMedico())) {
                buf.setLength(0);
                buf.append(" update medico ");
                buf.append("    set med_nome = ").append((requisicao.getNomeMedico() == null ? "null " : "'" + StringUtil.textoDB(requisicao.getNomeMedico()) + "' ")); //String
                buf.append("       ,med_cbo = ").append((requisicao.getXmlCbo() == null ? "null " : "'" + textoSQL(requisicao.getXmlCbo()) + "' ")); //String
                buf.append("       ,med_cpf = ").append((requisicao.getCpfMedico() == null ? "null " : "'" + textoSQL(requisicao.getCpfMedico()) + "' ")); //String
                buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                buf.append("    and med_crm = '").append(textoSQL(requisicao.getCRMMedico())).append("' "); //String
                buf.append("    and med_conselho = '").append(textoSQL(requisicao.getConselhoMedico())).append("' "); //String
                buf.append("    and med_uf = '").append(textoSQL(requisicao.getUFMedico())).append("' "); //String
                Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());

                if (requisicao.getCodigoMedicoOperadora() != null && !Funcoes.textoVazio(requisicao.getCodigoMedicoOperadora()) && requisicao.getCodigoConvenio() > 0) {
                    buf.setLength(0);
                    buf.append(" update medicoconveniotiss ");
                    buf.append("    set mec_codigooperadora = '").append(textoSQL(requisicao.getCodigoMedicoOperadora())).append("' "); //String
                    buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                    buf.append("    and med_crm = '").append(textoSQL(requisicao.getCRMMedico())).append("' "); //String
                    buf.append("    and med_conselho = '").append(textoSQL(requisicao.getConselhoMedico())).append("' "); //String
                    buf.append("    and med_uf = '").append(textoSQL(requisicao.getUFMedico())).append("' "); //String
                    buf.append("    and con_codigo = ").append(requisicao.getCodigoConvenio());
                    // Update-then-insert: when no medicoconveniotiss row matched, one is inserted
                    // with the same key and code.
                    if (Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString()) == 0) {
                        buf.setLength(0);
                        buf.append(" insert into medicoconveniotiss (");
                        buf.append("             fil_codigo ");
                        buf.append("            ,med_conselho ");
                        buf.append("            ,med_crm ");
                        buf.append("            ,med_uf ");
                        buf.append("            ,con_codigo ");
                        buf.append("            ,mec_codigooperadora) ");
                        buf.append("      values ( ");
                        buf.append("           ").append(requisicao.getCodigoFilial());
                        buf.append("           ,'").append(textoSQL(requisicao.getConselhoMedico())).append("' "); //String
                        buf.append("           ,'").append(textoSQL(requisicao.getCRMMedico())).append("' "); //String
                        buf.append("           ,'").append(textoSQL(requisicao.getUFMedico())).append("' "); //String
                        buf.append("           ,").append(requisicao.getCodigoConvenio());
                        buf.append("           ,'").append(textoSQL(requisicao.getCodigoMedicoOperadora())).append("') "); //String
                        Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
                    }
                }
            }
            if (requisicao.getCodigoFilial() > 0 && requisicao.getRequisicao() > 0) {
                buf.setLength(0);
                // For repasse requisitions the repasse columns receive the edits, and the guide
                // and guide date are taken from the first exam.
                if (!requisicao.getConvenioRepasse()) {
                    buf.append(" update requisicao ");
                    buf.append("    set req_guiaprincipal = ").append((requisicao.getGuiaPrincipal() == null ? "null " : "'" + textoSQL(requisicao.getGuiaPrincipal()) + "' ")); //String
                    buf.append("       ,req_matricula = ").append((requisicao.getMatricula() == null ? "null " : "'" + textoSQL(requisicao.getMatricula()) + "' ")); //String
                    buf.append("       ,req_data = ").append((requisicao.getDataRequisicao() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", requisicao.getDataRequisicao()) + "' ")); //Date
                    buf.append("       ,req_hora = ").append((requisicao.getHoraRequisicao() == null ? "null " : "'" + Funcoes.formataData("HH:mm", requisicao.getHoraRequisicao()) + "' ")); //Date
                    buf.append("       ,req_deveguia = ").append((requisicao.getDeveGuia() ? " true " : "false ")); //boolean
                    if (requisicao.getNomePlano() != null && !Funcoes.textoVazio(requisicao.getNomePlano())) {
                        buf.append("       ,req_nomeplano = ").append("'" + StringUtil.textoDB(requisicao.getNomePlano()) + "' "); //String
                    } else if (requisicao.getFantasiaConvenioPrincipal() != null) {
                        buf.append("       ,req_nomeplano = ").append("'" + StringUtil.textoDB(requisicao.getFantasiaConvenioPrincipal()) + "' "); //String
                    }
                    buf.append("       ,req_validadecarteira = ").append((requisicao.getValidadeCarteira() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", requisicao.getValidadeCarteira()) + "' ")); //DatetoString
                    buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                    buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                } else {
                    buf.append(" update requisicao ");
                    buf.append("    set req_guiaprincipalrepasse = ").append((requisicao.getGuiaPrincipal() == null ? "null " : "'" + textoSQL(requisicao.getGuiaPrincipal()) + "' ")); //String
                    buf.append("       ,req_matricularepasse = ").append((requisicao.getMatricula() == null ? "null " : "'" + textoSQL(requisicao.getMatricula()) + "' ")); //String
                    buf.append("       ,req_validadecarteirarepasse = ").append((requisicao.getValidadeCarteira() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", requisicao.getValidadeCarteira()) + "' ")); //DatetoString
                    buf.append("       ,req_guiarepasse = ").append((requisicao.getExame(0).getCodigoGuia() == null ? "null " : "'" + textoSQL(requisicao.getExame(0).getCodigoGuia()) + "' ")); //String
                    buf.append("       ,req_dataguia = ").append((requisicao.getExame(0).getDataGuia() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", requisicao.getExame(0).getDataGuia()) + "' ")); //DatetoString
                    buf.append("       ,req_deveguiarepasse = ").append((requisicao.getDeveGuia() ? " true " : "false ")); //boolean
                    if (requisicao.getNomePlano() != null && !Funcoes.textoVazio(requisicao.getNomePlano())) {
                        buf.append("       ,req_nomeplanorepasse = ").append("'" + StringUtil.textoDB(requisicao.getNomePlano()) + "' "); //String
                    } else if (requisicao.getConvenioFantasia() != null) {
                        buf.append("       ,req_nomeplanorepasse = ").append("'" + StringUtil.textoDB(requisicao.getConvenioFantasia()) + "' "); //String
                    }
                    buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                    buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                }
                Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
            }
            if (requisicao.getCodigoFilial() > 0 && requisicao.getCodigoPaciente() > 0) {
                buf.setLength(0);
                buf.append(" update paciente ");
                buf.append("    set pac_nome = '").append(StringUtil.textoDB(requisicao.getNomePaciente())).append("' "); //String
                buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                buf.append("    and pac_codigo = ").append(requisicao.getCodigoPaciente());
                Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
            }
            // The CID-10 list is synced to the comma-separated input. Stored {A01, B02} with input
            // "b02, C03" deletes A01, keeps B02 and inserts C03 stamped with the current login and
            // time.
            if (requisicao.getCid10() != null && !Funcoes.textoVazio(requisicao.getCid10())) {
                ArrayList cid10 = new ArrayList();
                StringTokenizer tokenizer = new StringTokenizer(requisicao.getCid10(), ",");
                while (tokenizer.hasMoreTokens()) {
                    cid10.add(tokenizer.nextToken().trim().toUpperCase());
                }
                buf.setLength(0);
                buf.append(" select c10_codigo as codigo ");
                buf.append("   from requisicaocid10 ");
                buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                buf.append("    and c10_codigo not in (");
                for (int i = 0; i < cid10.size(); i++) {
                    if (i > 0) {
                        buf.append(",");
                    }
                    buf.append("'").append(textoSQL(cid10.get(i))).append("'");
                }
                buf.append(") ");
                rs = Conexao.executeQuery(st, buf.toString());
                while (rs.next()) {
                    buf.setLength(0);
                    buf.append(" delete from requisicaocid10 ");
                    buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                    buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                    buf.append("    and c10_codigo = '").append(textoSQL(rs.getString("codigo"))).append("' "); //String
                    Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
                }
                for (int i = 0; i < cid10.size(); i++) {
                    buf.setLength(0);
                    buf.append(" select count(1) as qtde ");
                    buf.append("   from requisicaocid10 ");
                    buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                    buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                    buf.append("    and c10_codigo = '").append(textoSQL(cid10.get(i))).append("' "); //String
                    rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next() && rs.getInt("qtde") == 0) {
                        buf.setLength(0);
                        buf.append(" insert into requisicaocid10 (");
                        buf.append("             fil_codigo ");
                        buf.append("            ,req_codigo ");
                        buf.append("            ,c10_codigo ");
                        buf.append("            ,usr_codigo ");
                        buf.append("            ,rci_datahora) ");
                        buf.append("      values (");
                        buf.append("           ").append(requisicao.getCodigoFilial());
                        buf.append("           ,").append(requisicao.getRequisicao());
                        buf.append("           ,'").append(textoSQL(cid10.get(i))).append("' "); //String
                        buf.append("           ,'").append(textoSQL(Variaveis.login)).append("' "); //String
                        buf.append("           ,'").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("') "); //DatetoString
                        Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
                    }
                }
            }
            if (requisicao.getCodigoFilial() > 0 && requisicao.getCodigoTabelaPreco() > 0) {
                buf.setLength(0);
                buf.append(" update tabelaprecoexames ");
                buf.append("    set tpe_tabelaans = ").append((requisicao.getTipoTabela() == null ? "null " : "'" + textoSQL(requisicao.getTipoTabela().codigo) + "' ")); //String
                buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                buf.append("    and tpe_codigo = ").append(requisicao.getCodigoTabelaPreco());
                Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
            }

            // Automatic guide number for this requisition, built as in criarLoteGuias and
            // verificaErrosFatura.
            String codigoGuiaAux = null;
            if (configuracao.getBoolean("guiaAutomatica")) {
                if (configuracao.getBoolean("ignorarCodigoFilial")) {
                    codigoGuiaAux = Funcoes.preencheZero(requisicao.getRequisicao(), 8);
                } else {
                    codigoGuiaAux = Funcoes.preencheZero(requisicao.getCodigoFilial(), 2) + Funcoes.preencheZero(requisicao.getRequisicao(), 8);
                }
            }

            if (!requisicao.getConvenioRepasse()) {
                for (int i = 0; i < requisicao.getExamesCount(); i++) {
                    DadosExameFaturamento exame = requisicao.getExame(i);
                    buf.setLength(0);
                    buf.append(" update examerequisicao ");
                    buf.append("    set exr_validadeguia = ").append((exame.getValidadeGuia() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getValidadeGuia()) + "' ")); //DatetoString
                    // When the guide being saved equals the automatic number, exr_guia is set to
                    // null so the number is generated again instead of stored. Otherwise only an
                    // exam that is its own parent keeps its guide here; child exams keep theirs in
                    // the grouped table.
                    if (codigoGuiaAux != null && codigoGuiaAux.equalsIgnoreCase(guia)) {
                        buf.append("       ,exr_guia = null ");
                    } else {
                        buf.append("       ,exr_guia = ").append(((exame.getCodigoGuia() != null && exame.getExamePai().getCodigo().equals(exame.getCodigoExame())) ? "'" + textoSQL(exame.getCodigoGuia()) + "' " : "null ")); //String
                    }
                    buf.append("       ,exr_dataguia = ").append((exame.getDataGuia() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getDataGuia()) + "' ")); //DatetoString
                    buf.append("       ,exr_codautorizacao = ").append((exame.getCodigoAutorizacao() == null ? "null " : "'" + textoSQL(exame.getCodigoAutorizacao()) + "' ")); //String
                    buf.append("       ,exr_dataautorizacao = ").append((exame.getDataAutorizacao() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getDataAutorizacao()) + "' ")); //DatetoString
                    buf.append("       ,exr_datavalidadeautorizacao = ").append((exame.getValidadeAutorizacao() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getValidadeAutorizacao()) + "' ")); //DatetoString
                    // ANDing with the stored flag means this update can clear exr_deveguia but
                    // never set it again.
                    buf.append("       ,exr_deveguia = (exr_deveguia AND ").append(exame.getCodigoGuia() == null ? "true" : "false").append(") "); //boolean
                    buf.append("       ,exr_data = ").append((exame.getDataExame() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getDataExame()) + " " + Funcoes.formataHora(requisicao.getHoraRequisicao(), false) + "' ")); //DatetoString
                    buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                    buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                    // A child exam updates its parent's examerequisicao row and additionally its
                    // own examerequisicaoguiaagrupada row.
                    if (exame.getExamePai().getCodigo().equals(exame.getCodigoExame())) {
                        buf.append("    and exa_codigo = '").append(textoSQL(exame.getCodigoExame())).append("' "); //String
                        buf.append("    and mco_codigo = ").append(exame.getCodigoMaterial());
                    } else {
                        buf.append("    and exa_codigo = '").append(textoSQL(exame.getExamePai().getCodigo())).append("' "); //String
                        buf.append("    and mco_codigo = ").append(exame.getExamePai().getMaterial());
                    }
                    Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());

                    if (!exame.getExamePai().getCodigo().equals(exame.getCodigoExame())) {
                        buf.setLength(0);
                        buf.append(" update examerequisicaoguiaagrupada ");
                        buf.append("    set exg_validadeguia = ").append((exame.getValidadeGuia() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getValidadeGuia()) + "' ")); //DatetoString
                        buf.append("       ,exg_guia = ").append((exame.getCodigoGuia() == null ? "null " : "'" + textoSQL(exame.getCodigoGuia()) + "' ")); //String
                        buf.append("       ,exg_dataguia = ").append((exame.getDataGuia() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getDataGuia()) + "' ")); //DatetoString
                        buf.append("       ,exg_deveguia = (exg_deveguia AND ").append(exame.getCodigoGuia() == null ? "true" : "false").append(") "); //boolean
                        buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                        buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                        buf.append("    and exa_codigo = '").append(textoSQL(exame.getExamePai().getCodigo())).append("' "); //String
                        buf.append("    and mco_codigo = ").append(exame.getExamePai().getMaterial());
                        buf.append("    and exa_codfilho = '").append(textoSQL(exame.getCodigoExame())).append("' "); //String
                        buf.append("    and mco_codfilho = ").append(exame.getCodigoMaterial());
                        Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
                    }

                    buf.setLength(0);
                    // The edited AMB code goes to the methodology price row when prices are per
                    // methodology, otherwise to the regular price row for the exam, material and
                    // price table.
                    if (ParametrosGerais.getPrecoMetodologia()) {
                        buf.append(" update detalhetabelaprecometodologia ");
                        buf.append("    set dtm_codamb = ").append((exame.getCodigoAMB() == null ? "null " : "'" + textoSQL(exame.getCodigoAMB()) + "' ")); //String
                        buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                        buf.append("    and exa_codigo = '").append(textoSQL(exame.getCodigoExame())).append("' "); //String
                        buf.append("    and mco_codigo = ").append(exame.getCodigoMaterial());
                        buf.append("    and met_codigo = ").append(exame.getCodigoMetodologia());
                        buf.append("    and tpe_codigo = ").append(requisicao.getCodigoTabelaPreco());
                    } else {
                        buf.append(" update detalhetabelapreco ");
                        buf.append("    set dtp_codamb = ").append((exame.getCodigoAMB() == null ? "null " : "'" + textoSQL(exame.getCodigoAMB()) + "' ")); //String
                        buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                        buf.append("    and exa_codigo = '").append(textoSQL(exame.getCodigoExame())).append("' "); //String
                        buf.append("    and mco_codigo = ").append(exame.getCodigoMaterial());
                        buf.append("    and tpe_codigo = ").append(requisicao.getCodigoTabelaPreco());
                    }
                    Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
                }
            }
            Conexao.arquivaSQL();
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (Exception e2) {
            }
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar dados da guia: \"" + guia + "\".\n" + e.getMessage(), e.getStackTrace());
            return false;
        } finally {
            if (st != null) {
                Conexao.fecharStatement(st);
            }
        }

        return true;
    }


    /**
     * Null-preserving wrapper around StringUtil.textoDB for any object. It is applied to every
     * quoted value in gravaAlteracoes except names and plan, which call textoDB directly.
     */
    private static String textoSQL(Object valor) {
        return valor == null ? null : StringUtil.textoDB(valor.toString());
    }


    @Override
    public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes,
            DadosFaturamento requisicao, DadosFaturamento requisicaoModificada,
            Registro configuracaoEletronico,
            Registro configuracaoEletronicoModificada) {

        // Copies every configuration key from the modified configuration. cnpjPrestadorNaOperadora
        // is the exception: it is copied only when adicionarCNPJOperadora is off and the new value
        // fails the CNPJ check. Keys that exist only in the modified configuration are ignored.
        if (requisicoes == null || requisicao == null || requisicaoModificada == null
                || configuracaoEletronico == null || configuracaoEletronicoModificada == null) {
            return;
        }

        Set<String> al = configuracaoEletronico.getKeySet();
        Iterator<String> it = al.iterator();

        while (it.hasNext()) {
            String chave = it.next();
            Object valor = configuracaoEletronicoModificada.getValor(chave);

            if (chave.equalsIgnoreCase("cnpjPrestadorNaOperadora")) {
                if (!configuracaoEletronico.getBoolean("adicionarCNPJOperadora")) {
                    if (!ValidaDoc.checkDoc(valor.toString(), ValidaDoc.CNPJ)) {
                        configuracaoEletronico.setValor(chave, valor);
                    }
                }
            } else {
                configuracaoEletronico.setValor(chave, valor);
            }
        }

        // Pushes the edit to the other requisitions in the list that share patient, doctor (CRM,
        // council and UF), branch or convênio, matched against the unedited requisicao. AMB codes
        // are copied for the same exam and material when convênio and price table also match.
        for (int i = 0; i < requisicoes.size(); i++) {
            DadosFaturamento requisicaoAux = requisicoes.get(i);

            if (requisicaoAux != requisicaoModificada) {
                if (requisicao.getCodigoPaciente() == requisicaoAux.getCodigoPaciente()) {
                    requisicaoAux.setNomePaciente(requisicaoModificada.getNomePaciente());
                }

                if (requisicao.getCRMMedico().equalsIgnoreCase(requisicaoAux.getCRMMedico())
                        && requisicao.getConselhoMedico().equalsIgnoreCase(requisicaoAux.getConselhoMedico())
                        && requisicao.getUFMedico().equalsIgnoreCase(requisicaoAux.getUFMedico())) {
                    requisicaoAux.setNomeMedico(requisicaoModificada.getNomeMedico());
                    requisicaoAux.setConselhoMedico(requisicaoModificada.getConselhoMedico());
                    requisicaoAux.setCRMMedico(requisicaoModificada.getCRMMedico());
                    requisicaoAux.setUFMedico(requisicaoModificada.getUFMedico());
                    requisicaoAux.setCpfMedico(requisicaoModificada.getCpfMedico());
                    requisicaoAux.setCodigoMedicoOperadora(requisicaoModificada.getCodigoMedicoOperadora());
                    requisicaoAux.setXmlCbo(requisicaoModificada.getXmlCbo());
                }

                if (requisicao.getCodigoFilial() == requisicaoAux.getCodigoFilial()) {
                    requisicaoAux.setRazaoSocialFilial(requisicaoModificada.getRazaoSocialFilial());
                    requisicaoAux.setCnpjFilial(requisicaoModificada.getCnpjFilial());
                    requisicaoAux.setCodigoCnesExecutante(requisicaoModificada.getCodigoCnesExecutante());
                }

                if (requisicao.getCodigoConvenio() == requisicaoAux.getCodigoConvenio()) {
                    requisicaoAux.setTipoTabela(requisicaoModificada.getTipoTabela());
                }

                for (int j = 0; j < requisicaoAux.getExamesCount(); j++) {
                    DadosExameFaturamento exame = requisicaoAux.getExame(j);

                    if (exame != null) {
                        for (int k = 0; k < requisicaoModificada.getExamesCount(); k++) {
                            DadosExameFaturamento exameModificado = requisicaoModificada.getExame(k);

                            if (exameModificado.getCodigoExame().equalsIgnoreCase(exame.getCodigoExame())
                                    && exameModificado.getCodigoMaterial() == exame.getCodigoMaterial()) {
                                if (requisicao.getCodigoConvenio() == requisicaoAux.getCodigoConvenio()
                                        && requisicao.getCodigoTabelaPreco() == requisicaoAux.getCodigoTabelaPreco()) {
                                    exame.setCodigoAMB(exameModificado.getCodigoAMB());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Removes , . / - so that CNPJ checks and comparisons work on digits only.
     */
    private String limpaCNPJ(String cnpj) {
        return StringUtil.limpaString(cnpj, new String[]{",", ".", "/", "-"});
    }


    @Override
    public Object[] getListaDadosAdicionais() {
        return null;
    }


    @Override
    public void setListaDadosAdicionais(Object[] listaDadosAdicionais) {
    }


    @Override
    public ArrayList<AbstractFaturamentoEletronico.ErroCampoBPA> getCamposIncorretosBPA(DadosFaturamento requisicao, String guia) {
        return null;
    }


    @Override
    public ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA() {
        return null;
    }
}
