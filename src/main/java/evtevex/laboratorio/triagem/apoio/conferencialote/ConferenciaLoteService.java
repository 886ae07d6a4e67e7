/*
 * Records the reception of one exam's material, running all its writes on one Statement from
 * Conexao. receberMaterial logs the situation and computes the delivery date. It then updates the
 * exam, and possibly the requisition, through ConferenciaLoteDao or ConferenciaDeLotesUtil, and
 * queues a web export and branch copy records. Finally it calls Conexao.arquivaSQL; any exception
 * leads to Conexao.anulaSQL and is rethrown. alterarExameRequisicaoWeb is also public and queues
 * an export only when the branch is set up for web export.
 */
package evtevex.laboratorio.triagem.apoio.conferencialote;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.triagem.apoio.util.ConferenciaDeLotesUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.service.cadastro.FilialService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;

public class ConferenciaLoteService {

  private ConferenciaLoteDao dao = new ConferenciaLoteDao();

  /**
   * regExame must carry fil_codigo, req_codigo, exa_codigo, mco_codigo, prz_codigo, con_codigo and
   * codigoDestino, and both req_codigo and the default branch must parse as int for
   * ExportaFiliais.
   */
  public void receberMaterial(String jejum, Registro regExame) throws Exception {
    Statement st = Conexao.getStatement();
    try {
      // The log is written first, before the situation is changed.
      gravarLogExameSituacaoExameRequisicao(st, regExame);
      Optional<Date> dataEntregaOpt = getDataEntrega(regExame);
      // With a computed date, the exam gets it formatted as MM/dd/yyyy HH:mm and the requisition
      // date may be moved later; without one, ConferenciaDeLotesUtil does the update with null for
      // its two trailing arguments.
      if (dataEntregaOpt.isPresent()) {
        dao.atualizarJejumEEntregaNoExame(st,
          Funcoes.formataData("MM/dd/yyyy HH:mm", dataEntregaOpt.get()),
          jejum, regExame);
        atualizarDataEntregaRequisicao(st,
          dataEntregaOpt.get(),
          regExame.getString("fil_codigo"),
          regExame.getString("req_codigo"));
      } else {
        ConferenciaDeLotesUtil.updateExameRequisicaoSemSituacao(regExame, st, jejum, null, null);
      }

      // The trailing arguments are name/value pairs: an empty situation, plus today's date and the
      // current time as collection date and hour.
      alterarExameRequisicaoWeb(st, regExame,
        "situacaoExameRequisicao",
        "",
        "dataColetaExameRequisicao",
        Funcoes.formataData("dd/MM/yyyy", new Date()),
        "horaColetaExameRequisicao",
        Funcoes.formataData("HH:mm", new Date()));

      ExportaFiliais.gravaRequisicao(Integer.parseInt(Variaveis.filialPadrao),
        Integer.parseInt(regExame.getString("req_codigo")),
        regExame.getString("exa_codigo"),
        regExame.getInt("mco_codigo"), "U", "U", st);

      Util.gravaAlteracaoExameRequisicaoParaApoio(st, Variaveis.filialPadrao,
        regExame.getString("req_codigo"), regExame.getString("exa_codigo"), regExame.getString("mco_codigo"));

      // Reached only when every previous step returned normally.
      Conexao.arquivaSQL();
    } catch (Exception e) {
      Conexao.anulaSQL();
      throw e;

    } finally {
      // The statement is closed on both paths, after arquivaSQL or anulaSQL.
      Conexao.fecharStatement(st);
    }
  }

  private void atualizarDataEntregaRequisicao(Statement st,
                                              Date dataEntregaExame,
                                              String codFilial,
                                              String codRequisicao) throws SQLException {

    Optional<Date> dataEntregaRequisicaoOpt = dao.buscarDataEntregaRequisicao(codFilial, codRequisicao);
    // The requisition date only ever moves later. For example, a requisition due on day 10 with an
    // exam due on day 12 is updated to day 12, while an exam due on day 8 leaves it alone. A
    // requisition with no date is never touched, and the read goes through ConexaoTemporaria
    // rather than st.
    if (dataEntregaRequisicaoOpt.isPresent() && dataEntregaRequisicaoOpt.get().before(dataEntregaExame)) {
      dao.atualizarDataEntregaPrevRequisicao(st, dataEntregaExame, codFilial, codRequisicao);
    }
  }

  private void gravarLogExameSituacaoExameRequisicao(Statement st, Registro regExame) throws SQLException {

    DBUtil.gravaLogSituacaoExameRequisicao(st,
      Variaveis.filialPadrao,
      regExame.getString("req_codigo"),
      regExame.getString("exa_codigo"),
      regExame.getString("mco_codigo"), "", false);
  }

  private Optional<Date> getDataEntrega(Registro regExame) throws SQLException {

    Date entrega = ExameUtil.calculaDataEntrega(Variaveis.filialPadrao,
        regExame.getString("prz_codigo"),
        regExame.getString("exa_codigo"),
        regExame.getString("mco_codigo"),
        regExame.getString("con_codigo"),
        regExame.getString("codigoDestino")
    );

    // A null from calculaDataEntrega becomes an empty Optional.
    return entrega != null ? Optional.of(entrega) : Optional.empty();
  }

  /**
   * Builds the export row for table requisicaoexame with action "A" as flat name/value pairs:
   * fixed identifiers first, then campos, which callers must also pass as pairs. It is skipped
   * when export is off or getBaseWeb returns null; an empty base string still goes through.
   */
  public void alterarExameRequisicaoWeb(Statement st, Registro reg, String... campos) throws Exception {
    if (exportarParaWeb()) {
      String baseWeb = dao.getBaseWeb();
      if (baseWeb != null) {
        ArrayList<String> tmp = new ArrayList<>();
        tmp.add("codigoRequisicao");
        tmp.add(IntegracaoUtil.formataCodigoRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), st));
        tmp.add("codigoBase");
        tmp.add(baseWeb);
        tmp.add("codigoExameRequisicao");
        tmp.add(reg.getString("exa_codigo"));
        tmp.add("materialExameRequisicao");
        tmp.add(reg.getString("mco_codigo"));
        tmp.add("dataEnvioExameRequisicao");
        tmp.add("current_timestamp");
        for (String campo: campos) {
          tmp.add(campo);
        }
        DBUtil.insereExportaWeb(reg.getString("fil_codigo"), st, "requisicaoexame", "A", true, tmp.toArray(new String[tmp.size()]));
      }
    }
  }

  private boolean exportarParaWeb() throws SQLException {
    // Uses its own statement, closed in finally, so the caller's Statement is untouched; a branch
    // VO that did not load means no export.
    Statement st = Conexao.getStatement();
    try {
      FilialService filService = new FilialService();
      FilialVOAux filialVO = filService.getDadosExportaBaseWeb(st, Variaveis.filialPadrao);
      if (Funcoes.carregouVO(filialVO)) {
        return Funcoes.isExportarBaseWeb(filialVO);
      }
      return false;
    } finally {
      st.close();
    }
  }
}
