/*
 * Loads the ready-results table for this analyzer. One SQL query joins the interface exam rows
 * with request, patient, exam, material and method data, filtered by equipment and branch,
 * situation codes and optional collection, destination and request-situation filters. Each result
 * row becomes an Object[] whose cells are placed through getColIndice by column title. For split
 * exams, which have child tubes, a second prepared query reads the children's XML to fill the flag
 * column. The finished list replaces exames, is handed to tabelaExames and re-sorted, and the
 * hourglass cursor stays on throughout.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dxh500;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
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

public class AbaProntos extends AbaDefaultProntos {

    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    /**
     * Any exception is caught and shown through ErrorLogger. setAmpulheta(false) sits after the
     * catch, so the cursor is restored either way.
     */
    @Override
    protected void loadExames() {
        setAmpulheta(true);
        try {

            // Rows are collected here and assigned to exames only after the loop ends, so a
            // failure partway through leaves the previously loaded list in place.
            ArrayList dados_temp = new ArrayList();

            String pronto = SIT_PRONTO;
            String validado = SIT_PRONTO_VALIDADO;

            StringBuilder query = new StringBuilder();

            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
            query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
            query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
            // An exam counts as urgent if either the request or that exam is urgent; coalesce
            // turns a null exam flag into false.
            query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
            query.append("a.int_codigo, f.met_codigo, ");
            // Uses the tube-level code from examerequisicaorecipiente when present, else the
            // exam-level one. The erc alias only exists through the join added under the same flag
            // further down, so both conditions must change together.
            if (exr_codigoapoiado) {
                query.append("  ( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(e.exr_codigoapoiado as varchar) end) as exr_codigoapoiado,  ");
            }

            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
            // The multiguia column is selected only when guide grouping is on. The order by and
            // the per-row read below depend on that same setting.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }

            // tubosFilhos is an SQL array of the child tube codes recorded for this exam and tube.
            // It is empty when the exam was not split.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");

            query.append("from interfaceexamerequisicao a ");
            query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");

            if (exr_codigoapoiado) {
                query.append("left join examerequisicaorecipiente erc on erc.fil_codigo = b.fil_codigo and erc.req_codigo = b.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
            }

            // Left join, so exams with no method configured still appear, with met_codigo null.
            query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
            query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            query.append("  and (a.ier_situacao = ").append(SIT_PRONTO);
            query.append(" or a.ier_situacao = ").append(SIT_REPETINDO);
            query.append(" or a.ier_situacao = ").append(SIT_COM_REPETICAO);
            query.append(" or a.ier_situacao = ").append(SIT_A_REPETIR);
            query.append(" or a.ier_situacao = ").append(SIT_PRONTO_VALIDADO);

            if (equipamento.isPesquisaExamesComExcecao()) {
                query.append(" or a.ier_situacao = 6");
            }

            query.append(") ");

            // The three optional filters are read from the first entry of Variaveis.equipamentos.
            // A null or empty array adds no clause. With collections {"1","2"} the clause becomes
            // and b.col_codigo in ('1', '2').
            if ((evtevex.comum.Variaveis.equipamentos.get(0).getFiltroColetas() != null)
                    && (evtevex.comum.Variaveis.equipamentos.get(0).getFiltroColetas().length > 0)) {
                query.append(" and b.col_codigo in ('");
                StringUtil.implode(evtevex.comum.Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
                query.append("')");
            }

            if ((evtevex.comum.Variaveis.equipamentos.get(0).getFiltroDestinos() != null)
                    && (evtevex.comum.Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0)) {
                query.append(" and b.des_codigo in ('");
                StringUtil.implode(evtevex.comum.Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
                query.append("')");
            }

            if ((evtevex.comum.Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null)
                    && (evtevex.comum.Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0)) {
                query.append(" and b.sit_codigo in ('");
                StringUtil.implode(evtevex.comum.Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
                query.append("')");
            }

            // When database ordering is disabled, rows arrive unordered, but the table sort at the
            // end still applies.
            if (!equipamento.configuracao.getNaoUtilizarOrdenacaoPorBanco()) {
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
                } else {
                    query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
                }
            }

            Statement st = Conexao.getStatement();
            ResultSet rs = st.executeQuery(query.toString());

            // The builder is cleared and reused for the child-tube query, prepared once and run
            // per split row.
            query.delete(0, query.length());
            query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
            query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
            query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
            query.append("   and a.rec_kodigo = b.rec_codigo");
            query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
            query.append("   and a.req_codigo = ? and a.rec_codigo = ?");

            PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());

            while ((rs != null) && (rs.next())) {
                // One array per row, sized to the table's column count; any cell not assigned
                // below stays null.
                Object[] linha = new Object[getColCount()];

                // REQ
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                req_codigo = (req_codigo + Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()));

                // Age plus the lower-cased unit, e.g. 35 and "A" gives "35 a"; a null unit leaves
                // "35 " with a trailing space.
                String idade = new StringBuilder(String.valueOf(rs.getInt("req_idade"))).append(" ").append((rs.getString("req_anomes") == null) ? "" : rs.getString("req_anomes").toLowerCase()).toString();
                String nome = limparNomePaciente(rs.getString("pac_nome"));

                // If nothing is left after cleaning the name, a placeholder built from the request
                // code keeps the row identifiable.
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
                // Defaults to an empty string so the cell is not null when the feature is off.
                linha[getColIndice("Cod. Apoiado")] = "";
                if (exr_codigoapoiado) {
                    linha[getColIndice("Cod. Apoiado")] = rs.getString("exr_codigoapoiado");
                }

                String xml = rs.getString("ier_xmlvalores");
                linha[getColIndice("Valores")] = xml;
                linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                // Contador and Rack both show the same ier_rackpos value.
                linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
                linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                linha[getColIndice("Cod. Método")] = rs.getString("met_codigo");
                // The mother request's code is built the same way as req_codigo, and the real code
                // is kept in Código Temp. On the mother request's own rows, Código is blanked, or
                // shown as the non-empty supported code when that feature is on.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia = (multiguia + Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao()));
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = req_codigo;
                    if (req_codigo.equalsIgnoreCase(multiguia)) {
                        linha[getColIndice("Código")] = "";
                    }
                    if ((req_codigo.equalsIgnoreCase(multiguia)) && (exr_codigoapoiado) && (!Funcoes.textoVazio(rs.getString("exr_codigoapoiado")))) {
                        linha[getColIndice("Código")] = rs.getString("exr_codigoapoiado");
                    }
                }

                // In a JDBC array result set each row holds the element index in column 1 and the
                // element in column 2, hence getInt(2).
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList<String>();
                // tubosFilhos and exameDesmembrado are set only when the array has at least one
                // element.
                if (rsTubosFilhos.next()) {
                    do {
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while (rsTubosFilhos.next());
                    exameDesmembrado = true;
                }

                if (exameDesmembrado) {
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                }

                // Without XML, the flag and value columns set below are skipped for this row.
                if (xml != null) {
                    Map<String, Object> dados = StringUtil.getMapDeXML(xml);

                    // Flags come from the XML "flag" entry, with HTML entities turned back into
                    // accented characters before parsing. If the parent has none and the exam is
                    // split, the children are checked, and the loop stops at the first child that
                    // has flags.
                    if (mostraColunaFlags) {
                        List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
                        if ((flags != null) && (!flags.isEmpty())) {
                            linha[getColIndice("F")] = true;
                        } else if (exameDesmembrado) {
                            // Parameters follow the placeholder order of the child query: branch,
                            // interface, exam, material, request and tube.
                            psFilhos.setInt(1, rs.getInt("fil_codigo"));
                            psFilhos.setInt(2, rs.getInt("int_codigo"));
                            psFilhos.setString(3, rs.getString("exa_codigo"));
                            psFilhos.setInt(4, rs.getInt("mco_codigo"));
                            psFilhos.setLong(5, rs.getLong("req_codigo"));
                            psFilhos.setLong(6, rs.getLong("rec_codigo"));

                            ResultSet rsFilhos = psFilhos.executeQuery();

                            while (rsFilhos.next()) {
                                Map<String, Object> dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
                                List<String> flagsFilho = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dadosFilho.get("flag")));
                                if ((flagsFilho != null) && (!flagsFilho.isEmpty())) {
                                    linha[getColIndice("F")] = true;
                                    break;
                                }
                            }
                        }

                    }

                    // Each entry in colunas takes its value from the XML map by field name, with
                    // missing entries made non-null by notNull. For example, the WBC column
                    // registered by Dxh500 reads dados.get("leucocitos").
                    for (PanelAbaAbstrata.Coluna c : colunas) {
                        int index = getColIndice(c.getNomeColuna());
                        String campo = c.getNomeCampo();
                        String valor = notNull((String) dados.get(campo));
                        linha[index] = valor;
                    }
                }

                dados_temp.add(linha);
            }

            // Re-sorts by the column currently chosen in the table so the user's ordering survives
            // a reload.
            exames = dados_temp;
            tabelaExames.setData(exames);
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
            st.close();
            Conexao.fecharStatement(psFilhos);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }

}
