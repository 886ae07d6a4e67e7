/*
 * Prints thermal labels for exams sent to an external lab found by the SaoMarcos protocol, either
 * by creating a new lot or by reprinting labels already stored for an earlier lot. Both public
 * entry points locate the lab through the service, check the token with ConexaoSaoMarcos, and hand
 * lot creation to LoteSaoMarcos. When nothing was printed and the request asks for a reprint, they
 * fall back to reprintEtq; imprimirPadrao does this only after a valid token. Reprinting reads the
 * stored web-service return of each lot, extracts its label entries, drops repeated labels and
 * sends them to one printer. The resulting bytes are merged into the result under the "saomarcos"
 * key.
 */
package evtevex.laboratorio.util.impressao.exame.externo.saoMarcos;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.saoMarcos.ExportacaoSaoMarcos;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ExameRequisicaoListHandler;
import evtevex.laboratorio.util.impressao.exame.ImpressaoExame;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoVO;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;

import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ImpressaoSaoMarcos implements ImpressaoExame {

	private final ExameRequisicaoListHandler handler;
	private final ImpressaoSaoMarcosService service;
	private final LoteSaoMarcos lote;
	/**
	 * Built once per instance in the constructor and used only for the token check before a lot is
	 * created.
	 */
	private ConexaoSaoMarcos conexao;
	/**
	 * Tag name of the label entries, used both when reading stored returns and when rebuilding the
	 * print buffer.
	 */
	private static final String ETIQUETA = "etiquetas";
	/**
	 * Lowercase column label of the stored web-service return, matching how the DAO query's
	 * retornoWs alias is read back.
	 */
	private static final String RETORNO = "retornows";

	public ImpressaoSaoMarcos(ExportacaoSaoMarcos sm, LoteSaoMarcos lote, ExameRequisicaoListHandler handler, ImpressaoSaoMarcosService service) {
		this.handler = handler;
		this.service = service;
		this.lote = lote;
		this.conexao = new ConexaoSaoMarcos();
	}

	@Override
	public RetornoImpressaoEtiquetas imprimir(boolean isColetaWeb, ImpressaoVO dados, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
			boolean agruparGuiasInterface, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3,
			String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
			boolean agruparEtqPorQtde, String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras,
			String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular,
			Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb,
			boolean isImpressaoAutomatica, LabExternoBean labExternoBean) throws ImpressaoException {
		// Starts non-null so a failed token check still returns an empty result rather than null.
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		String filial = String.valueOf(dados.filial);
		List<ExameMaterial> impressos = new ArrayList<ExameMaterial>();
		// May be null when no active SaoMarcos lab with web-service lots matches the branch and
		// exams; validaToken receives that null as is.
		LaboratorioExterno labExterno = buscarLabExterno(filial, dados.getListaExameRequisicaoVO(), st);
		String requisicao = String.valueOf(dados.getRequisicaoPai());
		// Materials become a primitive array because the DAO builds its IN list from int[].
		int[] materiais = toIntArray(dados.getMateriais());
		String[] examesString = dados.getExames().toArray(new String[0]);
		int tipoEtq = dados.getTipoEtiqueta();
		// A new lot is created only when the token is valid; otherwise control goes straight to
		// the reprint check.
		if (conexao.validaToken(filial, labExterno, st, isColetaWeb)) {
			retorno = this.lote.criarLoteFilialExame(isColetaWeb, labExterno, filial, requisicao, examesString, materiais, tipoEtq, agruparGuiasInterface, st, filialPadrao, agruparInterface,
					stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
					agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao,
					tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, retorno, arquivar, anular, mapInfoComplementar, stEstorno);
			// Exams printed by the new lot seed the list that decides whether a reprint is needed.
			impressos.addAll(retorno.getExames());
		}

		// Reprinting runs only when the new lot printed nothing, for example when every exam
		// already belonged to a lot with a stored return.
		if (impressos.isEmpty() && dados.reimprimir) {
			// The lab configuration is null-guarded here, so a reprint can run even when no lab
			// was found.
			impressos.addAll(reimprimirEtq(filial, requisicao, materiais, examesString, labExterno != null ? labExterno.configuracao : null, isColetaWeb, impressoras.getImpressoraSaoMarcos(), tamanhoNomeImpressora,
					impressorasLocais, st, retorno, arquivar, anular).getExames());
		}
		// The caller sees either the newly printed exams or the reprinted ones, never both.
		retorno.setExames(impressos);
		return retorno;
	}

	@Override
	public RetornoImpressaoEtiquetas imprimirPadrao(boolean isColetaWeb, ImpressaoVO dados, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
			boolean agruparGuiasInterface, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin,
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao,
			String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular,
			Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb,
			boolean isImpressaoAutomatica) throws ImpressaoException {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		String filial = String.valueOf(dados.filial);
		List<ExameMaterial> impressos = new ArrayList<ExameMaterial>();
		LaboratorioExterno labExterno = buscarLabExterno(filial, dados.getListaExameRequisicaoVO(), st);

		String requisicao = String.valueOf(dados.getRequisicaoPai());
		int[] materiais = toIntArray(dados.getMateriais());
		String[] examesString = dados.getExames().toArray(new String[0]);
		int tipoEtq = dados.getTipoEtiqueta();
		// Unlike imprimir, the reprint fallback below sits inside this check, so without a valid
		// token nothing is printed at all.
		if (conexao.validaToken(filial, labExterno, st, isColetaWeb)) {
			retorno = this.lote.criarLotePadraoExame(isColetaWeb, labExterno, filial, requisicao, examesString, materiais, tipoEtq, agruparGuiasInterface, st, filialPadrao,
					agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
					agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao,
					tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, retorno, arquivar, anular, mapInfoComplementar, stEstorno);
			impressos.addAll(retorno.getExames());

			if (impressos.isEmpty() && dados.reimprimir) {
				impressos.addAll(reimprimirEtq(filial, requisicao, materiais, examesString, labExterno.configuracao, isColetaWeb, impressoras.getImpressoraSaoMarcos(), tamanhoNomeImpressora,
						impressorasLocais, st, retorno, arquivar, anular).getExames());
			}
		}
		retorno.setExames(impressos);
		return retorno;
	}

	/**
	 * Fetches exams of the requisition's guides whose lot already holds a web-service return,
	 * prints their labels in a single job, and rewrites the exam list and label map of the given
	 * result, which is then returned.
	 */
	private RetornoImpressaoEtiquetas reimprimirEtq(String filial, String requisicao, int[] materiais, String[] examesString, String configLabExterno, boolean isColetaWeb, String impressora,
			String tamanhoNomeImpressora, String[] impressorasLocais, Statement st, RetornoImpressaoEtiquetas retornoEtq, Callable<Boolean> arquivar, Callable<Boolean> anular)
			throws ImpressaoException {
		List<ExameMaterial> impressos = new ArrayList<ExameMaterial>();
		List<byte[]> etqs = new ArrayList<>();

		try {
			XMLStringBuilder retorno = new XMLStringBuilder();
			List<Registro> examesComLote = service.verificaExamesComLote(filial, requisicao, examesString, materiais, st);
			// With no matching exams nothing is printed, but the label map and exam list below are
			// still replaced.
			if (carregouExames(examesComLote)) {
				for (Registro exa : examesComLote) {
					// All label values of one stored return are concatenated and written back as a
					// single entry, so imprimirEtqSM can split them again.
					String etq = getTodasEtq(StringUtil.getValores(exa.getString(RETORNO), ETIQUETA));
					retorno.escrever(ETIQUETA, etq);
					ExameMaterial exameMaterial = new ExameMaterial(exa.getString("codigoExame".toLowerCase()), exa.getInt("codigoMaterial".toLowerCase()));
					impressos.add(exameMaterial);
				}
				// One print job covers every exam found, instead of one job per exam.
				etqs.add(imprimirEtqSM(retorno.toString(), isColetaWeb, impressora, tamanhoNomeImpressora, impressorasLocais, st, arquivar, anular));
			}
		} catch (Exception e) {
			// Any failure, SQL or printing, is rethrown with its message only.
			throw new ImpressaoException(e.getMessage());
		}
		// Labels already produced for the "saomarcos" key are appended after the reprinted bytes.
		etqs.addAll(retornoEtq.getEtiquetasLabExterno() != null && !retornoEtq.getEtiquetasLabExterno().isEmpty() ? retornoEtq.getEtiquetasLabExterno().get("saomarcos") : new ArrayList<>());
		// A fresh map replaces the previous one, so only the "saomarcos" entry survives in the
		// result.
		Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
		etiquetasLab.put("saomarcos", etqs);
		retornoEtq.setEtiquetasLabExterno(etiquetasLab);
		retornoEtq.setExames(impressos);
		return retornoEtq;
	}

	private boolean carregouExames(List<Registro> examesComLote) {
		return examesComLote != null && !examesComLote.isEmpty();
	}

	/**
	 * Joins the values with no separator; an empty array gives an empty string.
	 */
	private String getTodasEtq(String[] etiquetas) {
		StringBuilder buff = new StringBuilder();
		for (String e : etiquetas) {
			buff.append(e);
		}
		return buff.toString();
	}

	private byte[] imprimirEtqSM(String retorno, boolean isColetaWeb, String impressora, String tamanhoNomeImpressora, String[] impressorasLocais, Statement st, Callable<Boolean> arquivar,
			Callable<Boolean> anular) {
		// The printer is matched against the local printers by its shortened name.
		ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais), isColetaWeb);
		// Exams of the same lot share one stored return, so their labels repeat; deduplication
		// prints each label once, joined by spaces.
		String etiqueta = StringUtil.implode(removeEtiquetaDuplicada(StringUtil.getValores(retorno.toString(), ETIQUETA)), " ");
		return termica.imprimirDireto(etiqueta, true, st, isColetaWeb, arquivar, anular);
	}

	/**
	 * Keeps the first occurrence of each label in input order, e.g. [A, B, A] becomes [A, B].
	 */
	private ArrayList<String> removeEtiquetaDuplicada(String[] etiquetas) {
		ArrayList<String> novaEtiqueta = new ArrayList<>();
		for (String etq : etiquetas) {
			if (!novaEtiqueta.contains(etq)) {
				novaEtiqueta.add(etq);
			}
		}
		return novaEtiqueta;
	}

	/**
	 * Derives exam codes from the requisition items and asks the service for the matching lab;
	 * returns null if none qualifies, and wraps SQL errors with their cause.
	 */
	private LaboratorioExterno buscarLabExterno(String filial, List<ExameRequisicaoVO> examesRequisicao, Statement st) throws ImpressaoException {
		LaboratorioExterno labExterno = null;
		try {
			List<String> exames = this.handler.extrairExames(examesRequisicao);
			String arrayExames[] = exames.toArray(new String[0]);
			labExterno = service.localizaLabExternoSM(String.valueOf(filial), arrayExames, st);
		} catch (SQLException e) {
			throw new ImpressaoException("Erro ao localizar laboratorio externo\n" + e.getMessage(), e);
		}
		return labExterno;
	}

	/**
	 * Each element is unboxed, so the list must hold no null values.
	 */
	public int[] toIntArray(List<Integer> dados) {
		int resultado[] = new int[dados.size()];

		int index = 0;
		for (Integer dado : dados) {
			resultado[index] = dado.intValue();
			index++;
		}

		return resultado;
	}
}
