/*
 * Builds a RedeWS lot for one requisition and collects the label bytes to print. criarLote
 * resolves the branch and external lab from the incoming exams and asks LoteRedeWSDao whether
 * anything is still pending. If so, it loads the requisition records, keeps only exams whose
 * default lab matches the record's lab, and lets ExportacaoParaRedeWS create the lot. When no lot
 * code comes back, stored labels of exams already sent are reprinted instead. Finally the exams
 * that already carry a lot are gathered, and all label bytes are returned under the single key
 * redews.
 */
package evtevex.laboratorio.util.impressao.exame.externo.redews;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.triagem.externo.exportadores.redews.ExportacaoParaRedeWS;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ExameRequisicaoListHandler;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicao;
import evtevex.laboratorio.util.impressao.exame.externo.CarregarExameRequisicaoFilial;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoVO;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class LoteRedeWS {
  /**
   * Shared by every call on this object. Its label type is overwritten at the start of each lot
   * creation, and it is also wrapped by the loader, so loading and lot creation see the same
   * exporter.
   */
  private final ExportacaoParaRedeWS exportacaoParaRedeWS = new ExportacaoParaRedeWS();
  private final ExameRequisicaoListHandler handler = new ExameRequisicaoListHandler();
  private final LoteRedeWSDao dao = new LoteRedeWSDao();
  
  public RetornoImpressaoEtiquetas criarLote(boolean isColetaWeb, ImpressaoVO dados, boolean agruparGuiasInterface, Statement st, String filialPadrao, int agruparInterface,
                                             Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial,
                                             boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
                                             int digitosTuboFilial, int digitosTuboRequisicao, String tipoExportacaoInterface, int digitosTuboTubo,
                                             boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora,
                                             String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar,
                                             Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno) throws ImpressaoException{
    RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
    List<byte[]> etiquetas = new ArrayList<>();
    List<ExameMaterial> impressos = new ArrayList<>();
    String requisicao = handler.extrairRequisicaoPai(dados.getListaExameRequisicaoVO());
    int codigoLote = 0;
    // The branch comes from the first exam only. An empty list falls back to a fresh FilialVO,
    // whose code is still converted to text for every DAO call.
    FilialVO filial = dados.getListaExameRequisicaoVO().stream().map(ExameRequisicaoVO::getFilial).findFirst().orElse(new FilialVO());
    String[] exames = dados.getExames().toArray(new String[0]);
    int[] materiais = this.toIntArray(dados.getMateriais());
    // Looked up before the try block, so failures here reach the caller without the RedeWS message
    // wrapping. Its codigoLab drives the reprint query below.
    LaboratorioExterno labExterno = this.dao.pesquisarLabExterno(filial.getCodigo().toString(), exames, st, anular);
    
    try {
      // Checks the originally requested exam and material arrays. When this returns false no lot
      // is attempted, and codigoLote stays 0, which forces the reprint branch.
      if(LoteRedeWSDao.examesParaEnviar(filial.getCodigo().toString(), requisicao, exames, materiais, st)) {
        exportacaoParaRedeWS.setTipoEtiqueta(dados.tipoEtiqueta);
        CarregaExameRequisicao carregarExameRequisicao = new CarregarExameRequisicaoFilial(exportacaoParaRedeWS);
        List<Registro> registrosRequisicoes = carregarExameRequisicao.carregar(isColetaWeb, requisicao, filial.getCodigo().toString(), labExterno, dados.tipoEtiqueta, agruparGuiasInterface, st,
                                                                               filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin,
                                                                               digitosTuboFilial, digitosTuboRequisicao, imprimirEtiquetaTriagemSemMaterial,
                                                                               imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
                                                                               agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario,
                                                                               utilizarCapacidadeTuboPrimario, arquivar, anular);
        
        List<Registro> examesLabRede = this.removerExamesDeOutrosLaboratorios(registrosRequisicoes, st, anular);
        // The exporter receives the retorno built above and returns the result used from here on,
        // including the lot code and any labels stored under redews.
        retorno = exportacaoParaRedeWS.criarLote(examesLabRede, this.etiquetaSelecionada(dados.tipoEtiqueta), isColetaWeb, agruparInterface, st, stEtq2, stEtq3, variaveisLogin,
                                                 agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
                                                 imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
                                                 digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
                                                 utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora,
                                                 impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, filialPadrao, stEstorno);
        
        codigoLote = retorno.getCodigoLote();
      }
    } catch (Exception e) {
      // Catches every exception, including an ImpressaoException raised inside, and rewraps it
      // with a RedeWS prefix on the message while keeping the cause.
      throw new ImpressaoException("Erro ao criar lote RedeWS\n" + e.getMessage(), e);
    }
    
    // A code below 1 means no lot was created in this call. For example, examesParaEnviar
    // returning false leaves 0, so the exams already sent to this lab are looked up and their
    // stored labels reprinted.
    if(codigoLote < 1) {
      List<ExameRequisicaoVO> examesEnviados = this.dao.pesquisarExamesJaEnviados(filial.getCodigo().toString(), requisicao, labExterno.codigoLab, st, anular);
      int i = 0;
      // The request arrays are replaced, not merged. From here on exames and materiais hold only
      // the already sent pairs, and buscarExamesComLote below uses them instead of the originals.
      exames = new String[examesEnviados.size()];
      materiais = new int[examesEnviados.size()];
      
      for(ExameRequisicaoVO exame : examesEnviados) {
        exames[i] = exame.getExame().getCodigo();
        materiais[i] = exame.getMaterial().getCodigo();
        i++;
      }
      
      // Skipped when nothing was sent before. Otherwise an empty array can still be added if the
      // DAO finds no stored labels.
      if(exames.length > 0) etiquetas.add(this.imprimirEtiquetaRedeWS(filial.getCodigo().toString(), requisicao, exames, materiais, impressoras.getImpressoraRedeWS(),
                                                                      tamanhoNomeImpressora, impressorasLocais, st, isColetaWeb, arquivar, anular));
    }
    
    impressos.addAll(this.buscarExamesComLote(filial.getCodigo().toString(), requisicao, exames, materiais, agruparInterface, st));
    
    // Reprinted labels come first and lot labels after. The map set next holds only the redews
    // key, so any other entry in the exporter result is dropped.
    etiquetas.addAll((retorno.getEtiquetasLabExterno() != null && !retorno.getEtiquetasLabExterno().isEmpty())? retorno.getEtiquetasLabExterno().get("redews") : new ArrayList<>());
    Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
    etiquetasLab.put("redews", etiquetas);
    retorno.setEtiquetasLabExterno(etiquetasLab);
    retorno.setExames(impressos);
    return retorno;
  }
  
  /**
   * Filters each requisition record in place. Its listaexames is replaced by the exams whose
   * default external lab, queried once per exam, is non-zero and equal to the exam's lae_codigo.
   * For example, default 5 with lae_codigo 5 is kept, while 5 with 7, or 0 with 0, is dropped.
   * Requisitions left with no exams remain in the result with an empty list.
   */
  private List<Registro> removerExamesDeOutrosLaboratorios(List<Registro> registrosRequisicoes, Statement st, Callable<Boolean> anular) {
    
    List<Registro> requisicoes = new ArrayList<>();
    
    for (Registro requisicao : registrosRequisicoes) {
      
      List<Registro> examesLabRede = new ArrayList<>();
      
      List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
      
      for (Registro exame : exames) {
        
        Integer codLabPadrao = dao.pesquisarLabExternoPadraoDoExame(exame.getString("fil_codigo"), exame.getString("exa_codigo"), exame.getString("mco_codigo"), st, anular);
        
        if (codLabPadrao != 0 && codLabPadrao == exame.getInt("lae_codigo")) {
          examesLabRede.add(exame);
        }
        
      }
      
      requisicao.setValor("listaexames", examesLabRede);
      requisicoes.add(requisicao);
      
    }
    
    return requisicoes;
    
  }

  private boolean etiquetaSelecionada(int tipoEtiqueta) {
    // The result is passed as a flag to the exporter's lot creation.
    return tipoEtiqueta == 3 || tipoEtiqueta == 4;
  }
  
  /**
   * Turns each record for exams that already have a lot into an exam/material pair, read from
   * lower-cased column names. Only the first occurrence of each pair is kept, in query order, with
   * duplicates found through ExameMaterial equality and a linear contains.
   */
  private List<ExameMaterial> buscarExamesComLote(String filial, String requisicao, String[] exames, int[] materiais, int agruparInterface, Statement st) {
    List<ExameMaterial> listaExamesNaoImprimir = new ArrayList<>();
    List<Registro> examesComLote = UtilExportadores.verificaExamesComLote(filial, requisicao, exames, materiais, agruparInterface, st);

    for (Registro r : examesComLote) {
      ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()), r.getInt("codigoMaterial".toLowerCase()));
      if (!listaExamesNaoImprimir.contains(exameMaterial)) {
        listaExamesNaoImprimir.add(exameMaterial);
      }
    }

    return listaExamesNaoImprimir;
  }
  
  /**
   * Trims the fixed wrapper from each stored label and sends the concatenation, in the set's
   * iteration order, as one print job. Each label must have at least 21 characters, or substring
   * throws. For example, a 30-character label keeps characters 10 to 18, nine in all. With no
   * labels, imprimirDireto is skipped and an empty array is returned.
   */
  private byte[] imprimirEtiquetaRedeWS(String filial, String requisicao, String[] exames, int[] materiais, String impressora,
                                        String tamanhoNomeImpressora, String[] impressorasLocais, Statement st, boolean isColetaWeb,
                                        Callable<Boolean> arquivar, Callable<Boolean> anular) {
    byte[] retorno = new byte[0];
    
    ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais), isColetaWeb);
    StringBuilder etiquetasImpressao = new StringBuilder();
    Set<String> etiquetas = dao.recuperarEtiquetasRedeWS(filial, requisicao, exames, materiais, st, anular);
    
    if(null != etiquetas && !etiquetas.isEmpty()) {
      for (String etiqueta : etiquetas) {
        // descarta os 10 primeiros e os 11 últimos caracteres de cada etiqueta
        etiqueta = etiqueta.substring(10, etiqueta.length() - 11);
        etiquetasImpressao.append(etiqueta);
      }
      
      retorno = termica.imprimirDireto(etiquetasImpressao.toString(), true, st, isColetaWeb, arquivar, anular);
    }
    
    return retorno;
  }
  
  /**
   * Unboxes each element in list order, so a null element throws NullPointerException.
   */
  private int[] toIntArray(List<Integer> materiais) {
    int[] resultado = new int[materiais.size()];
    int index = 0;
    
    for (Integer material : materiais) {
      resultado[index] = material;
      index++;
    }
    
    return resultado;
  }
  
}
