/*
 * Builds a Shift lot for one requisition, reprints labels when no lot is created, and reports
 * which exam/material pairs already belong to a lot. criarLote takes the filial from the first
 * exam and looks up the external lab. If there are exams to send, it loads the requisition
 * records, keeps only exams whose default external lab matches their lae_codigo, and passes them
 * to ExportacaoParaShift, which returns the lot code. When the code stays below 1, labels of
 * already-sent exams are fetched and printed as one thermal job under the "shift" key. The
 * instance's three collaborators are shared by every call.
 */
package evtevex.laboratorio.util.impressao.exame.externo.shift;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.triagem.externo.exportadores.shift.ExportacaoParaShift;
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
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

public class LoteShift {

	private final ExportacaoParaShift exportacaoParaShift = new ExportacaoParaShift();

	private final ExameRequisicaoListHandler handler = new ExameRequisicaoListHandler();

	private final LoteShiftDao dao = new LoteShiftDao();

	/**
	 * The incoming retorno is replaced by the exporter's result only when a lot is attempted.
	 * Every exception raised inside the lot block is rethrown as ImpressaoException with the
	 * original kept as cause.
	 */
	public RetornoImpressaoEtiquetas criarLote(boolean isColetaWeb, ImpressaoVO dados, Statement st, Statement st2, Statement st3, int agruparInterface, boolean agruparGuiasInterface, String filialPadrao, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, int digitosFilial, int digitosRequisicao, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, String tipoIntegracao, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno) throws ImpressaoException {
		List<ExameMaterial> impressos = new ArrayList<>();

		String requisicao = handler.extrairRequisicaoPai(dados.getListaExameRequisicaoVO());
		// Stays 0 unless the exporter runs, and a value below 1 triggers the reprint branch
		// further down.
		int codigoLote = 0;

		// cria o lote
		String[] exames;
		int[] materiais;
		LaboratorioExterno labExterno;

		// The first exam's filial stands for the whole requisition. If the list is empty, a new
		// FilialVO is used instead.
		Optional<FilialVO> filialOpt = dados.getListaExameRequisicaoVO().stream().map(exame -> exame.getFilial()).findFirst();
		FilialVO filial = new FilialVO();
		if (filialOpt.isPresent()) {
			filial = filialOpt.get();
		}
		// These arrays are reassigned in the reprint branch, so buscarExamesComLote sees either
		// the input pairs or the already-sent pairs.
		exames = dados.getExames().toArray(new String[0]);
		materiais = toIntArray(dados.getMateriais());
		labExterno = dao.pesquisarLabExterno(filial.getCodigo().toString(), exames, st, anular);
		try {
			// Both a lab and pending exams are required. Otherwise no lot is built, and the
			// reprint branch runs whenever labExterno is non-null.
			if (labExterno != null && LoteShiftDao.examesParaEnviar(filial.getCodigo().toString(), requisicao, st)) {
				CarregaExameRequisicao carregarExameRequisicao = new CarregarExameRequisicaoFilial(exportacaoParaShift);
				List<Registro> registrosRequisicoes = carregarExameRequisicao.carregar(isColetaWeb, requisicao, filial.getCodigo().toString(), labExterno, dados.tipoEtiqueta, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, digitosFilial, digitosRequisicao, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular);

				List<Registro> examesLabRede = removerExamesDeOutrosLaboratorios(registrosRequisicoes, st, anular);
				// Must run before criarLote, because the exporter is a field reused across calls
				// and would otherwise keep the previous call's label type.
				exportacaoParaShift.setTipoEtiqueta(dados.tipoEtiqueta);
				retorno = exportacaoParaShift.criarLote(examesLabRede, false, isColetaWeb, agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosFilial, digitosRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, filialPadrao, stEstorno);
				codigoLote = retorno.getCodigoLote();

			}
		} catch (Exception e) {
			// The message is this fixed text, a line break, then the cause's message (which may be
			// null).
			throw new ImpressaoException("Erro ao criar lote RedeWS\n" + e.getMessage(), e);
		}

		// se o lote nao foi criado, reimprime as etiquetas dos exames ja enviados
		if (codigoLote < 1 && labExterno != null) {

			// Only exams already sent to this lab for this filial and requisition.
			List<ExameRequisicaoVO> examesEnviados = dao.pesquisarExamesJaEnviados(filial.getCodigo().toString(), requisicao, labExterno.codigoLab, st, anular);
			int i = 0;
			// Both arrays have the same length and index i, so exames[k] and materiais[k] always
			// describe the same exam.
			exames = new String[examesEnviados.size()];
			materiais = new int[examesEnviados.size()];

			for (ExameRequisicaoVO exame : examesEnviados) {
				exames[i] = exame.getExame().getCodigo();
				materiais[i] = exame.getMaterial().getCodigo();
				i++;
			}

			// With no sent exams nothing is printed, and the empty arrays still reach
			// buscarExamesComLote.
			if (exames.length > 0) {
				// impressoras must be non-null here, because only its Shift printer name is used.
				imprimirEtiquetaShift(isColetaWeb, filial.getCodigo().toString(), requisicao, exames, materiais, impressoras.getImpressoraShift(), tamanhoNomeImpressora, impressorasLocais, st, retorno, arquivar, anular);
			}

		}

		impressos.addAll(buscarExamesComLote(filial.getCodigo().toString(), requisicao, exames, materiais, agruparInterface, st));
		retorno.setExames(impressos);
		return retorno;

	}

	/**
	 * Changes each requisition's "listaexames" in place and returns the same Registro objects in a
	 * new list. A requisition whose exams are all removed stays, with an empty list.
	 */
	private List<Registro> removerExamesDeOutrosLaboratorios(List<Registro> registrosRequisicoes, Statement st, Callable<Boolean> anular) {
		List<Registro> requisicoes = new ArrayList<>();

		for (Registro requisicao : registrosRequisicoes) {

			List<Registro> examesLabRede = new ArrayList<Registro>();
			List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");

			for (Registro exame : exames) {

				Integer codLabPadrao = dao.pesquisarLabExternoPadraoDoExame(exame.getString("fil_codigo"), exame.getString("exa_codigo"), exame.getString("mco_codigo"), st, anular);
				// Keeps an exam only when its default lab is set and equals lae_codigo. A default
				// of 5 with lae_codigo 5 is kept, while a default of 0 or 7 is dropped.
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
		return tipoEtiqueta == 3 || tipoEtiqueta == 4;
	}

	/**
	 * Returns each exam/material pair that already has a lot, with duplicates removed by
	 * ExameMaterial equality and first-seen order kept.
	 */
	private List<ExameMaterial> buscarExamesComLote(String filial, String requisicao, String[] exames, int[] materiais, int agruparInterface, Statement st) {
		List<ExameMaterial> listaExamesNaoImprimir = new ArrayList<>();
		// busca os exames que ja possuem lote
		List<Registro> examesComLote = UtilExportadores.verificaExamesComLote(filial, requisicao, exames, materiais, agruparInterface, st);
		for (Registro r : examesComLote) {
			// Keys are lowercased, so the columns read are "codigoexame" and "codigomaterial".
			ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()), r.getInt("codigoMaterial".toLowerCase()));
			if (!listaExamesNaoImprimir.contains(exameMaterial)) {
				listaExamesNaoImprimir.add(exameMaterial);
			}
		}
		return listaExamesNaoImprimir;

	}

	private void imprimirEtiquetaShift(boolean isColetaWeb, String filial, String requisicao, String[] exames, int[] materiais, String impressoraShift, String tamanhoNomeImpressora, String[] impressorasLocais, Statement st, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, Callable<Boolean> anular) {

		// The Shift printer name is matched against the local printers using tamanhoNomeImpressora
		// before the thermal printer is built.
		ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressoraShift, tamanhoNomeImpressora, impressorasLocais), false);
		StringBuilder etiquetasImpressao = new StringBuilder();

		Set<String> etiquetas = dao.recuperarEtiquetasRedeWS(filial, requisicao, exames, materiais, st, anular);
		List<byte[]> etqLabExterno = new ArrayList<>();

		// When there are no labels, nothing is printed and retorno is left unchanged.
		if (null != etiquetas && !etiquetas.isEmpty()) {

			// remove o envelope fixo do inicio e do fim de cada etiqueta
			for (String etiqueta : etiquetas) {
				// Drops the first 10 and last 11 characters, so each label must be at least 21
				// characters long or substring throws. A 30-character label keeps characters 10 to
				// 18.
				etiqueta = etiqueta.substring(10, etiqueta.length() - 11);
				etiquetasImpressao.append(etiqueta);
			}
			// All trimmed labels are concatenated and sent as one print job, producing a single
			// byte array.
			etqLabExterno.add(termica.imprimirDireto(etiquetasImpressao.toString(), true, st, isColetaWeb, arquivar, anular));
			Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
			// Earlier "shift" output is appended after the new job, so the new job comes first in
			// the list.
			List<byte[]> etq = retorno.getEtiquetasLabExterno() != null && !retorno.getEtiquetasLabExterno().isEmpty() ? retorno.getEtiquetasLabExterno().get("shift") : new ArrayList<>();
			etqLabExterno.addAll(etq);
			// The new map holds only the "shift" key and replaces retorno's previous map.
			etiquetasLab.put("shift", etqLabExterno);
			retorno.setEtiquetasLabExterno(etiquetasLab);
		}
	}

	/**
	 * Unboxes in list order, so [3, 7] becomes {3, 7}. A null element throws NullPointerException.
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
