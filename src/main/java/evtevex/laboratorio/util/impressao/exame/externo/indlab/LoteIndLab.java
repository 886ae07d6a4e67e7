/*
 * Builds an external lot for the INDLab laboratory from one requisition and reports which exams
 * ended up in an active lot. criarLotePadraoExame looks up the branch's INDLab lab and asks
 * LoteIndLabDao whether anything is pending. If so, it loads the requisition records, drops exams
 * already in an active lot, narrows to the selected exam for label types 3 and 4, and lets
 * ExportacaoParaIndLab create the lot. When a lot code comes back, recipients are created. Finally
 * the DAO is queried again for exams with an active lot, and that list becomes the result's exams.
 * All database work runs over the caller's Statements.
 */
package evtevex.laboratorio.util.impressao.exame.externo.indlab;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.indlab.ExportacaoParaIndLab;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ExameRequisicaoListHandler;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicao;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicaoPadrao;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoVO;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LoteIndLab {
	private final ExportacaoParaIndLab exportacaoIndLab = new ExportacaoParaIndLab();
	private final ExameRequisicaoListHandler handler = new ExameRequisicaoListHandler();
	private final LoteIndLabDao dao = new LoteIndLabDao();

	public RetornoImpressaoEtiquetas criarLotePadraoExame(boolean isColetaWeb, ImpressaoVO dados, boolean agruparGuiasInterface, Statement st,
			String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin,
			String imprimirEtiquetaTriagemSemMaterial,boolean imprimirEtiquetaColetaSemMaterial,boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
			boolean agruparEtqPorQtde, int digitosTuboFilial, int digitosTuboRequisicao, String tipoExportacaoInterface, int digitosTuboTubo,
			boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora,
			String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular,
			Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno) throws ImpressaoException {

		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		// Exam/material pairs handed back to the caller, filled only from verificaExamesComLote
		// rows.
		List<ExameMaterial> criados = new ArrayList<ExameMaterial>();

		CarregaExameRequisicao carregarExameRequisicao = new CarregaExameRequisicaoPadrao(exportacaoIndLab);
		String requisicao = handler.extrairRequisicaoPai(dados.getListaExameRequisicaoVO());
		boolean etiquetaSelecionada = false;
		// -1 means no lot was created; only a positive code returned by the exporter triggers
		// recipient creation.
		int codigoLote = -1;
		String codFilial = dados.filial.toString();
		int tipoEtiqueta = dados.tipoEtiqueta;

		try {
			// May be null when none of the branch's labs matches an INDLab row; it is passed to
			// the loader as is.
			LaboratorioExterno labExterno = dao.pesquisarLabExternoINDLab(codFilial, st);

			// When the DAO reports no pending INDLab exam for the requisition or its multi-guides,
			// nothing is loaded or exported, and the method goes straight to the final query.
			if (dao.haExamesEnviar(codFilial, requisicao, st)) {

				List<Registro> registrosRequisicoes = carregarExameRequisicao.carregar(isColetaWeb, requisicao, codFilial, labExterno, tipoEtiqueta,
						agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin,
						digitosTuboFilial, digitosTuboRequisicao, imprimirEtiquetaTriagemSemMaterial,imprimirEtiquetaColetaSemMaterial,
						imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo,
						tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular);

				// Trims each record's listaexames in place, so registrosRequisicoes also sees the
				// trimmed lists of requisitions that still have pending exams.
				List<Registro> requisicoesParaGerarLote = getRequisicoesParaGerarLote(registrosRequisicoes, st);

				List<Registro> listaRequisicoes = new ArrayList<Registro>();
				/* Etiquetas de exame selecionado: somente o exame escolhido segue para o lote */
				if (tipoEtiqueta == 3 || tipoEtiqueta == 4) {

					// The selected exam is looked up in registrosRequisicoes rather than in the
					// filtered list, using the exam codes from dados.
					Registro exa = exportacaoIndLab.getExameSelecionado(requisicao, dados.getExames().toArray(new String[0]), registrosRequisicoes);
					if (exa != null) {
						listaRequisicoes.add(exa);
					}
					registrosRequisicoes.clear();
					etiquetaSelecionada = true;
				}

				// For label types 3 and 4 only the selected exam is sent. Otherwise the whole
				// pending list goes into the lot.
				retorno = exportacaoIndLab.criarLote(etiquetaSelecionada ? listaRequisicoes : requisicoesParaGerarLote, etiquetaSelecionada,
						isColetaWeb, agruparInterface, st, stEtq2, stEtq3, variaveisLogin, agruparGuiasInterface,imprimirEtiquetaTriagemSemMaterial,
						imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde,
						tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
						utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno,
						tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, filialPadrao, stEstorno);

				codigoLote = retorno.getCodigoLote();

				if (codigoLote > 0) { /*Cria recipientes pois o codlote foi gerado*/
					// Recipients for the requisition are created only once a lot code exists,
					// using the same tube digit and grouping settings as the export.
					ImprimirEtiquetasColetaTriagem.criaRecipiente(isColetaWeb, codFilial, requisicao, tipoEtiqueta, true, true, st, stEtq,
							digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface, agruparGuiasInterface, null, null);
				}

				List<Registro> examesComLote = LoteIndLabDao.verificaExamesComLote(codFilial, requisicao,
						dados.getExames().toArray(new String[0]), dados.getMateriais().toArray(new Integer[0]), st, agruparInterface);

				for (Registro r : examesComLote) {
					ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()), r.getInt("codigoMaterial".toLowerCase()));
					criados.add(exameMaterial);
				}
			}

			// Whatever happened above, the list is rebuilt from a fresh query. The returned exams
			// are therefore those of dados that have an active lot with a web-service return,
			// including exams put in a lot by earlier calls when nothing was pending now.
			criados.clear();
			List<Registro> examesComLote = LoteIndLabDao.verificaExamesComLote(codFilial, requisicao,
					dados.getExames().toArray(new String[0]), dados.getMateriais().toArray(new Integer[0]), st, agruparInterface);

			for (Registro r : examesComLote) {
				ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()), r.getInt("codigoMaterial".toLowerCase()));
				criados.add(exameMaterial);
			}
		} catch (Exception e) {
			// Any exception from the lookups, loader, exporter or recipient creation is rethrown
			// as ImpressaoException, with the original message appended and kept as cause.
			throw new ImpressaoException("Não foi possível criar lote IndLab\n" + e.getMessage(), e);
		}

		// When nothing was pending, retorno is still the empty one created at the start and
		// carries only this exam list.
		retorno.setExames(criados);

		return retorno;
	}

	/**
	 * Keeps, per requisition, only the exams without an active lot, running one exameTemLote query
	 * per exam. Example: a requisition with exams A and B where A already has a lot gets
	 * listaexames replaced by [B] and is kept. A requisition where every exam has a lot is left
	 * out, and its listaexames stays unchanged.
	 */
	private List<Registro> getRequisicoesParaGerarLote(List<Registro> registrosRequisicoes, Statement st) throws SQLException {
		List<Registro> requisicoesParaGerarLote = new ArrayList<Registro>();

		for (Registro req : registrosRequisicoes) {
			List<Registro> examesParaGerarLote = new ArrayList<Registro>();

			@SuppressWarnings("unchecked")
			List<Registro> exames = (List<Registro>) req.getValor("listaexames");

			for (Registro exame : exames) {
				if (!dao.exameTemLote(exame, st)) {
					examesParaGerarLote.add(exame);
				}
			}

			if (!examesParaGerarLote.isEmpty()) {
				req.setValor("listaexames", examesParaGerarLote);
				requisicoesParaGerarLote.add(req);
			}
		}
		return requisicoesParaGerarLote;
	}
}
