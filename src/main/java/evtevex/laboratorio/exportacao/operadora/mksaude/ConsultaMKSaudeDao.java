package evtevex.laboratorio.exportacao.operadora.mksaude;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracaoOperadoraDao;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes exportaintegracaooperadora rows for the MK protocol.
 */
public class ConsultaMKSaudeDao extends ConsultaIntegracaoOperadoraDao {

	/**
	 * Este método cria um novo registro no banco com os dados do envio
	 * 
	 * @param log
	 * @throws SQLException
	 */
	public void criarNovoLog(LogIntegracaoOperadora log) throws SQLException {
		// The filial code must be non-null. It is both concatenated into the sequence name and
		// unboxed by setInt. The convenio and material codes are unboxed too. A null requisicao is
		// written as SQL null through setObject, and the patient code must be numeric text for
		// parseInt.
		Integer filial = log.getCodigoFilial();
		// Each filial needs its own sequence, exportaintegracaooperadora_<filial>_sequence.
		// Because eio_codigo takes no placeholder, parameter 3 binds eio_datahora and parameter 11
		// binds eio_situacao.
		PreparedStatement pr = Conexao.getPreparedStatement( 
				"insert into exportaintegracaooperadora " + 
				"(fil_codigo, " + 
				"con_codigo," + 
				" eio_codigo, " + 
				"eio_datahora, " + 
				"eio_operacao, " + 
				"eio_tipooperacao, " + 
				"eio_exportado, " + 
				"req_codigo, " + 
				"pac_codigo, " + 
				"exa_codigo, " + 
				"mco_codigo," + 
				" eio_situacao)" + 
				" values" + 
				"(?, ?, nextval('exportaintegracaooperadora_"+filial+"_sequence') , ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		
		// filial
		pr.setInt(1, filial);
		// convenio
		pr.setInt(2, log.getCodigoConvenio());
		// data do registro
		pr.setTimestamp(3, currentTimeStamp());
		// xml da operação
		pr.setString(4, log.getXmlLog());
		// tipo da operação
		pr.setString(5, log.getTipoOperacao().toString());
		// exportado é falso
		pr.setBoolean(6, false);
		// código da requisição
		if (log.getCodigoRequisicao() == null)
			pr.setObject(7, log.getCodigoRequisicao());
		else
			pr.setInt(7, log.getCodigoRequisicao());
		// paciente
		pr.setInt(8, Integer.parseInt(log.getCodigoPaciente()));
		// exame 
		pr.setString(9, log.getCodigoExame());
		// material
		pr.setInt(10, log.getCodigoMaterial());
		// situação
		pr.setString(11, "");
		pr.execute();
		pr.close();
	}
	/**
	 * @return o time stamp atual
	 */
	private Timestamp currentTimeStamp() {
		// The time comes from the application's clock, not the database's.
		return new Timestamp(new Date().getTime());
	}
	
	/**
	 * Executa a consulta
	 * @param intervalo
	 * @param itens
	 * @param filtraLogsRejeitados 
	 * @return
	 * @throws SQLException 
	 */
	public List<Registro> buscarRegistrosLog(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws SQLException {
		Statement st = Conexao.getStatement();
		String sql = getSqlConsulta(intervalo, itens, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.MK, filtraLogsRejeitados);
		ResultSet rs = Conexao.executeQuery(st, sql);

		// All rows are copied into Registro objects before the result set and statement are
		// closed.
		List<Registro> listaRegistros = criarListaRegistros(rs);

		rs.close();
		st.close();
		return listaRegistros;
	}
	
	/**
	 * If the query returns no rows, the list is empty.
	 */
	private List<Registro> criarListaRegistros(ResultSet rs) throws SQLException {
		List<Registro> logs = new ArrayList<Registro>();
		while(rs.next()) {
			logs.add(montaDados(rs));
		}
		return logs;
	}

	/**
	 * Método responsável por marcar a exportação do log como true para que não seja exportado novamente.
	 * 
	 * @param log
	 * @throws SQLException
	 */
	public void marcarLogComoExportado(LogIntegracaoOperadora log) throws SQLException {
    	
    	// A row is identified by code, filial and convenio together, since eio_codigo comes from a
    	// sequence per filial. Only eio_exportado changes, and eio_situacao keeps its inserted
    	// value. Matching zero rows raises no error.
    	String sql = "update exportaintegracaooperadora set eio_exportado = true where eio_codigo = ? and fil_codigo = ? and con_codigo = ?;";
		
		PreparedStatement pr = Conexao.getPreparedStatement(sql);

		pr.setLong(1, log.getCodigoLog());
		pr.setInt(2, log.getCodigoFilial());
		pr.setInt(3, log.getCodigoConvenio());	
		
		pr.executeUpdate();
		pr.close();
	}

}
