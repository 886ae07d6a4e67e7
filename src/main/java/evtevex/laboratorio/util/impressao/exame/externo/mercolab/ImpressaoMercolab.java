/*
 * Prints labels for exams that go to the Mercolab external lab for one requisition. Each public
 * entry point first finds the lab from the requisition's exams through the DAO. It then asks
 * LoteMercolab to create a lot, and falls back to ExportacaoParaMercolab's direct label printing
 * when the lot step yields no exam/material pairs. Last, it reads back which pairs now have a lot.
 * The result's exam list ends up as the pairs the lot step created, followed by the pairs found
 * with a lot, and the injected collaborators are shared by both entry points and hold no per-call
 * state.
 */
package evtevex.laboratorio.util.impressao.exame.externo.mercolab;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaMercolab;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ExameRequisicaoListHandler;
import evtevex.laboratorio.util.impressao.exame.ImpressaoExame;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoVO;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.util.tabela.Registro;

import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ImpressaoMercolab implements ImpressaoExame {

	/**
	 * Used only to pull the exam codes out of the requisition's VO list before the lab lookup.
	 */
	private final ExameRequisicaoListHandler handler;
	private final ExportacaoParaMercolab mercolab;
	/**
	 * Performs the lot step; the pairs it reports decide whether the direct Mercolab printing runs
	 * at all.
	 */
	private final LoteMercolab lote;
	private final ImpressaoMercolabDao dao;

	public ImpressaoMercolab(ExportacaoParaMercolab mercolab, LoteMercolab lote, ExameRequisicaoListHandler handler, ImpressaoMercolabDao dao) {
		this.mercolab = mercolab;
		this.lote = lote;
		this.handler = handler;
		this.dao = dao;
	}

	@Override
	public RetornoImpressaoEtiquetas imprimir(boolean isColetaWeb, ImpressaoVO dados, Statement st, 
			int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface, String filialPadrao, 
			int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, 
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, 
			boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, 
			String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca,
			Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, 
			int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, 
			boolean isApoioWeb, boolean isImpressaoAutomatica, LabExternoBean labExternoBean) throws ImpressaoException {

		// Starts empty but is replaced by each later step, so only the last assignment is
		// returned.
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<ExameMaterial> impressos = new ArrayList<ExameMaterial>();

		String filial = String.valueOf(dados.filial);
		String requisicao = String.valueOf(dados.getRequisicaoPai());

		// May be null when no lab qualifies, and in that case it is passed on as is to both the
		// lot step and the fallback.
		LaboratorioExterno labExterno = buscarLabExterno(filial, dados.getListaExameRequisicaoVO(), st);
		int[] materiais = toIntArray(dados.getMateriais());
		String[] examesString = dados.getExames().toArray(new String[0]);
		int tipoEtq = dados.getTipoEtiqueta();

		retorno = lote.criarLoteFilialExame(isColetaWeb, labExterno, filial, requisicao, examesString, materiais, tipoEtq, 
				agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, 
				imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, 
				agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo, 
				tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno);

		// The lot step's pairs are saved here before retorno is reused, because
		// buscarExamesComLote overwrites the exam list of whatever retorno it receives.
		impressos.addAll(retorno.getExames());

		// Fallback used only when the lot step created nothing. For example, when automatic
		// sending is off, criarLote returns an empty list and the labels are printed directly
		// instead.
		if (impressos.isEmpty()) {			
			retorno = mercolab.imprimirEtiquetaMercolab(filial, requisicao, labExterno, examesString, materiais, isColetaWeb, 
					impressoras.getImpressoraMercolab(), tamanhoNomeImpressora, impressorasLocais, st, retorno, arquivar, anular);
		}

		// Whichever retorno came out of the steps above keeps its other fields, and only its exam
		// list is replaced with the pairs that now have a lot.
		retorno = buscarExamesComLote(filial, requisicao, examesString, materiais, agruparInterface, st, retorno);

		impressos.addAll(retorno.getExames());
		// The final list holds the lot-created pairs first and then the pairs just found with a
		// lot; the two sources are concatenated without removing repeats.
		retorno.setExames(impressos);
		return retorno;
	}

	/**
	 * Runs the same sequence as imprimir; it only lacks the LabExternoBean argument.
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimirPadrao(boolean isColetaWeb, ImpressaoVO dados, Statement st, 
			int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface, String filialPadrao, 
			int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, 
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, 
			boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora, 
			String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, 
			Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, 
			Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica) throws ImpressaoException {

		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<ExameMaterial> impressos = new ArrayList<ExameMaterial>();

		String filial = String.valueOf(dados.filial);
		String requisicao = String.valueOf(dados.getRequisicaoPai());

		LaboratorioExterno labExterno = buscarLabExterno(filial, dados.getListaExameRequisicaoVO(), st);
		int[] materiais = toIntArray(dados.getMateriais());
		String[] examesString = dados.getExames().toArray(new String[0]);
		int tipoEtq = dados.getTipoEtiqueta();

		retorno = lote.criarLoteFilialExame(isColetaWeb, labExterno, filial, requisicao, examesString, materiais, tipoEtq, agruparGuiasInterface, st, 
				filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, 
				imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, 
				imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, 
				tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno);

		impressos.addAll(retorno.getExames());

		if (impressos.isEmpty()) {			
			retorno = mercolab.imprimirEtiquetaMercolab(filial, requisicao, labExterno, examesString, materiais, isColetaWeb, 
					impressoras.getImpressoraMercolab(), tamanhoNomeImpressora, impressorasLocais, st, retorno, arquivar, anular);
		}

		retorno = buscarExamesComLote(filial, requisicao, examesString, materiais, agruparInterface, st, retorno);

		impressos.addAll(retorno.getExames());
		retorno.setExames(impressos);
		return retorno;
	}

	/**
	 * Converts SQLException into ImpressaoException with the driver message appended, so callers
	 * handle a single exception type.
	 */
	private LaboratorioExterno buscarLabExterno(String filial, List<ExameRequisicaoVO> examesRequisicao, Statement st) throws ImpressaoException {

		try {
			List<String> exames = handler.extrairExames(examesRequisicao);
			String[] arrayExames = exames.toArray(new String[0]);
			return dao.localizaLabExternoMercolab(String.valueOf(filial), arrayExames, st);
		} catch (SQLException e) {
			throw new ImpressaoException("Erro ao localizar laboratorio externo\n" + e.getMessage(), e);
		}
	}

	/**
	 * Asks UtilExportadores which of the given exam/material pairs of this requisition already
	 * have a lot, and stores them as retorno's exam list, replacing whatever was there.
	 */
	private RetornoImpressaoEtiquetas buscarExamesComLote(String filial, 
			String requisicao, String[] exames, int[] materiais,
			int agruparInterface, Statement st,
			RetornoImpressaoEtiquetas retorno) {

		List<ExameMaterial> listaExamesNaoImprimir = new ArrayList<ExameMaterial>();
		List<Registro> examesComLote = UtilExportadores.verificaExamesComLote(filial, requisicao, exames, materiais, agruparInterface, st);		
		
		for (Registro r : examesComLote) {
			// Columns are read under their lowercased names, codigoexame and codigomaterial.
			ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()), r.getInt("codigoMaterial".toLowerCase())); 
			// contains relies on ExameMaterial equality, so several rows with the same exam and
			// material add a single entry.
			if (!listaExamesNaoImprimir.contains(exameMaterial)){
				listaExamesNaoImprimir.add(exameMaterial);
			}
		}
		
		retorno.setExames(listaExamesNaoImprimir);
		return retorno;
	}	

	/**
	 * Unboxes the values in list order. An empty list yields an empty array, and a null element
	 * throws NullPointerException on unboxing.
	 */
	public int[] toIntArray(List<Integer> dados) {
		int[] resultado = new int[dados.size()];
		int index = 0;
		for (Integer dado : dados) {
			resultado[index] = dado;
			index++;
		}
		return resultado;
	}
}
