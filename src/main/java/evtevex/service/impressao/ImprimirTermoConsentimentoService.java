/*
 * Prints a requisition's consent term from a model stored per layout and records each printed
 * copy. imprimir loads the model, whose first element is the format and second the type, and
 * widens the requisition to all its guias when grouping is on. It then takes one of two paths. The
 * exam path fills a question form from the requisition's first data row, then either builds it in
 * a Digitacao for web collection or shows TelaTermo and prints the result. The report path builds
 * a ModeloGridTable with exam blocks, footer tubes, medications and schedules and runs it through
 * the Gerador. Each path returns the copy to store as history, or null to skip the history.
 */
package evtevex.service.impressao;

import evtevex.comum.Tipos;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.ImprimirComprovante;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoTermoConsentimento;
import evtevex.model.dao.impressao.ImprimirTermoConsentimentoDao;
import evtevex.model.dao.recepcao.RequisicaoTermoConsentimentoVO;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.tabela.Registro;

import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JFrame;

import org.postgresql.util.PGInterval;

/**
 * Impressão do termo de consentimento da requisição. Modelo tipo "R": relatório do gerador com os
 * campos do comprovante; tipo "E": perguntas preenchidas na TelaTermo e impressas como documento.
 * Cada impressão fica gravada em requisicaotermoconsentimento.
 */
public class ImprimirTermoConsentimentoService {

  /**
   * Default type when the model leaves its type blank; any type other than TIPO_EXAME takes the
   * report path.
   */
  private static final String TIPO_RELATORIO = "R";
  private static final String TIPO_EXAME = "E";

  /**
   * Selectors passed to getDataColetasMaxMin to ask for the latest (1) or the earliest (2)
   * collection date.
   */
  private static final int CAMPO_MAIOR_DATA = 1;
  private static final int CAMPO_MENOR_DATA = 2;

  /**
   * Order matters: preencheRodape fills tubo[] in this exact index order, and getCamposExame
   * treats the first entry as the point where the exam columns end.
   */
  private static final String[] CAMPOS_RODAPE = {
    "codigoTuboRodape", "codigosExamesRodape", "codigoMaterialRodape", "nomePacienteRodape", "descricaoMaterialRodape",
    "abreviaturaMaterialRodape", "codigoRequisicaoRodape", "descricaoRecipienteRodape", "descricaoEstacaoRodape",
    "nomeSocialPacienteRodape"
  };

  private final ImprimirTermoConsentimentoDao dao = new ImprimirTermoConsentimentoDao();

  /**
   * Campos do modelo tipo relatório: os do comprovante (exames e tubos do rodapé) e os de
   * agendamento.
   */
  public String[] getCampos(int qtdeExamesCC, int colunasRodapeComprovante) {
    // getCamposExame reads the exam columns starting right at CAMPOS_COMPROVANTE.length, so the
    // base comprovante columns must stay first in the returned array.
    return ImprimirComprovante.adicionaColunasAgendamento(ImprimirComprovante.adicionaColunasComprovante(Impressao.CAMPOS_COMPROVANTE,
        evtevex.comum.Variaveis.tipoFilialPadrao.equals("A"), qtdeExamesCC, colunasRodapeComprovante));
  }

  public Integer getTermo(String codigoFilial, String termoConsentimento, Statement st) throws SQLException {
    return dao.getTermo(codigoFilial, termoConsentimento, st);
  }

  public RequisicaoTermoConsentimentoVO getDadosRequisicao(String codigoFilial, String codigoRequisicao, Statement st) throws SQLException {
    return dao.getDadosRequisicao(codigoFilial, codigoRequisicao, st);
  }

  /**
   * imprimeTermo ("t"/"f") e codLayout do convênio para o destino; convênio não achado não imprime.
   */
  public Registro validarImpressaoPorConvenioEDestino(String codigoFilial, Integer codigoConvenio, String codigoDestino, Statement st) throws SQLException {
    Registro reg = dao.pesquisarLayoutPorDestinoDoConvenio(codigoFilial, codigoConvenio, codigoDestino, st);
    // A blank flag becomes "f", so callers only need to look for "t".
    if (Funcoes.textoVazio(reg.getString("imprimeTermo"))) {
      reg.setValor("imprimeTermo", "f");
    }
    return reg;
  }

  /**
   * Layout do destino do convênio quando o termo tem modelo nele; senão o layout do modelo padrão
   * do termo. 0 quando não há modelo.
   */
  public Integer getCodigoLayout(RequisicaoTermoConsentimentoVO requisicao, String codTermo, int codLayout, Statement st) throws SQLException {
    String filial = String.valueOf(requisicao.getCodigoFilial());
    // A layout of 0 or less skips the lookup; a positive layout is kept only when the term has a
    // model registered under it, otherwise the term's default layout is used.
    if (codLayout > 0 && ImprimirTermoConsentimentoDao.pesquisarTermoConsentimentoPorCodigoLayout(filial, codTermo, codLayout, st) != null) {
      return codLayout;
    }
    return dao.pesquisarCodigoLayoutPadraoPorTermo(filial, codTermo, st);
  }

  public RetornoTermoConsentimento imprimir(String codigoFilial, String codigoRequisicao, String codTermo, Integer codigoLayout, String codigoPaciente,
      Statement st, Statement st2, boolean agruparImpressaoTermo, boolean isColetaWeb, String impressoraTermo, String tamanhoNomeImpressora,
      String[] impressorasLocais, boolean isAlimentos, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, boolean precoMetodologia,
      boolean ocultarApenasFaturamento, boolean ordenarSetor, String ordemComprovante, int qtdeExamesCC, String tipoIntegracao,
      int colunasRodapeComprovante, boolean agruparGuiasInterface, String tipoExportacaoInterface, int agruparInterface, int digitosTuboFilial,
      int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, Callable<Boolean> arquivar, Callable<Boolean> anular) throws Exception {

    RetornoTermoConsentimento retorno = new RetornoTermoConsentimento();
    // modelo[0] holds the format and modelo[1] the type; a missing model or a blank format stops
    // here with no printing and no history.
    String[] modelo = ImprimirTermoConsentimentoDao.pesquisarTermoConsentimentoPorCodigoLayout(codigoFilial, codTermo, codigoLayout, st);
    if (modelo == null || Funcoes.textoVazio(modelo[0])) {
      retorno.setMensagem("Modelo não localizado ou não definido");
      // Web collection has no screen, so there the message only travels back in the returned
      // object.
      if (!isColetaWeb) {
        Funcoes.mensagem(null, retorno.getMensagem(), Funcoes.MENSAGEM_ERRO);
      }
      return retorno;
    }
    String formato = modelo[0];
    // Trimmed so a padded " E" still matches TIPO_EXAME.
    String tipo = Funcoes.textoVazio(modelo[1]) ? TIPO_RELATORIO : modelo[1].trim();
    retorno.setTipoTermo(tipo);

    // Agrupando, o termo sai com todas as guias da requisição
    String codigos = codigoRequisicao;
    // With grouping on and more than one guia, codigos becomes the guias joined by ", ", e.g.
    // guias 10 and 11 give "10, 11"; a single guia keeps the requisition code. The report path and
    // the history use codigos, while the exam path always receives only codigoRequisicao.
    if (agruparImpressaoTermo) {
      Integer[] guias = RecepcaoUtil.verificaMultiGuias(st, codigoFilial, codigoRequisicao, true, false);
      if (guias.length > 1) {
        StringBuilder buf = new StringBuilder();
        for (Integer guia : guias) {
          buf.append(buf.length() > 0 ? ", " : "").append(guia);
        }
        codigos = buf.toString();
      }
    }

    String copiaImpressa;
    if (TIPO_EXAME.equals(tipo)) {
      copiaImpressa = imprimirTipoExame(retorno, codigoFilial, codigoRequisicao, formato, st, st2, isColetaWeb, impressoraTermo,
          tamanhoNomeImpressora, impressorasLocais);
    } else {
      copiaImpressa = imprimirTipoRelatorio(retorno, codigoFilial, codigoRequisicao, codigos, formato, st, st2, isColetaWeb, impressoraTermo,
          tamanhoNomeImpressora, impressorasLocais, isAlimentos, casasPrecoExame, arredondamentoPrecoExame, precoMetodologia,
          ocultarApenasFaturamento, ordenarSetor, ordemComprovante, qtdeExamesCC, colunasRodapeComprovante, digitosTuboFilial,
          digitosTuboRequisicao, digitosTuboTubo);
    }
    // Nada impresso (tela cancelada ou sem dados): sem histórico
    if (copiaImpressa != null) {
      // The history is saved under codigos, so a grouped print is recorded for every guia at once;
      // arquivar and anular are passed straight through to the DAO.
      dao.salvarHistoricoImpressao(codigoFilial, codigos, copiaImpressa, codigoPaciente, codTermo, st, isColetaWeb, arquivar, anular);
    }
    return retorno;
  }

  /**
   * Perguntas do modelo com os dados da requisição; devolve o texto impresso, ou null se o
   * usuário fechou a tela.
   */
  private String imprimirTipoExame(RetornoTermoConsentimento retorno, String filial, String requisicao, String formato, Statement st,
      Statement st2, boolean isColetaWeb, String impressoraTermo, String tamanhoNomeImpressora, String[] impressorasLocais) throws Exception {
    HashMap<String, Object> hash = new HashMap<String, Object>();
    ResultSet rs = dao.recuperarCamposTipoExame(filial, requisicao, st);
    // Only the first row is used; no row means no form, a null copy and no history.
    if (rs == null || !rs.next()) {
      retorno.setMensagem("Requisição não encontrada.");
      return null;
    }
    ResultSetMetaData meta = rs.getMetaData();
    // Every column label becomes a key with the value converted by getValorCampo, which gets st2
    // rather than st because the collection-date fields run their own queries while rs is still
    // being read.
    for (int i = 1; i <= meta.getColumnCount(); i++) {
      String campo = meta.getColumnLabel(i);
      hash.put(campo, getValorCampo(campo, rs, filial, requisicao, st2));
    }
    rs.close();
    // Put after the columns, so it replaces any column labelled dataAtual.
    hash.put("dataAtual", new Date());
    retorno.setHashCamposDoBanco(hash);

    // Web collection skips the screen and the printer: the form is filled in a Digitacao, and its
    // generated XML result is what gets stored as the copy.
    if (isColetaWeb) {
      Digitacao digitacao = new Digitacao();
      digitacao.carregarCampos(formato, hash);
      retorno.setDigitacao(digitacao);
      retorno.setXmlTermo(digitacao.getResultadoObj().gerarResultado("resultado", false, true));
      return retorno.getXmlTermo();
    }

    TelaTermo tela = new TelaTermo(new JFrame());
    tela.setPerguntas(formato, hash);
    tela.setVisible(true);
    // Closing the screen without saving returns null, so nothing is printed or recorded.
    if (!tela.getSalvarPressionado()) {
      return null;
    }
    retorno.setXmlTermo(tela.getTermo());
    Documento doc = new Documento();
    doc.setSempreReposicionarEntrePaginas(true);
    // The printed document holds the same term text that is returned and stored.
    doc.addResultados(null, new String[] { tela.getTermo() });
    // The configured term printer is matched against the local printers by reduced name before
    // printing.
    new evtevex.laboratorio.impressao.Impressao(
        Impressao.comparaNomeImpressoraReduzido(impressoraTermo, tamanhoNomeImpressora, impressorasLocais)).imprimir(doc);
    return tela.getTermo();
  }

  /**
   * Relatório do gerador com uma linha por exame (ou qtdeExamesCC exames por linha) e os tubos no
   * rodapé; devolve o PDF em Base64, ou null sem exames.
   */
  private String imprimirTipoRelatorio(RetornoTermoConsentimento retorno, String filial, String requisicao, String codigos, String formato,
      Statement st, Statement st2, boolean isColetaWeb, String impressoraTermo, String tamanhoNomeImpressora, String[] impressorasLocais,
      boolean isAlimentos, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, boolean precoMetodologia, boolean ocultarApenasFaturamento,
      boolean ordenarSetor, String ordemComprovante, int qtdeExamesCC, int colunasRodapeComprovante, int digitosTuboFilial,
      int digitosTuboRequisicao, int digitosTuboTubo) throws Exception {

    String[] campos = getCampos(qtdeExamesCC, colunasRodapeComprovante);
    ModeloGridTable modeloDados = new ModeloGridTable(campos);
    String[] camposExame = getCamposExame(campos, qtdeExamesCC);
    // At least one exam per row, so a qtdeExamesCC of 0 behaves like 1.
    int examesPorLinha = Math.max(qtdeExamesCC, 1);

    // A comma in codigos means grouped guias, which need the multi-guia query.
    ResultSet rs = codigos.contains(",")
        ? dao.getDadosMultiguia(st2, filial, requisicao, isAlimentos, casasPrecoExame, arredondamentoPrecoExame, precoMetodologia, st,
            ordenarSetor, ordemComprovante, ocultarApenasFaturamento)
        : dao.recuperarDados(st2, filial, requisicao, isAlimentos, casasPrecoExame, arredondamentoPrecoExame, precoMetodologia,
            ocultarApenasFaturamento, ordenarSetor, ordemComprovante);
    ResultSetMetaData meta = rs.getMetaData();
    Map<String, Object> hash = new HashMap<String, Object>();
    // Starts full so that the first exam opens a row. With 3 exams per row and 7 exams, rows open
    // at exams 1, 4 and 7, giving 3 rows, and the last row has only block 1 filled.
    int exameNaLinha = examesPorLinha;
    while (rs.next()) {
      if (exameNaLinha == examesPorLinha) {
        // nova linha com os dados da requisição
        modeloDados.addLine(new Object[modeloDados.getColumnCount()]);
        exameNaLinha = 0;
        // Requisition-level columns are written once per row, from that row's first exam, and only
        // where the model has a matching column; hash ends up with the values of the last row
        // opened.
        for (int i = 1; i <= meta.getColumnCount(); i++) {
          String campo = meta.getColumnLabel(i);
          int coluna = modeloDados.findColumn(campo);
          if (coluna > -1) {
            Object valor = getValorCampo(campo, rs, filial, requisicao, st);
            modeloDados.setValueAt(valor, modeloDados.getRowCount() - 1, coluna);
            hash.put(campo, valor);
          }
        }
      }
      exameNaLinha++;
      // campos do exame; com vários exames por linha, sufixo do bloco
      for (String campoExame : camposExame) {
        // Blocks are numbered from 1, so with 3 per row the second exam of a row writes to the
        // column named after the field plus "2"; with one exam per row the plain name is used.
        String coluna = examesPorLinha > 1 ? campoExame + exameNaLinha : campoExame;
        // Needs both the model column and a result column with the base name (matched ignoring
        // case), so fields the query lacks stay empty.
        if (modeloDados.findColumn(coluna) > -1 && existeColuna(meta, campoExame)) {
          modeloDados.setValueAt(getValorCampo(campoExame, rs, filial, requisicao, st), modeloDados.getRowCount() - 1,
              modeloDados.findColumn(coluna));
        }
      }
    }
    rs.close();
    // No rows means the query returned no exams: null copy and no history.
    if (modeloDados.getRowCount() == 0) {
      retorno.setMensagem("Não há exames para o termo de consentimento.");
      return null;
    }

    // preencheRodape and preencheAgendamento only write into rows that already exist, so they run
    // after the exam loop.
    preencheRodape(modeloDados, filial, codigos, colunasRodapeComprovante, ocultarApenasFaturamento, digitosTuboFilial, digitosTuboRequisicao,
        digitosTuboTubo, st);
    Impressao.adicionaMedicamento(filial, requisicao, modeloDados, st);
    preencheAgendamento(modeloDados, filial, requisicao, st);
    retorno.setHashCamposDoBanco(hash);

    Gerador gerador = new Gerador(casasPrecoExame, arredondamentoPrecoExame);
    // Web collection passes an empty printer name instead of resolving a local printer.
    gerador.setImpressora(isColetaWeb ? "" : Impressao.comparaNomeImpressoraReduzido(impressoraTermo, tamanhoNomeImpressora, impressorasLocais));
    gerador.executar(formato, modeloDados, null, false, true, isColetaWeb);
    retorno.setTermoRelatorio(gerador.getRelatorio());
    retorno.setLayoutRelatorio(formato);
    // The copy kept in the history is the report rendered to PDF and encoded as Base64.
    return Base64.getEncoder().encodeToString(Impressao.gerarPdfRelatorio(gerador.getRelatorio(), formato));
  }

  /** Nomes dos campos de exame do comprovante (sem o sufixo do bloco). */
  private String[] getCamposExame(String[] campos, int qtdeExamesCC) {
    // Walks the columns after CAMPOS_COMPROVANTE and stops at the first footer column. With more
    // than one exam per row, only block 1 is read and its trailing "1" removed; the first column
    // without that suffix, the start of block 2, ends the walk. For example, a1, b1, a2, b2 give
    // a, b.
    List<String> lista = new ArrayList<String>();
    String sufixo = qtdeExamesCC > 1 ? "1" : "";
    int inicio = Impressao.CAMPOS_COMPROVANTE.length;
    for (int i = inicio; i < campos.length; i++) {
      String campo = campos[i];
      if (campo.startsWith(CAMPOS_RODAPE[0])) {
        break;
      }
      if (sufixo.isEmpty()) {
        lista.add(campo);
      } else if (campo.endsWith(sufixo)) {
        lista.add(campo.substring(0, campo.length() - 1));
      } else {
        break;
      }
    }
    return lista.toArray(new String[0]);
  }

  private boolean existeColuna(ResultSetMetaData meta, String campo) throws SQLException {
    // Labels are matched ignoring case, scanning every column on each call.
    for (int i = 1; i <= meta.getColumnCount(); i++) {
      if (meta.getColumnLabel(i).equalsIgnoreCase(campo)) {
        return true;
      }
    }
    return false;
  }

  /** Valor do campo já como o termo mostra (descrições de tipos, idade, datas de coleta). */
  private Object getValorCampo(String campo, ResultSet rs, String filial, String requisicao, Statement st) throws SQLException {
    // Labels are matched ignoring case; coded values are turned into their descriptions through
    // Tipos.
    if (campo.equalsIgnoreCase("sexoPaciente")) {
      return Tipos.tipoSexo(rs.getString(campo));
    } else if (campo.equalsIgnoreCase("corPaciente")) {
      return Tipos.tipoCor(rs.getString(campo));
    } else if (campo.equalsIgnoreCase("estadoCivilPaciente")) {
      return Tipos.tipoEstadoCivil(rs.getString(campo));
    } else if (campo.toLowerCase().startsWith("tipologradouro")) {
      return Tipos.tipoLogradouroDescricao(rs.getString(campo));
    } else if (campo.equalsIgnoreCase("descricaoSituacaoExame")) {
      // Reads the situacaoExame column, not the column named by campo, so situacaoExame must be in
      // the result as well.
      return Tipos.tipoSituacaoExame(rs.getString("situacaoExame"));
    } else if (campo.equalsIgnoreCase("tipoUltimoPagamentoRequisicao")) {
      return Tipos.tipoPagamento(rs.getString(campo));
    } else if (campo.equalsIgnoreCase("idadeRequisicaoPaciente")) {
      // The age arrives as a PostgreSQL interval and is turned into text; null stays null.
      return rs.getObject(campo) == null ? null : Funcoes.getIntervaloParaString((PGInterval) rs.getObject(campo), null);
    } else if (campo.equalsIgnoreCase("dataPrimeiraColetaExameRequisicao")) {
      // The collection dates ignore rs and come from their own queries on st for the requisition.
      return ImprimirTermoConsentimentoDao.getDataColetasMaxMin(filial, requisicao, CAMPO_MENOR_DATA, st);
    } else if (campo.equalsIgnoreCase("dataUltimaColetaExameRequisicao")) {
      return ImprimirTermoConsentimentoDao.getDataColetasMaxMin(filial, requisicao, CAMPO_MAIOR_DATA, st);
    } else if (campo.equalsIgnoreCase("datasColetasExameRequisicao")) {
      return ImprimirTermoConsentimentoDao.getDataColetasLista(filial, requisicao, st);
    }
    // Any other column is returned exactly as read.
    return rs.getObject(campo);
  }

  /**
   * Um tubo por requisição, recipiente e material, na ordem da consulta do rodapé; as colunas do
   * rodapé se repetem em cada linha até os tubos acabarem.
   */
  private void preencheRodape(ModeloGridTable modeloDados, String filial, String codigos, int colunas, boolean ocultarApenasFaturamento,
      int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, Statement st) throws SQLException {
    // A layout with no footer columns skips the query altogether.
    if (colunas < 1) {
      return;
    }
    Map<String, String[]> tubos = new LinkedHashMap<String, String[]>();
    ResultSet rs = dao.recuperarCamposRodape(st, filial, codigos, ocultarApenasFaturamento);
    while (rs.next()) {
      // Rows with the same requisition, recipient and material form one tube; the LinkedHashMap
      // keeps the query's order.
      String chave = rs.getString("req_codigo") + "|" + rs.getString("rec_codigo") + "|" + rs.getString("mco_codigo");
      String[] tubo = tubos.get(chave);
      if (tubo == null) {
        tubo = new String[CAMPOS_RODAPE.length];
        // The tube code joins filial, requisition and a sequence, each sized by its own digit
        // count. The sequence is the tube's position across all requisitions in codigos, so the
        // third distinct tube gets 3 even when it belongs to the second guia. A non-numeric filial
        // throws NumberFormatException here.
        tubo[0] = Funcoes.preencheZero(Integer.parseInt(filial), digitosTuboFilial)
            + Funcoes.preencheZero(rs.getInt("req_codigo"), digitosTuboRequisicao)
            + Funcoes.preencheZero(tubos.size() + 1, digitosTuboTubo);
        tubo[1] = rs.getString("exa_codigo");
        tubo[2] = rs.getString("mco_codigo");
        tubo[3] = rs.getString("pac_nome");
        tubo[4] = rs.getString("mco_descricao");
        tubo[5] = rs.getString("mco_abreviatura");
        tubo[6] = rs.getString("req_codigo");
        tubo[7] = rs.getString("rec_descricao");
        tubo[8] = rs.getString("est_descricao");
        tubo[9] = rs.getString("pac_nomesocial");
        tubos.put(chave, tubo);
      } else if (!("," + tubo[1].replace(" ", "") + ",").contains("," + rs.getString("exa_codigo") + ",")) {
        tubo[1] = tubo[1] + ", " + rs.getString("exa_codigo");
      }
    }
    rs.close();

    List<String[]> lista = new ArrayList<String[]>(tubos.values());
    // Tubes fill row by row, blocks 1 to colunas in each row. With 2 blocks, 2 rows and 5 tubes,
    // row 0 gets tubes 1 and 2, row 1 gets tubes 3 and 4, and tube 5 is not placed. With one block
    // the unnumbered names are used, and missing columns are skipped.
    for (int linha = 0; linha < modeloDados.getRowCount() && !lista.isEmpty(); linha++) {
      for (int c = 1; c <= colunas && !lista.isEmpty(); c++) {
        String[] tubo = lista.remove(0);
        for (int j = 0; j < CAMPOS_RODAPE.length; j++) {
          int coluna = modeloDados.findColumn(colunas > 1 ? CAMPOS_RODAPE[j] + c : CAMPOS_RODAPE[j]);
          if (coluna > -1) {
            modeloDados.setValueAt(tubo[j], linha, coluna);
          }
        }
      }
    }
  }

  /** Agendamentos da requisição nas colunas numeradas de agendamento (todas as linhas). */
  private void preencheAgendamento(ModeloGridTable modeloDados, String filial, String requisicao, Statement st) throws SQLException {
    // The nth scheduling row fills the columns named with its label followed by n, and the same
    // value goes into every row; labels or numbers with no model column are ignored.
    ResultSet rs = dao.recuperarCamposAgendamento(st, filial, requisicao);
    ResultSetMetaData meta = rs.getMetaData();
    int numero = 1;
    while (rs.next()) {
      for (int i = 1; i <= meta.getColumnCount(); i++) {
        int coluna = modeloDados.findColumn(meta.getColumnLabel(i) + numero);
        if (coluna > -1) {
          for (int linha = 0; linha < modeloDados.getRowCount(); linha++) {
            modeloDados.setValueAt(rs.getObject(i), linha, coluna);
          }
        }
      }
      numero++;
    }
    rs.close();
  }

}
