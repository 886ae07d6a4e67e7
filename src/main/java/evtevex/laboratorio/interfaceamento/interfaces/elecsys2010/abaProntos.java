/*
 * Loads the ready tab's table for the Elecsys 2010 interface from the database. One query gathers
 * the exam rows in ready, repeat or validated situations, filtered by the first equipment's
 * settings, along with an array of child tube codes per row. Each row becomes an Object array
 * placed by column name. The XML values fill the result columns and set the flag column, and for
 * split exams the children's XML is checked through a second, prepared query. The new list then
 * replaces the table data and is re-sorted.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elecsys2010;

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

import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class abaProntos extends AbaDefaultProntos {

    public abaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);

        // With the inherited exr_codigoapoiado option on, "Código" is widened to 100, since that
        // cell may hold the supporting code instead of the requisition id.
        if (exr_codigoapoiado) {
            tabelaExames.forceSize(getColIndice("Código"), 100);
        }
    }

    @Override
    protected void loadExames() {
        // The hourglass is cleared after the try/catch, so it turns off even when loading fails,
        // because the catch does not rethrow.
        setAmpulheta(true);

        try {
            /**
             * Pega os dados dos exames
             */
            ArrayList dados_temp = new ArrayList();

            String pronto = SIT_PRONTO;
            String validado = SIT_PRONTO_VALIDADO;

            StringBuilder query = new StringBuilder();
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
            query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
            query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
            // A row is urgent if the requisition or the exam is urgent; coalesce turns a null exam
            // flag into false.
            query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
            query.append("a.int_codigo, f.met_codigo,");

            // This column is selected only when the option is on, and the reads of it are guarded
            // by the same flag, since getString on a column that is not there would throw.
            if (exr_codigoapoiado) {
                // Prefers the recipient-level value from the erc left join and falls back to the
                // exam-level one; both are cast to varchar so the two branches share one type.
                query.append("  ( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(e.exr_codigoapoiado as varchar) end) as exr_codigoapoiado,  ");
            }

            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");

            // multiguia exists only when grouping is on; it is used in the order by and read again
            // when each row is built.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }

            // Collects the rec_kodigo values of every split row sharing the same six keys into an
            // array, which is empty when the exam has no children.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            query.append("from interfaceexamerequisicao a ");
            query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");

            // This left join must be added under the same flag as the select column, because that
            // column refers to the erc alias.
            if (exr_codigoapoiado) {
                query.append("left join examerequisicaorecipiente erc on erc.fil_codigo = b.fil_codigo and erc.req_codigo = b.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
            }

            query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
            query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
            query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            // The situation tests are ORed inside one pair of parentheses so they combine with the
            // equipment and branch condition as a single AND term.
            query.append("  and (a.ier_situacao = ").append(SIT_PRONTO);
            query.append(" or a.ier_situacao = ").append(SIT_REPETINDO);
            query.append(" or a.ier_situacao = ").append(SIT_COM_REPETICAO);
            query.append(" or a.ier_situacao = ").append(SIT_A_REPETIR);
            query.append(" or a.ier_situacao = ").append(SIT_PRONTO_VALIDADO);

            // Situation 6 is added only when the equipment searches exceptions; Elecsys2010
            // returns false there, so it skips this branch.
            if (this.equipamento.isPesquisaExamesComExcecao()) {
                query.append(" or a.ier_situacao = 6");
            }

            query.append(") ");

            // Each non-empty filter array from the first equipment becomes an IN list; implode
            // joins with "', '", so {"A","B"} gives in ('A', 'B').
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

            if (!equipamento.configuracao.getNaoUtilizarOrdenacaoPorBanco()) {
                // With grouping on, rows are sorted by the mother requisition, so the rows of a
                // multi-guide stay together.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
                } else {
                    query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
                }
            }

            Statement st = Conexao.getStatement();
            ResultSet rs = st.executeQuery(query.toString());

            // The builder is reused for the child-XML query, whose six parameters are bound again
            // for each split row.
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

                /**
                 * Monta o código com filial e requisição
                 */
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                // The row code is the zero-filled branch followed by the zero-filled requisition;
                // the multiguia code is built the same way, so the two can be compared as strings.
                req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());

                /**
                 * Pega a idade
                 */
                String idade = "" + rs.getInt("req_idade") + " " + (rs.getString("req_anomes") == null ? "" : rs.getString("req_anomes").toLowerCase());

                String nome = limparNomePaciente(rs.getString("pac_nome"));

                // A name that is blank after cleaning is replaced by the code and a message, so
                // the row still identifies its requisition.
                if (Funcoes.textoVazio(nome.trim())) {
                    nome = req_codigo + " Nome nao compativel com interfaceamento";
                }

                // Cells are placed by column name through getColIndice, so the results do not
                // depend on the order of the columns.
                linha[getColIndice("Código")] = req_codigo;
                linha[getColIndice("Paciente")] = nome;
                linha[getColIndice("S")] = rs.getString("pac_sexo");
                linha[getColIndice("Ide")] = idade;
                linha[getColIndice("Exame")] = rs.getString("exa_codigo");
                linha[getColIndice("Sit")] = rs.getString("ier_situacao");
                linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
                linha[getColIndice("Cód. Mat.")] = rs.getString("mco_codigo");
                linha[getColIndice("Tubo")] = rs.getString("rec_codigo");
                // Starts empty and is filled only when the option is on, because the column is not
                // selected otherwise.
                linha[getColIndice("Cod. Apoiado")] = "";

                if (exr_codigoapoiado) {
                    linha[getColIndice("Cod. Apoiado")] = rs.getString("exr_codigoapoiado");
                }

                String xml = rs.getString("ier_xmlvalores");
                linha[getColIndice("Valores")] = xml;
                linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
                // ier_rackpos feeds both "Contador" and "Rack".
                linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                linha[getColIndice("Cod. Método")] = rs.getString("met_codigo");

                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());

                    linha[getColIndice("Multiguia")] = multiguia;
                    // The full requisition code is kept in "Código Temp." before "Código" may be
                    // cleared below.
                    linha[getColIndice("Código Temp.")] = req_codigo;

                    /**
                     * Limpa o código da requisição se for uma multiguia para
                     * mostrar o usuario que ela esta agrupado na guia da mae
                     */
                    if (req_codigo.equalsIgnoreCase(multiguia)) {
                        linha[getColIndice("Código")] = "";
                    }

                    /**
                     * Se for uma requisição pai e possuir o campo código apoiado,
                     * usa-o em vez do ID da requisição
                     */
                    if (req_codigo.equalsIgnoreCase(multiguia) && exr_codigoapoiado) {
                        // This runs after the clearing step, so a non-empty supporting code
                        // replaces the blank cell, and an empty one leaves it blank.
                        if (!Funcoes.textoVazio(rs.getString("exr_codigoapoiado"))) {
                            linha[getColIndice("Código")] = rs.getString("exr_codigoapoiado");
                        }
                    }
                }

                Array arrayFilhos = rs.getArray("tubosFilhos");

                // A JDBC Array result set has one row per element, with the index in column 1 and
                // the value in column 2, so getInt(2) reads each tube code.
                ResultSet rsTubosFilhos = arrayFilhos.getResultSet();

                boolean exameDesmembrado = false;

                ArrayList<String> tubosFilhos = new ArrayList<String>();

                // A do-while after a successful next keeps the first element; exameDesmembrado
                // becomes true only when at least one child exists.
                if (rsTubosFilhos.next()) {
                    do {
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while (rsTubosFilhos.next());

                    exameDesmembrado = true;
                }

                if (exameDesmembrado) {
                    // Non-split rows leave "Tubos Filhos" null.
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                }

                // Without XML, the flag and result cells stay null.
                if (xml != null) {
                    Map<String, Object> dados = StringUtil.getMapDeXML(xml);

                    /**
                     * Verifica se possui valores alterados para o médico
                     */
                    if (mostraColunaFlags) {
                        // The "flag" entry is converted from HTML entities and parsed into a list;
                        // any entry marks the row in column "F".
                        List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));

                        if (flags != null && !flags.isEmpty()) {
                            linha[getColIndice("F")] = true;
                        } else if (exameDesmembrado) {
                            psFilhos.setInt(1, rs.getInt("fil_codigo"));
                            psFilhos.setInt(2, rs.getInt("int_codigo"));
                            psFilhos.setString(3, rs.getString("exa_codigo"));
                            psFilhos.setInt(4, rs.getInt("mco_codigo"));
                            // The requisition and tube codes are bound as long, although the row
                            // code above reads them with getInt.
                            psFilhos.setLong(5, rs.getLong("req_codigo"));
                            psFilhos.setLong(6, rs.getLong("rec_codigo"));

                            ResultSet rsFilhos = psFilhos.executeQuery();

                            while (rsFilhos.next()) {
                                Map<String, Object> dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
                                List<String> flagsFilho = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dadosFilho.get("flag")));

                                if (flagsFilho != null && !flagsFilho.isEmpty()) {
                                    linha[getColIndice("F")] = true;
                                    break;
                                }
                            }
                        }
                    }

                    /**
                     * Verifica cada coluna para substituir os valores
                     */
                    for (PanelAbaAbstrata.Coluna c : colunas) {
                        // Each configured column takes its value from the XML map under its field
                        // name, through notNull, and overwrites any value already in that cell.
                        int index = getColIndice(c.getNomeColuna());
                        String campo = c.getNomeCampo();
                        String valor = notNull((String) dados.get(campo));

                        linha[index] = valor;
                    }
                }

                dados_temp.add(linha);
            }

            // exames is replaced only after every row is built, so a failure part-way through
            // leaves the previous list in place.
            exames = dados_temp;
            this.tabelaExames.setData(exames);

            // Re-sorts by whatever column is currently sorted, so a reload keeps the user's
            // ordering.
            this.tabelaExames.sortRowsByColumn(this.tabelaExames.getColunaOrdenada(), false, false);
            st.close();
            Conexao.fecharStatement(psFilhos);
        } catch (Exception ex) {
            // Any failure, SQL or otherwise, is reported through ErrorLogger with its stack trace
            // instead of being propagated.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }

        setAmpulheta(false);
    }
}
