/*
 * Fills the not-sent tab with exams queued for the interface in situation 0, joined with their
 * request, patient and material data. One SQL query is built from the equipment and filial
 * condition plus optional collection, destination and request-situation filters, all read from the
 * first configured equipment. Each result row becomes an Object array indexed by the tab's column
 * titles. The rows are then grouped by multiguia or by request before they reach the table. The
 * choice uses the same global setting that adds the multiguia column to the query. An hourglass
 * cursor is shown for the whole load.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs300;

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

	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
	}

    @Override
    protected void loadExames() {
    	
        // Turned off after the catch, so the cursor is reset whether the load succeeds or fails.
        setAmpulheta(true);
        
        PreparedStatement ps = null;

		try
		{
			ArrayList dados_temp = new ArrayList();
			// Situation 0, the not-sent state, is written straight into the SQL text.
			String recente = String.valueOf(0);

			StringBuilder query = new StringBuilder();

			query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
			query.append(" b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
			query.append(" a.ier_rackpos, b.req_urgente, a.int_codigo, ");
			query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
			query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
			// This flag must give the same answer here, in the order by and in the row loop,
			// because the loop reads the multiguia column only when the query selected it.
			if (ParametrosGerais.isAgruparGuiasInterface())
			{
				query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
			}

			query.append(" from ");

			query.append(" interfaceexamerequisicao a ");
			query.append(" left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
			query.append(" left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
			query.append(" left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");

			query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());

			query.append(" and a.ier_situacao = ");
			query.append(recente);

			// Each filter applies only when its array is non-empty. The values are joined inside
			// quotes, so {"A","B"} gives b.col_codigo in ('A', 'B').
			if ((Variaveis.equipamentos.get(0)).getFiltroColetas() != null && (Variaveis.equipamentos.get(0)).getFiltroColetas().length > 0)
			{
				query.append(" and b.col_codigo in ('");
				StringUtil.implode((Variaveis.equipamentos.get(0)).getFiltroColetas(), "', '", query);
				query.append("')");
			}

			if ((Variaveis.equipamentos.get(0)).getFiltroDestinos() != null && (Variaveis.equipamentos.get(0)).getFiltroDestinos().length > 0)
			{
				query.append(" and b.des_codigo in ('");
				StringUtil.implode((Variaveis.equipamentos.get(0)).getFiltroDestinos(), "', '", query);
				query.append("')");
			}
			if ((Variaveis.equipamentos.get(0)).getFiltroSituacoesReq() != null && (Variaveis.equipamentos.get(0)).getFiltroSituacoesReq().length > 0)
			{
				query.append(" and b.sit_codigo in ('");
				StringUtil.implode((Variaveis.equipamentos.get(0)).getFiltroSituacoesReq(), "', '", query);
				query.append("')");
			}
			if (ParametrosGerais.isAgruparGuiasInterface())
			{
				query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo");
			}
			else
			{
				query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo");
			}

			ps = Conexao.getPreparedStatement(query.toString());
			
			ResultSet rs = ps.executeQuery();
				
			while (rs != null && rs.next())
			{
				// One row per result, sized to the tab's column count; any column not set below
				// stays null.
				Object[] linha = new Object[getColCount()];

				// The code shown is the filial code followed by the request code, each formatted
				// with its configured number of digits.
				String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
				req_codigo = req_codigo + Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
				String idade = rs.getInt("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes"));
				Date ddata = rs.getDate("req_data");
				Time hhora = rs.getTime("req_hora");
				// A null date or time shows as an empty string rather than failing the format.
				String data = ddata == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(ddata);
				String hora = hhora == null ? "" : new SimpleDateFormat("HH:mm").format(hhora);
                String nome = limparNomePaciente(rs.getString("pac_nome"));

                // A name that is blank after cleaning is replaced by the code plus a notice, so
                // the row still identifies its request.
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
				
				// "Código Temp." keeps the request's own code, while "Multiguia" holds the parent
				// guide's code, built the same way from the filial.
				if (ParametrosGerais.isAgruparGuiasInterface())
				{
					String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
					multiguia = multiguia + Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
					linha[getColIndice("Multiguia")] = multiguia;
					linha[getColIndice("Código Temp.")] = req_codigo;
				}
				
				// Child tubes are looked up only for exams marked as split.
				if (BDUtil.isExameDesmembrado(rs.getString("fil_codigo"), rs.getString("int_codigo"), rs.getString("exa_codigo"), rs.getString("mco_codigo")))
				{
					linha[getColIndice("Tubos Filhos")] = BDUtil.getExameDesmembradoTubos(rs.getString("fil_codigo"), rs.getString("req_codigo"), rs.getString("rec_codigo"), rs.getString("exa_codigo"), rs.getString("mco_codigo"), rs.getString("int_codigo"));
				}

				dados_temp.add(linha);
			}
			
			// Grouping replaces the row list, so exames holds grouped rows rather than one row per
			// query result.
			if (ParametrosGerais.isAgruparGuiasInterface())
			{
				dados_temp = agrupaExamesMultiGuia(dados_temp);
			}
			else
			{
				dados_temp = agrupaExamesMesmaRequisicao(dados_temp);
			}

			exames = dados_temp;
			tabelaExames.setData(exames);
			tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
			tabelaExames.grabFocus();
			ps.close();
		}
		catch (Exception ex)
		{
			// Any failure in the query or the row building is shown through ErrorLogger with its
			// message and stack trace, and the table keeps the data it had before.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}

        setAmpulheta(false);
    }
}
