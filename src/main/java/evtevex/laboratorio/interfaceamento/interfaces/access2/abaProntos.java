/*
 * Fills the Access2 tab of ready results. loadExames runs one SQL query over
 * interfaceexamerequisicao joined with request, patient, exam, method and material rows, then
 * turns each row into a table row whose cells are found by column name through getColIndice. Rows
 * are limited to the configured equipment and branch, to the situation constants listed in the
 * query, and to the first equipment's collection, destination and request-status filters. Split
 * exams carry their child tubes, and a second prepared query reads the children's stored XML to
 * decide the flag column. The built list replaces exames, and the table is refilled and sorted
 * again.
 */
package evtevex.laboratorio.interfaceamento.interfaces.access2;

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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class abaProntos extends AbaDefaultProntos {
    
    public abaProntos(JFrame pai, final AbstractInterfaceamento equip) {
        super(pai, equip);
        this.tabelaExames.forceSize(getColIndice("Código"), 100);
    }

    @Override
    protected void loadExames(){
        // The busy cursor is set here and cleared at the end even after an exception, since the
        // catch block does not return.
        this.setAmpulheta(true);
        try{
            Object[] linha;
            ArrayList dados_temp = new ArrayList();
            String pronto = SIT_PRONTO;
            String validado = SIT_PRONTO_VALIDADO;
            
            StringBuilder query = new StringBuilder();
            
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
            query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
            query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
            // The row is urgent when the request or the exam is urgent; a null exam flag counts as
            // false.
            query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
            query.append("a.int_codigo, f.met_codigo,");
            
            // The column is selected only when exr_codigoapoiado is set, and the row loop reads it
            // under the same condition, so the two checks must stay in step.
            if (exr_codigoapoiado) {
                query.append(" e.exr_codigoapoiado, ");
            }
            
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");

            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
            
            if (ParametrosGerais.isAgruparGuiasInterface())
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            
            // tubosFilhos is an array of child tube codes from interfaceexamerequisicaodesm for
            // this exact exam row; it is empty when the exam is not split.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            
            query.append("from interfaceexamerequisicao a ");
            query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
            query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
            query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            // The WHERE clause starts with the equipment and branch condition from BDUtil, so
            // every later condition is appended with and.
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            query.append("  and (a.ier_situacao = ").append(SIT_PRONTO);
            query.append(" or a.ier_situacao = ").append(SIT_REPETINDO);
            query.append(" or a.ier_situacao = ").append(SIT_COM_REPETICAO);
            query.append(" or a.ier_situacao = ").append(SIT_A_REPETIR);
            query.append(" or a.ier_situacao = ").append(SIT_PRONTO_VALIDADO);
            if (equipamento.isPesquisaExamesComExcecao())
                query.append(" or a.ier_situacao = 6");
            
            query.append(") ");

            //filtra as coletas
            if (Variaveis.equipamentos.get(0).getFiltroColetas() != null && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0) {
                query.append(" and b.col_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
                query.append("')");
            }

            //filtra os destinos
            if (Variaveis.equipamentos.get(0).getFiltroDestinos() != null && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0) {
                query.append(" and b.des_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
                query.append("')");
            }

            //filtra as situacoes req
            if (Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0) {
                query.append(" and b.sit_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
                query.append("')");
            }

            // Database ordering is skipped when the configuration asks for it. With grouped guides
            // the rows are ordered by multiguia, so the requests of one guide stay together.
            if (!equipamento.configuracao.getNaoUtilizarOrdenacaoPorBanco()) {
                if (ParametrosGerais.isAgruparGuiasInterface())
                    query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
                else
                    query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
            }
            
            Statement st = Conexao.getStatement();
            ResultSet rs = st.executeQuery(query.toString());

            // The builder is reused for the child query, which matches each split row's children
            // through the kodigo columns to their own interfaceexamerequisicao rows and reads
            // their XML values.
            query.delete(0, query.length());
            query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
            query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
            query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
            query.append("   and a.rec_kodigo = b.rec_codigo");
            query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
            query.append("   and a.req_codigo = ? and a.rec_codigo = ?");

            // Prepared once and bound again for each split row that needs its children's flags.
            PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());
            
            while ((rs != null) && (rs.next())){
                linha = new Object[this.getColCount()];
                // Código is the padded branch followed by the padded request: with 2 and 6 digits,
                // branch 1 and request 345 give 01000345.
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"),ParametrosGerais.getDigitosTuboFilial());
                req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"),ParametrosGerais.getDigitosTuboRequisicao());
                // Age text joins the age and the lower-cased unit, e.g. 30 and A give 30 a; a null
                // unit leaves 30 followed by a space.
                String idade = rs.getInt("req_idade") + " " + (rs.getString("req_anomes") == null ? "" : rs.getString("req_anomes").toLowerCase());
                String nome = this.limparNomePaciente(rs.getString("pac_nome"));

                // A name that comes out blank after cleaning is replaced by the code plus a
                // notice, so the row still shows a label.
                if (Funcoes.textoVazio(nome.trim()))
                    nome = req_codigo +  " Nome nao compativel com interfaceamento";
                
                linha[getColIndice("Código")] = req_codigo;
                linha[getColIndice("Paciente")] = nome;
                linha[getColIndice("S")] = rs.getString("pac_sexo");

                linha[getColIndice("Ide")] = idade;

                linha[getColIndice("Exame")] = rs.getString("exa_codigo");
                linha[getColIndice("Sit")] = rs.getString("ier_situacao");
                linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
                linha[getColIndice("Cód. Mat.")] = rs.getString("mco_codigo");
                linha[getColIndice("Tubo")] = rs.getString("rec_codigo");
                linha[getColIndice("Cod. Apoiado")] = "";
                
                if (exr_codigoapoiado)
                    linha[getColIndice("Cod. Apoiado")] = rs.getString("exr_codigoapoiado");
                
                String xml = rs.getString("ier_xmlvalores");

                linha[getColIndice("Valores")] = xml;
                linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                // Contador and Rack both show the rack position stored with the exam.
                linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
                linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                linha[getColIndice("Cod. Método")] = rs.getString("met_codigo");

                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    // Built like Código from the branch and the multiguia number, so it can be
                    // compared with req_codigo as text.
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"),ParametrosGerais.getDigitosTuboFilial());
                    multiguia += Funcoes.preencheZero(rs.getInt("multiguia"),ParametrosGerais.getDigitosTuboRequisicao());
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = req_codigo;
                    
                    // guia mãe: código vazio, ou o código apoiado quando houver
                    if (req_codigo.equalsIgnoreCase(multiguia))
                        linha[getColIndice("Código")] = "";
                    
                    if (req_codigo.equalsIgnoreCase(multiguia) && exr_codigoapoiado 
                            && !Funcoes.textoVazio(rs.getString("exr_codigoapoiado"))) {
                        linha[getColIndice("Código")] = rs.getString("exr_codigoapoiado");
                    }
                }
                
                // A java.sql.Array result set holds the element index in column 1 and the value in
                // column 2, hence getInt(2). Any element marks the exam as split.
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList<String>();
                if (rsTubosFilhos.next()) {
                    do {
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while (rsTubosFilhos.next());
                    exameDesmembrado = true;
                }
                
                if (exameDesmembrado)
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;

                // Rows without stored XML leave F and the XML-mapped columns unset.
                if (xml != null){
                    Map<String,Object> dados = StringUtil.getMapDeXML(xml);
                    // F is true when this row's XML has flags. Failing that, a split exam is
                    // flagged if any child's XML has flags, and psFilhos stops reading at the
                    // first child that has them.
                    if (mostraColunaFlags) {
                        List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
                        if (flags != null && !flags.isEmpty()) {
                            linha[getColIndice("F")] = true;
                        } else if (exameDesmembrado) {
                            // Parameters follow the placeholders: branch, interface, exam,
                            // material, request and tube of the parent row.
                            psFilhos.setInt(1, rs.getInt("fil_codigo"));
                            psFilhos.setInt(2, rs.getInt("int_codigo"));
                            psFilhos.setString(3, rs.getString("exa_codigo"));
                            psFilhos.setInt(4, rs.getInt("mco_codigo"));
                            psFilhos.setLong(5, rs.getLong("req_codigo"));
                            psFilhos.setLong(6, rs.getLong("rec_codigo"));
                            ResultSet rsFilhos = psFilhos.executeQuery();
                            while (rsFilhos.next()) {
                                Map<String,Object> dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
                                List<String> flagsFilho = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dadosFilho.get("flag")));
                                if (flagsFilho != null && !flagsFilho.isEmpty()){
                                    linha[getColIndice("F")] = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Each configured column is filled from the XML field named by that column. It
                    // writes by column index, so it overwrites any value set above for the same
                    // column.
                    for (PanelAbaAbstrata.Coluna c:colunas){
                        int index = getColIndice(c.getNomeColuna());
                        String campo = c.getNomeCampo();
                        String valor = notNull((String)dados.get(campo));
                        linha[index] = valor;
                    }
                }
                dados_temp.add(linha);
            }
            // The new list replaces exames, and sorting by the currently sorted column keeps the
            // table's chosen order after the reload.
            this.exames = dados_temp;
            this.tabelaExames.setData(this.exames);
            this.tabelaExames.sortRowsByColumn(this.tabelaExames.getColunaOrdenada(), false, false);
            st.close();
            Conexao.fecharStatement(psFilhos);
        } catch (Exception ex){
            ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace());
        }
        this.setAmpulheta(false);
    }
    
}
