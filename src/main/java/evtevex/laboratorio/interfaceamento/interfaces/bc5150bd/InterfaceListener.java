/*
 * Reads analyser results from a SQL Server table instead of a serial stream. buscarResultados
 * gathers tube IDs from tabs 1 and 2 and queries tblTestResult for them in batches of 51. It then
 * groups each tube's values under the field names parametros gives their ItemCode and writes them
 * to that requisition's HEMOG exam. Each batch query opens and closes its own connection, while
 * the exam updates share two statements from Conexao.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5150bd;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ResolvedorResultado;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends AbstractInterfaceamentoListener {
	public static final int QTDE_EXAMES_TOTAL_RACK = 59;
	public static final int QTDE_EXAMES_ENVIO_RACK = 35;
	private static final String FEMININO = "F";

	/**
	 * Maps each ItemCode to the field name its value is stored under; codes not listed here are
	 * dropped.
	 */
	private HashMap<String, String> parametros = new HashMap<String, String>();
	private static Connection connectionAccess;
	private static evtevex.laboratorio.interfaceamento.interfaces.sx260.InterfaceConfiguracao configuracao;
	/**
	 * Exam name used to find each tube's interface code and LIS exam.
	 */
	private String NOME_EXAME = "HEMOG";

	public InterfaceListener() {
		parametros.put("WBC", "leucocitos");
		parametros.put("Bas#", "basofilos_contagem");
		parametros.put("Bas%", "basofilos_percentual");
		parametros.put("Neu#", "neutrofilo_contagem");
		parametros.put("Neu%", "neutrofilo_percentual");
		parametros.put("Eos#", "eosinofilos_contagem");
		parametros.put("Eos%", "eosinofilos_percentual");
		parametros.put("Lymph#", "linfocitos_tipicos_contagem");
		parametros.put("Lymph%", "linfocitos_tipicos_percentual");
		parametros.put("Mon#", "monocitos_contagem");
		parametros.put("Mon%", "monocitos_percentual");
		parametros.put("RBC", "hemacias");
		parametros.put("HGB", "hgb");
		parametros.put("MCV", "vcm");
		parametros.put("MCH", "hcm");
		parametros.put("MCHC", "mchc");
		parametros.put("RDW-CV", "rdw_cv");
		parametros.put("RDW-SD", "rdw_sd");
		parametros.put("HCT", "hct");
		parametros.put("PLT", "plaquetas");
		parametros.put("MPV", "vpm");
		parametros.put("PDW", "pdw");
		parametros.put("PCT", "pct");
		parametros.put("P-LCC", "plaquetas_lcc");
		parametros.put("P-LCR", "plaquetas_lcr");
	}

	/**
	 * Busca os resultados na tabela e atualizas as requisições
	 */
	public void buscarResultados() {
		try {
			List<String> lista = new ArrayList<String>();
			// Popular lista com os tubos das abas 1 e 2
			getRequisicoes(lista, 1);
			getRequisicoes(lista, 2);
			
			int qtdeBusca = 0;
			StringBuilder requisicoes = new StringBuilder();
			// Each ID is appended quoted and followed by ", "; when the counter passes 50 the 51
			// IDs so far go out without a trailing separator and the buffer restarts, so 120 tubes
			// give batches of 51, 51 and 18.
			for (int i = 0; i < lista.size(); i++) {
				qtdeBusca ++;
				// Doubling single quotes keeps an ID containing one within its SQL string literal.
				requisicoes.append("'").append(lista.get(i).replace("'", "''")).append("'");
				if (qtdeBusca > 50){
					//Vai para a próxima busca
					qtdeBusca = 0;
					buscaRequisicoes(requisicoes.toString());
					requisicoes.setLength(0);
				}else {
					requisicoes.append(", ");
				}
			}
			
			// The leftover buffer ends in ", ", and deleting the character at length minus 2 drops
			// that comma, so "'a', 'b', " becomes "'a', 'b' "; an empty list or a multiple of 51
			// leaves nothing here.
			if (qtdeBusca > 0){
				//Executa buscar as últimas realizadas
				buscaRequisicoes(requisicoes.deleteCharAt(requisicoes.length() -2).toString());
			}
			
		} catch (Exception e) {
			// Any failure ends the whole pass, is shown through ErrorLogger, and is followed by
			// Conexao.anulaSQL, whose own SQLException is shown the same way.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(null, e1.getMessage(), e1.getStackTrace());
			}
			
		}
	}
	
	private void buscaRequisicoes(String requisicoes) throws Exception {
		if (Funcoes.textoVazio(requisicoes))
			return; 
		
		List<Registro> listaRegistros = pegaResultadosV2(requisicoes);
		String fil_codigo = "";
		String rec_codigo = "";
		String req_codigo = "";
		String int_codigo = "";
		String tuboID = "", valor, campo;
		ExameMaterial exame = null;

		Map<String, Object> dados = new HashMap<String, Object>();
		Map<String, Map<String, Object>> dadosPorTubo = new HashMap<String, Map<String, Object>>();
		

		
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		
		// First pass: rows are grouped by SpecimenID into one field-to-value map per tube, created
		// on its first row.
		for (Registro registro : listaRegistros) {
			tuboID = registro.getString("SpecimenID");
			valor = registro.getString("Value");
			campo = registro.getString("ItemCode");
			dados = dadosPorTubo.get(tuboID);
			if (dados == null) {
				dados = new HashMap<String, Object>();
				dadosPorTubo.put(tuboID, dados);
			}
			// Busca dados que serão inseridos
			for (String p : parametros.keySet()) {
				// Keys match ItemCode ignoring case; if a tube has two rows with one code, the
				// later row read wins.
				if (p.equalsIgnoreCase(campo))
					dados.put(parametros.get(p), valor);
			}
			
		}
		
		for (Map.Entry<String, Map<String, Object>> entrada : dadosPorTubo.entrySet()) {
			tuboID = entrada.getKey();
			dados = entrada.getValue();
		if(!Funcoes.textoVazio(tuboID)) {
		
			// The ID must be all digits and at least as long as the filial, requisition and tube
			// digit counts together, otherwise the tube is reported and skipped; digits past that
			// length are ignored.
			if ( ! Funcoes.isNumeric(tuboID) || (tuboID.length() < ParametrosGerais.getDigitosTuboFilial() +  ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo() )) {
				fireExcecaoEncontrada(String.format("Requisição fora do padrão do evtevex (%s) ou não interfaceada",tuboID));
				continue;
			}
				

			// Split by position: with 2, 6 and 2 digits, "0112345603" gives fil_codigo "01",
			// req_codigo "123456" and rec_codigo "03".
			fil_codigo = tuboID.substring(0,  ParametrosGerais.getDigitosTuboFilial());
			rec_codigo = tuboID.substring( ParametrosGerais.getDigitosTuboFilial()  + ParametrosGerais.getDigitosTuboRequisicao(),  ParametrosGerais.getDigitosTuboFilial()  + ParametrosGerais.getDigitosTuboRequisicao()  + ParametrosGerais.getDigitosTuboTubo() );
			req_codigo = tuboID.substring( ParametrosGerais.getDigitosTuboFilial(),  ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() );
			int_codigo = getIntCodigo(fil_codigo,req_codigo, rec_codigo, NOME_EXAME);

			// A missing interface code or LIS exam reports an exception and skips only this tube.
			if (int_codigo == null) {
				fireExcecaoEncontrada("Interfaceamento do exame " + NOME_EXAME + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo );
				continue;
			}

			exame = getReqExameLIS(fil_codigo,int_codigo, req_codigo, rec_codigo, NOME_EXAME);
			
			if (exame == null) {
				fireExcecaoEncontrada("Código LIS do exame " + NOME_EXAME + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
				continue;
			}


			//Devolve a situacao atual do exame
			int sit = getExameSituacao(st,fil_codigo, int_codigo, req_codigo,
					exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
			
			// The situation becomes 2 when its current value is below 3 and 4 otherwise, before
			// the field data are written.
			atualizarSituacaoExame(st,fil_codigo, req_codigo, rec_codigo,
					exame.getNomeExame(), exame.getCodigoMaterial(),
					int_codigo, null, sit < 3 ? 2 : 4 );

			atualizarDadosExame(st,st2,fil_codigo, req_codigo, rec_codigo,
					exame.getNomeExame(), exame.getCodigoMaterial(),
					int_codigo, dados);

			// salvaDados runs only when BDUtil.existeExame finds the exam, using the same dados
			// map and statements.
			if (BDUtil.existeExame(fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo))
				ResolvedorResultado.salvaDados(st,st2,fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo,null, null, dados, null, false, this );
		}
		}

		 
		Conexao.fecharStatement(st, st2);
	}

	
	private List<Registro> pegaResultadosV2(String requisicoes) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException{

		
		List<Registro> resultados = new ArrayList<Registro>();
		StringBuilder sql = new StringBuilder();
		// The batch string goes into IN(...) unchanged, so it must already be comma-separated
		// quoted literals.
		sql.append("select SpecimenID, ItemCode, Value, Unit from tblTestResult ");
		sql.append(" where SpecimenID in(").append(requisicoes).append(") ");
		sql.append(" order by ItemCode");
		
		Statement stResults = createStatement();
		try {
			ResultSet rs = stResults.executeQuery(sql.toString());
			Registro registro = null;
			// A null result set yields an empty list.
			while(rs != null && rs.next()){
				registro = new Registro(rs);
				resultados.add(registro);
			}
		} finally {
			// Closes the statement and then the connection createStatement opened, even when the
			// query fails.
			Connection con = stResults.getConnection();
			stResults.close();
			con.close();
		}
		
		return resultados;

	}
	
	/**
	 * Opens a new localhost SQL Server connection with integrated security, naming the database
	 * after the first configured equipment's worklist source; the caller owns and must close it.
	 */
	private Statement createStatement() throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		String fonteWorklist = c.getFonteOdbcWorklist(); 
		String connectionUrl = "jdbc:sqlserver://localhost; databaseName="+fonteWorklist+" ; integratedSecurity=true;";   
		Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();
		Connection con = DriverManager.getConnection(connectionUrl);
		return con.createStatement();
	}
	
	/**
	 * Adds each row's requisition code joined to its zero-filled tube number, skipping IDs already
	 * in lista.
	 */
	private void getRequisicoes(List<String> lista, int abaSelecionada) {
		// pega todos os tubos da lista de exames da aba
		ArrayList examesPendentes = getExamesAba(abaSelecionada);
		PanelAbaAbstrata aba = getAba(abaSelecionada);
		int colIndiceSit = 0; 
		String requisicao, tubo;
		ArrayList<String> tubos;
		
		for (int i = 0; i < examesPendentes.size(); i++) {
			Object[] req = (Object[]) examesPendentes.get(i);
			
			// Tab 2 rows pass only when their Sit text occurs in "3;4;5", as "3", "4" or "5" do.
			if (abaSelecionada == 2){
				colIndiceSit = aba.getColIndice("Sit");
				//pega somente as situacoes 3, 4 e 5
				if (! "3;4;5".contains((String) req[colIndiceSit]))
					continue;
			}
			
			
			requisicao = (String) req[aba.getColIndice("Código")];
			// With grouped guides the Multiguia column replaces Código in the ID.
			if (ParametrosGerais.isAgruparGuiasInterface()){
				requisicao = (String) req[aba.getColIndice("Multiguia")];
			}

			tubo = Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")],  ParametrosGerais.getDigitosTuboTubo());
			tubos = new ArrayList<String>();
			
			// Joined with no separator, so "01123456" and tube "03" give "0112345603".
			requisicao = String.format("%s%s",requisicao, tubo);

				
			if (!lista.contains(requisicao))
				lista.add(requisicao);
		}
	}

	private boolean tuboValido(Object[] req) {
		return null != req && req.length > 0 && null != req[20] && Funcoes.isNumeric(StringUtil.removeCaracteresNaoNumericos(req[20].toString()));
	}
	
	private boolean contemTubos(ArrayList tubos) {
		return tubos != null && !tubos.isEmpty();
	}

	/**
	 * These protocol callbacks are empty or return null; results arrive through buscarResultados.
	 */
	@Override
	public void fcTimedOut(EventObject e) throws Exception {

	}

	@Override
	public void dataChanged() {
	}

	@Override
	public void handShakeCharReceived(char c) {
	}

	@Override
	public String getMsgEnd() {
		return null;
	}

	@Override
	public String getMsgStart() {
		return null;
	}

	@Override
	public String parse(String message) {
		return null;
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo,
			String exames, String acao) {
		return null;
	}

}
