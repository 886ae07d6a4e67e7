/*
 * Fills the exam table with interface rows whose ier_situacao is 1 for the current equipment and
 * branch. loadExames builds one SQL query that joins those rows with request, patient and
 * collection material and narrows it by the first configured equipment's collection, destination
 * and request-situation filters. Each result row becomes an Object array filled by column title.
 * The array carries an urgency flag that merges request and exam urgency, the raw situation and
 * any child tubes. With guide grouping on, the rows are reordered by ordenaExamesMultiGuia; in
 * either case the table then sorts them by its current column.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dt200;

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

    /**
     * Work runs between setAmpulheta(true) and setAmpulheta(false). The second call is outside the
     * try, so it also runs after a caught exception, which ErrorLogger shows; exames keeps its old
     * value if the failure comes before it is assigned.
     */
    @Override
    protected void loadExames() {
        setAmpulheta(true);

        PreparedStatement ps = null;
        try {
            ArrayList dados_temp = new ArrayList();

            String pendente = String.valueOf(1);

            StringBuilder query = new StringBuilder();
                     query.append(" select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
                     query.append(" b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
                     // A row is urgent when the request or the exam is. coalesce turns a NULL exam
                     // urgency into false, and getBoolean later reads any NULL result as false.
                     query.append(" a.ier_rackpos, (b.req_urgente or (coalesce(pegaUrgenteExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo), false))) as req_urgente, a.int_codigo, a.ier_situacao, ");
                     query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
                     query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev");
            // The multiguia column exists only when guide grouping is on, so the ORDER BY and the
            // row code below read it under the same check.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
                     // ARRAY(subquery) packs each rec_kodigo of this exam's split rows into one
                     // array column; an exam with none gives an empty array.
                     query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
                     query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
                     query.append(" from ");
                     query.append(" interfaceexamerequisicao a ");
                     query.append(" left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
                     query.append(" left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
                     query.append(" left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
                     query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
                     query.append(" and a.ier_situacao = ").append(pendente);
            // Filters come only from the first entry of Variaveis.equipamentos, and a null or
            // empty list adds no condition. The "('" and "')" around the "', '" separator quote
            // each value, so {"A","B"} gives " and b.col_codigo in ('A', 'B')".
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
            // Sorting by multiguia or request, then tube, interface and exam, keeps the rows of
            // one group next to each other in the list passed on below.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo");
            } else {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo");
            }

            ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = ps.executeQuery();

            while (rs != null && rs.next()) {
                Object linha[] = new Object[getColCount()];

                // The shown code joins the branch and request numbers, each passed through
                // preencheZero with its configured digit count; getInt reads SQL NULL as 0.
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo + Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());

                // The age text is the numeric age, a space, then what Tipos.tipoIdade returns for
                // req_anomes.
                String idade = new StringBuilder(String.valueOf(rs.getInt("req_idade"))).append(" ").
                        append(Tipos.tipoIdade(rs.getString("req_anomes"))).toString();
                Date ddata = rs.getDate("req_data");
                Time hhora = rs.getTime("req_hora");
                // A missing date or time shows as an empty string and is never passed to format.
                String data = ddata == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(ddata);
                String hora = hhora == null ? "" : new SimpleDateFormat("HH:mm").format(hhora);
                String nome = limparNomePaciente(rs.getString("pac_nome"));

                // A name that cleans down to blank is replaced by the code plus a notice, so no
                // row shows an empty patient.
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
                // Sit holds ier_situacao as text; the WHERE clause limits it to the pendente
                // value.
                linha[getColIndice("Sit")] = rs.getString("ier_situacao");

                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    // The multiguia code is built the same way from the number given by
                    // pegaCodigoMultiguiaMae, and the row's own code is kept under "Código Temp.".
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia = multiguia + Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());

                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = req_codigo;
                }

                // Array.getResultSet gives one row per element, with the index in column 1 and the
                // value in column 2, hence getInt(2); elements {5, 7} give ["5", "7"].
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList<String>();

                if (rsTubosFilhos.next()) {
                    do {
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while (rsTubosFilhos.next());

                    exameDesmembrado = true;
                }

                // Exams with no child tubes leave "Tubos Filhos" null rather than holding an empty
                // list.
                if(exameDesmembrado)
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;

                dados_temp.add(linha);
            }

            // With grouping off, each query row stays a row of its own, with no merging by
            // request.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                exames = ordenaExamesMultiGuia(dados_temp);
            } else {
                exames = dados_temp;
            }

            tabelaExames.setData(exames);
            // Sorting again by the table's current column decides the order on screen, in place of
            // the SQL order; focus then goes to the table through ScreenUtil.
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
            ScreenUtil.requisitarFoco(tabelaExames);
            ps.close();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }

        setAmpulheta(false);
    }
}
