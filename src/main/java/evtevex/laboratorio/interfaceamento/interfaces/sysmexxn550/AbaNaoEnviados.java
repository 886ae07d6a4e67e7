/*
 * Fills the unsent-exam tab for the Sysmex XN 550 interface. It builds one SQL query over
 * interface exam requests, joined with request, exam, patient and material data, and filters it by
 * the equipment and branch condition, by situation 0 and by optional lists taken from the first
 * configured equipment. Each result row becomes a table line keyed by column header. The lines are
 * then grouped by request or by multi-guide, shown, and kept in exames. The InterfaceConfiguracao
 * field, loaded in the constructor from the selected port's variables, decides whether excluded
 * and finished exams are dropped in SQL or in the Java loop.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn550;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

    /**
     * Per-port settings, set by the constructor from the selected port's configuration variables.
     * isFiltarNaoEnviadosViaBanco is read both when building the query and when reading rows.
     */
    private transient InterfaceConfiguracao configuracaoSelectra = new InterfaceConfiguracao();

    public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);

        configuracaoSelectra.setXmlVariaveis(getConfiguracaoPortaSelecionada().getVariaveisConfiguracao());
    }

    @Override
    protected void loadExames() {
        // The busy cursor is cleared after the catch block, so an Exception thrown while loading
        // does not leave it on.
        setAmpulheta(true);

        PreparedStatement ps = null;

        try {
            ArrayList dados_temp = new ArrayList();

            // The ier_situacao value matched is the literal 0, appended to the query as text.
            String recente = String.valueOf(0);

            StringBuilder query = new StringBuilder();

            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
            query.append("b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
            query.append("a.ier_rackpos, a.int_codigo, ");
            query.append("exr.exr_situacao, coalesce(b.req_excluida, false) as req_excluida, coalesce(exr.exr_excluido, false) as exr_excluido, ");
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev, ");
            query.append("(b.req_urgente or (coalesce(pegaUrgenteExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo), false))) as req_urgente ");
            
            // The multiguia column is selected only when grouping is enabled. The ordering and the
            // row reading below check the same parameter, so all three places must agree.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
            
            // codigoApoiado prefers the container-level code from erc over the exam-level one. The
            // erc join is added further down under the same flag, so the column and the join must
            // stay paired.
            if (exr_codigoapoiado) {
                query.append("  ,( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(exr.exr_codigoapoiado as varchar) end) as codigoApoiado  ");
            }

            // tubosFilhos is an array of rec_kodigo values from interfaceexamerequisicaodesm that
            // match the row's branch, request, tube, exam, material and interface. getTubosFilhos
            // reads it later.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");

            query.append("from interfaceexamerequisicao a ");
            query.append("left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("left join examerequisicao exr on exr.fil_codigo = a.fil_codigo and exr.req_codigo = b.req_codigo and exr.exa_codigo = a.exa_codigo and exr.mco_codigo = a.mco_codigo ");
            
            if (exr_codigoapoiado){
                query.append(" left join examerequisicaorecipiente erc on erc.fil_codigo = a.fil_codigo and erc.req_codigo = a.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
            }
            
            query.append("left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            // The equipment and branch condition follows "where" directly, so every later filter
            // starts with " and".
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            query.append(" and a.ier_situacao = ");
            query.append(recente);

            if (configuracaoSelectra.isFiltarNaoEnviadosViaBanco()) {
                query.append(" and exr.exr_situacao not in ( ");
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
                query.append("and not exr.exr_excluido ");
                query.append("and not b.req_excluida ");
            }

            // The filters read lists from the first entry of Variaveis.equipamentos, and a null or
            // empty array adds no condition. For example, collections {"1","2"} yield " and
            // b.col_codigo in ('1', '2')".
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

            // Database ordering groups rows by branch, request or multi-guide, tube, interface and
            // exam unless the equipment disables it. The table is re-sorted after loading either
            // way.
            if (!equipamento.configuracao.getNaoUtilizarOrdenacaoPorBanco()) {
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo");
                } else {
                    query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo");
                }
            }

            ps = Conexao.getPreparedStatement(query.toString());

            ResultSet rs = null;
            try {
                rs = ps.executeQuery();

                while ((rs != null) && rs.next()) {
                    // A null or empty situation becomes "", so the equals checks below can run on
                    // every row.
                    String situacao = Funcoes.textoVazio(rs.getString("exr_situacao")) ? ""
                            : rs.getString("exr_situacao");
                    // With database filtering on, this condition is false and every row is kept.
                    // Otherwise rows in situation T, A, F, R or N, and rows whose request or exam
                    // is flagged excluded, are skipped.
                    if (configuracaoSelectra.isFiltarNaoEnviadosViaBanco() ? false
                            : (situacao.equals("T")
                            || situacao.equals("A")
                            || situacao.equals("F")
                            || situacao.equals("R")
                            || situacao.equals("N")
                            || rs.getBoolean("req_excluida")
                            || rs.getBoolean("exr_excluido"))) {
                        continue;
                    }

                    // The line is sized by getColCount and filled by column header, so every
                    // header used below must exist in this tab.
                    Object[] linha = new Object[getColCount()];

                    // The displayed code joins the branch and the request, each passed through
                    // Funcoes.preencheZero with the digit counts from ParametrosGerais.
                    String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"),
                            ParametrosGerais.getDigitosTuboFilial());
                    req_codigo = req_codigo
                            + Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());

                    // Age text is the number, a space, then Tipos.tipoIdade applied to req_anomes.
                    String idade = new StringBuilder(String.valueOf(rs.getInt("req_idade"))).append(" ")
                            .append(Tipos.tipoIdade(rs.getString("req_anomes"))).toString();

                    Date ddata = rs.getDate("req_data");
                    Time hhora = rs.getTime("req_hora");

                    // A null date or time is shown as empty text. Otherwise the date uses
                    // dd/MM/yyyy and the time HH:mm, e.g. 14:05.
                    String data = ddata == null ? ""
                            : new SimpleDateFormat("dd/MM/yyyy").format(ddata);
                    String hora = hhora == null ? ""
                            : new SimpleDateFormat("HH:mm").format(hhora);
                    String nome = limparNomePaciente(rs.getString("pac_nome"));
                    // When the cleaned name is blank, the request code plus a notice takes its
                    // place, so the row can still be identified.
                    if (Funcoes.textoVazio(nome.trim())) {
                        nome = req_codigo + " Nome nao compativel com interfaceamento";
                    }

                    linha[getColIndice("Código")] = req_codigo;
                    linha[getColIndice("Exame")] = rs.getString("exa_codigo");
                    linha[getColIndice("Paciente")] = nome;
                    linha[getColIndice("S")] = rs.getString("pac_sexo");
                    linha[getColIndice("Data")] = data;
                    linha[getColIndice("Hora")] = hora;
                    linha[getColIndice("Ide")] = idade;
                    linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
                    linha[getColIndice("Cód. Mat.")] = rs.getString("mco_codigo");
                    linha[getColIndice("Tubo")] = rs.getString("rec_codigo");
                    linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                    linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                    linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                    linha[getColIndice("Interface")] = rs.getString("int_codigo");
                    linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                    // Cod. Apoiado defaults to empty and is overwritten only when the query
                    // selected codigoApoiado.
                    linha[getColIndice("Cod. Apoiado")] = "";
                    
                    if (exr_codigoapoiado){
                        linha[getColIndice("Cod. Apoiado")] = rs.getString("codigoApoiado");
                    }
                    
                    // Multiguia is built the same way as the code, but from the parent request
                    // returned by pegaCodigoMultiguiaMae. The row's own code is kept in Código
                    // Temp.
                    if (ParametrosGerais.isAgruparGuiasInterface()) {
                        String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"),
                                ParametrosGerais.getDigitosTuboFilial());
                        multiguia = multiguia + Funcoes.preencheZero(rs.getInt("multiguia"),
                                ParametrosGerais.getDigitosTuboRequisicao());
                        linha[getColIndice("Multiguia")] = multiguia;
                        linha[getColIndice("Código Temp.")] = req_codigo;
                    }

                    ArrayList<String> tubosFilhos = getTubosFilhos(rs);

                    // Tubos Filhos is filled only when the subquery returned child tubes;
                    // otherwise that cell stays null.
                    boolean exameDesmembrado = !tubosFilhos.isEmpty();

                    if (exameDesmembrado) {
                        linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                    }
                    
                    dados_temp.add(linha);


                }
                // The grouping choice follows the same parameter that decided whether multiguia
                // was selected and written to each line.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    dados_temp = agrupaExamesMultiGuia(dados_temp);
                } else {
                    dados_temp = agrupaExamesMesmaRequisicao(dados_temp);
                }
                tabelaExames.setData(dados_temp);

                // The table is re-sorted by the column the user last sorted, or by column 0 when
                // none is set (-1).
                tabelaExames.sortRowsByColumn(
                        tabelaExames.getColunaOrdenada() == -1 ? 0
                        : tabelaExames.getColunaOrdenada(),
                        false, false);

                tabelaExames.grabFocus();
                // exames refers to the same list that was handed to the table.
                exames = dados_temp;
            } finally {
                // The result set is closed even when reading or grouping throws.
                if (rs != null) {
                    rs.close();
                }
            }

            ps.close();
        } catch (Exception ex) {
            // Any exception, including SQL errors, is reported through ErrorLogger with its
            // message and stack. If it happens before setData, the table keeps its previous rows.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }
}
