/*
 * Loads the exams that are ready for this equipment into the table of the ready tab. One SQL query
 * is assembled and run first. Each row it returns becomes an Object[] keyed by column title. A
 * second prepared query is reused for each row to read the XML of split child rows whenever the
 * parent has no flags of its own. While loading, the wait cursor is on, and errors are shown
 * through ErrorLogger rather than thrown.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cmd600;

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

public class AbaProntos extends AbaDefaultProntos
{
    public AbaProntos(final JFrame parent, final AbstractInterfaceamento equip)
    {
        super(parent, equip);
    }

    @Override
    protected void loadExames()
    {        
        // The wait cursor is turned off at the end whether the try block finishes or any Exception
        // is caught.
        setAmpulheta(true);
        try
        {
            final ArrayList dados_temp = new ArrayList();
            final String pronto = SIT_PRONTO;
            final String validado = SIT_PRONTO_VALIDADO;
            final StringBuilder query = new StringBuilder();
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
            query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
            query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
            // The row counts as urgent if either the request or the exam request is urgent.
            // coalesce turns a missing exam flag into false.
            query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
            query.append("a.int_codigo, f.met_codigo, ");
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
            // The multiguia column is selected only when guide grouping is on. The ORDER BY near
            // the end also depends on this flag, so both places must stay in step.
            if(ParametrosGerais.isAgruparGuiasInterface()){
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
            // Gathers every rec_kodigo of the split child rows that share this row's key into one
            // array column, which is empty when there are none.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");            
            query.append("from interfaceexamerequisicao a ");
            query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
            // This is a left join, so exams with no matching row here are still listed, with
            // met_codigo null.
            query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
            query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            // The clause from BDUtil comes first, and every later condition is appended with a
            // leading "and".
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            // The situation tests are ORed inside one pair of parentheses, so they never escape
            // the AND with the equipment clause.
            query.append("  and (a.ier_situacao = ").append(SIT_PRONTO);            
            query.append(" or a.ier_situacao = ").append(SIT_REPETINDO);
            query.append(" or a.ier_situacao = ").append(SIT_COM_REPETICAO);
            query.append(" or a.ier_situacao = ").append(SIT_A_REPETIR);
            query.append(" or a.ier_situacao = ").append(SIT_PRONTO_VALIDADO);
            // CMD600 returns false here, so for that equipment the extra situation is never added.
            if (equipamento.isPesquisaExamesComExcecao())
            {
                query.append(" or a.ier_situacao = 6");
            }
            query.append(") ");
            
            // FILTROS DE COLETA
            if (Variaveis.equipamentos.get(0).getFiltroColetas() != null && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0)
            {
                query.append(" and b.col_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
                query.append("')");
            }
            if (Variaveis.equipamentos.get(0).getFiltroDestinos() != null && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0)
            {
                query.append(" and b.des_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
                query.append("')");
            }
            if (Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0)
            {
                query.append(" and b.sit_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
                query.append("')");
            }
            if(ParametrosGerais.isAgruparGuiasInterface()){                
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
            }
            else
            {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
            }             
            
            final PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = ps.executeQuery();
            // The builder is cleared only after the main query has run, so that it can be reused
            // for the child query.
            query.delete(0, query.length());

            // The child rows are linked back to their own interfaceexamerequisicao row through the
            // kodigo columns, and that row's XML values are read.
            query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
            query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
            query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
            query.append("   and a.rec_kodigo = b.rec_codigo");            
            query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");            
            query.append("   and a.req_codigo = ? and a.rec_codigo = ?");

            // This statement is prepared once and rebound for each parent row that needs it.
            PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());
            while (rs != null && rs.next())
            {
                // Cells are placed by looking up each column title, so the titles used here must
                // match the table's column names exactly.
                final Object[] linha = new Object[getColCount()];
                // The code joins the filial and the request, each zero-padded to its configured
                // digit count. With 2 and 6 digits, filial 1 and request 345 give "01000345".
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                // The age text is the number plus the lowercased req_anomes. For example, 34 and
                // "A" give "34 a".
                final String idade = new StringBuilder(String.valueOf(rs.getInt("req_idade"))).append(" ").append(rs.getString("req_anomes").toLowerCase()).toString();
                String nome = limparNomePaciente(rs.getString("pac_nome"));
                // When the cleaned name is blank, the request code plus a notice is shown instead.
                if (Funcoes.textoVazio(nome.trim()))
                {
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
                final String xml = rs.getString("ier_xmlvalores");
                linha[getColIndice("Valores")] = xml; // xml das flags e resultados
                linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                // The same ier_rackpos value fills both the Contador and Rack columns.
                linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
                linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                linha[getColIndice("Cod. Método")] = rs.getString("met_codigo");
                if(ParametrosGerais.isAgruparGuiasInterface()){
                    // The multiguia code is built with the same padding as req_codigo, so the two
                    // strings can be compared directly.
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia += Funcoes.preencheZero(rs.getInt("multiguia"),ParametrosGerais.getDigitosTuboRequisicao());
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = req_codigo;
                    // When the request is its own multiguia, the Código cell is blanked, while
                    // Código Temp. still holds the code.
                    if(req_codigo.equalsIgnoreCase(multiguia)){
                        linha[getColIndice("Código")] = "";
                    }
                }                
                
                final java.sql.Array arrayRecCodigo = rs.getArray("tubosFilhos");
                // Under JDBC, an Array result set has the element index in column 1 and the value
                // in column 2, which is why getInt(2) is read.
                ResultSet rsTubosFilhos = arrayRecCodigo.getResultSet();
                
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList();
                // Any element at all marks the exam as split and stores the child tube list in the
                // "Tubos Filhos" column.
                if(rsTubosFilhos.next()){
                    do{
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while(rsTubosFilhos.next());
                    exameDesmembrado = true;
                }
                
                if(exameDesmembrado){
                    List<ArrayList<String>> listaTubosFilhos = new ArrayList();
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                }
                
                
                // Rows with null XML get neither the flag column nor the XML-driven columns. They
                // are added with only the database fields.
                if(xml != null){
                    final Map<String, Object> dados = StringUtil.getMapDeXML(xml);                    
                    if (mostraColunaFlags)
                    {
                        // The "flag" entry has its HTML entities converted to accented characters
                        // before it is parsed into a list.
                        final List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
                        if (flags != null && !flags.isEmpty())
                        {
                            linha[getColIndice("F")] = true;
                        }
                        else if(exameDesmembrado){                     
                            // Parameters are bound in the order of the placeholders: filial,
                            // interface, exam, material, request, tube.
                            psFilhos.setInt(1, rs.getInt("fil_codigo"));
                            psFilhos.setInt(2, rs.getInt("int_codigo"));
                            psFilhos.setString(3, rs.getString("exa_codigo"));
                            psFilhos.setInt(4, rs.getInt("mco_codigo"));
                            psFilhos.setLong(5, rs.getLong("req_codigo"));
                            psFilhos.setLong(6, rs.getLong("rec_codigo"));
                            
                            ResultSet rsFilhos = psFilhos.executeQuery();
                            
                            while(rsFilhos.next()){                                
                                Map<String, Object> dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
                                List<String> flagsFilho = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dadosFilho.get("flag")));
                                if(flagsFilho != null && !flagsFilho.isEmpty()){
                                    linha[getColIndice("F")] = true;                                    
                                    break;
                                }
                            }
                        }
                    }
                    // Each configured column, such as the Quali and Quanti columns added by
                    // CMD600, is filled from the XML entry named by its field. Missing entries go
                    // through notNull.
                    for(PanelAbaAbstrata.Coluna c:colunas){
                        final int index = getColIndice(c.getNomeColuna());
                        final String campo = c.getNomeCampo();
                        final String valor = notNull((String)dados.get(campo));
                        linha[index] = valor;
                    }
                }
                dados_temp.add(linha);
            }                       
            // The new list replaces the tab's exams and is given to the table. The table is then
            // re-sorted by the column it was already sorted on.
            exames = dados_temp;
            tabelaExames.setData(exames);
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);            
            ps.close();
            Conexao.fecharStatement(psFilhos);
        }
        catch (Exception ex)
        {
            // Any failure, whether in SQL or in XML parsing, stops the load and is reported in a
            // message. The table keeps its previous data.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }

    @Override
    public void setBotaoResultadoDisponivel(boolean state)
    {
        super.setBotaoResultadoDisponivel(state);
    }


    @Override
    public void voltaExamesNaoExportados(List<Object[]> examesNaoExportados)
    {
        // A refresh is requested only when some exams were not exported. An empty list does
        // nothing.
        if (!examesNaoExportados.isEmpty())
        {
            equipamento.refresh(2);
        }
    }
}
