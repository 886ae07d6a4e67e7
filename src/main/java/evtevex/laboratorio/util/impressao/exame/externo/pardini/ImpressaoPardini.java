/*
 * Prints specimen labels for exams sent to an external lab under the HPardini protocol. `imprimir`
 * first asks `ExamePardiniDao` which exams go the HPDirect route. Exams that take that route and
 * are not flagged for the webservice are printed at once through `ImpressaoHPDirect`. Otherwise it
 * resolves the request's guides, builds one `Registro` per guide, collects split exams from the
 * sample-condition dialog, and passes everything to `LotePardini.criarLote`, falling back to a
 * webservice reprint when nothing was printed. Lot creation must run before `lote.getNumeroLote()`
 * is read for the condition updates.
 */
package evtevex.laboratorio.util.impressao.exame.externo.pardini;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.ConfirmarCondicaoAmostra;
import evtevex.laboratorio.cadastro.InterfaceDesmembrar;
import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ExameMaterialListHandler;
import evtevex.laboratorio.util.impressao.exame.ExameRequisicaoListHandler;
import evtevex.laboratorio.util.impressao.exame.ImpressaoExame;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoVO;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.impressao.sql.ValorIn;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Dialog;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ImpressaoPardini implements ImpressaoExame {
	/**
	 * Protocol handed to `DBUtil.requisicaoAgrupaMultiguiasLabExterno` by both multi-guide checks.
	 */
	private static final Protocolo PROTOCOLO = Protocolo.HPardini;
	private final ExamePardiniDao examesDao;
	private final ExameRequisicaoListHandler exameRequisicaoHandler;
	private final ExameMaterialListHandler exameMaterialHandler;
	private final ImpressaoHPDirect impressaoDirect;
	/**
	 * Shared lot builder: `imprimir` calls `criarLote` on it and then reads the lot number it
	 * assigned.
	 */
	private final LotePardini lote;


	/**
	 * Stores the injected collaborators as given; none of them are checked for null here.
	 */
	public ImpressaoPardini(ExamePardiniDao examesDao, ExameRequisicaoListHandler exameRequisicaoHandler, ExameMaterialListHandler exameMaterialHandler, ImpressaoHPDirect impressaoDirect, LotePardini lote) {
		this.examesDao = examesDao;
		this.exameRequisicaoHandler = exameRequisicaoHandler;
		this.exameMaterialHandler = exameMaterialHandler;
		this.impressaoDirect = impressaoDirect;
		this.lote = lote;
	}


	/**
	 * Returns the lot builder's or webservice result, with its exam list replaced by every
	 * exam/material pair judged printed. Direct HPDirect printing only adds to `retorno`, which
	 * otherwise stays an empty result.
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimir( boolean isColetaWeb, ImpressaoVO dados, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface, String filialPadrao, int agruparInterface, Statement stEtq, java.sql.Statement stEtq2, java.sql.Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica, LabExternoBean labExterno ) throws ImpressaoException {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		ArrayList<InterfaceDesmembrar> examesDesm = new ArrayList<InterfaceDesmembrar> ();
		ListaExameMaterial<ExameMaterial> impressos = new ListaExameMaterial<ExameMaterial> ();
		ListaExameMaterial<ExameMaterial> examesHPDirect = new ListaExameMaterial<ExameMaterial> ();
		String filial = String.valueOf( dados.filial );
		List<Registro> listaRequisicoes = new ArrayList<Registro>();
		String[] examesString = dados.getExames().toArray(new String[0]);
		// Materials stay aligned by position with `examesString`, so index i of both arrays names
		// one exam/material pair.
		int[] materiais = toIntArray(dados.getMateriais());
		String requisicao = String.valueOf( dados.getRequisicaoPai() );
		// Holds null when the lookup fails, since `getLabExterno` only shows a message in that
		// case.
		LaboratorioExterno lab = getLabExterno(filial, st );

		// The HPDirect lookup runs only when the default branch is configured for HPDirect
		// sending; otherwise the list stays empty and the guide branch is taken.
		if ( ExamePardiniDao.isEnvioHpDirect(st, filialPadrao)) {
			// consultar se exames logados sao HPDirect
			examesHPDirect = buscarExamesHPDirect( filial, requisicao, examesString, materiais, dados.tipoEtiqueta, dados.isAgendamento, agruparInterface, st, isApoioWeb);
		}

		// Direct printing needs a non-empty list that is not marked for sending the request
		// through the webservice.
		if ( !examesHPDirect.isEmpty() &&  !examesHPDirect.isEnviarRequisicaoWebService() ) {
			// imprimir etiquetas do HPDirect.
			imprimirEtiquetasHPDirect( dados.impressora, examesHPDirect, filial, requisicao, dados.tipoEtiqueta, st, retorno, casasPrecoExame, arredondamentoPrecoExame);
			impressos.addAll(examesHPDirect);
		} else {
			// consultar se possui multiguia
			Integer[] multiguias = { Integer.parseInt(requisicao) };
			if ( isAgruparMultiguia( filial, requisicao, examesString, materiais, agruparGuiasInterface, st ) ) {
				multiguias = buscarMultiguias( filial, requisicao, st );
			}

			// Each guide reuses examesHPDirect. If neither send check below holds, the main request
			// keeps the list from the first lookup and any other guide gets an empty list.
			ListaExameMaterial<ExameMaterial> examesHPDirectRequisicao = examesHPDirect;
			for ( Integer req : multiguias ) {
				String reqString = String.valueOf( req );
				// verificar novamente se existe multiguia de exames em HPDirect
				if (  UtilExportadores.isEnvioHpDirect( st, filialPadrao, isColetaWeb ) || UtilExportadores.isEnvioRequisicaoHP(st, filialPadrao, isColetaWeb, isApoioWeb)) {
					examesHPDirect = buscarExamesHPDirect( filial, reqString, examesString, materiais, dados.tipoEtiqueta, dados.isAgendamento, agruparInterface, st, isApoioWeb);
				} else {
					examesHPDirect = reqString.equals( requisicao ) ? examesHPDirectRequisicao : new ListaExameMaterial<ExameMaterial>();
				}

				// Per guide there are three outcomes: printed directly, queued as a `Registro` for
				// the lot when the list is flagged for the webservice, or skipped when the list is
				// empty.
				if (  !examesHPDirect.isEmpty() && !examesHPDirect.isEnviarRequisicaoWebService() ) {
					// imprimir etiquetas do HPDirect.
					imprimirEtiquetasHPDirect( dados.impressora, examesHPDirect, filial, reqString, dados.tipoEtiqueta, st, retorno, casasPrecoExame, arredondamentoPrecoExame);
					impressos.addAll(examesHPDirect);
				} else if ( examesHPDirect != null && !examesHPDirect.isEmpty() ){
					// criar lista de requisições
					Registro registro = criarRegistros( examesHPDirect, filial, multiguias, reqString );
					// Split exams from every guide accumulate in `examesDesm` and are written
					// after the lot exists.
					examesDesm.addAll(confirmaCondicaoAmostra(filial, registro, lab.codigoLab, st, filialPadrao, isColetaWeb, isApoioWeb));
					listaRequisicoes.add(registro);
				}
			}

			// Replaces `retorno`, so results gathered by direct printing inside the loop are only
			// kept if `criarLote` carries them in the object it returns. `examesHPDirect` here is
			// the list of the last guide visited.
			retorno = lote.criarLote( listaRequisicoes, filial, requisicao, examesHPDirect, isColetaWeb, dados.tipoEtiqueta, examesDesm, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno,tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno);

			impressos.addAll( retorno.getExamesMaterial() );
			// The webservice fallback only runs when neither direct printing nor the lot produced
			// any exam.
			if ( impressos.isEmpty() ) {
				// etiqueta HP via webservice
				retorno = imprimirEtiquetaHPWS(dados, impressos, st, impressoras.getImpressoraPardini(), tamanhoNomeImpressora, impressorasLocais, isColetaWeb, arquivar, anular, agruparGuiasInterface);
			}

			// Exams already bound to a lot are counted as printed even though no label is produced
			// for them in this call.
			impressos.addAll(buscarExamesComLote (filial, requisicao, examesString, materiais, st, agruparInterface));
		}

		// atualizar dados de condição da amostra dos exames desmembrados
		if ( !impressos.isEmpty() && !examesDesm.isEmpty() ) {
			atualizarDadosCondicaoAmostra(filial, examesDesm, lote.getNumeroLote(), lab.codigoLab, st, isColetaWeb, arquivar);
		}
		retorno.setExames(impressos);
		return retorno;
	}


	/**
	 * Stops at the first `SQLException`, so exams before it keep their updates on the same
	 * statement and the rest are not written.
	 */
	private void atualizarDadosCondicaoAmostra(String filial, ArrayList<InterfaceDesmembrar> examesDesm, int numeroLote, String codigoLab, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar) throws ImpressaoException {
		try {
			for (InterfaceDesmembrar exa : examesDesm) {
				examesDao.atualizarDadosCondicaoAmostra(filial, exa, numeroLote, codigoLab, st, isColetaWeb, arquivar);
			}
		} catch (SQLException e) {
			throw new ImpressaoException(e);
		}
	}


	/**
	 * Returns an empty list for a null `Registro`. Otherwise, for each exam whose lab XML has
	 * `condicao-selecionada` equal to "true" (any case, per `Boolean.valueOf`), it opens the
	 * condition dialog owned by the main window.
	 */
	private ArrayList<InterfaceDesmembrar> confirmaCondicaoAmostra(String filial, Registro registro, String codigoLab, Statement st, String filialPadrao, boolean isColetaWeb, boolean isApoioWeb) throws ImpressaoException {
		ArrayList<InterfaceDesmembrar> examesDesm = new ArrayList<InterfaceDesmembrar>();
		if (!Funcoes.objectIsNull(registro) ) {
			@SuppressWarnings("unchecked")
			List<Registro> listaExame = (List<Registro>) registro.getValor("listaexames");
			for (Registro reg : listaExame) {
				boolean exigirCondicaoAmostra = Boolean.valueOf(StringUtil.getValor(reg.getString("ele_xmllabexterno"), "condicao-selecionada"));
				if (exigirCondicaoAmostra) {
					ConfirmarCondicaoAmostra confirmarCondicaoAmostra= new ConfirmarCondicaoAmostra(
							new java.awt.Dialog(Laboratorio.getInstancia()), reg.getString("exa_codigo"), reg.getString("mco_codigo"), 
							codigoLab, reg.getString("req_codigo"));
					if (confirmarCondicaoAmostra.contemExamesFilho()) {
						// The dialog is shown only when requests are not being sent to HP. When
						// they are, it stays hidden and its child exams are accepted without
						// confirmation by the next check.
						confirmarCondicaoAmostra.setVisible(!UtilExportadores.isEnvioRequisicaoHP(st, filialPadrao, isColetaWeb, isApoioWeb) );
						if (confirmarCondicaoAmostra.isOK() || UtilExportadores.isEnvioRequisicaoHP(st, filialPadrao, isColetaWeb, isApoioWeb)) {
							examesDesm.addAll(confirmarCondicaoAmostra.getExames());
						}
					}
				}
			}
		}
		return examesDesm;
	}


	/**
	 * Does nothing unless no exam has been printed and the data asks for a reprint, returning an
	 * empty result in that case. The grouped variant is used when either the database or the
	 * interface flag asks for multi-guide grouping.
	 */
	private RetornoImpressaoEtiquetas imprimirEtiquetaHPWS( ImpressaoVO dados, ListaExameMaterial<ExameMaterial> impressos, Statement st, String impressora, String tamanhoNomeImpressora, String[] impressorasLocais, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular, boolean agruparGuiasInterface) throws ImpressaoException {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		String filial = String.valueOf( dados.filial );
		String[] examesString = dados.getExames().toArray(new String[0]);
		int[] materiais = toIntArray(dados.getMateriais());
		String requisicao = String.valueOf( dados.getRequisicaoPai() );
		if ( impressos.isEmpty() && dados.reimprimir ) {
			if ( !deveAgruparMultiguias(dados, st) && !agruparGuiasInterface )
				retorno = lote.imprimirEtiquetaHPWS( filial, requisicao, examesString, materiais, st, isColetaWeb, arquivar, anular );
			else
				retorno = lote.imprimirEtiquetaHPWSAgrupandoMultiguias( filial, requisicao, examesString, materiais, st, impressora, tamanhoNomeImpressora, impressorasLocais, isColetaWeb, arquivar, anular );

			// On success every requested pair is marked printed by position, so `materiais` must
			// be at least as long as `examesString`.
			if ( retorno.isImprimiu() ) {
				for ( int posicao = 0; posicao < examesString.length; posicao++) {
					impressos.add( new ExameMaterial(examesString[posicao], materiais[posicao]) );
				}
			}
		}
		return retorno;
	}


	/**
	 * Also converts `NumberFormatException` from the utility into `ImpressaoException`, so callers
	 * see one exception type.
	 */
	private boolean deveAgruparMultiguias(ImpressaoVO dados, Statement st) throws ImpressaoException {
		try {
			return DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, dados.filial, dados.requisicaoPrincipal, dados.getExames(), dados.getMateriais(), PROTOCOLO);
		} catch (NumberFormatException | SQLException e) {
			throw new ImpressaoException( e );
		}
	}

	/**
	 * Returns null after showing an error dialog when the database lookup or the thread DAO fails.
	 */
	private LaboratorioExterno getLabExterno(String filial, Statement st) {
		LaboratorioExterno labExterno = null;
		try {
			labExterno = UtilExportadores.localizaLabExternoPardiniEnvioRequisicao(filial, st);
		} catch (SQLException | ThreadDaoException e1) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível recuperar o codigo do Lab. Externo." + e1.getMessage(), e1.getStackTrace());
		}

		return labExterno;
	}

	/**
	 * Deduplicates with `List.contains`, which depends on `ExameMaterial.equals`. For example,
	 * rows (A,1), (A,1), (B,2) yield [(A,1), (B,2)].
	 */
	private List<ExameMaterial> buscarExamesComLote(String filial, String requisicao, String[] exames, int[] materiais, Statement st, int agruparInterface){
		List<ExameMaterial> listaExamesNaoImprimir = new ArrayList<>();
		List<Registro> examesComLote = UtilExportadores.verificaExamesComLote(filial, requisicao, exames, materiais, agruparInterface, st);
		for (Registro r : examesComLote) {
			// Column keys are lowercased before reading, as in "codigoexame", so they match how
			// `Registro` stores names.
			ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()), r.getInt("codigoMaterial".toLowerCase()));
			if (!listaExamesNaoImprimir.contains(exameMaterial)) {
				listaExamesNaoImprimir.add(exameMaterial);
			}
		}
		return listaExamesNaoImprimir;
	}

	/**
	 * Returns an empty `Registro` when the list is empty. The converter's "listaexames" must be an
	 * `ArrayList` for the cast.
	 */
	private Registro criarRegistros( ListaExameMaterial<ExameMaterial> examesHPDirect, String filial, Integer[] multiguias, String reqString ){
		Registro registro = new Registro();
		if ( !examesHPDirect.isEmpty() ) {
			registro = exameMaterialHandler.converterExameMaterialToRegistro( examesHPDirect, filial, reqString );
			// The mother request is the first guide. After `buscarMultiguias` sorts the array,
			// this is the lowest number.
			registro.setValor("req_codigomae", multiguias[0]);
			ArrayList<Registro> listaExamesRequisicao = (ArrayList<Registro>) registro.getValor("listaexames");
			// `ArrayList.clone` is shallow: the backup list is separate, but it holds the same
			// `Registro` objects.
			registro.setValor("backupListaExames", listaExamesRequisicao.clone());
		}
		return registro;
	}


	/**
	 * On `SQLException` it shows a message and keeps only the request itself. A non-numeric
	 * request fails in `parseInt` before the query. Sorting ascending turns, say, {1052, 1050}
	 * into {1050, 1052}.
	 */
	private Integer[] buscarMultiguias( String filial, String requisicao, Statement st) {
		Integer[] multiguia = { Integer.parseInt(requisicao) };
		try {
			multiguia = RecepcaoUtil.verificaMultiGuias( st, filial, requisicao, true, false);
		} catch (SQLException e1) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi possível verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1.getStackTrace());
		}
		Arrays.sort( multiguia );
		return multiguia;
	}

	/**
	 * Leaves `retorno` untouched for an empty list. The two callables run `Conexao.arquivaSQL` and
	 * `anulaSQL` and report any exception as false instead of throwing.
	 */
	private RetornoImpressaoEtiquetas imprimirEtiquetasHPDirect( String impressora, ListaExameMaterial<ExameMaterial> exames, String filial, String requisicao, int tipoEtiqueta, Statement st, RetornoImpressaoEtiquetas retorno, int casasPrecoExame, RoundingMode arredondamentoPrecoExame ) throws ImpressaoException {
		if ( !exames.isEmpty() ) {
			getExamesEnviarWebservice(exames);
			try {
				return impressaoDirect.imprimirEtiquetasHPDirect( filial, requisicao, exames, impressora, tipoEtiqueta, false, st, retorno, () -> {try {Conexao.arquivaSQL(); return true;} catch ( Exception e1 ) {return false;}},
						() -> {try {Conexao.anulaSQL(); return true;} catch ( Exception e1 ) {return false;}}, casasPrecoExame, arredondamentoPrecoExame);
			} catch ( SQLException e ) {	
				throw new ImpressaoException("Não foi possível imprimir etiquetas HPDirect\n" + e.getMessage(), e);
			}
		}
		return retorno;
	}


	/**
	 * Wraps the DAO's `SQLException` with a readable message. A successful call returns whatever
	 * list the DAO produced.
	 */
	private ListaExameMaterial<ExameMaterial> buscarExamesHPDirect( String filial, String requisicao, String[] codExames, int[] materiais, 
			int tipoEtiqueta, Boolean isAgendamento, int agruparInterface, Statement st, boolean isApoioWeb) throws ImpressaoException {
		ListaExameMaterial<ExameMaterial> examesHPDirect = new ListaExameMaterial<ExameMaterial>();
		try {
			examesHPDirect = examesDao.buscarExameHPDirect( filial, requisicao, codExames, materiais, tipoEtiqueta, isAgendamento, st, agruparInterface, isApoioWeb);
		} catch (SQLException e) {
			throw new ImpressaoException("Não foi possível buscar exames HPDirect\n" + e.getMessage(), e);
		}
		return examesHPDirect;
	}


	/**
	 * A true interface flag short-circuits the database check, so no query runs in that case.
	 */
	private boolean isAgruparMultiguia( String filial, String requisicao, String[] exames, int[] materiais, boolean agruparGuiasInterface, Statement st) throws ImpressaoException {
		boolean agruparMultiguia = false;
		// `ValorIn` builds the exam and material values whose `toString` forms are passed to the
		// grouping query.
		ValorIn exame = ValorIn.criar( exames );
		Object material = ValorIn.criar( materiais );
		try {
			agruparMultiguia = agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno( st, filial, requisicao, exame.toString(), material.toString(), PROTOCOLO);
		} catch ( SQLException e1) {
			throw new ImpressaoException("Não foi possível verificar agrupamento de multiguia \n" + e1.getMessage(), e1); 
		}
		return agruparMultiguia;
	}


	/**
	 * Builds a new list of the exams flagged for the webservice and leaves the input list
	 * unchanged.
	 */
	private ListaExameMaterial<ExameMaterial> getExamesEnviarWebservice(ListaExameMaterial<ExameMaterial> examesHPDirect){
		ListaExameMaterial<ExameMaterial> filtrados = new ListaExameMaterial<ExameMaterial>();
		for (ExameMaterial exame : examesHPDirect) {
			if (exame.isEnviarWebService())
				filtrados.add(exame);
		}
		return filtrados;
	}

	/**
	 * Auto-unboxing needs non-null elements; a null material throws `NullPointerException`.
	 */
	private int[] toIntArray(List<Integer> materiais) {
		int[] resultado = new int[materiais.size()];
		int index = 0;
		for ( Integer material : materiais ) {
			resultado[index] = material;
			index++;
		}
		return resultado;
	}


	/**
	 * Runs the same flow as `imprimir` with the same arguments and passes null for the lab bean.
	 */
	@Override
	public RetornoImpressaoEtiquetas imprimirPadrao(boolean isColetaWeb, ImpressaoVO dados, Statement st,
			int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface, String filialPadrao,
			int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras,
			String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca,
			Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar,
			int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica ) throws ImpressaoException {
		return imprimir( isColetaWeb, dados, st, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparGuiasInterface, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, tuboPrimario, utilizarCapacidadeTuboPrimario, impressoras, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, casasPrecoExame, arredondamentoPrecoExame, stEstorno, isApoioWeb, isImpressaoAutomatica, null);
	}

}
