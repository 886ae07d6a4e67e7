/*
 * Creates lots for an external lab's requisition and reprints labels for exams already in one. The
 * two public lot entry points differ only in the CarregaExameRequisicao loader they wrap around
 * the shared export object before calling criarLote. criarLote resolves the parent requisition and
 * its branch, loads registers when exams are pending, and narrows them to the selected exam for
 * label types 3 and 4. After the export object creates the lot, it builds containers and reports
 * the exams found in a lot. imprimirEtiquetasComLote queries lot exams, loads their sample layouts
 * and prints each distinct layout on the printer getImpressora resolves.
 */
package evtevex.laboratorio.util.impressao.exame.externo.jalisws;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaEvtevexWS;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ExameRequisicaoListHandler;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicao;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicaoPadrao;
import evtevex.laboratorio.util.impressao.exame.externo.CarregarExameRequisicaoFilial;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.triagem.LoteExternoExameRequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.print.PrintService;

/**
 * Creates lots for the EvtevexWS external lab and reprints labels for exams that already have a lot.
 * The single ExportacaoParaEvtevexWS instance is kept across calls, and its printer is reset on
 * every lot creation.
 */
public class LoteEvtevexWS {

	/**
	 * Extracts the parent requisition, exam codes and materials from the VO list, and finds a VO
	 * by requisition id.
	 */
	private final ExameRequisicaoListHandler handler;
	private final LoteEvtevexWSDao dao;
	/**
	 * Used only by carregarRegistro to load the registers of a requisition already sent to the
	 * external lab.
	 */
	private final LoteExternoExameRequisicaoService loteService;
	/**
	 * The same instance goes to every loader built in the two public lot methods, and criarLote
	 * uses it to pick the selected exam and create the lot.
	 */
	private final ExportacaoParaEvtevexWS evtevexWs = new ExportacaoParaEvtevexWS();
	
	public LoteEvtevexWS(LoteEvtevexWSDao dao, ExameRequisicaoListHandler handler, LoteExternoExameRequisicaoService loteService) {
		this.handler = handler;
		this.dao = dao;
		this.loteService = loteService;
	}

	/**
	 * Its digitosTubo parameter is forwarded as criarLote's digitosTuboTubo.
	 */
	public RetornoImpressaoEtiquetas criarLoteFilialExame(boolean isColetaWeb, List<ExameRequisicaoVO> listExames, String impressora, int tipoEtiqueta, String[] exames, int[] materiais, boolean agruparGuiasInterface, Statement st, String filialPadrao, 
			int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, 
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, int digitosTuboFilial, int digitosTuboRequisicao, String tipoExportacaoInterface, int digitosTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
			String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, 
			RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno ) throws ImpressaoException{
		CarregaExameRequisicao carregarExameRequisicao = new CarregarExameRequisicaoFilial(evtevexWs);
		return criarLote(isColetaWeb, listExames, impressora, tipoEtiqueta, carregarExameRequisicao, exames, materiais, agruparGuiasInterface, st, filialPadrao, 
			agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, 
			imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, digitosTuboFilial, 
			digitosTuboRequisicao, tipoExportacaoInterface, digitosTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, 
			tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, 
			retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno);
	}

	public RetornoImpressaoEtiquetas criarLotePadraoExame(boolean isColetaWeb, List<ExameRequisicaoVO> listExames, String impressora, int tipoEtiqueta, String[] exames, int[] materiais, boolean agruparGuiasInterface, 
			Statement st, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, 
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, int digitosTuboFilial, int digitosTuboRequisicao, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
			String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, 
			RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno ) throws ImpressaoException{
		CarregaExameRequisicao carregarExameRequisicao = new CarregaExameRequisicaoPadrao(evtevexWs);
		return criarLote(isColetaWeb, listExames, impressora, tipoEtiqueta, carregarExameRequisicao, exames, materiais, agruparGuiasInterface, st, filialPadrao, 
			agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, 
			imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, digitosTuboFilial, 
			digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, 
			tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, 
			retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno);
	}

	/**
	 * Returns retorno with its exams set to the exam/material pairs found in a lot, or to an empty
	 * list when no lot code was obtained.
	 */
	private RetornoImpressaoEtiquetas criarLote(boolean isColetaWeb, List<ExameRequisicaoVO> listExames, String impressora, int tipoEtiqueta, CarregaExameRequisicao carregarExameRequisicao, 
			String[] exames, int[] materiais, boolean agruparGuiasInterface, Statement st, String filialPadrao, 
			int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, 
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, int digitosTuboFilial, int digitosTuboRequisicao, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
			String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, 
			RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno) throws ImpressaoException {
		List<ExameMaterial> impressos = new ArrayList<>();
		// findFilial parses this value with Integer.valueOf, so a non-numeric requisition throws
		// NumberFormatException there.
		String requisicao = handler.extrairRequisicaoPai(listExames);
		boolean etiquetaSelecionada = false;
		// The value -1 marks that no lot was created; it stays -1 when the pending-exam check
		// fails.
		int codigoLote = -1;
		// Called outside the try block, so its ImpressaoException reaches the caller without the
		// lot-creation wrapper message.
		String filial = findFilial(listExames, requisicao);
		try {
			LaboratorioExterno labExterno = UtilExportadores.localizaLabExternoEvtevexWS(filial, st);
			// When nothing is pending, retorno is left as passed in and only its exam list is
			// replaced at the end.
			if (LoteEvtevexWSDao.haExamesEnviarLabEvtevexWS(filial, requisicao, st)) {
				List<Registro> registrosRequisicoes = carregarExameRequisicao.carregar(isColetaWeb, requisicao, filial, labExterno, tipoEtiqueta, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, 
						stEtq2, stEtq3, variaveisLogin, digitosTuboFilial, digitosTuboRequisicao, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, 
						imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, 
						arquivar, anular);
				List<Registro> listaRequisicoes = new ArrayList<>();
				// For label types 3 and 4, only the exam matching the selected codes is kept.
				// Clearing registrosRequisicoes makes the ternary below choose listaRequisicoes.
				// When no exam matches, both lists are empty, and criarLote receives an empty
				// list.
				if (tipoEtiqueta == 3 || tipoEtiqueta == 4) {
					Registro exa = evtevexWs.getExameSelecionado(requisicao, exames, registrosRequisicoes);
					if (exa != null)
						listaRequisicoes.add(exa);
					registrosRequisicoes.clear();
					etiquetaSelecionada = true;
				}
				
				// Set before every lot creation because the export instance is shared across calls
				// and keeps the last printer.
				evtevexWs.setImpressora(impressora);
				retorno =  evtevexWs.criarLote(!registrosRequisicoes.isEmpty() ? registrosRequisicoes : listaRequisicoes, etiquetaSelecionada, isColetaWeb, 
									agruparInterface, st, stEtq2, stEtq3, variaveisLogin, 
									agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, 
									imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, 
									digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, 
									utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, 
									impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, filialPadrao, stEstorno);
				// Any value from 0 upward counts as a created lot in the check below.
				codigoLote = retorno.getCodigoLote();
			}
		} catch (Exception e) {
			throw new ImpressaoException("Não foi possível criar lote Álvaro\n" + e.getMessage(), e);
		}

		// Containers are created and lot exams collected only after a lot code was obtained.
		if (codigoLote > -1) {
			ImprimirEtiquetasColetaTriagem.criaRecipiente(isColetaWeb, filial, requisicao, tipoEtiqueta, true, true, st, 
					stEtq, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface, agruparGuiasInterface, null, null);
			// impressos is still empty here, so the result is just the deduplicated list of exams
			// found in a lot.
			impressos.addAll(buscarExamesComLote(filial, requisicao, exames, materiais, impressos, agruparInterface, st));
		}
		retorno.setExames(impressos);
		return retorno;
	}

	/**
	 * The branch code comes from the VO whose id matches the parent requisition; a VO without a
	 * branch raises ImpressaoException.
	 */
	private String findFilial(List<ExameRequisicaoVO> exames, String requisicao) throws ImpressaoException {
		ExameRequisicaoVO exameRequisicao = handler.findByID(Integer.valueOf(requisicao), exames);
		FilialVO filial = exameRequisicao.getFilial();
		if (filial != null) {
			return String.valueOf(filial.getCodigo());
		} else {
			throw new ImpressaoException("Não foi possível verificar filial do exame");
		}
	}

	/**
	 * Collects the exam/material pairs of the requested exams that are already in a lot.
	 * Duplicates are dropped by ExameMaterial equality, and first-seen order is kept.
	 */
	private List<ExameMaterial> buscarExamesComLote(String filial, String requisicao, String[] exames, int[] materiais, List<ExameMaterial> impressos, int agruparInterface, Statement st) {
		List<ExameMaterial> listaExamesNaoImprimir = new ArrayList<>();
		List<Registro> examesComLote = UtilExportadores.verificaExamesComLote(filial, requisicao, exames, materiais, agruparInterface, st);

		for (Registro r : examesComLote) {
			// Column names are looked up in lower case, for example "codigoexame" and
			// "codigomaterial".
			ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()), r.getInt("codigoMaterial".toLowerCase()));
			if (!listaExamesNaoImprimir.contains(exameMaterial)) {
				listaExamesNaoImprimir.add(exameMaterial);
			}
		}
		return listaExamesNaoImprimir;
	}
	
	/**
	 * Reprints the stored label layouts of exams already placed in a lot. When retornoEtq has no
	 * label map, or an empty one, or no "jalisws" list, a new list is started. Otherwise the
	 * existing "jalisws" list is appended to.
	 */
	public RetornoImpressaoEtiquetas imprimirEtiquetasComLote(List<ExameRequisicaoVO> exames, ImpressorasLabExterno impressoras, Statement st, Statement st2,
			int agruparInterface, String tamanhoNomeImpressora, String[] impressorasLocais, boolean isColetaWeb, 
			RetornoImpressaoEtiquetas retornoEtq, Callable<Boolean> arquivar, Callable<Boolean> anular, String filialPadrao) throws ImpressaoException {
		List<byte[]> etqs = (retornoEtq.getEtiquetasLabExterno() == null || retornoEtq.getEtiquetasLabExterno().isEmpty()) ? 
				new ArrayList<>() : retornoEtq.getEtiquetasLabExterno().get("jalisws");
		if (etqs == null) {
			etqs = new ArrayList<>();
		}
		List<ExameMaterial> impressos = new ArrayList<>();
		ArrayList<String> retorno = new ArrayList<>();
		// The branch is taken from the first VO, so an empty list throws IndexOutOfBoundsException
		// here.
		String filial = String.valueOf(exames.get(0).getFilial().getCodigo());
		String requisicao = handler.extrairRequisicaoPai(exames);
		String[] codExames = handler.extrairExames(exames).toArray(new String[0]);
		int[] materiais = handler.extrairMateriaisArray(exames);
		new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(getImpressora(impressoras, agruparInterface), tamanhoNomeImpressora, impressorasLocais), isColetaWeb);
		// An empty result makes carregarRegistro return an empty list, so nothing is printed; the
		// label list is still stored in the map.
		ArrayList<Registro> listaExamesLotesEvtevexWS = LoteEvtevexWSDao.verificaExamesComLote(filial, requisicao, codExames, materiais, st, agruparInterface);
		List<Registro> listaRegistro = carregarRegistro(filial, requisicao, listaExamesLotesEvtevexWS, st, st2, filialPadrao);
		for(Registro reg : listaRegistro){
			// Each register carries its samples under "amostras", and each sample holds a
			// printable layout string.
			List<Registro> amostras = (List<Registro>) reg.getValor("amostras");
			// One pair is added per register, even if another register has the same exam and
			// material.
			impressos.add(new ExameMaterial(reg.getString("exa_codigo"), reg.getInt("mco_codigo")));
			for(Registro amostra : amostras){
				String etq = amostra.getString("layout");
				// Layouts are deduplicated across all registers in first-seen order. Example: two
				// exams sharing layout A, plus one with B, print A then B, two jobs in all.
				if (!retorno.contains(etq)){
					retorno.add(etq);
				}
			}
		}
		for (String etq : retorno) {
			// The printer is resolved again for each label, with getImpressora's fallback and the
			// reduced-name match against local printers.
			PrintService service = Funcoes.localizarImpressora(Impressao.comparaNomeImpressoraReduzido(getImpressora(impressoras, agruparInterface), tamanhoNomeImpressora, impressorasLocais));
			// The bytes returned for each printed layout are appended to the list, after any
			// labels it already held.
			etqs.add(ImpressaoTermica.imprimirDireto(service, etq, true, st, isColetaWeb, arquivar, anular));
		}
		// The new map replaces the whole label map, so the result holds only the "jalisws" entry;
		// any other keys in the previous map are not carried over.
		Map<String, List<byte[]>> etiquetasLab = new HashMap<String, List<byte[]>>();
		etiquetasLab.put("jalisws", etqs);
		retornoEtq.setEtiquetasLabExterno(etiquetasLab);
		return retornoEtq;
	}

	/**
	 * The printer falls back in order. The EvtevexWS printer comes first. If it is empty, the triage
	 * label printer is used, except that agruparInterface 0 selects the collection label printer.
	 * For example, an empty EvtevexWS printer with agruparInterface 1 gives the triage printer.
	 */
	public String getImpressora(ImpressorasLabExterno impressoras, int agruparInterface) {
		String impressora = impressoras.getImpressoraEvtevexWS();
		if (Funcoes.textoVazio(impressora)) {
			impressora = impressoras.getImpressoraEtqTriagem();
			if (agruparInterface == 0) {
				impressora = impressoras.getImpressoraEtqColeta();
			}
		}
		return impressora;
	}

	/**
	 * Queries the service only when the lot query found exams; otherwise it returns an empty list.
	 * Service failures are wrapped in ImpressaoException with the cause kept.
	 */
	private List<Registro> carregarRegistro(String filial, String requisicao, 
			ArrayList<Registro> listaExamesLotesEvtevexWS, Statement st, Statement st2, String filialPadrao) throws ImpressaoException {
		List<Registro> registro = new ArrayList<Registro>();
		if (listaExamesLotesEvtevexWS != null && !listaExamesLotesEvtevexWS.isEmpty()) {
			try {
				registro = loteService.requisicaoEnviadaParaEvtevexWS(requisicao, filial, true, st, st2, filialPadrao);
			} catch (Exception e) {
				throw new ImpressaoException(
						"Não foi possível verificar laboratório externo para a requisição.\n" + e.getMessage(), e);
			}
		}
		return registro;
	}
}
