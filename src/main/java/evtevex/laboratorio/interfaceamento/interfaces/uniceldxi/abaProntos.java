/*
 * Loads the exams in ready-like situations for this equipment interface into the tab's table.
 * loadExames builds one SQL query that joins interface exam records to requisition, patient, exam,
 * method and material data, filtered by situation and by the first configured equipment's
 * collection, destination and requisition-situation lists. Each result row becomes an Object array
 * whose slots are found by column name through getColIndice. When an exam has child tubes and no
 * flags of its own, one prepared statement, reused across rows, reads the children's XML to decide
 * the flag column. The finished list replaces exames, is pushed into tabelaExames and re-sorted,
 * with the hourglass cursor shown meanwhile.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uniceldxi;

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

/**
 * Ready-exams tab that replaces the inherited exam loading with a query that also reads child
 * tubes, multiguia grouping and per-column XML values.
 */
public class abaProntos extends AbaDefaultProntos
{
    public abaProntos(JFrame parent, AbstractInterfaceamento equip)
    {
        super(parent, equip);
        // Runs after super so the inherited table exists; gives the requisition code column a
        // fixed width of 100.
        tabelaExames.forceSize(getColIndice("Código"), 100);
    }

    @Override
    protected void loadExames()
    {
        // Turned off again after the try, so a caught exception still restores the cursor.
        setAmpulheta(true);
        try
        {
            ArrayList dados_temp = new ArrayList();
            String pronto = SIT_PRONTO;
            String validado = SIT_PRONTO_VALIDADO;
            StringBuilder query = new StringBuilder();
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
            query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
            query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
            // A row counts as urgent if either the requisition or the exam is urgent; coalesce
            // turns a null exam flag into false so the OR never yields null.
            query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
            query.append("a.int_codigo, f.met_codigo,");
            // The inherited exr_codigoapoiado flag also guards the reads at the row mapping, so
            // the column is only read when it was selected.
            if (exr_codigoapoiado)
                query.append(" e.exr_codigoapoiado, ");
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
            // The same parameter guards the multiguia sort and the row mapping, so multiguia is
            // only ordered by or read when it is selected.
            if (ParametrosGerais.isAgruparGuiasInterface())
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            // Collects the rec_kodigo values of rows sharing this record's key into an array; with
            // no matches the array is empty and the row is treated as not split.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            query.append("from interfaceexamerequisicao a ");
            query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
            query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
            query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            query.append("where ");
            query.append(BDUtil.montaSQLEquipamentoFilial());
            // Situation constants are appended as literal values, so the WHERE clause matches any
            // of these situations.
            query.append("  and (a.ier_situacao = ").append(SIT_PRONTO);
            query.append(" or a.ier_situacao = ").append(SIT_REPETINDO);
            query.append(" or a.ier_situacao = ").append(SIT_COM_REPETICAO);
            query.append(" or a.ier_situacao = ").append(SIT_A_REPETIR);
            query.append(" or a.ier_situacao = ").append(SIT_PRONTO_VALIDADO);
            if (equipamento.isPesquisaExamesComExcecao())
            {
                query.append(" or a.ier_situacao = 6");
            }
            query.append(") ");
            // Filters come from the first entry of Variaveis.equipamentos; a null or empty list
            // adds no condition, and values are wrapped in quotes, so {"3","7"} becomes in ('3',
            // '7').
            if (Variaveis.equipamentos.get(0).getFiltroColetas() != null
                && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0)
            {
                query.append(" and b.col_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
                query.append("')");
            }

            if (Variaveis.equipamentos.get(0).getFiltroDestinos() != null
                && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0)
            {
                query.append(" and b.des_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
                query.append("')");
            }

            if (Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null
                && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0)
            {
                query.append(" and b.sit_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
                query.append("')");
            }
            // When database ordering is switched off no ORDER BY is added; the table sort near the
            // end still runs either way.
            if (!equipamento.configuracao.getNaoUtilizarOrdenacaoPorBanco())
            {
                if (ParametrosGerais.isAgruparGuiasInterface())
                {
                    query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
                } else
                {
                    query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
                }
            }
            Statement st = Conexao.getStatement();
            ResultSet rs = st.executeQuery(query.toString());
            // The builder is cleared and reused for the child-tube query only after the main query
            // has run.
            query.delete(0, query.length());
            query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
            query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
            query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
            query.append("   and a.rec_kodigo = b.rec_codigo");
            query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
            query.append("   and a.req_codigo = ? and a.rec_codigo = ?");
            // Prepared once before the loop and rebound for each split exam, then closed after the
            // table is filled.
            PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());
            while (rs != null && rs.next())
            {
                Object linha[] = new Object[getColCount()];
                // The displayed code joins the filial and requisition numbers, each formatted with
                // its own configured digit count.
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"),
                                                         ParametrosGerais.getDigitosTuboFilial());
                req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"),
                                                   ParametrosGerais.getDigitosTuboRequisicao());
                // Age text is the number plus the lower-cased unit, e.g. 35 with "A" gives "35 a";
                // a null unit leaves "35 " with a trailing space.
                String idade = new StringBuilder().append(rs.getInt("req_idade")).append(" ").append(rs
                                                                                      .getString("req_anomes") == null ? ""
                                                                                                                       : rs
                                                                                              .getString("req_anomes")
                                                                                              .toLowerCase()).toString();
                String nome = limparNomePaciente(rs.getString("pac_nome"));
                // A name that is blank after cleaning is replaced by the code plus a notice, so
                // the row stays identifiable.
                if (Funcoes.textoVazio(nome.trim()))
                    nome = (new StringBuilder()).append(req_codigo).append(" Nome nao compativel com interfaceamento").toString();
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
                {
                    linha[getColIndice("Cod. Apoiado")] = rs.getString("exr_codigoapoiado");
                }
                String xml = rs.getString("ier_xmlvalores");
                linha[getColIndice("Valores")] = xml;
                linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                // Both the counter and rack columns show the same rack position value.
                linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
                linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                linha[getColIndice("Cod. Método")] = rs.getString("met_codigo");
                if (ParametrosGerais.isAgruparGuiasInterface())
                {
                    // Builds the multiguia code with the same filial and requisition formatting as
                    // the row code, so the two can be compared as text.
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"),
                                                            ParametrosGerais.getDigitosTuboFilial());
                    multiguia += Funcoes.preencheZero(rs.getInt("multiguia"),
                                                      ParametrosGerais.getDigitosTuboRequisicao());
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = req_codigo;
                    // A requisition that is its own multiguia head gets a blank code, then the
                    // supported code instead when that column is selected and not empty.
                    if (req_codigo.equalsIgnoreCase(multiguia))
                    {
                        linha[getColIndice("Código")] = "";
                    }

                    if (req_codigo.equalsIgnoreCase(multiguia) && exr_codigoapoiado
                        && !Funcoes.textoVazio(rs.getString("exr_codigoapoiado")))
                    {
                        linha[getColIndice("Código")] = rs.getString("exr_codigoapoiado");
                    }
                }

                // column 2 of the array result set holds the element value
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                // Becomes true only when the array has at least one element, which also decides
                // whether the child query may run.
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList<String>();
                if (rsTubosFilhos.next())
                {
                    do
                    {
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while (rsTubosFilhos.next());
                    exameDesmembrado = true;
                }
                if (exameDesmembrado)
                {
                    // Left null for exams without child tubes.
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                }

                // With no XML the flag column and the configured value columns stay unset for this
                // row.
                if (xml != null)
                {
                    Map<String, Object> dados = StringUtil.getMapDeXML(xml);
                    if(mostraColunaFlags)
                    {
                        // The flag entry has its HTML entities turned into accented characters
                        // before being parsed as a list; any non-empty list marks the row.
                        List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String)dados.get("flag")));
                        if(flags != null && !flags.isEmpty())
                        {
                            linha[getColIndice("F")] = true;
                        }
                        else if(exameDesmembrado)
                        {
                            // without own flags, mark the row if any child tube has flags
                            psFilhos.setInt(1, rs.getInt("fil_codigo"));
                            // Binding order follows the six placeholders of the child query:
                            // filial, interface, exam, material, requisition and tube.
                            psFilhos.setInt(2, rs.getInt("int_codigo"));
                            psFilhos.setString(3, rs.getString("exa_codigo"));
                            psFilhos.setInt(4, rs.getInt("mco_codigo"));
                            psFilhos.setLong(5, rs.getLong("req_codigo"));
                            psFilhos.setLong(6, rs.getLong("rec_codigo"));
                            // Executed once per split exam row without own flags.
                            ResultSet rsFilhos = psFilhos.executeQuery();
                            while(rsFilhos.next())
                            {
                                Map<String, Object> dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
                                List<String> flagsFilho = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String)dadosFilho.get("flag")));
                                if(flagsFilho != null && !flagsFilho.isEmpty())
                                {
                                    linha[getColIndice("F")] = true;
                                    // Stops at the first child with flags; the remaining children
                                    // are not read.
                                    break;
                                }
                            }
                        }
                    }
                    // Each configured column takes the XML field named by the column, passed
                    // through notNull; columns sharing an index are overwritten in list order.
                    for (PanelAbaAbstrata.Coluna c : colunas)
                    {
                        int index = getColIndice(c.getNomeColuna());
                        String campo = c.getNomeCampo();
                        String valor = notNull((String) dados.get(campo));
                        linha[index] = valor;
                    }
                }
                dados_temp.add(linha);
            }
            // exames is replaced only after every row was mapped, so an exception mid-loop leaves
            // the previous contents in place.
            exames = dados_temp;
            tabelaExames.setData(exames);
            // Re-applies the column the user last sorted by, after the new data is set.
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
            st.close();
            Conexao.fecharStatement(psFilhos);
        } catch (Exception ex)
        {
            // Any failure while querying or mapping is shown to the user with its stack trace
            // instead of being thrown.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }
}
