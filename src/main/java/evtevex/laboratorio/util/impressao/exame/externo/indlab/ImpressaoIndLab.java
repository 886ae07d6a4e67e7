/*
 * Prints INDLab exam labels: both interface methods end in one call to
 * LoteIndLab.criarLotePadraoExame, which creates the external lot and returns the label result.
 * imprimir only forwards to imprimirPadrao. imprimirPadrao only reorders and narrows the long
 * parameter list before handing it to the shared LoteIndLab. No other work happens here, so any
 * change in behaviour belongs in LoteIndLab or the exporter it uses. An ImpressaoException from
 * lot creation passes through unchanged.
 */
package evtevex.laboratorio.util.impressao.exame.externo.indlab;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ImpressaoExame;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoVO;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.model.bean.cadastro.exame.LabExternoBean;

import java.math.RoundingMode;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ImpressaoIndLab implements ImpressaoExame {
	/**
	 * Created once per ImpressaoIndLab and reused by every call, so the exporter, handler and DAO
	 * held inside LoteIndLab are shared by all prints made through the same instance.
	 */
	private final LoteIndLab lote = new LoteIndLab();

	@Override
	public RetornoImpressaoEtiquetas imprimir(boolean isColetaWeb, ImpressaoVO dados, Statement st, int digitosTuboFilial, int digitosTuboRequisicao,
			int digitosTuboTubo, boolean agruparGuiasInterface,	String filialPadrao, int agruparInterface, Statement stEtq,
			Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial,boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
			boolean agruparEtqPorQtde,String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
			ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais,
			String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame,
			RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica, LabExternoBean labExterno) throws ImpressaoException {

	 	// Delegates straight to imprimirPadrao without labExterno, so the external lab is always
	 	// looked up again from the branch inside LoteIndLab instead of being taken from the
	 	// caller.
	 	return imprimirPadrao(isColetaWeb, dados, st, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparGuiasInterface, filialPadrao,
	 			agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
				imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, tuboPrimario, utilizarCapacidadeTuboPrimario,
				impressoras, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar,
				casasPrecoExame, arredondamentoPrecoExame, stEstorno, isApoioWeb, isImpressaoAutomatica);
	}

	@Override
	public RetornoImpressaoEtiquetas imprimirPadrao(boolean isColetaWeb, ImpressaoVO dados, Statement st, int digitosTuboFilial, int digitosTuboRequisicao,
			int digitosTuboTubo, boolean agruparGuiasInterface,	String filialPadrao, int agruparInterface, Statement stEtq,
			Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial,boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
			boolean agruparEtqPorQtde,String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
			ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais,
			String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame,
			RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica) throws ImpressaoException {

		// casasPrecoExame, arredondamentoPrecoExame, isApoioWeb and isImpressaoAutomatica stop
		// here and do not reach the lot. The target signature orders its arguments differently:
		// agruparGuiasInterface comes before st, digitosTuboTubo after tipoExportacaoInterface,
		// and impressoras after impressorasLocais. Several neighbouring parameters share a type,
		// so a swapped argument would still compile; match arguments by name when editing.
		return lote.criarLotePadraoExame(isColetaWeb, dados, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin,
				imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
				agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario,
				utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar,
				stEstorno);
	}
}
