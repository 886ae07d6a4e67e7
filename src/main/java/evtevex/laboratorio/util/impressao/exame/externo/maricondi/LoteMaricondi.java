/*
 * Builds a send lot of a requisition's exams for the Maricondi external lab and reports which exam
 * and material pairs ended up in a lot. The two public entry points differ only in the requisition
 * loader they hand to the shared private method. That method checks for pending exams, loads the
 * requisitions, reorders each requisition's exams by their stored order, and narrows to one exam
 * for label types 3 and 4. It then delegates lot creation to ExportacaoParaMaricondi, creates
 * containers when a lot code comes back, and reads back the exams that now have a lot.
 */
package evtevex.laboratorio.util.impressao.exame.externo.maricondi;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.maricondi.ExportacaoParaMaricondi;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicao;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicaoPadrao;
import evtevex.laboratorio.util.impressao.exame.externo.CarregarExameRequisicaoFilial;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LoteMaricondi {

	/**
	 * Supplies the pending-exam check; the other lookups used here are static methods of
	 * ImpressaoMaricondiDao.
	 */
	private final ImpressaoMaricondiDao dao;
	/**
	 * Passed only to the requisition loaders; criarLote selects the exam and builds the lot
	 * through its own separately created instance.
	 */
	private final ExportacaoParaMaricondi maricondi = new ExportacaoParaMaricondi();

	public LoteMaricondi(ImpressaoMaricondiDao dao) {
		this.dao = dao;
	}

	/**
	 * Loads requisitions through CarregaExameRequisicaoPadrao; every other argument is forwarded
	 * unchanged to criarLote.
	 */
	public RetornoImpressaoEtiquetas criarLotePadraoExame(boolean isColetaWeb, LaboratorioExterno labExterno, String filial, String requisicao, String[] exames, int[] materiais, final int tipoEtq, final boolean agruparGuiasInterface, final Statement st, final String filialPadrao, final int agruparInterface, final Statement stEtq, final Statement stEtq2, final Statement stEtq3, final String variaveisLogin, final int digitosFilial, final int digitosRequisicao, final String imprimirEtiquetaTriagemSemMaterial, final boolean imprimirEtiquetaColetaSemMaterial, final boolean imprimirEtiquetaColetaSelecionadaSemMaterial, final boolean agruparEtqPorQtde, final String tipoExportacaoInterface, final int digitosTuboTubo, final boolean tuboPrimario, final boolean utilizarCapacidadeTuboPrimario, final Callable<Boolean> arquivar, final Callable<Boolean> anular, final String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno) throws ImpressaoException {
		CarregaExameRequisicao carregarExameRequisicao = new CarregaExameRequisicaoPadrao(maricondi);
		return criarLote(isColetaWeb, labExterno, filial, requisicao, exames, materiais, carregarExameRequisicao, tipoEtq, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, digitosFilial, digitosRequisicao, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, mapInfoComplementar, stEstorno);
	}

	/**
	 * Same flow as criarLotePadraoExame, but requisitions are loaded through
	 * CarregarExameRequisicaoFilial.
	 */
	public RetornoImpressaoEtiquetas criarLoteFilialExame(boolean isColetaWeb, LaboratorioExterno labExterno, String filial, String requisicao, String[] exames, int[] materiais, final int tipoEtq, final boolean agruparGuiasInterface, final Statement st, final String filialPadrao, final int agruparInterface, final Statement stEtq, final Statement stEtq2, final Statement stEtq3, final String variaveisLogin, final int digitosFilial, final int digitosRequisicao, final String imprimirEtiquetaTriagemSemMaterial, final boolean imprimirEtiquetaColetaSemMaterial, final boolean imprimirEtiquetaColetaSelecionadaSemMaterial, final boolean agruparEtqPorQtde, final String tipoExportacaoInterface, final int digitosTuboTubo, final boolean tuboPrimario, final boolean utilizarCapacidadeTuboPrimario, final Callable<Boolean> arquivar, final Callable<Boolean> anular, final String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno) throws ImpressaoException {
		CarregaExameRequisicao carregarExameRequisicao = new CarregarExameRequisicaoFilial(maricondi);
		return criarLote(isColetaWeb, labExterno, filial, requisicao, exames, materiais, carregarExameRequisicao, tipoEtq, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, digitosFilial, digitosRequisicao, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, mapInfoComplementar, stEstorno);
	}

	/**
	 * The returned object is the given retorno when nothing is pending or sending is not
	 * automatic. Otherwise it is the object returned by the export. Any failure, including one
	 * already wrapped inside, is rethrown as ImpressaoException.
	 */
	private RetornoImpressaoEtiquetas criarLote(boolean isColetaWeb, LaboratorioExterno labExterno, String filial, String requisicao, String[] exames, int[] materiais, CarregaExameRequisicao carregarExameRequisicao, final int tipoEtq, final boolean agruparGuiasInterface, final Statement st, final String filialPadrao, final int agruparInterface, final Statement stEtq, final Statement stEtq2, final Statement stEtq3, final String variaveisLogin, final int digitosFilial, final int digitosRequisicao, final String imprimirEtiquetaTriagemSemMaterial, final boolean imprimirEtiquetaColetaSemMaterial, final boolean imprimirEtiquetaColetaSelecionadaSemMaterial, final boolean agruparEtqPorQtde, final String tipoExportacaoInterface, final int digitosTuboTubo, final boolean tuboPrimario, final boolean utilizarCapacidadeTuboPrimario, final Callable<Boolean> arquivar, final Callable<Boolean> anular, final String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno) throws ImpressaoException {
		List<ExameMaterial> criados = new ArrayList<>();
		try {
			int lote = -1;
			ExportacaoParaMaricondi maricondi = new ExportacaoParaMaricondi();

			boolean etiquetaSelecionada = false;
			// With nothing pending, the lot steps are skipped and retorno gets an empty exam list.
			if (dao.haExamesEnviarMaricondi(filial, requisicao, exames, st)) {
				// Returns early without calling setExames, so the caller's retorno is left as it
				// was passed in.
				if (!ImpressaoMaricondiDao.isEnvioAutomatico(labExterno)) {
					return retorno;
				}

				try {
					// A -1 is passed to the loader for the fourth parameter, and arquivar and
					// anular are forwarded as they came in.
					List<Registro> listaRequisicoesMercolab = carregarExameRequisicao.carregar(isColetaWeb, requisicao, filial, labExterno, -1, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, digitosFilial, digitosRequisicao, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular);
					if (!listaRequisicoesMercolab.isEmpty()) {
						// Reorders the exam lists inside the loaded records in place, so the lot
						// built below sees the new order.
						ordenarExames(isColetaWeb, listaRequisicoesMercolab, st);
					}

					List<Registro> listaRequisicoes = new ArrayList<>();
					// Label types 3 and 4 keep only the exam chosen from the arguments; clearing
					// the full list makes the ternary below pass the zero-or-one-item selection
					// instead.
					if (tipoEtq == 3 || tipoEtq == 4) {
						Registro exa = maricondi.getExameSelecionado(requisicao, exames, listaRequisicoesMercolab);
						if (exa != null) {
							listaRequisicoes.add(exa);
						}
						listaRequisicoesMercolab.clear();
						etiquetaSelecionada = true;
					}

					// When tipoEtq is not 3 or 4 and nothing was loaded, both lists are empty and
					// the empty selection list is what gets passed.
					retorno = maricondi.criarLote(listaRequisicoesMercolab.isEmpty() ? listaRequisicoes : listaRequisicoesMercolab, etiquetaSelecionada, isColetaWeb, agruparInterface, st, stEtq2, stEtq3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosFilial, digitosRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, filialPadrao, stEstorno);
					lote = retorno.getCodigoLote();
					// A lot code above zero means a lot was created; only then are containers
					// created, with both boolean flags set to true.
					if (lote > 0) {
						ImprimirEtiquetasColetaTriagem.criaRecipiente(isColetaWeb, filial, requisicao, tipoEtq, true, true, st, stEtq2, digitosFilial, digitosRequisicao, digitosTuboTubo, agruparInterface, agruparGuiasInterface, null, null);
					}
				} catch (Exception e) {
					// Wraps loading, lot creation and container creation failures with a Maricondi
					// prefix on the cause's message.
					throw new ImpressaoException("Erro ao carregar requisicoes Maricondi\n" + e.getMessage(), e);
				}

				// Queried after lot creation, so the result reflects every exam of the given
				// filter that now has a lot, not only those created in this call.
				List<Registro> examesComLote = ImpressaoMaricondiDao.verificaExamesComLote(filial, requisicao, exames, materiais, agruparInterface, st);
				for (Registro r : examesComLote) {
					// Column names are looked up in lowercase, "codigoexame" and "codigomaterial",
					// matching how the record keys are read.
					ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()), Integer.valueOf(r.getInt("codigoMaterial".toLowerCase())));
					criados.add(exameMaterial);
				}
			}
			retorno.setExames(criados);

			return retorno;
		} catch (Exception e) {
			// Also re-wraps the ImpressaoException thrown above, keeping its message as this one's
			// message.
			throw new ImpressaoException(e.getMessage(), e);
		}
	}

	/**
	 * Each requisition record's "listaexames" list is rearranged in place to follow the order
	 * stored for its exams, looked up by "fil_codigo" and "req_codigo".
	 */
	private void ordenarExames(boolean isColetaWeb, List<Registro> listaRequisicoes, Statement st) {
		for (Registro regRequisicoes : listaRequisicoes) {

			Map<String, Object> chave = new HashMap<>();
			chave.put("fil_codigo", regRequisicoes.getValor("fil_codigo"));
			chave.put("req_codigo", regRequisicoes.getValor("req_codigo"));

			List<ExameRequisicaoVO> listaExames = null;
			try {
				// Uses the global Variaveis.filialPadrao rather than any caller argument. A lookup
				// failure is swallowed, leaving listaExames null, and the objectIsNull check below
				// decides whether that requisition is reordered.
				listaExames = new ExameRequisicaoService().getVOsIn(chave, st, Variaveis.filialPadrao, isColetaWeb);
			} catch (ThreadDaoException | SQLException e) {

			}
			if (!Funcoes.objectIsNull(listaExames)) {
				List<Registro> listaExame = (List<Registro>) regRequisicoes.getValor("listaexames");
				List<Registro> listaBase = new ArrayList<>();
				// Iterates over a copy because the loop removes and reinserts records in
				// listaExame itself.
				listaBase.addAll(listaExame);
				for (Registro r : listaBase) {
					for (ExameRequisicaoVO bean : listaExames) {
						if (bean.getExame().getCodigo().equals(r.getString("exa_codigo"))) {
							listaExame.remove(r);
							int ordem = bean.getOrdem();
							// Ordem is used as a zero-based insert index, clamped to the list end.
							// For example, with [A,B,C] and A's ordem 5, removing A leaves [B,C]
							// of size 2, so A is inserted at 2, giving [B,C,A].
							if (listaExame.size() < bean.getOrdem()) {
								ordem = listaExame.size();
							}
							// Moves are applied one by one in the original order, so later moves
							// can shift earlier ones. For example, with [A,B,C], A's ordem 1 gives
							// [B,A,C], and then B's ordem 0 keeps [B,A,C].
							listaExame.add(ordem, r);
							break;
						}
					}
				}
			}

		}
	}

}
