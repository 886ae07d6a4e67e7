/*
 * Reads and writes the exportaintegracaooperadora queue for one health-plan integration. New rows
 * enter through insereIntegracaoOperadora as unexported, and buscaLogs later picks them up. For a
 * picked log, buscarResultados turns the request's exam results into one OperacaoValeDosSinos and
 * checks it with validarCampos, which marks bad rows through salvarErro. After the operator
 * answers, atualizarLogs finds each exam's rows with buscarLogExame and writes the outcome through
 * getLogAtualizado and atualizarExame. Every query is built as a string, with numeric values
 * passed through numero and text through StringUtil.textoDBEscape.
 */
package evtevex.integracaooperadoras.sistemas.unimed.sinos;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.sinos.models.ExameValeDosSinos;
import evtevex.integracaooperadoras.sistemas.unimed.sinos.models.OperacaoValeDosSinos;
import evtevex.integracaooperadoras.sistemas.unimed.sinos.models.RetornoValeDosSinos;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ValeDosSinosDao {

	/**
	 * Returns at most 100 rows that are still pending (not exported and with no situation) for the
	 * given convenio, newest first; rows whose exam-request line is marked excluded are dropped,
	 * while logs with no matching examerequisicao row survive because the left join leaves
	 * exr_excluido null.
	 */
	public List<LogIntegracaoOperadora> buscaLogs(String codigoConvenio) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select eio.fil_codigo as codigoFilial "); 
		buf.append(" ,eio.eio_codigo as codigoLog "); 
		buf.append(" ,eio.con_codigo as codigoConvenio "); 
		buf.append(" ,eio.eio_operacao as operacao "); 
		buf.append(" ,eio.eio_tipooperacao as tipoOperacao "); 
		buf.append(" ,eio.eio_retorno as retorno");
		buf.append(" ,eio.exa_codigo as codigoExame");
		buf.append(" ,eio.mco_codigo as codigoMaterial");
		// The where clause requires eio_situacao to be null, so this column always comes back as
		// an empty string here.
		buf.append(" ,COALESCE(eio.eio_situacao,'') as situacao "); 
		buf.append(" from exportaintegracaooperadora eio");
		buf.append(" left join examerequisicao exr on");
		buf.append(" eio.fil_codigo = exr.fil_codigo");
		buf.append(" and eio.req_codigo = exr.req_codigo");
		buf.append(" and eio.exa_codigo = exr.exa_codigo");
		buf.append(" and eio.mco_codigo = exr.mco_codigo");
		buf.append(" where eio.eio_exportado = false and eio.eio_situacao is null");
		// numero rejects a non-numeric convenio with NumberFormatException before any query runs.
		buf.append(" and eio.con_codigo = ").append(numero(codigoConvenio));
		buf.append(" and (exr.exr_excluido is null or exr.exr_excluido = false) ");
		buf.append(" order by eio_codigo desc limit 100 ");

		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		try {
		rs = Conexao.executeQuery(st, buf.toString());

		List<LogIntegracaoOperadora> listaLogs = new ArrayList<>();
		
		// An empty result set skips the loop and returns the empty list created above.
		if (rs != null && rs.next()) {
			listaLogs = new ArrayList<LogIntegracaoOperadora>();
			do{
				String operacao = rs.getString("operacao");
				
				// The request code is not a column here; it is read from the "codreq" value inside
				// the stored operation XML, and a value that is not an integer makes parseInt
				// throw, which aborts the whole batch.
				Integer codigoRequisicao = Integer.parseInt(StringUtil.getValor(operacao, "codreq"));
				
				String codigoExame = rs.getString("codigoExame");
				
				// getInt yields 0 when mco_codigo is SQL null.
				Integer codigoMaterial = rs.getInt("codigoMaterial");

				LogIntegracaoOperadora log = new LogIntegracaoOperadora();

				log.setCodigoFilial(rs.getInt("codigoFilial"));
				log.setCodigoLog(rs.getInt("codigoLog"));
				log.setCodigoConvenio(rs.getInt("codigoConvenio"));
				log.setTipoOperacao(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.getTipoOperacao(rs.getString("tipoOperacao")));
				log.setRetorno(rs.getString("retorno"));
				log.setSituacao(rs.getString("situacao"));
				log.setCodigoRequisicao(codigoRequisicao);
				log.setCodigoExame(codigoExame);			
				log.setCodigoMaterial(codigoMaterial);
				log.setXmlLog(operacao);
				
				listaLogs.add(log);
				
			}while (rs.next());		
			
		}
		return listaLogs;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Adds at most one operation to the caller's listaOperacoes and returns that same list; when
	 * no result row qualifies, the list comes back unchanged.
	 */
	public List<OperacaoValeDosSinos> buscarResultados(LogIntegracaoOperadora logIntegracaoOperadora,List<OperacaoValeDosSinos> listaOperacoes) throws IntegracaoOperadoraException {
		
		StringBuilder bui = new StringBuilder();
		bui.append("select ");
		bui.append("con.con_integracaooperadora as xml,");
		bui.append("exr.exr_data as data,");
		// The guia on the exam line wins when it is not blank; otherwise the request's guia is
		// used.
		bui.append("COALESCE(NULLIF(TRIM(exr.exr_guia), ''), req.req_guia) as guia,");
		bui.append("exr.exr_codautorizacao as senha,");
		bui.append("req.req_matricula as cartao,");
		bui.append("req.req_cartaosus as cartaosus,");
		bui.append("req.med_crm as crmMedico,");
		bui.append("med.med_cbo as cbosMedico,");
		bui.append("pac.pac_nome as beneficiario,");
		bui.append("tpe.tpe_tabelaans AS codigoTabela,");
		// Strips dots and hyphens from the AMB code, e.g. "40.30.160-3" becomes "40301603".
		bui.append("replace(replace(dtp.dtp_codamb, '.', ''), '-', '') as codigoAmb,");
		bui.append("exa.exa_descricao as descricao,");
		bui.append("ert.ert_resultado as resultado,");
		bui.append("req.req_codigo as requisicao,");
		bui.append("exr.exa_codigo as codigoExame,");
		bui.append("exr.mco_codigo as codigoMaterial, ");
		bui.append("exr.met_codigo as codigoMetodologia,");
		bui.append("exr.exr_situacao as situacao,");
		bui.append("req.req_idade as idadePaciente, ");
		bui.append("ert.fil_codigo as codigoFilial, ");
		bui.append("req.con_codigo as codigoConvenio, ");
		bui.append("req.des_codigo as codigoDestino, ");
		bui.append("req.req_anomes as tipoIdadePaciente ");
		bui.append("from examerequisicaoresultado ert ");	
		bui.append("left join requisicao req on req.fil_codigo = ert.fil_codigo and ert.req_codigo = req.req_codigo ");
		bui.append("left join examerequisicao exr on exr.fil_codigo = ert.fil_codigo and ert.req_codigo = exr.req_codigo and exr.exa_codigo = ert.exa_codigo and ert.mco_codigo = exr.mco_codigo ");
		bui.append("left join exames exa on exa.fil_codigo = ert.fil_codigo and   exa.exa_codigo = ert.exa_codigo ");
		bui.append("left join convenios con on exa.fil_codigo = con.fil_codigo and con.con_codigo = req.con_codigo ");
		bui.append("left join tabelaprecoexames tpe on tpe.fil_codigo = con.fil_codigo and con.tpe_codigo = tpe.tpe_codigo ");
		bui.append("left join detalhetabelapreco dtp on tpe.fil_codigo = dtp.fil_codigo and dtp.tpe_codigo = tpe.tpe_codigo and ert.exa_codigo = dtp.exa_codigo and ert.mco_codigo = dtp.mco_codigo ");
		bui.append("left join paciente pac on pac.fil_codigo = ert.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		bui.append("left join medico med on med.fil_codigo = req.fil_codigo and med.med_crm = req.med_crm and  med.med_uf = req.med_uf and med.med_conselho = req.med_conselho ");
		// The where clause tests eio columns, so rows without a matching queue entry are filtered
		// out even though this is a left join.
		bui.append("left join exportaintegracaooperadora eio on (exr.fil_codigo = eio.fil_codigo and exr.req_codigo = eio.req_codigo and exr.exa_codigo = eio.exa_codigo and exr.mco_codigo = eio.mco_codigo) ");

		bui.append(" where ert.fil_codigo = ").append(logIntegracaoOperadora.getCodigoFilial());
		bui.append(" and ert.req_codigo = ").append(logIntegracaoOperadora.getCodigoRequisicao());
		bui.append(" and exr.exr_situacao in ('").append("C").append("', '").append("E").append("', '").append("I").append("') ");
		bui.append(" and eio.eio_exportado is false and eio.eio_situacao is null");
		bui.append(" and (req.req_excluida is null or req.req_excluida = false) ");
		bui.append(" and (exr.exr_excluido is null or exr.exr_excluido = false) ");

		
		Statement stResultado = Conexao.getStatement();
		
		try {			
			ResultSet rs = Conexao.executeQuery(stResultado, bui.toString());	
			
			List<ExameValeDosSinos> listaExames = new ArrayList<ExameValeDosSinos>();
			
			if(rs.next()){

				// Fallback CBO used when the doctor has no cbo value or it lacks a "codigo" entry;
				// otherwise that code is used with its dots removed.
				String cboMedico = "225125";
				if(!Funcoes.textoVazio(rs.getString("cbosMedico")) && !Funcoes.textoVazio(StringUtil.getValor(rs.getString("cbosMedico"), "codigo"))){
					cboMedico = StringUtil.getValor(rs.getString("cbosMedico"), "codigo").replace(".","");
				}

				String crmMedico = rs.getString("crmMedico");

				// Header fields (card, guia, doctor, filial, request) come from the first row
				// only, since all rows share the same request.
				OperacaoValeDosSinos oSinos = new OperacaoValeDosSinos();
				
				oSinos.setTipoOperacao("L");
				oSinos.setNrCartaoBeneficiario(rs.getString("cartao"));
				oSinos.setNrExecucaoOperadora(rs.getString("guia"));
				oSinos.setCbosProfissionalResponsavel(cboMedico);
				oSinos.setCodigoProfissionalResponsavel(crmMedico);
				oSinos.setCodigoFilial(rs.getString("codigoFilial"));
				oSinos.setCodigoRequisicao(rs.getString("requisicao"));
				
				
				// The sequence advances only for exams that get filled. For example, rows in
				// situations C, A, E give sequences 1, none, 2; the unfilled exam is still added,
				// but validarCampos skips it because its exaCodigo is empty.
				Integer contador = 1;
				do{	
				
					ExameValeDosSinos exames = new ExameValeDosSinos();

					if(!rs.getString("situacao").equalsIgnoreCase("A")) {
						exames.setCodigoTabela(rs.getString("codigoTabela"));
						exames.setCodigoExame(!Funcoes.textoVazio(rs.getString("codigoAmb")) ? rs.getString("codigoAmb").trim() : rs.getString("codigoAmb"));
						exames.setExaCodigo(rs.getString("codigoExame"));
						exames.setCodigoMaterial(rs.getString("codigoMaterial"));
						exames.setQuantidade("1");
						exames.setSequencialExecucao(contador.toString());				
						contador++;
					}	
					
					listaExames.add(exames);			

				} while (rs.next());
				
				oSinos.setListaExames(listaExames);
				
				// The operation is added to the caller's list before validation, so it stays there
				// even when validarCampos throws.
				listaOperacoes.add(oSinos);
				
				validarCampos(oSinos, logIntegracaoOperadora);		
			}
			
			return listaOperacoes;
			
		} catch (Exception e){
			throw new IntegracaoOperadoraException(e, "Não foi possível buscar resultado", "montando linha de resultado", logIntegracaoOperadora);
		} finally {
			Conexao.fecharStatement(stResultado);
		}
		
	}

	/**
	 * Valida os campos da operacao Vale dos Sinos.
	 * @param operacaoValeDosSinos
	 * @param log
	 * @throws IntegracaoOperadoraException
	 * @throws SQLException
	 */
	private void validarCampos(OperacaoValeDosSinos operacaoValeDosSinos, LogIntegracaoOperadora log) throws IntegracaoOperadoraException, SQLException {

		// Checks run in a fixed order: CBOS, CRM, card, guia, then exam codes. The first check
		// that fails marks the queue rows with status "N" through salvarErro and throws, so the
		// later checks are not reached.
		if (Funcoes.textoVazio(operacaoValeDosSinos.getCbosProfissionalResponsavel())) {
			
			String erro = "Profissional sem CBOS cadastrado na requisição "+operacaoValeDosSinos.getCodigoRequisicao();
			
			salvarErro(log, "N", erro);

			throw new IntegracaoOperadoraException(
					new Exception("Profissional sem CBOS Cadastrado") ,
					erro,
					"montando linha de resultado",
					log);
		
		}
		
		if (Funcoes.textoVazio(operacaoValeDosSinos.getCodigoProfissionalResponsavel())) {
			
			String erro = "Profissional sem CRM Cadastrado na requisição "+operacaoValeDosSinos.getCodigoRequisicao();
			
			salvarErro(log, "N", erro);

			throw new IntegracaoOperadoraException(
					new Exception("Profissional sem CRM Cadastrado") ,
					erro,
					"montando linha de resultado",
					log);
		
		}

		if (Funcoes.textoVazio(operacaoValeDosSinos.getNrCartaoBeneficiario())) {
			
			String erro = "Paciente sem cartão Cadastrado na requisição "+operacaoValeDosSinos.getCodigoRequisicao();
			
			salvarErro(log, "N", erro);

			throw new IntegracaoOperadoraException(
					new Exception("Paciente sem cartão Cadastrado"),
					erro,
					"montando linha de resultado",
					log);		
		}
		
		if (Funcoes.textoVazio(operacaoValeDosSinos.getNrExecucaoOperadora())) {
			
			String erro = "Requisição "+operacaoValeDosSinos.getCodigoRequisicao()+" sem guia informada";
			
			salvarErro(log, "N", erro);

			throw new IntegracaoOperadoraException(
					new Exception("Requisição sem guia informada"),
					erro,
					"montando linha de resultado",
					log);		
		}
		
		List<ExameValeDosSinos> listaExames = operacaoValeDosSinos.getListaExames();
		
		for (ExameValeDosSinos examesValeDosSinos : listaExames) {	
		
			// Only filled exams are checked. Both codigoTabela and the AMB code (codigoExame) are
			// tested.
			if (!Funcoes.textoVazio(examesValeDosSinos.getExaCodigo()) && (Funcoes.textoVazio(examesValeDosSinos.getCodigoTabela()) || Funcoes.textoVazio(examesValeDosSinos.getCodigoExame()))) {
				
				String erro = "Exame sem código AMB Cadastrado exame: "+examesValeDosSinos.getExaCodigo()+" requisição : "+operacaoValeDosSinos.getCodigoRequisicao();	
			
				salvarErro(log, "N", erro);
				
				throw new IntegracaoOperadoraException(
						new Exception("Exame sem código AMB Cadastrado"),
						erro,
						"montando linha de resultado",
						log);		
			}
			
		}
		
	}

	/**
	 * For each operation whose guia equals the one in the return, it loads that exam's queue rows
	 * and updates each. The returned list holds every log touched, in operation order.
	 */
	public List<LogIntegracaoOperadora> atualizarLogs(RetornoValeDosSinos retorno, List<OperacaoValeDosSinos> listaOperacoes,String codigoConvenio,ExameValeDosSinos exame) throws SQLException {	
		List<LogIntegracaoOperadora> listaLogs = new ArrayList<LogIntegracaoOperadora>();
		
		for (OperacaoValeDosSinos operacaoValeDosSinos : listaOperacoes) {
			
			if(retorno.getGuia().equals(operacaoValeDosSinos.getNrExecucaoOperadora())) {	
			
				// The filial is held as text on the operation, so it is converted with
				// Integer.valueOf, which throws when it is not numeric.
				List<LogIntegracaoOperadora> logsExame = buscarLogExame(Integer.valueOf(operacaoValeDosSinos.getCodigoFilial()),codigoConvenio,operacaoValeDosSinos,exame);
						
				for (LogIntegracaoOperadora log : logsExame) {		
					listaLogs.add(getLogAtualizado(retorno,exame, operacaoValeDosSinos, log));
				}
				
			}
			
		}
		
		return listaLogs;
	}

	public LogIntegracaoOperadora getLogAtualizado(RetornoValeDosSinos retorno, ExameValeDosSinos exame,
			OperacaoValeDosSinos operacaoValeDosSinos, LogIntegracaoOperadora log) throws SQLException {
		// The request codes are compared as text. A null log, or one from a different request, is
		// returned without change and without a database write.
		if (log != null && log.getCodigoRequisicao().toString().equals(operacaoValeDosSinos.getCodigoRequisicao())) {
			
			// A protocol takes precedence over a message; when the return has neither, the log's
			// retorno is left as it was.
			if(!Funcoes.textoVazio(retorno.getProtoclo())){
				log.setRetorno("Resultados enviados: " + retorno.getProtoclo());				
			}
			else if(retorno.getMensagem() != null){
				log.setRetorno(retorno.getMensagem());
			}
			
			// Only the exact status string "true" maps to "E"; any other value maps to "R".
			log.setSituacao(retorno.getStatus().equals("true") ? "E" : "R");
			
			// atualizarExame swallows its own failures, so the log is returned with its new
			// situation even if the row was not updated.
			atualizarExame(log,exame);
		}
		return log;
	}

	/**
	 * Unlike buscaLogs, this does not filter on exported state or situation, so rows already sent
	 * are returned as well.
	 */
	public List<LogIntegracaoOperadora> buscarLogExame(Integer codigoFilial,String codigoConvenio,OperacaoValeDosSinos operacaoValeDosSinos, ExameValeDosSinos exame) throws SQLException {
		
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select fil_codigo as codigoFilial, ");
		buf.append(" req_codigo as codigoReq, ");
		buf.append(" exa_codigo as codigoExame, ");
		buf.append(" mco_codigo as codigoMaterial, ");
		buf.append(" eio_codigo as codigoLog, ");
		buf.append(" con_codigo as codigoConvenio, ");
		// codigoExame and codigoMaterial are selected twice under the same labels; the reads below
		// use them by label, and both copies carry the same column.
		buf.append(" exa_codigo as codigoExame, ");
		buf.append(" mco_codigo as codigoMaterial, ");
		buf.append(" eio_operacao as operacao, ");
		buf.append(" eio_tipooperacao as tipoOperacao, ");
		buf.append(" eio_retorno as retorno,");
		buf.append(" COALESCE(eio_situacao,'') as situacao ");
		buf.append(" from exportaintegracaooperadora ");
		buf.append(" where ");
		buf.append(" fil_codigo = ").append(codigoFilial);
		buf.append(" and con_codigo =  ").append(numero(codigoConvenio));
		buf.append(" and req_codigo =  ").append(numero(operacaoValeDosSinos.getCodigoRequisicao()));
		buf.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame.getExaCodigo()));
		buf.append(" and mco_codigo =  ").append(numero(exame.getCodigoMaterial()));		
		
		
		Statement st = Conexao.getStatement();
		try {
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		
		List<LogIntegracaoOperadora> logs = new ArrayList<>();
		
		while(rs.next()){
			
			String codigoRequisicao = rs.getString("codigoReq");
			String codigoExame = rs.getString("codigoExame");
			String codigoMaterial = rs.getString("codigoMaterial");		
			
			// The SQL already matches the request numerically, so this text comparison only drops
			// rows whose text form differs from the operation's, e.g. an operation holding "007"
			// against a stored 7.
			if(operacaoValeDosSinos.getCodigoRequisicao().equals(codigoRequisicao)){
						
				LogIntegracaoOperadora log = new LogIntegracaoOperadora();
			
				log.setCodigoFilial(rs.getInt("codigoFilial"));
				log.setCodigoConvenio(rs.getInt("codigoConvenio"));
				log.setCodigoLog(rs.getInt("codigoLog"));
				log.setCodigoRequisicao(Integer.valueOf(codigoRequisicao));
				log.setCodigoExame(codigoExame);
				// A null mco_codigo makes Integer.valueOf throw NumberFormatException.
				log.setCodigoMaterial(Integer.valueOf(codigoMaterial));
				log.setXmlLog(rs.getString("operacao"));	
				log.setTipoOperacao(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.getTipoOperacao(rs.getString("tipoOperacao")));				
			
				logs.add(log);
				
			}
		}
		
		return logs;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Writes the status and message onto every queue row of this request, filial, exam and
	 * material, and sets them as exported, so buscaLogs no longer picks them up.
	 */
	public void salvarErro(LogIntegracaoOperadora logs, String status, String retornoOperacao) throws SQLException {

		StringBuilder sql = new StringBuilder();
		String filial = logs.getCodigoFilial().toString();

		sql.append(" update exportaintegracaooperadora set eio_situacao = ")
		.append(StringUtil.textoDBEscape(status));
		
		sql.append(" , eio_retorno = ")
		.append(StringUtil.textoDBEscape(retornoOperacao));

		sql.append(" , eio_exportado = true");
		 
		// The row is matched on this same request code, so this assignment leaves req_codigo's
		// value unchanged.
		sql.append(" , req_codigo = '").append(logs.getCodigoRequisicao()).append("'");

		sql.append("  where req_codigo = ").append(logs.getCodigoRequisicao());

		sql.append(" and fil_codigo = ").append(filial);
		
		sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(logs.getCodigoExame()));
		
		sql.append(" and mco_codigo = ").append(logs.getCodigoMaterial());

		Statement st = Conexao.getStatement();

		Conexao.execute(filial, st, sql.toString());
		
		Conexao.arquivaSQL();

	}

	/**
	 * Writes the log's situation, operation type and retorno onto the rows matching the exam's
	 * code and material. Those keys come from the exam, not from the log.
	 */
	public void atualizarExame(LogIntegracaoOperadora log, ExameValeDosSinos exame) throws SQLException {

		Statement st = Conexao.getStatement();

		try {
			StringBuilder sql = new StringBuilder();
			String filial = log.getCodigoFilial().toString();
			
			sql.append(" update exportaintegracaooperadora set eio_situacao = ")
			.append(StringUtil.textoDBEscape(log.getSituacao()));
	
			sql.append(",  eio_tipooperacao = ")
			.append(StringUtil.textoDBEscape(log.getTipoOperacao().toString()));
			
			sql.append(",  eio_retorno = ")
			.append(StringUtil.textoDBEscape(log.getRetorno()));
			
			sql.append(",  eio_exportado = true ");
					  
			sql.append("  where req_codigo = ").append(log.getCodigoRequisicao());
	
			sql.append(" and fil_codigo = ").append(filial);
	
			sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame.getExaCodigo()));
			
			sql.append(" and mco_codigo = ").append(numero(exame.getCodigoMaterial()));
			
			// On success arquivaSQL follows the execute; any exception, including a null operation
			// type when the SQL is built, instead leads to anulaSQL and is not rethrown.
			Conexao.execute(filial, st, sql.toString());
			
			Conexao.arquivaSQL();

		} catch (Exception e) {
			
			Conexao.anulaSQL();
			
		} finally {
			
			Conexao.fecharStatement(st);
			
		}
	}
	

	/**
	 * Tells whether the convenio has a non-blank integration setting. A missing convenio row gives
	 * false, and the caller's statement is left open; only the result set is closed here.
	 */
	public boolean getConvenioUtilizaIntegracaoOperadora(Statement st, String codigoFilial, String codigoConvenio) throws IntegracaoOperadoraException {
		StringBuilder buf = new StringBuilder();
		// NULLIF over TRIM makes a whitespace-only setting count as not configured.
		buf.append(" select NULLIF(TRIM(con_integracaooperadora), '') IS NOT NULL as configurado ");
		buf.append("   from convenios ");
		buf.append("  where fil_codigo = ").append(numero(codigoFilial));
		buf.append("    and con_codigo = ").append(numero(codigoConvenio));

		ResultSet rs = null;

		try {
			rs = Conexao.executeQuery(st, buf);
 
			if (!rs.next()) {
				return false;
			}

			return rs.getBoolean("configurado");
		} catch (SQLException e) {
			// The SQLException is not kept as the cause; only its message is copied into the text.
			throw new IntegracaoOperadoraException(null,
				"Não foi possível verificar se o convênio " + codigoConvenio + " utiliza integração com operadora de saúde.\n" + e.getMessage(),
				"AbstractIntegracaoOperadora",
				null );

		} finally {
			DBUtil.fecharResultSet(rs);

		}
	}

	/**
	 * Queues one pending row (exported false, no situation) that buscaLogs will later return, and
	 * commits it on the statement's connection right away.
	 */
	public void insereIntegracaoOperadora(Statement st, ValeDosSinosDTO valeDosSinosDTO, String tipoOperacao, XMLStringBuilder xml) throws IntegracaoOperadoraException {
		StringBuilder buf = new StringBuilder();

		buf.append(" insert into exportaintegracaooperadora ");
		buf.append("(fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, req_codigo, pac_codigo, exa_codigo, mco_codigo) ");
		buf.append(" values (").append(numero(valeDosSinosDTO.getFilial()));
		buf.append(" ,").append(numero(valeDosSinosDTO.getConvenio()));
		// Each filial has its own sequence, named from the parsed filial number, e.g. filial "03"
		// uses exportaintegracaooperadora_3_sequence.
		buf.append(" , nextval('exportaintegracaooperadora_").append(Integer.parseInt(valeDosSinosDTO.getFilial())).append("_sequence') ");
		buf.append(" , current_timestamp ");
		// Runs of newline characters are removed before storing the XML, which buscaLogs later
		// reads for its "codreq" value.
		buf.append(" , ").append(StringUtil.textoDBEscape(xml.getXML().replaceAll("\n+", ""))).append(" ");
		buf.append(" , ").append(StringUtil.textoDBEscape(tipoOperacao)).append(" ");
		buf.append(" , false");
		buf.append(" , ").append(numero(valeDosSinosDTO.getRequisicao()));
		buf.append(" , ").append(numero(valeDosSinosDTO.getPaciente()));
		buf.append(" , ").append(StringUtil.textoDBEscape(String.valueOf(valeDosSinosDTO.getExame())));
		buf.append(" , ").append(numero(valeDosSinosDTO.getMaterial())).append(")");
		try {
			DBUtil.executePerformance(valeDosSinosDTO.getFilial(), st, buf.toString(), false);
			// Only SQLException triggers the rollback; a NumberFormatException from numero is
			// thrown while the SQL is built, before anything runs, and is not wrapped.
			st.getConnection().commit();
		} catch (SQLException e) {
			try {
				st.getConnection().rollback();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			throw new IntegracaoOperadoraException(null,
				"Não foi possível inserir entrada de integração com operadora de saúde.\n" + e.getMessage(),
				"ValeDosSinosDao",
				null);
		}
	}

	/**
	 * Maps null to the SQL literal null; any other value is trimmed and parsed as a long, so only
	 * digits reach the SQL, e.g. " 0042 " becomes "42". Non-numeric text or a value beyond the
	 * long range throws NumberFormatException.
	 */
	private static String numero(Object valor) {
		return valor == null ? "null" : String.valueOf(Long.parseLong(valor.toString().trim()));
	}

}
