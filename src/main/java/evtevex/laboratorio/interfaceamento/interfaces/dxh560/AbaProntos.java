/*
 * Loads, shows and updates the exams on this interface's "ready" tab. loadExames runs the query
 * built by getSqlLoadExames and turns each database row into a table row. It fills the row with
 * the requisition code, patient data, XML values, split child tubes and a flag marker.
 * editarResultado opens the composite repetition dialog or the result editor, depending on the
 * row's situation. repetirExame lets the user pick exams and writes new situations through
 * setSituacaoExame or setSituacaoExameCurva, which both expand grouped requisitions through
 * getMultiguia. All of these share the inherited exames list, tabelaExames and getColIndice, and
 * ParametrosGerais.isAgruparGuiasInterface changes both the SQL and how the "Código" and
 * "Multiguia" columns are read.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dxh560;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.AbstractEditarRepeticaoComposta;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.EditarRepeticaoCompostaHematologia;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Specializes the default ready-results tab with its own load query, result editing and repeat
 * marking for this equipment; table columns are always addressed by header name through
 * getColIndice, so the names used here must match the columns the superclass defines.
 */
public class AbaProntos extends AbaDefaultProntos {

    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
        
    }

    @Override
    protected void loadExames() {
        // The hourglass is turned on before any database work; because every exception is caught
        // and only logged below, the call that turns it off after the catch still runs when
        // loading fails.
        setAmpulheta(true);
        try {
            List<Object[]> dadosTemp = new ArrayList();
            // Main result set of the tab; its column list comes from getSqlLoadExames, so every
            // rs.get call below must name a column that query selected under the same settings.
            Statement st = Conexao.getStatement();
            ResultSet rs = st.executeQuery(getSqlLoadExames());

            // Looks up the XML values of the child rows that a split exam produced: the desm
            // table's kodigo columns point at the child exam, material and tube rows in
            // interfaceexamerequisicao.
            StringBuilder query = new StringBuilder();
            query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
            query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
            query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
            query.append("   and a.rec_kodigo = b.rec_codigo");
            query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
            query.append("   and a.req_codigo = ? and a.rec_codigo = ?");
            // Prepared once and reused for every split row in the loop; the six placeholders are,
            // in order, filial, interface, exam, material, requisition and tube, matching the
            // setInt/setLong calls further down.
            PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());

            while(rs != null && rs.next()) {
                Object[] linha = new Object[getColCount()];

                // The displayed code is the filial code followed by the requisition code, each
                // passed through preencheZero with its configured digit count; editarResultado and
                // repetirExame later cut it back at getDigitosTuboFilial characters, e.g. with 2
                // filial digits "01000345" splits into "01" and "000345".
                String reqCodigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = reqCodigo+Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                // Age text is the number, a space and the lower-cased unit, e.g. 30 and "ANOS"
                // give "30 anos"; a null unit leaves "30 " with the trailing space.
                String idade = rs.getInt("req_idade") + " " + (rs.getString("req_anomes") == null ? "" : rs.getString("req_anomes").toLowerCase());
                String nome = limparNomePaciente(rs.getString("pac_nome"));
                // When limparNomePaciente leaves nothing but blanks, the row still gets a readable
                // label built from the requisition code.
                if(Funcoes.textoVazio(nome.trim())) {
                    nome = reqCodigo + " Nome nao compativel com interfaceamento";
                }

                linha[getColIndice("Código")] = reqCodigo;
                linha[getColIndice("Paciente")] = nome;
                linha[getColIndice("S")] = rs.getString("pac_sexo");
                linha[getColIndice("Ide")] = idade;
                linha[getColIndice("Exame")] = rs.getString("exa_codigo");
                linha[getColIndice("Sit")] = rs.getString("ier_situacao");
                linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
                linha[getColIndice("Cód. Mat.")] = rs.getString("mco_codigo");
                linha[getColIndice("Tubo")] = rs.getString("rec_codigo");
                linha[getColIndice("Cod. Apoiado")] = "";
                // exr_codigoapoiado is only selected by the query when this flag is on, so the
                // column must not be read otherwise; when it is off the cell keeps the empty
                // string.
                if(exr_codigoapoiado) {
                    linha[getColIndice("Cod. Apoiado")] = rs.getString("exr_codigoapoiado");
                }
                String xml = rs.getString("ier_xmlvalores");
                linha[getColIndice("Valores")] = xml;
                linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
                linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                linha[getColIndice("Cod. Método")] = rs.getString("met_codigo");

                // The grouping setting adds the multiguia column to the query; the group key is
                // built exactly like the requisition code so the two strings can be compared.
                if(ParametrosGerais.isAgruparGuiasInterface()) {
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia = multiguia+Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());

                    linha[getColIndice("Multiguia")] = multiguia;
                    // The real requisition code is kept in "Código Temp." because "Código" may be
                    // blanked or replaced just below; editarResultado reads it back from here when
                    // grouping is on.
                    linha[getColIndice("Código Temp.")] = reqCodigo;

                    // The row whose own code equals its group key is shown with an empty code, or
                    // with the supported-lab code when that setting is on and the value is not
                    // empty.
                    if(reqCodigo.equalsIgnoreCase(multiguia)) {
                        linha[getColIndice("Código")] = "";
                    }

                    if(reqCodigo.equalsIgnoreCase(multiguia) && exr_codigoapoiado && !Funcoes.textoVazio(rs.getString("exr_codigoapoiado"))) {
                        linha[getColIndice("Código")] = rs.getString("exr_codigoapoiado");
                    }
                }
                
                // tubosFilhos is the SQL array built by the subselect; per JDBC, its result set
                // has one row per element with the index in column 1 and the value in column 2,
                // which is why getInt(2) is read. An empty array gives no rows, so the exam stays
                // not split and the "Tubos Filhos" cell stays null.
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();                
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList<>();
                if(rsTubosFilhos.next()) {
                    do {
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while (rsTubosFilhos.next());
                    exameDesmembrado = true;
                }
                if(exameDesmembrado) linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                
                // Without XML values the flag and configured-column steps are skipped and those
                // cells stay null.
                if(xml != null) {
                    Map<String, Object> dados = StringUtil.getMapDeXML(xml);

                    // "F" becomes true when the exam's own XML has any flag. Otherwise, for a
                    // split exam, the child rows are queried and the first child with a flag sets
                    // it. When nothing is found the cell is left null rather than false.
                    if(mostraColunaFlags) {
                        List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
                        if(flags != null && !flags.isEmpty()) {
                            linha[getColIndice("F")] = true;
                        } else {
                            if(exameDesmembrado) {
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
                                    if(flagsFilho != null && !flagsFilho.isEmpty()) {
                                        linha[getColIndice("F")] = true;
                                        // One flagged child is enough, so the remaining child rows
                                        // are not read.
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Each configured column takes the XML entry named by its field; because this
                    // runs after the fixed cells, a configured column that maps to the same index
                    // overwrites that cell.
                    for (PanelAbaAbstrata.Coluna c : colunas) {
                        int index = getColIndice(c.getNomeColuna());
                        String campo = c.getNomeCampo();
                        String valor = notNull((String) dados.get(campo));

                        linha[index] = valor;
                    }
                }

                dadosTemp.add(linha);
            }
            // The freshly built list replaces the tab's exames and becomes the table data, then it
            // is re-sorted by whatever column is currently chosen for ordering.
            exames = (ArrayList<Object[]>) dadosTemp;
            tabelaExames.setData(exames);
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);

            st.close();
            Conexao.fecharStatement(psFilhos);

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }
    
    /**
     * Builds the load query as plain text. Optional select items and joins are added under the
     * same flags that loadExames checks, so the query and the row-building code must be changed
     * together.
     */
    private String getSqlLoadExames() {
        StringBuilder query = new StringBuilder();

        query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
        query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
        query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
        // An exam is urgent when either its requisition or the exam request is urgent; a missing
        // exam-level value counts as false.
        query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
        query.append("a.int_codigo, f.met_codigo, ");

        // Prefers the supported-lab code stored for the tube over the one stored for the exam; the
        // erc alias it uses exists only because the matching left join is added under the same
        // flag.
        if(exr_codigoapoiado) query.append("  ( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(e.exr_codigoapoiado as varchar) end) as exr_codigoapoiado,  ");

        query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
        query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");

        // Alias multiguia is the group key read by loadExames and used by the grouping sort order.
        if(ParametrosGerais.isAgruparGuiasInterface()) query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
        // Collects the child tube codes of the split rows for the same filial, requisition, tube,
        // exam, material and interface; the array is empty when the exam is not split.
        query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
        query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
        
        query.append("from interfaceexamerequisicao a ");
        query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
        query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
        query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");

        if(exr_codigoapoiado) {
            query.append("left join examerequisicaorecipiente erc on erc.fil_codigo = b.fil_codigo and erc.req_codigo = b.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
        }

        query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
        query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
        query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
        // The parenthesis opened here is closed after the optional extra situation, so the OR list
        // stays a single condition joined by AND to the equipment/filial filter.
        query.append(" and (a.ier_situacao = ").append(SIT_PRONTO);
        query.append(" or a.ier_situacao = ").append(SIT_REPETINDO);
        query.append(" or a.ier_situacao = ").append(SIT_COM_REPETICAO);
        query.append(" or a.ier_situacao = ").append(SIT_A_REPETIR);
        query.append(" or a.ier_situacao = ").append(SIT_PRONTO_VALIDADO);
        
        if (equipamento.isPesquisaExamesComExcecao()) {
            // Extra situation included only when the equipment is set to search exams with
            // exceptions.
            query.append(" or a.ier_situacao = 6");
        }
        query.append(") ");

        // Collection, destination and requisition-situation filters all come from the first entry
        // of Variaveis.equipamentos. Each one is skipped when it is null or empty; otherwise its
        // values are joined into a quoted IN list, e.g. {"A","B"} gives "b.col_codigo in ('A',
        // 'B')".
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

        // Database ordering can be switched off per equipment configuration. With grouping on,
        // rows are ordered by the group key so the requisitions of one group stay together.
        if(!equipamento.configuracao.getNaoUtilizarOrdenacaoPorBanco()) {
            if(ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
            } else {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
            }
        }

        return query.toString();
    }

    @Override
    public void editarResultado(int row, boolean exportando) {
        // Everything below runs only for users who hold this access code; others get an
        // informative message instead.
        if(Acesso.getAcesso(1001003005L)) {
            
            if(tabelaExames.getRowCount() > 0) {                
                String reqCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
                String pacNome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
                String pacSexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
                String exaCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
                String mcoCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
                String recCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
                String situacao = (String) tabelaExames.getValueAt(row, getColIndice("Sit"));
                String intCodigo  = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
                String metCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Cod. Método"));            

                // Rows that are repeating or waiting to be repeated can be opened but not saved;
                // the flag is handed to the editor.
                boolean permiteSalvar = true;

                if (situacao.equals(SIT_REPETINDO) || situacao.equals(SIT_A_REPETIR)){
                    permiteSalvar = false;
                }

                // With grouping on, "Código" may be blank or hold a supported-lab code, so the
                // full code saved in "Código Temp." is used before it is split into filial and
                // requisition.
                if(ParametrosGerais.isAgruparGuiasInterface()) {
                    reqCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
                }
                
                String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial());

                String usrCodigo = Variaveis.login;
                Statement st = Conexao.getStatement();

                // Without the second access code, validated exams and exams still repeating on the
                // equipment are not opened; the message names which of the two cases applies.
                if(Acesso.getAcesso(1001003009L) == false && (situacao.equals(SIT_PRONTO_VALIDADO) || situacao.equals(SIT_REPETINDO))) {
                    equipamento.novaMensagem(situacao.equals(SIT_PRONTO_VALIDADO)?"Exame já validado! Somente exames não validados podem ser editados."
                            :"O sistema está aguardando o resultado da repetição pelo equipamento.", JOptionPane.INFORMATION_MESSAGE, 5000);

                } else {
                    // An exam that has a repetition first goes through the composite repetition
                    // dialog and its row is reloaded. The normal editor opens afterwards only when
                    // that dialog was closed with OK.
                    if(situacao.equals(SIT_COM_REPETICAO)) {
                        AbstractEditarRepeticaoComposta telaComposta = new EditarRepeticaoCompostaHematologia(parent, filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo, pacNome, usrCodigo);
                        DialogUtil.centerAndShow(telaComposta, true, false);
                        reloadLinha(row);
                        validaBotoes(row);
                        if(!telaComposta.fechouOK()) return;
                    }

                    if(parent != null) {
                        // A null dialog ends the edit with nothing reloaded.
                        EditarResultado dlg = exportaExameApenasUm(exportando, reqCodigo, pacNome, pacSexo, exaCodigo, mcoCodigo, recCodigo, intCodigo, permiteSalvar, filCodigo, usrCodigo, st, metCodigo, false);
                        if(dlg == null) return;
                        // A plain save refreshes only this row, its history panel and moves the
                        // selection on; save-and-export reloads the whole tab instead.
                        if(dlg.fechouSalvar()) {
                            reloadLinha(row);
                            validaBotoes(row);
                            his_panel.loadHistoricos((String) tabelaExames.getValueAt(row, getColIndice("Valores")));
                            tabelaExames.stepSelection();
                        } else if(dlg.fechouSalvarEExportar()) {
                            reloadExames();
                        }
                    } else {
                        Funcoes.mensagem(this, "Impossível editar resultado!", JOptionPane.WARNING_MESSAGE);
                    }
                }//fim ELSE
            }//fim IF   
        } else {
            equipamento.novaMensagem("Você não possui permissão para editar resultados", JOptionPane.INFORMATION_MESSAGE, 5000);
        }
    }

    @Override
    public void repetirExame() {
        // Nothing happens when no row is selected.
        int row = tabelaExames.getSelectedRow();

        if (row < 0) {
            return;
        }
        ArrayList requisicaoExames = getRequisicaoExames(row, exames);

        /**
         * Clonando a lista de exames.
         */
        requisicaoExames = (ArrayList) requisicaoExames.clone();

        // Several exams always go through the selection dialog. A single exam goes through it only
        // when the database reports it as split; otherwise the lone row keeps its own situation,
        // which setSituacaoExame then handles.
        if (requisicaoExames.size() > 1) {
            SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
            tela.setVisible(true);
            requisicaoExames = tela.getRequisicaoExames();
        } else {
            Object[] exame = (Object[]) requisicaoExames.get(0);
            String aux = (String) exame[getColIndice("Código")];
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                aux = (String) exame[getColIndice("Multiguia")];
            }
            String filCodigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String intCodigo = (String) exame[getColIndice("Interface")];
            String exaCodigo = (String) exame[getColIndice("Exame")];
            String mcoCodigo = (String) exame[getColIndice("Cód. Mat.")];
            try {
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exaCodigo, mcoCodigo)) {
                    SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
                    tela.setVisible(true);
                    requisicaoExames = tela.getRequisicaoExames();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        // This local list shadows the exames field and collects only the exams whose situation was
        // written in this call; linhas collects the table rows to reload.
        List<ExameCurva> exames = new ArrayList<>();
        ArrayList<Integer> linhas = new ArrayList<>();
        for (int i = 0; i < requisicaoExames.size(); i++) {
            Object[] linhaRepeticao = (Object[]) requisicaoExames.get(i);
            // The comparison key is the displayed code, or the group key when grouping is on, and
            // it must be built the same way for the chosen row and every table row.
            String reqRepetir = (String) linhaRepeticao[getColIndice("Código")];
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                reqRepetir = (String) linhaRepeticao[getColIndice("Multiguia")];
            }

            String filCodigo = reqRepetir.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = reqRepetir.substring(ParametrosGerais.getDigitosTuboFilial(), reqRepetir.length());
            String recCodigo = (String) linhaRepeticao[getColIndice("Tubo")];
            String intCodigo = (String) linhaRepeticao[getColIndice("Interface")];
            String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
            String matRepetir = (String) linhaRepeticao[getColIndice("Cód. Mat.")];

            // Every table row with the same key, exam and material is updated, so duplicates in
            // the table each get their own pass.
            for (int j = 0; j < tabelaExames.getRowCount(); j++) {
                Object[] linhaProntos = tabelaExames.getRow(j);
                String reqPronto = (String) linhaProntos[getColIndice("Código")];
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    reqPronto = (String) linhaProntos[getColIndice("Multiguia")];
                }
                if (reqRepetir.equalsIgnoreCase(reqPronto)) {
                    String exaPronto = (String) linhaProntos[getColIndice("Exame")];
                    String matPronto = (String) linhaProntos[getColIndice("Cód. Mat.")];

                    if (exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto)) {
                        // The last slot of the chosen row is read as the list of split children;
                        // if the cast fails the value is treated as null and the plain path is
                        // taken.
                        ArrayList desmembrado;
                        try {
                            desmembrado = (ArrayList) linhaRepeticao[linhaRepeticao.length - 1];
                        } catch (Exception e) {
                            desmembrado = null;
                        }
                        Statement st = Conexao.getStatement();
                        if (desmembrado != null) {
                            boolean addDesm = false;
                            addDesm = setSituacaoExameCurva(exames, filCodigo, reqCodigo, recCodigo, intCodigo, exaRepetir, matRepetir, exaPronto, matPronto, desmembrado, st, addDesm);
                            if (addDesm) {
                                linhas.add(j);
                            }
                        } else {
                            setSituacaoExame(requisicaoExames, exames, linhas, linhaRepeticao, filCodigo, reqCodigo, recCodigo, intCodigo, exaRepetir, matRepetir, j, exaPronto, matPronto, st);
                        }
                    }
                }
            }
        }
        try {
            // Runs once, after all situation updates in the loop have been issued; a failure is
            // only shown to the user.
            Conexao.arquivaSQL();
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }

        // Only rows that actually had a situation written are reloaded, and nothing is redrawn
        // when none were.
        if (!exames.isEmpty()) {
            for (Integer i : linhas) {
                reloadLinha(i);
            }

            revalidate();
            repaint();
        }
    }
    
    private void setSituacaoExame(ArrayList requisicaoExames, List<ExameCurva> exames, ArrayList<Integer> linhas, Object[] linhaRepeticao, String filCodigo, String reqCodigo, String recCodigo, String intCodigo, String exaRepetir, String matRepetir, int j, String exaPronto, String matPronto, Statement st) {
        // Only rows the dialog marked as repeat, or the single exam still ready, are written. In
        // the second case the ready situation is turned into the repeat situation. For each
        // requisition of the group, split parents get their desm situation and exam situation set,
        // using the parent tube or this tube when none is found. The exam itself is updated when
        // it exists. At most one entry is added to exames, with row j, per call.
        String sit = (String) linhaRepeticao[getColIndice("Sit")];
                                        if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR) || (requisicaoExames.size() == 1 && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO))) {
                                            try {
                                                // Example: a lone exam in SelecionaExame.SIT_PRONTO
                                                // is stored as SelecionaExame.SIT_REPETIR; any other
                                                // situation passes through unchanged.
                                                sit = requisicaoExames.size() == 1 && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO) ? SelecionaExame.SIT_REPETIR : sit;
                                                ExameCurva exameCurva = null;
                                                List<String> requisicoes = getMultiguia(filCodigo, reqCodigo);
                                                for(String req : requisicoes) {
                                                    if(BDUtil.existeDesmembramento(filCodigo, intCodigo, req, recCodigo, exaPronto, matPronto)) {
                                                        ExameMaterial[] examePai = BDUtil.getDesmExamesPai(filCodigo, intCodigo, req, recCodigo, exaPronto, matPronto);
                                                        for(ExameMaterial pai : examePai) {
                                                            Integer tubo = BDUtil.getTuboPai(filCodigo, req, recCodigo, intCodigo);
                                                            String tuboPai = tubo != null ? String.valueOf(tubo):recCodigo;
                                                            // The situation string is parsed with
                                                            // Integer.valueOf; a non-numeric value throws, and
                                                            // the catch below shows the error for this row only.
                                                            BDUtil.setDesmSituacao(st, filCodigo, intCodigo, req, pai.getNomeExame(), matRepetir, tuboPai, exaRepetir, matRepetir, Integer.valueOf(sit));
                                                            BDUtil.setExmSituacao(st, filCodigo, req, exaRepetir, matRepetir, Integer.valueOf(sit), intCodigo, recCodigo);
                                                            exameCurva = new ExameCurva(exaPronto, String.valueOf(recCodigo));
                                                        }
                                                    }
                                                    if(BDUtil.existeExame(filCodigo, intCodigo, req, exaPronto, matPronto, recCodigo)) {
                                                        BDUtil.setExmSituacao(st, filCodigo, req, exaPronto,  matPronto, Integer.valueOf(sit), intCodigo, recCodigo);
                                                        exameCurva = new ExameCurva(exaPronto, String.valueOf(recCodigo));
                                                    }
                                                }                                                
                                                if (exameCurva != null) {
                                                    exames.add(exameCurva);
                                                    linhas.add(j);
                                                }
                                            } catch (Exception ex) {
                                                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                                            }
                                        }
    }
    
    private boolean setSituacaoExameCurva(List<ExameCurva> exames, String filCodigo, String reqCodigo, String recCodigo, String intCodigo, String exaRepetir, String matRepetir, String exaPronto, String matPronto, ArrayList desmembrado, Statement st, boolean addDesm) {
        // Each child entry carries its chosen situation in its last slot and the child exam code
        // in slot 1. Only children set to repeat are written, once per requisition of the group
        // where the parent exam exists. The parent's desm situation and exam situation are set,
        // and the child's own exam situation is set on its tube when that exam exists.
        for (int k = 0; k < desmembrado.size(); k++) {
                                    try {
                                        Object[] exame = (Object[])desmembrado.get(k);
                                        String situacao = (String)exame[exame.length-1];
                                        if(situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) {
                                            List<String> requisicoes = getMultiguia(filCodigo, reqCodigo);
                                            for(String req : requisicoes) {
                                                if (BDUtil.existeExame(filCodigo, intCodigo, req, exaPronto, matPronto, recCodigo)) {
                                                    // The child's tube is looked up by requisition,
                                                    // tube, interface, child exam and material, and
                                                    // becomes the tube of the ExameCurva built below.
                                                    Integer tubo = BDUtil.getTuboFilho(filCodigo, req, recCodigo, intCodigo, exame[1].toString(), matRepetir);
                                                    boolean isCurva = BDUtil.isExameCurva(
                                                            filCodigo,
                                                            intCodigo,
                                                            exaPronto,
                                                            matPronto);
                                                    ExameCurva exameCurva = new ExameCurva((String)exame[1], String.valueOf(tubo), isCurva);
                                                    BDUtil.setDesmSituacao(
                                                            st,
                                                            filCodigo,
                                                            intCodigo,
                                                            req,
                                                            exaRepetir,
                                                            matRepetir,
                                                            recCodigo,
                                                            exameCurva.getNome(),
                                                            matRepetir,
                                                            Integer.valueOf(situacao));
                                                    BDUtil.setExmSituacao(
                                                            st,
                                                            filCodigo,
                                                            req,
                                                            exaRepetir,
                                                            matRepetir,
                                                            Integer.valueOf(situacao),
                                                            intCodigo,
                                                            recCodigo);
                                                    if(BDUtil.existeExame(filCodigo, intCodigo, req, exameCurva.getNome(), matRepetir, exameCurva.getTubo())) {
                                                        BDUtil.setExmSituacao(
                                                                st,
                                                                filCodigo,
                                                                req,
                                                                exameCurva.getNome(),                        
                                                                matRepetir,
                                                                Integer.valueOf(situacao),
                                                                intCodigo,
                                                                exameCurva.getTubo());
                                                    }
                                                    exames.add(exameCurva);
                                                    // The caller passes false, so the result is true
                                                    // only when at least one child was written in this
                                                    // call; repetirExame then records row j.
                                                    addDesm = true;
                                                }
                                            }
                                        }
                                    } catch (SQLException ex) {
                                        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                                    }                            
                                }
        return addDesm;
    }
    
    /**
     * Gives the list of requisitions an update must cover: all requisitions of the group from
     * BDUtil when grouping is on, otherwise just the given code.
     */
    private List<String> getMultiguia(String filCodigo, String reqCodigo) throws SQLException {
        List<String> requisicoes = new ArrayList<>();
        if(ParametrosGerais.isAgruparGuiasInterface()) {
            requisicoes = BDUtil.getReqMultiGuias(filCodigo, reqCodigo);
        } else {
            requisicoes.add(reqCodigo);
        }
        return requisicoes;
    }

    /**
     * Groups exams by tube in first-seen order through the LinkedHashMap. The contains check
     * relies on ExameCurva's equals: without an override, only the very same instance counts as a
     * duplicate.
     */
    private Map<String, List<ExameCurva>> getExamesPorTubo(List<ExameCurva> examesCurva) {
        Map<String, List<ExameCurva>> lista = new LinkedHashMap<>();
        for (ExameCurva curva : examesCurva) {
            if (!lista.containsKey(curva.getTubo())) {
                lista.put(curva.getTubo(), new ArrayList<ExameCurva>());
            }
            if (!lista.get(curva.getTubo()).contains(curva)) {
                lista.get(curva.getTubo()).add(curva);
            }
        }
        return lista;
    }
}
