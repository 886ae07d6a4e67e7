/*
 * Adapts the generic exam label printing contract to the RedeWS flow. imprimirPadrao hands its
 * arguments to a LoteRedeWS, which creates a lot when needed, prints or reprints the labels and
 * reports which exam/material pairs already belong to a lot. That result comes back as a
 * RetornoImpressaoEtiquetas whose exam list is rebuilt here before it is returned. The other entry
 * point, imprimir, never reaches LoteRedeWS.
 */
package evtevex.laboratorio.util.impressao.exame.externo.redews;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ImpressaoExame;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoVO;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.model.bean.cadastro.exame.LabExternoBean;

import java.math.RoundingMode;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ImpressaoRedeWS implements ImpressaoExame {

  /**
   * Created once per instance and reused by every call. The LoteRedeWS keeps a single exporter
   * whose label type is reset on each lot creation, so calls through the same object share that
   * exporter state.
   */
  private LoteRedeWS loteRedeWS = new LoteRedeWS();

  @Override
  public RetornoImpressaoEtiquetas imprimirPadrao(boolean isColetaWeb, ImpressaoVO dados, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
      boolean agruparGuiasInterface, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial,
      boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, boolean tuboPrimario,
      boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca,
      Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno,
      boolean isApoioWeb, boolean isImpressaoAutomatica) throws ImpressaoException {
    // Overwritten by the criarLote result right below, so its initial contents never reach the
    // caller.
    RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
    List<ExameMaterial> impressos = new ArrayList<ExameMaterial>();
 
      retorno = this.loteRedeWS.criarLote(isColetaWeb, dados, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial,
          imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo,
          tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar,
          stEstorno);
      // Copies the exam/material pairs reported by the lot step into a list owned by this method.
      // That list is set back on the same result below, so the returned object holds a list
      // distinct from the one criarLote built.
      impressos.addAll(retorno.getExames());
      
    retorno.setExames(impressos);
    return retorno;
  }

  @Override
  public RetornoImpressaoEtiquetas imprimir(boolean isColetaWeb, ImpressaoVO dados, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface,
      String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial,
      boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, boolean tuboPrimario,
      boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca,
      Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno,
      boolean isApoioWeb, boolean isImpressaoAutomatica, LabExternoBean labExterno) throws ImpressaoException {
    // Returns a new empty result without touching the database, printers or callbacks, so no
    // RedeWS lot or label comes out of this path.
    return new RetornoImpressaoEtiquetas();
  }

}
