/*
 * Loads the equipment's finished exams into the Prontos tab and refreshes the equipment when exams
 * come back unexported. loadExames runs a main query similar to the pending one, but it uses inner
 * joins, selects several result situations and also reads the stored XML values and the method
 * code. A second prepared statement is built once and reused per row. It is run only when the flag
 * column must look at the XML of the child tube rows. For each row with XML, the fields named by
 * the inherited colunas list are copied into their columns, which is how extra result columns get
 * filled. The rows then replace exames and the table is re-sorted by its current column.
 * voltaExamesNaoExportados asks the equipment to refresh only when at least one exam was returned.
 */
package evtevex.laboratorio.interfaceamento.interfaces.c560;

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
 * Finished-exams tab for C560; it overrides the loading of rows and the handling of unexported
 * exams.
 */
public class AbaProntos extends AbaDefaultProntos {

    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    protected void loadExames() {
        setAmpulheta(true);
        try {
            ArrayList dadosTemp = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
            query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
            query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
            // Unlike the pending tab, exam urgency comes straight from examerequisicao.exr_urgente
            // through the join, with null treated as false.
            query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
            query.append("a.int_codigo, f.met_codigo, ");
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            query.append("from interfaceexamerequisicao a ");
            // These inner joins drop interface rows lacking a requisition, patient,
            // examerequisicao or material row; only examematinterface is a left join, so
            // met_codigo may be null.
            query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
            query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
            query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            // The parentheses group the situation alternatives so that every filter appended later
            // applies to all of them.
            query.append("  and (a.ier_situacao = ").append(SIT_PRONTO);
            query.append(" or a.ier_situacao = ").append(SIT_REPETINDO);
            query.append(" or a.ier_situacao = ").append(SIT_COM_REPETICAO);
            query.append(" or a.ier_situacao = ").append(SIT_A_REPETIR);
            query.append(" or a.ier_situacao = ").append(SIT_PRONTO_VALIDADO);
            // Situation 6 is added only when the equipment asks for it; C560 itself answers false.
            if (equipamento.isPesquisaExamesComExcecao()) {
                query.append(" or a.ier_situacao = 6");
            }
            query.append(") ");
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

            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
            } else {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
            }
            PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = ps.executeQuery();

            // The builder is reused for the child query. It finds the interface rows whose exam,
            // material and tube equal the kodigo columns of desm rows belonging to one parent,
            // whose six key values are bound per row.
            query.delete(0, query.length());
            query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
            query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
            query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
            query.append("   and a.rec_kodigo = b.rec_codigo");
            query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
            query.append("   and a.req_codigo = ? and a.rec_codigo = ?");

            // Prepared once outside the loop; it is executed only for split exams whose own flag
            // list is empty.
            PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());

            while (rs != null && rs.next()) {
                Object[] linha = new Object[getColCount()];
                String reqCodigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = reqCodigo + Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                // Here the age suffix is req_anomes in lower case rather than the Tipos.tipoIdade
                // text used by the pending tab.
                String idade = new StringBuilder(String.valueOf(rs.getInt("req_idade"))).append(" ").append(rs.getString("req_anomes").toLowerCase()).toString();

                String nome = limparNomePaciente(rs.getString("pac_nome"));
                if (Funcoes.textoVazio(nome.trim())) {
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
                String xml = rs.getString("ier_xmlvalores");
                linha[getColIndice("Valores")] = xml;
                linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                // Contador and Rack both show ier_rackpos.
                linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
                linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                linha[getColIndice("Cod. Método")] = rs.getString("met_codigo");

                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia = multiguia + Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = reqCodigo;
                    // If a requisition's code equals its multiguia code (for example both are
                    // 01000345), Código is blanked; rows whose requisition differs from the
                    // multiguia keep their code.
                    if (reqCodigo.equalsIgnoreCase(multiguia)) {
                        linha[getColIndice("Código")] = "";
                    }
                }
                // Column 2 of the array result set holds each element value; a non-empty array
                // marks the exam as split into child tubes.
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList<>();
                if (rsTubosFilhos.next()) {
                    do {
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while (rsTubosFilhos.next());
                    exameDesmembrado = true;
                }
                if (exameDesmembrado) {
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                }
                // Without XML values, the flag column and the XML-fed columns stay null.
                if (xml != null) {
                    Map<String, Object> dados = StringUtil.getMapDeXML(xml);
                    // F becomes true when the row's own flag list is non-empty. Otherwise, for a
                    // split exam, the children are scanned and F becomes true at the first child
                    // with flags. In all other cases F stays null.
                    if (mostraColunaFlags) {
                        List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
                        if(flags != null && !flags.isEmpty()){
                            linha[getColIndice("F")] = true;
                        }else if(exameDesmembrado){
                            // Binding order follows the six placeholders: branch, interface, exam,
                            // material, requisition, tube.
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
                    // Each configured column gets the XML field named by its getNomeCampo, passed
                    // through notNull; this runs after the fixed cells above, so it overwrites any
                    // cell that shares an index with them.
                    for (PanelAbaAbstrata.Coluna c : colunas) {
                        int index = getColIndice(c.getNomeColuna());
                        String campo = c.getNomeCampo();
                        String valor = notNull((String) dados.get(campo));
                        linha[index] = valor;
                    }
                }
                dadosTemp.add(linha);
            }
            // No multiguia reordering happens here, unlike the pending tab, even when grouping is
            // on.
            exames = dadosTemp;
            tabelaExames.setData(exames);
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(),
                    false, false);

            ps.close();
            // The child statement is closed through Conexao.fecharStatement after the loop that
            // reused it.
            Conexao.fecharStatement(psFilhos);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }
    
    @Override
    public void voltaExamesNaoExportados(List<Object[]> examesNaoExportados) {
        // A refresh is requested only when some exams came back; an empty list changes nothing.
        if (!examesNaoExportados.isEmpty()) {
            equipamento.refresh(2);
        }
    }
}
