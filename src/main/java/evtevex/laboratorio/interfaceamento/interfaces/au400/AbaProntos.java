/*
 * Loads the ready-results tab's rows for this analyzer and handles their export. loadExames builds
 * one SQL query over interface exam rows joined to request, patient, exam, material and method
 * data. The query is limited to situations from SIT_PRONTO to SIT_PRONTO_VALIDADO and to the
 * filters of the first configured equipment. Each result row becomes an Object[] whose slots are
 * found by column title through getColIndice, and the finished list replaces the table data. A
 * second prepared statement reads the XML values of split child tubes so that their flags can mark
 * the parent row. verificaLancados matches newly posted results against the table rows, and
 * exportarValidados hands the chosen rows to the export panel.
 */
package evtevex.laboratorio.interfaceamento.interfaces.au400;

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
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos {

    private PreparedStatement pstPrincipal = null;

    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    protected void loadExames() {
        // The hourglass is always cleared at the end, even after a failure, because every
        // exception is caught inside the method.
        setAmpulheta(true);
        try {
            // Rows collect here and reach the table only after all of them are read, so a failure
            // partway leaves the table as it was.
            ArrayList dados_temp = new ArrayList();

            // Situações de exames
            String pronto = AbaProntos.SIT_PRONTO;
            String validado = AbaProntos.SIT_PRONTO_VALIDADO;

            ResultSet rs;
            PreparedStatement pst;

            StringBuilder query = new StringBuilder();
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
            query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
            query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
            query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
            query.append("a.int_codigo, f.met_codigo, ");
            // Uses the per-container code when one exists and otherwise the exam-level code, cast
            // to text. The matching left join on erc is added under the same flag, so this alias
            // exists only when it is needed.
            if (this.exr_codigoapoiado) {
                query.append("  ( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(e.exr_codigoapoiado as varchar) end) as exr_codigoapoiado,  ");
            }
            // Both values come from database functions and fill the "Alternativo" and "Previsão"
            // columns.
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
            // The multiguia column is selected only when grouping is on; the ORDER BY and the
            // row-building code test the same flag before using it.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo)"
                             + " as multiguia ");
            }
            // Gathers the child tube codes that the split table holds for the same branch,
            // request, tube, exam, material and interface. An empty array means the exam is not
            // split.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo"
                         + " and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            query.append(" , a.ier_resultadoalterado ");
            query.append("from interfaceexamerequisicao a ");
            query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
            if (this.exr_codigoapoiado) {
                query.append("left join examerequisicaorecipiente erc on erc.fil_codigo = b.fil_codigo and erc.req_codigo = b.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
            }
            // Left join, so exams with no method mapping are still listed, with a null method
            // code.
            query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
            query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            // The situation constants are concatenated as literals, giving every situation from
            // ready to ready-validated inclusive.
            query.append("  and (a.ier_situacao between ").append(SIT_PRONTO).append(" and ").append(SIT_PRONTO_VALIDADO).append(") ");
            // For AU400 the flag is false, so rows in situation 6 are left out.
            if (!this.equipamento.isPesquisaExamesComExcecao()) {
                query.append(" and a.ier_situacao <> 6");
            }
            // Exam-request rows in any of these situation letters are excluded from the ready
            // list.
            query.append(" and e.exr_situacao not in ( ");
            query.append("'").append("T").append("', ");
            query.append("'").append("A").append("', ");
            query.append("'").append("F").append("', ");
            query.append("'").append("R").append("', ");
            query.append("'").append("N").append("', ");
            query.append("'").append("C").append("', ");
            query.append("'").append("L").append("', ");
            query.append("'").append("E").append("', ");
            query.append("'").append("I").append("' ");
            query.append(") ");
            query.append("and not e.exr_excluido ");
            query.append("and not b.req_excluida ");

            // The filters come from the first entry of Variaveis.equipamentos. A null or empty
            // array adds no condition, while {"01","02"} adds " and b.col_codigo in ('01', '02')".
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

            // With grouping on, rows are ordered by the group code so that requests of the same
            // group sit together.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
            } else {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
            }
            pst = Conexao.getPreparedStatement(query.toString());
            rs = pst.executeQuery();

            // The builder is emptied and reused for the child-tube query.
            query.delete(0, query.length());
            // Joins each split record to the interface row of its child tube through the kodigo
            // columns and returns the child's XML. It is prepared once here, and its parameters
            // are bound per parent row.
            query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
            query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
            query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
            query.append("   and a.rec_kodigo = b.rec_codigo");
            query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
            query.append("   and a.req_codigo = ? and a.rec_codigo = ?");

            PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());

            while ((rs != null) && (rs.next())) {
                Object[] linha = new Object[getColCount()];
                // The display code is the branch number followed by the request number, each
                // padded by Funcoes.preencheZero to the configured digit counts.
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo + Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                // Age text is the number plus the lower-cased unit; with a null unit, 35 becomes
                // "35 " with a trailing space.
                String idade = rs.getInt("req_idade") + " " + (rs.getString("req_anomes") == null ? "" : rs.getString("req_anomes").toLowerCase());
                String nome = limparNomePaciente(rs.getString("pac_nome"));
                // A name that is blank after cleaning is replaced so the row still shows the
                // request code.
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
                // Defaults to empty so the column holds a string even when the flag is off.
                linha[getColIndice("Cod. Apoiado")] = "";
                if (this.exr_codigoapoiado) {
                    linha[getColIndice("Cod. Apoiado")] = rs.getString("exr_codigoapoiado");
                }
                linha[getColIndice("Valor Alterado")] = rs.getInt("ier_resultadoalterado");
                linha[getColIndice("Cod. Método")] = rs.getString("met_codigo");
                String xml = rs.getString("ier_xmlvalores");
                linha[getColIndice("Valores")] = xml;
                linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                // Both "Contador" and "Rack" take the same rack-position value.
                linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
                linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia = multiguia + Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = req_codigo;
                    // When this request is the group's main one, "Código" is blanked. The real
                    // code stays in "Código Temp.", which verificaLancados reads when grouping is
                    // on.
                    if (req_codigo.equalsIgnoreCase(multiguia)) {
                        linha[getColIndice("Código")] = "";
                    }
                }

                // A JDBC array's result set has the element index in column 1 and the value in
                // column 2, hence getInt(2).
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList();
                // Any child tube marks the exam as split; otherwise the "Tubos Filhos" slot is
                // left unset.
                if (rsTubosFilhos.next()) {
                    do {
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while (rsTubosFilhos.next());
                    exameDesmembrado = true;
                }
                if (exameDesmembrado) {
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                }

                // With null XML, the flag column and the configured value columns are left unset
                // for this row.
                if (xml != null) {
                    Map<String, Object> dados = StringUtil.getMapDeXML(xml);

                    // "F" is set true when the exam's own flag list is non-empty. For a split exam
                    // without its own flags, the children are queried, and the first child with
                    // flags sets "F" and stops the search.
                    if (mostraColunaFlags) {
                        List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos(((String) dados.get("flag"))));
                        if ((flags != null) && !flags.isEmpty()) {
                            linha[getColIndice("F")] = true;
                        } else if (exameDesmembrado) {
                            psFilhos.setInt(1, rs.getInt("fil_codigo"));
                            psFilhos.setInt(2, rs.getInt("int_codigo"));
                            psFilhos.setString(3, rs.getString("exa_codigo"));
                            psFilhos.setInt(4, rs.getInt("mco_codigo"));
                            psFilhos.setLong(5, rs.getLong("req_codigo"));
                            psFilhos.setLong(6, rs.getLong("rec_codigo"));
                            ResultSet rsFilhos = psFilhos.executeQuery();
                            List<String> flagsFilho;
                            Map<String, Object> dadosFilho;
                            while (rsFilhos.next()) {
                                dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
                                flagsFilho = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos(((String) dadosFilho.get("flag"))));
                                if ((flagsFilho != null) && !flagsFilho.isEmpty()) {
                                    linha[getColIndice("F")] = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Each configured column, such as "Quali" mapped to field
                    // resultado_qualitativo, is filled from the XML map by field name. A missing
                    // key gives a null that passes through notNull.
                    for (PanelAbaAbstrata.Coluna c : this.colunas) {
                        int index = this.getColIndice(c.getNomeColuna());
                        String campo = c.getNomeCampo();
                        String valor = notNull((String) dados.get(campo));
                        linha[index] = valor;
                    }
                }
                dados_temp.add(linha);
            }
            exames = dados_temp;
            tabelaExames.setData(exames);
            // Re-sorts the new data by whichever column the table was already sorted on.
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
            pst.close();
            Conexao.fecharStatement(psFilhos);
        } catch (Exception ex) {
            // Any failure during the load, SQL or XML, is shown to the user, and the table keeps
            // its previous data.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }

    @Override
    public void voltaExamesNaoExportados(List<Object[]> examesNaoExportados) {
        // Refreshes the equipment only when at least one row was not exported; an empty list does
        // nothing.
        if (!examesNaoExportados.isEmpty()) {
            equipamento.refresh(2);
        }
    }

    @Override
    public int verificaLancados(int sequence) {
        int seq = sequence;
        List<Registro> registros = BDUtil.getListaExamesLancado(sequence);
        if (!registros.isEmpty()) {
            seq = (registros.get(registros.size() - 1)).getInt("ers_codigo");
            boolean atualizar = false;
            for (Registro registro : registros) {
                String fil_codigo = Funcoes.preencheZero(registro.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                String req_codigo = Funcoes.preencheZero(registro.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                String codigo = String.format("%s%s", fil_codigo, req_codigo);
                String mco_codigo = registro.getString("mco_codigo");
                String exa_codigo = registro.getString("exa_codigo");
                for (int i = 0; i < tabelaExames.getRowCount(); i++) {
                    Object[] obj = tabelaExames.getRow(i);
                    // With grouping on, "Código" may be blanked, so the unblanked code in "Código
                    // Temp." is compared instead.
                    String reqCodigo = (String) obj[getColIndice("Código")];
                    if (ParametrosGerais.isAgruparGuiasInterface()) {
                        reqCodigo = (String) obj[getColIndice("Código Temp.")];
                    }
                    String exaCodigo = (String) obj[getColIndice("Exame")];
                    String mcoCodigo = (String) obj[getColIndice("Cód. Mat.")];
                    if (codigo.equals(reqCodigo) && mco_codigo.equals(mcoCodigo) && exa_codigo.equals(exaCodigo)) {
                        atualizar = true;
                        break;
                    }
                }
                if (atualizar) {
                    return seq;
                }
            }
        }
        return seq;
    }

    @Override
    protected String exportarValidados(ArrayList<Object[]> examesProntos) {
        // Both buttons are disabled during the export and re-enabled afterwards, on both success
        // and failure.
        jButtonExportar.setEnabled(false);
        jButtonLiberarUm.setEnabled(false);
        String retorno = "Exames exportados com sucesso";
        try {
            panelExportacao.addExames(examesProntos);
            panelExportacao.restart();

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            try {
                // On failure, Conexao.anulaSQL is called, the error text replaces the success
                // message, and the rows are reloaded. An SQL error in that step is only shown, and
                // the method still returns.
                Conexao.anulaSQL();
                retorno = "Erro: Os exames não puderam ser exportados. " + ex.getMessage();
                reloadExames();
            } catch (SQLException ex2) {
                ErrorLogger.mostraMensagem(this, ex2.getMessage(), ex2.getStackTrace());
            }
        }
        jButtonExportar.setEnabled(true);
        jButtonLiberarUm.setEnabled(true);
        return retorno;
    }
}
