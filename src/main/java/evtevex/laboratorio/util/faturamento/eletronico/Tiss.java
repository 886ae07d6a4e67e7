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

public class Tiss extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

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
  private String FORMATO_TIMESTAMP  = "yyyy-MM-dd'T'HH:mm:ss.S";
  private String FORMATO_HORA       = "HH:mm:ss.S";

  Registro config = null;

  private String hashCalculado = "";
  private int sequencialItem   = 0;
  private Integer segundos     = 1;
  private Integer minutos      = 0;
  private Integer hora         = 0;
  private Integer codRequisicao= 0;

  public static final String TIPO_ATENDIMENTO_USAR_SITUACAO = "Utilizar tipo de atendimento da situação";
  
  public static final String VERSAO_ARQUIVO = "versaoArquivo";
  
  public static final String VIA_ACESSO_UNICA = "Única";
  public static final String VIA_ACESSO_MESMA_VIA = "Mesma Vía";
  public static final String VIA_ACESSO_DIFERENTES_VIAS = "Diferentes vías";
  
  public static String getNomeProtocolo() {
    return "TISS";
  }

  public static String getExtensaoArquivo() {
    return "xml";
  }

  @Override
  public String configurar(JFrame parent, String xml) {
    String retorno = xml;
    ConfigurarTiss conf = new ConfigurarTiss(parent);

    conf.setXML(xml);
    conf.setVisible(true);
    // config is replaced only when the dialog is confirmed; otherwise the incoming XML is returned
    // unchanged.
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
      buf.append("select a.con_codigo, b.con_faturaeletronica, b.con_ordemfatura ");
      buf.append("from fatura a ");
      buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
      buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
      buf.append(" and a.fat_codigo = ").append(codigoFatura);
      buf.append(" and a.fat_datacancelamento is null ");         
      ResultSet rs = Conexao.executeQuery(st, buf);
      String ordemFatura = null;
      // If the invoice is missing or cancelled, config keeps whatever it held before this call.
      if (rs.next()) {
        config = parseXMLConfiguracao(rs.getString("con_faturaeletronica"));
        config.setValor("con_codigo", rs.getString("con_codigo"));
        ordemFatura = rs.getString("con_ordemfatura");          
      }
      if (config != null) {
        retorno = gerarArquivo(owner, st, codigoFatura, codigoConvenio, ordemFatura);
        buf.delete(0, buf.length());
        // Writing config back persists the advanced lot number and any raised version for the next
        // generation.
        buf.append("update convenios set con_faturaeletronica = '").append(StringUtil.textoDB(registroToXML(config))).append("' ");
        buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and con_codigo = ").append(config.getValor("con_codigo"));
        Conexao.execute(Variaveis.filialPadrao, st, buf);
        Conexao.arquivaSQL();
      }
    } catch (Exception ex) {
      // Rolling back must not hide the original error, so its own failure is swallowed.
      try {
        Conexao.anulaSQL();
      } catch (Exception e) {}
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Tiss (63)");
    } finally {
      Conexao.fecharStatement(st);
    }
    return retorno;
  }

  private ArrayList<ArquivoFaturamentoEletronico> gerarArquivo(Object parent, Statement st, int codigoFatura, String codigoConvenio, String ordemFatura) throws Exception {
    if (config == null) {
      throw new Exception("XML de configuração não informado");
    }
    // A 3.00.01 configuration is raised to 3.01.00 before anything is written, and criarArquivo
    // saves the raised value back to the agreement.
    if (config.getValor(VERSAO_ARQUIVO).toString().equals(VersaoTiss.V_3_00_01.getDescricao())) {
      config.setValor(VERSAO_ARQUIVO, VersaoTiss.V_3_01_00.getDescricao());
    }
    // This changes the instance's timestamp and time formats for every later call on this object,
    // not just this one.
    if (config.getBoolean("ignorarMilissegundos")) {
      FORMATO_TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ss";
      FORMATO_HORA = "HH:mm:ss";
    }
    // The stored value must be an Integer, or this cast throws.
    int sequencial = (int) config.getValor("sequencialLote");
    String tagANS = getTagAns();
    ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<>();
    ArrayList<DadosTiss> listaRequisicoes = carregaRequisicoesFaturamento(st, codigoFatura, ordemFatura, tagANS);
    int posicao = 0;
    int contReq = 0;
    List<String> errosGeracao = new ArrayList<>();

    // Each pass of this loop builds one file; contReq and posicao carry across passes so the next
    // file resumes where the last one stopped.
    while (contReq < listaRequisicoes.size()) {
      StringBuilder hashArquivo = new StringBuilder();

      // When prompting, an entry that is not numeric keeps the previous number instead of
      // incrementing it. Otherwise each file gets the next number, so the first file uses the
      // stored value plus one.
      if (config.getBoolean("solicitarLote")) {
        String novoSequencial = Funcoes.showDigitacao(parent instanceof Window ? (Window) parent : null, "Sequencial", "Número sequencial do lote", "" + sequencial);
        if (Funcoes.isNumeric(novoSequencial)) {
          sequencial = Integer.parseInt(novoSequencial);
        }
      } else {
        sequencial++;
      }
      // The lot number is kept in config, which criarArquivo persists even when this method later
      // returns an empty list.
      config.setValor("sequencialLote", sequencial);

      // Header values passed through addHashPrincipal build the hash base for this file, so it is
      // cleared before each file.
      DadosTiss.clearHashPrincipal();
      StringBuilder xml = new StringBuilder();
      XMLStringBuilder xmlPrincipal = new XMLStringBuilder();
      escreveHeader(xmlPrincipal, tagANS);
      Map<String, String> atributos = new HashMap<>();
      atributos.put("xmlns:"+tagANS, "http://www.ans.gov.br/padroes/tiss/schemas");
      xmlPrincipal.abrir(tagANS+MENSAGEM_TISS, atributos);
      xmlPrincipal.abrir(tagANS+CABECALHO);
              // This flag picks both the wrapper elements and the guide element name (guiaSP-SADT
              // or guiaSP_SADT). The opening below must mirror the closing after the guide loop.
              boolean isVersaoAcima30001 = isVersaoAcima(VersaoTiss.V_3_00_01);
		escreveIdentificacao(tagANS, xmlPrincipal);
		escreveOrigem(tagANS, xmlPrincipal, isVersaoAcima30001);
		escreveDestino(tagANS, xmlPrincipal);              
                escreveIdentificaoSoftware(tagANS, xmlPrincipal);   
       
      xmlPrincipal.fechar(tagANS+CABECALHO);

      xmlPrincipal.abrir(tagANS+PRESTADOR_PARA_OPERADORA);
      xmlPrincipal.abrir(tagANS+LOTE_GUIAS);
      xmlPrincipal.escrever(tagANS+NUMERO_LOTE, DadosTiss.addHashPrincipal(config.getValor("sequencialLote").toString()));

      if (isVersaoAcima30001){
		  xmlPrincipal.abrir(tagANS+GUIAS_TISS);
      }else{
		  xmlPrincipal.abrir(tagANS+GUIAS);
		  xmlPrincipal.abrir(tagANS+GUIA_FATURAMENTO);
      }

      // The file hash covers the header values first, then each guide's hash in the order the
      // guides are written. Reordering either changes the epilogue hash.
      hashArquivo.append(DadosTiss.getHashPrincipal());

      int contador = 0;
      boolean arquivoCheio = false;
      // posicao is the index of the next guide within the current requisition. For example, with a
      // limit of 3 and a requisition holding 5 guides, the first file takes guides 0 to 2, and the
      // next file resumes at 3 and takes 3 and 4.
      while (contReq < listaRequisicoes.size()) {
        String xml2 = listaRequisicoes.get(contReq).linhaDados;
        // Guides are always extracted by the underscore name, whatever name they are written
        // under.
        String[] guias = StringUtil.getValores(xml2, tagANS+":guiaSP_SADT");
        if (!listaRequisicoes.get(contReq).erros.isEmpty()) {
          errosGeracao.addAll(listaRequisicoes.get(contReq).erros);
        }

        for (int i=posicao; i<guias.length; i++) {
          xmlPrincipal.escrever(tagANS+(isVersaoAcima30001 ? GUIA_SP_SADT : ":guiaSP_SADT"), guias[i]);
          String guia = StringUtil.getValor(guias[i], tagANS+":numeroGuiaPrestador");
          hashArquivo.append(listaRequisicoes.get(contReq).getHashGuia(guia));
          // The count is compared for equality after incrementing, so a limit of zero or less is
          // never reached and every guide goes into a single file.
          if (++contador == Integer.parseInt(config.getValor("limiteGuiasArquivo").toString())) {
            arquivoCheio = true;
            posicao++;
            break;
          }
          posicao++;
        }
        // A requisition with no guides also satisfies this test, so it is skipped rather than
        // looping forever.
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

      // This same hash appears in the epilogue and, under "Padrão Tiss" naming, in the file name.
      hashCalculado = StringUtil.calcularCodigoHash(hashArquivo.toString());
      xmlPrincipal.escrever(tagANS+HASH, hashCalculado);
      xmlPrincipal.fechar(tagANS+EPILOGO);
      xmlPrincipal.fechar(tagANS+MENSAGEM_TISS);
      String assinado = "";
      boolean assinarArquivoEletronico = config.getBoolean("assinarArquivoEletronico");
      // Signing needs both the flag and a version above 3.03.00. The same pair is tested again
      // when the file is added, so the two tests must stay in step.
      if (assinarArquivoEletronico && isVersaoAcima(VersaoTiss.V_3_03_00)) {
    	assinado = assinarXML(xmlPrincipal.getXML());    	  
      }
      // The 1-based file index keeps files generated in the same minute distinct.
      String nomeArquivo = "fat_" + codigoConvenio + "_" + Funcoes.formataData("ddMMyyyy_HHmm", new Date()) + "_" + String.valueOf(retorno.size()+1) + "." + getExtensaoArquivo();
      if ((config.getValor("nomeArquivoTiss") != null) && config.getValor("nomeArquivoTiss").toString().equals("Padrão Tiss")){
    	  // For example, lot 15 gives "00000000000000000015_<hash>.xml".
    	  nomeArquivo =  Funcoes.preencheZero(config.getValor("sequencialLote").toString(), 20) +"_"+ hashCalculado + "." + getExtensaoArquivo();
      }
      if (isVersaoAcima(VersaoTiss.V_3_03_00) && assinarArquivoEletronico) {
          retorno.add(new ArquivoFaturamentoEletronico(nomeArquivo, assinado));
      } else {
          retorno.add(new ArquivoFaturamentoEletronico(nomeArquivo, xmlPrincipal.getXML()));
      }
    }
    // Any requisition error discards every file generated, but the advanced lot number stays in
    // config.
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
   * With no certificate for the current login, the XML is returned unsigned. Any failure is
   * rethrown as CertificadoException.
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
   * Versions 2.02.02 and 2.02.03 use the "ansTISS" prefix; every other version uses "ans".
   */
  private String getTagAns() {
    String tagANS = (!config.getValor(VERSAO_ARQUIVO).toString().equals(VersaoTiss.V_2_02_02.getDescricao())
          && !config.getValor(VERSAO_ARQUIVO).toString().equals(VersaoTiss.V_2_02_03.getDescricao())) ? "ans" : "ansTISS";
    return tagANS;
  }

  private ArrayList<DadosTiss> carregaRequisicoesFaturamento(Statement st, int codigoFatura, String ordemFatura, String tagANS) throws SQLException, XMLStringBuilderException {
    StringBuilder bui = new StringBuilder();
    bui.append("select a.req_codigo ");
    bui.append("      ,a.fil_kodigo ");
    bui.append("      ,COALESCE(c.con_codrepasse = a.con_codigo, false) as isRepasse ");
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
    // A null or "R" order sorts by branch and requisition. con_codigo is appended after every
    // choice as the final sort key.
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
    bui.append(" ,c.con_codigo ");
    ResultSet rs = Conexao.executeQuery(st, bui);
    ArrayList<Requisicao> requisicoes = new ArrayList<>();
    while (rs.next()) {
      requisicoes.add(new Requisicao(rs.getInt("fil_kodigo"), rs.getInt("req_codigo"), rs.getBoolean("isRepasse")));
    }
    ArrayList<DadosTiss> listaRequisicoes = new ArrayList<>();
    for (int i=0;i<requisicoes.size();i++) {
      DadosTiss registro = new DadosTiss();
      // Every requisition gets its own DadosTiss, holding its guide XML, its errors and its
      // per-guide hashes.
      int qtde = criarLoteGuias(st, codigoFatura, requisicoes.get(i), tagANS, registro);
      registro.qtdeGuias = qtde;
      listaRequisicoes.add(registro);
    }
    return listaRequisicoes;
  }

  private void escreveHeader(XMLStringBuilder xmlPrincipal, String tagANS) {
    // A missing, empty or UTF-8 encoding writes a UTF-8 declaration, and ISO-8859-1 writes its
    // own. Any other value writes no declaration at all.
    if ((config.getValor("codificacaoArquivo") != null) && (!Funcoes.textoVazio(config.getValor("codificacaoArquivo").toString()) &&
        !config.getValor("codificacaoArquivo").toString().equalsIgnoreCase(FaturamentoEletronico.CODIFICACAO.UTF_8.toString()))) {
      if (config.getValor("codificacaoArquivo").toString().equalsIgnoreCase(FaturamentoEletronico.CODIFICACAO.ISO_8859_1.toString())) {
        xmlPrincipal.escreveHeader("1.0", "ISO-8859-1");
      }
    } else {
      xmlPrincipal.escreveHeader("1.0", "UTF-8");
    }
  }
 
  private void escreveIdentificaoSoftware(String tagANS, XMLStringBuilder xmlPrincipal) throws XMLStringBuilderException {
    // Versions above 3.02.02 name the version element "Padrao". Either way, the version text
    // enters the file hash.
    if (isVersaoAcima(VersaoTiss.V_3_02_02)) {
        xmlPrincipal.escrever(tagANS+":Padrao", DadosTiss.addHashPrincipal(config.getValor(VERSAO_ARQUIVO).toString()));
    } else {
    	 xmlPrincipal.escrever(tagANS+VERSAO_PADRAO, DadosTiss.addHashPrincipal(config.getValor(VERSAO_ARQUIVO).toString()));
    }
    // The software identification block exists only in the 2.02.x layouts, and its values also
    // enter the hash.
    if ((config.getValor(VERSAO_ARQUIVO).toString().equals(VersaoTiss.V_2_02_02.getDescricao()) ||
          config.getValor(VERSAO_ARQUIVO).toString().equals(VersaoTiss.V_2_02_03.getDescricao()))) {
      xmlPrincipal.abrir(tagANS + IDENTIFICACAO_SOFTWARE_GERADOR);
      xmlPrincipal.escrever(tagANS + NOME_APLICATIVO, DadosTiss.addHashPrincipal("Evtevex"));
      xmlPrincipal.escrever(tagANS + VERSAO_APLICATIVO, DadosTiss.addHashPrincipal(ConstantesGerais.NRVERSAO));
      xmlPrincipal.escrever(tagANS + FABRICANTE_APLICATIVO, DadosTiss.addHashPrincipal("Acme Informática Ltda"));
      xmlPrincipal.fechar(tagANS+IDENTIFICACAO_SOFTWARE_GERADOR);
    }
  }

}
