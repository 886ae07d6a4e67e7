/*
 * Shows an equipment interface's exams whose situation lies between SIT_PRONTO and
 * SIT_PRONTO_VALIDADO, and lets the user send them back for repetition or export them. loadExames
 * runs the query from getSqlLoadExames and fills each table row by column name through
 * getColIndice, including the multiguia code, the child tubes of desmembrado exams and the F flag.
 * repetirExame takes the selected row, may open SelecionaExame to choose exams, then matches each
 * chosen exam to table rows and writes new situations through BDUtil, using setSituacaoExameCurva
 * for rows carrying a desmembrado list and setSituacaoExame otherwise. After all updates it calls
 * Conexao.arquivaSQL once and reloads only the rows it touched.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xevotqabsolute;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos {

    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    /**
     * Marks the exams of the selected requisition for repetition. Every exam shares the same
     * filial/requisition split and column lookups, whether the grouped multiguia code is used or
     * not.
     */
    @Override
    public void repetirExame() {
        int row = tabelaExames.getSelectedRow();
        // With nothing selected there is nothing to repeat, so no dialog opens and nothing is
        // written.
        if (row < 0) {
            return; // n\u00e3o h\u00e1 linhas selecionadas.
        }
        ArrayList requisicaoExames = getRequisicaoExames(row, exames);
        // ArrayList.clone makes a shallow copy, so replacing or shrinking this list does not touch
        // the list held for the row. The Object[] rows themselves are still shared.
        requisicaoExames = (ArrayList) requisicaoExames.clone();
        // With several exams the user always picks the ones to repeat. With exactly one, the
        // dialog only appears when BDUtil says the exam is desmembrado.
        if (requisicaoExames.size() > 1) {
            SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
            tela.setVisible(true);
            requisicaoExames = tela.getRequisicaoExames();
        }else{
            Object[] exame = (Object[]) requisicaoExames.get(0);
            String aux = (String) exame[getColIndice("C\u00f3digo")];
            if(ParametrosGerais.isAgruparGuiasInterface()){
                aux = (String) exame[getColIndice("Multiguia")];
            }
            // The requisition code is the filial part followed by the requisition part, as built
            // in loadExames. Its first getDigitosTuboFilial characters are the filial. For
            // example, with 2 filial digits, "01000345" gives filial "01".
            final String filCodigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String intCodigo = (String) exame[getColIndice("Interface")];
            String exaCodigo = (String) exame[getColIndice("Exame")];
            String mcoCodigo = (String) exame[getColIndice("C\u00f3d. Mat.")];
            try {
                if(BDUtil.isExameDesmembrado(filCodigo, intCodigo, exaCodigo, mcoCodigo)){
                    SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
                    tela.setVisible(true);
                    requisicaoExames = tela.getRequisicaoExames();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // This local list shadows the field exames filled by loadExames. It only collects the
        // ExameCurva entries built by the two update helpers.
        List<ExameCurva> exames = new ArrayList<ExameCurva>();
        // Holds the table row indexes that received updates, so only those rows are reloaded at
        // the end.
        ArrayList<Integer> linhas = new ArrayList<Integer>();
        for (int i = 0; i < requisicaoExames.size(); i++) {
            Object[] linhaRepeticao = (Object[]) requisicaoExames.get(i);
            String reqRepetir = (String) linhaRepeticao[getColIndice("C\u00f3digo")];
            if(ParametrosGerais.isAgruparGuiasInterface()){
                reqRepetir = (String) linhaRepeticao[getColIndice("Multiguia")];
            }           
            final String filCodigo = reqRepetir.substring(0, ParametrosGerais.getDigitosTuboFilial());
            // The rest of the code after the filial digits is the requisition, e.g. "01000345"
            // with 2 filial digits gives "000345".
            final String reqCodigo = reqRepetir.substring(ParametrosGerais.getDigitosTuboFilial(), reqRepetir.length());
            String recCodigo = (String) linhaRepeticao[getColIndice("Tubo")];
            String intCodigo = (String) linhaRepeticao[getColIndice("Interface")];
            String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
            String matRepetir = (String) linhaRepeticao[getColIndice("C\u00f3d. Mat.")];
            // Each chosen exam is compared with every table row. A row matches on the requisition
            // (or multiguia) code, then on exam and material code, all ignoring case.
            for (int j = 0; j < tabelaExames.getRowCount(); j++) {
                Object[] linhaProntos = tabelaExames.getRow(j);
                String reqPronto = (String) linhaProntos[getColIndice("C\u00f3digo")];
                if(ParametrosGerais.isAgruparGuiasInterface()){
                    reqPronto = (String) linhaProntos[getColIndice("Multiguia")];  
                }
                if (reqRepetir.equalsIgnoreCase(reqPronto)) {
                    String exaPronto = (String) linhaProntos[getColIndice("Exame")];
                    String matPronto = (String) linhaProntos[getColIndice("C\u00f3d. Mat.")];
                    if (exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto)) {
                        ArrayList desmembrado = null;
                        try {
                            // The last element of a chosen row is read as the desmembrado list. If
                            // that element is not an ArrayList, the cast throws and the row is
                            // treated as not desmembrado.
                            desmembrado = (ArrayList) linhaRepeticao[(linhaRepeticao.length - 1)];
                        } catch (Exception e) {
                            desmembrado = null;
                        }
                        // A statement is taken for each match and handed to the BDUtil situation
                        // updates.
                        Statement st = Conexao.getStatement();
                        if(desmembrado != null) {
                            boolean addDesm = false;
                        	// addDesm comes back true only when at least one desmembrado entry
                        	// marked for repetition was written. In that case the row is scheduled
                        	// for reload.
                        	addDesm = setSituacaoExameCurva(exames, filCodigo, reqCodigo, recCodigo, intCodigo,
									exaRepetir, matRepetir, exaPronto, matPronto, desmembrado, st, addDesm);
                            if(addDesm) {
                                linhas.add(j);
                            }
                        }else {
							setSituacaoExame(requisicaoExames, exames, linhas, linhaRepeticao, filCodigo, reqCodigo,
									recCodigo, intCodigo, exaRepetir, matRepetir, j, exaPronto, matPronto, st);
                        }
                    }
                }
            }
        }
        // Runs once after every update has been issued. A failure is only printed, and the matched
        // rows are still reloaded below.
        try {
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (Integer i : linhas) {
            reloadLinha(i);
        }
        this.revalidate();
        this.repaint();
    }

	private void setSituacaoExame(ArrayList requisicaoExames, List<ExameCurva> exames, ArrayList<Integer> linhas,
			Object[] linhaRepeticao, String filCodigo, String reqCodigo, String recCodigo, String intCodigo,
			String exaRepetir, String matRepetir, int j, String exaPronto, String matPronto, Statement st) {
		// The action depends on the chosen exam's situation. SIT_REPETIR is always applied.
		// SIT_PRONTO is applied only when it is the sole chosen exam, and is then turned into
		// SIT_REPETIR on the next line.
		String sit = (String) linhaRepeticao[getColIndice("Sit")];
		if(sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR) || (requisicaoExames.size() == 1 && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO))){
		    try {
		    	sit = (requisicaoExames.size() == 1 && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO)) ? SelecionaExame.SIT_REPETIR : sit; 
		        ExameCurva exameCurva = null;
				// Under multiguia grouping this loops over every requisition in the group;
				// otherwise it loops over reqCodigo alone.
				List<String> requisicoes = getMultiguia(filCodigo, reqCodigo);
				for (String req : requisicoes) {
					// For a desmembrado exam, each parent exam gets its desmembrado situation
					// written against the parent tube. It also gets the exam situation under the
					// repeated exam and material.
					if(BDUtil.existeDesmembramento(filCodigo, intCodigo, req, recCodigo, exaPronto, matPronto)) {
						// Desmembrado
						ExameMaterial[] examePai = BDUtil.getDesmExamesPai(filCodigo, intCodigo, req, recCodigo, exaPronto, matPronto);
						for (ExameMaterial pai : examePai) {
							Integer tubo = BDUtil.getTuboPai(filCodigo, req, recCodigo, intCodigo);
							// When BDUtil finds no parent tube, the row's own tube code is used
							// instead.
							String tuboPai = tubo != null ? String.valueOf(tubo) : recCodigo;
							// Integer.valueOf expects sit to be a numeric string. A non-numeric
							// value throws here and is caught below.
							BDUtil.setDesmSituacao(st, filCodigo, intCodigo, req, pai.getNomeExame(), matRepetir, tuboPai, exaRepetir, matRepetir, Integer.valueOf(sit));
							BDUtil.setExmSituacao(st, filCodigo, req, exaRepetir, matRepetir, Integer.valueOf(sit), intCodigo, recCodigo);
							exameCurva = new ExameCurva(exaPronto, String.valueOf(recCodigo));
						}
					}
					if(BDUtil.existeExame(filCodigo, intCodigo, req, exaPronto, matPronto, recCodigo)){
						BDUtil.setExmSituacao(st, filCodigo, req, exaPronto, matPronto, Integer.valueOf(sit), intCodigo, recCodigo);
						exameCurva = new ExameCurva(exaPronto, String.valueOf(recCodigo));
					}
				}
				// exameCurva is only set after at least one situation write. A requisition with
				// nothing to update therefore adds neither a curve entry nor a row to reload.
				if(exameCurva != null) {
					exames.add(exameCurva);
					linhas.add(j);
				}
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
	}

	/**
	 * Each desmembrado entry is an Object[] whose element 1 is the child exam name and whose last
	 * element is its situation string. Only entries at SIT_REPETIR are written. For each
	 * requisition holding the parent exam, this writes the desmembrado situation, the parent exam
	 * situation, and the child exam situation in its own tube when that exam exists. It returns
	 * addDesm, which turns true once any entry is applied.
	 */
	private boolean setSituacaoExameCurva(List<ExameCurva> exames, String filCodigo, final String reqCodigo,
			String recCodigo, String intCodigo, String exaRepetir, String matRepetir, String exaPronto,
			String matPronto, ArrayList desmembrado, Statement st, boolean addDesm) {
		for (int k = 0; k < desmembrado.size(); k++) {
		    try {
		        Object[] exame = (Object[]) desmembrado.get(k);
		        String situacao = (String) exame[exame.length-1];
		        if(situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)){
					List<String> requisicoes = getMultiguia(filCodigo, reqCodigo);
					for (String req : requisicoes) {
						if(BDUtil.existeExame(filCodigo, intCodigo, req, exaPronto, matPronto, recCodigo)){
							// The child's tube is looked up by child exam name and material.
							// ExameCurva receives it as text.
							Integer tubo = BDUtil.getTuboFilho(filCodigo, req, recCodigo, intCodigo, exame[1].toString(), matRepetir);
							boolean isCurva = BDUtil.isExameCurva(filCodigo, intCodigo, exaPronto, matPronto);
							ExameCurva exameCurva = new ExameCurva((String) exame[1], String.valueOf(tubo), isCurva);
							BDUtil.setDesmSituacao(st, filCodigo, intCodigo, req, exaRepetir, matRepetir, recCodigo, exameCurva.getNome(), matRepetir, Integer.valueOf(situacao));
							BDUtil.setExmSituacao(st, filCodigo, req, exaRepetir, matRepetir, Integer.valueOf(situacao), intCodigo, recCodigo);
							if(BDUtil.existeExame(filCodigo, intCodigo, req, exameCurva.getNome(), matRepetir, exameCurva.getTubo())) {
								BDUtil.setExmSituacao(st, filCodigo, req, exameCurva.getNome(), matRepetir, Integer.valueOf(situacao), intCodigo, exameCurva.getTubo());
							}
							exames.add(exameCurva);
							addDesm = true;
						}
					}
		        }
		    } catch (SQLException e) {
		        e.printStackTrace();
		    }	
		}
		return addDesm;
	}

	/**
	 * Gives the requisition codes to update. Under grouping they come from
	 * BDUtil.getReqMultiGuias; otherwise the list holds just reqCodigo.
	 */
	private List<String> getMultiguia(String filCodigo, final String reqCodigo) throws SQLException {
		List<String> requisicoes = new ArrayList<String>();
		if (ParametrosGerais.isAgruparGuiasInterface()) {
			requisicoes = BDUtil.getReqMultiGuias(filCodigo, reqCodigo);					
		} else {
			requisicoes.add(reqCodigo);
		}
		return requisicoes;
	}
	
	/**
	 * Groups curve entries by tube, keeping tubes in first-seen order and dropping entries already
	 * present (by equals). For example, (A,5),(B,5),(A,5),(A,7) gives {5:[A,B], 7:[A]}.
	 */
	private Map<String, List<ExameCurva>> getExamesPorTubo(List<ExameCurva> examesCurva) {
		Map<String, List<ExameCurva>> lista = new LinkedHashMap<String, List<ExameCurva>>();
		for (ExameCurva curva : examesCurva) {
			if(!lista.containsKey(curva.getTubo())) {
				lista.put(curva.getTubo(), new ArrayList<ExameCurva>());
			}
			if(!lista.get(curva.getTubo()).contains(curva)) {
				lista.get(curva.getTubo()).add(curva);
			}
		}
		return lista;
	}

    @Override
    protected void loadExames() {
        // The busy indicator is turned off at the end, even after an error, because the catch
        // below does not rethrow.
        setAmpulheta(true);
        try {
            // Rows are gathered here and only replace exames once every row is built. A failure
            // part way therefore leaves the previous table data in place.
            ArrayList dadosTemp = new ArrayList();            
            StringBuilder query = getSqlLoadExames();
            PreparedStatement pst = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = pst.executeQuery();            
            // The builder is reused for the second query only after the main query has run. This
            // query reads the XML values of a row's child entries, joined through
            // interfaceexamerequisicaodesm on the six keys bound further down.
            query.delete(0, query.length());
			query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
			query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
			query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
			query.append("   and a.rec_kodigo = b.rec_codigo");
			query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
			query.append("   and a.req_codigo = ? and a.rec_codigo = ?");
			PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());
			
            while (rs != null && rs.next()) {
                Object[] linha = new Object[this.getColCount()];
                String reqCodigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                reqCodigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                // Age is the number, a space, then the lower-cased unit, or an empty unit when
                // req_anomes is null.
                String idade = rs.getInt("req_idade") + " " + (rs.getString("req_anomes") == null ? "" : rs.getString("req_anomes").toLowerCase());
                String nome = limparNomePaciente(rs.getString("pac_nome"));
                // A patient name that cleans up to blank is replaced with the requisition code and
                // a fixed note, so the row still shows something.
                if (Funcoes.textoVazio(nome.trim())) {
                    nome = reqCodigo + " Nome nao compativel com interfaceamento";
                }               
                linha[getColIndice("C\u00f3digo")] = reqCodigo;
                linha[getColIndice("Paciente")] = nome;
                linha[getColIndice("S")] = rs.getString("pac_sexo");
                linha[getColIndice("Ide")] = idade;
                linha[getColIndice("Exame")] = rs.getString("exa_codigo");
                linha[getColIndice("Sit")] = rs.getString("ier_situacao");
                linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
                linha[getColIndice("C\u00f3d. Mat.")] = rs.getString("mco_codigo");
                linha[getColIndice("Tubo")] = rs.getString("rec_codigo");
                linha[getColIndice("Cod. Apoiado")] = "";
                // This flag must agree with getSqlLoadExames, which adds the exr_codigoapoiado
                // column only when it is set.
                if (exr_codigoapoiado) {
                    linha[getColIndice("Cod. Apoiado")] = rs.getString("exr_codigoapoiado");
                }
                linha[getColIndice("Valor Alterado")] = rs.getInt("ier_resultadoalterado");
                linha[getColIndice("Cod. M\u00e9todo")] = rs.getString("met_codigo");
                String xml = rs.getString("ier_xmlvalores");
                linha[getColIndice("Valores")] = xml;
                linha[getColIndice("Previs\u00e3o")] = rs.getTimestamp("exr_dataentregaprev");
                linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
                linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                // Under grouping the multiguia code is built the same way as the requisition code.
                // The real code is kept in "Código Temp." for verificaLancados. "Código" is
                // blanked on the row whose requisition is the multiguia itself.
                if(ParametrosGerais.isAgruparGuiasInterface()){
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"),ParametrosGerais.getDigitosTuboFilial());
                    multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("C\u00f3digo Temp.")] = reqCodigo;
                    if(reqCodigo.equalsIgnoreCase(multiguia)){
                        linha[getColIndice("C\u00f3digo")] = "";
                    }
                }
                        
                // tubosFilhos is a SQL array. In the ResultSet of a JDBC Array, each row holds the
                // index in column 1 and the element in column 2, which is why getInt(2) is read
                // below.
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList<String>();
                
                // A non-empty array marks the exam as desmembrado and fills "Tubos Filhos". An
                // empty array leaves that column unset.
                if(rsTubosFilhos.next()) {
                    do {
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    }while(rsTubosFilhos.next());
                    exameDesmembrado = true;
                }
                if (exameDesmembrado) {
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                }          
                
                if (xml != null) {
                    Map<String, Object> dados = StringUtil.getMapDeXML(xml);
                    // F is set when the row's own XML has flags. Failing that, for desmembrado
                    // rows it is set when the first child entry with flags is found.
                    if (mostraColunaFlags) {
                        List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
                        if (flags != null && !flags.isEmpty()) {
                            linha[getColIndice("F")] = true;
                        } else {
							if (exameDesmembrado) {
								// The child query is bound with this row's keys, the row's own
								// tube as rec_codigo.
								psFilhos.setInt(1, rs.getInt("fil_codigo"));
								psFilhos.setInt(2, rs.getInt("int_codigo"));
								psFilhos.setString(3, rs.getString("exa_codigo"));
								psFilhos.setInt(4, rs.getInt("mco_codigo"));
								psFilhos.setLong(5, rs.getLong("req_codigo"));
								psFilhos.setLong(6, rs.getLong("rec_codigo"));
								ResultSet rsFilhos = psFilhos.executeQuery();
								while(rsFilhos.next()) {
									Map<String, Object> dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
									List<String> flagsFilho = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dadosFilho.get("flag")));
									if (flagsFilho != null && !flagsFilho.isEmpty()) {
										linha[getColIndice("F")] = true;
										break;
									}
								}
							}
						}
					}
                    // Each configured column takes the XML field named by the column, passed
                    // through notNull. Because this runs after the fixed columns, a configured
                    // column sharing a fixed column's name overwrites its value.
                    for (PanelAbaAbstrata.Coluna c : colunas) {
                        int index = getColIndice(c.getNomeColuna());
                        String campo = c.getNomeCampo();
                        String valor = notNull((String) dados.get(campo));                        
                        linha[index] = valor;
                    }
                }
                dadosTemp.add(linha);
            }
            // Replaces the field data and re-sorts by the column the table is currently sorted on.
            exames = dadosTemp;
            tabelaExames.setData(exames);
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
            pst.close();
            Conexao.fecharStatement(psFilhos);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }
    
	/**
	 * Builds the ready-exams query. Its optional columns follow exr_codigoapoiado and the
	 * multiguia grouping setting, which loadExames relies on when reading by column name.
	 */
	private StringBuilder getSqlLoadExames() {
		StringBuilder query = new StringBuilder();
		query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
		query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
		query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
		// An exam counts as urgent when the requisition or the exam request is urgent; a null exam
		// flag counts as false.
		query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
		query.append("a.int_codigo, f.met_codigo, ");
		if (exr_codigoapoiado) {
		    // The supported code from the recipient table takes precedence, with the exam
		    // request's code as fallback. Both are cast to varchar so they can be read as text.
		    query.append("  ( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(e.exr_codigoapoiado as varchar) end) as exr_codigoapoiado,  ");
		}
		query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
		query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
		if(ParametrosGerais.isAgruparGuiasInterface()){
		    query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
		}
		// Collects the rec_kodigo values of desmembrado entries for the same keys. It yields an
		// empty array when there are none.
		query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
		query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
		query.append(" , a.ier_resultadoalterado ");
		query.append("from interfaceexamerequisicao a ");
		query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
		query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
		query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
		if (exr_codigoapoiado) {
		    query.append("left join examerequisicaorecipiente erc on erc.fil_codigo = b.fil_codigo and erc.req_codigo = b.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
		}
		query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
		query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
		query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
		// BETWEEN includes both ends, so SIT_PRONTO and SIT_PRONTO_VALIDADO rows are both listed.
		query.append("  and (a.ier_situacao between ").append(SIT_PRONTO).append(" and ").append(SIT_PRONTO_VALIDADO).append(") ");
		if(!equipamento.isPesquisaExamesComExcecao()) {
		    query.append(" and a.ier_situacao <> 6");
		}
		query.append(" and e.exr_situacao not in ( ");
		query.append("'").append("T").append("', ");
		query.append("'").append("A").append("', ");
		query.append("'").append("F").append("', ");
		query.append("'").append("R").append("', ");
		query.append("'").append("N").append("', ");
		query.append("'").append("C").append("', ");
		query.append("'").append("L").append("', ");
		query.append("'").append("E").append("', ");
		query.append("'").append("I").append("' ");
		query.append(") ");
		query.append("and not e.exr_excluido ");
		query.append("and not b.req_excluida ");
		// The filters come from the first entry of Variaveis.equipamentos, quoted and
		// comma-joined. For example, {"1","2"} adds " and b.col_codigo in ('1', '2')". An empty or
		// null filter adds nothing.
		if (Variaveis.equipamentos.get(0).getFiltroColetas() != null && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0) {
		    query.append(" and b.col_codigo in ('");
		    StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
		    query.append("')");
		}
		if (Variaveis.equipamentos.get(0).getFiltroDestinos() != null && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0) {
		    query.append(" and b.des_codigo in ('");
		    StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
		    query.append("')");
		}
		if (Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0) {
		    query.append(" and b.sit_codigo in ('");
		    StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
		    query.append("')");
		}
		// Under grouping, rows are ordered by multiguia, so all rows of a group sit next to each
		// other.
		if(ParametrosGerais.isAgruparGuiasInterface()){
		    query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
		}else{
		    query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");  
		}
		return query;
	}
    
    @Override
    public void voltaExamesNaoExportados(List<Object[]> examesNaoExportados) {
        if (!examesNaoExportados.isEmpty()) {
            equipamento.refresh(2);
        }
    }

    @Override
    public int verificaLancados(int sequence) {
        int seq = sequence;
        List<Registro> registros = BDUtil.getListaExamesLancado(sequence);
        if (!registros.isEmpty()) {
            seq = registros.get(registros.size() - 1).getInt("ers_codigo");
            boolean atualizar = false;
            for (Registro registro : registros) {
                String filCodigo = Funcoes.preencheZero(registro.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                String requisicao = Funcoes.preencheZero(registro.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                String codigo = String.format("%s%s", filCodigo, requisicao);
                String mco = registro.getString("mco_codigo");
                String exa = registro.getString("exa_codigo");
                for (int i = 0; i < tabelaExames.getRowCount(); i++) {
                    Object[] obj = tabelaExames.getRow(i);
                    String reqCodigo = (String) obj[getColIndice("C\u00f3digo")];
                    if(ParametrosGerais.isAgruparGuiasInterface()){
                        reqCodigo = (String) obj[getColIndice("C\u00f3digo Temp.")];
                    }
                    String exaCodigo = (String) obj[getColIndice("Exame")];
                    String mcoCodigo = (String) obj[getColIndice("C\u00f3d. Mat.")];
                    if (codigo.equals(reqCodigo) && mco.equals(mcoCodigo) && exa.equals(exaCodigo)) {
                        atualizar = true;
                        break;
                    }
                }
                if (atualizar) {
                    return seq;
                }
            }
        }
        return seq;
    }

    @Override
    protected String exportarValidados(ArrayList<Object[]> examesProntos) {
        jButtonExportar.setEnabled(false);
        jButtonLiberarUm.setEnabled(false);
        String retorno = "Exames exportados com sucesso";
        try {
            panelExportacao.addExames(examesProntos);
            panelExportacao.restart();
        } catch (Exception ex) {
            // On failure, pending SQL is undone through Conexao.anulaSQL, the error text replaces
            // the success message, and the table is reloaded.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
                retorno = "Erro: Os exames n\u00e3o puderam ser exportados. " + ex.getMessage();
                reloadExames();
            } catch (SQLException ex2) {
                ErrorLogger.mostraMensagem(this, ex2.getMessage(), ex2.getStackTrace());
            }
        }
        jButtonExportar.setEnabled(true);
        jButtonLiberarUm.setEnabled(true);
        return retorno;
    }
}
