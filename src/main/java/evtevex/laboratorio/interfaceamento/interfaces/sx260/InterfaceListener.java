/*
 * Bridges the laboratory system and an analyser whose worklist and results live in an ODBC
 * database (Windows only). The constructor opens one static non-autocommit connection that every
 * helper checks for null first. enviarRequisicao builds the tube code, expands split, curve and
 * alternative exams, writes patient and test rows through that connection, commits, and then
 * confirmaTransmissao marks the exams as sent in the laboratory tables through Conexao.
 * buscarResultados gathers the tube codes shown in tabs 1 and 2 and queries the analyser's result
 * table in batches. buscaRequisicoes then splits each returned code back into filial, requisition
 * and tube and saves the cleaned value. The serial-protocol callbacks are left empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx260;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.exames.ResolvedorResultado;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Two sides are used: the Conexao statements for the laboratory's own exam tables, and
 * connectionAccess for the analyser's ODBC tables.
 */
public class InterfaceListener extends AbstractInterfaceamentoListener {

	public static final int QTDE_EXAMES_TOTAL_RACK = 59;

	public static final int QTDE_EXAMES_ENVIO_RACK = 35;

	/**
	 * Compared case-insensitively, so both "F" and "f" map to 'Feminino'.
	 */
	private static final String FEMININO = "F";
	/**
	 * Shared by every instance and every method. It stays null on Linux or when the driver or
	 * connection fails, and then the execute, prepare, commit and rollback helpers do nothing or
	 * return null.
	 */
	private static Connection connectionAccess;
	/**
	 * Supplies the date format used for the birth date written into SAMPLE_PATIENT_INFO.
	 */
	private static InterfaceConfiguracao configuracao;
	
	public InterfaceListener() {
		try {
			// equipamento em uso
			ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
			// Names the ODBC data source. User and password are passed empty on the next lines.
			String fonteWorklist = c.getFonteOdbcWorklist();
			if(!Funcoes.isLinux())
			{
				// Loads the JDBC-ODBC bridge driver by name. Without it, getConnection below
				// cannot resolve the jdbc:odbc URL.
				Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
				connectionAccess = DriverManager.getConnection("jdbc:odbc:" + fonteWorklist, "", "");
				// Autocommit is off so that the patient row and all its test rows from one
				// enviarRequisicao are committed together by commit() or discarded by rollback().
				connectionAccess.setAutoCommit(false);
				connectionAccess.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			}
			else
				Funcoes.mensagem(null, "Para equipamento com conexão ODBC é necessário Windows para funcionamento verifique", Funcoes.MENSAGEM_AVISO);
		
			// Built even when the connection was not opened, so later date formatting still has a
			// configuration object.
			configuracao = new InterfaceConfiguracao();
			configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
		} catch (ClassNotFoundException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "SX260:Interfacelistener:57");
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "SX260:Interfacelistener:59");
		}
	
	}

	/**
	 * Sends one tube's exams to the analyser. It returns a message text in every case; exceptions
	 * are caught and turned into an "Erro ao enviar exames" reply after anulaSQL and a rollback.
	 * The patient row goes first (insert or update), then one sample_item_test_task row per
	 * alternative and curve exam. Only after commit are the laboratory situations updated by
	 * confirmaTransmissao.
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
			String hora, String rackposition,  String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
		
		// Shared buffer that each write step clears and refills, so the catch block can show the
		// last statement built.
		StringBuilder sql = new StringBuilder();
		boolean curva = false;
		String rec_tuboPai = "";
		List<String> examesFilho = new LinkedList<String>();
		
		ExameMaterial alternativos[] = null;
		ExameMaterial listaCurva[] = null;
		Map<String, List<ExameMaterial>> alternativosCurva = null;
		
		try {	
			Statement st = Conexao.getStatement();
			
			// Exam codes arrive space-separated. The split limit of 0 drops trailing empty
			// strings.
			String[] listaExames = exames.split(" ", 0);
			// Action "A" first moves each exam's situation: a current value below 2 becomes 1 and
			// anything else becomes 3. For example, 0 gives 1 and 2 gives 3.
			if (acao.equalsIgnoreCase("A")) { // atualiza a situacao dos exames
												// solicitados
				for (String exame : listaExames) {
					int atual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
					atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, rackposition, ((atual < 2) ? 1 : 3));
				}
				Conexao.arquivaSQL();
			}
			fireAtualizarTabela(0);

			
			// obtem a posicao da rack
			if (Funcoes.textoVazio(rackposition)) {
				Conexao.fecharStatement(st);
				return "Rack não informada";
			}
			
			if(Funcoes.textoVazio(data)) {
				Conexao.fecharStatement(st);
				return "Data informada inválida";
			}
			
			// The rack position holds a sample id and a cup position separated by '/' or '^'. For
			// example, "120/7" gives sample_id 120 and cupPos 7. Non-numeric parts throw
			// NumberFormatException into the outer catch.
			String rackPos[] = rackposition.split("[/^]");

 
			// Fewer than two parts means there is no cup position, so the request is rejected
			// before any ODBC write.
			if (rackPos != null && rackPos.length < 2)	{
				Conexao.fecharStatement(st);
				return "Rack não informada";
			}
		

			long sample_id = Long.parseLong(rackPos[0]);
			int cupPos = Integer.parseInt(rackPos[1]);
		
			//Cria o codigo do tubo principal para enviar junto com os exames de curva
			fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
			req_codigo = StringUtil.preencheString(req_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
			rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
		
			// The tube code is the zero-padded filial, requisition and tube codes joined. It is
			// bound as the patient id in SAMPLE_PATIENT_INFO.
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo).append(rec_codigo);
			
			// Pairs every exam code with the request's material code. The first entry drives the
			// material lookups below, so an empty exam list fails with an index error caught by
			// the outer catch.
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(listaExames, mco_codigo);
			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(),exa_lista[0].getCodigo().toString(), int_codigo);
			
			if(!Funcoes.textoVazio(tipo_amostra)) {
				tipo_amostra = "serum";
			}
			
			//-- separa os exames que são comuns e de curva
			List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
			// Moves curve exams into exa_listaCurva and returns the remaining ones. A null return
			// sends control to the else branch, which works from the curve exams and their parent
			// tube instead.
			exa_lista =	ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
			ExameMaterial[] outros = null;
			if(exa_lista != null){
				
				//-- se for comum, pesquisa os exames desmembrados e coloca na lista
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);	
				// Split exams already linked to this tube are put in front of the request's own
				// expanded exams.
				outros = BDUtil.getExameDesmembradosTubo(fil_codigo, req_codigo, rec_codigo, int_codigo, mco_codigo);
				
				exa_lista = ArraysUtil.concatenarVarios(new ExameMaterial[][]{outros, exa_lista});
			} else {
				
				exa_lista = ExamesUtil.anexarCodigoMaterial(listaExames, mco_codigo);

				// Parent tube of the curve. It is carried into InfoExameRequisicao so that
				// confirmaTransmissao updates situations on that tube.
				rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_lista[0].getNomeExame(), mco_codigo);
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));				
			}			
			
			//-- verifica a existencia de alterantivos do exame comum
			 alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);	
			 // Duplicates are removed so that the same item is not inserted twice into
			 // sample_item_test_task.
			 alternativos = ExamesUtil.removeDuplicados(alternativos);
			
			// -- verifica a existencia alternativos do exame de curva
			if(!exa_listaCurva.isEmpty()){
				// When curve exams exist, a single alternative is dropped and only the curve map
				// is sent.
				if(alternativos != null && alternativos.length == 1){
					alternativos = null;
				}
				// Also fills examesFilho with child exam names. curva turns true only when the
				// returned map has at least one entry.
				alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva, rec_tuboPai, true, examesFilho);			
				if( alternativosCurva != null && alternativosCurva.size() > 0){
					curva = true;
				}
			}
			// The laboratory statement is closed here; every write from this point on goes to the
			// ODBC connection.
			Conexao.fecharStatement(st);

			// Names of the split exams are added to examesFilho without duplicates, for later
			// situation updates in confirmaTransmissao.
			if(outros != null){
				for (ExameMaterial exameMaterial : outros) {
					if(!examesFilho.contains(exameMaterial.getNomeExame()))
						examesFilho.add(exameMaterial.getNomeExame());
				}
			}
			
			// Used as sample_kind when an existing SAMPLE_MAIN row is updated.
			String material = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getNomeExame(), exa_lista[0].getCodigoMaterial(), int_codigo);

			
			//-- trata a informada/troca data
			Funcoes.stringToDate(data);
			// For a curve request only the first exam is passed, so an update sets test_item_count
			// to 1.
			enviaPaciente(fil_codigo, mco_codigo, int_codigo, codigo.toString(), pac_nome, pac_sexo, pac_idade, material, rackposition, ((curva) ? new ExameMaterial[] {exa_lista[0]} : exa_lista ), data, sql, sample_id, req_codigo, cupPos);
			// Each non-null alternative becomes one task row carrying the same sample id and cup
			// position.
			if (alternativos != null && alternativos.length > 0) {

				for (int i=0; i < alternativos.length; i++) {
					if(alternativos[i] != null && alternativos[0] != null){
						insereExames(fil_codigo, int_codigo, mco_codigo, sql, alternativos[i].getNomeExame(), sample_id, cupPos);	
					}					
				}				
			}
			
			if(curva){
				// Every exam in every list of the curve map becomes a task row. Keys only group
				// the lists here.
				for (String key : alternativosCurva.keySet()) {
					
					Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
					List<ExameMaterial> examesCurva = alternativosCurva.get(key);
					for (ExameMaterial exameMaterial  : examesCurva) {															
						insereExames(fil_codigo, int_codigo, mco_codigo, sql, exameMaterial.getNomeExame(), sample_id, cupPos);
					}
				}
			}

			// The patient and task writes become visible to the analyser together. Any earlier
			// exception skips this and reaches the rollback in the catch.
			commit();
			
			// Uses the zero-padded filial, requisition and tube codes, which confirmaTransmissao
			// reads back.
			InfoExameRequisicao ultimo_enviado= new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, exames.toString());
			ultimo_enviado.setTuboPai(rec_tuboPai);
			ultimo_enviado.setExamesFilho(StringUtil.implode(examesFilho, " "));
			ultimo_enviado.setInterface(int_codigo);
			ultimo_enviado.setCurva(curva);
			
			confirmaTransmissao(ultimo_enviado);
			fireAtualizarTabela(0);
			firePacienteEnviado(req_codigo, pac_nome, pac_sexo, pac_idade, data, hora, exames);
			return "Exame enviado com sucesso para " + pac_nome;
		} catch (Exception e) {
			// The message includes the SQL text left in the shared buffer by the step that failed.
			ErrorLogger.mostraMensagem(null, e.getMessage() + "\n" + sql.toString(), e.getStackTrace());
			try {
				// Pending laboratory SQL is discarded before the ODBC transaction is rolled back.
				Conexao.anulaSQL();
				rollback();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage()+"\n"+sql.toString(), ex.getStackTrace());
			}
			return "Erro ao enviar exames: " + e.toString();
		}
	}

	/**
	 * Runs after a successful commit and updates laboratory situations for every exam of the
	 * request. For curve requests it updates each child exam on the parent tube, then the parent
	 * exam only when its whole group is pending. Otherwise it updates the exam on its own tube and
	 * each child exam against its parent exams and their parent tube. Situation values follow the
	 * same rule: below 2 becomes 1, else 3.
	 */
	private void confirmaTransmissao(InfoExameRequisicao ultimo_enviado) {
		try {
			if (ultimo_enviado == null || ultimo_enviado.getExames() == null )
				return;				
			Statement st = Conexao.getStatement();
		
			String[] exames = ultimo_enviado.getExames().split(" ", 0);
			
			for (String exame : exames) {
				String fil_codigo = ultimo_enviado.getFilial();
				String req_codigo = ultimo_enviado.getCodigo();
				String mco_codigo = ultimo_enviado.getMaterial();
				String rec_codigo = ultimo_enviado.getRecipiente();
				String recTuboPai = ultimo_enviado.getTuboPai();
				String int_codigo = ultimo_enviado.getInterface();	
			
				// The curve path is taken only when a parent tube was recorded and the request was
				// flagged as curve.
				if(!Funcoes.textoVazio(recTuboPai)  && ultimo_enviado.isCurva()) {
					
					recTuboPai = Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo());
				
					// The interface code is looked up again for the parent tube, because the exam
					// may be interfaced there under another code.
					int_codigo = getIntCodigo(fil_codigo, req_codigo, recTuboPai, exame, mco_codigo);

					int situacao = -1;

					for (String exameFilho : ultimo_enviado.getExamesFilho().split(" ")){
						situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, recTuboPai, exameFilho, mco_codigo);
						BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, exameFilho,  mco_codigo,  recTuboPai, ((situacao < 2) ? 1 : 3));
					}

					situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, recTuboPai);

					// The parent exam's own situation changes only when every member of its group
					// is still pending.
					if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, recTuboPai)) {

						atualizarSituacaoExame(st, fil_codigo, req_codigo, recTuboPai,	exame, mco_codigo, int_codigo, null, (situacao < 2) ? 1 : 3);
					}

				} else {
					int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
					atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo,	exame, mco_codigo, int_codigo, null, (situacao < 2) ? 1 : 3);

					if(!Funcoes.textoVazio(ultimo_enviado.getExamesFilho())){

						for (String exameFilho : ultimo_enviado.getExamesFilho().split(" ")){
							// Each child exam can have several parent exams. Each parent's tube is
							// looked up, and parents with no parent tube are skipped.
							ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_codigo, exameFilho, mco_codigo);
							String exPai = null;
							String exMcoPai = null;
							for (ExameMaterial e : exaPai) {
								exPai = e.getNomeExame();
								exMcoPai = e.getCodigoMaterial();
								recTuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exPai, mco_codigo);

								if(!Funcoes.textoVazio(recTuboPai)){
									situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exameFilho, mco_codigo, rec_codigo);

									BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), exameFilho, mco_codigo,  recTuboPai, ((situacao < 2) ? 1 : 3));
								}
							}
						}

					}
				}

				if (req_codigo.equals(ultimo_enviado.getCodigo())) {
					firePacienteEnviado(ultimo_enviado.getCodigo(),	ultimo_enviado.getNome(), ultimo_enviado.getSexo(), ultimo_enviado.getIdade(), ultimo_enviado.getData(),
							ultimo_enviado.getHora(), ultimo_enviado.getExames());
				}
			}
			Conexao.fecharStatement(st);

			// Pending laboratory SQL is archived once, after every exam of the request has been
			// processed.
			Conexao.arquivaSQL();
			fireAtualizarTabela(0);
			equipamento.mensagemEnviada("Exame enviado com sucesso para "+ ultimo_enviado.getNome(), 1, 5000);
			ultimo_enviado = null;
		} catch (SQLException ex) {
			// On a database error both the ODBC transaction and the pending laboratory SQL are
			// discarded; failures while doing so are only printed.
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			try {
				rollback();
				Conexao.anulaSQL();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Chooses between inserting a new SAMPLE_PATIENT_INFO row and updating the SAMPLE_MAIN row of
	 * an existing sample id. The parameters bound afterwards must match the placeholders the
	 * chosen builder wrote. The insert takes the code, first name, family name and, only when an
	 * age is given, the age. The update takes only the material.
	 */
	private void enviaPaciente(String fil_codigo, String mco_codigo, String int_codigo, String codigo, String pac_nome,
			String pac_sexo, String pac_idade, String material, String rackposition, ExameMaterial[] exa_lista, String data,
			StringBuilder sql, long sample_id, String req_codigo, int cup_no) throws SQLException {	
		
		// Clears text from earlier steps, so the buffer holds only this statement for error
		// reporting.
		sql.setLength(0);
		boolean novoPaciente = !buscaPaciente(sample_id);
		if(novoPaciente){
			sql.append(montaInsert(fil_codigo, codigo, pac_sexo, pac_idade,  sample_id, req_codigo, pac_nome));			
		} else {
			sql.append(montaUpdate(material, exa_lista, sample_id));
		}
		
		PreparedStatement ps = getPreparedStatement(sql);
		if(ps != null){
			if(novoPaciente){
				String[] nome = separaNome(pac_nome);
				int indice = 1;
				ps.setString(indice++, codigo);
				ps.setString(indice++, nome[0]);
				ps.setString(indice++, nome[1]);
				// Matches getIdade, which writes a placeholder only for a non-empty age. Binding
				// it without that placeholder would be out of range.
				if(!Funcoes.textoVazio(pac_idade)){
					ps.setString(indice++, pac_idade);
				}
			} else {
				ps.setString(1, material);
			}
		}
		// When there is no connection, ps is null and execute returns without touching it.
		execute(ps);			
	}

	/**
	 * Splits at the first space. For example, "Ana Maria Souza" gives "Ana" and "Maria Souza". A
	 * name without spaces gives the whole name and an empty family name.
	 */
	private String[] separaNome(String pac_nome) {
		String first_name = pac_nome;
		String family_name = "";
		if(contemEspaco(pac_nome)){
			first_name = pac_nome.substring(0, pac_nome.indexOf(" "));
			// The substring keeps the leading space, which the trim on return removes.
			family_name = pac_nome.substring(pac_nome.indexOf(" "));
		}
		return new String[] {first_name, family_name.trim()};
	}

	/**
	 * Only sample_kind is a bound parameter. The exam count and sample id are written into the
	 * text. For example, 3 exams for sample 120 give test_item_count = '3' where sample_id =
	 * '120'.
	 */
	private String montaUpdate(String material, ExameMaterial[] exa_lista, Long sample_id) {
		StringBuilder sql = new StringBuilder();
		
		sql.append("update SAMPLE_MAIN set container = 1, dilution = 1, ");
		sql.append("sample_kind = ?, ");
		sql.append("test_item_count = '").append(exa_lista.length).append("'");	
		sql.append(" where sample_id = '").append(sample_id).append("'");
		return sql.toString();
	}

	/**
	 * The column order is sample id literal, three placeholders (id, first and family name), sex
	 * literal, age placeholder or null, and birth literal or null. For example, sex "f" with no
	 * age and no birth date ends in ", 'Feminino', null, null )".
	 */
	private String montaInsert(String fil_codigo, String codigo, String pac_sexo, String pac_idade, long sample_id, String req_codigo,
			String pac_nome) throws SQLException {
		StringBuilder sql = new StringBuilder();
		
		// codigo, nome e sobrenome sao vinculados como parametros do comando
		sql.append("insert into SAMPLE_PATIENT_INFO (sample_id, id, first_name, family_name, sex, age, birth)");		
		sql.append(" values ('").append(sample_id).append("' ");
		sql.append(", ? ");
		sql.append(", ? ");
		sql.append(", ? ");
		sql.append(getSexo(pac_sexo));
		sql.append(getIdade(pac_idade));		
		sql.append(getDataNascimento(fil_codigo, req_codigo));
		sql.append(" ) ");
		
		return sql.toString();

	}
	
	private boolean contemEspaco(String pac_nome) {
		return pac_nome.contains(" ");
	}

	/**
	 * A sample id counts as an existing patient when at least one SAMPLE_PATIENT_INFO row carries
	 * it.
	 */
	private boolean buscaPaciente(Long sampleID) throws SQLException {
		
		StringBuilder  sql = new StringBuilder();
		boolean existePaciente = false;
		sql.append("select count(*) as existePaciente from SAMPLE_PATIENT_INFO where sample_id = '").append(sampleID).append("'");
		
		PreparedStatement ps = getPreparedStatement(sql);
		
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			existePaciente = rs.getInt("existePaciente") > 0;
		}				
		return existePaciente;
	}

	/**
	 * Index 2 of the array from BDUtil holds the birth date text. It is re-formatted with the
	 * configured pattern and quoted. When it is absent, SQL null is written.
	 */
	private String getDataNascimento(String fil_codigo, String req_codigo) throws SQLException {
		
		StringBuilder sql = new StringBuilder();
		String[] nascimento = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
		
		if(contemDataNascimento(nascimento)) {
			sql.append(", '").append(Funcoes.formataData(configuracao.getFormatoData(), Funcoes.stringToDate(nascimento[2]))).append("' ");
		} else {
			sql.append(", null");
		}
		return sql.toString();
	}

	private boolean contemDataNascimento(String[] nascimento) {
		return nascimento != null && !Funcoes.textoVazio(nascimento[2]);
	}

	/**
	 * Returns a placeholder only for a non-empty age, which keeps the binding count in
	 * enviaPaciente in step.
	 */
	private String getIdade(String pac_idade) {
		
		StringBuilder sql =  new StringBuilder(", null");
		
		if(!Funcoes.textoVazio(pac_idade)){
			sql.setLength(0);
			sql.append(", ?");
		}				
		return sql.toString();
	}

	private String getSexo(String pac_sexo) {
		String sql = ", null";
		if (!Funcoes.textoVazio(pac_sexo)) {
			sql = ", " + getValor(pac_sexo);
		}				
		return sql;
	}	

	/**
	 * Any non-empty value other than "F" in any case is written as 'Masculino'.
	 */
	private String getValor(String pac_sexo) {
		StringBuilder sql = new StringBuilder();		
			if(isFeminino(pac_sexo)) {
				return sql.append("'Feminino'").toString();
			}
		sql.append("'Masculino'");
		return sql.toString();
	}

	private boolean isFeminino(String pac_sexo) {
		return pac_sexo.equalsIgnoreCase(FEMININO);
	}
	
	private String obtemCodigoRequisicao(String data) {
		StringBuilder id = new StringBuilder();
		String dtAt = Funcoes.formataData("yyyyMMdd", Calendar.getInstance().getTime());
		id.append(dtAt);
		int cont = 1;
		if(data.startsWith(dtAt)) {
			cont = Integer.parseInt(data.substring(dtAt.length()));
			cont++;
		}				
		id.append(Funcoes.preencheZero(cont, 4));
		return id.toString();
	}
	
	/**
	 * These connection helpers check connectionAccess first, so every write and commit is skipped
	 * when the ODBC connection was never opened.
	 */
	private void rollback() throws SQLException {
		if(connectionAccess != null){			
			connectionAccess.rollback();
		}
	}

	private void execute(PreparedStatement ps) throws SQLException {
		if(connectionAccess != null){			
			 ps.execute();
		}
	}

	private PreparedStatement getPreparedStatement(StringBuilder sql) throws SQLException {
		if(connectionAccess != null){	
			return connectionAccess.prepareStatement(sql.toString());
		}
		return null;		
	}
	
	private void commit() throws SQLException {
		if(connectionAccess != null){
			connectionAccess.commit();
		}
	}
	
	private Statement createStatement() throws SQLException {
		if(connectionAccess != null){
			// A scroll-insensitive, read-only statement is used for reading results.
			return connectionAccess.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);			
		}
		return null;
	}

	private ResultSet executeQuery(StringBuilder sql, Statement stResults) throws SQLException {
		if(connectionAccess != null){
			return stResults.executeQuery(sql.toString().trim());
		}
		return null;
	}
	
	/**
	 * Inserts one test task row. Sample id, item code and cup position come from the caller;
	 * emergency is false and dilution and container are both 1.
	 */
	private void insereExames(String fil_codigo, String int_codigo, String mco_codigo, StringBuilder sql, String exame, long sample_id, int cupPos) throws SQLException {
		sql.setLength(0);
		sql.append("insert into sample_item_test_task (SAMPLE_ID, ITEM, CUP_POS, EMERGENCY,DILUTION, CONTAINER) values (?, ?, ?, ?, ?, ?)");
		
		// os parametros sao vinculados ao comando SQL
		if(!Funcoes.isLinux()){
			
			PreparedStatement ps = getPreparedStatement(sql);
			if(ps != null){
				ps.setLong(1, sample_id);
				ps.setString(2, exame);
				ps.setInt(3, cupPos);
				ps.setBoolean(4, false);
				ps.setInt(5, 1);
				ps.setInt(6, 1);
			}
			
			execute(ps);			
		}else{
			
			String sqlExame = sql.toString();
		
			sqlExame = sqlExame.replaceFirst("[?]", String.valueOf(sample_id));
			sqlExame = sqlExame.replaceFirst("[?]", "'" + exame + "'");
			sqlExame = sqlExame.replaceFirst("[?]", String.valueOf(cupPos));
			sqlExame = sqlExame.replaceFirst("[?]", "false");
			sqlExame = sqlExame.replaceFirst("[?]", "1");
			sqlExame = sqlExame.replaceFirst("[?]", "1");
		}
	}

	
	/**
	 * Salva Resultados obtidos (ID = CODIGO REQ), exame
	 */
	public void buscarResultados() {
		// Collects codes from tabs 1 and 2 without duplicates and queries them in batches.
		try {
									
			List<String> lista = new ArrayList<String>();
			getRequisicoes(lista, 1);
			getRequisicoes(lista, 2);

			int qtdeBusca = 0;
			StringBuilder requisicoes = new StringBuilder();
			for (int i = 0; i < lista.size(); i++) {
				qtdeBusca++;				
				requisicoes.append("'").append(lista.get(i)).append("'");			
				// A flush happens when the counter passes 50, so each batch holds 51 quoted codes.
				// The code that triggers it gets no trailing ", ".
				if(qtdeBusca > 50) {
					qtdeBusca = 0;
					buscaRequisicoes(requisicoes.toString());	
					requisicoes.setLength(0);
				} else {
					requisicoes.append(", ");					
				}				
			}
			
			if(qtdeBusca > 0) {
				// The leftover batch ends in "', ". Deleting the character at length minus 2
				// removes that comma, leaving "'a', 'b' " for the IN list.
				buscaRequisicoes(requisicoes.deleteCharAt(requisicoes.length() - 2).toString());					
			}		
		} catch (Exception e) {				
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
		}
	}

	/**
	 * Builds one code per tube: the requisition (or the multiguia column when grouping is on)
	 * followed by the zero-padded tube. When column 20 holds a list of child tubes, one code per
	 * child tube is added instead.
	 */
	@SuppressWarnings("unchecked")
	private void getRequisicoes(List<String> lista, int abaSelecionada) {
		ArrayList examesPendentes = getExamesAba(abaSelecionada);
		PanelAbaAbstrata aba = getAba(abaSelecionada);

		for (int i = 0; i < examesPendentes.size(); i++)
		{
			Object[] req = (Object[]) examesPendentes.get(i);
			//considera somente os exames enviados
			if (abaSelecionada == 2 && !"3;4;5".contains((String)req[aba.getColIndice("Sit")]))
				continue;
			String requisicao = (String)req[aba.getColIndice("Código")];
			if(ParametrosGerais.isAgruparGuiasInterface()){				
				requisicao = (String)req[aba.getColIndice("Multiguia")];				
			}				
			String tubo = Funcoes.preencheZero((String)req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo());
			ArrayList tubosFilho = new ArrayList();
			if(tuboValido(req))
			{	
				// Column 20 is cast to a list of child tube numbers. Each is padded like the main
				// tube.
				tubosFilho = (ArrayList)req[20];
				
				if(contemTubos(tubosFilho)){
					for (Object tuboFilho : tubosFilho) {
						String requisicaoFormatada = "";
						tubo = Funcoes.preencheZero((String)tuboFilho, ParametrosGerais.getDigitosTuboTubo());
						
						requisicaoFormatada = String.format("%s%s", requisicao, tubo);
						
						if(!lista.contains(requisicaoFormatada)){						
							lista.add(requisicaoFormatada);
						}						
					}
				}
			} else {	
				requisicao = String.format("%s%s", requisicao, tubo);				
				if(!lista.contains(requisicao)){	
					lista.add(requisicao);
				}					
			}		
		}
	}
	
	/**
	 * Column 20 qualifies when it is present and its text, with non-digits removed, is numeric.
	 */
	private boolean tuboValido(Object[] req)
	{
		return null != req && req.length > 0 && null != req[20] && Funcoes.isNumeric(StringUtil.removeCaracteresNaoNumericos(req[20].toString()));
	}
	
	private boolean contemTubos(ArrayList tubos){		
		return tubos != null && !tubos.isEmpty();							
	}
	
	/**
	 * For each result, splits the returned code by the configured digit counts, finds the
	 * interface and laboratory exam, and writes the value. Codes that are too short or
	 * non-numeric, and exams that cannot be matched, are reported and skipped.
	 */
	private void buscaRequisicoes(String requisicoes) throws SQLException, Exception {	
		if(Funcoes.textoVazio(requisicoes)) {
			return;
		}
		
		List<Resultado> resultados = pegaResultadosV2(requisicoes);		
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		
		for (Resultado resultado : resultados) {
			String req_codigo = resultado.id;
			if(!Funcoes.isNumeric(req_codigo) || req_codigo.length() < ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
				fireExcecaoEncontrada(String.format("Requisição fora do padrão do evtevex (%s) ou não interfaceada", req_codigo));
				continue;
			}
			
			// With widths 2, 6 and 2, "0100034502" gives filial "01", requisition "000345" and
			// tube "02". Any extra digits stay with the tube.
			String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
						
			String rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
			req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
			String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, resultado.alternativo);
			
			if (int_codigo == null) {
				fireExcecaoEncontrada("Interfaceamento do exame " + resultado.alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
				continue;
			}
			
			ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, resultado.alternativo);
			
			if (exame == null) {
				fireExcecaoEncontrada("Código LIS do exame " + resultado.alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
				continue;
			}
			Map<String, Object> dados = new HashMap<String, Object>();
			int sit = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
			
			resultado.valor = arrendondaValor(resultado.valor, fil_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo);
			// A situation below 3 stores the value as the result and sets situation 2. Otherwise
			// it is stored as a repetition and the situation becomes 4.
			String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
			
			dados.put(campo, resultado.valor);
			
			atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, null, (sit < 3) ? 2 : 4);
			atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo,  exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
			// Full result processing through ResolvedorResultado runs only when the exam row
			// exists.
			if (BDUtil.existeExame(fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo)) {
				ResolvedorResultado.salvaDados(st, st2, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo, null, null, dados, null, false, this);	
			}			
		}	
		
		Conexao.fecharStatement(st, st2);
	}

	/**
	 * Reads every result item for the batch of codes, ordered by sample and item. Rows whose
	 * Result cannot be read or is null are reported and skipped.
	 */
	private List<Resultado> pegaResultadosV2(String requisicoes) throws SQLException {
		
		List<Resultado> resultados = new ArrayList<Resultado>();
		
		StringBuilder sql = new StringBuilder();
		sql.append("select a.sample_id, b.patient_id, a.item, a.Result from SAMPLE_ITEM_TEST_RESULT a left join Sample_main b on a.sample_id = b.sample_id");
		sql.append(" where b.patient_id in(").append(requisicoes).append(") ");			
		sql.append(" order by a.sample_id, item");
		
		Statement stResults = createStatement();
		ResultSet rs =  executeQuery(sql, stResults);		
				
		// rs is null when there is no ODBC connection, and then an empty list is returned.
		while(rs != null && rs.next()){			
			
			Resultado resultado = new Resultado();
			resultado.id = rs.getString("patient_id");
			resultado.alternativo = rs.getString("item");
			resultado.valor = null;
			try {
				resultado.valor = rs.getString("Result");
			} catch(Exception e) {
				fireExcecaoEncontrada(String.format("Erro ao receber resultado da requisicao %s alternativo %s verifique o resultado no equipamento", resultado.id, resultado.alternativo));
				e.printStackTrace();
				continue;
			}			
			if(resultado.valor == null){
				fireExcecaoEncontrada(String.format("Requisição %s com resultado valor de null alternativo %s", resultado.id, resultado.alternativo));				
				continue;
			}
			
			// mantem apenas a parte numerica inicial, trocando ponto por virgula
			StringBuilder valor = new StringBuilder(); 
			// Keeps the leading run of digits, '-' and '.', with '.' turned into ','. For example,
			// "12.5 mg/dL" becomes "12,5", and "<0.1" becomes empty because its first character
			// stops the loop.
			for (char c : resultado.valor.toCharArray()) {
				
				if(Character.isDigit(c) || c == '-' || c == '.'){
					if(c == '.') {
						valor.append(",");
					} else {
						valor.append(c);
					}		
				} else {
					break;
				}				
			}
			resultado.valor = valor.toString();	
			
			resultados.add(resultado);		
		}
		return resultados;
	}

	/**
	 * The serial-protocol callbacks below are empty or return null; data moves through the ODBC
	 * tables instead.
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
	
	/**
	 * Runs the result lookup for one fixed, already quoted code and prints any exception.
	 */
	@Override
	public void teste() {
				
		String requisicao = "'201810150009'";
		
		try {
			buscaRequisicoes(requisicao);
		} catch (SQLException e) {
			
			e.printStackTrace();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	/**
	 * Holds one result row: the code returned by the analyser, the analyser's item code and the
	 * result text, which is trimmed to its numeric part.
	 */
	class Resultado {
		String id;
		String alternativo;
		String valor;
	}
	/**
	 * Maps each sample_id at or above the given one to its patient_id and cup_no. A repeated
	 * sample_id keeps the last row read.
	 */
	public Map<String, String[]> localizaAmostras(String sampleId) {
		Map<String, String[]> pacientes = new HashMap<String, String[]>();
    	StringBuilder sql = new StringBuilder();
    	sql.append("select sample_id, patient_id, cup_no from SAMPLE_MAIN ");
    	sql.append(" where sample_id >= ?");
    	sql.append(" order by sample_id");
    	try {
    		PreparedStatement ps = getPreparedStatement(sql);
			ResultSet rs = null;
			// Without a connection, ps is null, so rs stays null and the loop is skipped.
			if(ps != null){
				ps.setString(1, sampleId);
				rs = ps.executeQuery();
			}
			
			while(rs != null && rs.next()){				
				String[] paciente = new String[2];
				paciente[0] = rs.getString("patient_id");
				paciente[1] = rs.getString("cup_no");						
				pacientes.put(rs.getString("sample_id"), paciente);						
			}			
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "SX260:Interfacelistener:522");
		}  	    	
    	if(Funcoes.isLinux() && pacientes.isEmpty()){
    		String[] paciente = new String[2]; 
        	paciente[0] = "1002999704";
        	paciente[1] = "20";
        	pacientes.put("2014071100038", paciente);
        	
        	paciente = new String[2]; 
        	paciente[0] = "1002999715";
        	paciente[1] = "40";
        	pacientes.put("2014071100039", paciente);  
        	
        	paciente = new String[2]; 
        	paciente[0] = "1002999714";
        	paciente[1] = "42";
        	pacientes.put("2014071100040", paciente);              	
    	}    	
		return pacientes;
	}
	
}
