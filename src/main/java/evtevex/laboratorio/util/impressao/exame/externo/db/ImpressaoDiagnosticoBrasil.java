/*
 * Prints labels for the requisition's exams sent to the DBV2 external lab. The lab is resolved
 * first through ImpressaoDiagnosticoBrasilDao. LoteDB is then asked to create the batch and print.
 * If that printed nothing, ExportacaoParaDB prints through the web service, and exams that already
 * have a returned batch are merged into the result from UtilExportadores.verificaExamesComLote.
 * imprimir works on the selected exams and always merges. imprimirPadrao works on all exams, falls
 * back only on reprint, and consults existing batches only when nothing was printed. The four
 * collaborators come from the constructor and are held in final fields.
 */
package evtevex.laboratorio.util.impressao.exame.externo.db;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.triagem.externo.exportadores.db2.ExportacaoParaDB;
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

public class ImpressaoDiagnosticoBrasil implements ImpressaoExame {

	private final ExameRequisicaoListHandler handler;
	private final ExportacaoParaDB db;
	private final LoteDB lote;
	private final ImpressaoDiagnosticoBrasilDao dao;

	public ImpressaoDiagnosticoBrasil(ExportacaoParaDB db, LoteDB lote, ExameRequisicaoListHandler handler, ImpressaoDiagnosticoBrasilDao dao) {
		this.db = db;
		this.lote = lote;
		this.handler = handler;
		this.dao = dao;
	}

	/**
	 * Uses the selected exams and materials of the ImpressaoVO (getListaExameRequisicaoVO,
	 * getExames, getMateriais). Nearly every other argument passes straight through to
	 * LoteDB.criarLoteFilialExame.
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimir(boolean isColetaWeb, ImpressaoVO dados, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
			boolean agruparGuiasInterface, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin,
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao,
			String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular,
			Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb,
			boolean isImpressaoAutomatica, LabExternoBean labExternoBean) throws ImpressaoException {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<ExameMaterial> impressos = new ArrayList<ExameMaterial>();
		String filial = String.valueOf(dados.filial);
		String requisicao = String.valueOf(dados.getRequisicaoPai());
		// Stays null when no DBV2 lab covering these exams is configured for web-service sending.
		// It is passed on as is.
		LaboratorioExterno labExterno = buscarLabExterno(filial, dados.getListaExameRequisicaoVO(), st);
		// Unboxing in toIntArray means the materials list must contain no null entries. Exams and
		// materials are paired by position.
		int[] materiais = toIntArray(dados.getMateriais());
		String[] examesString = dados.getExames().toArray(new String[0]);
		int tipoEtq = dados.getTipoEtiqueta();

		retorno = lote.criarLoteFilialExame(isColetaWeb, labExterno, filial, requisicao, examesString, materiais, tipoEtq, agruparGuiasInterface, st, filialPadrao, agruparInterface,
				stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
				agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao,
				tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno, isApoioWeb, isImpressaoAutomatica);
		// The result list starts with the exams the batch printed.
		impressos.addAll(retorno.getExames());

		// The web-service fallback runs only when the batch printed nothing. It uses the DB
		// printer from ImpressorasLabExterno.
		if (impressos.isEmpty()) {
			db.imprimirEtiquetaDBWS(filial, requisicao, labExterno, examesString, materiais, isColetaWeb, st, impressoras.getImpressoraDiagnosticosBrasil(),
					tamanhoNomeImpressora, impressorasLocais, retorno, arquivar, anular, agruparGuiasInterface);
		}
		// Unlike imprimirPadrao, this append happens even when exams were already printed above;
		// an exam already in the list is not added again.
		for (ExameMaterial exameComLote : buscarExamesComLote(filial, requisicao, examesString, materiais, agruparInterface, st)) {
			// Duplicates are detected with ExameMaterial equality, so a pair printed by the batch
			// is kept once.
			if (!impressos.contains(exameComLote)) {
				impressos.add(exameComLote);
			}
		}
		retorno.setExames(impressos);
		return retorno;
	}

	/**
	 * Same flow as imprimir, but over every exam and material of the requisition
	 * (getListaTodosExames, getTodosExames, getTodosMateriais).
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimirPadrao(boolean isColetaWeb, ImpressaoVO dados, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
			boolean agruparGuiasInterface, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin,
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao,
			String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular,
			Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb,
			boolean isImpressaoAutomatica) throws ImpressaoException {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<ExameMaterial> impressos = new ArrayList<ExameMaterial>();
		String filial = String.valueOf(dados.filial);
		String requisicao = String.valueOf(dados.getRequisicaoPai());

		LaboratorioExterno labExterno = buscarLabExterno(filial, dados.getListaTodosExames(), st);
		int[] materiais = toIntArray(dados.getTodosMateriais());
		String[] examesString = dados.getTodosExames().toArray(new String[0]);
		int tipoEtq = dados.getTipoEtiqueta();

		retorno = lote.criarLotePadraoExame(isColetaWeb, labExterno, filial, requisicao, examesString, materiais, tipoEtq, agruparGuiasInterface, st, filialPadrao, agruparInterface,
				stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde,
				digitosTuboFilial, digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora,
				impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno, isApoioWeb, isImpressaoAutomatica);
		impressos.addAll(retorno.getExames());

		// Direct web-service printing happens here only when the batch printed nothing and the
		// request is a reprint.
		if (impressos.isEmpty() && dados.reimprimir) {
			db.imprimirEtiquetaDBWS(filial, requisicao, labExterno, examesString, materiais, isColetaWeb, st, impressoras.getImpressoraDiagnosticosBrasil(),
					tamanhoNomeImpressora, impressorasLocais, retorno, arquivar, anular, agruparGuiasInterface);
		}

		// Existing batches are consulted only when nothing was printed. The result therefore holds
		// either the batch output or the already-batched exams, never a mix.
		if (impressos.isEmpty()) {
			impressos.addAll(buscarExamesComLote(filial, requisicao, examesString, materiais, agruparInterface, st));
		}
		retorno.setExames(impressos);
		return retorno;
	}

	/**
	 * Extracts the exam codes through the list handler and asks the DAO for the lab. An
	 * SQLException is wrapped in ImpressaoException with its message kept.
	 */
	private LaboratorioExterno buscarLabExterno(String filial, List<ExameRequisicaoVO> examesRequisicao, Statement st) throws ImpressaoException {
		LaboratorioExterno labExterno = null;
		try {
			List<String> exames = handler.extrairExames(examesRequisicao);
			String[] arrayExames = exames.toArray(new String[0]);
			labExterno = dao.localizaLabExternoDB(String.valueOf(filial), arrayExames, st);

		} catch (SQLException e) {
			throw new ImpressaoException("Erro ao localizar laboratorio externo\n" + e.getMessage(), e);
		}
		return labExterno;
	}

	/**
	 * Builds one ExameMaterial per returned row, skipping repeated pairs. Column values are read
	 * under the lower-case labels "codigoexame" and "codigomaterial".
	 */
	private List<ExameMaterial> buscarExamesComLote(String filial, String requisicao, String[] exames, int[] materiais, int agruparInterface, Statement st) {
		List<ExameMaterial> listaExamesNaoImprimir = new ArrayList<ExameMaterial>();

		List<Registro> examesComLote = UtilExportadores.verificaExamesComLote(filial, requisicao, exames, materiais, agruparInterface, st);
		for (Registro r : examesComLote) {
			ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()), Integer.valueOf(r.getInt("codigoMaterial".toLowerCase())));
			if (!listaExamesNaoImprimir.contains(exameMaterial)) {
				listaExamesNaoImprimir.add(exameMaterial);
			}
		}
		return listaExamesNaoImprimir;
	}

	/**
	 * Copies in iteration order. For example, [3, 7] becomes {3, 7}. A null element throws
	 * NullPointerException on unboxing.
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

	/**
	 * Copies in iteration order and keeps null elements as null.
	 */
	public String[] toStringArray(List<String> dados) {
		String[] resultado = new String[dados.size()];
		int index = 0;
		for (String dado : dados) {
			resultado[index] = dado;
			index++;
		}
		return resultado;
	}

}
