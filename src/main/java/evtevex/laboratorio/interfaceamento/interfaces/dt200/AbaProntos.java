/*
 * Loads the exams that are ready, repeating or validated for the current equipment into the
 * "ready" table. The single method loadExames runs one joined query, filtered by situation,
 * collection, destination and requisition situation. Each result row is turned into an Object[]
 * indexed by column name. A second prepared statement is bound per row, but only when flags must
 * be looked up in the split child tubes. The rows then replace the tab's exam list and are
 * re-sorted by the table's current sort column.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dt200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Ready-exams tab for the DT 200 equipment; it overrides only the data loading and the re-export
 * callback.
 */
public class AbaProntos extends AbaDefaultProntos {
    
    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }
    
    /**
     * Shows the hourglass for the whole load and clears it afterwards, also when an exception is
     * caught and logged.
     */
    @Override
    protected void loadExames() {
        setAmpulheta(true);
        
        try {
            ArrayList dados_temp = new ArrayList();
            String pronto = SIT_PRONTO;
            String validado = SIT_PRONTO_VALIDADO;
            StringBuilder query = new StringBuilder();
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
            query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
            query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
            // A row counts as urgent when the requisition or that exam on the requisition is
            // urgent; a null exam flag counts as false.
            query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
            query.append("a.int_codigo, f.met_codigo, ");
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
            
            // The multiguia column is selected only when guide grouping is on, and the ORDER BY
            // below depends on it.
            if(ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }

            // Gathers the child tube codes of a split exam into one array column, which is empty
            // when the exam was not split.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            
            query.append("from interfaceexamerequisicao a ");
            query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
            query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
            query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            query.append("where ");
            // The equipment/branch predicate opens the WHERE clause, so every later condition
            // starts with "and".
            query.append(BDUtil.montaSQLEquipamentoFilial());
            query.append("  and (a.ier_situacao = ").append(SIT_PRONTO);
            query.append(" or a.ier_situacao = ").append(SIT_REPETINDO);
            query.append(" or a.ier_situacao = ").append(SIT_COM_REPETICAO);
            query.append(" or a.ier_situacao = ").append(SIT_A_REPETIR);
            query.append(" or a.ier_situacao = ").append(SIT_PRONTO_VALIDADO);
            // Situation 6 joins the list only when the equipment asks to search exams with
            // exceptions.
            if(equipamento.isPesquisaExamesComExcecao()) {
                query.append(" or a.ier_situacao = 6");
            }
            query.append(") ");

            // Acrescenta o filtro de coletas, se houver
            if(Variaveis.equipamentos.get(0).getFiltroColetas() != null && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0) {
                query.append(" and b.col_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
                query.append("')");
            }

            // Acrescenta o filtro de destinos, se houver
            if(Variaveis.equipamentos.get(0).getFiltroDestinos() != null && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0) {
                query.append(" and b.des_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
                query.append("')");
            }

            // Acrescenta o filtro de situacoes da requisicao, se houver
            if(Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0) {
                query.append(" and b.sit_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
                query.append("')");
            }

            // With grouping, ordering by multiguia keeps the rows of one mother guide together.
            if(ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
            } else {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
            }
            
            PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = ps.executeQuery();
            
            // The builder is emptied and reused for the child-tube query, which is prepared once
            // and rebound for each split exam.
            query.delete(0, query.length());
            query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
            query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
            query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
            query.append("   and a.rec_kodigo = b.rec_codigo");
            query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
            query.append("   and a.req_codigo = ? and a.rec_codigo = ?");
            PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());
            
            while(rs != null && rs.next()) {
                Object linha[] = new Object[this.getColCount()];

                // The displayed code is the branch number and the requisition number, each passed
                // through preencheZero with its configured digit count, then concatenated.
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                String idade = rs.getInt("req_idade") + " " + rs.getString("req_anomes").toLowerCase();
                String nome = limparNomePaciente(rs.getString("pac_nome"));
                // A name that comes back blank after cleaning is replaced by the code plus a
                // notice, so the row is never nameless.
                if(Funcoes.textoVazio(nome.trim())) {
                    nome = req_codigo + " Nome nao compativel com interfaceamento";
                }
                
                linha[this.getColIndice("Código")] = req_codigo;
                linha[this.getColIndice("Paciente")] = nome;
                linha[this.getColIndice("S")] = rs.getString("pac_sexo");
                linha[this.getColIndice("Ide")] = idade;
                linha[this.getColIndice("Exame")] = rs.getString("exa_codigo");
                linha[this.getColIndice("Sit")] = rs.getString("ier_situacao");
                linha[this.getColIndice("Mat.")] = rs.getString("mco_abreviatura");
                linha[this.getColIndice("Cód. Mat.")] = rs.getString("mco_codigo");
                linha[this.getColIndice("Tubo")] = rs.getString("rec_codigo");
                String xml = rs.getString("ier_xmlvalores");
                linha[this.getColIndice("Valores")] = xml;
                linha[this.getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                // Both the counter and the rack columns show the same ier_rackpos value.
                linha[this.getColIndice("Contador")] = rs.getString("ier_rackpos");
                linha[this.getColIndice("Rack")] = rs.getString("ier_rackpos");
                linha[this.getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[this.getColIndice("Interface")] = rs.getString("int_codigo");
                linha[this.getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                linha[this.getColIndice("Cod. Método")] = rs.getString("met_codigo");
                
                if(ParametrosGerais.isAgruparGuiasInterface()) {
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                    linha[this.getColIndice("Multiguia")] = multiguia;
                    linha[this.getColIndice("Código Temp.")] = req_codigo;
                    // The row of the mother guide itself shows an empty code, while "Código Temp."
                    // still keeps the real code.
                    if(req_codigo.equalsIgnoreCase(multiguia)) {
                        linha[this.getColIndice("Código")] = "";
                    }
                }

                // A JDBC Array result set has the element index in column 1 and the value in
                // column 2, so getInt(2) reads each child tube code.
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList();
                if(rsTubosFilhos.next()) {
                    do {
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while(rsTubosFilhos.next());
                    exameDesmembrado = true;
                }
                // The "Tubos Filhos" cell is set only for split exams; otherwise it stays null.
                if(exameDesmembrado) {
                    new ArrayList<>();
                    linha[this.getColIndice("Tubos Filhos")] = tubosFilhos;
                }
                
                // Without a values XML, the flag column and the XML-driven columns are left unset.
                if(xml != null) {
                    Map<String, Object> dados = StringUtil.getMapDeXML(xml);
                    
                    // Marca a coluna de flags se o exame ou algum tubo filho tiver flag
                    if(mostraColunaFlags) {
                        // The exam's own "flag" entry is checked first. Only if it is empty and
                        // the exam was split are the children's XMLs queried, and the first child
                        // with flags marks the row and ends the scan.
                        List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String)dados.get("flag")));
                        if(flags != null && !flags.isEmpty()) {
                            linha[this.getColIndice("F")] = true;
                        } else if(exameDesmembrado) {
                            psFilhos.setInt(1, rs.getInt("fil_codigo"));
                            psFilhos.setInt(2, rs.getInt("int_codigo"));
                            psFilhos.setString(3, rs.getString("exa_codigo"));
                            psFilhos.setInt(4, rs.getInt("mco_codigo"));
                            psFilhos.setLong(5, rs.getLong("req_codigo"));
                            psFilhos.setLong(6, rs.getLong("rec_codigo"));
                            ResultSet rsFilhos = psFilhos.executeQuery();
                            while(rsFilhos.next()) {
                                Map<String, Object> dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
                                List<String> flagsFilho = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String)dadosFilho.get("flag")));
                                if(flagsFilho != null && !flagsFilho.isEmpty()) {
                                    linha[this.getColIndice("F")] = true;
                                    break;
                                }
                            }
                        }
                    }


                    // Each column in colunas is filled from the XML map under its field name,
                    // passed through notNull.
                    for(PanelAbaAbstrata.Coluna c : colunas) {
                        int index = getColIndice(c.getNomeColuna());
                        String campo = c.getNomeCampo();
                        String valor = notNull((String)dados.get(campo));
                        linha[index] = valor;
                    }
                }
                
                dados_temp.add(linha);
            }
            
            // The new list replaces the previous one only after every row has been read. Sorting
            // by the table's current column keeps the user's ordering across reloads.
            exames = dados_temp;
            tabelaExames.setData(exames);
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
            ps.close();
            Conexao.fecharStatement(psFilhos);
        } catch(Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        
        setAmpulheta(false);
    }
    
    @Override
    public void setBotaoResultadoDisponivel(boolean state) {
        super.setBotaoResultadoDisponivel(state);
    }
    
    @Override
    public void voltaExamesNaoExportados(List<Object[]> examesNaoExportados) {
        // An empty list does nothing. Otherwise the equipment is asked to refresh with argument 2
        // so that the exams that were not exported reappear.
        if(!examesNaoExportados.isEmpty()) {
            equipamento.refresh(2);
        }
    }
    
}
