/*
 * Builds the Syslab export XML for a batch of requisitions and either hands it back for web
 * collection or writes it to a file. exportarExames passes a subset of its arguments to processa.
 * processa calls gerarXML, which writes a header and then one Pedido per grouped requisition
 * through criarPedido. criarPedido writes one Exame per distinct exam via gravarDadosExame. All of
 * them append to the single xml builder field, and processa reads its text only after gerarXML
 * returns. If the export fails and it is not a resend, processa removes the batch through
 * removerLote using cloned requisitions. imprimeRelatorio renders the batch status report
 * separately.
 */
package evtevex.laboratorio.util.parsers.syslab;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaHPardini;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JDialog;

public class ExportacaoParaSyslab extends ExportacaoParaHPardini implements Exportador {

	public static final String TAG_UTILIZAR_MAT_REQUISICAO = "utilizar-mat-requisicao";
	public static final String TAG_MATERIAL_SELECIONADO = "material-selecionado";
	public static final String TAG_CONSERVANTE_SELECIONADO = "conservante-selecionado";

	public static final String TAG_VERSAO = "Versao";
	public static final String TAG_COD_APOIADO = "CodApoiado";
	public static final String TAG_MEDICAMENTOS = "Medicamentos";
	public static final String TAG_CLIENTE = "Cliente";
	public static final String TAG_DATA_NASCIMENTO = "DataNascimento";
	public static final String TAG_MNEMONICO_EXAME = "MnemonicoExame";
	public static final String TAG_MNEMONICO_MATERIAL = "MnemonicoMaterial";
	public static final String TAG_ID_ENVIO = "IdEnvio";
	public static final String TAG_DATA_HORA_ENVIO = "DataHoraEnvio";
	
	//Tags Pedido
	public static final String TAG_CODIGO_PEDIDO_APOIO="CodigoPedidoApoio";
	public static final String TAG_DATA_HORA_PEDIDO="DataHoraPedido";
	
	public static final String TAG_INFO_ADICIONAIS="InfoAdicionais";
	public static final String TAG_COD_CLIENTE="CodigoCliente";
	public static final String TAG_IDADE="Idade";
	public static final String TAG_DATA_HORA_COLETA="DataHoraColeta";

	
	
	/**
	 * Shared by gerarXML, criarPedido and gravarDadosExame; every export call on this instance
	 * appends to this same builder, and processa reads the accumulated text with getXML.
	 */
	private XMLStringBuilder xml = new XMLStringBuilder(true);

	/**
	 * Only the arguments forwarded to processa affect the export; printer, tube, label and
	 * reversal arguments are ignored by this implementation.
	 */
	@Override
	public RetornoImpressaoEtiquetas exportarExames(String codigoLabExterno, String numeroLote, String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb,
													int agruparInterface, Statement st, Statement st2, 
													Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial,
													boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, 
													boolean agruparEtqPorQtde,String tipoExportacaoInterface,
													int digitosTuboFilial,int digitosTuboRequisicao,int digitosTuboTubo,boolean tuboPrimario,
													boolean utilizarCapacidadeTuboPrimario,String tipoIntegracao,String tamanhoNomeImpressora, 
													String[] impressorasLocais,ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca,
													Callable<Boolean> arquivar, Callable<Boolean> anular,LaboratorioExterno labExterno,boolean agruparMultiguia,String filialPadrao, Statement stEstorno) {
		
		return processa(codigoLabExterno,  numeroLote, configuracaoLabExterno, reenvio, requisicoes, st,
				isColetaWeb, arquivar, agruparInterface, 
				agruparGuiasInterface, digitosTuboFilial, digitosTuboRequisicao, 
				filialPadrao, variaveisLogin);
	
	}
	
	/**
	 * Returns a RetornoImpressaoEtiquetas whose imprimiu flag is true only when the XML was
	 * generated and delivered. On web collection the delivery is the file name and XML stored in
	 * the return object; otherwise it is a file written by gerarArquivo.
	 */
	private RetornoImpressaoEtiquetas processa(String codigoLabExterno, String numeroLote, String configuracaoLabExterno,
																		boolean reenvio, List<Registro> requisicoes, Statement st,
																		boolean isColetaWeb, Callable<Boolean> arquivar, int agruparInterface,
																		boolean agruparGuiasInterface, int digitosTuboFilial, int digitosTuboRequisicao,
																		String filialPadrao, String login) {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		// Clones are taken before any processing so that the rollback in the catch block gets
		// copies of the requisitions as they arrived, unaffected by later changes such as the
		// codigoExame and codigoMaterial values set during XML generation.
		List<Registro> lista = new ArrayList<>();
		for (Registro requisicao : requisicoes) {
			lista.add(requisicao.clone());
		}
		
		try {
			for(Registro registro : requisicoes) { 
				ArrayList<Registro> listaExames = (ArrayList<Registro>) registro.getValor("listaexames");
				ArrayList<String> listExa = new ArrayList<>(); 
				
				 int[] arrayMat = new int[listaExames.size()];
				 for(Registro exa : listaExames) { 
					listExa.add(exa.getString("exa_codigo"));
					arrayMat[listExa.size() - 1 ] = Integer.parseInt(exa.getString("mco_codigo"));
				 }
				 
				 String[] arrays = Arrays.copyOf(listExa.toArray(), listExa.toArray().length, String[].class);				
			}
			
			
			
			// The codigoLaboratorio key of the lab configuration string is written as CodApoiado
			// in the XML and also embedded in the file name.
			String codigoLaboratorio = StringUtil.getValor(configuracaoLabExterno, "codigoLaboratorio");
			gerarXML(numeroLote,codigoLaboratorio, requisicoes, st, 
					agruparGuiasInterface, digitosTuboFilial, digitosTuboRequisicao,
					isColetaWeb, retorno);
			// The name is "ENV_", the code padded by preencheZero to width 6, a "_yyyyMMddHHmmss"
			// timestamp and ".xml".
			String nomeArquivo = "ENV_" +Funcoes.preencheZero(codigoLaboratorio, 6) + Funcoes.formataData("_yyyyMMddHHmmss", new Date()) + ".xml";
			
			if(isColetaWeb) {
				retorno.setNomeArquivoLote(nomeArquivo);
				retorno.setXmlLote(xml.getXML());
			}else {
				gerarArquivo(xml.getXML(), new File(nomeArquivo), reenvio, "Arquivo de exportação Syslab (*.xml)");
			}
			retorno.setImprimiu(true);
			return retorno;
		}catch (Exception ex) {
			try {
				// A resend keeps the existing batch; only a first send is undone when generation
				// fails.
				if(!reenvio) {
					removerLote(codigoLabExterno, lista, numeroLote, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, login);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// A null message produces no user notice, only imprimiu=false. Otherwise web
			// collection gets the message added to the return object and the desktop gets a
			// warning dialog.
			if(ex.getMessage() != null) {
				if(isColetaWeb){
					UtilExportadores.adicionarMensagemRetorno(ex.getMessage(), Protocolo.Syslab.getDescricao(), retorno);
				}else {
					Funcoes.mensagem(Laboratorio.getInstancia(),ex.getMessage(), Funcoes.MENSAGEM_AVISO);
				}
			}
			retorno.setImprimiu(false);
			return retorno;
		}
		
	
	}
	


	

	


	/**
	 * codigoConvenio receives the lab code from processa. The Registro root carries version, lab
	 * code, batch number and send timestamp, and then one Pedido per requisition. Requisitions are
	 * first regrouped by agruparMutiguia, so the Pedido count can differ from the input list size.
	 */
	private void gerarXML(String numeroLote, String codigoConvenio, List<Registro> requisicoes,
							Statement st, boolean agruparGuiasInterface, int digitosTuboFilial, int digitosTuboRequisicao,
							boolean isColetaWeb, RetornoImpressaoEtiquetas retorno) throws XMLStringBuilderException, ParseException {
		
		xml.escreveHeader("1.0", "ISO-8859-1");
		
		xml.abrir("Registro");
		xml.escrever(TAG_VERSAO, "1.0");
		xml.escrever(TAG_COD_APOIADO, codigoConvenio);
		xml.escrever(TAG_ID_ENVIO, numeroLote);
		xml.escrever(TAG_DATA_HORA_ENVIO, Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));

		requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
		for(Registro req : requisicoes) {
			criarPedido(req,digitosTuboFilial, digitosTuboRequisicao, st, isColetaWeb, retorno);
		}
		xml.fechar("Registro");	
	}
	
	
	/**
	 * CodigoPedidoApoio is fil_codigo padded with digitosTuboFilial followed by req_codigo padded
	 * with digitosTuboRequisicao. Exams are deduplicated by exa_codigo+mco_codigo within this one
	 * order.
	 */
	private void criarPedido(Registro req,int digitosTuboFilial, int digitosTuboRequisicao, Statement st, boolean isColetaWeb, RetornoImpressaoEtiquetas retorno) throws XMLStringBuilderException, ParseException {
		xml.abrir("Pedido");
		xml.escrever(TAG_CODIGO_PEDIDO_APOIO, Funcoes.preencheZero(req.getString("fil_codigo"), digitosTuboFilial) + 
																						Funcoes.preencheZero(req.getString("req_codigo"),digitosTuboRequisicao));
		xml.escrever(TAG_DATA_HORA_PEDIDO, Funcoes.formataData("dd/MM/yyyy", req.getDate("req_data"))+" "+req.getString("req_hora"));
		// Medication lookup errors do not stop the order; getMedicamento falls back to its default
		// text.
		xml.escrever(TAG_MEDICAMENTOS, StringUtil.limpaXmlEnvioWebService(getMedicamento(req.getString("fil_codigo"), req.getString("req_codigo"), st, isColetaWeb, retorno)));
		// Must run before req_obs is read, because it overwrites req_obs in the record with the
		// sanitised text.
		trataCampoObservacao(req);
		String obs = req.getString("req_obs");
		
		xml.escrever(TAG_INFO_ADICIONAIS, obs);
		xml.abrir(TAG_CLIENTE);
		xml.escrever(TAG_COD_CLIENTE, req.getString("pac_codigo"));
		xml.escrever("Nome", StringUtil.limpaXmlEnvioWebService(req.getString("pac_nome")));
		xml.escrever("Sexo",req.getString("pac_sexo"));
		xml.escrever(TAG_DATA_NASCIMENTO,Funcoes.formataData("dd/MM/yyyy", req.getDate("pac_datanasc")));
		xml.escrever(TAG_IDADE,req.getString("req_idade"));
		xml.fechar(TAG_CLIENTE);
		List<Registro> listaExames = (List<Registro>) req.getValor("listaexames");
		
	    Map<ExameMaterialSyslab, Integer> exaSyslab = null; 
	     
	    ArrayList<String> listaExamesAdicionados = new ArrayList<String>();

	    for(Registro exa : listaExames) {
	    	
	    		String key = exa.getString("exa_codigo") + exa.getString("mco_codigo");
	    		if(listaExamesAdicionados.contains(key)) {
	    			continue;
	    		}
	    		
	    	    List<Registro> listaExamesDesmembrados = (List<Registro>) exa.getValor("listaexames");
	    		
	    		// Exams without a breakdown are written themselves. For broken-down exams only
	    		// their component exams are written, each also deduplicated against the same key
	    		// list.
	    		if(listaExamesDesmembrados == null || listaExamesDesmembrados.isEmpty()) {
	         		// Needed before gravarDadosExame: this fills codigoExame and codigoMaterial on
	         		// every record in the list, and those are the values gravarDadosExame writes.
	         		exaSyslab = carregarExamesSyslab(listaExames);
	    	        
	    			gravarDadosExame(exa);
	    			
	    			listaExamesAdicionados.add(key);
	    		}else {
	    			// exame desmembrado: grava somente os exames que o compõem
	    			for(Registro desm : listaExamesDesmembrados) {
	        			 // Runs once per component with the whole component list. The component's
	        			 // own codes are therefore set before it is written.
	        			 exaSyslab = carregarExamesSyslab(listaExamesDesmembrados);
	 
	        			 key = desm.getString("exa_codigo") + desm.getString("mco_codigo");
	        			 
	        			 if(listaExamesAdicionados.contains(key)) {
	     	    			continue;
	     	    		}
	        			 
	        			gravarDadosExame(desm);
	     	    			
	     	            listaExamesAdicionados.add(key);
	        		}
	    		}
	    	}
	    
		xml.fechar("Pedido");
	}
	
	
	/**
	 * Reads the codigoExame and codigoMaterial values placed by carregarExamesSyslab, not the
	 * internal exa_codigo and mco_codigo. The collection date comes from exr_datamaterial.
	 */
	private void gravarDadosExame(Registro exa) throws XMLStringBuilderException, ParseException {
		xml.abrir("Exame");
		xml.escrever(TAG_MNEMONICO_EXAME, exa.getString("codigoExame"));
		xml.escrever(TAG_MNEMONICO_MATERIAL, exa.getString("codigoMaterial"));
		xml.escrever(TAG_DATA_HORA_COLETA, formatar("dd/MM/yyyy HH:mm:ss", exa.getDate("exr_datamaterial")));
		
		xml.fechar("Exame");
	}


	/**
	 * Parses each record's ele_xmllabexterno with ExameSyslab.novaInstancia and copies the exam
	 * code and material onto the record. It returns a map keyed by exam/material pair with every
	 * value 0, so duplicate pairs collapse into one key.
	 */
	protected Map<ExameMaterialSyslab, Integer> carregarExamesSyslab(List<Registro> exames) {
		Map<ExameMaterialSyslab, Integer> map = new HashMap<ExameMaterialSyslab, Integer>();
		for (Registro exa : exames) {
			ExameSyslab esys = ExameSyslab.novaInstancia(exa.getString("ele_xmllabexterno"));
			if (esys != null){
				exa.setValor("codigoExame", esys.getCodigoExame());
				exa.setValor("codigoMaterial", esys.getMaterial());
			}
		    map.put(new ExameMaterialSyslab(esys.getCodigoExame(), esys.getMaterial()), 0);
		}
		return map;
	}
	
	/**
	 * Returns the first medication description linked to the requisition. It returns "Não usa"
	 * when st is null, when no row matches, or when the lookup throws.
	 */
	public static String getMedicamento(String filial, String requisicao, Statement st, boolean isColetaWeb, RetornoImpressaoEtiquetas retorno) {
		String medicamento = "Não usa";
		
		if(st != null) {
			try {
				StringBuilder bui = new StringBuilder();
				bui.append(" select mto_descricao \n");
				bui.append("   from medicamentos m \n");
				bui.append(" left join requisicaomedicamento rm on rm.fil_codigo = m.fil_codigo and rm.mto_codigo = m.mto_codigo ");
				bui.append("  where rm.fil_codigo = ? and \n");
				bui.append("  rm.req_codigo = ?");
				try (PreparedStatement ps = st.getConnection().prepareStatement(bui.toString())) {
					// Filial is trimmed and parsed as an integer, e.g. " 3" becomes 3. A
					// non-numeric or null filial ends in the catch below with the default kept.
					ps.setInt(1, Integer.parseInt(filial.trim()));
					ps.setString(2, requisicao);
					try (ResultSet res = ps.executeQuery()) {
						if(res.next()) {
							medicamento = res.getString("mto_descricao");
						}
					}
				}
			}catch (SQLException | NumberFormatException | NullPointerException e) {
				// Web collection gets the error appended to the return messages; the desktop shows
				// it with its stack trace.
				if(isColetaWeb) {
					UtilExportadores.adicionarMensagemRetorno(e.getMessage(), Protocolo.Syslab.getDescricao(), retorno);
				}else {
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
				}
			}
		}
		
	

		return medicamento;
	}


	
	/**
	 * Builds the status model for this single batch and lab. If the model has no rows, nothing is
	 * shown and an empty array is returned. With web collection the report is rendered without a
	 * window and returned as PDF bytes. On the desktop a modal 750x600 preview at half zoom blocks
	 * until closed, and then an empty array is returned.
	 */
	@Override
	public byte[] imprimeRelatorio(boolean isColetaWeb,String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao, 
																										Statement st,int filialPadrao, int digitosTuboRequisicao,int digitosTuboFilial, String impressoraRelatorio) throws Exception {
		RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
		ModeloGridTable modelo = rel.getModeloDados(st, new String[] {String.valueOf(numeroLote)},
																								   new String[] {String.valueOf(codLabExterno)},
																								   colunaOrdenacao,requisicoesListaOriginal, filialPadrao,digitosTuboRequisicao,digitosTuboFilial);
		
		if(modelo.getRowCount()>0) {
			Gerador gerador = new Gerador(impressoraRelatorio);
	        Map<String,Object> variaveis = new HashMap<String, Object>();
	        variaveis.put("filtroLote",numeroLote);
	        String xmlRelatorio = rel.getXMLRelatorio(st);
	        
	        if(isColetaWeb) {
	        	gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
	        	return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
	        }else {
		        JDialog dialogo =new JDialog(Laboratorio.getInstancia(),"Relatório de lote enviado");
		        dialogo.setModal(true);
		        dialogo.setSize(new Dimension(750, 600));
		        dialogo.setLayout(new BorderLayout());
		        gerador.setPai(dialogo.getContentPane());
		        gerador.setPreVisualizar(true);
		        gerador.setZoomPreVisualizar(0.5f);
		        // Closing the report preview disposes the dialog, which releases the modal
		        // setVisible call below.
		        gerador.setAcaoFechar(dialogo::dispose);
		        gerador.executar(xmlRelatorio, modelo, variaveis);
		        ScreenUtil.centralizar(dialogo);
		        dialogo.setVisible(true);
	        }
		}
		return new byte[0];
	}
	
	/**
	 * Null or empty observations are left untouched. Otherwise accents are removed and every
	 * character other than ASCII letters, digits, colon and space is dropped, e.g. "Jejum: 8h,
	 * urgente!" becomes "Jejum: 8h urgente".
	 */
	private void trataCampoObservacao(Registro req) {

		String observacao = req.getValor("req_obs", String.class);
		
		if(Funcoes.textoVazio(observacao) == false) {
			observacao = StringUtil.removerAcentos(observacao);
			observacao = observacao.replaceAll("[^a-zA-Z0-9: ]", "");
			req.setValor("req_obs", observacao);
		}

	}
}
