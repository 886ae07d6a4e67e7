/*
 * Loads the finished-exam rows for this equipment into the tab's table and marks which of them
 * carry result flags. A single SQL query, built from configuration switches and the equipment
 * filters, reads interface exam rows in the ready, repeat and validated situations. Each row
 * becomes an Object array positioned by column name. Values parsed from the row's XML then fill
 * the configured result columns. A second, prepared query runs once per split exam whose own XML
 * has no flags, and looks for flags in its child tubes. The finished list replaces exames, and the
 * table is re-sorted.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cdruby;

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

public class AbaProntos extends AbaDefaultProntos {

    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }
  

    @Override
    protected void loadExames() {
        // The hourglass is switched off after the catch block, so it is cleared both when loading
        // succeeds and when an exception is caught and logged.
        setAmpulheta(true);
        try {
            // Rows collect here first, and exames and the table are replaced only after the whole
            // result set has been read, so a failure partway through leaves the previous table
            // contents in place.
            ArrayList dados_temp = new ArrayList();

            String pronto = SIT_PRONTO;
            String validado = SIT_PRONTO_VALIDADO;

            StringBuilder query = new StringBuilder();
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
            query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
            query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
            // A row counts as urgent when either the requisition or the exam in it is urgent;
            // coalesce turns a null exam flag into false so the OR cannot yield null.
            query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
            query.append("a.int_codigo, f.met_codigo, ");
            // The exr_codigoapoiado column exists only under this flag, and every later read of it
            // is guarded by the same flag. The tube-level code from examerequisicaorecipiente is
            // preferred, and the exam-level code is the fallback.
            if (exr_codigoapoiado) {
                query.append("  ( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(e.exr_codigoapoiado as varchar) end) as exr_codigoapoiado,  ");
            }
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
            // The multiguia column is selected only under this switch, and the "order by
            // multiguia" branch below tests the same switch, so the two checks must stay in step.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }

            // Gathers the child tube codes from the split table for this exact exam and tube into
            // an array, which is empty when the exam was not split.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");

            query.append("from interfaceexamerequisicao a ");
            query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo ");
            query.append("and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
            // A left join, so exams without a tube-level record are still returned and their
            // supported code falls back to the exam-level value.
            if (exr_codigoapoiado) {
                query.append("left join examerequisicaorecipiente erc ");
                query.append("on erc.fil_codigo = b.fil_codigo and erc.req_codigo = b.req_codigo ");
                query.append("and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
            }
            query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo ");
            query.append("and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
            query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            // The situation list is built from the SIT_ constants, and one extra situation is
            // added when the equipment asks for exams with exceptions.
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial()).append("  and (a.ier_situacao = ").append(SIT_PRONTO);
            query.append(" or a.ier_situacao = ").append(SIT_REPETINDO).append(" or a.ier_situacao = ").append(SIT_COM_REPETICAO);
            query.append(" or a.ier_situacao = ").append(SIT_A_REPETIR).append(" or a.ier_situacao = ").append(SIT_PRONTO_VALIDADO);

            if (equipamento.isPesquisaExamesComExcecao()) {
                query.append(" or a.ier_situacao = 6");
            }
            query.append(") ");

            // Each filter is taken from the first entry of Variaveis.equipamentos and is applied
            // only when it is non-null and non-empty. Its values are joined inside quotes, so
            // {"1","2"} gives in ('1', '2').
            if (Variaveis.equipamentos.get(0).getFiltroColetas() != null
                    && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0) {
                query.append(" and b.col_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
                query.append("')");
            }
            if (Variaveis.equipamentos.get(0).getFiltroDestinos() != null
                    && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0) {
                query.append(" and b.des_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
                query.append("')");
            }
            if (Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null
                    && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0) {
                query.append(" and b.sit_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
                query.append("')");
            }

            // When database ordering is turned off, rows come back unordered, but the table is
            // still sorted by its chosen column after loading.
            if (!equipamento.configuracao.getNaoUtilizarOrdenacaoPorBanco()) {
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
                } else {
                    query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
                }
            }
            Statement st = Conexao.getStatement();
            ResultSet rs = st.executeQuery(query.toString());

            // The builder is reused for the child-flag query. It is prepared once, outside the
            // loop, and its six placeholders are rebound for each split row that needs the check.
            query.delete(0, query.length());
            query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
            query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
            query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
            query.append("   and a.rec_kodigo = b.rec_codigo");
            query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
            query.append("   and a.req_codigo = ? and a.rec_codigo = ?");

            PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());
            ResultSet rsFilhos;

            while ((rs != null) && (rs.next())) {
                Object[] linha = new Object[getColCount()];
                // The displayed code joins the filial and requisition numbers, each passed through
                // preencheZero with its own configured digit count. The same composition is used
                // for multiguia, so the two strings can be compared.
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo + Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                // For example, req_idade 35 and req_anomes "A" give "35 a". A null unit gives "35
                // " with a trailing space.
                String idade = rs.getInt("req_idade") + " " + (rs.getString("req_anomes") == null ? "" : rs.getString("req_anomes").toLowerCase());
                String nome = limparNomePaciente(rs.getString("pac_nome"));
                // When cleaning leaves no usable name, the code and a fixed notice are shown
                // instead, so the row is never blank.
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
                linha[getColIndice("Cod. Apoiado")] = "";
                if (exr_codigoapoiado) {
                    linha[getColIndice("Cod. Apoiado")] = rs.getString("exr_codigoapoiado");
                }
                String xml = rs.getString("ier_xmlvalores");
                linha[getColIndice("Valores")] = xml;
                linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                // Contador and Rack both show the raw rack position value.
                linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
                linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                linha[getColIndice("Cod. Método")] = rs.getString("met_codigo");
                // Under guide grouping, the row whose own code equals its mother guide code has
                // Código blanked. If a non-empty supported code exists, that code is shown in its
                // place. Código Temp. always keeps the composed code.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia = multiguia + Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = req_codigo;
                    if (req_codigo.equalsIgnoreCase(multiguia)) {
                        linha[getColIndice("Código")] = "";
                    }
                    if (req_codigo.equalsIgnoreCase(multiguia) && exr_codigoapoiado && 
                            !Funcoes.textoVazio(rs.getString("exr_codigoapoiado"))) {
                        linha[getColIndice("Código")] = rs.getString("exr_codigoapoiado");
                    }
                }

                // In a JDBC array result set, column 1 is the element index and column 2 is the
                // value, which is why column 2 is read here.
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList();
                if (rsTubosFilhos.next()) {
                    do {
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while (rsTubosFilhos.next());
                    exameDesmembrado = true;
                }

                if (exameDesmembrado) {
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                }

                if (xml != null) {

                    Map<String, Object> dados = StringUtil.getMapDeXML(xml);
                    // F is set from the row's own XML flag list first. Child tubes are queried
                    // only for split exams whose own list is null or empty. F stays unset when
                    // neither case marks it.
                    if (mostraColunaFlags) {
                        List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
                        if ((flags != null) && (!flags.isEmpty())) {
                            linha[getColIndice("F")] = true;
                        } else if (exameDesmembrado) {
                            //vefificando se há flags nos tubos filhos
                            psFilhos.setInt(1, rs.getInt("fil_codigo"));
                            psFilhos.setInt(2, rs.getInt("int_codigo"));
                            psFilhos.setString(3, rs.getString("exa_codigo"));
                            psFilhos.setInt(4, rs.getInt("mco_codigo"));
                            psFilhos.setLong(5, rs.getLong("req_codigo"));
                            psFilhos.setLong(6, rs.getLong("rec_codigo"));

                            // The placeholders are bound in query order: filial, interface, exam,
                            // material, requisition, then the parent tube, which the join maps to
                            // each child's own interface row.
                            rsFilhos = psFilhos.executeQuery();
                            List<String> flagsFilho;
                            // The loop stops at the first child whose flag list is non-empty,
                            // because one flagged child is enough to mark the parent.
                            while (rsFilhos.next()) {
                                Map<String, Object> dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
                                flagsFilho = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dadosFilho.get("flag")));
                                if ((flagsFilho != null) && (!flagsFilho.isEmpty())) {
                                    linha[getColIndice("F")] = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Each configured column is filled from the XML map by its field name, with
                    // missing values made non-null by notNull. These writes come last, so they
                    // overwrite anything already placed at the same index.
                    for (PanelAbaAbstrata.Coluna c : colunas) {
                        int index = getColIndice(c.getNomeColuna());
                        String campo = c.getNomeCampo();
                        String valor = notNull((String) dados.get(campo));

                        linha[index] = valor;
                    }
                }
                dados_temp.add(linha);
            }//fim while rs.next

            exames = dados_temp;
            tabelaExames.setData(exames);
            // Re-applies the table's current sort column to the newly set data.
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);

            st.close();
            Conexao.fecharStatement(psFilhos);

        } catch (Exception ex) {
            // Any failure, including one raised while building the query or reading a row, is only
            // reported through ErrorLogger. The method then goes on to clear the hourglass.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }
}
