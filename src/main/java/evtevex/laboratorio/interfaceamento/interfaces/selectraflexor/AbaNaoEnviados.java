/*
 * Lists the exam entries for the selected equipment whose interface situation is 0 and shows them
 * in the inherited exam table. One SQL query is built from switches: the multi-guide parameter,
 * the inherited exr_codigoapoiado flag, the Selectra setting for filtering in the database, and
 * the first equipment's collection, destination and request-situation filters. Each result row
 * becomes an Object array indexed by column header. The rows are then grouped by mother request or
 * by request, sorted, and stored both in the table and in the inherited exames field. The
 * constructor must fill configuracaoSelectra before loadExames reads its filtering setting.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectraflexor;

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
     * Holds the Selectra options read from the selected port's XML variables. Only
     * isFiltarNaoEnviadosViaBanco is consulted here, both when building the query and when
     * filtering rows.
     */
    private transient InterfaceConfiguracao configuracaoSelectra = new InterfaceConfiguracao();
	
	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
        // Runs after super so that the selected port configuration is available to copy the XML
        // variables from.
        configuracaoSelectra.setXmlVariaveis(getConfiguracaoPortaSelecionada().getVariaveisConfiguracao());
    }
	
    @Override
    protected void loadExames() {
        // The hourglass is turned off at the end of the method, after the catch, so it is also
        // cleared when an exception is caught and logged.
        setAmpulheta(true);
        PreparedStatement ps = null;

        try {
            ArrayList dados_temp = new ArrayList();
            // The query keeps only interface rows whose ier_situacao equals this value, 0.
            String recente = String.valueOf(0);
            StringBuilder query = new StringBuilder();
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
            query.append("b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
            query.append("a.ier_rackpos, a.int_codigo, ");
            query.append("exr.exr_situacao, coalesce(b.req_excluida, false) as req_excluida, coalesce(exr.exr_excluido, false) as exr_excluido, ");
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev, ");
            // Urgency is the request flag OR the per-exam function result. A null from the
            // function counts as false through coalesce.
            query.append("(b.req_urgente or (coalesce(pegaUrgenteExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo), false))) as req_urgente ");
            // The same parameter decides three things: this extra column, the ORDER BY choice and
            // the Multiguia cells written in the loop. All three must change together, or
            // rs.getInt("multiguia") will fail.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
            // When the flag is on, the column takes the container's supported-lab code if present,
            // else the exam's code, both cast to varchar. It needs the erc join added further down
            // under the same flag.
            if(exr_codigoapoiado){
                query.append("  ,( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(exr.exr_codigoapoiado as varchar) end) as codigoApoiado  ");
            }
            
            // Tubos filhos (desmembrados) do exame, como array
            query.append (", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            // Collects the child tube codes of this exam into a SQL array. The array is empty when
            // the exam has no split tubes.
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            query.append("from interfaceexamerequisicao a ");
            query.append("left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("left join examerequisicao exr on exr.fil_codigo = a.fil_codigo and exr.req_codigo = b.req_codigo and exr.exa_codigo = a.exa_codigo and exr.mco_codigo = a.mco_codigo ");
            if(exr_codigoapoiado){
                query.append(" left join examerequisicaorecipiente erc on erc.fil_codigo = a.fil_codigo and erc.req_codigo = a.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
            }
            query.append("left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            // The equipment/branch restriction from BDUtil opens the WHERE clause, so every later
            // condition is appended with " and ".
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            query.append(" and a.ier_situacao = ");
            query.append(recente);

            // With database filtering on, rows with any of the nine listed statuses are dropped.
            // Rows flagged as deleted are dropped as well. Because these conditions compare
            // columns from left joins, rows with no matching examerequisicao or requisicao give
            // null and are dropped too. With the option off, the loop below filters instead,
            // checking only T, A, F, R and N plus the two deleted flags.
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

            // The filters come from the first configured equipment only. The codes are joined with
            // "', '" between the fixed quotes, so {"3", "7"} becomes and b.col_codigo in ('3',
            // '7'). An empty or null array adds no condition.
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

            // Database ordering can be turned off per equipment. The table is sorted again after
            // loading in either case.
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
                while (rs != null && rs.next()) {
                    // A null or blank status becomes "", so the equals checks below cannot throw.
                    String situacao = Funcoes.textoVazio(rs.getString("exr_situacao")) ? "" : rs.getString("exr_situacao");
                    if (configuracaoSelectra.isFiltarNaoEnviadosViaBanco() || (!situacao.equals("T") && !situacao.equals("A")
                            && !situacao.equals("F") && !situacao.equals("R")
                            && !situacao.equals("N") &&  !rs.getBoolean("req_excluida") && !rs.getBoolean("exr_excluido"))) {

                        Object[] linha = new Object[getColCount()];
                        // The displayed code is the padded branch number followed by the padded
                        // request number. The widths come from the tube-digit parameters.
                        String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                         req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                        // Age is shown as the number, a space, then the unit that Tipos.tipoIdade
                        // derives from req_anomes.
                        String idade = new StringBuilder(String.valueOf(rs.getInt("req_idade"))).append(" ").append(Tipos.tipoIdade(rs.getString("req_anomes"))).toString();
                        Date ddata = rs.getDate("req_data");
                        Time hhora = rs.getTime("req_hora");
                        // Null date or time columns become empty strings instead of failing the
                        // format call.
                        String data = ddata == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(ddata);
                        String hora = hhora == null ? "" : new SimpleDateFormat("HH:mm").format(hhora);
                        String nome = limparNomePaciente(rs.getString("pac_nome"));

                        // If cleaning the patient name leaves nothing, the row still appears,
                        // labelled with its code.
                        if (Funcoes.textoVazio(nome.trim())) {
                            nome = req_codigo + " Nome nao compativel com interfaceamento";
                        }

                        // Cells are placed by header text. Each name must match a column of the
                        // inherited table, or getColIndice cannot place the value.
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
                        // Starts empty so the column has a value when exr_codigoapoiado is off and
                        // the codigoApoiado column was not selected.
                        linha[getColIndice("Cod. Apoiado")] = "";
                        if(exr_codigoapoiado){
                            linha[getColIndice("Cod. Apoiado")] = rs.getString("codigoApoiado");
                        }    

                        if (ParametrosGerais.isAgruparGuiasInterface()) {
                            // The multi-guide key uses the same padding as the code but takes the
                            // mother request number. Código Temp. keeps the row's own code so it
                            // is not lost after grouping.
                            String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                            multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                            linha[getColIndice("Multiguia")] = multiguia;
                            linha[getColIndice("Código Temp.")] = req_codigo;
                        }

                        // The Tubos Filhos cell is set only for split exams. For the rest it stays
                        // null.
                        ArrayList <String> tubosFilhos = getTubosFilhos(rs);
                        boolean exameDesmembrado = !tubosFilhos.isEmpty();


                        if (exameDesmembrado) {
                            linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                        }

                        dados_temp.add(linha);
                    }
                }

                // The grouping helpers return the list that replaces dados_temp. The grouped list,
                // not the raw rows, reaches the table and exames.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    dados_temp = agrupaExamesMultiGuia(dados_temp);
                } else {
                    dados_temp = agrupaExamesMesmaRequisicao(dados_temp);
                }

                tabelaExames.setData(dados_temp);
				// Re-sorts by the column the user last sorted. getColunaOrdenada returns -1 when
				// there is none, and the first column is used then.
				tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada() == -1 ? 0 : tabelaExames.getColunaOrdenada(), false, false);
				tabelaExames.grabFocus();

                // exames references the same list given to the table, so changes through either
                // are shared.
                exames = dados_temp;

            } finally {
                // Closes the result set even when building or grouping the rows throws.
                if (rs != null) {
                    rs.close();
                }
            }
            ps.close();
        } catch (Exception ex) {
            // Any failure is shown to the user through ErrorLogger. This includes SQL errors and a
            // column missing because a flag mismatch left it out of the query.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }
}
