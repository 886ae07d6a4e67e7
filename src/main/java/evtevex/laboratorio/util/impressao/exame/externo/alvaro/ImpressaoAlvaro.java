/*
 * Adapts the ImpressaoExame printing interface to LoteAlvaro. Each entry point first flattens the
 * exam codes and material codes from the ImpressaoVO into arrays. It then asks LoteAlvaro to build
 * a batch, with the filial loader in imprimir or the standard loader in imprimirPadrao, and takes
 * the exams reported back as printed. When that list is empty and dados.reimprimir is set, it
 * falls back to reprinting labels for exams that already belong to a batch. That fallback also
 * merges the label bytes into the same RetornoImpressaoEtiquetas that is returned.
 */
package evtevex.laboratorio.util.impressao.exame.externo.alvaro;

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

public class ImpressaoAlvaro implements ImpressaoExame {

	/**
	 * Does all batch creation and label work; this class only reshapes parameters for it and
	 * merges the results.
	 */
	private final LoteAlvaro lote;
	@SuppressWarnings("unused")
	private final ExameRequisicaoListHandler handler;
	@SuppressWarnings("unused")
	private final ImpressaoTermica termica;

	/**
	 * Stores the collaborators as given, without null checks; with a null lote, every print call
	 * fails with a NullPointerException.
	 */
	public ImpressaoAlvaro(LoteAlvaro lote, ExameRequisicaoListHandler handler, ImpressaoTermica termica) {
		this.lote = lote;
		this.handler = handler;
		this.termica = termica;
	}

	/**
	 * Uses the filial loader and passes labExterno through, so a non-null bean skips the external
	 * lab lookup by filial inside LoteAlvaro.
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimir(boolean isColetaWeb, ImpressaoVO dados, Statement st,
			int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface,
			String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3,
			String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
			ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora,
			String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar,
			Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar,
			int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno,
			boolean isApoioWeb, boolean isImpressaoAutomatica, LabExternoBean labExterno)
			throws ImpressaoException {

		// This initial object is replaced by the one that criarLoteFilialExame returns; only that
		// returned instance reaches the caller.
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<ExameMaterial> impressos = new ArrayList<>();

		// toArray with a zero-length array yields a String[] sized to the list, so an empty exam
		// list becomes an empty array, not null.
		String[] examesString = dados.getExames().toArray(new String[0]);
		// Unboxing happens in toIntArray, so a null material in the list throws a
		// NullPointerException here, before any batch work starts.
		int[] materiais = toIntArray(dados.getMateriais());

		retorno = lote.criarLoteFilialExame(isColetaWeb, dados.getListaExameRequisicaoVO(), dados.impressora,
				dados.tipoEtiqueta, examesString, materiais, st, digitosTuboFilial, digitosTuboRequisicao,
				digitosTuboTubo, agruparGuiasInterface, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3,
				variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
				imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, tuboPrimario,
				utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras,
				tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno, isApoioWeb, labExterno);

		// LoteAlvaro.criarLote always sets this list before returning, so it is non-null; it is
		// empty when no batch code came back.
		impressos.addAll(retorno.getExames());

		// The fallback runs only when nothing was reported printed, for example when no exam was
		// pending for a new batch, and the caller asked for a reprint. retorno is passed in so
		// that the reprinted label bytes are stored on it.
		if (impressos.isEmpty() && dados.reimprimir) {
			impressos.addAll(lote.imprimirEtiquetasComLote(dados.getListaExameRequisicaoVO(), dados.impressora,
					agruparInterface, impressoras, tamanhoNomeImpressora, impressorasLocais, st, stEtq, isColetaWeb,
					retorno, agruparGuiasInterface, arquivar, anular, filialPadrao));
		}

		// In the fallback case this list holds the same elements that imprimirEtiquetasComLote
		// already set on retorno; otherwise it holds the exams reported by criarLote.
		retorno.setExames(impressos);

		return retorno;
	}

	/**
	 * Follows the same flow as imprimir, but uses the standard loader with no lab bean, so the
	 * external lab is always looked up from the filial. Its reprint fallback passes stEtq2 as the
	 * second statement, where imprimir passes stEtq.
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimirPadrao(boolean isColetaWeb, ImpressaoVO dados, Statement st,
			int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface,
			String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3,
			String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
			ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora,
			String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar,
			Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar,
			int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno,
			boolean isApoioWeb, boolean isImpressaoAutomatica) throws ImpressaoException {

		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<ExameMaterial> impressos = new ArrayList<>();

		String[] examesString = dados.getExames().toArray(new String[0]);
		int[] materiais = toIntArray(dados.getMateriais());

		retorno = lote.criarLotePadraoExame(isColetaWeb, dados.getListaExameRequisicaoVO(), dados.impressora,
				dados.tipoEtiqueta, examesString, materiais, st, digitosTuboFilial, digitosTuboRequisicao,
				digitosTuboTubo, agruparGuiasInterface, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3,
				variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
				imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, tuboPrimario,
				utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras,
				tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno, isApoioWeb);

		impressos.addAll(retorno.getExames());

		if (impressos.isEmpty() && dados.reimprimir) {
			impressos.addAll(lote.imprimirEtiquetasComLote(dados.getListaExameRequisicaoVO(), dados.impressora,
					agruparInterface, impressoras, tamanhoNomeImpressora, impressorasLocais, st, stEtq2, isColetaWeb,
					retorno, agruparGuiasInterface, arquivar, anular, filialPadrao));
		}

		retorno.setExames(impressos);

		return retorno;
	}

	/**
	 * Unboxes the list in iteration order into a new array of the same size. For example, [3, 7]
	 * gives {3, 7}, an empty list gives an empty array, and a null element throws a
	 * NullPointerException.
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
