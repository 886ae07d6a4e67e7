/*
 * Builds a report of the status of the exams sent to a support laboratory in one external batch.
 * The constructor registers a batch filter and makes this form its own print listener. When print
 * is pressed, imprimirPressionado checks that exactly one batch is selected and calls
 * getModeloDados, which runs a large join and fills a grid model with one row per result row. It
 * then loads the report layout XML from relatoriosistema, keyed by getModuloAcesso, and hands the
 * layout and the model to Gerador for a preview inside panelCentro. Every path that shows no
 * preview re-enables the print button; after a preview, its close action does that.
 */
package evtevex.laboratorio.relatorios.apoio;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.util.parsers.FabricaConfigurador;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatorioSituacaoLote extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Key used to register the batch filter and to read its selected values; it is also the
	 * parameter name under which the selected batch codes reach the report.
	 */
	private final String FILTRO_LOTE = "filtroLote";
	/**
	 * Module code passed to setModuloConfigurar, kept apart from the access code returned by
	 * getModuloAcesso; parseLong ignores the leading zero of the string.
	 */
	private final long ACESSO_CONFIGURAR = Long.parseLong("0860200301");

    /**
     * Column names of the grid model, in column order; setCamposConfigurador also receives them.
     * Most are read from the result set by the alias of the same name.
     * codigoFilialCodigoRequisicao, codigoLoteLabApoio, the two laboratory exam fields and
     * posicaoOrdenacao are computed in the row loop instead. A new name needs either a matching
     * alias in the query or a branch in that loop, otherwise rs.getObject fails.
     */
    public static final String[] campos = {
           "codigoRequisicao"
          ,"nomePaciente"
          ,"dataNascimentoPaciente"
          ,"sexoPaciente"
          ,"idadePaciente"
          ,"anoMesPaciente"
          ,"horaRequisicao"
          ,"conselhoMedico"
          ,"crmMedico"
          ,"ufMedico"
          ,"nomeMedico"
          ,"observacaoRequisicao"
          ,"codigoRequisicaoApoio"
          ,"codigoExame"
          ,"descricaoExame"
          ,"dataRequisicao"
          ,"codigoLote"
          ,"dataLote"
          ,"codigoLoteLabApoio"
          ,"codigoMaterialColetado"
          ,"descricaoMaterialColetado"
          ,"abreviaturaMaterialColetado"
          ,"situacaoExame"
          ,"codigoLabExterno"
          ,"descricaoLabExterno"
          ,"protocoloLabExterno"
          ,"codigoExameLaboratorioApoio"
          ,"descricaoExameLaboratorioApoio"
          ,"codigoFilial"
          ,"descricaoFilial"
          ,"codigoCip"
          ,"codigoFilialCodigoRequisicao"
          ,"posicaoOrdenacao" //usado na ordenação
          ,"etiquetaExternaExame"
          ,"nomeSocialPaciente"
          ,"descricaoColeta"
          ,"generoPaciente"
    };
	
    public RelatorioSituacaoLote() {
        super();
        montaBarraDescricao("Relatório de situação de lote enviado"
        	,"Listagem com a situação dos exames enviados para o laboratório de apoio"
        	,"relatorios/sit_lote_enviado.jpg"
        );
        adicionaRelatorioListener(this);
        // Lists the batches with their external laboratory; the condition passed next limits them
        // to the default branch.
        String sql = " select a.lex_codigo, a.lex_datahora, b.lae_codigo, b.lae_descricao from  loteexterno a left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo ";
        // Column order matters: index 0 (lex_codigo) and index 2 (lae_codigo) are the positions
        // that imprimirPressionado reads from the selected rows.
        adicionaItemFiltro(FILTRO_LOTE,"Lote",sql,"a.fil_codigo = "+Variaveis.filialPadrao,1
									, new String[] {
										"lex_codigo",
										"lex_datahora",
										"lae_codigo",
										"lae_descricao",
									},new String[] {
										"Código",
										"Data",
										"Lab. Externo",
										"Lab. Descrição"
									},new int[] {70,0,70,0
									},new int[] {0,2},true);
		setModuloConfigurar(ACESSO_CONFIGURAR);
		// Uses the same static access code that selects the layout XML in relatoriosistema.
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);

    }
    
    @Override
    public void imprimirPressionado() {
        // A null or empty selection falls through to the "Lote não selecionado" warning at the
        // end.
        if (getSelecionadosFiltro(FILTRO_LOTE, 0)!=null && getSelecionadosFiltro(FILTRO_LOTE, 0).length!=0) {
        	// Although getModeloDados accepts lists of batches, this print path allows only one.
        	if (getSelecionadosFiltro(FILTRO_LOTE, 0).length>1) {
        		Funcoes.mensagem(this, "Apenas um lote pode ser selecionado", Funcoes.MENSAGEM_AVISO);
        		habilitaBotaoImprimir(true);
        		return;
        	}
        	// The wait cursor is reset after the try block, once the statement has been closed.
        	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	StringBuilder buf = new StringBuilder();        	
        	Statement st = Conexao.getStatement();
        	try {
        		String lotes[] = getSelecionadosFiltro(FILTRO_LOTE, 0);
        		// Labs come from the same selected rows as the batches, so the query filters on
        		// both the batch code and its laboratory.
        		String labs[] = getSelecionadosFiltro(FILTRO_LOTE, 2);
        		// Ordering column -1 with a null request list selects the default ordering by
        		// branch and request, and skips the in-memory sort.
        		ModeloGridTable m = getModeloDados(st, lotes,labs,-1,null, Integer.parseInt(Variaveis.filialPadrao),ParametrosGerais.getDigitosTuboRequisicao(),ParametrosGerais.getDigitosTuboFilial());
        		if (m.getRowCount()>0) {
        			buf.delete(0, buf.length());
        			// The layout is looked up by access code; with no matching row the button is
        			// re-enabled without a message.
        			buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        			buf.append(getModuloAcesso());
        			ResultSet rs = Conexao.executeQuery(st, buf.toString());
        			if (rs.next()) {
        				Gerador g = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                		g.setPai(panelCentro);
                		g.setPreVisualizar(true);
                		g.setZoomPreVisualizar(0.5F);
                		// While the preview is shown the print button stays disabled; closing the
                		// preview clears the panel and enables it again.
                		g.setAcaoFechar(new Runnable() {
                			@Override
                			public void run() {
                				panelCentro.removeAll();
                				panelCentro.repaint();
                				habilitaBotaoImprimir(true);
                			}
                		});
                		Map<String,Object> parametros = new HashMap<String,Object>();
                		// The buffer is reused to join the batch codes with ", "; with the single
                		// allowed batch, for example {"12"}, the parameter is just "12".
                		buf.delete(0, buf.length());
                		if (lotes!=null) {
	            			for (int i = 0; i < lotes.length; i++) {
								buf.append(lotes[i]);
								if (i < lotes.length-1) {
									buf.append(", ");
								}
							}
	            		}
						parametros.put(FILTRO_LOTE, buf.toString());
        				g.executar(rs.getString("rel_xml"), m, parametros);
        				panelCentro.revalidate();
        			} else {
        				habilitaBotaoImprimir(true);
        			}
        		} else {
        			Funcoes.mensagem(this,"Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
        			habilitaBotaoImprimir(true);
        		}
			} catch (Exception ex) {
				// Any failure, including a non-numeric filter value rejected by
				// adicionaListaNumerica, is shown to the user and re-enables printing; the finally
				// block always closes the statement.
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
				habilitaBotaoImprimir(true);
			} finally {
				Conexao.fecharStatement(st);
			}
        	setCursor(Cursor.getDefaultCursor());

        } else {
        	Funcoes.mensagem(this,"Lote não selecionado", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
        }
	}

	/**
	 * Optional arguments change the result: null lotes or labs drop that filter, and a non-empty
	 * requisicoes list orders the rows by each request's position in that list.
	 */
	public ModeloGridTable getModeloDados(Statement st, String[] lotes, String[] labs, int colunaOrdenacao, List<Registro> requisicoes,	
											int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial) throws Exception  {
    	ModeloGridTable m = new ModeloGridTable(campos);
    	StringBuilder buf = new StringBuilder();
    	// The empty-string aliases only reserve columns that the row loop later overwrites with
    	// computed values.
    	buf.append("select rle.rle_codigo as codigoRequisicaoApoio,  a.req_codigo as codigoRequisicao, '' as codigoFilialCodigoRequisicao, ");
        buf.append("paciente.pac_nome as nomePaciente, a.req_idade as idadePaciente, a.req_anomes as anoMesPaciente, ");
        buf.append("c.exa_codigo as codigoExame, c.exa_descricao as descricaoExame,  ");
        buf.append("paciente.pac_datanasc as dataNascimentoPaciente, paciente.pac_sexo as sexoPaciente, paciente.pac_nomeSocial as nomeSocialPaciente, ");
        buf.append("a.med_conselho as conselhoMedico, a.med_crm as crmMedico, a.med_uf as ufMedico, medico.med_nome as nomeMedico, ");
        buf.append("a.req_obs as observacaoRequisicao, a.req_hora as horaRequisicao, ");
        buf.append("coletado.mco_codigo as codigoMaterialColetado, coletado.mco_descricao as descricaoMaterialColetado, ");
        buf.append("coletado.mco_abreviatura as abreviaturaMaterialColetado, exr.exr_situacao as situacaoExame, ");
        buf.append("l.lex_codigo as codigoLote, l.lex_datahora as dataLote,  ");
        buf.append("labexterno.lae_codigo as codigoLabExterno, labexterno.lae_descricao as descricaoLabExterno, labexterno.lae_protocolo as protocoloLabExterno, ");
        buf.append("ele.ele_xmllabexterno as codigoExameLaboratorioApoio, '' as descricaoExameLaboratorioApoio, ");
        buf.append("a.req_data as dataRequisicao, lote.fil_kodigo as codigoFilial, fil.fil_descricao as descricaoFilial, ");
        buf.append("rle.rle_codigo as codigoCip, ");    		
        buf.append("'' as posicaoOrdenacao, "); //a posição é calculada ao montar as linhas
        buf.append("errecip.ere_codigoapoiado as etiquetaExternaExame ");
        buf.append(",col.col_descricao as descricaoColeta ");
    	buf.append(",idg.ige_descricao as generoPaciente ");
        buf.append("from loteexternorequisicao lote ");
        buf.append("left join loteexterno l on lote.fil_codigo = l.fil_codigo and lote.lex_codigo = l.lex_codigo and lote.lae_codigo = l.lae_codigo ");
        buf.append("left join requisicao a on lote.fil_kodigo = a.fil_codigo and lote.req_codigo = a.req_codigo ");
        // These inner joins keep only batch requests that have exam entries, so each exam and
        // material of the batch gives a row.
        buf.append("join loteexternoexamerequisicao b on lote.fil_codigo = b.fil_codigo and lote.req_codigo = b.req_codigo and lote.lex_codigo = b.lex_codigo and lote.lae_codigo = b.lae_codigo and lote.fil_kodigo = b.fil_kodigo ");
        buf.append("join examerequisicao exr on b.fil_kodigo = exr.fil_codigo and b.req_codigo = exr.req_codigo and b.exa_codigo = exr.exa_codigo and b.mco_codigo = exr.mco_codigo ");
    	// The recipient joins are left joins, so an exam with several recipients in the batch
    	// yields one row per recipient, each with its own external label.
    	buf.append("left join  loteexternoexamerequisicaorecip  lerrecip ON b.fil_codigo = lerrecip.fil_codigo AND b.fil_kodigo = lerrecip.fil_kodigo AND b.req_codigo = lerrecip.req_codigo AND b.lex_codigo = lerrecip.lex_codigo AND b.lae_codigo = lerrecip.lae_codigo AND b.exa_codigo = lerrecip.exa_codigo AND b.mco_codigo = lerrecip.mco_codigo ");
    	buf.append("left join  examerequisicaorecipiente errecip on lerrecip.fil_kodigo = errecip.fil_codigo and lerrecip.req_codigo = errecip.req_codigo and lerrecip.exa_codigo = errecip.exa_codigo and lerrecip.mco_codigo = errecip.mco_codigo and lerrecip.rec_codigo = errecip.rec_kodigo ");
        buf.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
        buf.append("left join exames c on b.fil_kodigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
        buf.append("left join examematcoleta d on b.fil_kodigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
        buf.append("left join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
        buf.append("left join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
        buf.append("left join labexterno on lote.fil_codigo = labexterno.fil_codigo and lote.lae_codigo = labexterno.lae_codigo ");
        buf.append("left join filiais_postocoleta fil on lote.fil_kodigo = fil.fil_codigo ");
        buf.append("left join requisicaolabexterno rle on lote.fil_kodigo = rle.fil_codigo and lote.req_codigo = rle.req_codigo and lote.lae_codigo = rle.lae_codigo ");
        buf.append("left join examematcoletalabexterno ele on b.fil_codigo = ele.fil_codigo and b.exa_codigo = ele.exa_codigo and b.mco_codigo = ele.mco_codigo and b.lae_codigo = ele.lae_codigo ");
		buf.append("left join coletas as col on a.fil_codigo = col.fil_codigo and a.col_codigo = col.col_codigo ");
		// coalesce sends patients with no gender to code 0, so they still join to an
		// identidadegenero row when one exists.
		buf.append("left join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");
        buf.append("where lote.fil_codigo = ");
        buf.append(filialPadrao);
        // Excludes reversed batches and reversed request entries of the batch.
        buf.append(" and l.lex_dataestorno is null and l.usr_codestorno is null ");
        buf.append(" and lote.leq_dataestorno is null and lote.usr_codestorno is null ");

        if (lotes!=null) {
        	buf.append(" and lote.lex_codigo in (");
			adicionaListaNumerica(buf, lotes);
			buf.append(") ");
        }
        if (labs!=null) {
        	buf.append(" and lote.lae_codigo in (");
			adicionaListaNumerica(buf, labs);
			buf.append(") ");
        }        

		// Also drops deleted requests and exams.
		buf.append(" and a.req_excluida = false and exr.exr_excluido = false ");
		buf.append(" and b.usr_codestorno is null and b.ler_datahoraestorno is null"); // exclui os exames estornados do lote
		// With no request list, rows are ordered by branch and request. With a list and column -10
		// they follow the exam order. Otherwise the SQL has no order by and the sort by
		// posicaoOrdenacao below applies.
		if (requisicoes==null || requisicoes.isEmpty()) {
			buf.append(" order by lote.fil_kodigo, a.req_codigo ");
		} else {
			if (colunaOrdenacao == -10) {
				buf.append(" order by exr.exr_ordem asc ");
			}
	    }
    	ResultSet rs = st.executeQuery(buf.toString());
    	if (rs.next()) {
    		do {
    			Object o[] = new Object[campos.length];
            	for (int i = 0; i < campos.length; i++) {
        			if (campos[i].equals("codigoFilialCodigoRequisicao")) {
        				// Builds the tube code by joining the branch code and the request code,
        				// each formatted by preencheZero with its configured digit count.
        				o[i] = Funcoes.preencheZero(rs.getInt("codigoFilial"), digitosTuboFilial) + Funcoes.preencheZero(rs.getInt("codigoRequisicao"), digitosTuboRequisicao);
        			} else 	if (campos[i].equalsIgnoreCase("codigoLoteLabApoio")) {
        		   		// Derived from the batch code formatted to width 6.
        		   		o[i] = Funcoes.preencheZero(rs.getString("codigoLote"), 6);
        			} else if (campos[i].equalsIgnoreCase("anoMesPaciente")) {
                    	// These three columns store the converted values returned by Tipos instead
                    	// of the raw database codes.
                    	o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
                    } else if (campos[i].equalsIgnoreCase("sexoPaciente")) {
                    	o[i] = Tipos.tipoSexo(rs.getString(campos[i]));
                    } else if (campos[i].equalsIgnoreCase("situacaoExame")) {
                    	o[i] = Tipos.tipoSituacaoExame(rs.getString(campos[i]));
                    } else if (campos[i].equalsIgnoreCase("codigoExameLaboratorioApoio")) {
                    	// Both laboratory exam columns parse the same ele_xmllabexterno XML
                    	// through the laboratory's protocol; they stay empty when getProtocolo
                    	// returns null.
                    	String xml = rs.getString("codigoExameLaboratorioApoio");
                    	o[i] = "";
                    	Protocolo p = Protocolo.getProtocolo(rs.getString("protocoloLabExterno"));
       		   			if (p!=null) {
       		   				o[i] = FabricaConfigurador.getCodigoIdentExameLabExternoSelecionado(p, rs.getString("codigoLabExterno"), xml);     		   				
       		   			}                   		   		
                    } else if (campos[i].equalsIgnoreCase("descricaoExameLaboratorioApoio")) {
                    	String xml = rs.getString("codigoExameLaboratorioApoio");
                    	o[i] = "";
                    	Protocolo p = Protocolo.getProtocolo(rs.getString("protocoloLabExterno"));
                    	if (p!=null) {
       		   				o[i] = FabricaConfigurador.getDescricaoExameSelecionado(p,rs.getString("codigoLabExterno"), xml);
       		   			}           
                    } else if (campos[i].equalsIgnoreCase("posicaoOrdenacao")) {
            			// Position of the request in the caller's list; 0 when the list is null or
            			// the request is missing, so such rows tie with the first entry.
            			o[i] = getPosicaoOrdenacao(requisicoes,rs.getInt("codigoRequisicao"),rs.getInt("codigoFilial"));
            		} else {   
                    	o[i] = rs.getObject(campos[i]);
                    }
                }
            	m.addLine(o);
            } while (rs.next());
        }
        // Sorting happens after all rows are loaded, since the positions come from the Java list
        // and not from SQL.
        if (requisicoes!=null && !requisicoes.isEmpty()) {
            m.ordenarColunaSemTrocarSentido(m.findColumn("posicaoOrdenacao"));
        }
    	return m;
    }
	
    /**
     * Each value is trimmed and parsed as BigDecimal, so only numeric text reaches the SQL; for
     * example " 0012 " becomes "12", and text such as "a1" throws NumberFormatException.
     */
    private static void adicionaListaNumerica(StringBuilder buf, String[] valores) {
    	for (int i = 0; i < valores.length; i++) {
    		buf.append(new BigDecimal(valores[i].trim()).toPlainString());
    		if (i < valores.length-1) {
    			buf.append(", ");
    		}
    	}
    }

    /**
     * Linear scan matching both branch and request code; a request that appears twice resolves to
     * the first match.
     */
    private int getPosicaoOrdenacao(List<Registro> requisicoeList, int codigoRequisicao, int filialRequisicao) {
    	int x = 0;
    	if (requisicoeList!=null) {
    		for (Registro r : requisicoeList) {
    			if (r.getInt("fil_codigo")==filialRequisicao && r.getInt("req_codigo") == codigoRequisicao) {
    				x = requisicoeList.indexOf(r);
    				break;
    			}
    		}
    	}
    	return x;
    }
    
    /**
     * Same layout query as the print path, but it returns an empty string instead of failing when
     * no row exists.
     */
    public String getXMLRelatorio(Statement st) throws Exception {
    	StringBuilder buf = new StringBuilder("select rel_xml from relatoriosistema where rel_codigo = ");
    	buf.append(getModuloAcesso());
    	ResultSet rs = st.executeQuery(buf.toString());
    	if (rs.next()) {			
    		return rs.getString("rel_xml");
    	}
    	return "";
    }

    /**
     * Static so it can be called without an instance; the constructor and both layout queries
     * share this code.
     */
    public static long getModuloAcesso() {
    	return Long.parseLong("0860200300");
    }
}
