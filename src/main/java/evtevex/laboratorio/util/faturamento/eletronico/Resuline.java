/*
 * Builds the Resuline result export. For each guide of a requisition it writes an XML with the
 * date, guide, beneficiary, procedure codes and attachment name, plus a PDF of that guide's exam
 * results. There are two entry points. criarArquivo starts from an invoice, reads the convenio
 * configuration and returns the files in memory. gerarArquivoSemFatura starts from a list of
 * requisition codes and writes the files to disk. Both find the distinct guide and requisition
 * pairs, run a count query and a detail query built by getSql, and hand the detail rows to the
 * grouping gerarArquivo, which reads the output directory from the shared config field. Validation
 * messages collect in filtroMsg and are shown in a modal dialog, and the Configurar dialog edits
 * the directory kept in the convenio XML.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Implements the electronic billing contract for the Resuline protocol. Only file generation,
 * configuration, the encoding and the allowed exam situations carry logic; the guide editing and
 * column validation hooks below do nothing or return null.
 */
public class Resuline
  extends AbstractFaturamentoEletronico
  implements FaturamentoEletronico
{
  /**
   * Element names of the result XML: RESULTADO wraps DATA, GUIA, BENEFICIARIO, PROCEDIMENTOS with
   * one PROCEDIMENTO per exam, and ANEXO holding NOMEANEXO, the PDF file name.
   */
  private static final String TAG_DATA = "DATA";
  private static final String TAG_GUIA = "GUIA";
  private static final String TAG_BENEFICIARIO = "BENEFICIARIO";
  private static final String TAG_PROCEDIMENTOS = "PROCEDIMENTOS";
  private static final String TAG_RESULTADO = "RESULTADO";
  private static final String TAG_NOME_ANEXO = "NOMEANEXO";
  private static final String TAG_ANEXO = "ANEXO";
  private static final String TAG_PROCEDIMENTO = "PROCEDIMENTO";
  /**
   * Key of the output directory in the convenio XML and in config. File names are appended to it
   * by plain concatenation, so it has to end with a separator, which the Configurar dialog adds.
   */
  private static final String PATHFILERESULTADO = "pathfileresultado";
  /**
   * Set by criarArquivo or gerarArquivoSemFatura before any file is generated, holding
   * pathfileresultado and con_codigo. The grouping method reads the directory from it, so it must
   * be non-null by then.
   */
  private Registro config = null;
  /**
   * A HashSet, so an identical message produced by several rows is listed once, and the dialog
   * shows messages in hash order rather than in the order they were found.
   */
  private Set<String> filtroMsg = new HashSet();
  /**
   * Prepared once in the constructor; gerarArquivo(owner, codigoFatura) binds parameter 1 to the
   * default branch and parameter 2 to the invoice code on each call.
   */
  PreparedStatement psResultado = null;
  
  /**
   * Builds the invoice query once. The choice between the methodology price table and the plain
   * price table is made here, from ParametrosGerais.getPrecoMetodologia(), and holds for the life
   * of this instance.
   */
  public Resuline()
  {
    String[] situacoes = situacoesPermitidasExame(null);
    
    StringBuilder buf = new StringBuilder();
    buf.append(" select req.fil_codigo as filial ");
    buf.append("       ,req.req_codigo as requisicao ");
    buf.append("       ,exr.exr_guia as guia ");
    buf.append("       ,exr.exa_codigo as exame ");
    buf.append("       ,exr.mco_codigo as material ");
    buf.append("       ,req.req_matricula as matricula ");
    // The procedure (codamb) comes either from the methodology price table, joined on met_codigo
    // as well, or from the plain price table. Both are left joins, so an exam with no price row
    // still appears with a null procedure, and permiteGerar later reports it.
    if (ParametrosGerais.getPrecoMetodologia()) {
      buf.append("       ,dtm.dtm_codamb as procedimento ");
    } else {
      buf.append("       ,dtp.dtp_codamb as procedimento ");
    }
    buf.append("   from faturarequisicao fre ");
    buf.append("   join fatura           fat on fre.fil_codigo = fat.fil_codigo and fre.fat_codigo = fat.fat_codigo ");
    buf.append("   join requisicao       req on fre.fil_codigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");
    buf.append("   join convenios        con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
    buf.append("   join examerequisicao  exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
    if (ParametrosGerais.getPrecoMetodologia()) {
      buf.append("   left join detalhetabelaprecometodologia dtm on exr.fil_codigo = dtm.fil_codigo and exr.exa_codigo = dtm.exa_codigo and exr.mco_codigo = dtm.mco_codigo and con.tpe_codigo = dtm.tpe_codigo and exr.met_codigo = dtm.met_codigo ");
    } else {
      buf.append("   left join detalhetabelapreco dtp on exr.fil_codigo = dtp.fil_codigo and exr.exa_codigo = dtp.exa_codigo and exr.mco_codigo = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
    }
    buf.append("  where fre.fil_codigo = ? ");
    buf.append("    and fre.fat_codigo = ? ");
    // Leaves out cancelled invoices, deleted requisitions and deleted exams.
    buf.append("    and fat.fat_datacancelamento IS NULL ");
    buf.append("    and NOT req.req_excluida ");
    buf.append("    and exr.exr_dataexcluido IS NULL ");
    buf.append("    and exr.exr_situacao IN (");
    for (int i = 0; i < situacoes.length; i++)
    {
      // A comma goes before every value except the first.
      if (i > 0) {
        buf.append(",");
      }
      buf.append(" '").append(situacoes[i]).append("' ");
    }
    buf.append(") ");
    // Rows of one requisition and guide come out next to each other.
    buf.append("  order by req.fil_codigo ");
    buf.append("          ,req.req_codigo ");
    buf.append("          ,exr.exr_guia ");
    buf.append("          ,req.req_matricula ");
    if (ParametrosGerais.getPrecoMetodologia()) {
      buf.append("       ,dtm.dtm_codamb ");
    } else {
      buf.append("       ,dtp.dtp_codamb ");
    }
    buf.append("         ,exr.exa_codigo ");
    
    this.psResultado = Conexao.getPreparedStatement(buf.toString());
  }
  
  /**
   * The convenio code and the directory come from the invoice row and its convenio XML; the
   * codigoConvenio and diretorioArquivos parameters are not read. On an exception here, the open
   * transaction is undone and the error is shown. The result is then the empty list, or, if the
   * exception came from gerarArquivo, whatever gerarArquivo returned, which is null on failure.
   */
  public ArrayList<ArquivoFaturamentoEletronico> criarArquivo(Object owner, int codigoFatura, String codigoConvenio, String diretorioArquivos)
  {
    Statement st = Conexao.getStatement();
    StringBuilder buf = new StringBuilder();
    ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList();
    try
    {
      buf.append(" select fat.con_codigo  ");
      buf.append("       ,con.con_faturaeletronica ");
      buf.append("   from fatura    fat ");
      buf.append("   join convenios con on fat.fil_codigo = con.fil_codigo and fat.con_codigo = con.con_codigo ");
      // Only an invoice of the default branch that has not been cancelled matches.
      buf.append("  where fat.fil_codigo = ").append(Variaveis.filialPadrao);
      buf.append("    and fat.fat_codigo = ").append(codigoFatura);
      buf.append("    and fat.fat_datacancelamento is null ");
      
      ResultSet rs = Conexao.executeQuery(st, buf);
      if (rs.next())
      {
        // Only the directory is parsed from the XML; the convenio code is added to the same record
        // so that later steps find both in config.
        this.config = parseXMLConfiguracao(rs.getString("con_faturaeletronica"));
        this.config.setValor("con_codigo", rs.getString("con_codigo"));
      }
      if (this.config != null) {
        // config is the instance field, so this test sees a value left by an earlier call as well
        // as the one just set.
        retorno = gerarArquivo(owner, codigoFatura);
      }
    }
    catch (Exception ex)
    {
      try
      {
        // A failure of the rollback is swallowed so that the original error is the one shown.
        Conexao.anulaSQL();
      }
      catch (Exception e) {}
      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace());
    }
    finally
    {
      Conexao.fecharStatement(st);
    }
    return retorno;
  }
  
  /**
   * For every exam row of the invoice, reads the whole requisition again through getSql. For each
   * new guide and requisition pair it runs a count query and a detail query filtered by that
   * guide, and passes the rows to the grouping method with criarArquivo false, so the XML and PDF
   * come back as list entries. A requisition with three exams on the invoice is read three times,
   * and the chave set makes the later passes skip guides already done.
   */
  private ArrayList<ArquivoFaturamentoEletronico> gerarArquivo(Object owner, int codigoFatura)
  {
    Statement st = Conexao.getStatement();
    try
    {
      ArrayList<ArquivoFaturamentoEletronico> retornoResultados = new ArrayList();
      Set<String> chave = new HashSet();
      
      // filialPadrao must parse as an int; if not, the NumberFormatException is caught below and
      // the method returns null.
      this.psResultado.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
      this.psResultado.setInt(2, codigoFatura);
      ResultSet rsFatura = this.psResultado.executeQuery();
      while (rsFatura.next())
      {
        StringBuilder buf = getSql(rsFatura.getString("requisicao"), situacoesPermitidasExame(null), false, null);
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
          do
          {
            if (!Funcoes.textoVazio(rs.getString("guia")))
            {
              // The key joins guide and requisition with no separator; guide "A1" with requisition
              // "45" gives "A145".
              String key = rs.getString("guia") + rs.getString("requisicao");
              if (!chave.contains(key))
              {
                StringBuilder bufQtd = getSql(rs.getString("requisicao"), situacoesPermitidasExame(null), true, rs.getString("guia"));
                // Separate statements keep the outer result set on st open while the count and
                // detail queries run; both are closed in the finally block even when generation
                // throws.
                Statement stQtd = Conexao.getStatement();
                Statement stDados = Conexao.getStatement();
                try
                {
                  ResultSet resultSetQtd = Conexao.executeQuery(stQtd, bufQtd.toString());
                  StringBuilder bufDados = getSql(rs.getString("requisicao"), situacoesPermitidasExame(null), false, rs.getString("guia"));
                  ResultSet dados = Conexao.executeQuery(stDados, bufDados.toString());
                  // The count decides the grouping mode: 1 means a single-procedure XML, more than
                  // 1 means the procedures are accumulated. If the count query returns no row, 0
                  // is passed.
                  retornoResultados.addAll(gerarArquivo(owner, dados, resultSetQtd.next() ? resultSetQtd.getInt("quantidade") : 0, false));
                }
                finally
                {
                  Conexao.fecharStatement(stQtd);
                  Conexao.fecharStatement(stDados);
                }
              }
              chave.add(key);
            }
            else
            {
              // A row with an empty guide produces no file, only this message.
              this.filtroMsg.add("O número da guia para a requisição " + rs.getString("requisicao") + " do exame " + rs.getString("exame") + " do material " + rs.getString("material") + " não foi informado.");
            }
          } while (rs.next());
        }
      }
      // The dialog is modal, so the list is returned only after the user closes it.
      if (!this.filtroMsg.isEmpty())
      {
        MostraErrosIntegracaoResuline errosIntegracaoResuline = new MostraErrosIntegracaoResuline((JFrame)owner, this.filtroMsg);
        errosIntegracaoResuline.setVisible(true);
      }
      return retornoResultados;
    }
    catch (Exception e)
    {
      // Any failure, from SQL, PDF generation or the error dialog, is shown here and the caller
      // receives null instead of a list.
      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gerar o faturamento eletrônico.\n" + e.getMessage(), e.getStackTrace());
      return null;
    }
    finally
    {
      Conexao.fecharStatement(st);
    }
  }
  
  /**
   * Same per-guide flow as the invoice path, but from a comma-separated list of requisition codes
   * and a configuration XML given by the caller. criarArquivo is true, so the XML and PDF are
   * written to the configured directory. Exceptions reach the caller, the statement is closed
   * either way, and the result is true only when filtroMsg is empty at the end.
   */
  public boolean gerarArquivoSemFatura(Object owner, String codigosRequisicoes, String codigoConvenio, String xmlConfiguracao)
    throws Exception
  {
    String[] situacoes = situacoesPermitidasExame(null);
    
    this.config = parseXMLConfiguracao(xmlConfiguracao);
    this.config.setValor("con_codigo", codigoConvenio);
    Set<String> chave = new HashSet();
    Statement st = Conexao.getStatement();
    try
    {
      for (String codigoRequisicao : codigosRequisicoes.split("\\,"))
      {
        // Long.parseLong rejects a non-numeric code with NumberFormatException and normalizes the
        // rest before they go into the SQL IN list; " 0042 " becomes "42".
        String requisicao = String.valueOf(Long.parseLong(codigoRequisicao.trim()));
        StringBuilder buf = getSql(requisicao, situacoes, false, null);
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
          do
          {
            // Unlike the invoice path, an empty guide is not filtered out here. A null guide gives
            // a key that starts with "null", getSql then adds no guide filter so the queries cover
            // the whole requisition, and permiteGerar reports the missing guide for those rows.
            String key = rs.getString("guia") + rs.getString("requisicao");
            if (!chave.contains(key))
            {
              StringBuilder bufQtd = getSql(requisicao, situacoes, true, rs.getString("guia"));
              Statement stQtd = Conexao.getStatement();
              Statement stDados = Conexao.getStatement();
              try
              {
                ResultSet resultSetQtd = Conexao.executeQuery(stQtd, bufQtd.toString());
                StringBuilder bufDados = getSql(requisicao, situacoes, false, rs.getString("guia"));
                ResultSet dados = Conexao.executeQuery(stDados, bufDados.toString());
                // The return value is dropped because in file-writing mode the grouping method
                // returns null.
                gerarArquivo(owner, dados, resultSetQtd.next() ? resultSetQtd.getInt("quantidade") : 0, true);
              }
              finally
              {
                Conexao.fecharStatement(stQtd);
                Conexao.fecharStatement(stDados);
              }
            }
            chave.add(key);
          } while (rs.next());
        }
      }
      if (!this.filtroMsg.isEmpty())
      {
        MostraErrosIntegracaoResuline errosIntegracaoResuline = new MostraErrosIntegracaoResuline((JFrame)owner, this.filtroMsg);
        errosIntegracaoResuline.setVisible(true);
      }
    }
    finally
    {
      Conexao.fecharStatement(st);
    }
    if (this.filtroMsg.isEmpty()) {
      return true;
    }
    return false;
  }
  
  /**
   * Shows the modal Configurar dialog filled from the current XML. After Salvar it returns a new
   * XML holding only the protocol and the chosen directory; after Cancelar it returns the XML it
   * was given, unchanged.
   */
  public String configurar(JFrame parent, String xml)
  {
    String retorno = xml;
    Configurar conf = new Configurar(parent);
    // parseDadosXML returns null for an empty XML, and setXML then leaves the directory field
    // blank.
    conf.setXML(parseDadosXML(xml));
    conf.setVisible(true);
    if (conf.ok())
    {
      Registro r = new Registro();
      r.setValor("pathfileresultado", conf.getPathFileResultado());
      retorno = criaXML(r);
    }
    return retorno;
  }
  
  /**
   * Produces the form
   * <faturamentoEletronico><protocolo>Resuline</protocolo><pathfileresultado>directory</pathfileresultado></faturamentoEletronico>,
   * the same tag that parseXMLConfiguracao and parseDadosXML read back.
   */
  private String criaXML(Registro r)
  {
    if (r == null) {
      return "";
    }
    StringBuilder buf = new StringBuilder("<faturamentoEletronico>");
    buf.append("<protocolo>").append(getNomeProtocolo()).append("</protocolo>");
    buf.append("<").append("pathfileresultado").append(">").append(r.getValor("pathfileresultado").toString()).append("</").append("pathfileresultado").append(">");
    buf.append("</faturamentoEletronico>");
    return buf.toString();
  }
  
  /**
   * Returns null for a null or blank XML, which Configurar.setXML treats as nothing to fill in.
   */
  private Registro parseDadosXML(String xml)
  {
    if ((xml == null) || (Funcoes.textoVazio(xml))) {
      return null;
    }
    Registro reg = new Registro();
    reg.setValor("protocolo", getNomeProtocolo());
    reg.setValor("pathfileresultado", StringUtil.getValor(xml, "pathfileresultado"));
    return reg;
  }
  
  /**
   * Builds either a count query (obterTotal) or a detail query over the exams of the given
   * requisition codes, which are placed into the IN list exactly as given, so callers pass only
   * values already parsed or read from the database. The detail form groups by branch,
   * requisition, guide, matricula, procedure, exam and material, so repeated exam rows collapse,
   * and it orders rows so those of one guide stay together, which the grouping method relies on.
   */
  private StringBuilder getSql(String codigosRequisicoes, String[] situacoes, boolean obterTotal, String guia)
  {
    StringBuilder buf = new StringBuilder();
    if (obterTotal) {
      buf.append("select count(1) as quantidade ");
    } else {
      buf.append("select a.fil_codigo as filial ").append("      ,req.req_codigo AS requisicao ").append("      ,a.exr_guia as guia ").append("      ,req.req_matricula as matricula ").append("      ,a.exa_codigo as exame ").append("      ,a.mco_codigo as material ");
    }
    // The procedure column exists only in the detail form; the count still joins the same price
    // table so both queries see the same rows before grouping.
    if ((!obterTotal) && (ParametrosGerais.getPrecoMetodologia())) {
      buf.append("      ,dtm.dtm_codamb as procedimento ");
    } else if (!obterTotal) {
      buf.append("      ,dtp.dtp_codamb as procedimento ");
    }
    buf.append("  FROM examerequisicao AS a ").append("  JOIN requisicao req ON a.req_codigo = req.req_codigo AND a.fil_codigo = req.fil_codigo ").append("  JOIN convenios con ON req.con_codigo = con.con_codigo AND req.fil_codigo = con.fil_codigo ");
    if (ParametrosGerais.getPrecoMetodologia()) {
      buf.append("  LEFT JOIN detalhetabelaprecometodologia dtm on a.fil_codigo = dtm.fil_codigo and con.tpe_codigo = dtm.tpe_codigo and a.exa_codigo = dtm.exa_codigo and a.mco_codigo = dtm.mco_codigo and a.met_codigo = dtm.met_codigo ");
    } else {
      buf.append("  LEFT JOIN detalhetabelapreco dtp ON con.fil_codigo = dtp.fil_codigo  AND con.tpe_codigo = dtp.tpe_codigo AND a.exa_codigo = dtp.exa_codigo AND a.mco_codigo = dtp.mco_codigo ");
    }
    buf.append("  where req.fil_codigo = ").append(Variaveis.filialPadrao);
    buf.append("    and req.req_codigo IN (").append(codigosRequisicoes).append(") ").append("    and NOT req.req_excluida ").append("    and NOT a.exr_excluido ").append("    and a.exr_situacao IN (");
    for (int i = 0; i < situacoes.length; i++)
    {
      if (i > 0) {
        buf.append(",");
      }
      buf.append(" '").append(situacoes[i]).append("' ");
    }
    buf.append(" ) ");
    // A blank guide means no guide filter. Single quotes are doubled, so O'1 is matched as 'O''1'.
    if (!Funcoes.textoVazio(guia)) {
      buf.append(" and a.exr_guia ='").append(guia.replace("'", "''")).append("' ");
    }
    if (!obterTotal)
    {
      buf.append("  group by a.fil_codigo ").append("          ,req.req_codigo ").append("          ,a.exr_guia ").append("          ,req.req_matricula ");
      if (ParametrosGerais.getPrecoMetodologia()) {
        buf.append("          ,dtm.dtm_codamb ");
      } else {
        buf.append("          ,dtp.dtp_codamb ");
      }
      buf.append("          ,a.exa_codigo ").append("          ,a.mco_codigo ").append("  order by a.fil_codigo ").append("          ,req.req_codigo ").append("          ,a.exr_guia ").append("          ,req.req_matricula ");
      if (ParametrosGerais.getPrecoMetodologia()) {
        buf.append("          ,dtm.dtm_codamb ");
      } else {
        buf.append("          ,dtp.dtp_codamb ");
      }
      buf.append("          ,a.exa_codigo ");
    }
    return buf;
  }
  
  // Agrupa os exames por guia/requisição, gerando um XML e um PDF de resultado por guia
  private ArrayList<ArquivoFaturamentoEletronico> gerarArquivo(Object owner, ResultSet rs, int quantidadeExames, boolean criarArquivo)
    throws Exception
  {
    // In file-writing mode the list is null and stays null; this is what the method returns. The
    // remaining locals carry state between rows. chaveTemp, reqTemp and filTemp hold the key,
    // requisition and branch of the last row processed. setChave holds the keys already seen.
    // xmlStringBuilder holds the open RESULTADO. exames and materiais hold the codes that the PDF
    // prints.
    ArrayList<ArquivoFaturamentoEletronico> listaArquivos = criarArquivo ? null : new ArrayList();
    Set<String> setChave = new HashSet();
    XMLStringBuilder xmlStringBuilder = new XMLStringBuilder();
    String chaveTemp = "";
    String reqTemp = "";
    String filTemp = "";
    LinkedList<String> exames = new LinkedList();
    LinkedList<String> materiais = new LinkedList();
    // Worked example, guide 10 with requisition 5 and a count of 3, all rows valid. The first row
    // has a new key and is not the last, so the header is written and the first PROCEDIMENTO
    // added. The second row has the same key, so its PROCEDIMENTO is appended. The third row is
    // the last one and its key has been seen, so its PROCEDIMENTO is appended, the XML is closed
    // and the files 10_5 with the XML extension and 10_5.pdf are produced.
    if (rs.next()) {
      do
      {
        // The key is the guide with slashes removed, an underscore, then the requisition: guide
        // "12/34" with requisition 7 gives "1234_7", and a null guide gives "null_7".
        String chave = String.valueOf(rs.getString("guia")).replace("/", "") + "_" + rs.getString("requisicao");
        boolean permite = permiteGerar(rs);
        // A row that fails validation is skipped, unless it is the last row and procedures are
        // pending. In that case it still closes and emits the open XML with the earlier valid
        // procedures, without its own.
        if ((!Funcoes.textoVazio(chave)) && ((permite) || ((rs.isLast()) && (!exames.isEmpty()))))
        {
          boolean ultimaGuia = rs.isLast();
          // Emits the accumulated guide when the key moves away from a key already seen, or on the
          // last row of a guide counted at more than one exam.
          if (((setChave.contains(chaveTemp)) && (!chaveTemp.equals(chave))) || ((ultimaGuia) && (quantidadeExames > 1) && (setChave.contains(chave))))
          {
            String nomeArquivos = chaveTemp;
            // The last row's own procedure is added only if it passed validation; otherwise only
            // the earlier ones are emitted.
            if ((ultimaGuia) && (permite))
            {
              xmlStringBuilder.escrever("PROCEDIMENTO", limparString(rs.getString("procedimento")));
              exames.add(rs.getString("exame"));
              materiais.add(rs.getString("material"));
            }
            xmlStringBuilder.fechar("PROCEDIMENTOS");
            xmlStringBuilder.abrir("ANEXO");
            xmlStringBuilder.escrever("NOMEANEXO", nomeArquivos + ".pdf");
            xmlStringBuilder.fechar("ANEXO");
            xmlStringBuilder.fechar("RESULTADO");
            
            // The PDF uses the branch and requisition of the previous row, held in filTemp and
            // reqTemp, because the accumulated group belongs to that row's key.
            RetornoImpressaoResultados pdf = ImpressaoResultados.imprimirExames(null, null, filTemp, reqTemp, true, true, null, processaLinkedList(exames), processaLinkedList(materiais), true, this.config.getValor("pathfileresultado") + nomeArquivos + ".pdf", true, false, null, false, null, false, false);
            if (criarArquivo)
            {
              // The XML is written with getCodificacaoArquivo, ISO-8859-1, matching the header
              // written when the group was opened, and the PDF bytes go to a file of the same name
              // with .pdf.
              StringUtil.escreverArquivoTexto(this.config.getValor("pathfileresultado") + nomeArquivos + "." + getExtensaoArquivo(), xmlStringBuilder.getXML(), getCodificacaoArquivo());
              escrevePdfResultado(pdf.getResultadoPdfWeb(), this.config.getValor("pathfileresultado") + nomeArquivos + ".pdf");
            }
            else
            {
              // In memory each guide yields two entries, the XML text first and then the PDF
              // bytes, both named with the configured directory.
              listaArquivos.add(new ArquivoFaturamentoEletronico(this.config.getValor("pathfileresultado") + nomeArquivos + "." + getExtensaoArquivo(), xmlStringBuilder.getXML()));
              listaArquivos.add(new ArquivoFaturamentoEletronico(this.config.getValor("pathfileresultado") + nomeArquivos + ".pdf", pdf.getResultadoPdfWeb()));
            }
            xmlStringBuilder = new XMLStringBuilder();
            exames.clear();
            materiais.clear();
          }
          else if ((ultimaGuia) && ((quantidadeExames == 1) || (!setChave.contains(chave))))
          {
            // Single-procedure case: the last row when the count is 1, or a last row whose key is
            // new, gets a complete XML in one step and is emitted at once.
            xmlStringBuilder.escreveHeader("1.0", "ISO8859-1");
            xmlStringBuilder.abrir("RESULTADO");
            // DATA is the current time as 14 digits in the pattern yyyyMMddHHmmss.
            xmlStringBuilder.escrever("DATA", Funcoes.formataData("yyyyMMddHHmmss", Calendar.getInstance().getTime()));
            // The guide and matricula are stripped of punctuation and filled with zeros to 18 and
            // 17 characters, the same limits permiteGerar enforces.
            xmlStringBuilder.escrever("GUIA", Funcoes.preencheZero(limparString(rs.getString("guia")), 18));
            xmlStringBuilder.escrever("BENEFICIARIO", Funcoes.preencheZero(limparString(rs.getString("matricula")), 17));
            xmlStringBuilder.abrir("PROCEDIMENTOS");
            exames.add(rs.getString("exame"));
            materiais.add(rs.getString("material"));
            xmlStringBuilder.escrever("PROCEDIMENTO", limparString(rs.getString("procedimento")));
            xmlStringBuilder.fechar("PROCEDIMENTOS");
            xmlStringBuilder.abrir("ANEXO");
            xmlStringBuilder.escrever("NOMEANEXO", chave + ".pdf");
            xmlStringBuilder.fechar("ANEXO");
            xmlStringBuilder.fechar("RESULTADO");
            
            RetornoImpressaoResultados pdf = ImpressaoResultados.imprimirExames(null, null, rs.getString("filial"), rs.getString("requisicao"), true, true, null, processaLinkedList(exames), processaLinkedList(materiais), true, this.config.getValor("pathfileresultado") + chave + ".pdf", true, false, null, false, null, false, false);
            if (criarArquivo)
            {
              StringUtil.escreverArquivoTexto(this.config.getValor("pathfileresultado") + chave + "." + getExtensaoArquivo(), xmlStringBuilder.getXML(), getCodificacaoArquivo());
              escrevePdfResultado(pdf.getResultadoPdfWeb(), this.config.getValor("pathfileresultado") + chave + ".pdf");
            }
            else
            {
              listaArquivos.add(new ArquivoFaturamentoEletronico(this.config.getValor("pathfileresultado") + chave + "." + getExtensaoArquivo(), xmlStringBuilder.getXML()));
              listaArquivos.add(new ArquivoFaturamentoEletronico(this.config.getValor("pathfileresultado") + chave + ".pdf", pdf.getResultadoPdfWeb()));
            }
            xmlStringBuilder = new XMLStringBuilder();
            exames.clear();
          }
          // Opens a new RESULTADO for the first row of a multi-exam guide; the last row is
          // excluded because it is handled by the emitting branches above.
          if ((!setChave.contains(chave)) && (quantidadeExames > 1) && (!ultimaGuia))
          {
            xmlStringBuilder.escreveHeader("1.0", "ISO8859-1");
            xmlStringBuilder.abrir("RESULTADO");
            xmlStringBuilder.escrever("DATA", Funcoes.formataData("yyyyMMddHHmmss", Calendar.getInstance().getTime()));
            xmlStringBuilder.escrever("GUIA", Funcoes.preencheZero(limparString(rs.getString("guia")), 18));
            xmlStringBuilder.escrever("BENEFICIARIO", Funcoes.preencheZero(limparString(rs.getString("matricula")), 17));
            xmlStringBuilder.abrir("PROCEDIMENTOS");
            exames.add(rs.getString("exame"));
            materiais.add(rs.getString("material"));
            xmlStringBuilder.escrever("PROCEDIMENTO", limparString(rs.getString("procedimento")));
          }
          else if ((setChave.contains(chave)) && (chaveTemp.equals(chave)) && (quantidadeExames > 1) && (!ultimaGuia))
          {
            // Same guide as the previous row, and not the last row: only the procedure is added to
            // the open XML.
            exames.add(rs.getString("exame"));
            materiais.add(rs.getString("material"));
            xmlStringBuilder.escrever("PROCEDIMENTO", limparString(rs.getString("procedimento")));
          }
          // Recorded after both steps, so that on the next row the tests above compare against
          // this row.
          setChave.add(chave);
          chaveTemp = chave;
          reqTemp = rs.getString("requisicao");
          filTemp = rs.getString("filial");
        }
      } while (rs.next());
    } else {
      // With no rows, only a warning is shown; the result is an empty list in memory mode or null
      // in file mode.
      Funcoes.mensagem((JFrame)owner, "Não existem dados para exportar.", Funcoes.MENSAGEM_AVISO);
    }
    return listaArquivos;
  }
  
  /**
   * Strips the same punctuation set that permiteGerar removes before its digit checks, so the
   * written values match what was validated.
   */
  private String limparString(String valor)
  {
    return StringUtil.limpaString(valor, new String[] { ".", "/", "\"", "-", "_", "+", ",", "*" });
  }
  
  /**
   * Checks the guide (digits only, at most 18), the matricula (digits only, at most 17) and the
   * procedure (digits only, at most 16), each after removing punctuation. All three are checked
   * even after a failure, so one row can add up to three messages to filtroMsg; the result is
   * false if any check failed.
   */
  private boolean permiteGerar(ResultSet rs)
    throws SQLException
  {
    StringBuilder erros = new StringBuilder();
    boolean permite = true;
    if ((rs.getString("guia") != null) && (!rs.getString("guia").isEmpty()))
    {
      String guia = StringUtil.limpaString(rs.getString("guia"), new String[] { ".", "/", "\"", "-", "_", "+", ",", "*" });
      if (!Funcoes.isNumeric(guia))
      {
        // The builder is reused, so it is emptied before each message.
        erros.setLength(0);
        erros.append("O número da guia da requisição ").append(rs.getString("requisicao")).append(" não contém apenas números, guia:").append(rs.getString("guia")).append(".\n");
        this.filtroMsg.add(erros.toString());
        permite = false;
      }
      else if (guia.length() > 18)
      {
        erros.setLength(0);
        erros.append("O número da guia da requisição ").append(rs.getString("requisicao")).append(" ultrapassa o limite de 18 dígitos, guia:").append(rs.getString("guia")).append(".\n");
        this.filtroMsg.add(erros.toString());
        permite = false;
      }
    }
    else
    {
      erros.setLength(0);
      erros.append("Há números de guias não informados na requisição ").append(rs.getString("requisicao")).append(".\n");
      this.filtroMsg.add(erros.toString());
      permite = false;
    }
    if ((rs.getString("matricula") != null) && (!rs.getString("matricula").isEmpty()))
    {
      String matricula = StringUtil.limpaString(rs.getString("matricula"), new String[] { ".", "/", "\"", "-", "_", "+", ",", "*" });
      if (!Funcoes.isNumeric(matricula))
      {
        erros.setLength(0);
        erros.append("O número da matrícula da requisição ").append(rs.getString("requisicao")).append(" não contém apenas números, matrícula:").append(rs.getString("matricula")).append(".\n");
        this.filtroMsg.add(erros.toString());
        permite = false;
      }
      else if (matricula.length() > 17)
      {
        erros.setLength(0);
        erros.append("O número da matrícula da requisição ").append(rs.getString("requisicao")).append(" ultrapassa a quantidade de 17 dígitos, matrícula:").append(rs.getString("matricula")).append(".\n");
        this.filtroMsg.add(erros.toString());
        permite = false;
      }
    }
    else
    {
      erros.setLength(0);
      erros.append("O número da matrícula da requisição ").append(rs.getString("requisicao")).append(" não foi informado.").append("\n");
      this.filtroMsg.add(erros.toString());
      permite = false;
    }
    if ((rs.getString("procedimento") != null) && (!rs.getString("procedimento").isEmpty()))
    {
      String procedimento = StringUtil.limpaString(rs.getString("procedimento"), new String[] { ".", "/", "\"", "-", "_", "+", ",", "*" });
      if (!Funcoes.isNumeric(procedimento))
      {
        erros.setLength(0);
        erros.append("O código AMB do exame ").append(rs.getString("exame")).append(" do material ").append(rs.getString("material")).append(" da requisição ").append(rs.getString("requisicao")).append(" não contém apenas números, código: ").append(rs.getString("procedimento") == null ? "Não informado." : rs.getString("procedimento")).append(".\n");
        this.filtroMsg.add(erros.toString());
        permite = false;
      }
      else if (procedimento.length() > 16)
      {
        erros.setLength(0);
        erros.append("O código AMB do exame ").append(rs.getString("exame")).append(" do material ").append(rs.getString("material")).append(" da requisição ").append(rs.getString("requisicao")).append(" ultrapassa o limite de 16 dígitos, código: ").append(rs.getString("procedimento") == null ? "Não informado." : rs.getString("procedimento")).append(".\n");
        this.filtroMsg.add(erros.toString());
        permite = false;
      }
    }
    else
    {
      erros.setLength(0);
      erros.append("O código AMB do exame ").append(rs.getString("exame")).append(" do material ").append(rs.getString("material")).append(" da requisição ").append(rs.getString("requisicao")).append(" não foi informado para a tabela de preço do convênio.").append("\n");
      this.filtroMsg.add(erros.toString());
      permite = false;
    }
    return permite;
  }
  
  /**
   * Writes the PDF bytes to the given path, replacing an existing file, and closes the stream in
   * the finally block even if the write fails. System.gc only requests a collection.
   */
  private void escrevePdfResultado(byte[] resultadoPdfWeb, String filePdf)
    throws IOException
  {
    File file = new File(filePdf);
    FileOutputStream fileWriter = null;
    try
    {
      fileWriter = new FileOutputStream(file);
      
      fileWriter.write(resultadoPdfWeb);
    }
    finally
    {
      if (fileWriter != null) {
        fileWriter.close();
      }
    }
    System.gc();
  }
  
  /**
   * Copies the list into an array in the same order; a null list gives null and an empty list
   * gives an empty array.
   */
  private String[] processaLinkedList(LinkedList<String> dados)
  {
    if (dados != null)
    {
      String[] retorno = new String[dados.size()];
      for (int i = 0; i < retorno.length; i++) {
        retorno[i] = dados.get(i);
      }
      return retorno;
    }
    return null;
  }
  
  /**
   * The output directory comes from the convenio configuration, so no directory is requested
   * before generation.
   */
  public boolean solicitarDiretorioNoInicio()
  {
    return false;
  }
  
  public String[] situacoesPermitidasExame(String xml)
  {
    return new String[] { "C", "I", "E" };
  }
  
  public boolean validarCasasDecimais()
  {
    return true;
  }
  
  /**
   * ISO-8859-1, the same encoding named in the XML header written by the grouping method.
   */
  public String getCodificacaoArquivo()
  {
    return FaturamentoEletronico.CODIFICACAO.ISO_8859_1.codificacao;
  }
  
  /**
   * Static, so criaXML and parseDadosXML can write the protocol name into the configuration XML.
   */
  public static String getNomeProtocolo()
  {
    return "Resuline";
  }
  
  /**
   * Resuline has no guide editing or per-column validation, so this hook and the ones that follow
   * do nothing or return null.
   */
  public void verificaErrosFatura(ArrayList<DadosFaturamento> requisicoes, Registro configuracaoConvenio) {}
  
  public ArrayList<GuiaVirtual.Campo> getCamposObrigatorios(String versao)
  {
    return null;
  }
  
  public int[] getColunasObrigatoriasSolicitados()
  {
    return null;
  }
  
  public int[] getColunasObrigatoriasExecutados()
  {
    return null;
  }
  
  public ArrayList<AbstractFaturamentoEletronico.ErroCampo> getCamposIncorretos(DadosFaturamento requisicao, String guia)
  {
    return null;
  }
  
  public ArrayList<AbstractFaturamentoEletronico.ErroExame> getColunasIncorretasSolicitados(DadosFaturamento requisicao, String guia)
  {
    return null;
  }
  
  public ArrayList<AbstractFaturamentoEletronico.ErroExame> getColunasIncorretasExecutados(DadosFaturamento requisicao, String guia)
  {
    return null;
  }
  
  /**
   * Reads only the directory; callers add con_codigo themselves.
   */
  public Registro parseXMLConfiguracao(String xml)
  {
    Registro registro = new Registro();
    registro.setValor("pathfileresultado", StringUtil.getValor(xml, "pathfileresultado"));
    return registro;
  }
  
  public boolean gravaAlteracoes(DadosFaturamento requisicao, String guia, Registro configuracao)
  {
    return false;
  }
  
  public void preencheValoresCampos(DadosFaturamento requisicao, Registro configuracaoEletronico, String guia) {}
  
  public void preencheValoresTabelas(DadosFaturamento requisicao, String guia) {}
  
  public void getValoresPreenchidos(DadosFaturamento requisicao, ArrayList<DadosExameFaturamento> exames, Registro configuracaoEletronico) {}
  
  public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes, DadosFaturamento requisicao, DadosFaturamento requisicaoModificada, Registro configuracaoEletronico, Registro configuracaoEletronicoModificada) {}
  
  public Object[] getListaDadosAdicionais()
  {
    return null;
  }
  
  public void setListaDadosAdicionais(Object[] listaDadosAdicionais) {}
  
  public ArrayList<AbstractFaturamentoEletronico.ErroCampoBPA> getCamposIncorretosBPA(DadosFaturamento requisicao, String guia)
  {
    return null;
  }
  
  public ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA()
  {
    return null;
  }
  
  /**
   * Modal dialog that edits the result directory. The text field is disabled, so the path changes
   * only through the chooser button or setXML, and ok becomes true only after Salvar with a
   * non-empty path.
   */
  class Configurar
    extends JDialog
    implements ActionListener
  {
    private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
    private TTextField textPathIntegracao = new TTextField(100);
    private JButton buttonPathIntegracao = ComponenteFactory.novoJButton(this, true);
    private JFileChooser file = ComponenteFactory.novoJFileChooser();
    private boolean ok = false;
    
    /**
     * Lays out a label, the disabled path field and the small chooser button on one row, an empty
     * filler row, then the Salvar and Cancelar buttons aligned to the right.
     */
    public Configurar(JFrame owner)
    {
      super(owner, "Configurando Resuline");
      
      setSize(new Dimension(400, 95));
      setLocationRelativeTo(owner);
      setModal(true);
      setResizable(false);
      // The dialog closes only through its buttons.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      
      JPanel panelCentro = new JPanel(new GridBagLayout());
      setLayout(new BorderLayout());
      this.file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      
      this.textPathIntegracao.addFocusListener(new FocusAdapter()
      {
        public void focusLost(FocusEvent e)
        {
          // On focus loss a non-empty path without a trailing separator gets one, so file names
          // can be appended directly.
          String separador = System.getProperty("file.separator");
          if ((!Funcoes.textoVazio(Resuline.Configurar.this.textPathIntegracao)) && (!Resuline.Configurar.this.textPathIntegracao.getText().endsWith(separador))) {
            Resuline.Configurar.this.textPathIntegracao.setText(Resuline.Configurar.this.textPathIntegracao.getText() + separador);
          }
        }
      });
      this.textPathIntegracao.setEnabled(false);
      
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;c.gridy = 0;
      c.fill = 17;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 0.0D;c.weighty = 0.0D;
      c.gridheight = 1;c.gridwidth = 1;
      c.insets = new Insets(1, 1, 0, 0);
      
      JLabel jLabel = new JLabel("Caminho de resultados:");jLabel.setPreferredSize(new Dimension(150, 20));
      panelCentro.add(jLabel, c);
      
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx += 1;c.weightx = 1.0D;
      panelCentro.add(this.textPathIntegracao, c);
      
      c.weightx = 0.0D;
      this.buttonPathIntegracao.setPreferredSize(new Dimension(20, 20));this.buttonPathIntegracao.setMinimumSize(new Dimension(20, 20));
      c.fill = 17;
      c.gridx += 1;c.weightx = 0.0D;
      c.insets = new Insets(1, 1, 0, 1);
      panelCentro.add(this.buttonPathIntegracao, c);
      
      // An empty label with vertical weight takes the spare height and pushes the button row to
      // the bottom.
      c.weightx = 1.0D;c.weighty = 1.0D;
      c.gridheight = 1;c.gridwidth = 3;
      c.gridy += 1;c.gridx = 0;
      c.fill = GridBagConstraints.BOTH;
      panelCentro.add(new JLabel(), c);
      
      JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      panelBotoes.add(this.buttonSalvar);
      panelBotoes.add(this.buttonCancelar);
      
      c.anchor = GridBagConstraints.WEST;
      c.gridy += 1;c.weightx = 1.0D;c.weighty = 0.0D;
      c.gridheight = 1;c.gridwidth = 3;
      c.gridx = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      
      panelCentro.add(panelBotoes, c);
      
      add(panelCentro);
    }
    
    /**
     * After Salvar the text ends with the platform separator.
     */
    public String getPathFileResultado()
    {
      return this.textPathIntegracao.getText();
    }
    
    /**
     * Opens a directory-only chooser at the current path when that directory exists, and stores
     * the chosen absolute path with a separator added; on Windows "C:\res" becomes "C:\res\".
     */
    private void buscarPath()
    {
      JFileChooser file = ComponenteFactory.novoJFileChooser("Diretório de integração");
      if ((!Funcoes.textoVazio(this.textPathIntegracao.getText())) && (Funcoes.diretorioExiste(this.textPathIntegracao.getText()))) {
        file.setCurrentDirectory(new File(this.textPathIntegracao.getText()));
      }
      file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      if (file.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      {
        String path = file.getSelectedFile().getAbsolutePath();
        String separador = System.getProperty("file.separator");
        if ((!Funcoes.textoVazio(path)) && (!path.endsWith(separador))) {
          path = path + separador;
        }
        this.textPathIntegracao.setText(path);
      }
    }
    
    /**
     * Salvar validates and accepts, the small button opens the chooser, and any other source,
     * which here is Cancelar, hides the dialog with ok still false.
     */
    public void actionPerformed(ActionEvent e)
    {
      if (e.getSource() == this.buttonSalvar)
      {
        if (Funcoes.textoVazio(this.textPathIntegracao.getText()))
        {
          Funcoes.mensagem(this, "Informe o caminho dos resultados.", Funcoes.MENSAGEM_AVISO);
          // Focus goes to the chooser button because the text field itself is disabled.
          ScreenUtil.requisitarFoco(this.buttonPathIntegracao);
          return;
        }
        String separador = System.getProperty("file.separator");
        if ((!Funcoes.textoVazio(this.textPathIntegracao)) && (!this.textPathIntegracao.getText().endsWith(separador))) {
          this.textPathIntegracao.setText(this.textPathIntegracao.getText() + separador);
        }
        this.ok = true;
        // Hiding the modal dialog lets the setVisible(true) call in configurar return, and
        // configurar then reads ok().
        setVisible(false);
      }
      else if (e.getSource() == this.buttonPathIntegracao)
      {
        buscarPath();
      }
      else
      {
        setVisible(false);
      }
    }
    
    public boolean ok()
    {
      return this.ok;
    }
    
    /**
     * A null record, or one with a blank path, leaves the field as it is.
     */
    public void setXML(Registro r)
    {
      if (r != null)
      {
        String path = r.getString("pathfileresultado");
        if (!Funcoes.textoVazio(path))
        {
          // Any run of backslashes collapses to one, except that a leading pair of a network path
          // is kept. For example, "C:\\\\res" becomes "C:\res".
          boolean caminhoRede = path.startsWith("\\\\");
          path = path.replaceAll("\\\\+", "\\\\");
          if (caminhoRede) {
            path = "\\" + path;
          }
          
          this.textPathIntegracao.setText(path);
        }
      }
    }
  }
  
  /**
   * Modal list of the messages collected in filtroMsg, preceded by a header line stating that
   * these items were left out of the export files. Each message is trimmed and placed on its own
   * line.
   */
  class MostraErrosIntegracaoResuline
    extends JDialog
    implements ActionListener
  {
    private JButton buttonOk = ComponenteFactory.novoJButton("Ok", 'K', this, null, null);
    
    private JTextArea textErros = new JTextArea(new TTextAreaDocument(50000));
    private JScrollPane scrollErros = new JScrollPane(this.textErros);
    
    /**
     * The text area is read-only and sits in a scroll pane that fills the dialog, with the Ok
     * button on the row below.
     */
    public MostraErrosIntegracaoResuline(JFrame owner, Set<String> erros)
    {
      super(owner, "Erros integração Resuline");
      
      setSize(new Dimension(710, 500));
      setLocationRelativeTo(owner);
      setModal(true);
      setResizable(false);
      
      JPanel panelCentro = new JPanel(new GridBagLayout());
      setLayout(new BorderLayout());
      
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;c.gridy = 0;
      c.fill = 17;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 0.0D;c.weighty = 0.0D;
      c.gridheight = 1;c.gridwidth = 1;
      
      StringBuilder saida = new StringBuilder();
      saida.append("Os seguintes itens apresentaram problemas e não foram incluídos nos arquivos de exportação:\n").append("-------------------------------------------------------------------------------\n\n");
      for (String erro : erros) {
        saida.append(erro.trim()).append("\n");
      }
      this.textErros.setPreferredSize(new Dimension(600, 350));
      this.textErros.setMinimumSize(new Dimension(600, 350));
      this.textErros.setEditable(false);
      this.textErros.setText(saida.toString());
      this.scrollErros.setMinimumSize(new Dimension(400, 350));
      this.scrollErros.setPreferredSize(new Dimension(400, 350));
      c.fill = GridBagConstraints.BOTH;
      c.weightx = 1.0D;c.weighty = 1.0D;
      c.gridheight = 1;c.gridwidth = GridBagConstraints.REMAINDER;
      panelCentro.add(this.scrollErros, c);
      
      c.weightx = 0.0D;c.weighty = 0.0D;
      
      JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      panelBotoes.add(this.buttonOk);
      c.anchor = GridBagConstraints.EAST;
      c.gridy += 1;
      panelCentro.add(panelBotoes, c);
      
      add(panelCentro);
    }
    
    /**
     * Only Ok is handled here; the window's close button uses the JDialog default, which hides the
     * dialog.
     */
    public void actionPerformed(ActionEvent e)
    {
      if (e.getSource() == this.buttonOk) {
        setVisible(false);
      }
    }
  }
}
