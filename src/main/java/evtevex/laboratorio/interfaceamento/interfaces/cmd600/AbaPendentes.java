/*
 * Loads into this tab every interface exam row whose ier_situacao is 1, joined with its
 * requisition, patient and material data. loadExames builds one SQL query and runs it. The query's
 * extra columns and its ordering follow the multiguia grouping flag, and its filters come from the
 * first configured equipment. Each result row becomes an Object array filled by column title. That
 * includes a Sit column and an urgency flag that also considers the single exam. Rows are not
 * merged here: under grouping they are only reordered by an inherited helper. The result is then
 * stored in exames, shown in tabelaExames, re-sorted and focused.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cmd600;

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
     * Each call replaces exames with a freshly read list; nothing from the previous load is kept.
     */
    protected void loadExames() {
        
        setAmpulheta(true);
        try {
            ArrayList dados_temp = new ArrayList();
            // Situation code compared in the where clause, so only rows with ier_situacao 1 are
            // listed.
            String pendente = String.valueOf(1);

            StringBuilder query = new StringBuilder();

            query.append(" select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
            query.append(" b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
            // Urgency is true when the requisition or the exam is urgent; a null from
            // pegaUrgenteExame is treated as false. For example, requisition false and exam true
            // gives true, while requisition false and exam null gives false.
            query.append(" a.ier_rackpos, (b.req_urgente or (coalesce(pegaUrgenteExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo), false))) as req_urgente, a.int_codigo, a.ier_situacao, ");
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev"); //no select da query principal
            // The multiguia column is added only under this flag, and the order by clause below
            // uses it under the same flag; changing one check without the other makes the query
            // refer to an unselected column.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
            // Gathers into one SQL array every rec_kodigo from interfaceexamerequisicaodesm
            // matching this row on all six key columns; the array is empty when there are none.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm"); //subquery para pegar os recitente filho dos exames
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            query.append(" from ");
            query.append(" interfaceexamerequisicao a ");
            query.append(" left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append(" left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append(" left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            // BDUtil supplies the equipment and branch condition, and each filter that follows
            // starts with and.
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());

            query.append(" and a.ier_situacao = ");
            query.append(pendente);

            //filtros de coleta e etc....
            if (Variaveis.equipamentos.get(0).getFiltroColetas() != null && !(Variaveis.equipamentos.get(0).getFiltroColetas().length <= 0)) {
                query.append(" and b.col_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
                query.append("')");
            }
            if (Variaveis.equipamentos.get(0).getFiltroDestinos() != null && !(Variaveis.equipamentos.get(0).getFiltroDestinos().length <= 0)) {
                query.append(" and b.des_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
                query.append("')");
            }
            if (Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null && !(Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length <= 0)) {
                query.append(" and b.sit_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
                query.append("')");
            }

            // Sorting by branch, then by multiguia or request, then by tube, interface and exam
            // keeps each group's rows adjacent.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo");
            } else {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo");
            }

            PreparedStatement ps = Conexao.getPreparedStatement(query.toString());

            ResultSet rs = ps.executeQuery();

            while ((rs != null) && (rs.next())) {

                Object[] linha = new Object[getColCount()];

                // The code shown is the branch code followed by the request code, each formatted
                // by preencheZero with its configured digit count.
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"),
                        ParametrosGerais.getDigitosTuboFilial());
                req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"),
                        ParametrosGerais.getDigitosTuboRequisicao());
                String idade = rs.getInt("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes"));
                // Because of the left joins, these values can be SQL NULL; a null date or time
                // becomes an empty string instead of being formatted.
                Date ddata = rs.getDate("req_data");
                Time hhora = rs.getTime("req_hora");
                String data = (ddata == null) ? ("") : (new SimpleDateFormat("dd/MM/yyyy").format(ddata));
                String hora = (hhora == null) ? ("") : (new SimpleDateFormat("HH:mm").format(hhora));
                String nome = limparNomePaciente(rs.getString("pac_nome"));

                // A blank cleaned name is replaced by the code plus a fixed notice, so the row can
                // still be traced to its request.
                if (Funcoes.textoVazio(nome.trim())) {
                    nome = req_codigo + " Nome nao compativel com interfaceamento";
                }
                // Cells are addressed by column title through getColIndice rather than by fixed
                // position.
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
                // Reads the combined urgency from the select; JDBC getBoolean gives false if the
                // combined value is SQL NULL.
                linha[getColIndice("Urgente")] = Boolean.valueOf(rs.getBoolean("req_urgente"));
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                // Unlike the tab listing ier_situacao 0, this tab also shows the row's situation
                // value.
                linha[getColIndice("Sit")] = rs.getString("ier_situacao");

                // When grouping, the multiguia key joins the padded branch with the padded parent
                // guide number, and the row's own code moves to Código Temp.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = req_codigo;
                }

                // In a JDBC array result set column 1 is the element index and column 2 the value,
                // so getInt(2) reads each rec_kodigo.
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();

                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList<String>();

                // The do-while consumes every element after the first successful next. Tubos
                // Filhos is filled only when at least one exists; otherwise the cell stays null.
                if (rsTubosFilhos.next()) {
                    do {
                        tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
                    } while (rsTubosFilhos.next());
                    exameDesmembrado = true;
                }
                if (exameDesmembrado == true) {
                    linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                }

                dados_temp.add(linha);
            }

            // Under grouping the rows are reordered by ordenaExamesMultiGuia; otherwise the query
            // order is kept as is, with no merging in either case.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                this.exames = ordenaExamesMultiGuia(dados_temp);
            } else {
                this.exames = dados_temp;
            }

            tabelaExames.setData(exames);

            
            // Once setData has loaded the rows, they are sorted again by the column that
            // getColunaOrdenada reports.
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
            ScreenUtil.requisitarFoco(tabelaExames);


            ps.close();
        } catch (Exception ex) {
            // Any failure building, running or reading the query is shown through ErrorLogger; an
            // exception raised before exames is assigned leaves the earlier list in place.
            evtevex.util.logger.ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());

        }
        // Runs after both the normal path and a caught exception, so the hourglass is cleared
        // either way.
        setAmpulheta(false);
    }
}
