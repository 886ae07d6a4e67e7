/*
 * Implements ImpressaoExame for Shift lots. imprimir returns an empty result, while imprimirPadrao
 * hands nearly all its arguments to a LoteShift kept per instance and returns that result with its
 * exam list moved into a new ArrayList. Arguments are passed through by position, so their order
 * must match LoteShift.criarLote.
 */
package evtevex.laboratorio.util.impressao.exame.externo.shift;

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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ImpressaoShift implements ImpressaoExame {

	/**
	 * Created once per ImpressaoShift and reused by every imprimirPadrao call, so the tipoEtiqueta
	 * that LoteShift sets on its exporter carries over between calls on the same instance.
	 */
	private LoteShift loteShift = new LoteShift();

	/**
	 * Prints nothing and ignores every argument, labExterno included. The exam list is
	 * Collections.emptyList(), which is immutable, so a caller that adds to getExames() gets an
	 * UnsupportedOperationException.
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimir(boolean isColetaWeb, ImpressaoVO dados, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica, LabExternoBean labExterno) throws ImpressaoException {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		retorno.setExames(Collections.emptyList());
		return retorno;
	}

	/**
	 * stEtq and stEtq2 are passed twice: they fill LoteShift's st2/st3 slots as well as its
	 * stEtq/stEtq2 slots. digitosTuboTubo moves to after tipoExportacaoInterface to match the
	 * callee's order.
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimirPadrao(boolean isColetaWeb, ImpressaoVO dados, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica) throws ImpressaoException {
		List<ExameMaterial> impressos = new ArrayList<ExameMaterial>();
		// Handed to criarLote as the object to fill. criarLote may return a different instance,
		// and that returned instance is the one used.
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		retorno = loteShift.criarLote(isColetaWeb, dados, st, stEtq, stEtq2, agruparInterface, agruparGuiasInterface, filialPadrao, stEtq, stEtq2, stEtq3, variaveisLogin, digitosTuboFilial, digitosTuboRequisicao, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, tipoIntegracao, arquivar, anular, mapInfoComplementar, stEstorno);
		// criarLote sets an exam list on every normal return, so getExames() is non-null here.
		// Copying it into a fresh ArrayList gives the caller a list it can modify.
		impressos.addAll(retorno.getExames());
		retorno.setExames(impressos);
		return retorno;
	}

}
