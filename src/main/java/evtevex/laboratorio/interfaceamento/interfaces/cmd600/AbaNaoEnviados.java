/*
 * Loads into this tab every interface exam row whose ier_situacao is 0, joined with its
 * requisition, patient and material data. loadExames builds one SQL query and runs it. The query's
 * extra columns and its ordering depend on the multiguia grouping flag, and its filters come from
 * the first configured equipment. Each result row becomes an Object array whose cells are placed
 * by table column title. The rows are then merged by an inherited grouping helper, stored in the
 * shared exames field and pushed to tabelaExames, which is re-sorted and focused. The hourglass
 * cursor is switched on before the load and off after it.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cmd600;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

    public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    /**
     * Rebuilds the whole list on each call: the previous contents of exames are replaced, not
     * appended to.
     */
    protected void loadExames() {
        setAmpulheta(true);

        PreparedStatement ps = null;

        try {
            ArrayList dados_temp = new ArrayList();
            // Situation code compared in the where clause, so only rows with ier_situacao 0 are
            // listed.
            String recente = String.valueOf(0);

            StringBuilder query = new StringBuilder();

            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
            query.append(" b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
            query.append(" a.ier_rackpos, b.req_urgente, a.int_codigo, ");
            // Stored functions give, per row, the alternative exam code for this interface and the
            // expected delivery timestamp shown under Previsão.
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev "); //no select da query principal

            // The multiguia column exists only under this flag, and the order by clause below
            // refers to it under the same flag; both checks must stay in step or the query names a
            // column it never selected.
            if(ParametrosGerais.isAgruparGuiasInterface()){
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }

            // Collects into one SQL array every rec_kodigo from interfaceexamerequisicaodesm that
            // matches this row on all six key columns; the array is empty when nothing matches.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm"); //subquery para pegar os recitente filho dos exames
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");

            query.append(" from ");
            query.append(" interfaceexamerequisicao a ");
            query.append(" left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append(" left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append(" left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");                        
            // BDUtil supplies the equipment and branch condition, and every condition after it is
            // appended with and.
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());

            query.append(" and a.ier_situacao = ");
            query.append(recente);

            // Only the first entry of Variaveis.equipamentos provides filters, and a null or empty
            // array adds no condition. The values sit inside quotes joined by ', ', so values A
            // and B give and b.col_codigo in ('A', 'B').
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
            // Ordering by branch, then by multiguia or request, then by tube, interface and exam
            // keeps the rows of one group next to each other before they are merged.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo");
            } else {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo");
            }
            ps = Conexao.getPreparedStatement(query.toString());

            ResultSet rs = ps.executeQuery();

            while ((rs != null) && (rs.next())) {

                Object[] linha = new Object[getColCount()];

                // The displayed code is the branch code followed by the request code, each passed
                // through preencheZero with its configured digit count.
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"),
                        ParametrosGerais.getDigitosTuboFilial());
                req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"),
                        ParametrosGerais.getDigitosTuboRequisicao());
                String idade = rs.getInt("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes"));
                // With the left joins, requisition fields can be SQL NULL; a null date or time is
                // shown as an empty string instead of being formatted.
                Date ddata = rs.getDate("req_data");
                Time hhora = rs.getTime("req_hora");
                String data = (ddata == null) ? ("") : (new SimpleDateFormat("dd/MM/yyyy").format(ddata));
                String hora = (hhora == null) ? ("") : (new SimpleDateFormat("HH:mm").format(hhora));
                String nome = limparNomePaciente(rs.getString("pac_nome"));

                // When the cleaned name is blank, the code plus a fixed notice is shown so the row
                // still identifies the request.
                if (Funcoes.textoVazio(nome.trim())) {
                    nome = req_codigo + " Nome nao compativel com interfaceamento";
                }
                // Cells are placed by column title through getColIndice rather than by fixed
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
                // JDBC getBoolean returns false for SQL NULL, so a row without a joined
                // requisition counts as not urgent.
                linha[getColIndice("Urgente")] = Boolean.valueOf(rs.getBoolean("req_urgente"));
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");


                // Under grouping, the multiguia key is built like the code, with the branch
                // followed by the parent guide number, and the row's own code is kept in Código
                // Temp.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"),ParametrosGerais.getDigitosTuboFilial());
                    multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = req_codigo;
                }

                // A JDBC array result set holds the index in column 1 and the element in column 2,
                // which is why getInt(2) reads each rec_kodigo value.
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList<String>();

                // After a first successful next, the do-while reads every remaining element. Tubos
                // Filhos is set only when at least one element exists; otherwise that cell stays
                // null.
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

            // The same flag picks the inherited merge: by multiguia when grouping, otherwise by
            // requisition; the merged list, not the raw rows, becomes exames.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                dados_temp = agrupaExamesMultiGuia(dados_temp);
            } else {
                dados_temp = agrupaExamesMesmaRequisicao(dados_temp);
            }

            this.exames = dados_temp;

            tabelaExames.setData(exames);

             // After setData, the rows are sorted again by the column that getColunaOrdenada
             // reports.
             tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
             tabelaExames.grabFocus();
            


            ps.close();
        } catch (Exception ex) {
            // Failures while building, running or reading the query are shown through ErrorLogger;
            // an exception raised before the assignment above leaves exames unchanged.
            evtevex.util.logger.ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());

        }
        // Reached after both the normal path and a caught exception, so the hourglass is cleared
        // in either case.
        setAmpulheta(false);

    }
}
