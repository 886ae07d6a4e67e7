/*
 * Reads and writes rows of exportaintegracaooperadora for SIMUS, building on the query and
 * row-mapping helpers of ConsultaIntegracaoOperadoraDao. criarNovoLog inserts a fresh unexported
 * row, and marcarLogComoExportado closes the source row; neither commits. consultarLogsHaEnviar
 * first loads the convênios configured for SIMUS and then counts only their pending rows.
 */
package evtevex.laboratorio.exportacao.operadora.simus;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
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

public class ConsultaSIMUSDao extends ConsultaIntegracaoOperadoraDao {

	/**
	 * Filial, convênio and material are unboxed into setInt, so none may be null.
	 * getCodigoPaciente must hold a decimal integer, or Integer.parseInt throws
	 * NumberFormatException. A null requisição is bound with setObject instead.
	 */
	public void criarNovoLog(LogIntegracaoOperadora log) throws SQLException {
		Integer filial = log.getCodigoFilial();
		// eio_codigo comes from nextval inside the SQL, so eleven placeholders remain. The
		// sequence name embeds the filial: filial 3 draws from
		// exportaintegracaooperadora_3_sequence.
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
		return new Timestamp(new Date().getTime());
	}
	
	public List<Registro> buscarRegistrosLog(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws SQLException {
		Statement st = Conexao.getStatement();
		String sql = getSqlConsulta(intervalo, itens, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SIMUS, filtraLogsRejeitados);
		ResultSet rs = Conexao.executeQuery(st, sql);
		
		// The list is fully built before rs and st are closed, because montaDados receives the
		// open ResultSet.
		List<Registro> listaRegistros = criarListaRegistros(rs);
		
		rs.close();
		st.close();
		return listaRegistros;
	}
	
	private List<Registro> criarListaRegistros(ResultSet rs) throws SQLException {
		List<Registro> logs = new ArrayList<Registro>();
		while(rs.next()) {
			logs.add(montaDados(rs));
		}
		return logs;
	}

	/**
	 * Besides the exported flag, this sets eio_situacao to 'C'. The codes are appended into the
	 * SQL text: log 10, filial 1, convênio 5 give where eio_codigo = 10 and fil_codigo = 1 and
	 * con_codigo = 5.
	 */
	public void marcarLogComoExportado(LogIntegracaoOperadora log) throws SQLException {
    	StringBuilder sql = new StringBuilder(" update exportaintegracaooperadora set ");
    	
    	sql.append(" eio_exportado = 't', eio_situacao = 'C' ");

    	sql.append(" where eio_codigo = ").append(log.getCodigoLog());
    	sql.append(" and fil_codigo = ").append(log.getCodigoFilial());
    	sql.append(" and con_codigo = ").append(log.getCodigoConvenio());
		Statement st = Conexao.getStatement();

		Conexao.execute(log.getCodigoFilial().toString(), st, sql.toString());		
		Conexao.fecharStatement(st);
	}
	
	 /**
	  * Returns 0 without running the count when no convênio is configured for SIMUS.
	  */
	 @Override
		public int consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo) throws IntegracaoException {
			int logs = 0;
			List<Integer> convenios = pesquisarConveniosConfigurados();
			if(!convenios.isEmpty()) {		
				StringBuilder codConv = new StringBuilder("(");
				convenios.forEach(c -> codConv.append(c + ","));
				// The isEmpty check guarantees a trailing comma: for convênios 4 and 7, "(4,7,"
				// becomes "(4,7" and then "(4,7)".
				codConv.replace(codConv.length()-1, codConv.length(), "");
				codConv.append(")");		 
				Statement st = Conexao.getStatement();
				StringBuilder buf = new StringBuilder("");
				buf.append("select count(*) as logs from exportaintegracaooperadora ");		
				buf.append(" where eio_exportado = 'f' ");
				// Matches the protocol name wrapped in the nomeintegracaooperadora tag as a
				// substring of eio_operacao, the column criarNovoLog fills with the log's XML.
				buf.append(" and eio_operacao like '%").append("<nomeintegracaooperadora>").append(protocolo.getDescricao()).append("</nomeintegracaooperadora>").append("%'");
				// A row counts only while its situation is null or empty, so the 'C' set by
				// marcarLogComoExportado removes it.
				buf.append(" and (eio_situacao is null or eio_situacao = '')");
				buf.append(" and con_codigo in ").append(codConv.toString());
				
				try {
					ResultSet rs = Conexao.executeQuery(st, buf.toString());
					if(rs.next()) {					
						logs = rs.getInt("logs");			
					}
				} catch (SQLException e) {
					throw new IntegracaoException(0, e.getMessage(), "", true);
				} finally {
					Conexao.fecharStatement(st);
				}
			}
			return logs;
		}



	/**
		 * @return codigos dos convenios configurados para esta operadora.
		 * @throws IntegracaoException 
		 */
		private List<Integer> pesquisarConveniosConfigurados() throws IntegracaoException {
			// Uses ilike, so the SIMUS protocol tag matches in any letter case; the statement is
			// closed in finally whether or not the query fails.
			Statement st = Conexao.getStatement();
			StringBuilder buf = new StringBuilder("");
			buf.append(" select con_codigo from convenios ");		
			buf.append(" where  con_integracaooperadora is not null ");
			buf.append(" and  con_integracaooperadora ilike '%<protocolo>SIMUS</protocolo>%'");
			
			List<Integer> convenios = new ArrayList<>();
			
			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());	
				while(rs.next()) {					
					convenios.add(rs.getInt("con_codigo"));				
				}
			} catch (SQLException e) {
				throw new IntegracaoException(0, e.getMessage(), "", true);
			} finally {
				Conexao.fecharStatement(st);
			}
			
			return convenios;
		}


}
