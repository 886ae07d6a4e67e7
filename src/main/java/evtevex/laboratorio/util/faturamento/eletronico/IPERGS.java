/*
 * Builds the fixed-width IPERGS billing text file from one invoice (fatura) or from one nota that
 * already has a number, and writes one results PDF per requisition into a chosen folder.
 * criarArquivo and criarArquivoNota load the branch, the convênio with its XML settings and the
 * invoice into instance fields. They then call criaNota35, which walks the billed exams row by
 * row, builds and shrinks each requisition's PDF, and adds nota headers and lançamento lines to
 * shared builders and counters. The file header is built last because it needs the totals counted
 * during that walk. The convênio's XML settings are edited in the inner Configurar dialog and pass
 * through parseDadosXML and criaXML, while the other interface methods return fixed values or
 * null.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImage;
import com.lowagie.text.pdf.PdfIndirectObject;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.service.recepcao.selecionarimagem.SelecionarImagemService;
import evtevex.util.ArraysUtil;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ValidaDoc;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;

/**
 * One instance holds the records, counters and text builders of an export, so the entry methods
 * fill fields that criarHeader, criaHeader35 and criaLancamento35 read later.
 */
public class IPERGS extends AbstractFaturamentoEletronico implements FaturamentoEletronico {
  /**
   * XML tag names of the convênio settings stored in con_faturaeletronica; parseDadosXML, criaXML,
   * configurar and the exporters all read and write values under these keys.
   */
  public static final String TAG_PROTOCOLO         = "protocolo";
  public static final String TAG_NUMERO_PRESTADOR  = "numeroPrestador";
  public static final String TAG_NOME_PRESTADOR    = "nomePrestador";
  public static final String TAG_CODIGO_PRESTADOR  = "codigoPrestador";
  public static final String TAG_TIPO_PRESTADOR    = "tipoPrestador";
  public static final String TAG_CONTADOR_NOTA     = "contadorNota";
  public static final String TAG_PASTA_PDF         = "pastaPDF";
  public static final String TAG_IGNORAR_SITUACAO_EXAME = "ignorarSituacaoExame";
  public static final String TAG_MSG_SITUACAO_EXAME = "mensagemSituacaoExame";
  public static final String TAG_ENVIAR_DATA_FATURA = "enviarDataFatura";
  public static final String TAG_CNPJ_FILIAL = "cnpjFilial";
  public static final String TAG_QUALIDADE_PDF = "qualidadePDF";

  private char EOF = 26;

  /**
   * Note type that both entry methods pass to criarHeader; with this value the file header ends
   * with two blank characters.
   */
  private int TIPO_NOTA = 0x23;
  /**
   * Ends every record: the file header, each nota header and each lançamento line.
   */
  private String QUEBRA_LINHA = "\r\n";

  /**
   * Rows loaded by the entry methods and read by the line builders; regXML holds the parsed
   * convênio settings and also receives the raised nota counter that criarArquivo saves back.
   */
  private Registro regFilial;
  private Registro regConvenio;
  private Registro regFatura;
  private Registro regXML;

  /* contador de notas, gravado na configuracao do convenio */
  private int    qtdeNota = 0;
  /* quantidade de notas exportadas no arquivo */
  private int    contadorNotasArquivo = 0;
  /* quantidade de lancamentos apresentados no arquivo */
  private int    qtdeTotalLancamentos = 0;
  /* conta os lancamentos da nota */
  private int    qtdeLancamentos = 0;
  /**
   * Running totals of the nota being built; each exam value is rounded before it is added, and
   * criaHeader35 prints both totals and then resets them to zero.
   */
  private BigDecimal valorNota = new BigDecimal(0);
  private BigDecimal valorMedicamento = new BigDecimal(0);

  /**
   * notas collects finished notas in order, each as its header followed by its lançamentos;
   * tempNota and tempLancamentos are recreated on every criaHeader35 and criaLancamento35 call.
   */
  StringBuilder notas = new StringBuilder();
  StringBuilder tempNota = new StringBuilder();
  StringBuilder tempLancamentos = new StringBuilder();

  /**
   * Folder for the PDFs, set by both entry methods before criaNota35 runs; every PDF path is built
   * as dirPDF + "/" + name.
   */
  String dirPDF = "";

  /**
   * Exports every requisition of one invoice and gives out new nota numbers that continue from the
   * counter stored in the convênio XML. It loads the branch, the convênio and the invoice, makes
   * sure the PDF folder exists, builds the notas, puts the header in front and saves the raised
   * counter back to convenios. It returns a one-item list, or null when the folder cannot be made
   * or any step throws; in that case Conexao.anulaSQL is called and the counter update is not
   * reached.
   */
  @Override
  public ArrayList<ArquivoFaturamentoEletronico> criarArquivo(Object owner, int codigoFatura, String codigoConvenio, String diretorioArquivos) {
    StringBuilder sql = new StringBuilder();
    StringBuilder retorno = new StringBuilder();

    Statement st = null;
    Statement st2 = null;

    try {
      st = Conexao.getStatement();
      // Two statements are needed because criaNota35 runs lookups and updates on st2 while it is
      // still reading the result set of st.
      st2 = Conexao.getStatement();

      //dados da filial
      sql.append("select fil_razaosocial, fil_cnpj from filiais_postocoleta where fil_codigo = ");
      sql.append(Variaveis.filialPadrao);

      ResultSet rs = Conexao.executeQuery(st, sql);
      if (rs.next()) {
        regFilial = new Registro(rs);
      }

      //dados do convenio
      sql.setLength(0);
      sql.append("select a.con_codigo, b.con_razao, b.tpe_codigo, b.con_faturaeletronica from fatura a ");
      sql.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
      sql.append("where a.fil_codigo = ");
      sql.append(Variaveis.filialPadrao);
      sql.append(" and a.fat_codigo = ");
      sql.append(codigoFatura);
      sql.append(" and a.fat_datacancelamento is null ");

      rs = Conexao.executeQuery(st, sql);
      if (rs.next()) {
        regConvenio = new Registro(rs);
      }

      // regConvenio must have been found for this invoice; when no row matched, this call throws
      // and the catch block returns null.
      regXML = parseDadosXML(regConvenio.getString("con_faturaeletronica"));

      // A missing or non-numeric counter leaves qtdeNota at 0, so the first nota of this export
      // gets number 1.
      if(Funcoes.isNumeric(regXML.getString(TAG_CONTADOR_NOTA))) {
        qtdeNota = Integer.parseInt(regXML.getString(TAG_CONTADOR_NOTA));
      }

      dirPDF = diretorioArquivos;
      File dPDF = new File(dirPDF);
      // mkdir creates only the last folder level; when it fails, the export stops with a warning
      // before the invoice is read.
      if (!dPDF.exists()) {
        if (!dPDF.mkdir()) {
          Funcoes.mensagem(null, "Não foi possível criar diretório PDF da fatura!", JOptionPane.WARNING_MESSAGE);
          return null;
        }
      }

      //dados da fatura
      sql.setLength(0);
      sql.append("select fat_dtemis, fat_dtvenc, fat_dtinicio, fat_dtfim, fat_nota, ");
      sql.append("fat_adicional, fat_despcobranca, fat_percdesconto, fat_totalmateriais, ");
      sql.append("fat_totalexamesch, fat_totalexames, fat_qtdeexames, fat_qtderequisicao, ");
      sql.append("fat_dtconferencia ");
      sql.append("from fatura ");
      sql.append("where fil_codigo = ");
      sql.append(Variaveis.filialPadrao);
      sql.append(" and fat_codigo = ");
      sql.append(codigoFatura);
      sql.append(" and fat_datacancelamento is null ");

      rs = Conexao.executeQuery(st, sql);
      if (rs.next()) {
        regFatura = new Registro(rs);
      }

      // Null requisition filters and a null nota code select every requisition of the invoice and
      // make each lançamento store its new nota number in faturaexamerequisicao.
      criaNota35(st, st2, codigoFatura, null, null, null);

      // The header comes after criaNota35 because contadorNotasArquivo and qtdeTotalLancamentos
      // are only known once that walk has finished.
      retorno.append(criarHeader(contadorNotasArquivo, qtdeTotalLancamentos, TIPO_NOTA));
      retorno.append(notas.toString());
      String ret = retorno.toString();
      if(ret.endsWith(QUEBRA_LINHA)) {
        ret = ret.substring(0, ret.length() - 1);
      }
      retorno.setLength(0);
      retorno.append(ret);

      // atualiza o contador de notas para futuras exportacoes
      StringBuilder buf = new StringBuilder();
      buf.append("update convenios set ");
      buf.append("con_faturaeletronica = '");
      buf.append(StringUtil.textoDB(criaXML(regXML)));
      buf.append("' where fil_codigo = ");
      buf.append(Variaveis.filialPadrao);
      buf.append(" and con_codigo = ");
      buf.append(regConvenio.getString("con_codigo"));

      Conexao.execute(Variaveis.filialPadrao, st2, buf);

      // Reached only when every query and update above succeeded; on any exception the catch block
      // calls Conexao.anulaSQL instead.
      Conexao.arquivaSQL();

    } catch (Exception ex) {
      try {
        Conexao.anulaSQL();
      } catch (Exception e) {}

      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "IPERGS (200)");
      return null;
    } finally {
      Conexao.fecharStatement(st);
      Conexao.fecharStatement(st2);
    }

    // The file name is "SMH" followed by the provider number filled with "0" on the left to five
    // characters, so provider 42 gives SMH00042.
    StringBuilder nomeArquivo = new StringBuilder();
    nomeArquivo.append("SMH");
    nomeArquivo.append(Funcoes.preencheVazio(regXML.getString(TAG_NUMERO_PRESTADOR), "0", 5, Funcoes.ESQUERDA));

    ArrayList<ArquivoFaturamentoEletronico> arquivo = new ArrayList<ArquivoFaturamentoEletronico>();
    arquivo.add(new ArquivoFaturamentoEletronico(nomeArquivo.toString(), retorno.toString()));

    return arquivo;
  }

  /**
   * Rebuilds the file for a nota whose number is already stored in fer_notaipergs, and can be
   * limited to one requisition. The convênio and the invoice are found through that number. The
   * nota code is passed down, so the header prints it and no lançamento changes the stored
   * numbers. The convênio XML is not saved on this path. It returns the same file shape as
   * criarArquivo, or null on failure.
   */
  public ArrayList<ArquivoFaturamentoEletronico> criarArquivoNota(String codigoFilial, String codigoNotaIpergs, String codigoFilialRequisicao, String codigoRequisicao, String diretorioArquivos) {
    StringBuilder sql = new StringBuilder();
    StringBuilder retorno = new StringBuilder();

    Statement st = null;
    Statement st2 = null;

    try {
      st = Conexao.getStatement();
      st2 = Conexao.getStatement();
      //dados da filial
      sql.append(" select fil_razaosocial ");
      sql.append("       ,fil_cnpj ");
      sql.append("   from filiais_postocoleta ");
      // The codes arrive as strings and go through paraNumero, so a blank or non-numeric code
      // throws and the method returns null.
      sql.append("  where fil_codigo = ").append(paraNumero(codigoFilial));

      ResultSet rs = Conexao.executeQuery(st, sql);
      if (rs.next()) {
        regFilial = new Registro(rs);
      }

      //dados do convenio / fatura
      sql.setLength(0);
      // fat_dtinicio is selected here because this path does not load regFatura, and criaHeader35
      // then takes the nota month from regConvenio.
      sql.append(" select distinct con.con_razao ");
      sql.append(" ,con.tpe_codigo ");
      sql.append(" ,con.con_faturaeletronica ");
      sql.append(" ,fat.fat_codigo ");
      sql.append(" ,fat.fat_dtinicio ");
      sql.append(" from faturaexamerequisicao fer ");
      sql.append(" join fatura fat on fer.fil_codigo = fat.fil_codigo and fer.fat_codigo = fat.fat_codigo ");
      sql.append(" join convenios con on fat.fil_codigo = con.fil_codigo and fat.con_codigo = con.con_codigo ");
      sql.append(" where fer.fil_codigo = ").append(paraNumero(codigoFilial));
      sql.append(" and fer.fer_notaipergs = ").append(paraNumero(codigoNotaIpergs));
      if(codigoRequisicao != null) {
        sql.append(" and fer.req_codigo = ").append(paraNumero(codigoRequisicao));
      }
      sql.append(" and fat.fat_datacancelamento is null ");

      rs = Conexao.executeQuery(st, sql);
      if (rs.next()) {
        regConvenio = new Registro(rs);
      }

      regXML = parseDadosXML(regConvenio.getString("con_faturaeletronica"));

      dirPDF = diretorioArquivos;
      File dPDF = new File(dirPDF);

      if (!dPDF.exists()) {
        if (!dPDF.mkdir()) {
          Funcoes.mensagem(null, "Não foi possível criar diretório PDF da fatura.", JOptionPane.WARNING_MESSAGE);
          return null;
        }
      }

      // fat_codigo is read from the current row of rs while the arguments are evaluated, which is
      // before criaNota35 runs new queries on st.
      criaNota35(st, st2, rs.getInt("fat_codigo"), codigoFilialRequisicao, codigoRequisicao, codigoNotaIpergs);

      retorno.append(criarHeader(contadorNotasArquivo, qtdeTotalLancamentos, TIPO_NOTA));
      retorno.append(notas.toString());
      String ret = retorno.toString();
      if(ret.endsWith(QUEBRA_LINHA)) {
        ret = ret.substring(0, ret.length() - 1);
      }
      retorno.setLength(0);
      retorno.append(ret);
    } catch (Exception ex) {
      try {
        Conexao.anulaSQL();
      } catch (Exception e) {}

      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
      return null;
    } finally {
      Conexao.fecharStatement(st);
      Conexao.fecharStatement(st2);
    }

    StringBuilder nomeArquivo = new StringBuilder();
    nomeArquivo.append("SMH");
    nomeArquivo.append(Funcoes.preencheVazio(regXML.getString(TAG_NUMERO_PRESTADOR), "0", 5, Funcoes.ESQUERDA));

    ArrayList<ArquivoFaturamentoEletronico> arquivo = new ArrayList<ArquivoFaturamentoEletronico>();
    arquivo.add(new ArquivoFaturamentoEletronico(nomeArquivo.toString(), retorno.toString()));

    return arquivo;
  }

  /**
   * Trims the code and parses it as a long, so the SQL receives a parsed number; null or
   * non-numeric text throws.
   */
  private static long paraNumero(String valor) {
    return Long.parseLong(valor.trim());
  }

  /**
   * Builds the first record of the file: "SMH", CNPJ in 14 digits, nota count in 4, lançamento
   * count in 5, provider type in 2, provider number in 6, provider name in 45, then a filler whose
   * width depends on the note type. For TIPO_NOTA the filler is two blanks, which gives
   * 3+14+4+5+2+6+45+2 = 81 characters before CR LF.
   */
  private String criarHeader(int contadorNota, int qtdeLancamentos, int tipoNota) {
    StringBuilder header = new StringBuilder();

    header.append("SMH");
    // A CNPJ set in the XML takes priority, and the branch CNPJ is used only when that setting is
    // empty. Dots, commas, slashes and hyphens are removed before zero padding, so
    // "11.222.333/0001-44" becomes "11222333000144".
    String cnpj = !Funcoes.textoVazio(regXML.getString(TAG_CNPJ_FILIAL)) ? regXML.getString(TAG_CNPJ_FILIAL) : regFilial.getString("fil_cnpj");
    header.append(Funcoes.preencheZero(Funcoes.limpaCampos(cnpj, "\\.", ",", "/", "-"), 14));
    header.append(Funcoes.preencheZero(contadorNota, 4));
    header.append(Funcoes.preencheZero(qtdeLancamentos, 5));
    header.append(Funcoes.preencheVazio(regXML.getString(TAG_TIPO_PRESTADOR), "0", 2, Funcoes.ESQUERDA));
    header.append(Funcoes.preencheVazio(regXML.getString(TAG_NUMERO_PRESTADOR), "0", 6, Funcoes.ESQUERDA));
    header.append(Funcoes.preencheVazio(regXML.getString(TAG_NOME_PRESTADOR), 45, Funcoes.DIREITA));
    // Other note types get other filler widths, and a type not listed here gets no filler.
    if (tipoNota == 0x23) {
      header.append(Funcoes.preencheVazio("", 2, Funcoes.ESQUERDA));
    }
    else {
      if (tipoNota == 0x37) {
        header.append(Funcoes.preencheVazio("", 20, Funcoes.ESQUERDA));
      }
      else {
        if (tipoNota == 0x4b || tipoNota == 0x4c || tipoNota == 0x4d || tipoNota == 0x55 || tipoNota == 0x56 || tipoNota == 0x57) {
          header.append(Funcoes.preencheVazio("", 81, Funcoes.ESQUERDA));
        }
      }
    }

    header.append(QUEBRA_LINHA);

    return header.toString();
  }

  /**
   * Builds one lançamento line and counts it in qtdeTotalLancamentos. The fields are: sequence
   * inside the nota (2 digits), matrícula as given, conselho code, requester code (6), day (2),
   * honorário code (8), quantity (5), patient name (43) and PDF file name (50). The caller raises
   * qtdeLancamentos before calling, so the first line of a nota carries 01.
   */
  private String criaLancamento35(Statement st, String filial, String requisicao, String exame, String material,
                                  String matricula, String conselhoSolicitante, String codigoSolicitante,
                                  String diaLancamento, String codigoHonorario, String qtde, String nome, String pdf, String codigoNotaIpergs)
      throws SQLException {
    tempLancamentos = new StringBuilder();

    tempLancamentos.append(Funcoes.preencheZero(qtdeLancamentos, 2));
    tempLancamentos.append(matricula);
    // "02" is written only when the conselho is CRO, in any letter case; every other conselho
    // writes "00".
    tempLancamentos.append(conselhoSolicitante.equalsIgnoreCase("CRO") ? "02" : "00");
    tempLancamentos.append(Funcoes.preencheVazio(codigoSolicitante, "0", 6, Funcoes.ESQUERDA));
    tempLancamentos.append(Funcoes.preencheVazio(diaLancamento, "0", 2, Funcoes.ESQUERDA));
    tempLancamentos.append(Funcoes.preencheVazio(codigoHonorario.trim(), "0", 8, Funcoes.ESQUERDA));
    tempLancamentos.append(Funcoes.preencheVazio(qtde, "0", 5, Funcoes.ESQUERDA));
    // Names longer than 43 characters are cut before padding, which keeps the field at its fixed
    // width.
    tempLancamentos.append(Funcoes.preencheVazio(nome.length() > 43 ? nome.substring(0, 43) : nome, 43, Funcoes.DIREITA));
    tempLancamentos.append( Funcoes.preencheVazio(pdf, 50, Funcoes.DIREITA));
    tempLancamentos.append(QUEBRA_LINHA);

    // Only a new export, where the nota code is null, stamps the exam rows with the current
    // qtdeNota. A rebuild keeps the stored numbers. The update runs on the statement the caller
    // passes, which is st2 from criaNota35.
    if(codigoNotaIpergs == null) {
      // atualiza o código da nota no banco
      StringBuilder sql = new StringBuilder();
      sql.setLength(0);
      sql.append("update faturaexamerequisicao set fer_notaipergs = ").append(qtdeNota);
      sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
      sql.append(" and fil_kodigo = ").append(filial);
      sql.append(" and req_codigo = ").append(requisicao);
      sql.append(" and exa_codfilho = '").append(StringUtil.textoDB(exame)).append("'");
      sql.append(" and mco_codfilho = ").append(material);

      Conexao.execute(Variaveis.filialPadrao, st, sql.toString());
    }

    qtdeTotalLancamentos++;

    return tempLancamentos.toString();
  }

  /**
   * Writes the header for the lançamentos already collected and then resets the per-nota count and
   * totals, so it must run after a nota's lançamentos are counted and before the next nota starts
   * adding. Layout: "00", "35", lançamento count in 2 digits, CNPJ in 14, nota value in 13,
   * medication value in 9, provider type as stored, invoice start month as MMyy, nota number in 5,
   * then 28 blanks.
   */
  private String criaHeader35(String codigoNota, int casasDecimais, RoundingMode arredondamentoPreco) throws ParseException {
    tempNota = new StringBuilder();

    tempNota.append("00");
    tempNota.append("35");
    tempNota.append(Funcoes.preencheZero(qtdeLancamentos, 2));
    String cnpj = !Funcoes.textoVazio(regXML.getString(TAG_CNPJ_FILIAL)) ? regXML.getString(TAG_CNPJ_FILIAL) : regFilial.getString("fil_cnpj");
    tempNota.append(Funcoes.preencheZero(Funcoes.limpaCampos(cnpj, "\\.", ",", "/", "-"), 14));
    // Values are rounded to the set decimal places and the separator is removed to give an
    // implied-decimal number: with 2 places, 123.4 becomes "123.40", then "12340", then
    // "0000000012340".
    String valor = valorNota.setScale(casasDecimais, arredondamentoPreco).toString();
    valor = StringUtil.limpaString(valor, new String[]{",", "."});
    valor = Funcoes.preencheVazio(valor, "0", 13, Funcoes.ESQUERDA);
    tempNota.append(valor);
    valor = valorMedicamento.setScale(casasDecimais, arredondamentoPreco).toString();
    valor = StringUtil.limpaString(valor, new String[]{",", "."});
    valor = Funcoes.preencheVazio(valor, "0", 9, Funcoes.ESQUERDA);
    tempNota.append(valor);
    tempNota.append(regXML.getString(TAG_TIPO_PRESTADOR));
    // When regFatura is null, as on the criarArquivoNota path, the month comes from the
    // fat_dtinicio column that was loaded into regConvenio.
    String dt = Funcoes.formataData("MMyy", regFatura != null ? regFatura.getDate("fat_dtinicio") : regConvenio.getDate("fat_dtinicio"));
    tempNota.append(dt);
    // usa o código da nota informado, ou o contador atual quando não houver
    tempNota.append(Funcoes.preencheZero(codigoNota == null ? qtdeNota : Integer.parseInt(codigoNota), 5));
    tempNota.append("                            ");

    tempNota.append(QUEBRA_LINHA);

    // The reset happens after the text is built because the count and the totals above belong to
    // the nota that was just written.
    qtdeLancamentos = 0;
    valorNota = new BigDecimal(0);
    valorMedicamento = new BigDecimal(0);

    return tempNota.toString();
  }

  /**
   * Lists the exam and material codes billed in this invoice for one requisition, using the same
   * joins, filters and order as criaNota35, so the PDF printer gets the same exams. The two arrays
   * run in parallel, so exames[i] goes with materiais[i], and no rows give two empty arrays.
   */
  private RetornoExamesMateriais pegaExamesMateriaisRequisicao(Statement st, int codigoFatura, String codigoFilialRequisicao,
      String codigoRequisicao)
      throws SQLException {
    StringBuilder sql = new StringBuilder();

    sql.append(" select e.exa_codigo ");
    sql.append("       ,e.mco_codigo ");
    sql.append("   from faturarequisicao a ");
    sql.append("   left join faturaexamerequisicao e on a.fil_codigo = e.fil_codigo and a.fil_kodigo = e.fil_kodigo and a.fat_codigo = e.fat_codigo and a.req_codigo = e.req_codigo ");
    sql.append("   left join requisicao b on a.fil_kodigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
    sql.append("   left join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo ");
    sql.append("   left join examerequisicao d on a.fil_kodigo = d.fil_codigo and a.req_codigo = d.req_codigo and e.exa_codigo = d.exa_codigo and e.mco_codigo = d.mco_codigo ");
    sql.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
    sql.append(" and a.fat_codigo = ").append(codigoFatura);
    sql.append(" and b.req_excluida = false ");
    if(codigoFilialRequisicao != null) {
      sql.append(" and b.fil_codigo = ").append(paraNumero(codigoFilialRequisicao));
    }
    if(codigoRequisicao != null) {
      sql.append(" and b.req_codigo = ").append(paraNumero(codigoRequisicao));
    }
    sql.append(" order by a.req_codigo, a.fil_kodigo ");

    ResultSet rs = Conexao.executeQuery(st, sql);

    ArrayList<String> exames = new ArrayList<String>();
    ArrayList<String> materiais = new ArrayList<String>();

    while (rs.next()) {
      exames.add(rs.getString("exa_codigo"));
      materiais.add(rs.getString("mco_codigo"));
    }

    RetornoExamesMateriais ret = new RetornoExamesMateriais();
    ret.exames = exames.toArray(new String[exames.size()]);
    ret.materiais = materiais.toArray(new String[materiais.size()]);

    return ret;
  }

  /**
   * Reads one row per billed exam, ordered by requisition and then branch. For each row it picks
   * the decimal rules and makes sure the requisition's PDF exists, which can mean printing it,
   * adding images and attached PDFs, compressing it and checking its size. Unless that PDF is too
   * large, it then looks up prices and adds a lançamento. A new nota starts on a change of
   * requisition or branch, or after 20 lançamentos. The last open nota is written after the loop.
   */
  private void criaNota35(Statement st, Statement st2, int codigoFatura, String codigoFilialRequisicao, String codigoRequisicao, String codigoNota)
      throws
      Exception {
    StringBuilder lancamentos = new StringBuilder();

    StringBuilder sql = new StringBuilder();

    sql.setLength(0);
    sql.append(" select a.fil_kodigo ");
    sql.append("       ,a.req_codigo ");
    sql.append("       ,e.exa_codfilho ");
    sql.append("       ,c.pac_nome ");
    sql.append("       ,b.med_conselho ");
    sql.append("       ,b.med_crm ");
    sql.append("       ,b.req_matricula ");
    sql.append("       ,b.req_data ");
    sql.append("       ,b.req_dtfatura ");
    sql.append("       ,e.mco_codfilho ");
    sql.append("       ,e.exa_codigo ");

    sql.append("       ,e.mco_codigo ");
    sql.append("       ,a.con_codigo ");
    sql.append("   from faturarequisicao a " );
    sql.append("   left join faturaexamerequisicao e on a.fil_codigo = e.fil_codigo and a.fil_kodigo = e.fil_kodigo and a.fat_codigo = e.fat_codigo and a.req_codigo = e.req_codigo " );
    sql.append("   left join requisicao b on a.fil_kodigo = b.fil_codigo and a.req_codigo = b.req_codigo " );
    sql.append("   left join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo " );
    sql.append("   left join examerequisicao d on a.fil_kodigo = d.fil_codigo and a.req_codigo = d.req_codigo and e.exa_codigo = d.exa_codigo and e.mco_codigo = d.mco_codigo ");
    sql.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
    sql.append(" and a.fat_codigo = ").append(codigoFatura);
    sql.append(" and b.req_excluida = false ");
    if(codigoFilialRequisicao != null) {
      sql.append(" and b.fil_codigo = ").append(paraNumero(codigoFilialRequisicao));
    }
    if(codigoRequisicao != null) {
      sql.append(" and b.req_codigo = ").append(paraNumero(codigoRequisicao));
    }
    sql.append(" order by a.req_codigo, a.fil_kodigo ");

    ResultSet rs = Conexao.executeQuery(st, sql);

    // -1 never equals a real code, so the first row always opens a nota.
    int ultimaRequisicao = -1;
    int ultimaFilial = -1;
    // Set to false when a generated PDF exceeds the size limit; it is set back to true when the
    // rows of another PDF begin, so only that requisition is left without lancamentos.
    boolean registrarNota = true;
    // Stays true once any PDF has gone over the limit, so the warning after the loop is still
    // shown after registrarNota has been reset.
    boolean pdfExcedido = false;
    String arquivoPDF = "";
    int casasDecimais = ParametrosGerais.getCasasPrecoExame();
    RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();

    while (rs.next()) {
      // The general defaults are read again on every row so that one convênio's own decimal
      // settings do not carry over to a row of another convênio.
      casasDecimais = ParametrosGerais.getCasasPrecoExame();
      arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();
      DadosConvenios dadosConvenios = ConvenioUtil.getDadosConvenios(rs.getString("fil_kodigo"), rs.getInt("con_codigo"));

      // A convênio that sets its own decimal places also supplies its own rounding mode, and both
      // replace the general parameters.
      if(!Funcoes.objectIsNull(dadosConvenios) && dadosConvenios.getConvenioUtilizarCasasDecimais()) {
        casasDecimais = dadosConvenios.getConvenioCasasPrecoExame();
        arredondamentoPreco = dadosConvenios.getConvenioTipoArredondamentoPrecoRoundingMode();
      }

      // The PDF name is branch in 2 digits, invoice in 4 and requisition in 8, so branch 3,
      // invoice 57 and requisition 1234 give 03005700001234.pdf; all rows of one requisition share
      // this file.
      String nomePDF = Funcoes.preencheZero(rs.getString("fil_kodigo"), 2)
          + Funcoes.preencheZero(codigoFatura, 4)
          + Funcoes.preencheVazio(rs.getString("req_codigo"), "0", 8, Funcoes.ESQUERDA);

      String pdf = nomePDF + ".pdf";

      // When the previous PDF was too large and this row belongs to a different PDF, the oversized
      // file is deleted and lançamentos start again; rows of the same PDF are still skipped.
      if (!registrarNota && !arquivoPDF.equals(dirPDF + "/" + pdf)) {
        new File(arquivoPDF).delete();
        registrarNota = true;
      }

      arquivoPDF = dirPDF + "/" + pdf;
      File arqPDF = new File(arquivoPDF);

      // A PDF that already exists is not printed again, only recompressed if it is over 500000
      // bytes, so running again into the same folder reuses earlier files.
      if (!arqPDF.exists()) {

        String resultadoMensagem = "";
        // With the ignore-situation flag, the configured message text is turned into result text
        // through Resultado and passed to the printer.
        if(regXML.getBoolean(TAG_IGNORAR_SITUACAO_EXAME)) {
          resultadoMensagem = new Resultado(regXML.getString(TAG_MSG_SITUACAO_EXAME)).getResultado();
        }

        // Printing runs on the first row of a requisition, when the requisition code differs from
        // ultimaRequisicao.
        if (ultimaRequisicao != rs.getInt("req_codigo")) {
          RetornoExamesMateriais ret = pegaExamesMateriaisRequisicao(st2, codigoFatura,
              rs.getString("fil_kodigo"), rs.getString("req_codigo"));

          ImpressaoResultados.imprimirExamesPdf(rs.getString("fil_kodigo"), rs.getString("req_codigo"),
                                                ret.exames, ret.materiais, arquivoPDF,
                                                regXML.getBoolean(TAG_IGNORAR_SITUACAO_EXAME), resultadoMensagem, false
          );

          // comprime o PDF se ele for maior que o limite do IPERGS
          pdfCompactado(arqPDF);

          // Limit in megabytes, checked once images and attached PDFs have been added.
          double tamanhoMaximoPDF = 3;

          // imagens
          SelecionarImagemService selecionarImagemService = new SelecionarImagemService();
          String[] imagens = selecionarImagemService.retornaImagens(rs.getString("fil_kodigo"),
              rs.getString("req_codigo"), new String[]{"A","P"});

          try {
            if(imagens.length != 0) {

              // The stamped output goes to a sibling _temp.pdf, which later replaces the original,
              // because the reader still has the original open while the stamper writes.
              String arquivoPDFTemporario = arquivoPDF.replace(".pdf", "_temp.pdf");
              PdfReader reader = new PdfReader(arquivoPDF);
              PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(arquivoPDFTemporario));
              stamper.setFullCompression();

              // pageNumber is never raised, so each image gets a new blank A4 page inserted at
              // position 1 and is drawn on page 1; with images A then B the file starts with B,
              // then A, then the report pages.
              int pageNumber = 1;
              for (String imagem : imagens) {
                final Base64 decoder = new Base64();
                // Images come Base64-encoded from SelecionarImagemService and are decoded to bytes
                // for iText, with compression level 9 set on each one.
                byte[] imageByte = decoder.decode(imagem);

                Image image = Image.getInstance(imageByte);
                image.setCompressionLevel(9);
                final Rectangle layoutPagina = PageSize.A4;

                //Verifica se a altura e largura da imagem sao maiores que a do documento para aplicar a rotacao e escala da imagem
                if (image.getWidth() > image.getHeight() && image.getWidth() > layoutPagina.getWidth()) {
                  image.setRotationDegrees(90);
                }

                //Altera escala da imagem caso nao caiba no documento
                if (image.getWidth() > layoutPagina.getWidth() ||
                    image.getHeight() > layoutPagina.getHeight()) {
                  image.scaleToFit(layoutPagina.getWidth(), layoutPagina.getHeight());
                }

                stamper.insertPage(pageNumber, layoutPagina);

                // The image is added to the document as its own object, tagged with the PDF name
                // under a custom key, and the image is then pointed at that object so it is drawn
                // by reference.
                final PdfImage stream = new PdfImage(image, "", null);
                stream.put(new PdfName("ITXT_SpecialId"), new PdfName(nomePDF));

                final PdfIndirectObject ref = stamper.getWriter().addToBody(stream);
                image.setDirectReference(ref.getIndirectReference());
                // Centres the image across the page and aligns it to the top edge: x = (page width
                // − scaled width) / 2 and y = page height − scaled height.
                image.setAbsolutePosition((layoutPagina.getWidth() - image.getScaledWidth()) / 2, layoutPagina.getHeight() - image.getScaledHeight());

                final PdfContentByte over = stamper.getOverContent(1);
                over.addImage(image);
              }

              // The stamper is closed before the original is deleted so that the temporary file is
              // complete when it is moved onto the original path.
              stamper.close();
              reader.close();
              Files.delete(Paths.get(arquivoPDF));

              Files.move(new File(arquivoPDFTemporario).toPath(), new File(arquivoPDF).toPath());
            }
          } catch (Exception e) {
            // A failure while adding images only shows a message; the PDF is left as it is and the
            // walk goes on.
            ErrorLogger.mostraMensagem(null, "Não foi possível anexar as imagens no pdf. \n" + e.getMessage(), e.getStackTrace());
          }

          // Attached PDFs also arrive Base64-encoded and are merged in front of the report pages.
          String[] anexos = selecionarImagemService.retornaPdf(rs.getString("fil_kodigo"),
              rs.getString("req_codigo"), new String[]{"A","P"});

          if(anexos.length > 0) {
            List<String> arquivoPdfMerge = new ArrayList<>();

            for (int i = 0; i < anexos.length; i++) {

              // Each attachment is written to a sibling file ending in -0, -1 and so on; the -0
              // file gathers the others.
              arquivoPdfMerge.add(arquivoPDF.replace(".pdf", "-" + i + ".pdf"));

              final Base64 decoder = new Base64();
              byte[] anexoByte = decoder.decode(anexos[i]);

              OutputStream out = new FileOutputStream(arquivoPdfMerge.get(arquivoPdfMerge.size() - 1));
              out.write(anexoByte);
              out.close();

              // para não tentar dar o merge com o mesmo arquivo
              if (anexos.length > 0 && !arquivoPdfMerge.get(0).equals(arquivoPdfMerge.get(arquivoPdfMerge.size() - 1))) {
                // From the second attachment on, the current file is merged in front of the -0
                // file and deleted, so with three attachments the -0 file ends up holding the
                // pages of 2, then 1, then 0.
                mergePdf(arquivoPdfMerge.get(0), arquivoPdfMerge.get(arquivoPdfMerge.size() - 1));
              }
            }

            // Last, the gathered attachments go in front of the report and the -0 file is deleted;
            // with three attachments the final order is 2, 1, 0, then the report.
            mergePdf(arquivoPDF, arquivoPdfMerge.get(0));
          }

          // The size in megabytes comes from the byte length of the file read as text, divided by
          // 1024 twice; 3670016 bytes give 3.5, which is over the limit of 3. When reading fails,
          // lerPDF returns "" and the size counts as 0.
          BigDecimal divisor = new BigDecimal(1024); // 1Kb
          String textoArquivo = lerPDF(arquivoPDF);
          BigDecimal tamanhoPDF = new BigDecimal(textoArquivo.getBytes().length).divide(divisor).divide(divisor);

          if (tamanhoPDF.doubleValue() > tamanhoMaximoPDF) {
            // registrarNota set to false skips lançamentos for the rows of this PDF until a row
            // with another PDF name arrives.
            registrarNota = false;
            pdfExcedido = true;
          }
        }
      } else {
        // comprime o PDF se ele for maior que o limite do IPERGS
        pdfCompactado(arqPDF);
      }

      // A skipped row adds nothing to the nota, its totals or fer_notaipergs.
      if (registrarNota) {
        // r is null when no price row matches; the lines below then use an empty AMB code, zero
        // values and a quantity of "0".
        Registro r = pegaDadosLancamento(st2, rs.getInt("fil_kodigo"), codigoFatura, rs.getInt("req_codigo"),
            rs.getString("exa_codfilho"), rs.getInt("mco_codfilho"));

        // An AMB code that is empty or that DBUtil.campoNull treats as null becomes "".
        String amb = r != null && !Funcoes.textoVazio(r.getString("dtp_codamb")) && !DBUtil.campoNull(
            r.getString("dtp_codamb")) ? r.getString("dtp_codamb") : "";
        // limpa a string removendo os caracteres especiais
        amb = StringUtil.limpaString(amb, new String[]{",", "-", "/", ",", "."});

        // A new nota starts when the requisition changes, when the branch changes under the same
        // requisition number, or when the current nota already holds 20 lançamentos.
        if ((ultimaFilial != rs.getInt("fil_kodigo") && ultimaRequisicao == rs.getInt("req_codigo"))
            || ultimaRequisicao != rs.getInt("req_codigo")
            || qtdeLancamentos == 20) { //estoura o arquivo, cria uma nova nota

          // On the first row there is nothing to flush because lancamentos is empty; otherwise the
          // pending nota gets its header now, while qtdeNota still holds that nota's number.
          if (lancamentos.length() > 0) {
            notas.append(criaHeader35(codigoNota, casasDecimais, arredondamentoPreco));
            notas.append(lancamentos.toString());

            lancamentos.setLength(0);
          }
          // The counter is copied into regXML right away, so the value criarArquivo saves matches
          // the last nota opened; starting from 10, three notas leave 13.
          qtdeNota++;
          contadorNotasArquivo++;
          regXML.setValor(TAG_CONTADOR_NOTA, qtdeNota);

          ultimaRequisicao = rs.getInt("req_codigo");
          ultimaFilial = rs.getInt("fil_kodigo");
        }

        // Raised before criaLancamento35 runs so that the sequence printed on the line starts at
        // 01.
        qtdeLancamentos++;

        // Each exam total is rounded before it is added, so the nota total is the sum of rounded
        // values.
        valorNota = valorNota.add(
            new BigDecimal(r != null ? r.getString("valortotal") : "0").setScale(casasDecimais, arredondamentoPreco));
        // A material total that DBUtil.campoNull treats as null counts as "0".
        String v = DBUtil.campoNull(r != null ? r.getString("valortotalmaterial") : "0")
            ? "0" : (r != null ? r.getString("valortotalmaterial") : "0");
        valorMedicamento = valorMedicamento.add(
            new BigDecimal(v).setScale(casasDecimais, arredondamentoPreco));

        // The day of the month comes from req_dtfatura when the enviarDataFatura setting is on,
        // and from req_data otherwise.
        lancamentos.append(criaLancamento35(st2, rs.getString("fil_kodigo"), rs.getString("req_codigo"),
            rs.getString("exa_codfilho"), rs.getString("mco_codfilho"), rs.getString("req_matricula"),
            rs.getString("med_conselho"), rs.getString("med_crm"),
            Funcoes.formataData("dd",
                regXML.getBoolean(TAG_ENVIAR_DATA_FATURA) ? rs.getDate("req_dtfatura") : rs.getDate("req_data")),
            amb, r != null ? r.getString("qtdeexecutada") : "0", rs.getString("pac_nome"), pdf, codigoNota));
      }
    }

    // The PDF of the last requisition is deleted when it went over the limit, just as earlier ones
    // are deleted inside the loop.
    if(!registrarNota){
      new File(arquivoPDF).delete();
    }
    // Shown once, however many PDFs went over the limit.
    if(pdfExcedido){
      StringBuilder mensagem = new StringBuilder();
      mensagem.append("O pdf da fatura ").append(codigoNota).append(" ultrapassou o limite de tamanho.");
      Funcoes.mensagem(Laboratorio.getInstancia(), mensagem.toString(), JOptionPane.WARNING_MESSAGE);
    }

    // Writes the last open nota, using the decimal settings of the last row read.
    if (qtdeLancamentos > 0) {
      notas.append(criaHeader35(codigoNota, casasDecimais, arredondamentoPreco));
      notas.append(lancamentos.toString());

      lancamentos.setLength(0);
    }
  }

  /**
   * Writes the pages of arquivoPDFMerge followed by the pages of arquivoPDF into arquivoPDF, then
   * deletes arquivoPDFMerge; the source order is what puts the merged file in front.
   */
  private void mergePdf(String arquivoPDF, String arquivoPDFMerge) throws FileNotFoundException, IOException {
    PDFMergerUtility pdfMerge = new PDFMergerUtility();

    pdfMerge.setDestinationFileName(arquivoPDF);
    pdfMerge.addSource(arquivoPDFMerge);
    pdfMerge.addSource(arquivoPDF);
    pdfMerge.mergeDocuments(null);

    new File(arquivoPDFMerge).delete();
  }

  /**
   * Leaves a file of up to 500000 bytes as it is and returns true. A larger file is turned into
   * images at falling DPI, from 144 down to 1, until one result fits; that result replaces the
   * file and true is returned. If no result fits, the file is left unchanged and false is
   * returned. For example, a 900000-byte file that gives 620000 bytes at 144 and 410000 at 108 is
   * saved at 108.
   */
  private boolean pdfCompactado(File arquivoPDF) throws Exception {
    boolean compactado = false;
    long tamanhoMaximoArquivoIPERGS = 500000;

    // limitado para 500kb
    if (arquivoPDF.length() > tamanhoMaximoArquivoIPERGS) {
      List<Integer> qualidades = Arrays.asList(144, 108, 72, 36, 24, 18, 9, 1);

      for (Integer qualidade : qualidades) {
        ByteArrayOutputStream bytesArquivo = compactarPDF(arquivoPDF.getAbsolutePath(), qualidade);

        if (bytesArquivo.size() <= tamanhoMaximoArquivoIPERGS) {
          Path pathArquivo = Paths.get(arquivoPDF.getAbsolutePath());
          Files.delete(pathArquivo);
          Files.write(pathArquivo, bytesArquivo.toByteArray());
          bytesArquivo.close();

          compactado = true;
          break;
        }
      }
    } else {
      compactado = true;
    }

    return compactado;
  }

  /**
   * Renders each page as an RGB image at the given DPI, stores it as a JPEG and stretches it over
   * a full A4 page. The result keeps the page count but holds only images, and pages of other
   * sizes are stretched to A4. The output is built in memory; the original is closed in finally
   * and the new document by try-with-resources.
   */
  private ByteArrayOutputStream compactarPDF(String pathArquivo, int qualidade) throws Exception {
    PDDocument pdfOriginal = PDDocument.load(new File(pathArquivo));
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try (PDDocument pdfCompactado = new PDDocument()) {
      PDFRenderer pdfRenderer = new PDFRenderer(pdfOriginal);

      PDPage pagina = null;
      for (int i = 0; i < pdfOriginal.getNumberOfPages(); i++) {
        pagina = new PDPage(PDRectangle.A4);
        BufferedImage imagemPaginaCompactada = pdfRenderer.renderImageWithDPI(i, qualidade, ImageType.RGB);

        PDImageXObject pdImage = JPEGFactory.createFromImage(pdfCompactado, imagemPaginaCompactada);
        PDPageContentStream contentStream = new PDPageContentStream(pdfCompactado, pagina);

        float altura = PDRectangle.A4.getHeight();
        float largura = PDRectangle.A4.getWidth();

        contentStream.drawImage(pdImage, 0, 0, largura, altura);
        contentStream.close();

        pdfCompactado.addPage(pagina);
      }

      pdfCompactado.save(baos);
    } finally {
      pdfOriginal.close();
    }

    return baos;
  }

  /**
   * Reads the file through StringUtil; on failure it shows a message and returns "", which the
   * size check counts as zero bytes.
   */
  private String lerPDF(String arquivo) {
    String retorno = "";

    try {
      retorno = StringUtil.lerArquivoTexto(arquivo);
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível localizar o arquivo " + arquivo, e.getStackTrace());
    }

    return retorno;
  }

  /**
   * Fetches the data for one exam and material of a requisition in the invoice: the AMB code from
   * the price table of the convênio's tpe_codigo, the row count as quantity, and the summed
   * totals. With the price-by-methodology parameter, the AMB code comes from
   * detalhetabelaprecometodologia, matched through the method of the exam request; otherwise it
   * comes from detalhetabelapreco. Returns the first row, or null when nothing matches, for
   * example an exam missing from that price table.
   */
  private Registro pegaDadosLancamento(Statement st, int filial, int codigoFatura, int requisicao, String exame,
                                       int material) throws SQLException {
    StringBuilder sql = new StringBuilder();

    // Both queries use the same column names, so callers read dtp_codamb, qtdeexecutada,
    // valortotal and valortotalmaterial whichever branch ran.
    if (ParametrosGerais.getPrecoMetodologia()) {
      sql.append(" select a.exa_codigo ");
      sql.append("       ,b.exa_descricao ");
      sql.append("       ,c.dtm_codamb as dtp_codamb ");
      sql.append("       ,count(a.exa_codigo) as qtdeExecutada ");
      sql.append("       ,sum(coalesce(a.fer_total, 0)) as valorTotal ");
      sql.append("       ,sum(coalesce(a.fer_totalmateriais, 0)) as valorTotalMaterial ");
      sql.append("   from faturaexamerequisicao a ");
      sql.append("   left join fatura fat on a.fil_codigo = fat.fil_codigo and a.fat_codigo = fat.fat_codigo ");
      sql.append("   left join exames b on a.fil_kodigo = b.fil_codigo and a.exa_codfilho = b.exa_codigo ");
      sql.append("   left join examerequisicao d on a.fil_kodigo = d.fil_codigo and a.req_codigo = d.req_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
      sql.append("   left join detalhetabelaprecometodologia c on a.fil_kodigo = c.fil_codigo and a.exa_codfilho = c.exa_codigo and a.mco_codfilho = c.mco_codigo and d.met_codigo = c.met_codigo ");
      sql.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
      sql.append("    and a.fil_kodigo = ").append(filial);
      sql.append("    and a.fat_codigo = ").append(codigoFatura);
      sql.append("    and a.req_codigo = ").append(requisicao);
      sql.append("    and a.exa_codfilho = '").append(StringUtil.textoDB(exame)).append("' ");
      sql.append("    and a.mco_codfilho = ").append(material);
      sql.append("    and fat.fat_datacancelamento is null ");
      sql.append("    and d.exr_excluido = false ");
      sql.append("    and c.tpe_codigo = ").append(regConvenio.getString("tpe_codigo"));
      sql.append("  group by a.exa_codigo ");
      sql.append("          ,b.exa_descricao ");
      sql.append("          ,c.dtm_codamb ");
      sql.append("  order by b.exa_descricao ");
    } else {
      sql.append(" select a.exa_codigo ");
      sql.append("       ,b.exa_descricao ");
      sql.append("       ,c.dtp_codamb ");
      sql.append("       ,count(a.exa_codigo) as qtdeExecutada ");
      sql.append("       ,sum(coalesce(a.fer_total, 0)) as valorTotal ");
      sql.append("       ,sum(coalesce(a.fer_totalmateriais, 0)) as valorTotalMaterial ");
      sql.append("   from faturaexamerequisicao a ");
      sql.append("   left join fatura fat on a.fil_codigo = fat.fil_codigo and a.fat_codigo = fat.fat_codigo ");
      sql.append("   left join exames b on a.fil_kodigo = b.fil_codigo and a.exa_codfilho = b.exa_codigo ");
      sql.append("   left join detalhetabelapreco c on a.fil_kodigo = c.fil_codigo and a.exa_codfilho = c.exa_codigo and a.mco_codfilho = c.mco_codigo ");
      sql.append("   left join examerequisicao d on a.fil_kodigo = d.fil_codigo and a.req_codigo = d.req_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
      sql.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
      sql.append("    and a.fil_kodigo = ").append(filial);
      sql.append("    and a.fat_codigo = ").append(codigoFatura);
      sql.append("    and a.req_codigo = ").append(requisicao);
      sql.append("    and a.exa_codfilho = '").append(StringUtil.textoDB(exame)).append("' ");
      sql.append("    and a.mco_codfilho = ").append(material);
      sql.append("    and fat.fat_datacancelamento is null ");
      sql.append("    and d.exr_excluido = false ");
      sql.append("    and c.tpe_codigo = ").append(regConvenio.getString("tpe_codigo"));
      sql.append("  group by a.exa_codigo ");
      sql.append("          ,b.exa_descricao ");
      sql.append("          ,c.dtp_codamb ");
      sql.append("  order by b.exa_descricao ");
    }

    // criaNota35 passes st2 here, since running a new query on a JDBC Statement closes its open
    // result set and the rows being walked are on st.
    ResultSet rs = st.executeQuery(sql.toString());
    if (rs.next()) {
      return new Registro(rs);
    }

    return null;
  }

  /**
   * Protocol name written into every saved XML and set on every parsed settings record.
   */
  public static String getNomeProtocolo() {
    return "IPERGS";
  }


  /**
   * Shows the modal dialog filled from the current XML; setVisible blocks until the dialog closes.
   * On save it builds a new XML from the fields, and on cancel it returns the given xml unchanged.
   */
  @Override
  public String configurar(JFrame parent, String xml) {
    String retorno = xml;

    Configurar conf = new Configurar(parent);
    conf.setXML(parseDadosXML(xml));
    conf.setVisible(true);

    if (conf.ok()) {
      Registro r = new Registro();
      r.setValor(TAG_NUMERO_PRESTADOR, conf.getNumeroPrestador());
      r.setValor(TAG_NOME_PRESTADOR, conf.getNomePrestador());
      r.setValor(TAG_CODIGO_PRESTADOR, conf.getCodigoPrestador());
      r.setValor(TAG_TIPO_PRESTADOR, conf.getTipoPrestador());
      r.setValor(TAG_CONTADOR_NOTA, conf.getContadorNota());
      r.setValor(TAG_IGNORAR_SITUACAO_EXAME, conf.isIgnorarSituacaoExame());
      r.setValor(TAG_MSG_SITUACAO_EXAME, conf.getMensagemSituacaoExame());
      r.setValor(TAG_ENVIAR_DATA_FATURA, conf.isEnviarDataFatura());
      r.setValor(TAG_CNPJ_FILIAL, conf.getCNPJ());
      r.setValor(TAG_QUALIDADE_PDF, conf.getQualidadePDF().toString());
      retorno = criaXML(r);
    }

    return retorno;
  }

  /**
   * Turns the stored XML into a Registro, or returns null for empty or null text. The protocol is
   * always set to IPERGS, the counter defaults to "0" and the PDF quality defaults to 120 when
   * absent.
   */
  private Registro parseDadosXML(String xml) {
    if(Funcoes.textoVazio(xml)) {
      return null;
    }
    Registro reg = new Registro();
    reg.setValor(TAG_PROTOCOLO, getNomeProtocolo());
    reg.setValor(TAG_NUMERO_PRESTADOR, StringUtil.getValor(xml, TAG_NUMERO_PRESTADOR));
    reg.setValor(TAG_NOME_PRESTADOR, StringUtil.getValor(xml, TAG_NOME_PRESTADOR));
    reg.setValor(TAG_CODIGO_PRESTADOR, StringUtil.getValor(xml, TAG_CODIGO_PRESTADOR));
    reg.setValor(TAG_TIPO_PRESTADOR, StringUtil.getValor(xml, TAG_TIPO_PRESTADOR));
    reg.setValor(TAG_CONTADOR_NOTA,
                 !Funcoes.textoVazio(StringUtil.getValor(xml, TAG_CONTADOR_NOTA)) ? StringUtil.getValor(xml,
                 TAG_CONTADOR_NOTA) : "0");
    reg.setValor(TAG_IGNORAR_SITUACAO_EXAME, StringUtil.getBoolean(xml, TAG_IGNORAR_SITUACAO_EXAME));
    reg.setValor(TAG_MSG_SITUACAO_EXAME, StringUtil.getValor(xml, TAG_MSG_SITUACAO_EXAME));
    reg.setValor(TAG_ENVIAR_DATA_FATURA, StringUtil.getBoolean(xml, TAG_ENVIAR_DATA_FATURA));
    reg.setValor(TAG_CNPJ_FILIAL, StringUtil.getValor(xml, TAG_CNPJ_FILIAL));
    String qualidadePDF = StringUtil.getValor(xml, TAG_QUALIDADE_PDF);
    reg.setValor(TAG_QUALIDADE_PDF, Funcoes.textoVazio(qualidadePDF) ? Integer.valueOf(120) : qualidadePDF);
    return reg;
  }

  /**
   * Writes the settings inside a faturamentoEletronico element under the same tags parseDadosXML
   * reads; a null record gives "".
   */
  private String criaXML(Registro r) {
    if (r == null) {
      return "";
    }

    XMLStringBuilder buf = new XMLStringBuilder();

    buf.abrir("faturamentoEletronico");
      buf.escrever("protocolo", getNomeProtocolo());
      buf.escrever(TAG_NUMERO_PRESTADOR, r.getString(TAG_NUMERO_PRESTADOR));
      buf.escrever(TAG_NOME_PRESTADOR, r.getString(TAG_NOME_PRESTADOR));
      buf.escrever(TAG_CODIGO_PRESTADOR, r.getString(TAG_CODIGO_PRESTADOR));
      buf.escrever(TAG_TIPO_PRESTADOR, r.getString(TAG_TIPO_PRESTADOR));
      buf.escrever(TAG_CONTADOR_NOTA, r.getString(TAG_CONTADOR_NOTA));
      buf.escrever(TAG_PASTA_PDF, r.getString(TAG_PASTA_PDF));
      buf.escrever(TAG_IGNORAR_SITUACAO_EXAME, r.getString(TAG_IGNORAR_SITUACAO_EXAME));
      buf.escrever(TAG_MSG_SITUACAO_EXAME, r.getString(TAG_MSG_SITUACAO_EXAME));
      buf.escrever(TAG_ENVIAR_DATA_FATURA, r.getString(TAG_ENVIAR_DATA_FATURA));
      buf.escrever(TAG_CNPJ_FILIAL, r.getString(TAG_CNPJ_FILIAL));
      buf.escrever(TAG_QUALIDADE_PDF, r.getString(TAG_QUALIDADE_PDF));
    try {
      buf.fechar("faturamentoEletronico");
    } catch (XMLStringBuilderException e) {
    }

    return buf.toString();
  }

  @Override
  public boolean solicitarDiretorioNoInicio() {
    return true;
  }

  /**
   * Extension of the generated file.
   */
  public static String getExtensaoArquivo() {
    return "035";
  }

  /**
   * Modal dialog that edits the IPERGS settings; the caller reads ok() and the getters after
   * setVisible(true) returns.
   */
  class Configurar extends JDialog implements ActionListener {
    TTextField txtNumeroPrestador  = new TTextField(5, TTextField.INTEIRO);
    TTextField txtNomePrestador    = new TTextField(45, TTextField.TEXTO);
    TTextField txtCodigoPrestador  = new TTextField(8, TTextField.INTEIRO);
    TTextField txtTipoPrestador    = new TTextField(2, TTextField.INTEIRO);
    TTextField textContadorNota = new TTextField(5, TTextField.INTEIRO);
    TTextField textCNPJ = new TTextField(18, TTextField.CNPJ);
    /**
     * Quality choices run from 10 to 120 in steps of 10; 120 is the default both here and in
     * parseDadosXML.
     */
    JComboBox<Integer> comboQualidadePDF = new JComboBox<Integer>(new Integer[] { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120 });

    JLabel    labelNumeroPrestador = ComponenteFactory.novoJLabel("Número do Prestador:", 'N', null, txtNumeroPrestador);
    JLabel    labelNomePrestador   = ComponenteFactory.novoJLabel("Nome do Prestador:", 'P', null, txtNomePrestador);
    JLabel    labelCodigoPrestador = ComponenteFactory.novoJLabel("Código Prestador:", 'C', null, txtCodigoPrestador);
    JLabel    labelTipoPrestador   = ComponenteFactory.novoJLabel("Tipo Prestador:", 'T', null, txtTipoPrestador);
    JLabel    labelCNPJ            = ComponenteFactory.novoJLabel("CNPJ", 'J', null, textCNPJ);
    JLabel    labelQualidadePDF    = ComponenteFactory.novoJLabel("Qualidade PDF", 'Q', null, comboQualidadePDF);

    JButton   buttonSalvar         = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
    JButton   buttonCancelar       = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);

    /**
     * Only this checkbox and the buttons have the dialog as listener; the invoice-date checkbox
     * has none.
     */
    JCheckBox checkIgnorarSituacaoExame = ComponenteFactory.novoJCheckBox("Ignorar situação do exame para gerar PDF", this);
    JCheckBox checkEnviarDataFatura     = ComponenteFactory.novoJCheckBox("Enviar data de fatura", null);
    JButton buttonConfigurarTexto = ComponenteFactory.novoJButton("Mensagem situação do exame", this);

    /**
     * The message is kept in this field and edited through DialogoConfigurador, not typed into a
     * text field of this dialog.
     */
    private String mensagemSituacaoExame = "";

    /**
     * Becomes true only when save passes the CNPJ check.
     */
    private boolean ok = false;

    public Configurar(JFrame owner) {
      super(owner, "Configurando IPERGS");

      setSize(new Dimension(390, 405));
      setResizable(false);
      setLocationRelativeTo(owner);
      setModal(true);

      JPanel panelCentro = new JPanel(new GridBagLayout());
      setLayout(new BorderLayout());
      add(panelCentro, BorderLayout.CENTER);

      buttonConfigurarTexto.setToolTipText("<html>Permite configurar a mensagem que será apresentada caso o exame<br>não tenha o resultado digitado.</html>");
      // The message button starts disabled and is enabled only while the ignore-situation checkbox
      // is selected, both here and in setXML.
      buttonConfigurarTexto.setEnabled(false);

      // Single-column grid: each label sits on its own row above its field, and gridy moves down
      // one row per component.
      GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(0, 5, 0, 5);
        panelCentro.add(labelNumeroPrestador, c);
        c.gridy = 1;
        txtNomePrestador.setPreferredSize(new Dimension(100, 20));
        panelCentro.add(txtNumeroPrestador, c);
        c.gridy = 2;
        panelCentro.add(labelNomePrestador, c);
        c.gridy = 3;
        txtNomePrestador.setPreferredSize(new Dimension(350, 20));
        panelCentro.add(txtNomePrestador, c);
        c.gridy = 4;
        panelCentro.add(labelCodigoPrestador, c);
        c.gridy = 5;
        txtCodigoPrestador.setPreferredSize(new Dimension(100, 20));
        panelCentro.add(txtCodigoPrestador, c);
        c.gridy = 6;
        panelCentro.add(labelTipoPrestador, c);
        c.gridy = 7;
        txtTipoPrestador.setPreferredSize(new Dimension(100, 20));
        panelCentro.add(txtTipoPrestador, c);
        c.gridy++;
        panelCentro.add(new JLabel("Contador Nota:"), c);
        c.gridy++;
        textContadorNota.setPreferredSize(new Dimension(100, 20));
        panelCentro.add(textContadorNota, c);
        c.gridy++;
        panelCentro.add(labelCNPJ, c);

        c.gridy++;
        textContadorNota.setPreferredSize(new Dimension(100, 20));
        panelCentro.add(textCNPJ, c);

        c.gridy++;
        // The checkboxes and the panels below them span two columns.
        c.gridwidth = 2;
        c.insets = new Insets(0, 3, 0, 5);
        checkIgnorarSituacaoExame.setPreferredSize(new Dimension(100, 20));
        panelCentro.add(checkIgnorarSituacaoExame, c);
        c.gridy++;
        checkEnviarDataFatura.setPreferredSize(new Dimension(100, 20));
        panelCentro.add(checkEnviarDataFatura, c);
        JPanel panelAux = new JPanel();

        JPanel panelQualidade = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelQualidade.add(labelQualidadePDF);
        panelQualidade.add(comboQualidadePDF);

        JPanel panelMensagem = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, buttonConfigurarTexto);

        panelAux.add(panelQualidade);
        panelAux.add(panelMensagem);
        c.gridy++;
        c.insets = new Insets(0, 0, 0, 0);
        panelCentro.add(panelAux, c);

        JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonCancelar);
        c.gridy++;
        panelCentro.add(panelBotoes, c);

      Funcoes.montaEnter(panelCentro);
      Funcoes.montaEnter(panelBotoes);
    }

    /**
     * The checkbox toggles the message button, the message button opens the editor and save closes
     * only after the CNPJ check; any other source, which here is cancel, closes with ok false.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      if(e.getSource() == checkIgnorarSituacaoExame) {
        buttonConfigurarTexto.setEnabled(checkIgnorarSituacaoExame.isSelected());
      } else if(e.getSource() == buttonConfigurarTexto) {
        configurarMensagem();
      } else if(e.getSource() == buttonSalvar ) {
        if(validaCNPJ()) {
          setVisible(false);
          // Inside this branch the comparison is always true, so a valid save sets ok.
          ok = e.getSource() == buttonSalvar;
        } else {
          textCNPJ.requestFocus();
        }
      } else {
        setVisible(false);
        ok = e.getSource() == buttonSalvar;
      }
    }

    /**
     * A blank CNPJ is accepted, since criarHeader and criaHeader35 then use the branch CNPJ;
     * otherwise ValidaDoc.checkDoc with type 7 must accept it, or a message is shown and false is
     * returned.
     */
    public boolean validaCNPJ() {
      if(!Funcoes.textoVazio(textCNPJ)) {
        if(!ValidaDoc.checkDoc(textCNPJ.getText(), 7)) {
          Funcoes.mensagem(this, "CNPJ inválido!", JOptionPane.INFORMATION_MESSAGE);
          return false;
        }
      }
      return true;
    }

    /**
     * Opens the editor with the current message and replaces the text only when the editor reports
     * ok; the editor is disposed either way.
     */
    private void configurarMensagem() {
      DialogoConfigurador conf = new DialogoConfigurador(this, "Configurando mensagem de situação do exame", true, false);
      if(conf != null) {
        conf.setTipoConfiguracao(0);
        conf.setAtributos(mensagemSituacaoExame);
        conf.setVisible(true);
        if(conf.ok()) {
          mensagemSituacaoExame = conf.getAtributos();
        }
        conf.dispose();
      }
    }

    public boolean ok() {
      return ok;
    }

    /**
     * The quality is set to 120 first, so it stays selected when r is null or holds a value not in
     * the list, since a non-editable JComboBox ignores items it does not contain. A missing
     * counter field shows "1".
     */
    public void setXML(Registro r) {
      comboQualidadePDF.setSelectedItem(Integer.valueOf(120));
      if(r != null) {
        txtNumeroPrestador.setText(r.getString(TAG_NUMERO_PRESTADOR));
        txtNomePrestador.setText(r.getString(TAG_NOME_PRESTADOR));
        txtCodigoPrestador.setText(r.getString(TAG_CODIGO_PRESTADOR));
        txtTipoPrestador.setText(r.getString(TAG_TIPO_PRESTADOR));
        checkIgnorarSituacaoExame.setSelected(r.getBoolean(TAG_IGNORAR_SITUACAO_EXAME));
        checkEnviarDataFatura.setSelected(r.getBoolean(TAG_ENVIAR_DATA_FATURA));
        mensagemSituacaoExame = r.getString(TAG_MSG_SITUACAO_EXAME);
        buttonConfigurarTexto.setEnabled(checkIgnorarSituacaoExame.isSelected());
        textContadorNota.setText(r.possuiCampo(TAG_CONTADOR_NOTA) ? r.getString(TAG_CONTADOR_NOTA) : "1");
        textCNPJ.setText(r.getString(TAG_CNPJ_FILIAL));
        comboQualidadePDF.setSelectedItem(r.getInt(TAG_QUALIDADE_PDF));
      }
    }

    public String getCNPJ() {
      return textCNPJ.getText();
    }

    public String getNumeroPrestador() {
      return txtNumeroPrestador.getText();
    }

    public String getNomePrestador() {
      return txtNomePrestador.getText();
    }

    public String getCodigoPrestador() {
      return txtCodigoPrestador.getText();
    }

    public String getTipoPrestador() {
      return txtTipoPrestador.getText();
    }

    public String getContadorNota() {
      return textContadorNota.getText();
    }

    public boolean isIgnorarSituacaoExame() {
      return checkIgnorarSituacaoExame.isSelected();
    }

    public boolean isEnviarDataFatura() {
      return checkEnviarDataFatura.isSelected();
    }

    public String getMensagemSituacaoExame() {
      return mensagemSituacaoExame;
    }

    public Integer getQualidadePDF() {
      return (Integer)comboQualidadePDF.getSelectedItem();
    }
  }

  /**
   * Returns "C", "E" and "I", with "L" put first when the conferência parameter is off, giving {L,
   * C, E, I}. When the given XML has the ignore-situation flag set, it returns null instead of a
   * list.
   */
  @Override
  public String[] situacoesPermitidasExame(String xml) {
    String[] retorno = new String[]{"C", "E", "I"};
    if (!ParametrosGerais.getConferencia()) {
      retorno = ArraysUtil.concatenar(new String[]{"L"}, retorno);
    }

    return xml != null && StringUtil.getBoolean(xml, TAG_IGNORAR_SITUACAO_EXAME) ? null : retorno;
  }

  @Override
  public boolean validarCasasDecimais() {
    return true;
  }

  @Override
  public String getCodificacaoArquivo() {
    // The text file is written in ISO-8859-1.
    return FaturamentoEletronico.CODIFICACAO.ISO_8859_1.codificacao;
  }

  /**
   * This format has no guide checks or field editing, so this override and the ones below do
   * nothing and return null, false or nothing.
   */
  @Override
  public void verificaErrosFatura(ArrayList<DadosFaturamento> requisicoes, Registro configuracaoConvenio) {
    return;
  }

  @Override
  public ArrayList<GuiaVirtual.Campo> getCamposObrigatorios(String versao) {
    return null;
  }

  @Override
  public int[] getColunasObrigatoriasSolicitados() {
    return null;
  }

  @Override
  public int[] getColunasObrigatoriasExecutados() {
    return null;
  }

  @Override
  public ArrayList<AbstractFaturamentoEletronico.ErroCampo> getCamposIncorretos(DadosFaturamento requisicao, String guia) {
    return null;
  }

  @Override
  public ArrayList<AbstractFaturamentoEletronico.ErroExame> getColunasIncorretasSolicitados(DadosFaturamento requisicao, String guia) {
    return null;
  }

  @Override
  public ArrayList<AbstractFaturamentoEletronico.ErroExame> getColunasIncorretasExecutados(DadosFaturamento requisicao, String guia) {
    return null;
  }

  @Override
  public Registro parseXMLConfiguracao(String xml) {
    return null;
  }

  @Override
  public boolean gravaAlteracoes(DadosFaturamento requisicao, String guia, Registro configuracao) {
    return false;
  }

  @Override
  public void preencheValoresCampos(DadosFaturamento requisicao, Registro configuracaoEletronico, String guia) {
    return;
  }

  @Override
  public void preencheValoresTabelas(DadosFaturamento requisicao, String guia) {
    return;
  }

  @Override
  public void getValoresPreenchidos(DadosFaturamento requisicao, ArrayList<DadosExameFaturamento> exames, Registro configuracaoEletronico) {
    return;
  }

  @Override
  public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes, DadosFaturamento requisicao, DadosFaturamento requisicaoModificada, Registro configuracaoEletronico, Registro configuracaoEletronicoModificada) {
    return;
  }

  @Override
  public Object[] getListaDadosAdicionais() {
    return null;
  }

  @Override
  public void setListaDadosAdicionais(Object[] listaDadosAdicionais) {
    return;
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
