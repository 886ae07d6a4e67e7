/*
 * Turns an ImpressaoVO request into a lot creation, with a possible reprint after it. Each entry
 * point converts the VO's exam codes and material codes into arrays and passes them, along with
 * the exam list and every option, to a LoteEvtevexWS. The reprint runs only when the lot step
 * returns no exams. The returned RetornoImpressaoEtiquetas carries the exam/material pairs
 * gathered from whichever step produced them.
 */
package evtevex.laboratorio.util.impressao.exame.externo.jalisws;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ExameRequisicaoListHandler;
import evtevex.laboratorio.util.impressao.exame.ImpressaoExame;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoVO;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.util.impressao.termica.ImpressaoTermica;

import java.math.RoundingMode;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Implements ImpressaoExame by delegating to LoteEvtevexWS. Both print modes follow the same flow.
 * First they try to create a lot. If that yields no exams and a reprint was requested, they
 * reprint the labels of exams that already belong to a lot.
 */
public class ImpressaoEvtevexWS implements ImpressaoExame {

	/**
	 * All lot creation and label printing goes through this object, and both entry points use it
	 * in the same order.
	 */
	private final LoteEvtevexWS lote;
	private final ExameRequisicaoListHandler handler;
	private final ImpressaoTermica termica;

	public ImpressaoEvtevexWS(LoteEvtevexWS lote, ExameRequisicaoListHandler handler, ImpressaoTermica termica) {
		this.lote = lote;
		this.handler = handler;
		this.termica = termica;
	}

	/**
	 * Branch flavour: lot creation goes through criarLoteFilialExame, which loads the
	 * requisition's registers with the branch-based loader.
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimir(boolean isColetaWeb, ImpressaoVO dados, Statement st, 
		int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface, 
		String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, 
		String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, 
		boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, 
		boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao, 
		String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, 
		Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, 
		RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica, LabExternoBean labExterno) throws ImpressaoException {
		// This empty result is handed to the lot step, which fills it and returns it; the local
		// variable is then replaced by what comes back.
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<ExameMaterial> impressos = new ArrayList<>();
		// Passing a zero-length array lets toArray allocate one of the exact size; an empty exam
		// list gives an empty array.
		String[] examesString = dados.getExames().toArray(new String[0]);
		int[] materiais = toIntArray(dados.getMateriais());
		retorno = lote.criarLoteFilialExame(isColetaWeb, dados.getListaExameRequisicaoVO(), dados.impressora, dados.tipoEtiqueta,
				examesString, materiais, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin,
				imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, digitosTuboFilial,
				digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora,
				impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno);
		// criarLote sets this list to the exams it found already placed in a lot, so it stays
		// empty when no lot was created.
		impressos.addAll(retorno.getExames());
		// Example: when every exam was sent earlier, no new lot is made, the list is empty, and a
		// request with reimprimir set reprints the existing labels instead.
		if (impressos.isEmpty() && dados.reimprimir) {
			// The lot step's result is passed in so that the reprint adds its labels to the same
			// return object.
			retorno = lote.imprimirEtiquetasComLote(dados.getListaExameRequisicaoVO(), impressoras, st, stEtq, agruparInterface, tamanhoNomeImpressora, impressorasLocais, isColetaWeb, retorno, arquivar, anular, filialPadrao);
			impressos.addAll(retorno.getExames());
		}
		// setExames replaces the list the reprint stored; because the reprint runs only after an
		// empty first list, the result is one step's exams.
		retorno.setExames(impressos);
		return retorno;
	}

	/**
	 * Same flow as imprimir, but lot creation goes through criarLotePadraoExame and its standard
	 * loader.
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimirPadrao(boolean isColetaWeb, ImpressaoVO dados, Statement st, 
		int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface, 
		String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, 
		String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, 
		boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, 
		boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao, 
		String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, 
		Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, 
		RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica) throws ImpressaoException {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<ExameMaterial> impressos = new ArrayList<>();
		String[] examesString = dados.getExames().toArray(new String[0]);
		int[] materiais = toIntArray(dados.getMateriais());
		retorno = lote.criarLotePadraoExame(isColetaWeb, dados.getListaExameRequisicaoVO(), dados.impressora, dados.tipoEtiqueta,
				examesString, materiais, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin,
				imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, digitosTuboFilial,
				digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora,
				impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno);
		impressos.addAll(retorno.getExames());
		if (impressos.isEmpty() && dados.reimprimir) {
			retorno = lote.imprimirEtiquetasComLote(dados.getListaExameRequisicaoVO(), impressoras, st, stEtq, agruparInterface, tamanhoNomeImpressora, impressorasLocais, isColetaWeb, retorno, arquivar, anular, filialPadrao);
			impressos.addAll(retorno.getExames());
		}
		retorno.setExames(impressos);
		return retorno;
	}

	/**
	 * Unboxes the materials in list order; a null element throws NullPointerException during
	 * unboxing, and an empty list yields an empty array.
	 */
	private int[] toIntArray(List<Integer> materiais) {
		int[] result = new int[materiais.size()];
		int index = 0;
		for (Integer material : materiais) {
			result[index] = material;
			index++;
		}
		return result;
	}

}
