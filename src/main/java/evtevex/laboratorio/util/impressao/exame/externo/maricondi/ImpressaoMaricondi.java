/*
 * Prints Maricondi external-lab labels through the ImpressaoExame interface. imprimir and
 * imprimirPadrao follow the same path. They find the lab from the requisition's exams, turn exams
 * and materials into arrays, and ask LoteMaricondi to build a batch, by branch or by the standard
 * rule. When the batch reports no exams, a label is printed through ExportacaoParaMaricondi and
 * its bytes are stored under the "maricondi" key. Finally, the exam and material pairs already in
 * a batch with a web-service return are appended to the result's exam list. The collaborators come
 * in through the constructor and are held in final fields.
 */
package evtevex.laboratorio.util.impressao.exame.externo.maricondi;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.triagem.externo.exportadores.maricondi.ExportacaoParaMaricondi;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ImpressaoMaricondi implements ImpressaoExame {
	private final ExameRequisicaoListHandler handler;
	private final ExportacaoParaMaricondi maricondi;
	private final LoteMaricondi lote;
	private final ImpressaoMaricondiDao dao;

	public ImpressaoMaricondi(ExportacaoParaMaricondi maricondi, LoteMaricondi lote, ExameRequisicaoListHandler handler, ImpressaoMaricondiDao dao) {
		this.maricondi = maricondi;
		this.lote = lote;
		this.handler = handler;
		this.dao = dao;
	}

	/**
	 * Most parameters are only passed on to criarLoteFilialExame. The method's result is the batch
	 * result, with its exam list and possibly its label map replaced.
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimir(boolean isColetaWeb, ImpressaoVO dados, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica, LabExternoBean labExternoBean) throws ImpressaoException {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<ExameMaterial> impressos = new ArrayList<>();
		String filial = String.valueOf(dados.filial);
		String requisicao = String.valueOf(dados.getRequisicaoPai());
		// The lab is resolved from the requisition VO list, not from the exam codes in
		// dados.getExames.
		LaboratorioExterno labExterno = buscarLabExterno(filial, dados.getListaExameRequisicaoVO(), st);
		int[] materiais = toIntArray(dados.getMateriais());
		String[] examesString = dados.getExames().toArray(new String[0]);
		int tipoEtq = dados.getTipoEtiqueta();

		// The empty retorno built above is passed in as an argument, and the returned object
		// replaces it.
		retorno = lote.criarLoteFilialExame(isColetaWeb, labExterno, filial, requisicao, examesString, materiais, tipoEtq, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, digitosTuboFilial, digitosTuboRequisicao, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, mapInfoComplementar, stEstorno);

		// A null or empty exam list from the batch leaves impressos empty.
		impressos.addAll(retorno.getExames() != null && !retorno.getExames().isEmpty() ? retorno.getExames() : new ArrayList<>());

		// An empty impressos means the batch produced no exams, so a label is printed here
		// directly. If the batch did return exams, this step is skipped.
		if (impressos.isEmpty()) {
			byte[] retornoEtq = maricondi.imprimirEtiqueta(isColetaWeb, filial, requisicao, labExterno, examesString, materiais, impressoras.getImpressoraMaricondi(), st, arquivar, anular);
			List<byte[]> listEtq = new ArrayList<>();
			Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
			// Labels already stored under "maricondi" go first, and the new label is appended
			// last. The new map holds only the "maricondi" entry.
			List<byte[]> etq = retorno.getEtiquetasLabExterno() != null && !retorno.getEtiquetasLabExterno().isEmpty() ? retorno.getEtiquetasLabExterno().get("maricondi") : new ArrayList<>();

			listEtq.addAll(etq);
			listEtq.add(retornoEtq);

			etiquetasLab.put("maricondi", listEtq);
			retorno.setEtiquetasLabExterno(etiquetasLab);
		}
		// Exams already in a batch with a web-service return are appended after any exams the
		// batch returned.
		impressos.addAll(buscarExamesComLote(filial, requisicao, examesString, materiais, impressos, agruparInterface, st));
		retorno.setExames(impressos);

		return retorno;
	}

	/**
	 * Works like imprimir but builds the batch with criarLotePadraoExame and takes no
	 * LabExternoBean.
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimirPadrao(boolean isColetaWeb, ImpressaoVO dados, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica)
			throws ImpressaoException {

		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<ExameMaterial> impressos = new ArrayList<>();
		String filial = String.valueOf(dados.filial);
		String requisicao = String.valueOf(dados.getRequisicaoPai());
		LaboratorioExterno labExterno = buscarLabExterno(filial, dados.getListaExameRequisicaoVO(), st);
		int[] materiais = toIntArray(dados.getMateriais());
		String[] examesString = dados.getExames().toArray(new String[0]);
		int tipoEtq = dados.getTipoEtiqueta();

		retorno = lote.criarLotePadraoExame(isColetaWeb, labExterno, filial, requisicao, examesString, materiais, tipoEtq, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, digitosTuboFilial, digitosTuboRequisicao, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, mapInfoComplementar, stEstorno);
		impressos.addAll(retorno.getExames() != null && !retorno.getExames().isEmpty() ? retorno.getExames() : new ArrayList<>());

		if (impressos.isEmpty()) {
			byte[] retornoEtq = maricondi.imprimirEtiqueta(isColetaWeb, filial, requisicao, labExterno, examesString, materiais, impressoras.getImpressoraMaricondi(), st, arquivar, anular);
			List<byte[]> listEtq = new ArrayList<>();
			Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
			List<byte[]> etq = retorno.getEtiquetasLabExterno() != null && !retorno.getEtiquetasLabExterno().isEmpty() ? retorno.getEtiquetasLabExterno().get("maricondi") : new ArrayList<>();

			listEtq.addAll(etq);
			listEtq.add(retornoEtq);

			etiquetasLab.put("maricondi", listEtq);
			retorno.setEtiquetasLabExterno(etiquetasLab);
		}

		impressos.addAll(buscarExamesComLote(filial, requisicao, examesString, materiais, impressos, agruparInterface, st));
		retorno.setExames(impressos);

		return retorno;
	}

	/**
	 * Passes the exam codes taken by the handler to the DAO. An SQLException is wrapped in
	 * ImpressaoException with a message prefix, and the cause is kept.
	 */
	private LaboratorioExterno buscarLabExterno(String filial, List<ExameRequisicaoVO> examesRequisicao, Statement st) throws ImpressaoException {
		try {
			List<String> exames = handler.extrairExames(examesRequisicao);
			String[] arrayExames = exames.toArray(new String[0]);

			return dao.localizaLabExternoMaricondi(String.valueOf(filial), arrayExames, st);

		} catch (SQLException e) {
			throw new ImpressaoException("Erro ao localizar laboratorio externo\n" + e.getMessage(), e);
		}
	}
	
	/**
	 * Delegates the query to UtilExportadores.verificaExamesComLote with the same grouping value.
	 * It returns one ExameMaterial per distinct exam and material pair, even when several batch
	 * rows share that pair.
	 */
	private List<ExameMaterial> buscarExamesComLote(String filial, String requisicao, String[] exames, int[] materiais, List<ExameMaterial> impressos, int agruparInterface, Statement st) {
		List<ExameMaterial> listaExamesNaoImprimir = new ArrayList<>();
		List<Registro> examesComLote = UtilExportadores.verificaExamesComLote(filial, requisicao, exames, materiais, agruparInterface, st);
		
		for (Registro r : examesComLote) {
			
			// Column labels are looked up in lowercase, for example "codigoexame" and
			// "codigomaterial".
			ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()), Integer.valueOf(r.getInt("codigoMaterial".toLowerCase())));
			
			// contains relies on ExameMaterial.equals to drop repeated pairs.
			if (!listaExamesNaoImprimir.contains(exameMaterial)) {
				listaExamesNaoImprimir.add(exameMaterial);
			}
		}
		
		return listaExamesNaoImprimir;
	}

	/**
	 * Unboxes each element in order, so [3, 5] gives {3, 5} and an empty list gives an empty
	 * array. A null element throws NullPointerException during unboxing.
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
