/*
 * Loads the ready-results tab for the Audmax 360 interface: it builds one SQL query over interface
 * exam rows in the ready, repeating and validated situations, narrowed by the first configured
 * equipment's collection, destination and request-situation filters, and turns each result row
 * into an Object[] laid out by the tab's column indexes. For split exams, a second prepared
 * statement, built once and re-bound per row, reads the child tubes' XML to set the flag column.
 * Each row's XML fields also fill the configured columns. The rows then replace the table data and
 * are re-sorted. When an export leaves exams behind, the equipment is refreshed.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmax360;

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

public class AbaProntos extends AbaDefaultProntos {

    public AbaProntos(JFrame parent, AbstractInterfaceamento equipamento) {
        super(parent, equipamento);
    }

    @Override
    protected void loadExames() {
        // The busy cursor is turned on here and off only after the try/catch, so it is cleared
        // even when the query fails.
        setAmpulheta(true);

        try {
            ArrayList dados_temp = new ArrayList();
            String pronto = SIT_PRONTO;
            String validado = SIT_PRONTO_VALIDADO;

            StringBuilder query = new StringBuilder();
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
            query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
            query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");

            // A row is urgent if either the request or the exam-on-request is marked urgent; a
            // null exam flag is treated as false so the OR cannot become null.
            query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
            query.append("a.int_codigo, f.met_codigo, ");
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");

            // parametro para agrupar multiguias
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
            //procura os tubos filhos (se houver==true)
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            // The ARRAY subquery yields an empty array when the exam has no rows in
            // interfaceexamerequisicaodesm, which later leaves the exam marked as not split.
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            // from
            query.append("from interfaceexamerequisicao a ");

            query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
            
            // join com interface x examematinterface
            query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");

            query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");

            // where
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            query.append("  and (a.ier_situacao = ").append(SIT_PRONTO);
            query.append(" or a.ier_situacao = ").append(SIT_REPETINDO);
            query.append(" or a.ier_situacao = ").append(SIT_COM_REPETICAO);
            query.append(" or a.ier_situacao = ").append(SIT_A_REPETIR);
            query.append(" or a.ier_situacao = ").append(SIT_PRONTO_VALIDADO);
            
            if(super.equipamento.isPesquisaExamesComExcecao()) {
                query.append(" or a.ier_situacao = 6");
            }            
            query.append(") ");
            // The three optional filters read the first entry of Variaveis.equipamentos and are
            // skipped when the array is null or empty; implode joins the values with "', '" so
            // they sit inside a quoted IN list.
            if( Variaveis.equipamentos.get(0).getFiltroColetas() != null && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0 ) {
                query.append(" and b.col_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get( 0 ).getFiltroColetas(), "', '", query );
                query.append("')");
            }
            if( Variaveis.equipamentos.get(0).getFiltroDestinos() != null && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0 ) {
                query.append(" and b.des_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get( 0 ).getFiltroDestinos(), "', '", query );
                query.append("')");
            }
            if( Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0 ) {
                query.append(" and b.sit_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get( 0 ).getFiltroSituacoesReq(), "', '", query );
                query.append("')");
            }
            
            // With guide grouping on, rows are ordered by the mother-guide code so that sibling
            // requests of one multiguide come out next to each other.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
            } else {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
            }
            
            PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = ps.executeQuery();
            
            // The builder is cleared and reused for the child query, which is prepared once and
            // re-bound for each split exam.
            query.delete(0, query.length());
            query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
            query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
            query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
            query.append("   and a.rec_kodigo = b.rec_codigo");
            query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
            query.append("   and a.req_codigo = ? and a.rec_codigo = ?");
            PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());
            
            while (rs != null && rs.next()) {
                Object[] linha = new Object[getColCount()];

                // The displayed code is the zero-padded branch followed by the zero-padded
                // request, e.g. with 2 and 6 digits, branch 1 and request 123 give "01000123".
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo + Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                String idade = new StringBuilder(String.valueOf(rs.getInt("req_idade"))).append(" ").append(rs.getString("req_anomes").toLowerCase()).toString();
                String nome = limparNomePaciente(rs.getString("pac_nome"));

                // An empty or blank cleaned patient name is replaced with the request code plus a
                // notice, so the row never shows a blank patient.
                if (Funcoes.textoVazio(nome.trim())) {
                    nome = req_codigo + " Nome nao compativel com interfaceamento";
                }

                linha[getColIndice("Código")] = req_codigo;
                linha[getColIndice("Paciente")] = nome;
                linha[getColIndice("S")] = rs.getString("pac_sexo");
                linha[getColIndice("Ide")] = idade;
                linha[getColIndice("Exame")] = rs.getString("exa_codigo");
                linha[getColIndice("Sit")] = rs.getString("ier_situacao");
                linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
                linha[getColIndice("Cód. Mat.")] = rs.getString("mco_codigo");
                linha[getColIndice("Tubo")] = rs.getString("rec_codigo");

                String xml = rs.getString("ier_xmlvalores");
                linha[getColIndice("Valores")] = xml;
                
                linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                // The rack position is written to both the "Contador" and "Rack" columns.
                linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
                linha[getColIndice("Rack")] = rs.getString("ier_rackpos");                
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                linha[getColIndice("Cod. Método")] = rs.getString("met_codigo"); 
                
                // The mother-guide code is padded the same way as the request code; when both are
                // equal, e.g. "01000123" and "01000123", the row is the mother and its "Código"
                // cell is blanked, while "Código Temp." keeps the real code.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia = multiguia + Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());   
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = req_codigo;
                    if( req_codigo.equalsIgnoreCase(multiguia) ) {
                        linha[getColIndice("Código")] = "";
                    }
                }
                // A JDBC array's result set has the element index in column 1 and the value in
                // column 2, so getInt(2) reads each child tube code.
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList<String>();
                if(rsTubosFilhos.next()) {
                    do {
                       tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while (rsTubosFilhos.next());
                    exameDesmembrado = true;
                }
                if( exameDesmembrado ) {
                    List<String> listTubosFilhos = new ArrayList<String>();
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                }
                
                // All XML-derived values, including the flag check, are set only when the row has
                // XML; otherwise those cells stay null.
                if (xml != null) {
                    Map<String, Object> dados = StringUtil.getMapDeXML(xml);

                    // The flag column is set to true only when the parent's XML has a non-empty
                    // flag list or, failing that, any child tube's XML does; otherwise the cell is
                    // left unset.
                    if (mostraColunaFlags) {
                        List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
                        if (flags != null && !flags.isEmpty()) {
                            linha[getColIndice("F")] = true;
                        }else if( exameDesmembrado ) {
                            // caso ele nao ache no xml do pai ele vai procurar no xml do filho
                            psFilhos.setInt(1, rs.getInt("fil_codigo"));
                            psFilhos.setInt(2, rs.getInt("int_codigo"));
                            psFilhos.setString(3, rs.getString("exa_codigo"));
                            psFilhos.setInt(4, rs.getInt("mco_codigo"));
                            psFilhos.setLong(5, rs.getLong("req_codigo"));
                            psFilhos.setLong(6, rs.getLong("rec_codigo"));
                            ResultSet rsFilhos = psFilhos.executeQuery();
                            // Child rows are scanned in order, and the scan stops at the first
                            // child whose flag list is non-empty.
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

                    // coloca o xml nas colunas para exibição
                    for (PanelAbaAbstrata.Coluna c : this.colunas) {
                        int index = this.getColIndice(c.getNomeColuna());
                        String campo = c.getNomeCampo();
                        String valor = notNull((String) dados.get(campo));
                        linha[index] = valor;
                    }
                }


                dados_temp.add(linha);
            }
            
            // The whole list is replaced rather than merged, then sorted by the column the table
            // is currently ordered on.
            this.exames = dados_temp;
            this.tabelaExames.setData(this.exames);            
            this.tabelaExames.sortRowsByColumn(this.tabelaExames.getColunaOrdenada(), false, false);
            ps.close();
            Conexao.fecharStatement(psFilhos);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }

    @Override
    public void setBotaoResultadoDisponivel(boolean state) {
        super.setBotaoResultadoDisponivel( state );
    }

    @Override
    public void voltaExamesNaoExportados(List<Object[]> examesNaoExportados) {
        if (!examesNaoExportados.isEmpty()) {
            // Any non-exported exam, even one, triggers a refresh of the equipment; an empty list
            // leaves the tab as it is.
            this.equipamento.refresh(2);
        }
    }
}
