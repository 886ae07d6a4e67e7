package evtevex.laboratorio.interfaceamento.interfaces.c560;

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

/**
 * Tab for the C560 that lists interface rows whose ier_situacao is 0. Each table row is one exam
 * and tube, and rows are grouped afterwards by request or by multiguia.
 */
public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

    public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    protected void loadExames() {
        setAmpulheta(true);
        PreparedStatement ps = null;
        try {
            ArrayList dados_temp = new ArrayList();
            // This value is appended as a literal, so the condition becomes "ier_situacao = 0".
            String recente = String.valueOf(0);
            StringBuilder query = new StringBuilder();
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
            query.append(" b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
            query.append(" a.ier_rackpos, b.req_urgente, a.int_codigo, ");
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");

            // The multiguia column exists only when this flag is on. The order by and the read of
            // "multiguia" further down test the same flag and must stay in step with it.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
            // ARRAY over a subquery gives an empty array, not null, when the exam has no split
            // tubes, so getArray below always has a value.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");

            query.append(" from ");
            query.append(" interfaceexamerequisicao a ");
            // Left joins keep interface rows whose request, patient or material is missing. Those
            // columns then come back null.
            query.append(" left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append(" left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append(" left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            query.append(" and a.ier_situacao = ");
            query.append(recente);

            // Filters are taken from the first configured equipment only. A null or empty array
            // adds no condition. The values are quoted straight into the SQL text. Any condition
            // on b drops rows that have no matching request.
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

            // Rows reach the grouping step already ordered by branch, request or mother multiguia,
            // tube, interface and exam.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo");
            } else {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo");
            }
            ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = ps.executeQuery();
            while (rs != null && rs.next()) {
                Object[] linha = new Object[getColCount()];
                // The code shown is the branch number followed by the request number, each passed
                // through preencheZero with its configured digit count.
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                // A null req_idade reads as 0.
                String idade = rs.getInt("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes"));
                Date ddata = rs.getDate("req_data");
                Time hhora = rs.getTime("req_hora");
                // A null date or time shows as an empty cell.
                String data = (ddata == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(ddata));
                String hora = (hhora == null ? "" : new SimpleDateFormat("HH:mm").format(hhora));
                String nome = limparNomePaciente(rs.getString("pac_nome"));
                // A blank cleaned name is replaced so the row still shows its code.
                if (Funcoes.textoVazio(nome.trim())) {
                    nome = req_codigo + " Nome nao compativel com interfaceamento";
                }

                // Cells are placed by header text, so these strings must match the base tab's
                // column names exactly, accents included.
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
                // A null flag reads as false.
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                linha[getColIndice("Interface")] = rs.getString("int_codigo");
                linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");

                // Multiguia holds the mother request code, built the same way as Código. Código
                // Temp. keeps this row's own code. A null mother reads as 0.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                    linha[getColIndice("Multiguia")] = multiguia;
                    linha[getColIndice("Código Temp.")] = req_codigo;
                }
                // Column 2 of an array's result set holds the element value
                ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                // Tubos Filhos is set only when split tubes exist, so otherwise the cell stays
                // null. A null element would become "0".
                boolean exameDesmembrado = false;
                ArrayList<String> tubosFilhos = new ArrayList<>();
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

            // Grouping replaces the row list: by mother request in multiguia mode, otherwise
            // through agrupaExamesMesmaRequisicao.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                dados_temp = agrupaExamesMultiGuia(dados_temp);
            } else {
                dados_temp = agrupaExamesMesmaRequisicao(dados_temp);
            }

            exames = dados_temp;
            // After loading, rows are re-sorted by the table's current sort column.
            tabelaExames.setData(exames);
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
            tabelaExames.grabFocus();
            ps.close();

        } catch (Exception ex) {
            // On failure the message and stack trace are shown, and exames keeps its previous
            // list.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }
}
