/*
 * Loads the pending exams of the configured equipment into the inherited exam table. loadExames
 * builds one SQL select over interfaceexamerequisicao, joined to requisicao, paciente and
 * materialcoleta. It adds optional filters from the first entry of Variaveis.equipamentos, plus a
 * grouping column when ParametrosGerais.isAgruparGuiasInterface() is on. Each result row becomes
 * an Object[] whose cells are placed by column header through getColIndice. The rows go into the
 * inherited exames field and are handed to tabelaExames, which is sorted and focused.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov360;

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
 * Aba que lista os exames pendentes do equipamento
 */
public class AbaPendentes extends AbaDefaultPendentes {

    public AbaPendentes(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void loadExames() {
        // The busy indicator is turned on first. The matching setAmpulheta(false) sits after the
        // try/catch, so it runs whether loading succeeded or an exception was reported.
        setAmpulheta(true);
        try {
            ArrayList dados_temp = new ArrayList();

            // Only rows whose ier_situacao equals 1 are selected, and this value is appended
            // directly into the where clause text.
            String pendente = String.valueOf(1);

            StringBuilder query = new StringBuilder();
            query.append(" select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
            query.append(" b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
            // req_urgente is true when the requisition itself is urgent or when pegaUrgenteExame
            // marks this exam urgent. coalesce turns a null from that function into false.
            query.append(" a.ier_rackpos, (b.req_urgente or (coalesce(pegaUrgenteExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo), false))) as req_urgente, a.int_codigo, a.ier_situacao, ");
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev");

            if (ParametrosGerais.isAgruparGuiasInterface()) {
                // The multiguia column is selected only when grouping is on. The order by and the
                // row mapping below read it under the same check, so all three must stay in step.
                // When grouping is on, ordering by it brings rows that share a multiguia value
                // together.
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
            
            // tubosFilhos gathers, as a SQL array, the rec_kodigo of every
            // interfaceexamerequisicaodesm row with this row's branch, requisition, tube, exam,
            // material and interface. An empty array means the exam has no child tubes.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            
            query.append(" from ");
            query.append(" interfaceexamerequisicao a ");
            query.append(" left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append(" left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append(" left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");

            // The equipment and branch condition from BDUtil opens the where clause, so every
            // later condition is appended with a leading and.
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());

            query.append(" and a.ier_situacao = ");
            query.append(pendente);

            // Each optional filter is read from the first configured equipment only and is skipped
            // when its array is null or empty. Otherwise the values go between "('" and "')", with
            // "', '" passed to StringUtil.implode as the separator.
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
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo");
            } else {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo");
            }
            
            java.sql.PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            java.sql.ResultSet rs = ps.executeQuery();

            while ((rs != null) && rs.next()) {
                Object[] linha = new Object[this.getColCount()];
                // The displayed code is the branch code followed by the requisition code. Each is
                // passed through Funcoes.preencheZero with the tube digit counts from
                // ParametrosGerais.
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                String idade = rs.getInt("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes"));
                Date ddata = rs.getDate("req_data");
                Time hhora = rs.getTime("req_hora");
                // A null date or time becomes an empty string rather than failing the format call.
                String data = ddata == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(ddata);
                String hora = hhora == null ? "" : new SimpleDateFormat("HH:mm").format(hhora);
                String nome = limparNomePaciente(rs.getString("pac_nome"));

                // When the cleaned name is blank, it is replaced by the row's code plus a notice,
                // so the Paciente cell still identifies the requisition.
                if (Funcoes.textoVazio(nome.trim())) {
                    nome = req_codigo + " Nome nao compativel com interfaceamento";
                }
                // Cells are placed by header text, so these names must match the inherited table's
                // columns. The Urgente cell holds a Boolean and Previsão holds a Timestamp.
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
                linha[getColIndice("Sit")] = rs.getString("ier_situacao");

                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    // Multiguia is built like the code above but with the mother requisition
                    // number. Código Temp. keeps the row's own code for later reference.
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = req_codigo;
                }
                
                // Per JDBC, an array's result set has the element index in column 1 and the value
                // in column 2, so getInt(2) reads each rec_kodigo. The Tubos Filhos cell is filled
                // only when at least one child tube exists; otherwise it stays null.
                java.sql.ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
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

                dados_temp.add(linha);

            }

            if (ParametrosGerais.isAgruparGuiasInterface()) {
                //Ordenar o vetor dados_temp para que fiquem na ordem correta, inserir a coluna Multiguia e Codigo Temp. esta temporária só será usada para poder ter como referência mais tarde o codigo real do tubo
                exames = ordenaExamesMultiGuia(dados_temp);
            } else {
                exames = dados_temp;
            }
            // The table receives the final list, is re-sorted by whichever column it reports as
            // currently sorted, and then takes focus.
            tabelaExames.setData(exames);
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
            ScreenUtil.requisitarFoco(tabelaExames);
            ps.close();
        } catch (Exception ex) {
            // Any failure in the query or the row mapping is shown to the user through ErrorLogger
            // together with its stack trace.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }
    
}
