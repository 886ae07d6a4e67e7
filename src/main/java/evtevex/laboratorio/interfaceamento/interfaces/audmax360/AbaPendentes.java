/*
 * Loads into the pending tab the exams whose interface situation is 1. loadExames follows the same
 * path as the not-sent tab: one SQL query over interfaceexamerequisicao joined with requisition,
 * patient and material, filters from the first configured equipment, and one table row per result
 * row keyed by column title. It differs in three ways. It marks an exam urgent from either its
 * requisition or its own flag. It fills a Sit column. Under multiguia grouping it only reorders
 * rows rather than merging them.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmax360;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;

public class AbaPendentes extends AbaDefaultPendentes {

    public AbaPendentes(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    protected void loadExames() {
        // The busy cursor covers the whole load and is cleared after success or after a caught
        // exception.
        setAmpulheta(true);
        try {
            ArrayList dados_temp = new ArrayList();

            // Pending rows are those with ier_situacao 1, appended to the query as text.
            String pendente = String.valueOf(1);

            StringBuilder query = new StringBuilder();
            query.append(" select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
            query.append(" b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
            // An exam is urgent if its requisition is urgent or pegaUrgenteExame says so, and
            // coalesce turns a null exam flag into false. If the requisition join finds nothing,
            // null or false gives null, which getBoolean reads as false.
            query.append(" a.ier_rackpos, (b.req_urgente or (coalesce(pegaUrgenteExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo), false))) as req_urgente, a.int_codigo, a.ier_situacao, ");
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            // Alternative exam code and expected delivery date come from database functions
            // evaluated per row.
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev");
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                // Only present when grouping is on, matching the reads of multiguia in the loop
                // and in the ORDER BY.
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
            // One array of child tube codes per row, empty when interfaceexamerequisicaodesm has
            // no matching rows.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            query.append(" from ");
            query.append(" interfaceexamerequisicao a ");
            // Left joins keep exams whose requisition, patient or material is missing, with those
            // fields null.
            query.append(" left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append(" left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append(" left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            // montaSQLEquipamentoFilial gives the first condition, so the clauses after it are
            // joined with and.
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            query.append(" and a.ier_situacao = ").append(pendente);

            // A filter is added only for a non-empty list of the first equipment, as an in list of
            // quoted codes.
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
                // Rows sharing filial and multiguia, or filial and requisition, come out adjacent
                // and in tube, interface and exam order.
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo");
            } else {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo");
            }
            PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = ps.executeQuery();

            while (rs != null && rs.next()) {
                // Cells are placed by column title into an array sized to the table, and cells
                // that are not set remain null.
                Object[] linha = new Object[getColCount()];

                // The code is the filial number followed by the requisition number, each formatted
                // by preencheZero to its configured digit count.
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());

                // Age shows the number, a space and the unit text from Tipos.tipoIdade.
                String idade = String.valueOf(rs.getInt("req_idade")) + " " + Tipos.tipoIdade(rs.getString("req_anomes"));
                Date ddata = rs.getDate("req_data");
                Time hhora = rs.getTime("req_hora");

                // A null date or time gives an empty cell; times keep hours and minutes only.
                String data = ddata == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(ddata);
                String hora = hhora == null ? "" : new SimpleDateFormat("HH:mm").format(hhora);

                String nome = limparNomePaciente(rs.getString("pac_nome"));

                // A blank cleaned name is replaced by the code and a fixed note.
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
                // Holds the combined requisition-or-exam urgency computed in the query.
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                // Sit holds the raw situation text, which the where clause makes 1 for each row.
                linha[getColIndice("Sit")] = rs.getString("ier_situacao");

                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    // Built from the mother requisition like the row code, while Código Temp.
                    // keeps the row's own code.
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = req_codigo;
                }

                // Each array element is read from column 2 of the JDBC array result set.
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList<>();
                // Only a non-empty array fills Tubos Filhos; otherwise that cell stays null.
                if (rsTubosFilhos.next()) {
                    do {
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while (rsTubosFilhos.next());
                    exameDesmembrado = true;
                }

                if (exameDesmembrado) {
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                }
                dados_temp.add(linha);
            }
            // With grouping on, the rows pass through ordenaExamesMultiGuia. Otherwise they stay
            // in query order, unlike the not-sent tab, which always merges rows.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                exames = ordenaExamesMultiGuia(dados_temp);
            } else {
                exames = dados_temp;
            }
            tabelaExames.setData(exames);
            // Rows are sorted again by the table's current sort column, so a reload keeps the
            // shown order.
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
            ScreenUtil.requisitarFoco(tabelaExames);
            ps.close();
        } catch (Exception ex) {
            // A failure before exames is assigned leaves the previous list in the tab.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }

        setAmpulheta(false);
    }
}
