/*
 * Prints lab labels for a request's exams through external lab protocols, trying three sources in
 * order: the lab configured on the request's convenio, then the lab configured on the filial, then
 * a protocol looked up for each exam. The public imprimir drives this chain. Each stage clones the
 * ImpressaoVO, filters its exams through ValidadorExameLabExterno and passes them to the
 * ImpressaoExame that ImpressaoExameLabExterno.criar builds for the protocol. getExamesRemover
 * turns the exam/material pairs reported by a printer back into the request's exam entries. The
 * instance flag naoImprimiuLabExterno and the protocoloFilial loaded by the constructor decide
 * which later stages run.
 */
package evtevex.laboratorio.util.impressao.exame.externo;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ImpressaoExame;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.exame.LabExternoService;

import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/**
 * Contem os métodos que irao seguir o fluxo de impressao de laboratorio externo.
 */
public class ImpressaoExameLabExternoService {

    /**
     * Filters exams for every stage and, in the per-exam stage, finds the protocol for each exam.
     */
    private final ValidadorExameLabExterno validador;
    /**
     * Protocol code of the filial's external lab, loaded once at construction; imprimir with a
     * Protocolo skips any protocol whose code equals it ignoring case.
     */
    private final String protocoloFilial;

    /**
     * Set by labExternoNullo and listaVazia when a lab bean was found but no exams were printed,
     * and read by the public imprimir to stop the fallback stages. Nothing here resets it, so once
     * set it also stops the fallbacks on later calls to the same instance.
     */
    private boolean naoImprimiuLabExterno = false;
    /**
     * ImpressaoException messages containing this text are swallowed by the printing stages
     * instead of rethrown, so that stage counts as having printed nothing.
     */
    private static final String PROTOCOLO_NAO_ENCONTRADO = "Protocolo não encontrado.";

    /**
     * Takes the filial and statement from the shared Variaveis and Conexao; the protocol query
     * runs here, so a SQL failure makes construction throw ImpressaoException.
     */
    public ImpressaoExameLabExternoService() throws ImpressaoException {
    	validador = new ValidadorExameLabExterno();
        protocoloFilial = carregarProtocoloLabExternoFilial(Variaveis.filialPadrao, Conexao.getStatement());
    }

        /**
         * Same as the default constructor but with the filial and statement supplied. filialPadrao
         * must parse as an Integer, or Integer.valueOf throws NumberFormatException, which is not
         * wrapped.
         */
        public ImpressaoExameLabExternoService(String filialPadrao,Statement st)throws ImpressaoException {
    	validador = new ValidadorExameLabExterno();
        protocoloFilial = carregarProtocoloLabExternoFilial(filialPadrao, st);
    }

   
   /**
    * Runs the convenio stage and moves on to the filial stage, and then to the per-exam stage,
    * only while the flag is unset and no request exams have been matched as printed. It returns
    * the last stage's retorno with its exam list replaced by everything printed.
    */
   public RetornoImpressaoEtiquetas imprimir(boolean isColetaWeb, ImpressaoVO dados, boolean agruparGuiasInterface, Statement st, String filialPadrao, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, boolean tuboPrimario,
			boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar,
			int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica) throws ImpressaoException {
    	// Collects matched request entries across stages; each return path writes it into retorno
    	// so the caller sees the result of every stage that ran.
    	List<ExameRequisicaoVO> impressos = new ArrayList<>();
        RetornoImpressaoEtiquetas retorno = imprimirConfiguracaoConvenio(isColetaWeb, dados, agruparGuiasInterface, st, filialPadrao, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial,
				imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, tuboPrimario, utilizarCapacidadeTuboPrimario, impressoras, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, tipoEtiquetaSoroteca,
				arquivar, anular, mapInfoComplementar, casasPrecoExame, arredondamentoPrecoExame, stEstorno, isApoioWeb, isImpressaoAutomatica);
    	// The convenio stage reports ExameMaterial pairs; this keeps only the entries of the
    	// request list that match one of them.
    	retorno = getExamesRemover(dados.getListaExameRequisicaoVO(), retorno.getExames(), retorno);
    	impressos.addAll(retorno.getExamesRequisicao());
        // The filial stage runs only if the convenio stage found no lab bean, or found one,
        // printed, and none of the printed pairs matched an entry of the request list. A found
        // bean that printed nothing sets the flag and skips this stage.
        if (!naoImprimiuLabExterno && impressos.isEmpty()) {
            retorno = imprimirConfiguracaoFilial(isColetaWeb, dados, agruparGuiasInterface, st, filialPadrao, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial,
    				imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, tuboPrimario, utilizarCapacidadeTuboPrimario, impressoras, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, tipoEtiquetaSoroteca,
    				arquivar, anular, mapInfoComplementar, casasPrecoExame, arredondamentoPrecoExame, stEstorno, isApoioWeb, isImpressaoAutomatica);
            retorno = getExamesRemover(dados.getListaExameRequisicaoVO(), retorno.getExames(), retorno);
            impressos.addAll(retorno.getExamesRequisicao());
            if (!naoImprimiuLabExterno && impressos.isEmpty()) {
            	// The per-exam stage needs exams left on dados; with none, retorno from the filial
            	// stage is returned as is.
            	if(dados.possuiExames()) {
            		retorno = imprimirExamesLabPadrao(isColetaWeb, dados, filialPadrao, st, agruparGuiasInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial,
            				imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, tuboPrimario, utilizarCapacidadeTuboPrimario, impressoras, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, tipoEtiquetaSoroteca,
            				arquivar, anular, mapInfoComplementar, casasPrecoExame, arredondamentoPrecoExame, stEstorno, isApoioWeb, isImpressaoAutomatica);
            		impressos.addAll(retorno.getExamesRequisicao());
            		// Unlike the earlier stages, this removes the printed entries from the
            		// caller's ImpressaoVO itself.
            		dados.removerExameRequisicaoVO(impressos);
            	}
                retorno.setExamesRequisicao(impressos);
				return retorno;
            }

            // Reached when the filial stage set the flag or matched printed exams.
            retorno.setExamesRequisicao(impressos);
            return retorno;
        }

        // Reached when the convenio stage set the flag or matched printed exams.
        retorno.setExamesRequisicao(impressos);
        return retorno;
    }
   
   /**
    * Este método é usado para pegar todos os exames que serão iterados para buscar o respectivo labExterno.
    */
    private RetornoImpressaoEtiquetas imprimirExamesLabPadrao(boolean isColetaWeb, ImpressaoVO dados, String filialPadrao, Statement st, boolean agruparGuiasInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin,
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras,
			String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno,
                boolean isApoioWeb, boolean isImpressaoAutomatica) throws ImpressaoException {

        // Replaced by each protocol's result. Labels and messages are merged into the two maps
        // below and then written back onto the last retorno.
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        Map<String, List<byte[]>> etiquetasLaboratorio = new HashMap<>(); 
        Map<String, String> mensagensLabExterno = new HashMap<>(); 
    	// Empty copy of the request that accumulates the exams printed by every protocol tried;
    	// its list becomes the returned examesRequisicao.
    	ImpressaoVO dadosImpressos = dados.clone().removerTodosOsExames();
		if(dados.possuiExames()) {
			try {
				List<Protocolo> protocolos = new ArrayList<>();
				for (ExameRequisicaoVO exame : dados.getListaExameRequisicaoVO()) {
	            	// A protocol found through a lot already sent for the exam takes precedence
	            	// over the exam's default protocol.
	            	Protocolo prot = validador.pesquisarProtocoloLabExternoPorLoteEnviado(exame, st);
	            	if(prot == null) {
	            		prot = validador.pesquisarProtocoloLabExternoPadraoPorExame(exame, st);
	            	}
	            	
	            	// Null, Evtevex and protocols already tried are skipped, so each protocol prints
	            	// at most once even when several exams map to it. E.g. exams A and C on P1 and
	            	// B on P2: P1 runs at A with the whole request and its filter picks A and C. C
	            	// then finds P1 already tried, and B runs P2.
	            	if (prot != null && !prot.equals(Protocolo.Evtevex) && !protocolos.contains(prot)) {
	        			// Each protocol gets the full request minus exams already printed by
	        			// earlier protocols, so an exam is never sent twice. E.g. if P1 printed A
	        			// and C, P2 receives only B.
	        			ImpressaoVO dadosImp = dados.clone().removerExameRequisicaoVO(dadosImpressos);
	    				retorno = imprimir(isColetaWeb, dadosImp, prot, st, agruparGuiasInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial,
	                            imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, tuboPrimario, utilizarCapacidadeTuboPrimario, impressoras, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, tipoEtiquetaSoroteca,
	                            arquivar, anular, mapInfoComplementar, casasPrecoExame, arredondamentoPrecoExame, stEstorno, isApoioWeb, isImpressaoAutomatica);
	    				// Labels are keyed; a later protocol returning an existing key overwrites
	    				// the earlier list.
	    				if (retorno.getEtiquetasLabExterno() != null && !retorno.getEtiquetasLabExterno().isEmpty()) {
	    					for (Map.Entry<String, List<byte[]>> etiquetasLab : retorno.getEtiquetasLabExterno().entrySet()) {
	    						etiquetasLaboratorio.put(etiquetasLab.getKey(), etiquetasLab.getValue());
	     					}
	    				}
	    				List<ExameRequisicaoVO> exameImpressos = retorno.getExamesRequisicao();
	    				// A null exam list from the printer adds nothing instead of failing.
	    				dadosImpressos.adicionarExames(exameImpressos == null ? new ArrayList<>() : exameImpressos);
	    			}
	            	// Null and Evtevex are recorded too, so later exams that resolve to them skip
	            	// straight past the print branch.
	            	if (!protocolos.contains(prot)) {
	            		protocolos.add(prot);
	            	}
	            	// When this exam did not trigger a print, retorno is still the previous
	            	// protocol's result, and putAll merges the same entries again with no change.
	            	if (retorno.getMensagensRetornoLabExterno() != null) {
	            		mensagensLabExterno.putAll(retorno.getMensagensRetornoLabExterno());
	            	}
	    		}	    			
	            retorno.setMensagensRetornoLabExterno(mensagensLabExterno);
    			retorno.setEtiquetasLabExterno(etiquetasLaboratorio);
	    	}catch (ImpressaoException e) {
	    		if(!e.getMessage().contains(PROTOCOLO_NAO_ENCONTRADO)) {
	    			throw e;
	    		}
	    	}
        }
        
		retorno.setExamesRequisicao(dadosImpressos.getListaExameRequisicaoVO());
		return retorno;
    }

   /**
    * Prints one protocol's exams from dados unless the protocol is the filial's own or there are
    * no exams. It returns an empty retorno when skipped or when filtering leaves nothing.
    */
   private RetornoImpressaoEtiquetas imprimir(boolean isColetaWeb, ImpressaoVO dados, Protocolo protocolo, Statement st, boolean agruparGuiasInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao, String tamanhoNomeImpressora,
			String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica)
			throws ImpressaoException {
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();

        if (!protocoloEstaConfiguradoNaFilial(protocolo) && dados.possuiExames()) {
            ImpressaoVO dadosParaImprimir = dados.clone();
            // Works on a clone so the filtering below does not alter the caller's list, which
            // imprimirExamesLabPadrao reuses for the next protocol.
            List<ExameRequisicaoVO> examesFiltradosPadrao = validador.filtrarPadrao(dadosParaImprimir,  protocolo, st, agruparGuiasInterface, isColetaWeb);
            // Narrows to exams with a lot when the default filter dropped any. If that yields
            // none, the default-filtered list is printed instead.
            List<ExameRequisicaoVO> examesFiltrados = pesquiscaExamesComLote(protocolo, dadosParaImprimir, examesFiltradosPadrao, st, agruparGuiasInterface, isColetaWeb);   
            if (examesFiltrados.isEmpty()) {
            	examesFiltrados = examesFiltradosPadrao;
            }
            dadosParaImprimir.setListExameRequisicaoVo(examesFiltrados);
            // The default-filtered list is kept separately as the full set, which DBV2 matches
            // against below.
            dadosParaImprimir.setTodosExames(examesFiltradosPadrao);

            if(dadosParaImprimir.possuiExames()) {
	            ImpressaoExame impressaoLabExterno = ImpressaoExameLabExterno.criar(protocolo);
	            retorno = impressaoLabExterno.imprimirPadrao(isColetaWeb, dadosParaImprimir, st, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparGuiasInterface, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial,
	                    imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, tuboPrimario, utilizarCapacidadeTuboPrimario, impressoras, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, tipoEtiquetaSoroteca,
	                    arquivar, anular, mapInfoComplementar, casasPrecoExame, arredondamentoPrecoExame, stEstorno, isApoioWeb, isImpressaoAutomatica);
	            List<ExameMaterial> examesEnviados = retorno.getExames();
	            // For DBV2, printed pairs are matched against every default-filtered exam; for
	            // other protocols, only against the list actually sent to print.
	            List<ExameRequisicaoVO> listaExameRequisicaoVO = protocolo.equals(Protocolo.DBV2) ? dadosParaImprimir.getListaTodosExames() : dadosParaImprimir.getListaExameRequisicaoVO();
	            return getExamesRemover(listaExameRequisicaoVO, examesEnviados, retorno);
	        }
        }

        return retorno;
    }

    private boolean protocoloEstaConfiguradoNaFilial(Protocolo protocolo) {
        // Compares the codes ignoring case. E.g. a filial protocol "dbv2" matches a protocol whose
        // code is "DBV2".
        return protocolo.getCodigo().equalsIgnoreCase(protocoloFilial);
    }
    
    /**
     * Keeps each entry of exames whose exam code equals some pair's exam code ignoring case and
     * whose material code equals that pair's material code exactly. It stores the result in
     * retorno and returns that same object. E.g. entries GLI/SORO and HEM/SANGUE against the pair
     * gli/SORO give [GLI/SORO].
     */
    private RetornoImpressaoEtiquetas getExamesRemover(List<ExameRequisicaoVO> exames, List<ExameMaterial> examesMaterial, RetornoImpressaoEtiquetas retorno) {
    	List<ExameRequisicaoVO> remover = new ArrayList<>();
    	remover = exames.stream().filter(exame -> examesMaterial.stream().anyMatch(exrMaterial -> (exame.getExame().getCodigo().equalsIgnoreCase(exrMaterial.getCodigoExame()) && exame.getMaterial().getCodigo().equals(exrMaterial.getCodigoMaterial()) ))).collect(Collectors.toList());
		retorno.setExamesRequisicao(remover);
    	return retorno;
    	
    }

    /**
     * Prints the exams the validator accepts for the lab tied to the request's convenio. It
     * returns a retorno whose exames holds the printed pairs, empty when no lab is found or
     * nothing is printed.
     */
    private RetornoImpressaoEtiquetas imprimirConfiguracaoConvenio(boolean isColetaWeb,
                                                                   ImpressaoVO dados,
                                                                   boolean agruparGuiasInterface,
                                                                   Statement st,
                                                                   String filialPadrao,
                                                                   int digitosTuboFilial,
                                                                   int digitosTuboRequisicao,
                                                                   int digitosTuboTubo,
                                                                   int agruparInterface,
                                                                   Statement stEtq,
                                                                   Statement stEtq2,
                                                                   Statement stEtq3,
                                                                   String variaveisLogin,
                                                                   String imprimirEtiquetaTriagemSemMaterial,
                                                                   boolean imprimirEtiquetaColetaSemMaterial,
                                                                   boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
                                                                   boolean agruparEtqPorQtde,
                                                                   String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
                                                                   ImpressorasLabExterno impressoras, String tipoIntegracao,
                                                                   String tamanhoNomeImpressora, String[] impressorasLocais,
                                                                   String tipoEtiquetaSoroteca,
                                                                   Callable<Boolean> arquivar,
                                                                   Callable<Boolean> anular,
                                                                   Map<String, List<InfoComplementar>> mapInfoComplementar,
                                                                   int casasPrecoExame,
                                                                   RoundingMode arredondamentoPrecoExame,
                                                                   Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica) throws ImpressaoException {
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        List<ExameMaterial> impressos = new ArrayList<>();

        LabExternoBean labExterno = carregarBeanLabExternoConvenio(dados, st, agruparGuiasInterface, filialPadrao);
        
        if (dados.possuiExames() && labExterno != null) {       	
        	ImpressaoVO imprimir = dados.clone();
        	// Only the clone's list is replaced; the caller's dados keeps all its exams for the
        	// later stages.
        	imprimir.setListExameRequisicaoVo(validador.filtrar(imprimir, labExterno, agruparGuiasInterface, st, filialPadrao, isColetaWeb));
        	if(imprimir.possuiExames()) {
	            try {
	                ImpressaoExame impressao = ImpressaoExameLabExterno.criar(Protocolo.getProtocolo(labExterno.getProtocolo()));
	
	                retorno = impressao.imprimir(isColetaWeb, 
	                							imprimir, 
	                							st, 
	                							digitosTuboFilial, 
	                							digitosTuboRequisicao, 
	                							digitosTuboTubo, 
	                							agruparGuiasInterface, 
	                							filialPadrao, 
	                							agruparInterface, 
	                							stEtq, 
	                							stEtq2, 
	                							stEtq3, 
	                							variaveisLogin, 
	                							imprimirEtiquetaTriagemSemMaterial,
	                							imprimirEtiquetaColetaSemMaterial, 
	                							imprimirEtiquetaColetaSelecionadaSemMaterial, 
	                							agruparEtqPorQtde, 
	                							tipoExportacaoInterface, 
	                							tuboPrimario, 
	                							utilizarCapacidadeTuboPrimario, 
	                							impressoras, 
	                							tipoIntegracao, 
	                							tamanhoNomeImpressora, 
	                							impressorasLocais, 
	                							tipoEtiquetaSoroteca, 
	                							arquivar, 
	                							anular, 
	                							mapInfoComplementar, 
	                							casasPrecoExame, 
	                							arredondamentoPrecoExame, 
												stEstorno, isApoioWeb, 
	                                            isImpressaoAutomatica, 
	                                            labExterno);
	                // The printed pairs decide the flag: if none came back, the stages after this
	                // one are skipped.
	                impressos = retorno.getExames();
	            }catch (ImpressaoException e) {
	            	if(!e.getMessage().contains(PROTOCOLO_NAO_ENCONTRADO)) {
	            		throw e;
	            	}
		        }
	
	            // Here labExterno is non-null, so both calls set the flag when nothing was
	            // printed.
	            labExternoNullo(impressos, labExterno);
	            listaVazia(impressos);
	        }
        }
        // Also covers the paths where the filter left no exams or dados had none: a found bean
        // with nothing printed still sets the flag.
        labExternoNullo(impressos, labExterno);
        // Overwrites the printer's exames with impressos, which stays empty when the
        // protocol-not-found exception was swallowed.
        retorno.setExames(impressos);
        return retorno;
    }

    /**
     * Same flow as imprimirConfiguracaoConvenio, but the lab comes from the filial's
     * configuration.
     */
    private RetornoImpressaoEtiquetas imprimirConfiguracaoFilial(boolean isColetaWeb, ImpressaoVO dados, boolean agruparGuiasInterface, Statement st, String filialPadrao, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin,
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras,
			String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica)
			throws ImpressaoException {
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        List<ExameMaterial> impressos = new ArrayList<>();

        // Returns null when no bean matches the filial and lab code, in which case this stage
        // prints nothing and leaves the flag as it is.
        LabExternoBean labExterno = carregarBeanLabExternoFilial(dados, st, filialPadrao);

        if (dados.possuiExames() && labExterno != null) {
        	ImpressaoVO imprimir = dados.clone();
        	imprimir.setListExameRequisicaoVo(validador.filtrar(imprimir, labExterno, agruparGuiasInterface, st, filialPadrao, isColetaWeb));
        	if(imprimir.possuiExames()) {
	            try {
	                ImpressaoExame impressao = ImpressaoExameLabExterno.criar(Protocolo.getProtocolo(labExterno.getProtocolo()));
	
	                retorno = impressao.imprimir(isColetaWeb, imprimir, st, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparGuiasInterface, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial,
	                        imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, tuboPrimario, utilizarCapacidadeTuboPrimario, impressoras, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, tipoEtiquetaSoroteca,
	                        arquivar, anular, mapInfoComplementar, casasPrecoExame, arredondamentoPrecoExame, stEstorno, isApoioWeb, isImpressaoAutomatica, labExterno);
	                impressos = retorno.getExames();
	            }catch (ImpressaoException e) {
	            	if(!e.getMessage().contains(PROTOCOLO_NAO_ENCONTRADO)) {
	            		throw e;
	            	}
		        }

	            labExternoNullo(impressos, labExterno);
	            listaVazia(impressos);
        	}
        }

        labExternoNullo(impressos, labExterno);
        retorno.setExames(impressos);
        return retorno;
    }

    /**
     * Carrega o bean do laboratorio externo a partir do convenio da requisicao.
     *
     *
     * @param dados  the dados
     * @param st  the statement
     * @param agruparGuiasInterface se o parametro estiver habilitado, o sistema ira buscar o
     *                              codigo do laboratorio externo pela requisicao pai
     * @return <code>LabExternoBean</code>
     * @throws ImpressaoException the impressao exception
     */
    private LabExternoBean carregarBeanLabExternoConvenio(ImpressaoVO dados, Statement st, boolean agruparGuiasInterface, String filialPadrao) throws ImpressaoException {
        // Any failure in the lookups, including unboxing a null code, is rethrown as
        // ImpressaoException with the cause attached.
        try {
            ConvenioService service = new ConvenioService();

            Integer codigoConvenio = service.retornaConvenioRequisicao(dados.filial, dados.requisicaoPrincipal, st);
            Integer codigoLabExterno = service.getCodigoLabExterno(dados.filial, codigoConvenio, st);
            // A lab code of 0 means the convenio has no external lab, and the convenio stage is
            // passed over without setting the flag.
            if (codigoLabExterno == 0) {
                return null;
            }

            boolean agruparMultiguia = new LabExternoService().isAgruparMultiguia(dados.filial, codigoLabExterno, st);
            // When grouping applies, the parent request's convenio decides the lab; its lab code
            // is looked up again only when that convenio differs from the main request's.
            if (agruparMultiguia || agruparGuiasInterface) {
                Integer codConvAux = new Integer(codigoConvenio.toString());
                codigoConvenio = service.retornaConvenioRequisicao(dados.filial, dados.getRequisicaoPai(), st);
                if (!codConvAux.equals(codigoConvenio)) {
                    codigoLabExterno = service.getCodigoLabExterno(dados.filial, codigoConvenio, st);
                }
            }

            // Both values are numbers taken from the request and the services, concatenated into
            // the filter that loadBean receives.
            StringBuilder where = new StringBuilder("where");
            where.append(" fil_codigo = ").append(dados.filial);
            where.append(" and lae_codigo = ").append(codigoLabExterno);

            Set<LabExternoBean> bean = new LabExternoService().loadBean(where.toString(), st);
            Iterator<LabExternoBean> iterator = bean.iterator();

            // Only the first bean the set's iterator yields is used; an empty set gives null.
            if (iterator.hasNext()) {
                return iterator.next();
            }

            return null;
        } catch (Exception e) {
            throw new ImpressaoException("Uma situação inesperada ocorreu ao carregar o Laboratório Externo configurado para o convênio.", e);
        }
    }

    /**
     * Carrega o bean do laboratorio externo a partir da filial informada nos dados.
     *
     * @param dados  the dados
     * @param st  the statement
     * @return <code>LabExternoBean</code>
     * @throws ImpressaoException the impressao exception
     */
    private LabExternoBean carregarBeanLabExternoFilial(ImpressaoVO dados, Statement st, String filialPadrao) throws ImpressaoException {
        // Any failure, SQL or otherwise, is rethrown as ImpressaoException with the cause
        // attached.
        try {
            // Unlike the convenio lookup, there is no check for code 0 here; the query simply runs
            // with whatever code is returned.
            Integer codigoLabExterno = new FilialService().getCodigoLabExterno(dados.filial, st);
            StringBuilder where = new StringBuilder("where");
            where.append(" fil_codigo = ").append(dados.filial);
            where.append(" and lae_codigo = ").append(codigoLabExterno);

            Set<LabExternoBean> beans = new LabExternoService().loadBean(where.toString(), st);
            Iterator<LabExternoBean> iterator = beans.iterator();

            // First bean the iterator yields, or null when the set is empty.
            if (iterator.hasNext()) {
            	return iterator.next();
            }
            
        } catch (Exception e) {
            throw new ImpressaoException("Uma situação inesperada ocorreu ao carregar o Laboratório Externo configurado na filial.", e);
        }

        return null;
    }
    
    private String carregarProtocoloLabExternoFilial(String filialPadrao, Statement st) throws ImpressaoException {
    	// The filial code must be numeric; the lookup uses it as an Integer.
    	Integer filial = Integer.valueOf(filialPadrao);
    	String protocolo= "";
    	try {
    		
    		protocolo= new FilialService().getProtocoloLabExterno(filial, st);
    			
    	} catch (SQLException e) {
    		// Only SQLException is wrapped; the original message is appended after a line break.
    		throw new ImpressaoException("Não foi possivel buscar protocolo\n" + e.getMessage(), e);
    	}

    	return protocolo;
    }

    private void labExternoNullo(List<ExameMaterial> impressos, LabExternoBean labExterno) {
        // The flag is set only when a lab was configured; a null bean leaves it untouched so the
        // next stage can still run.
        if (labExterno != null && impressos.isEmpty()) {
            naoImprimiuLabExterno = true;
        }
    }

    private void listaVazia(List<ExameMaterial> impressos) {
        // Sets the flag on an empty list whatever the lab; it is called only where a bean was
        // found.
        if (impressos.isEmpty()) {
            naoImprimiuLabExterno = true;
        }
    }
    
    /**
     * Re-filters with a LabExternoBean that carries only the protocol code, so the lot-based
     * filter works without a configured lab. This runs only when the default filter kept a
     * different count than getExames. E.g. with 3 exams and 2 kept, the lot filter decides; with 3
     * of 3 kept, the list is returned unchanged.
     */
    private List<ExameRequisicaoVO> pesquiscaExamesComLote(Protocolo protocolo, ImpressaoVO dadosParaImprimir, List<ExameRequisicaoVO> examesFiltrados, Statement st, boolean agruparGuiasInterface, boolean isColetaWeb) throws ImpressaoException {
    	if (examesFiltrados.size() != dadosParaImprimir.getExames().size()) {
    		LabExternoBean labExterno = new LabExternoBean();
			labExterno.setProtocolo(protocolo.getCodigo());
		    examesFiltrados = validador.filtrarExamesComLote(dadosParaImprimir,labExterno, st, agruparGuiasInterface, isColetaWeb);
        }
    	
    	return examesFiltrados;
    }

}
