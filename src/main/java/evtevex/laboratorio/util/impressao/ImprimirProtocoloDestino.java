/*
 * Builds the destination protocol of one lab requisition and either prints it or returns it as PDF
 * bytes. The instance imprimir runs the query from getSQl, which returns rows for the
 * requisition's exams joined with requisition, patient, doctor, insurer, destination, collection
 * point, branch and sector data. It copies those rows into a ModeloGridTable whose columns come
 * from adicionaColunasProtocoloDestino, plus the branch questions and the cash-entry fields. Exam
 * fields go one exam per table line, or several exams side by side in numbered column blocks when
 * qtdeExamesCC is above 1. The layout stored for the requisition's destination is then run by
 * Gerador, and the static imprimir fills every option from ParametrosGerais.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;

import java.awt.Dimension;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.postgresql.util.PGInterval;

/**
 * Holds no state between calls, so one instance can serve one call of imprimir and then be
 * dropped, as the static imprimir does.
 */
public class ImprimirProtocoloDestino {

  public ImprimirProtocoloDestino() {
    super();
  }

  /**
   * Per-exam column names. Their order is the order in which imprimir writes the exam values by
   * position, and adicionaColunasProtocoloDestino uses the same order for the column names.
   * Reordering or adding a name must keep both in step, and each name must be a column alias in
   * the getSQl query because most values are read from the result set by that name.
   */
  private static final String ADICIONAIS_PROTOCOLO_DESTINO[] =
    {"codigoExame", "descricaoExame", "ambExame",
     "chExame", "valorExame", "valorMateriaisExame",
     "tempoJejumExame", "descricaoMaterial", "codigoMaterial",
     "abreviaturaMaterial", "dataColetaExame", "horaColetaExame", 
     "usuarioColetaExame", "descricaoPrazo", "codigoPrazo", 
     "codigoMetodo", "situacaoExame", "descricaoSituacaoExame", 
     "descricaoMetodo", "materialInformadoExame", "dataEntregaExame", 
     "horaEntregaExame", "valorCH", "autorizacaoExame", 
     "observacaoPrazoCarenciaExame", "valorExameConvenio", "codigoSetorExame", 
     "custoCBHPMExame", "ucoCBHPMExame", "valorPorteCBHPMExame", 
     "porteCHBPMExame", "descricaoSetorExame", "abreviaturaSetorExame",
     "urgenteExame"};

  /**
   * Width of one exam block (34 names). It multiplies the number of blocks in
   * adicionaColunasProtocoloDestino and bounds the inner loops in imprimir.
   */
  private static final int QTDE_CAMPOS_PROTOCOLO_DESTINO = ADICIONAIS_PROTOCOLO_DESTINO.length;

  /**
   * Desktop entry point. It takes two statements from Conexao, passes isColetaWeb as false, takes
   * every ordering, layout and price option from ParametrosGerais, and discards the returned bytes
   * because that path prints instead of returning a PDF.
   */
  public static void imprimir(String filial, String requisicao, boolean mostrarMensagem, boolean visualizar) throws SQLException {
    ImprimirProtocoloDestino protocolo = new ImprimirProtocoloDestino();
    protocolo.imprimir(filial, requisicao, false, mostrarMensagem, visualizar, Conexao.getStatement(), Conexao.getStatement(),
                       ParametrosGerais.getOrdemComprovante(), ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getQtdeExamesCC(),
                       ParametrosGerais.getPrecoMetodologia(), ParametrosGerais.getArredondamentoPrecoExame(), ParametrosGerais.getCasasPrecoExame(),
                       ParametrosGerais.isOcultarApenasFaturamento());
  }

  /**
   * st serves the side lookups and the layout query, and stResult's connection runs the main exam
   * query, so both must be open. The result is PDF bytes only when isColetaWeb is true and a
   * layout exists. Every other path, including a requisition with no rows, returns an empty array.
   */
  public byte[] imprimir(String filial, String requisicao, boolean isColetaWeb, boolean mostrarMensagem, boolean visualizar, Statement st, Statement stResult, String ordemComprovante,
                         boolean ordenarSetor, int qtdeExamesCC, boolean precoMetodologia, RoundingMode arredondamentoPrecoExame,
                         int parametrosCasasPrecoExame, boolean isOcultarApenasFaturamento) throws SQLException {
    // Without a statement nothing is queried or printed, and the caller just gets an empty array.
    if (st == null) {
      return new byte[0];
    }
    String sql = getSQl(filial, requisicao, ordemComprovante, ordenarSetor, isOcultarApenasFaturamento);
    // Cash-entry values keyed by column name. They are copied into every table line below, but
    // only for keys that match a model column.
    HashMap<String, Object> hash = Impressao.buscaDadosLancamentoRequisicao(filial, requisicao, st);
    String datasParciais = Impressao.pegaDatasEntregaParcial(st, filial, requisicao);
    boolean semMaterial = Impressao.verificaExamesSemMaterial(st, filial, requisicao);
    // The column order here matters: the fixed protocol fields come first, then the exam blocks
    // and the medication fields, then any branch questions, and the cash-entry fields last. The
    // code below writes the fixed and exam fields by index, so it relies on this prefix staying in
    // front.
    String campos[] = adicionaColunasProtocoloDestino(Impressao.CAMPOS_PROTOCOLO_DESTINO, qtdeExamesCC);
    // Branch-specific question names become extra columns so that answers parsed from
    // perguntasRequisicao can later be placed by name. When the branch has no questions, nothing
    // is appended.
    String perguntasFilial[] = RecepcaoUtil.getPerguntasFilial(filial, st);
    if (perguntasFilial.length > 0) {
      campos = ArraysUtil.concatenar(campos, perguntasFilial);
    }
    ModeloGridTable modeloDados = new ModeloGridTable(ArraysUtil.concatenar(campos, Impressao.CAMPOS_LANCAMENTO_CAIXA));
    // filial and requisicao are bound as parameters 1 and 2 instead of being built into the SQL
    // text. Both must be numeric after trimming, or Long.parseLong throws NumberFormatException
    // before the query runs.
    PreparedStatement ps = stResult.getConnection().prepareStatement(sql);
    ps.setLong(1, Long.parseLong(filial.trim()));
    ps.setLong(2, Long.parseLong(requisicao.trim()));
    ResultSet rs = ps.executeQuery();
    // No row means the requisition was not found or has no exam left after the filters. In that
    // case no layout is looked up, nothing is printed, and the method falls through to close and
    // return an empty array.
    if (rs.next()) {
      // ultimaPosicao is the next column to receive an exam value. It starts right after the fixed
      // protocol fields, and contador counts the exam blocks already filled on the current line.
      int ultimaPosicao = Impressao.CAMPOS_PROTOCOLO_DESTINO.length;
      int contador = 1;
      rs.getString("codigoConvenio");
      // The destination code is taken from the first row only. It is used after the loops to pick
      // the layout, so every exam of the requisition is printed with that one destination's
      // layout.
      String destino = rs.getString("codigoDestino");
      // With one block or fewer, every result row becomes its own table line and repeats all the
      // requisition and patient fields. Otherwise several exams share a line.
      if (qtdeExamesCC <= 1) {
        do {
          // The write position must go back to the first exam column for every new line. Without
          // this reset the second line would write past the end of its row.
          ultimaPosicao = Impressao.CAMPOS_PROTOCOLO_DESTINO.length;
          // A new line starts with all cells null. Columns that no branch below writes, such as
          // perguntasRequisicao itself, stay null.
          modeloDados.addLine(new Object[modeloDados.getColumnCount()]);
          if (!hash.isEmpty()) {
            Set<String> set = hash.keySet();
            for (String s : set) {
              Object value = hash.get(s);
              int pos = modeloDados.findColumn(s);
              if (pos > -1) {
                modeloDados.setValueAt(value, modeloDados.getRowCount() - 1, pos);
              }
            }
          }
          // Fixed fields are written by index i, which works because the model's first columns are
          // exactly CAMPOS_PROTOCOLO_DESTINO in the same order. Coded values such as street type,
          // sex, colour, marital status, exam situation and payment type go through Tipos to
          // become their descriptions. Values that DBUtil.campoNull flags are written as an empty
          // string before any of these conversions is tried.
          for (int i = 0; i < Impressao.CAMPOS_PROTOCOLO_DESTINO.length; i++) {
            if (DBUtil.campoNull(rs.getString(Impressao.CAMPOS_PROTOCOLO_DESTINO[i]))) {
              modeloDados.setValueAt("", modeloDados.getRowCount() - 1, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("tipoLogradouroConvenio") || Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("tipoLogradouroMedico") ||
                     Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("tipoLogradouroPaciente")) {
              modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(Impressao.CAMPOS_PROTOCOLO_DESTINO[i])), modeloDados.getRowCount() - 1, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("sexoPaciente")) {
              modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(Impressao.CAMPOS_PROTOCOLO_DESTINO[i])), modeloDados.getRowCount() - 1, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("corPaciente")) {
              modeloDados.setValueAt(Tipos.tipoCor(rs.getString(Impressao.CAMPOS_PROTOCOLO_DESTINO[i])), modeloDados.getRowCount() - 1, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equalsIgnoreCase("estadoCivilPaciente")) {
              modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(Impressao.CAMPOS_PROTOCOLO_DESTINO[i])), modeloDados.getRowCount() - 1, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equalsIgnoreCase("descricaoSituacaoExame")) {
              modeloDados.setValueAt(Tipos.tipoSituacaoExame(rs.getString(Impressao.CAMPOS_PROTOCOLO_DESTINO[i])), modeloDados.getRowCount() - 1, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equalsIgnoreCase("tipoUltimoPagamentoRequisicao")) {
              modeloDados.setValueAt(Tipos.tipoPagamento(rs.getString("tipoUltimoPagamentoRequisicao")), modeloDados.getRowCount() - 1, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("datasEntregaParcialRequisicao")) {
              // The query selects an empty constant under this name, so the column exists in the
              // result set. The real text comes from pegaDatasEntregaParcial, computed once before
              // the loop.
              modeloDados.setValueAt(datasParciais, modeloDados.getRowCount() - 1, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("existeExamesSemMaterial")) {
              // Same pattern as the partial delivery dates: the query yields a constant false, and
              // the flag computed once by verificaExamesSemMaterial is written instead.
              modeloDados.setValueAt(semMaterial, modeloDados.getRowCount() - 1, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("idadeRequisicaoPaciente")) {
              // The query computes this column with PostgreSQL age(req_data, pac_datanasc), so the
              // JDBC driver returns a PGInterval that is turned into text here.
              modeloDados.setValueAt(Funcoes.getIntervaloParaString(((PGInterval) rs.getObject(Impressao.CAMPOS_PROTOCOLO_DESTINO[i])), null), modeloDados.getRowCount() - 1, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("perguntasRequisicao")) {
              // The stored answers are parsed into a name-to-value map. Only the names that match
              // a model column, normally the branch questions appended earlier, are written, and
              // the others are ignored. When the text is empty, no answer column is touched.
              if (!Funcoes.textoVazio(rs.getString("perguntasRequisicao"))) {
                Map<String, Object> respostasRequisicao = Resultado.getCamposResultado(rs.getString("perguntasRequisicao"));
                for (Map.Entry<String, Object> resposta : respostasRequisicao.entrySet()) {
                  if (modeloDados.findColumn(resposta.getKey()) > -1) {
                    modeloDados.setValueAt(resposta.getValue(), modeloDados.getRowCount() - 1, modeloDados.findColumn(resposta.getKey()));
                  }
                }
              }
            }
            else {
              modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_PROTOCOLO_DESTINO[i]), modeloDados.getRowCount() - 1, i);
            }
          }
          // Exam values fill the next 34 columns in ADICIONAIS_PROTOCOLO_DESTINO order, advancing
          // ultimaPosicao once per name. Three names are not copied straight from the query:
          // ambExame, which pegaAMB recomputes; descricaoSituacaoExame, which is derived from the
          // coded situation; and valorExameConvenio, which is a price recalculated through
          // ExameUtil. Their SQL values only make the names exist.
          for (int j = 0; j < QTDE_CAMPOS_PROTOCOLO_DESTINO; j++) {
            // indexOf does a substring test. Only the entry named ambExame contains this text, so
            // only that column takes the pegaAMB value.
            if (ADICIONAIS_PROTOCOLO_DESTINO[j].indexOf("ambExame") > -1) {
              modeloDados.setValueAt(Impressao.pegaAMB(st, filial, rs.getString("codigoExame"), rs.getString("codigoMaterial"), rs.getString("codigoConvenio"),
                                                       rs.getString("codigoMetodo"), precoMetodologia), modeloDados.getRowCount() - 1,
                                                       ultimaPosicao++);
            }
            else if (ADICIONAIS_PROTOCOLO_DESTINO[j].indexOf("descricaoSituacaoExame") > -1) {
              modeloDados.setValueAt(Tipos.tipoSituacaoExame(rs.getString("descricaoSituacaoExame")), modeloDados.getRowCount() - 1,
                                     ultimaPosicao++);
            }
            else if (ADICIONAIS_PROTOCOLO_DESTINO[j].indexOf("valorExameConvenio") > -1) {
              // The price is recalculated from exam, material, insurer and method codes using the
              // rounding mode and decimal places passed in. The value in the result set under this
              // alias is ignored.
              modeloDados.setValueAt(ExameUtil.calculaPrecoExameConvenio(st, filial, rs.getString("codigoExame"), rs.getInt("codigoMaterial"), rs.getInt("codigoConvenio"),
                                                                         null, null, rs.getInt("codigoMetodo"), precoMetodologia, arredondamentoPrecoExame,
                                                                         parametrosCasasPrecoExame), modeloDados.getRowCount() - 1, ultimaPosicao++);
            }
            else {
              modeloDados.setValueAt(rs.getObject(ADICIONAIS_PROTOCOLO_DESTINO[j]), modeloDados.getRowCount() - 1,
                                     ultimaPosicao++);
            }
          }
        }
        while (rs.next());
      }
      else {
        // Packed mode: each table line holds up to qtdeExamesCC exams, each in its own numbered
        // block. fimTabela turns true once the result set has no more rows, and that ends the
        // outer loop after the current line is finished.
        boolean fimTabela = false;
        while (!fimTabela) {
          modeloDados.addLine(new Object[modeloDados.getColumnCount()]);
          if (!hash.isEmpty()) {
            Set<String> set = hash.keySet();
            for (String s : set) {
              Object value = hash.get(s);
              int pos = modeloDados.findColumn(s);
              if (pos > -1) {
                modeloDados.setValueAt(value, modeloDados.getRowCount() - 1, pos);
              }
            }
          }
          // Row index saved once for the line, because every block of this line writes into the
          // same row.
          int linhaModelo = modeloDados.getRowCount() - 1;
          for (int i = 0; i < Impressao.CAMPOS_PROTOCOLO_DESTINO.length; i++) {
            if (DBUtil.campoNull(rs.getString(Impressao.CAMPOS_PROTOCOLO_DESTINO[i]))) {
              modeloDados.setValueAt("", linhaModelo, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("tipoLogradouroConvenio") || Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("tipoLogradouroMedico") ||
                     Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("tipoLogradouroPaciente")) {
              modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(Impressao.CAMPOS_PROTOCOLO_DESTINO[i])), linhaModelo, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("sexoPaciente")) {
              modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(Impressao.CAMPOS_PROTOCOLO_DESTINO[i])), linhaModelo, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("corPaciente")) {
              modeloDados.setValueAt(Tipos.tipoCor(rs.getString(Impressao.CAMPOS_PROTOCOLO_DESTINO[i])), linhaModelo, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equalsIgnoreCase("estadoCivilPaciente")) {
              modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(Impressao.CAMPOS_PROTOCOLO_DESTINO[i])), linhaModelo, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equalsIgnoreCase("descricaoSituacaoExame")) {
              modeloDados.setValueAt(Tipos.tipoSituacaoExame(rs.getString(Impressao.CAMPOS_PROTOCOLO_DESTINO[i])), linhaModelo, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("existeExamesSemMaterial")) {
              modeloDados.setValueAt(semMaterial, linhaModelo, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("datasEntregaParcialRequisicao")) {
              modeloDados.setValueAt(datasParciais, linhaModelo, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("idadeRequisicaoPaciente")) {
              modeloDados.setValueAt(Funcoes.getIntervaloParaString(((PGInterval) rs.getObject(Impressao.CAMPOS_PROTOCOLO_DESTINO[i])), null), modeloDados.getRowCount() - 1, i);
            }
            else if (Impressao.CAMPOS_PROTOCOLO_DESTINO[i].equals("perguntasRequisicao")) {
              if (!Funcoes.textoVazio(rs.getString("perguntasRequisicao"))) {
                Map<String, Object> respostasRequisicao = Resultado.getCamposResultado(rs.getString("perguntasRequisicao"));
                for (Map.Entry<String, Object> resposta : respostasRequisicao.entrySet()) {
                  if (modeloDados.findColumn(resposta.getKey()) > -1) {
                    modeloDados.setValueAt(resposta.getValue(), modeloDados.getRowCount() - 1, modeloDados.findColumn(resposta.getKey()));
                  }
                }
              }
            }
            else {
              modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_PROTOCOLO_DESTINO[i]), linhaModelo, i);
            }
          }
          // contador is not reset at the top of the loop but only after a full line. For example,
          // with qtdeExamesCC 3 and seven exam rows, the lines hold rows 1-3, 4-6, and 7. On the
          // third line rs.next fails after row 7, so blocks 2 and 3 are filled with empty strings
          // and the outer loop stops.
          for (; contador <= qtdeExamesCC; contador++) {
            for (int j = 0; j < QTDE_CAMPOS_PROTOCOLO_DESTINO; j++) {
              if (ADICIONAIS_PROTOCOLO_DESTINO[j].indexOf("ambExame") > -1) {
                // Once fimTabela is set, every remaining block on the line is blanked instead of
                // reading the result set. The AMB and price lookups are then skipped as well.
                modeloDados.setValueAt(fimTabela ?
                                       "" :
                                       Impressao.pegaAMB(st, filial, rs.getString("codigoExame"),
                                                         rs.getString("codigoMaterial"), rs.getString("codigoConvenio"),
                                                         rs.getString("codigoMetodo"), precoMetodologia), linhaModelo,
                                       ultimaPosicao++);
              }
              else if (ADICIONAIS_PROTOCOLO_DESTINO[j].indexOf("descricaoSituacaoExame") > -1) {
                modeloDados.setValueAt(fimTabela ?
                                       "" :
                                       Tipos.tipoSituacaoExame(rs.getString("descricaoSituacaoExame")), linhaModelo,
                                       ultimaPosicao++);
              }
              else if (ADICIONAIS_PROTOCOLO_DESTINO[j].indexOf("valorExameConvenio") > -1) {
                modeloDados.setValueAt(fimTabela ?
                                       "" :
                                       ExameUtil.calculaPrecoExameConvenio(st, filial, rs.getString("codigoExame"), rs.getInt("codigoMaterial"), 
                                                                           rs.getInt("codigoConvenio"), null, null, rs.getInt("codigoMetodo"), 
                                                                           precoMetodologia, arredondamentoPrecoExame, parametrosCasasPrecoExame), linhaModelo,
                                       ultimaPosicao++);
              }
              else {
                modeloDados.setValueAt(fimTabela ? "" : rs.getObject(ADICIONAIS_PROTOCOLO_DESTINO[j]), linhaModelo,
                                       ultimaPosicao++);
              }
            }
            // The cursor advances after every block, so the fixed fields of the next line are read
            // from the first exam that goes on that line.
            fimTabela = !rs.next();
          }
          // More rows remain, so the next line starts again at block 1 and at the first exam
          // column.
          if (!fimTabela) {
            contador = 1;
            ultimaPosicao = Impressao.CAMPOS_PROTOCOLO_DESTINO.length;
          }
        }

      }
      // Runs once, after every exam line exists, with the same filial, requisicao, model and
      // statement.
      Impressao.adicionaMedicamento(filial, requisicao, modeloDados, st);
      // The protocol layout belongs to the destination read from the first exam row, within the
      // same branch.
      PreparedStatement psLayout = st.getConnection().prepareStatement("select des_protocolo from destino where fil_codigo = ? and des_codigo = ?");
      psLayout.setLong(1, Long.parseLong(filial.trim()));
      psLayout.setString(2, destino);
      ResultSet rsLayout = psLayout.executeQuery();
      // A layout counts only if the row exists and its text passes both the Funcoes.textoVazio and
      // the Gerador.vazio checks. Otherwise the user gets a warning, but only if mostrarMensagem
      // is true.
      if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("des_protocolo")) && !Gerador.vazio(rsLayout.getString("des_protocolo"))) {
        String layoutProtocoloDestino = rsLayout.getString("des_protocolo");
        String impressora = "";
        // The web collection path produces a PDF and never prints, so the local report printer is
        // read only for desktop runs.
        if (!isColetaWeb) {
          impressora = ParametrosLocais.getParametro("impressoraRelatorio");
        }
        Gerador gerador = new Gerador(parametrosCasasPrecoExame, arredondamentoPrecoExame);
        if (isColetaWeb) {
          gerador.setTituloImpressao("Impressao_relatorio_evtevex_" + Funcoes.formataData("dd_MM_yyyy_kk:mm:ss", new Date())
                          + StringUtil.removerAcentos(modeloDados.getValueAt(0, modeloDados.findColumn("nomePaciente")).toString()));
          // The model is rendered to a report, and that report is converted to PDF bytes with the
          // same layout.
          gerador.executar(layoutProtocoloDestino, modeloDados, null, false, true, isColetaWeb);
          byte[] pdf = Impressao.gerarPdfRelatorio(gerador.getRelatorio(), layoutProtocoloDestino);
          // This early return closes the layout query and the exam query before handing the PDF
          // back, and does not reach the statement closing at the end of the method.
          rsLayout.close();
          psLayout.close();
          rs.close();
          ps.close();
          return pdf;
        }
        // Desktop output. The dialog is parented to the main Laboratorio window, but it is only
        // set up and shown when visualizar is true.
        final JDialog dialogo = new JDialog(Laboratorio.getInstancia());
        if (visualizar) {
          dialogo.setModal(true);
          dialogo.setSize(new Dimension(750, 600));
          gerador.setPai(dialogo);
          // The close action disposes the dialog. Because the dialog is modal, setVisible below
          // blocks until that close action runs.
          gerador.setAcaoFechar(new Runnable() {
            public void run() {
              dialogo.dispose();
            }
          });
          gerador.setPreVisualizar(true);
        }
        // The printer from the local parameters is first matched against the installed printer
        // names by comparaNomeImpressoraReduzido, and the result is handed to the generator.
        gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(impressora));
        gerador.setTituloImpressao("Impressao_relatorio_evtevex_" + Funcoes.formataData("dd_MM_yyyy_kk:mm:ss", new Date())
                        + StringUtil.removerAcentos(modeloDados.getValueAt(0, modeloDados.findColumn("nomePaciente")).toString()));
        // Report generation runs before the dialog is shown, so in preview mode the dialog already
        // holds the generated report when it opens.
        gerador.executar(layoutProtocoloDestino, modeloDados, false);
        if (visualizar) {
          dialogo.setVisible(true);
        }
      }
      else if (mostrarMensagem) {
        // The message names the branch and the requisition so the user can see which destination
        // layout is missing.
        Funcoes.mensagem(null, "Modelo de protocolo de destino não localizado ou não definido." + "\nFilial: " + filial
                     + ", código requisição: " + requisicao + ".", JOptionPane.WARNING_MESSAGE);
      }
      rsLayout.close();
      psLayout.close();
    }
    // Normal exit, reached both after desktop printing and when the query returned no rows. This
    // path closes the exam query and both statements passed in, so the caller cannot reuse them
    // afterwards.
    rs.close();
    ps.close();
    st.close();
    stResult.close();
    return new byte[0];
  }

  /**
   * Builds the exam query for imprimir. filial and requisicao are not used here, because they are
   * bound later as parameters 1 and 2. Each selected alias is the column name that imprimir and
   * the field arrays look up, so renaming an alias breaks the matching read by name. Several
   * aliases are constants ('' or false), which only reserve a name for values computed in Java.
   */
  private static String getSQl(String filial, String requisicao, String ordemComprovante, boolean ordenarSetor, boolean isOcultarApenasFaturamento) {
    StringBuilder buf = new StringBuilder();
    buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
    buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
    buf.append("a.req_responsavel as responsavelPacienteRequisicao, a.req_cpfresponsavel as cpfResponsavelPacienteRequisicao, coalesce(a.req_incapacitado, false) as incapacitadoPacienteRequisicao,");
    buf.append("j.pac_responsavel as responsavelPaciente, j.pac_cpfresponsavel as cpfResponsavelPaciente, coalesce(j.pac_incapacitado, false) as incapacitadoPaciente,");
    buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
    buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
    buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
    buf.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, a.req_guia as guiaRequisicao, ");
    buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
    buf.append("a.req_imprimirseparado as imprimirSeparadoRequisicao, '' as datasEntregaParcialRequisicao, ");
    buf.append("a.req_complementodestino as complementoDestinoRequisicao, false as existeExamesSemMaterial, ");
    buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao,  a.req_cartaosus as cartaoSUSRequisicao, ");
    buf.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, h.usr_assinatura as assinaturaUsuario,");
    buf.append("a.usr_codabertura as codigoUsuarioAbertura, ab.usr_nome as nomeUsuarioAbertura, ab.usr_assinatura as assinaturaUsuarioAbertura,");
    buf.append("k.cid_codigo as codigoCidadeConvenio, k.cid_nome as descricaoCidadeConvenio, k.cid_uf as estadoCidadeConvenio,");
    buf.append("l.cid_codigo as codigoCidadeMedico, l.cid_nome as descricaoCidadeMedico, l.cid_uf as estadoCidadeMedico,");
    buf.append("m.cid_codigo as codigoCidadeDestino, m.cid_nome as descricaoCidadeDestino, m.cid_uf as estadoCidadeDestino,");
    buf.append("n.cid_codigo as codigoCidadeColeta, n.cid_nome as descricaoCidadeColeta, n.cid_uf as estadoCidadeColeta,");
    buf.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente,");
    buf.append("p.bai_codigo as codigoBairroConvenio, p.bai_descricao as descricaoBairroConvenio,");
    buf.append("q.bai_codigo as codigoBairroMedico, q.bai_descricao as descricaoBairroMedico,");
    buf.append("r.bai_codigo as codigoBairroDestino, r.bai_descricao as descricaoBairroDestino,");
    buf.append("s.bai_codigo as codigoBairroColeta, s.bai_descricao as descricaoBairroColeta,");
    buf.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente,");
    buf.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino, e.des_enviarweb as enviarParaWebDestino, ");
    buf.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta,");
    buf.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
    buf.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
    buf.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial,");
    buf.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico, d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico,");
    buf.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio, c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio,");
    buf.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_nomesocial as nomeSocialPaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente,");
    buf.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente,");
    buf.append("j.pac_cartaosus as cartaoSUSPaciente, j.pac_endereco as enderecoPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroPaciente, j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, b.exr_vlrch as valorCH,");
    buf.append("j.pac_whatsapp as whatsAppPaciente, ");
    buf.append("b.exr_valorcusto as custoCBHPMExame, b.exr_valoruco as ucoCBHPMExame, b.exr_valorporte as valorPorteCBHPMExame, b.exr_porte as porteCHBPMExame, ");
    buf.append("b.exa_codigo as codigoExame, w.exa_descricao as descricaoExame, b.exr_vlrchexame as ambExame, b.exr_vlrchexame as chExame, b.exr_vlrexame as valorExame, b.exr_vlrmaterial as valorMateriaisExame, b.exr_situacao as situacaoExame, '' as descricaoSituacaoExame, ");
    buf.append("v.mco_descricao as descricaoMaterial, v.mco_codigo as codigoMaterial, v.mco_abreviatura as abreviaturaMaterial, b.exr_datamaterial as dataColetaExame, b.exr_datamaterial as horaColetaExame, ");
    // A null urgent flag becomes false, so the layout always receives a boolean for this column.
    buf.append("coalesce(b.exr_urgente, false) as urgenteExame, ");
    buf.append("b.usr_codmaterial as usuarioColetaExame, prazo.prz_descricao as descricaoPrazo, prazo.prz_codigo as codigoPrazo, metodo.met_codigo as codigoMetodo, ");
    buf.append("metodo.met_descricao as descricaoMetodo, b.exr_descricaomaterial as materialInformadoExame, b.exr_dataentregaprev as dataEntregaExame, b.exr_dataentregaprev as horaEntregaExame, ");
    // Fasting time prefers exr_intervaloJejum and falls back to exr_tempoJejum when the interval
    // is null, and both are formatted as HH24:MI:SS text.
    buf.append("b.exr_codautorizacao as autorizacaoExame, CASE WHEN exr_intervaloJejum is null then TO_CHAR(exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(exr_intervaloJejum,'HH24:MI:SS') end  as tempoJejumExame, b.exr_motivoprazo as observacaoPrazoCarenciaExame, ");
    buf.append("j.pac_senhaweb as senhaWebPaciente, b.exr_vlrexame as valorExameConvenio, ");
    buf.append("exmsetor.set_codigo as codigoSetorExame, setores.set_descricao as descricaoSetorExame, setores.set_sigla as abreviaturaSetorExame, ");
    buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, a.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, a.req_procedencia as procedenciaRequisicao  ");
    // The patient's age at the requisition date comes from PostgreSQL age(), which returns an
    // interval. imprimir casts this value to PGInterval.
    buf.append(", age(a.req_data, j.pac_datanasc) as idadeRequisicaoPaciente ");
    buf.append(", a.req_periodogestacional as periodoGestacionalRequisicao ");
    buf.append(", a.req_perguntas as perguntasRequisicao ");
    buf.append("from requisicao a ");
    buf.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
    // When the hide-billing-only option is on, exam rows with situation A are dropped in the join
    // condition itself.
    if(isOcultarApenasFaturamento) {
      buf.append(" and b.exr_situacao <> 'A' ");
    }
    buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
    // Doctor, destination, collection point, user and exam codes are matched with upper() on both
    // sides, so those joins are case-insensitive. Numeric codes and the branch are matched
    // exactly.
    buf.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
    buf.append("left join destino e on a.fil_codigo = e.fil_codigo and upper(a.des_codigo) = upper(e.des_codigo) ");
    buf.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) ");
    buf.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
    buf.append("left join usuario h on upper(a.usr_codigo) = upper(h.usr_codigo) ");
    buf.append("left join usuario ab on upper(a.usr_codabertura) = upper(ab.usr_codigo) ");
    buf.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
    buf.append("left join cidades k on c.fil_codigo = k.fil_codigo and c.cid_codigo = k.cid_codigo ");
    buf.append("left join cidades l on d.fil_codigo = l.fil_codigo and d.cid_codigo = l.cid_codigo ");
    buf.append("left join cidades m on e.fil_codigo = m.fil_codigo and e.cid_codigo = m.cid_codigo ");
    buf.append("left join cidades n on f.fil_codigo = n.fil_codigo and f.cid_codigo = n.cid_codigo ");
    buf.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
    buf.append("left join bairro p on c.fil_codigo = p.fil_codigo and c.bai_codigo = p.bai_codigo ");
    buf.append("left join bairro q on d.fil_codigo = q.fil_codigo and d.bai_codigo = q.bai_codigo ");
    buf.append("left join bairro r on e.fil_codigo = r.fil_codigo and e.bai_codigo = r.bai_codigo ");
    buf.append("left join bairro s on f.fil_codigo = s.fil_codigo and f.bai_codigo = s.bai_codigo ");
    buf.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
    buf.append("left join examematcoleta u on b.fil_codigo = u.fil_codigo and upper(b.exa_codigo) = upper(u.exa_codigo) and b.mco_codigo = u.mco_codigo ");
    buf.append("left join materialcoleta v on u.fil_codigo = v.fil_codigo and u.mco_codigo = v.mco_codigo ");
    buf.append("left join exames w on b.fil_codigo = w.fil_codigo and upper(b.exa_codigo) = upper(w.exa_codigo) ");
    buf.append("left join prazoentrega prazo on u.fil_codigo = prazo.fil_codigo and u.prz_codigo = prazo.prz_codigo ");
    buf.append("left join metodologia metodo on u.fil_codigo = metodo.fil_codigo and u.met_codigo = metodo.met_codigo ");
    buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
    buf.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
    buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
    // Only the exam's default sector is joined (ese_default true). That sector is the one shown
    // and the one used for sector ordering.
    buf.append("left join examesetor exmsetor on w.fil_codigo = exmsetor.fil_codigo and w.exa_codigo = exmsetor.exa_codigo and exmsetor.ese_default = true ");
    buf.append("left join setores setores on exmsetor.fil_codigo = setores.fil_codigo and exmsetor.set_codigo = setores.set_codigo ");
    buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
    buf.append("where a.fil_codigo = ?");
    buf.append(" and a.req_codigo = ?");
    // Deleted requisitions are still printed when they came from scheduling (req_origemagendamento
    // true). Exams marked as deleted are never included.
    buf.append(" and (a.req_excluida = false or (a.req_excluida = true and a.req_origemagendamento = true)) and b.exr_excluido = false ");
    buf.append(" order by ");
    // ordemComprovante must not be null because equals is called on it. A sorts by the stored exam
    // order. Any other value sorts by requisition code, optionally preceded by the default sector.
    // C then adds exam code, P adds page and order from the exam-material link, and any other
    // letter adds nothing.
    if (ordemComprovante.equals("A")) {
      buf.append(" b.exr_ordem ");
    }
    else {
      if (ordenarSetor) {
        buf.append(" exmsetor.set_codigo, ");
      }
      buf.append(" a.req_codigo ");
      if (ordemComprovante.equals("C")) {
        buf.append(", b.exa_codigo");
      }
      else if (ordemComprovante.equals("P")) {
        buf.append(", u.emc_pagina, u.emc_ordem, b.exa_codigo, b.mco_codigo ");
      }
    }
    return buf.toString();
  }

  /**
   * Returns campos followed by the exam column names and then the medication column names. For
   * example, with qtdeExamesCC 3 it adds 102 exam names in three blocks, codigoExame1 to
   * urgenteExame1, then the block suffixed 2, then the block suffixed 3. With 1 or less it adds
   * the 34 names without a suffix. imprimir writes exam values by position, so this name order
   * must match its fill order.
   */
  public static String[] adicionaColunasProtocoloDestino(String[] campos, int qtdeExamesCC) {
    String[] medicamento = Impressao.getCamposMedicamento();
    // quantidades menores que 1 geram um unico bloco de colunas de exame
    String[] novo =
      new String[campos.length + QTDE_CAMPOS_PROTOCOLO_DESTINO * Math.max(qtdeExamesCC, 1) + medicamento.length];
    // campos is copied unchanged to the front, which keeps the positions that imprimir uses for
    // the fixed fields by index.
    for (int i = 0; i < campos.length; i++) {
      novo[i] = campos[i];
    }
    int ultimaPosicao = campos.length;
    int contador = 1;
    // A count of 1 or less produces unsuffixed names, matching the one-exam-per-line mode in
    // imprimir. Layouts for that mode must use plain names such as codigoExame.
    if (qtdeExamesCC <= 1) {
      for (int i = 0; i < QTDE_CAMPOS_PROTOCOLO_DESTINO; i++) {
        novo[ultimaPosicao++] = ADICIONAIS_PROTOCOLO_DESTINO[i];
      }
    }
    else {
      for (; contador <= qtdeExamesCC; contador++) {
        for (int i = 0; i < QTDE_CAMPOS_PROTOCOLO_DESTINO; i++) {
          // The numeric suffix is the block number starting at 1, so a layout refers to the second
          // exam on a line as, for example, codigoExame2.
          novo[ultimaPosicao++] = ADICIONAIS_PROTOCOLO_DESTINO[i] + String.valueOf(contador);
        }
      }
    }
    // Medication names come last, after every exam block, at the positions the array size reserved
    // for them.
    for (String s : medicamento) {
      novo[ultimaPosicao++] = s;
    }
    return novo;
  }
}
