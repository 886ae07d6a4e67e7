/*
 * Fills the non-sent exams tab for the Mykov 360. loadExames builds one SQL query over
 * interfaceexamerequisicao, joined to requisition, patient and material tables and filtered by
 * equipment and branch plus optional collection, destination and status lists taken from the first
 * configured equipment. Each result row is mapped by column title into a table row, and child
 * tubes are attached when present. The rows are then grouped by requisition or multi-guide, placed
 * in the table and re-sorted. The hourglass cursor shows while loading.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov360;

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

public class AbaNaoEnviados extends AbaDefaultNaoEnviados{

	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	/**Puxa as requisicoes do banco de dados*/
	@Override
	protected void loadExames() {
		// The hourglass is cleared after the try block, so it is reset even when an exception is
		// caught.
		setAmpulheta(true);
		PreparedStatement ps = null;
		try{
			ArrayList dados_temp = new ArrayList();
			// Only records whose ier_situacao equals 0 are listed.
			String recente = String.valueOf(0);
			
			StringBuilder query = new StringBuilder();
			query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
			query.append(" b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
			query.append(" a.ier_rackpos, b.req_urgente, a.int_codigo, ");
			// Database functions supply the per-row alternative exam code and expected delivery
			// date.
			query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
			query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
			// The multiguia column, the order by clause and the row mapping all test the same flag
			// and must stay in step, since reading multiguia without selecting it would fail.
			if(ParametrosGerais.isAgruparGuiasInterface()){
				query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
			}
			//Subquery para identificar os tubos filhos deste tubo mae
			query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
			query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
			query.append(" from ");
			query.append(" interfaceexamerequisicao a ");
			query.append(" left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
			query.append(" left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
			query.append(" left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
			query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
			query.append(" and a.ier_situacao = ").append(recente);
			// Each non-empty filter adds an IN list, joined with "', '", so the codes 1 and 2 give
			// b.col_codigo in ('1', '2'); a null or empty filter adds no condition.
			if(Variaveis.equipamentos.get(0).getFiltroColetas() != null && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0){
				query.append(" and b.col_codigo in ('");
				StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
				query.append("')");
			}
			if(Variaveis.equipamentos.get(0).getFiltroDestinos() != null && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0){
				query.append(" and b.des_codigo in ('");
				StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
				query.append("')");
			}
			if(Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0){
				query.append(" and b.sit_codigo in ('");
				StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
				query.append("')");
			}
			
			// Grouped mode orders by multi-guide so the exams of linked requisitions come out
			// adjacent.
			if(ParametrosGerais.isAgruparGuiasInterface()){
				query.append(" order by ").append("a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo");
			} else {
				query.append(" order by ").append("a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo");
			}
			
			ps = Conexao.getPreparedStatement(query.toString());
			ResultSet rs = ps.executeQuery();
			while(rs != null && rs.next()){
				Object linha[] = new Object[getColCount()];
				// The displayed code is the zero-padded branch followed by the zero-padded
				// requisition: branch 1 in 2 digits and requisition 345 in 6 digits give 01000345.
				String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
				req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
				// Age is the stored number followed by the unit text from Tipos.tipoIdade for
				// req_anomes.
				String idade = rs.getInt("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes"));
				java.util.Date ddata = rs.getDate("req_data");
				Time hhora = rs.getTime("req_hora");
				// A null date or time becomes an empty string in the table.
				String data = ddata == null ? "" : (new SimpleDateFormat("dd/MM/yyyy")).format(ddata);
				String hora = hhora == null ? "" : (new SimpleDateFormat("HH:mm")).format(hhora);
				String nome = limparNomePaciente(rs.getString("pac_nome"));
				// If cleaning leaves a blank name, the code plus a placeholder text is shown so
				// the row stays identifiable.
				if(Funcoes.textoVazio(nome.trim())){
					nome = req_codigo + " Nome nao compativel com interfaceamento";
				}
				// Values are placed by column title, so each title must match the tab's column
				// names exactly.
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
				
				if(ParametrosGerais.isAgruparGuiasInterface()){
					//Insere a multiguia em coluna oculta e guarda o codigo original
					String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
					multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
					linha[getColIndice("Multiguia")] = multiguia;
					linha[getColIndice("Código Temp.")] = req_codigo;
				}
				
				// In JDBC an array's result set has the index in column 1 and the element in
				// column 2, which is why getInt(2) reads each child tube.
				ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
				boolean exameDesmembrado = false;
				ArrayList<String> tubosFilhos = new ArrayList<String>();
				if(rsTubosFilhos.next()) {
					do {
						tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
					} while (rsTubosFilhos.next());
					exameDesmembrado = true;
				}
				// The Tubos Filhos cell is left null when the exam has no child tubes.
				if (exameDesmembrado){
					linha[getColIndice("Tubos Filhos")] = tubosFilhos;
				}
				
				dados_temp.add(linha);
			}
			
			//Agrupando a solicitacao para exames da mesma requisicao ficarem juntos
			if(ParametrosGerais.isAgruparGuiasInterface()){
				// Grouping must match the order by chosen above so that related exams stay
				// together.
				dados_temp = agrupaExamesMultiGuia(dados_temp);
			} else {
				dados_temp = agrupaExamesMesmaRequisicao(dados_temp);
			}
			
			exames = dados_temp;
			
			tabelaExames.setData(exames);
			//Força ordenação
			tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);

			tabelaExames.grabFocus();
			
			ps.close();
		} catch (Exception ex){
			// Any exception is shown to the user with its message and stack trace, and the table
			// keeps its previous data.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
		setAmpulheta(false);
	}

}
