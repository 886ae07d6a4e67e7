/*
 * Loads the current equipment's pending interface exams from the database into the Pendentes table
 * tab. loadExames builds one SQL query. It joins interface exam rows with requisition, patient and
 * collection material data, filters them by the BDUtil equipment/branch condition and by the
 * optional collection, destination and requisition-situation filters of the first entry in
 * Variaveis.equipamentos. Each result row becomes an Object[] whose cells are placed by column
 * title through getColIndice. The rows are stored in the inherited exames field, handed to
 * tabelaExames and re-sorted by the table's current sort column. The wait cursor is turned on
 * before this work and off after it, even when an exception is reported.
 */
package evtevex.laboratorio.interfaceamento.interfaces.c560;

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

/**
 * Pending-exams tab for C560; it overrides only loadExames from AbaDefaultPendentes.
 */
public class AbaPendentes extends AbaDefaultPendentes {

    public AbaPendentes(JFrame parent, AbstractInterfaceamento equipamento) {
        super(parent, equipamento);
    }

    @Override
    protected void loadExames() {
        setAmpulheta(true);
        try {
            ArrayList dados_temp = new ArrayList<>();
            // Only interface rows with situation code 1 are selected; the code is appended as
            // literal SQL text, not bound as a parameter.
            String pendente = String.valueOf(1);
            StringBuilder query = new StringBuilder();
            query.append(" select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
            query.append(" b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
            // The coalesce turns a null from pegaUrgenteExame into false, so a non-urgent
            // requisition yields false rather than SQL null; rs.getBoolean also reads any
            // remaining null as false.
            query.append(" a.ier_rackpos, (b.req_urgente or (coalesce(pegaUrgenteExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo), false))) as req_urgente, a.int_codigo, a.ier_situacao, ");
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev");
            // The multiguia column exists only under this flag, and the ORDER BY and the row loop
            // read it under the same flag, so all three checks must stay in step.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
            // tubosFilhos collects rec_kodigo from interfaceexamerequisicaodesm rows matching all
            // six key columns of the interface row; it is an empty array when there are none.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            query.append(" from ");
            query.append(" interfaceexamerequisicao a ");
            // Left joins keep interface rows that lack a requisition, patient or material; the
            // joined columns then come back null.
            query.append(" left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append(" left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append(" left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            query.append(" and a.ier_situacao = ");
            query.append(pendente);
            // Each filter is added only when its array is non-null and non-empty; with values A
            // and B the join gives " and b.col_codigo in ('A', 'B')".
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

            // Grouping orders by the multiguia code instead of req_codigo, so rows that share it
            // come out next to each other.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo");

            } else {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo");
            }
            PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = ps.executeQuery();
            while (rs != null && rs.next()) {
                Object[] linha = new Object[getColCount()];
                // The displayed code is the branch number followed by the requisition number, each
                // formatted by Funcoes.preencheZero to its configured digit count.
                String reqCodigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = reqCodigo + Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                String idade = new StringBuilder(String.valueOf(rs.getInt("req_idade"))).append(" ").append(Tipos.tipoIdade(rs.getString("req_anomes"))).toString();
                Date ddata = rs.getDate("req_data");
                Time hhora = rs.getTime("req_hora");
                // A null date or time shows as an empty cell instead of failing the format call.
                String data = ddata == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(ddata);
                String hora = hhora == null ? "" : new SimpleDateFormat("HH:mm").format(hhora);
                String nome = limparNomePaciente(rs.getString("pac_nome"));
                // When cleaning leaves a blank name, the code plus a fixed message is shown, so
                // the row can still be identified.
                if (Funcoes.textoVazio(nome.trim())) {
                    nome = reqCodigo + " Nome nao compativel com interfaceamento";
                }

                // Cells are addressed by column title, so these strings must match the titles
                // defined for the tab exactly.
                linha[getColIndice("Código")] = reqCodigo;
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
                linha[getColIndice("Sit")] = rs.getString("ier_situacao");

                // Multiguia is built like reqCodigo but from the multiguia number, and Código
                // Temp. keeps the requisition's own code beside it.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia = multiguia + Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = reqCodigo;
                }
                // A JDBC Array result set has one row per element, with the index in column 1 and
                // the value in column 2, hence getInt(2).
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList<>();
                if (rsTubosFilhos.next()) {
                    do {
                     tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while(rsTubosFilhos.next());
                    exameDesmembrado = true;
                }
                // The Tubos Filhos cell stays null when the array is empty.
                if (exameDesmembrado) {
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                }
                dados_temp.add(linha);
            }
            // When grouping is on, the rows go through ordenaExamesMultiGuia before becoming
            // exames.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                exames = ordenaExamesMultiGuia(dados_temp);
            } else {
                exames = dados_temp;
            }
            tabelaExames.setData(exames);
            // Re-sorting by the table's current column keeps the user's chosen order after a
            // reload.
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(),
                    false, false);

            ScreenUtil.requisitarFoco(tabelaExames);
            ps.close();
        } catch (Exception ex) {
            // exames is assigned only after the loop, so an exception while querying or reading
            // rows leaves the previous table data in place.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }
}
