/*
 * Prints labels for exams sent to a SoftLab external lab. Both print entries resolve the lab from
 * the exam codes through ImpressaoSoftLabDao and hand the work to LoteSoftLab to build a lot. When
 * that lot reports no printed exams, they print the requisition's stored label directly on the
 * printer given by impressoras.getImpressoraSoftLab(). They then append the exam and material
 * pairs reported by UtilExportadores.verificaExamesComLote and return them in the result. The
 * handler, lot builder and DAO are fixed at construction.
 */
package evtevex.laboratorio.util.impressao.exame.externo.softlab;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ExameRequisicaoListHandler;
import evtevex.laboratorio.util.impressao.exame.ImpressaoExame;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoVO;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.util.Funcoes;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ImpressaoSoftLab implements ImpressaoExame {
    private final ExameRequisicaoListHandler handler;
    private final LoteSoftLab lote;
    private final ImpressaoSoftLabDao dao ;

    public ImpressaoSoftLab(LoteSoftLab lote, ExameRequisicaoListHandler handler, ImpressaoSoftLabDao dao) {
        this.lote = lote;
        this.handler = handler;
        this.dao = dao;
    }

    /**
     * Builds the lot with criarLoteFilialExame. The branch and the parent requisition of dados are
     * passed as text, and the materials are unboxed to int in the order of dados.getMateriais().
     */
    @Override
    public RetornoImpressaoEtiquetas imprimir(boolean isColetaWeb,
										      ImpressaoVO dados,
      									      Statement st,
      									      final int digitosTuboFilial,
      									      final int digitosTuboRequisicao,
      									      final int digitosTuboTubo,
      									      boolean agruparGuiasInterface,
      									      String filialPadrao,
      									      int agruparInterface,
      									      Statement stEtq,
      									      Statement stEtq2,
      									      Statement stEtq3,
      									      String variaveisLogin,
      									      String imprimirEtiquetaTriagemSemMaterial,
      									      boolean imprimirEtiquetaColetaSemMaterial,
      									      boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
      									      boolean agruparEtqPorQtde,
      									      String tipoExportacaoInterface,
      									      final boolean tuboPrimario,
      									      final boolean utilizarCapacidadeTuboPrimario,
      									      ImpressorasLabExterno impressoras,
      									      String tipoIntegracao,
      									      String tamanhoNomeImpressora,
      									      String[] impressorasLocais,
      									      String tipoEtiquetaSoroteca,
      									      Callable<Boolean> arquivar,
      									      Callable<Boolean> anular,
      									      Map<String, List<InfoComplementar>> mapInfoComplementar, 
      									      int casasPrecoExame,
      									      RoundingMode arredondamentoPrecoExame, 
      									      Statement stEstorno,
      									      boolean isApoioWeb,
      									      boolean isImpressaoAutomatica,
      									      LabExternoBean labExternoBean
	) throws ImpressaoException{

		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<ExameMaterial> impressos = new ArrayList<ExameMaterial>();
		String filial = String.valueOf(dados.filial);
		String requisicao = String.valueOf(dados.getRequisicaoPai());
		// A null lab is passed on unchanged; imprimirEtiquetaSoftLab then skips the direct print.
		LaboratorioExterno labExterno = buscarLabExterno(filial, dados.getListaExameRequisicaoVO(), st);
		int[] materiais = toIntArray(dados.getMateriais());
		 String[] examesString = dados.getExames().toArray(new String[0]);
		 int tipoEtq = dados.getTipoEtiqueta();
				// The fresh retorno is also passed in as an argument, and the lot builder's result
				// replaces it.
				retorno = lote.criarLoteFilialExame(labExterno,
										 filial,
        								 requisicao,
        								 examesString,
        								 materiais,
        								 tipoEtq,
        								 isColetaWeb,
        								 agruparInterface,
        								 st,
        								 stEtq2,
        								 stEtq3,
        								 variaveisLogin,
        								 agruparGuiasInterface,
        								 imprimirEtiquetaTriagemSemMaterial,
        								 imprimirEtiquetaColetaSemMaterial,
        								 imprimirEtiquetaColetaSelecionadaSemMaterial,
        								 agruparEtqPorQtde,
        								 tipoExportacaoInterface,
        								 digitosTuboFilial,
        								 digitosTuboRequisicao,
        								 digitosTuboTubo,
        								 tuboPrimario,
        								 utilizarCapacidadeTuboPrimario,
        								 tipoIntegracao,
        								 tamanhoNomeImpressora,
        								 impressorasLocais,
        								 impressoras,
        								 retorno,
        								 tipoEtiquetaSoroteca,
        								 arquivar,								 
        								 anular,							 	 
        								 mapInfoComplementar,
        								 stEstorno,
        								 isApoioWeb);
				// A null or empty exam list in the result counts as nothing printed.
				impressos.addAll(retorno.getExames() != null && !retorno.getExames().isEmpty() ? retorno.getExames() : new ArrayList<ExameMaterial>());
						
				 // The stored label is printed directly only when the lot printed no exam, and
				 // that call keeps any softlab labels the lot already produced.
				 if(impressos.isEmpty())	
					 retorno = imprimirEtiquetaSoftLab(filial, requisicao, labExterno, examesString, materiais,
							 									impressoras.getImpressoraSoftLab(), st,
																isColetaWeb, retorno, arquivar,anular,tamanhoNomeImpressora,
																impressorasLocais);
				// Exams found with a lot are added after the printed ones, so the final list holds
				// both groups.
				impressos.addAll(buscarExamesComLote(filial, requisicao, examesString, materiais, agruparInterface, st));
			
				retorno.setExames(impressos);
		return retorno;
	}
	
	/**
	 * Follows the same flow as imprimir, but the lot is built by criarLotePadraoExame and no
	 * LabExternoBean is taken.
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimirPadrao(boolean isColetaWeb,
													ImpressaoVO dados,
													Statement st,
												    final int digitosTuboFilial,
												    final int digitosTuboRequisicao,
												    final int digitosTuboTubo,
												    boolean agruparGuiasInterface,
												    String filialPadrao,
												    int agruparInterface,
												    Statement stEtq,
												    Statement stEtq2,
												    Statement stEtq3,
												    String variaveisLogin,
												    String imprimirEtiquetaTriagemSemMaterial,
												    boolean imprimirEtiquetaColetaSemMaterial,
												    boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
												    boolean agruparEtqPorQtde,
												    String tipoExportacaoInterface,
												    final boolean tuboPrimario,
												    final boolean utilizarCapacidadeTuboPrimario,
												    ImpressorasLabExterno impressoras,
												    String tipoIntegracao,
												    String tamanhoNomeImpressora,
												    String[] impressorasLocais,
												    String tipoEtiquetaSoroteca,
												    Callable<Boolean> arquivar,
												    Callable<Boolean> anular,
												    Map<String, List<InfoComplementar>> mapInfoComplementar,					 
												    int casasPrecoExame,
												    RoundingMode arredondamentoPrecoExame,
												    Statement stEstorno,
												    boolean isApoioWeb,
												    boolean isImpressaoAutomatica)throws ImpressaoException{
		
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<ExameMaterial> impressos = new ArrayList<ExameMaterial>();
		String filial = String.valueOf(dados.filial);
		String requisicao = String.valueOf(dados.getRequisicaoPai());
		LaboratorioExterno labExterno = buscarLabExterno(filial, dados.getListaExameRequisicaoVO(), st);
		int[] materiais = toIntArray(dados.getMateriais());
		 String[] examesString = dados.getExames().toArray(new String[0]);
		 int tipoEtq = dados.getTipoEtiqueta();
		retorno = lote.criarLotePadraoExame(labExterno,
				 							filial,
						 					requisicao,
						 					examesString,
						 					materiais,
						 					tipoEtq,
						 					isColetaWeb,
						 					agruparInterface,
						 					st,
						 					stEtq2,
						 					stEtq3,
						 					variaveisLogin,
						 					agruparGuiasInterface,
						 					imprimirEtiquetaTriagemSemMaterial,
						 					imprimirEtiquetaColetaSemMaterial,
						 					imprimirEtiquetaColetaSelecionadaSemMaterial,
						 					agruparEtqPorQtde,
						 					tipoExportacaoInterface,
						 					digitosTuboFilial,
						 					digitosTuboRequisicao,
     										digitosTuboTubo,
     										tuboPrimario,
     										utilizarCapacidadeTuboPrimario,
     										tipoIntegracao,
     										tamanhoNomeImpressora,
     										impressorasLocais,
     										impressoras,
     										retorno, 
     										tipoEtiquetaSoroteca,
     										arquivar,							 	
     										anular,							 	
     										mapInfoComplementar,
     										stEstorno,
     										isApoioWeb);
		
		impressos.addAll(retorno.getExames() != null && !retorno.getExames().isEmpty() ? retorno.getExames() : new ArrayList<ExameMaterial>());
		
		 if(impressos.isEmpty()){
			 retorno = imprimirEtiquetaSoftLab(filial, requisicao, labExterno, examesString, materiais,
					 								impressoras.getImpressoraSoftLab(), st,
													isColetaWeb, retorno, arquivar,anular,tamanhoNomeImpressora,
													impressorasLocais);

		 }

		// Runs whether or not the direct print happened.
		impressos.addAll(buscarExamesComLote(filial, requisicao, examesString, materiais, agruparInterface, st));
     	retorno.setExames(impressos);

		return retorno;
	}

    /**
     * Passes the exam codes taken by handler.extrairExames to the DAO. A SQLException becomes an
     * ImpressaoException that carries its message and cause, which stops the print.
     */
    private LaboratorioExterno buscarLabExterno(String filial, List<ExameRequisicaoVO> examesRequisicao, Statement st) throws ImpressaoException {
    	LaboratorioExterno labExterno = null;
		try {
			List<String> exames = handler.extrairExames(examesRequisicao);
			String[] arrayExames = exames.toArray(new String[0]);
			labExterno = dao.localizaLabExternoSoftLab(String.valueOf(filial), arrayExames, st);
    	} catch (SQLException e) {
    		throw new ImpressaoException("Erro ao localizar laboratorio externo\n" + e.getMessage(), e);
    	} 

		return labExterno;
	}
    
    /**
     * Turns the rows from verificaExamesComLote into ExameMaterial values and skips any pair
     * already in the list according to ExameMaterial.equals.
     */
    private List<ExameMaterial> buscarExamesComLote(String filial, String requisicao, String[] exames, int[] materiais,
										    int agruparInterface, Statement st) {
		List<ExameMaterial> listaExamesNaoImprimir = new ArrayList<ExameMaterial>();
		List<Registro> examesComLote = UtilExportadores.verificaExamesComLote(filial, requisicao, exames,
				materiais, agruparInterface, st);
		for (Registro r : examesComLote) {
			// The row keys are looked up in lower case, as codigoexame and codigomaterial.
			ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()), r.getInt("codigoMaterial".toLowerCase()));
			if (!listaExamesNaoImprimir.contains(exameMaterial)) {
				listaExamesNaoImprimir.add(exameMaterial);
			}
		}
		return listaExamesNaoImprimir;
		
	}
	
	

	/**
	 * Unboxes the values in list order, so [3, 7] gives {3, 7}. A null element throws
	 * NullPointerException during unboxing.
	 */
	public int[] toIntArray(List<Integer> dados) {
		int[] resultado = new int[dados.size()];
		int index = 0;
		for(Integer dado : dados) {
			resultado[index] = dado;
			index++;
		}
		return resultado;
	}
	

	/**
	 * Prints the requisition's stored SoftLab label and keeps the printed bytes under the softlab
	 * key of the result's lab label map.
	 */
	public RetornoImpressaoEtiquetas imprimirEtiquetaSoftLab(String filial, String requisicao,
															 LaboratorioExterno labExterno, String[] exames,
															 int[] materiais, String impressoraSoftlab,
															 Statement st, boolean isColetaWeb,
															 RetornoImpressaoEtiquetas retorno,
															 Callable<Boolean> arquivar,
															 Callable<Boolean> anular,
															 String tamanhoNomeImpressora,
															 String[] impressorasLocais){
		List<byte[]> etqs = new ArrayList<byte[]>();
		Integer[] multiguias = null;
		// The printer name is first resolved against the local printer names through
		// Impressao.comparaNomeImpressoraReduzido, using tamanhoNomeImpressora.
		ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressoraSoftlab, tamanhoNomeImpressora, impressorasLocais), isColetaWeb);

		try {
			// A failed multi-guide lookup is only shown to the user, and multiguias then stays
			// null and is passed on to the label query.
			multiguias = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi recuperar as requisi\u00e7\u00f5es multiguia\n" + e.getMessage(), e.getStackTrace());
		}
		// The direct print needs a lab and a non-empty requisition. Any error while fetching or
		// printing the label is shown, and the method continues with the labels it has.
		if (labExterno != null && !Funcoes.textoVazio(requisicao)) {
			try {
				String etiqueta = dao.pesquisarEtiquetaPorRequisicao(filial, multiguias, exames, materiais, st);
				etqs.add(termica.imprimirDireto(etiqueta, true, st, isColetaWeb, arquivar,anular));
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi poss\u00edvel verificar lote externo.\n" + e.getMessage(), e.getStackTrace());
			}
		}

		Map<String, List<byte[]>> etiquetasLab = new HashMap<String, List<byte[]>>();
		
		// Labels already stored under softlab are appended after the newly printed one.
		List<byte[]> etq = retorno.getEtiquetasLabExterno() != null && !retorno.getEtiquetasLabExterno().isEmpty() ? 
											 				retorno.getEtiquetasLabExterno().get("softlab") :
											 						new ArrayList<byte[]>();
		etqs.addAll(etq);
		// The result's map is replaced by one that holds only the softlab key, so labels stored
		// under other keys are not carried over.
		etiquetasLab.put("softlab", etqs);
		retorno.setEtiquetasLabExterno(etiquetasLab);
	
		return retorno;
	}
    
    /**
     * Normalizes line breaks to CRLF: each CRLF, lone CR or lone LF becomes one CRLF, and an
     * immediately following ZT is removed. CRLF is tried first so it is not split into two breaks.
     * For example, A LF ZT B CR C becomes A CRLF B CRLF C. A null etiqueta throws
     * NullPointerException.
     */
    public static StringBuilder formataEtiquetaSoftLab(String etiqueta){
		return new StringBuilder(etiqueta.replaceAll("\\r\\n(ZT)?|\\r(ZT)?|\\n(ZT)?", "\r\n"));
	}

}
