/*
 * Contract for reprinting a lot's labels and its report, keyed by the lot number, the user login
 * and the branch. It has three label overloads, each returning RetornoImpressaoEtiquetas, and one
 * report method returning nothing. Label calls receive tube-digit settings, a statement for
 * archiving, and two Callable<Boolean> hooks for archiving and discarding pending SQL.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.tabela.Registro;

import java.math.RoundingMode;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.Callable;

public interface ReimpressaoRelatorioEtiqueta {

  /**
   * Label reprint that takes the export type and the printers as one string.
   */
  RetornoImpressaoEtiquetas reimprimirEtiquetas(String lote, String login, String filialPadrao,
                                                String tipoExportacaoInterface, String tipoIntegracao, String tamanhoNomeImpressora,
                                                Statement stArquivo, int digitosTuboFilial, int digitosTuboRequisicao, boolean utilizarCapacidadeTuboPrimario,
                                                Callable<Boolean> arquivaSql, Callable<Boolean> anulaSql, String tipoEtiquetaSoroteca, String impressoras);

  /**
   * Narrower label reprint with no export type and no printer argument.
   */
  RetornoImpressaoEtiquetas reimprimirEtiquetas(String lote, String login, String filialPadrao,
                                                String tipoIntegracao, Statement stArquivo, int digitosTuboFilial, int digitosTuboRequisicao, boolean utilizarCapacidadeTuboPrimario,
                                                Callable<Boolean> arquivaSql, Callable<Boolean> anulaSql, String tamanhoNomeImpressora, String tipoEtiquetaSoroteca);

  /**
   * Report reprint that returns nothing, so any outcome has to be reported by the implementation
   * itself.
   */
  void reimprimirRelatorio(String lote, String login, String filialPadrao, String tipoIntegracao);

  /**
   * Widest overload: it takes the requisition records and three working statements plus an estorno
   * statement. It also takes the grouping, printer and per-material printing flags, label
   * quantity, protocol and rounding mode, along with the archive and discard names as strings.
   */
  RetornoImpressaoEtiquetas reimprimirEtiquetas(String lote, String login, List<Registro> registros, Statement stArquivo, Statement st, Statement st2,
      Statement stEstorno, int agruparInterface,
      int digitosTuboFilial, int digitosTuboRequisicao, boolean utilizarCapacidadeTuboPrimario, Callable<Boolean> arquivaSql, Callable<Boolean> anulaSql, String tipoIntegracao,
      int digitosTuboTubo, boolean isColetaWeb, String tipoExportacaoInterface, ImpressorasLabExterno impressoras,
      String tamanhoNomeImpressora, boolean agruparGuiasInterface, boolean imprimirEtiquetaColetaSemMaterial,
      boolean imprimirEtiquetaColetaSelecionadaSemMaterial, String imprimirEtiquetaTriagemSemMaterial, int quantidadeEtiquetas,
      String tipoEtiquetaSoroteca, String[] impressorasLocais, String filialPadrao, int tamanhoTriagem,
      boolean utilizarCapacidadeTuboPrimario2, boolean etqPorQtde, String codProtocolo, String labExterno, int tipoPropriedade, RoundingMode roundingTotalRequisicao,
      Protocolo protocolo, String runnableArquivar, Statement stArquivar, String runnableAnular);
}
