package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoExameLabExternoService;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoVO;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.impressao.sql.ValorIn;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Prints collection or triage labels for a requisition. Exams handled by the external lab go
 * first, and the rest go through the local layout.
 */
public class ImprimirEtiquetasColetaTriagem {

	public RetornoImpressaoEtiquetas imprimir ( boolean isColetaWeb,
								   				String filial,
								   				String codigoRequisicao,
								   				String[] exames,
								   				int[] materiais,
								   				boolean reimprimir,
												String usuario,
								   				int tipoEtiqueta,
								   				boolean mostrarMensagem,
								   				boolean naoEnviaParaImpressora,
								   				boolean impressaoAutomaticaColetaSelecionada,
								   				boolean isAgendamento,
								   				String impressoraEtqColeta,
								   				String impressoraEtqTriagem,
												int agruparInterface,
												boolean agruparGuiasInterface,
												Statement st,
												Statement st1,
												Statement st2,
												Statement stAuxiliarMulti,
												String filialPadrao,
								   				String parametroImprimirEtqTriagemSemMaterial,
								   				boolean parametroImprimirEtqColetaSemMaterial,
								   				boolean parametroImprimirEtqColetaSelecionadaSemMaterial,
												boolean agruparEtiquetaPorQtde,
												int digitosTuboFilial,
												int digitosTuboRequisicao,
												int digitosTuboTubo,
												String tipoExportacaoInterface,
												int layout,
												
												String tamanhoNomeImpressora,
												String impressoras[],
												String cabecalhoEtiquetaEstacao,
												int exportacaoInterfaceInt,
												boolean verificarCapacidadeTuboPrimario,
												boolean apagarCapacidadeTuboPrimario,
												ImpressorasLabExterno impressorasLocaisLabExt,
												String tipoIntegracao,
												String tipoEtiquetaSoroteca,
												Callable<Boolean> arquivar,
												Callable<Boolean> anular,
												Map<String,List<InfoComplementar>> infoComplementarSistemaFilial,
												int qtdCasasExameInfoComplementar,
												RoundingMode qtdArredondamentoExameInfoComplementar,
												Statement stailiarEstorno,
												boolean isApoioWeb,
												boolean isImpressaoAutomatica
			) throws Exception {
		// Both callbacks are required. Without them nothing is printed or updated, and the caller
		// gets null instead of a result.
		if(arquivar==null||anular==null){
			return null;
		}
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		boolean bloqueiaEtiquetaEvtevex = false;
		// With the leading zeros stripped, this form feeds the label data and the timestamp
		// updates. Only the external-lab lookup uses the raw code.
		String requisicao 	= StringUtil.removeZerosEsquerda(codigoRequisicao);
		String impressora 	= isEtiquetaColeta(tipoEtiqueta)?impressoraEtqColeta:impressoraEtqTriagem;
		ListaExameMaterial<ExameMaterial> listaExamesNaoImprimir = new ListaExameMaterial<ExameMaterial>();
		int auxEtiqueta = agruparInterface;

		// This decides whether the external-lab pass runs. It runs when agruparInterface already
		// equals tipoEtiqueta, when it is 0 for a collection label, or when it is 1 and
		// tipoEtiqueta is 2 or 4. Example: agruparInterface 1 with tipoEtiqueta 2 becomes 2 and
		// the pass runs, while 1 with a collection label does not.
		if((auxEtiqueta==0 &&isEtiquetaColeta(tipoEtiqueta))
				|| (auxEtiqueta==1&&
				(tipoEtiqueta==2||tipoEtiqueta==4))){
			auxEtiqueta = tipoEtiqueta;
		}

		if(auxEtiqueta == tipoEtiqueta){
				List<ExameRequisicaoVO> exameRequisicoes = buscarExameRequisicoes( filial,
							                                                       codigoRequisicao,
							                                                       exames,
							                                                       materiais,
							                                                       st,
							                                                       agruparGuiasInterface,
							                                                       filialPadrao,
							                                                       isColetaWeb
				);

				// This uses the raw code, not the zero-stripped one. Integer.valueOf accepts
				// leading zeros, so "000123" gives 123, and a non-numeric code throws
				// NumberFormatException.
				Integer requisicaoPrincipal = Integer.valueOf(codigoRequisicao);
				ImpressaoVO dados = new ImpressaoVO(requisicaoPrincipal, exameRequisicoes, impressora, tipoEtiqueta,isAgendamento,reimprimir);
				retorno = imprimirEtiquetasLaboratorioExterno(isColetaWeb,
						                                      dados,
						                                      filialPadrao,
						                                      st,
						                                      agruparGuiasInterface,
						                                      digitosTuboFilial,
						                                      digitosTuboRequisicao,
						                                      digitosTuboTubo,
						                                      agruparInterface,
						                                      st1,
						                                      st2,
						                                      stAuxiliarMulti,
						                                      usuario,
						                                      parametroImprimirEtqTriagemSemMaterial,
						                                      parametroImprimirEtqColetaSemMaterial,
						                                      parametroImprimirEtqColetaSelecionadaSemMaterial,
						                                      agruparEtiquetaPorQtde,
						                                      tipoExportacaoInterface,
						                                      verificarCapacidadeTuboPrimario,
						                                      apagarCapacidadeTuboPrimario,
						                                      impressorasLocaisLabExt,tipoIntegracao,
															  tamanhoNomeImpressora,impressoras,
															  tipoEtiquetaSoroteca,
															  arquivar,
															  anular,
															  infoComplementarSistemaFilial,
															  qtdCasasExameInfoComplementar,
															  qtdArredondamentoExameInfoComplementar,
															  stailiarEstorno,
															  isApoioWeb,
															  isImpressaoAutomatica);
				// Exams already printed by the external lab become the exclusion list for
				// geraModeloDados, so they are not printed a second time below. When the
				// external-lab pass is skipped, this list stays empty.
				listaExamesNaoImprimir = retorno.getExamesMaterial();
				atualizaEtiquetaExameApoio( isColetaWeb,
										    filial, 
										    usuario, 
										    tipoEtiqueta,
										    requisicao,
										    listaExamesNaoImprimir, 
										    st,
										    agruparGuiasInterface, 
											arquivar
				 );
		}

		String[] camposEtiqueta; 
		// tipoEtiqueta 2 and 4 use the triage fields. Any other value uses the collection fields.
		camposEtiqueta =  tipoEtiqueta ==4
						||tipoEtiqueta ==2
				?Impressao.CAMPOS_ETQ_TRIAGEM:Impressao.CAMPOS_ETQ_COLETA; 
		// Apoio web replaces both the triage and the collection field sets.
		camposEtiqueta = isApoioWeb ? Impressao.CAMPOS_ETQ_APOIO : camposEtiqueta;

		try {
			String perguntas = getPerguntasFilial(filialPadrao, st);
			if(!Funcoes.textoVazio(perguntas)){
				// Pegando Questoes da Filial
				String[] camposPergunta = DialogoConfigurador.getCamposResultado(perguntas);
				camposEtiqueta = ArraysUtil.concatenar(camposEtiqueta, camposPergunta);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, "Não foi possivel interpretar as perguntas da filial", e.getStackTrace());
		}

		ModeloGridTable modeloDados = geraModeloDados(isColetaWeb,
													  filial,
													  requisicao,
													  exames,
													  materiais,
													  reimprimir,
													  camposEtiqueta,
													  "R",
													  st,
													  st1, 
													  st2,
													  usuario,
													  tipoEtiqueta,
													  true,
													  listaExamesNaoImprimir,
													  null,
													  agruparGuiasInterface,
													  parametroImprimirEtqTriagemSemMaterial,
													  parametroImprimirEtqColetaSemMaterial,
													  parametroImprimirEtqColetaSelecionadaSemMaterial,
													  agruparEtiquetaPorQtde,
													  tipoExportacaoInterface,
													  agruparInterface,
													  digitosTuboFilial,
													  digitosTuboRequisicao,
													  digitosTuboTubo,
													  verificarCapacidadeTuboPrimario,
													  apagarCapacidadeTuboPrimario,
													  isImpressaoAutomatica);
		String layEtq = isEtiquetaColeta(tipoEtiqueta)?"lay_etqcol":"lay_etqtri";
		String layTipo = isEtiquetaColeta(tipoEtiqueta)?"lay_tipoetqcol":"lay_tipoetqtri";
		layEtq = isApoioWeb?"lay_etqapoio":layEtq;
		layTipo = isApoioWeb?"lay_tipoetqapoio":layTipo;

		// Apoio web ends here with the external-lab result. Only the other paths go on to the
		// local print.
		if(isApoioWeb){
			return retorno;
		}

		return imprimirEtiquetasEvtevex(isColetaWeb,
									  filial,
									  tipoEtiqueta,
									  mostrarMensagem,
									  naoEnviaParaImpressora,
									  bloqueiaEtiquetaEvtevex,
									  requisicao,
									  impressora,
									  listaExamesNaoImprimir,
									  modeloDados,
									  layEtq,
									  layTipo,
									  st,
									  st1,
									  layout, 
									  tamanhoNomeImpressora, 
									  impressoras,
									  cabecalhoEtiquetaEstacao,
									  agruparGuiasInterface,
									  exportacaoInterfaceInt,
									  tipoExportacaoInterface,
									  agruparInterface,
									  retorno,
									  arquivar,anular,
									  qtdCasasExameInfoComplementar,
									  qtdArredondamentoExameInfoComplementar
		);
	}



	private static List<ExameRequisicaoVO> removerExames(List<ExameRequisicaoVO> exameRequisicoes,
	                                                     ListaExameMaterial<ExameMaterial> listaExamesNaoImprimir) {
		
		boolean adicionaExameReq;
		List<ExameRequisicaoVO> resultado = new ArrayList<ExameRequisicaoVO>();
		// This keeps the order of exameRequisicoes. An entry is dropped when both its exam code
		// (compared case-insensitively) and its material code match an entry in the exclusion
		// list.
		for(ExameRequisicaoVO exameReq : exameRequisicoes){
			adicionaExameReq = true;
			for(ExameMaterial exaMaterial : listaExamesNaoImprimir){
				if(exameReq.getExame().getCodigo().equalsIgnoreCase(exaMaterial.getCodigoExame()) && 
				        exameReq.getMaterial().getCodigo() == exaMaterial.getCodigoMaterial()){
					adicionaExameReq = false;
					break;
				}
			}
			if(adicionaExameReq){
				resultado.add(exameReq);
			}
			
		}
		return resultado;
	}
	
	
	private static RetornoImpressaoEtiquetas imprimirEtiquetasLaboratorioExterno(boolean isColetaWeb,
	                                         ImpressaoVO dados,
	                                         String filialPadrao,
	                                         Statement st,
	                                         boolean agruparGuiasInterface,
	                                         int digitosTuboFilial,
	                                         int digitosTuboRequisicao,
	                                         int digitosTuboTubo,
	                                         int agruparInterface,
	                                         Statement stAuxiliar,
	                                         Statement stAuxiliarImp,
	                                         Statement stAuxiliarMulti,
	                                         String usuario,
	                                         String imprimirEtiquetaTriagemSemMaterial,
	                                         boolean imprimirEtiquetaColetaSemMaterial,
	                                         boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
	                                         boolean agruparEtiquetaPorQtde,
	                                         String tipoExportacaoInterface,
	                                         boolean verificarCapacidadeTuboPrimario,
	                                         boolean apagarCapacidadeTuboPrimario,
											 ImpressorasLabExterno impressoras,
											 String tipoIntegracao,
											 String tamanhoNomeImpressora,
											 String impressorasLocais[],
											 String tipoEtiquetaSoroteca,
											 Callable<Boolean> arquivar,
											 Callable<Boolean> anular,
											 Map<String,List<InfoComplementar>> infoComplementarSistemaFilial,
											 int qtdCasasExameInfoComplementar,
											 RoundingMode  qtdArredondamentoExameInfoComplementar,
											 Statement stEstorno,
											 boolean isApoioWeb,
											 boolean isImpressaoAutomatica) throws SQLException{
		
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		
		try {
			ImpressaoExameLabExternoService impressao = new ImpressaoExameLabExternoService(filialPadrao, st);
			retorno = impressao.imprimir(isColetaWeb,
					                     dados,
					                     agruparGuiasInterface,
					                     st,
					                     filialPadrao,
					                     digitosTuboFilial,
					                     digitosTuboRequisicao,
					                     digitosTuboTubo,
					                     agruparInterface,
					                     stAuxiliar,
					                     stAuxiliarImp,
					                     stAuxiliarMulti,
					                     usuario,
					                     imprimirEtiquetaTriagemSemMaterial,
					                     imprimirEtiquetaColetaSemMaterial,
					                     imprimirEtiquetaColetaSelecionadaSemMaterial,
					                     agruparEtiquetaPorQtde,
					                     tipoExportacaoInterface,
					                     verificarCapacidadeTuboPrimario,
					                     apagarCapacidadeTuboPrimario,
										 impressoras,
										 tipoIntegracao,
										 tamanhoNomeImpressora,
										 impressorasLocais,
										 tipoEtiquetaSoroteca,
										 arquivar,
										 anular,
										 infoComplementarSistemaFilial,
										 qtdCasasExameInfoComplementar,
										 qtdArredondamentoExameInfoComplementar,
										 stEstorno,
										 isApoioWeb,
										 isImpressaoAutomatica
			                         );
		} catch (ImpressaoException e) {
			// A print failure surfaces as SQLException, with the ImpressaoException kept as the
			// cause.
			throw new SQLException(e);
		}

		// The exam/material list is rebuilt from the exam requisitions the service returned,
		// replacing whatever list the service set. It holds one entry per requisition exam, in
		// order.
		retorno.setExamesMaterial(criarListaExameMaterial(retorno.getExamesRequisicao()));

		return retorno;
	}



    private static List<ExameRequisicaoVO> buscarExameRequisicoes(String filial,
                                                                  String codigoRequisicao,
                                                                  String[] exames,
                                                                  int[] materiais,
                                                                  Statement st,
                                                                  boolean agruparInterface,
                                                                  String filialPadrao,
                                                                  boolean isColetaWeb) throws SQLException {
		Map<String, Object> chaves = new HashMap<String, Object>();
		Integer[] req = new Integer[1];
		req[0] = Integer.valueOf(codigoRequisicao);
		// The parameter named agruparInterface here receives agruparGuiasInterface. The query is
		// limited to this one requisition only when guide grouping is off and the requisition does
		// not group multiguides for the external lab. Otherwise every guide from
		// verificaMultiGuias is included.
		Integer[] multiguias = !agruparInterface && !DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filial, req) ? req :
		    RecepcaoUtil.verificaMultiGuias(st, filial, codigoRequisicao, true);
        chaves.put("fil_codigo", filial);
        // An empty guide array falls back to matching the single requisition code.
        if (multiguias.length > 0 ){
        	chaves.put("req_codigo", ValorIn.criar(multiguias));
        }else {
        	chaves.put("req_codigo", codigoRequisicao);
        }
		// A null or empty exam or material array adds no filter, so every exam or material of the
		// requisition is fetched.
		if (exames != null && exames.length > 0) {
			chaves.put("exa_codigo", ValorIn.criar(exames));
		}
		if (materiais != null && materiais.length > 0) {
			chaves.put("mco_codigo", ValorIn.criar(materiais));
		}
		try {
			List<ExameRequisicaoVO> examesRequisicao = new ExameRequisicaoService().getVOsIn(chaves, st, filialPadrao, isColetaWeb);
			return examesRequisicao;
		} catch (ThreadDaoException e) {
			throw new SQLException("Não foi possível buscar Exames Requisicoes\n"+e.getMessage(), e);
		}
	}
	
	private static ListaExameMaterial<ExameMaterial> criarListaExameMaterial(List<ExameRequisicaoVO> impressos) {
		ListaExameMaterial<ExameMaterial> resultado = new ListaExameMaterial<ExameMaterial>();
		for(ExameRequisicaoVO impresso : impressos){
			resultado.add(new ExameMaterial(impresso.getExame().getCodigo(), impresso.getMaterial().getCodigo()));
		}
		return resultado;
	}
	
	private static String getPerguntasFilial(String filialPadrao, Statement st) throws Exception{
		String retorno = "";
		try {
			StringBuilder buf = new StringBuilder();
			// filialPadrao is trimmed and parsed as a long, so only a number reaches the SQL. A
			// non-numeric value fails, is logged, and "" is returned.
			buf.append("select fil_perguntas from filiais_postocoleta where fil_codigo = ").append(Long.parseLong(filialPadrao.trim()));
			ResultSet rs = st.executeQuery(buf.toString());
			// When there is no row, the result stays "", meaning the filial has no questions.
			if(rs.next()){
				retorno =  rs.getString("fil_perguntas");
			}
			
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, "Não foi possivel interpretar as perguntas da filial", ex.getStackTrace());
		}
		return retorno;
	}
	

	private static void atualizaEtiquetaExameApoio(boolean isColetaWeb,
	                                               String filial,
											       String usuario,
											       int tipoEtiqueta,
											       String requisicao,
												   ListaExameMaterial<ExameMaterial> listaExamesApoio,
												   Statement st,
												   boolean agruparGuiasInterface,
	                                               Callable<Boolean> arquivar
	) throws Exception {
		
		String guias = requisicao;
		boolean agruparMultiguia = false;
		Integer[] multiguia = null;
		try {
			multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
		} catch (SQLException e1) {
			ErrorLogger.mostraMensagem(  Laboratorio.getInstancia(), 
					                     "Não foi possível verificiar multiguia no carregamento de lote.\n"+e1.getMessage(), 
					                     e1.getStackTrace());
		}
		// The multiguide codes are joined into an SQL IN list, so {100, 101} gives "100,101".
		guias = StringUtil.implode(Arrays.asList(multiguia), ",");
		if(listaExamesApoio!= null && !listaExamesApoio.isEmpty()){
			ValorIn exa;
			StringBuilder bui = new StringBuilder();
			for(ExameMaterial exameMaterial : listaExamesApoio){
				exa = ValorIn.criar(new String[] { exameMaterial.getCodigoExame() });
				// This is decided per exam and material. When grouping applies, the exam is marked
				// on every guide; otherwise only on this requisition. Example: with guias
				// "100,101" and requisicao "100", the filter is in (100,101) or in (100).
				agruparMultiguia = isAgruparMultiguia(filial, guias, exa.toString(), String.valueOf(exameMaterial.getCodigoMaterial()), exameMaterial.getCodigoLabExterno(),
		                agruparGuiasInterface, st);
				
				// The builder is reused across exams, so it is cleared before each statement.
				bui.setLength(0);
				// Only tipoEtiqueta 2 stamps the triage columns. Every other type, 4 included,
				// stamps the collection columns.
				if(tipoEtiqueta == 2){
					bui.append("update examerequisicao set exr_dataetqtriagem = current_timestamp, " +
							   "usr_codetqtriagem = '").append(StringUtil.textoDB(usuario)).append("' ");
				} else {
					bui.append("update examerequisicao set exr_dataetqcoleta = current_timestamp, " +
							   "usr_codetqcoleta = '").append(StringUtil.textoDB(usuario)).append("' ");
				}
				bui.append(" where fil_codigo = ").append(Long.parseLong(filial.trim()));
				bui.append("   and exa_codigo = '").append(StringUtil.textoDB(exameMaterial.getCodigoExame())).append("' ");
				bui.append("   and mco_codigo =  ").append(exameMaterial.getCodigoMaterial());
				bui.append("   and req_codigo in (").append(agruparMultiguia ? guias: requisicao).append(") ");
				// Coleta web runs the update on the given statement directly. The other modes go
				// through Conexao with the filial.
				if(isColetaWeb){
					st.executeUpdate(bui.toString());
				}else{
					Conexao.executeUpdate(filial, st, bui.toString());
				}
				// This is called after each exam's update, once per exam and material, and its
				// return value is ignored.
				arquivar.call();
			}
		}
	}
	
	private static boolean imprimirAmostrasAlvaro(String[] exames,boolean naoEnviaParaImpressora,
			boolean bloqueiaEtiquetaEvtevex,
			List<Registro> amostras,
			boolean isColetaWeb
	) {
		for (Registro amostra : amostras) {
			String etq = (String) amostra.getValor("layout");
			@SuppressWarnings("unchecked")
			Set<ExameAlvaro> examesList = (Set<ExameAlvaro>) amostra.getValor("examesRequisicaoAlvaro");
			// The printer always comes from the local impressoraEtqColeta parameter, whatever the
			// label type.
			ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraEtqColeta")),isColetaWeb);
			// With no exam filter, every sample's label is handled and the local label is blocked.
			if (exames == null || (exames != null && exames.length == 0)) {
				// The label is sent only when naoEnviaParaImpressora is true.
				if (naoEnviaParaImpressora) {
					termica.imprimirDireto(etq);
				}
				bloqueiaEtiquetaEvtevex = true;
				continue;
			}
			if (exames != null && exames.length > 0) {
				String exa = null;
				for (int j = 0; j < exames.length; j++) {
					boolean imprimiu = false;
					exa = exames[j];
					// The first requested exam found among the sample's Alvaro exams prints that
					// sample and ends the search. A sample matching several exams is therefore
					// printed at most once.
					for (ExameAlvaro exaAlvaro : examesList) {
						if (exaAlvaro.getExameEvtevex().equals(exa)) {
							if (naoEnviaParaImpressora) {
								termica.imprimirDireto(etq);
							}
							imprimiu = true;
							bloqueiaEtiquetaEvtevex = true;
							break;
						}
					}
					if (imprimiu) {
						bloqueiaEtiquetaEvtevex = true;
						break;
					}
				}
			}
		}
		
		// This is true if any sample matched or if no exam filter was given. With no samples, or
		// with no match, the value passed in is returned unchanged.
		return bloqueiaEtiquetaEvtevex;
	}

}
