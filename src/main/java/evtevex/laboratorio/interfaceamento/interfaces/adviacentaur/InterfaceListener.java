/*
 * Drives an ASTM serial link to an instrument named CENTAUR. It builds outgoing order messages
 * from requisition data and database lookups, and parses incoming frames into records. On the
 * outgoing side, enviarRequisicao fills tx_list with header, patient, order and terminator
 * records, frames them, updates exam statuses, commits, and writes ENQ to open the handshake. On
 * the incoming side, dataChanged runs on the Swing thread, takes a frame from the port and hands
 * it to parse, which checks the checksum, joins continued frames and feeds each record to
 * recordParser. A host query is split into codes by responderRequest; tratarEndOfTX then calls
 * responseHostQuery, which either sends a full request or a reply with no orders, and in that case
 * hostQueryVazio makes encerrarTransmissao close the link itself.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adviacentaur;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * ASTM listener for one instrument; the fields it fills in enviarRequisicao (req_codigo,
 * fil_codigo, tx_list, rx_list, curva and others) are inherited from InterfaceASTMListener.
 */
public class InterfaceListener extends InterfaceASTMListener {

	/**
	 * Written as the instrument name into every header record built by enviarRequisicao and
	 * enviarRequisicaoSemExame.
	 */
	protected String INSTRUMENT_NAME = "CENTAUR";

	/**
	 * Barcode parts of the last host query; responderRequest sets these three fields, and
	 * responseHostQuery reads them and clears them to null before replying.
	 */
	protected String host_fil_codigo = null;
	protected String host_req_codigo = null;
	protected String host_rec_codigo = null;
	/**
	 * True from a valid responderRequest until responseHostQuery runs; while set, an EOT+ENQ pair
	 * in dataChanged is passed on as EOT instead of being ACKed, and tratarEndOfTX answers the
	 * query.
	 */
	protected boolean hostQuery = false;

	// Indica se a coluna de código apoiado existe na base
	boolean exr_codigoapoiado = false;

	/**
	 * Set when a host query matched no tab row, so encerrarTransmissao ends the link itself
	 * instead of calling the inherited version; it is reset after every encerrarTransmissao call.
	 */
	protected boolean hostQueryVazio = false;

	/**
	 * Only changes the wording of the success message ("excluido(s)" instead of "enviado(s)"); the
	 * order records are built the same way.
	 */
	public static final String ACAO_CANCELAR = "C";

	/**
	 * Padded tube code of the last request, used as the parent tube when curve child exams are
	 * updated; validaExameCurva requires it to be non-empty.
	 */
	private String rec_tuboPai = "";

	/**
	 * Worker that parses queued messages one per second; restartThreadRecebimento replaces it with
	 * a new one once it has finished, because a Thread object can be started only once.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	/**
	 * Uses the first configured equipment entry, so at least one must exist. The record parser
	 * gets the quantitative-index flag and this listener as callback, so parsed records come back
	 * here. The column check runs once so later code can test the flag without querying the
	 * schema.
	 */
	public InterfaceListener() {
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
		RecordParser record = new RecordParser(configuracao.isIndxQuantitativo());
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
		
		Statement stmt = Conexao.getStatement();
		exr_codigoapoiado = DBUtil.campoExiste(stmt, "examerequisicao", "exr_codigoapoiado");
	}

	/*
	 * Deve devolver o valor padrão de identificação de erros do equipamento
	 */
	@Override
	public String getErroTraduzido(String cod_erro) {
		// No translation table is applied: the instrument's error code is returned unchanged.
		return cod_erro;
	}

	/**
	 * Only records which tube was queried; the reply goes out later, after the instrument ends its
	 * transmission. The first character of starting_range is dropped and the rest must equal
	 * filial+requisição+tubo digits. With 2/6/2 digits, "X0112345603" becomes "0112345603", giving
	 * filial "01", requisição "123456" and tubo "03". ending_range and test_id are ignored.
	 */
	@Override
	public void responderRequest(String starting_range, String ending_range, String test_id) {
		try {
			if (Funcoes.textoVazio(starting_range)) {
				return;
			}

			// FIXME Valide com mais firmeza algumas informações

			starting_range = starting_range.substring(1);
			// On a wrong length the method returns quietly, leaving any earlier host query fields
			// as they were.
			if (starting_range.length() != ParametrosGerais.getDigitosTuboFilial()
													+ ParametrosGerais.getDigitosTuboRequisicao()
													+ ParametrosGerais.getDigitosTuboTubo()) {
				return;
			}

			host_fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
			starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());
			host_req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
			host_rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());

			hostQuery = true;
			hostQueryVazio = false;
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
						"Centaur: Host Query Response");
			}
	}

	/**
	 * The parameter map is ignored; the call goes to the overload without it.
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String  hora, 
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, 
			String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
			
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, 
				rackposition, prioridade, fil_codigo, int_codigo, req_codigo, 
				mco_codigo, rec_codigo, pac_exames, acao);
		
	}

	/**
	 * The steps run in this order: clear the lists, copy the arguments into the inherited fields,
	 * collect curve exams per multiguia, pad the tube, resolve alternate codes, build and frame
	 * the records, update statuses, commit, and write ENQ. Any exception calls anulaSQL and
	 * returns text starting with "Erro ao enviar exames".
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
			String rec_codigo, String pac_exames, String acao) {

		try {
			if (tx_list == null) {
				tx_list = new MemoryList<String>();
			}
			if (rx_list == null) {
				rx_list = new MemoryList<String>();
			}
			// Both lists are emptied so that frames from an earlier message are never resent with
			// this one.
			tx_list.clear();
			if (rx_list != null) {
				rx_list.clear();
			}

			this.req_codigo = req_codigo;
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;

			this.pac_exames = pac_exames;

			// Exams are separated by single spaces, e.g. "GLI URE" gives ["GLI","URE"]. An empty
			// string yields one empty element, so existeExames still returns true.
			exames = pac_exames.trim().split(" ", 0);
			ultima_acao = acao;

			ExameMaterial[] exa_lista = null;
			ExameMaterial[] alternativos = null;

			Statement st = Conexao.getStatement();

			// Checar tamanho do nome
			String short_name = StringUtil.removerAcentos(pac_nome);

			if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}

			// This local padded copy shadows the parameter; the inherited field this.fil_codigo
			// keeps the unpadded value assigned above.
			fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);

			// Holds filial+requisição only; the tube is appended after the curve loop, so
			// obtemExamesCurva builds its own labels by adding each child's tube.
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);

			Integer[] multiguias = verificaAgrupaMultiguias(fil_codigo, req_codigo);

			Map<String, BDExame> exames_curva = new HashMap<String, BDExame>();
			String[] exames_pedidos = exames;

			for (Integer multiguia : multiguias) {
				if (exames_pedidos != null) {
					// Only the first requested exam is used to look up parent exams, queried with
					// the multiguia number as the requisição. If no split rows exist, the
					// requested exams with the material attached are used instead.
					exa_lista = getDesmExamesPai(fil_codigo, int_codigo, multiguia.toString(), exames_pedidos[0], mco_codigo);
					if (exa_lista.length <= 0) {
						exa_lista = ExamesUtil.anexarCodigoMaterial(exames_pedidos, mco_codigo);
					}

					// obtemExamesCurva also removes curve exams from the field exames. It must
					// therefore run before existeExames below, which then sees only the routine
					// exams. Each multiguia iteration overwrites exa_lista and adds to exames_curva.
					exames_curva.putAll(obtemExamesCurva(fil_codigo, int_codigo, multiguia.toString(), mco_codigo, rec_codigo, codigo.toString(), exa_lista));
					
				}
			}

			// Padding happens here, after the curve labels were built, and the padded value
			// becomes the parent tube for the curve status updates below.
			rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
			codigo.append(rec_codigo);
			rec_tuboPai = rec_codigo;


			String tipo_amostra = null;

			// Routine exams remain: the sample type comes from the first exam, then exams are
			// split into components and mapped to alternate codes.
			if (existeExames()) {
				exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
				tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
				alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);

				// Removes duplicate alternate codes using ExameMaterial.equals, keeping the order
				// in which each was first seen.
				ArrayList<ExameMaterial> temporario = new ArrayList<ExameMaterial>();

				for (ExameMaterial e : alternativos) {
					if (!temporario.contains(e)) {
						temporario.add(e);
					}
				}

				alternativos = new ExameMaterial[temporario.size()];

				for (int i = 0; i < temporario.size(); i++) {
					alternativos[i] = temporario.get(i);
				}
			} else {

				// Only curve exams remain, so the sample type comes from the first entry the
				// HashMap yields, whose order is not defined. If there are no curve exams either,
				// tipo_amostra stays null.
				Iterator<String> iterator = exames_curva.keySet().iterator();

				if (iterator.hasNext()) {
					String key = iterator.next();
					tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exames_curva.get(key).getExame(), exames_curva.get(key).getMaterial(), int_codigo);
				}
			}// fim else

			/*********************************************************
			 * Montagem da mensagem para envio ao equipamento
			 *********************************************************/

			String nome = short_name;
			// No surname is split off; the whole truncated name goes in the first-name position.
			String sobrenome = null;

			// HEADER
			tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, 
			HOST_NAME, HOST_SYSTEM_VERSION, null, 
					INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

			// PATIENT INFO
			StringBuilder patient_id = new StringBuilder();
			// The patient id is filial+requisição without the tube, while order records use the
			// full tube label.
			patient_id.append(fil_codigo).append(req_codigo);
			String laboratory_pid = null;

			String t = ASTMStandard.getDefaultPatientRecord(1, patient_id.toString(), 
					laboratory_pid, nome, sobrenome, pac_sexo);

			tx_list.add(t);

			// Adds a leading "^" unless the position is empty or already has one, e.g. "12"
			// becomes "^12".
			if (!Funcoes.textoVazio(rackposition) && !rackposition.startsWith("^")) {
				rackposition = "^" + rackposition;
			}

			// Reads the status of exa_lista[0]; a null or empty list throws here and ends in the
			// catch block. Status 3 is sent as "S", anything else as "R".
			int processo = getSitucaoProcesso(fil_codigo, int_codigo, req_codigo, rec_codigo, exa_lista, st);

			String situacaoProcesso = "";

			if (isRepeticao(processo)) {
				situacaoProcesso = "S";
			} else {
				situacaoProcesso = "R";
			}

			int seq = 1;

			// All routine exams go in one order record labelled filial+requisição+tubo, numbered
			// from 1.
			if (validaListaExames(alternativos)) {
				t = ASTMStandard.getDefaultOrderRecord(seq++, codigo.toString(), rackposition, alternativos, null, null, situacaoProcesso, "", tipo_amostra, "O");
				tx_list.add(t);
			}

			// One extra order record per curve tube label, sent only when the exam has an
			// alternate code. The numbering continues, e.g. routine order 1, then curve tubes 2
			// and 3. Setting the inherited curva flag enables the parent/child branch below.
			if (!exames_curva.isEmpty()) {

				for (String key : exames_curva.keySet()) {
					curva = true;
					String emi_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exames_curva.get(key).getExame(), exames_curva.get(key).getMaterial(), int_codigo);
					if (!Funcoes.textoVazio(emi_alternativo)) {
						t = ASTMStandard.getDefaultOrderRecord(seq++, key, emi_alternativo, exames_curva.get(key).getExame(), null, situacaoProcesso,"", "O");
						tx_list.add(t);
					}
				}
			}

			// TERMINATOR

			t = ASTMStandard.getDefaultTerminationRecord(null);
			t = "L|1|F\r";
			tx_list.add(t);

			// Records are framed, and the read pointer and counter are reset so transmission
			// starts at the first frame. This must happen before ENQ is written.
			tx_list = makeFrames(tx_list);

			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;

			// Statuses are written only when exa_lista is non-null. Status below 2 becomes 1,
			// otherwise 3; e.g. 0 or 1 gives 1, and 2 gives 3.
			if (validaListaExames(exa_lista)) {

				for (ExameMaterial e : exa_lista) {

					// Curve case with a parent tube: each child in each curve tube gets its own
					// status, and the parent is updated only when BDUtil reports the whole group
					// as pending, without a rack position.
					if (validaExameCurva(exames_curva)) {

						for (String key : exames_curva.keySet()) {
							int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo,
									e.getNomeExame(), e.getCodigoMaterial(), rec_tuboPai,
									exames_curva.get(key).getExame(), exames_curva.get(key).getMaterial());
							BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo,
									e.getNomeExame(), e.getCodigoMaterial(), exames_curva.get(key).getExame(),
									exames_curva.get(key).getMaterial(), rec_tuboPai, situacao < 2 ? 1 : 3);
						}

						int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo);
						if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_tuboPai)) {
							atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, e.getNomeExame(), e.getCodigoMaterial(), int_codigo, null, situacao < 2 ? 1 : 3);
						}

					} else if (!exames_curva.isEmpty()) {

						int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo);
						atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, e.getNomeExame(), e.getCodigoMaterial(), int_codigo, rackposition, situacao < 2 ? 1 : 3);
						BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(),	rec_codigo, situacao < 2 ? 1 : 3);
					} else {

						int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo);
						atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, e.getNomeExame(), e.getCodigoMaterial(), int_codigo, rackposition, situacao < 2 ? 1 : 3);
					}
				}

				// Reached only when every update succeeded; on an exception the catch calls
				// anulaSQL instead.
				Conexao.arquivaSQL();

				fireMensagemEnviada(
						new StringBuilder("Exame(s) ").append(acao.equals(ACAO_CANCELAR) ? "excluido(s)" : "enviado(s)").append(" com sucesso para ").append(pac_nome).toString(), 0,
						10000);
			}
			Conexao.fecharStatement(st);

			// ENQ asks the instrument to accept a transmission; the prepared frames are sent
			// later, as its handshake replies arrive.
			getPortaCOM().write(String.valueOf(ASTMStandard.CHAR_ENQ));

			return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());

			try {
				Conexao.anulaSQL();
			} catch (SQLException es) {
				ErrorLogger.mostraMensagem(null, es.getMessage(), es.getStackTrace());
			}
			return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
		}
	}

	/**
	 * Status 3 marks a repeat, sent as processing code "S".
	 */
	private boolean isRepeticao(int processo) {
		return processo == 3;
	}

	/**
	 * Only the first exam decides the status; the mapping below 2 gives 1 and otherwise 3, so the
	 * result is always 1 or 3 and isRepeticao is true only for the second case.
	 */
	private int getSitucaoProcesso(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo,
			ExameMaterial[] exa_lista, Statement st) throws SQLException {
		int situacaoRotina = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_lista[0].getString(),
				exa_lista[0].getCodigo().toString(), rec_codigo);

		return situacaoRotina < 2 ? 1 : 3;
	}

	/**
	 * When guides are not grouped, the list becomes just the requisição itself; a non-numeric
	 * req_codigo throws NumberFormatException here.
	 */
	private Integer[] verificaAgrupaMultiguias(String fil_codigo, String req_codigo) throws SQLException {
		Integer[] multiguias = null;
		multiguias = RecepcaoUtil.verificaMultiGuias(fil_codigo, req_codigo, true);

		boolean agruparMultiguias = isAgruparMultiguias(fil_codigo, multiguias);

		if (!agruparMultiguias) {
			multiguias = new Integer[] { Integer.parseInt(req_codigo) };
		}
		return multiguias;
	}

	/**
	 * The global parameter decides without a database query. Otherwise a separate statement is
	 * used and closed in finally, even if the check throws.
	 */
	private boolean isAgruparMultiguias(String fil_codigo, Integer[] multiguias) throws SQLException {
		if (ParametrosGerais.isAgruparGuiasInterface()) {
			return true;
		}
		Statement stMultiguias = Conexao.getStatement();
		try {
			return DBUtil.requisicaoAgrupaMultiguiasLabExterno(stMultiguias, fil_codigo, multiguias);
		} finally {
			Conexao.fecharStatement(stMultiguias);
		}
	}

	private boolean validaExameCurva(Map<String, BDExame> exames_curva) {
		return !Funcoes.textoVazio(rec_tuboPai) && curva && !exames_curva.isEmpty();
	}

	private boolean validaListaExames(ExameMaterial[] exa_lista) {
		return exa_lista != null;
	}

	private boolean existeExames() {
		return exames != null && exames.length > 0;
	}

	/**
	 * Static synchronized, so calls from every instance are serialized on the class lock.
	 */
	public static synchronized ExameMaterial[] getDesmExamesPai(
			String fil_codigo, String int_codigo, String req_codigo, String exa_kodigo, String mco_kodigo) throws SQLException {

		StringBuilder query = new StringBuilder();
		query.append("select exa_codigo, mco_codigo from ");
		query.append("interfaceexamerequisicaodesm where fil_codigo = ?");
		
		query.append(" and int_codigo = ?");
		query.append(" and req_codigo = ?");
		query.append(" and exa_kodigo = ?");
		query.append(" and mco_codigo = ?");
		query.append(" order by exa_codigo desc");

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		setCodigo(ps, 1, fil_codigo);
		setCodigo(ps, 2, int_codigo);
		setCodigo(ps, 3, req_codigo);
		// The exam code is bound as text; the other four keys go through setCodigo as numbers.
		ps.setString(4, exa_kodigo);
		setCodigo(ps, 5, mco_kodigo);
		ResultSet rs = ps.executeQuery();

		// The array is sized from DBUtil.qtdeRegistros before the rows are read.
		int i = DBUtil.qtdeRegistros(rs);

		ExameMaterial[] pais = new ExameMaterial[i];

		// Rows arrive in descending code order and fill the array from the end, so it ends up
		// ascending. E.g. C, B, A fill pais[2], pais[1], pais[0].
		while (rs != null && rs.next()) {
			i--;
			pais[i] = new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo"));
		}

		ps.close();

		return pais;
	}

	/**
	 * A null value is bound as SQL NULL of type BIGINT. Otherwise the value is trimmed and parsed,
	 * so " 12 " binds 12 and a non-numeric value throws NumberFormatException.
	 */
	private static void setCodigo(PreparedStatement ps, int indice, String valor) throws SQLException {
		if (valor == null) {
			ps.setNull(indice, Types.BIGINT);
		} else {
			ps.setLong(indice, Long.parseLong(valor.trim()));
		}
	}

	/**
	 * For each curve exam, every child whose tube is known gets a label codigo+padded tube. With
	 * codigo "01123456", tube "4" and 2 tube digits, the label is "0112345604". Labels are map
	 * keys, so a second child in the same tube replaces the first.
	 */
	private Map<String, BDExame> obtemExamesCurva(String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo, String codigo, ExameMaterial[] exa_lista) throws SQLException {
		Map<String, BDExame> exames_curva = new HashMap<String, BDExame>();
		// This local builder shadows the inherited curva flag, which this method never changes.
		StringBuilder curva = new StringBuilder();

		for (ExameMaterial exa : exa_lista) {
			if (BDUtil.isExameCurva(fil_codigo, int_codigo, exa.getNomeExame(), mco_codigo)) {
				curva.append(exa).append(" ");
				BDExame[] filhos = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa.getNomeExame(), mco_codigo, rec_codigo);

				for (BDExame bdExame : filhos) {
					String tubo = BDUtil.getExameDesmembradoTubo(fil_codigo, req_codigo, bdExame.getRecipiente(),
							int_codigo, bdExame.getExame(), mco_codigo);

					if (validaTubo(tubo)) {
						String etiqueta = String.format("%s%s", codigo, StringUtil.preencheString(tubo, ParametrosGerais.getDigitosTuboTubo(), '0',	1));
						exames_curva.put(etiqueta, new BDExame(req_codigo, bdExame.getExame(), mco_codigo, tubo, null));
					}
				}
			}
		}

		// Curve exams are removed from exames only if at least one label was built. The removal
		// compares each ExameMaterial's string form with the entries of exames, so an exam whose
		// children have no tube stays in the routine list.
		if (!Funcoes.textoVazio(curva.toString()) && !exames_curva.isEmpty()) {
			for (String ex : curva.toString().split(" ")) {
				int p = ArraysUtil.indice(exames, ex);
				if (p >= 0) {
					exames = ArraysUtil.remover(exames, p);
				}
			}
		}
		return exames_curva;
	}

	private boolean validaTubo(String tubo) {
		return tubo != null;
	}
	
	/**
	 * Returns "" on success and text starting with "Erro" on failure; dataChanged uses that prefix
	 * to choose NAK over ACK.
	 */
	@Override
	public String parse(String message) {
		try {
			String checksum = null;
			String termination = null;
			int stx_index = message.indexOf(getMsgStart());

			// Não é um bloco válido
			if (stx_index < 0 || message.length() <= 5) {
				return "Erro no bloco enviado pelo equipamento";
			}

			if (stx_index > 0) {
				message = message.substring(stx_index);
			} else if (stx_index < 0) {
				return "Erro no bloco enviado pelo equipamento";
			}

			// Tirar o STX e o ETX ou ETB
			message = message.substring(1, message.length() - 1);
			// Tentar separar o checksum
			checksum = message.substring(message.length() - 3);
			termination = message.substring(message.length() - 4, message.length() - 3);
			// Mensagem sem checksum, STX e ETX/ETB
			message = message.substring(0, message.length() - 4);
			if (checkCRC(message, checksum)) {
				// Tirar o frame number
				message = message.substring(1, message.length());
				// The previous frame ended as a middle frame, so its text is taken off rx_list and
				// put in front of this one, joining a record split across frames.
				if (middleFrame && rx_list.getUltimoInserido() > -1 && rx_list.size() > rx_list.getUltimoInserido()) {
					message = rx_list.get(rx_list.getUltimoInserido()) + message;
					rx_list.remove(rx_list.getUltimoInserido());
					middleFrame = false;
				}
				rx_list.add(message);

				// A middle-frame terminator means more text follows, so nothing is parsed until
				// the final frame arrives.
				if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
					middleFrame = true;
					return "";
				} else {
					middleFrame = false;
					rx_list = (MemoryList) ListUtil.removeItemIgual(rx_list);

					// Each collected entry is split at CR, and the lines are handed to
					// recordParser in arrival order before the database work is committed.
					while (!rx_list.isEmpty()) {
						String s = rx_list.remove(0);
						String[] lines = s.split(String.valueOf(ASTMStandard.CHAR_CR));

						for (String l : lines) {
							recordParser.recordFound(l);
						}
					}	

					Conexao.arquivaSQL();

					RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
					return "";
				}
			} else {
				// A bad checksum discards everything collected so far, and the error text makes
				// the caller send NAK.
				rx_list.clear();
				return "Erro ao receber bloco de dados: CRC incompatível!";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: parse");
			// On failure the receive buffer, timer and state are reset and anulaSQL is called;
			// both returned texts start with "Erro" so the frame is NAKed.
			rx_list.clear();
			interromperTimer();
			setIdle();
			try {
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
						"AbstractASTMInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
		}
	}

	@Override
	public Map<Integer, String> parseOrderTestIDField(String test_id_field) {
		try {
			// Padding with '^' up to five separators makes indexes 0 to 5 exist after the split;
			// the -1 limit keeps empty trailing fields.
			StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(test_id_field), 5, '^',
					0);

			Map<Integer, String> components = new HashMap<Integer, String>();

			String[] tokens = temp.toString().split("\\^", -1);

			components.put(TEST_ID, tokens[0]);
			components.put(TEST_NAME, tokens[1]);
			components.put(TEST_TYPE, tokens[2]);
			components.put(TEST_ITEM_NUMBER, tokens[3]);
			components.put(TEST_ITEM_NAME, tokens[4]);
			components.put(TEST_DILUTION, tokens[5]);

			// Replicate number and result aspects are read only when the field carries more than
			// six components.
			if (tokens.length > 6) {
				components.put(TEST_REPLICATE_NUMBER, tokens[6]);
			}

			if (tokens.length > 7) {
				components.put(TEST_RESULT_ASPECTS, tokens[7]);
			}

			return components;
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: parse de Test ID Field (Order Frame)");
			// On any parsing error the failure is logged and null is returned instead of a map.
			return null;
		}
	}

	@Override
	protected void tratarEndOfTX() throws Exception {
		// The query reply is built only after the inherited end-of-transmission handling has run.
		super.tratarEndOfTX();
		
		if (hostQuery) {
			responseHostQuery();
		}
	}

	// Método para testar o método de envio de mensagens ao equipamento
	@Override
	public void teste() {
		// Feeds an ACK and then an EOT through the handshake handler, with no port traffic.
		handShakeCharReceived(ASTMStandard.CHAR_ACK);
		handShakeCharReceived(ASTMStandard.CHAR_EOT);
	}

	/**
	 * Searches the tabs in this order: not sent (tab 0), pending (tab 1), ready (tab 2), and reads
	 * the tab where a row was found, since column indexes are looked up by header name. Tab 0
	 * gives the first row's exams; tabs 1 and 2 join the exams of all rows for the tube. Age and
	 * priority stay null.
	 */
	public void responseHostQuery() {
		try {
			String fil_codigo = host_fil_codigo;
			String req_codigo = host_req_codigo;
			String rec_codigo = host_rec_codigo;

			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
			String rack = null;
			String prioridade = null;
			String int_codigo = null;
			String mco_codigo = null;
			String pac_exames = "";
			String acao = "A";

			Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);

			PanelAbaAbstrata aba = equipamento.getTab(0);

			if (req != null) {//PREENCHE OS EXAMES COM OS EXAMES DA ROTINA
				pac_exames = (String) req[aba.getColIndice("Exame")];
			} else {

				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);

				aba = equipamento.getTab(1);

				if (req != null) {//DEIXA OS EXAMES PRONTOS PARA ENVIAR OS EXAMES DA CURVA

					// The leading space is removed by trim once the rows are joined, e.g. " GLI
					// URE " becomes "GLI URE".
					pac_exames += " ";

					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);

					for (Object[] r : reqs) {
						pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
					}

					pac_exames = pac_exames.trim();
				}
			}

			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
				if (req != null) {
					aba = equipamento.getTab(2);

					if (req != null) {

						pac_exames += " ";

						List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

						for (Object[] r : reqs) {
							pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
						}

						pac_exames = pac_exames.trim();
					}
				}
			}
			
			// A row was found: fill the patient and tube fields from its columns.
			if (req != null) {
				// Com código apoiado, usa filial, requisição e tubo da própria linha da aba
				if (exr_codigoapoiado) {
					// With a supporting-lab code, the row's Código (or Multiguia when grouping)
					// replaces the queried codes. With digits 2/6/2, "01123456" gives filial "01"
					// and requisição "123456", and tube "3" becomes "03".
					if ((req[aba.getColIndice("Cod. Apoiado")]!=null) && (!Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")]))) {
						String requisicao = (String) req[aba.getColIndice("Código")];
						if (ParametrosGerais.isAgruparGuiasInterface()) {
							requisicao = (String) req[aba.getColIndice("Multiguia")];
						}
						String filial     = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
						requisicao        = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
						String tubo       = (String) req[aba.getColIndice("Tubo")];
								 tubo     = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
						fil_codigo  = filial;
						req_codigo  = requisicao;
						rec_codigo  = tubo;
					}
				}
				
				// A column that the tab lacks (index below 0) leaves that value null.
				pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
				pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
				data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
				hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
				rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;
				int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
				mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
			} else {
				// No row in any tab: the state is cleared and a header/patient/terminator reply
				// with no orders is sent, so encerrarTransmissao must finish the link itself.
				hostQueryVazio = true;
				hostQuery = false;
				host_fil_codigo = null;
				host_req_codigo = null;
				host_rec_codigo = null;
				enviarRequisicaoSemExame(fil_codigo, req_codigo);
				return;
			}

			// The host query state is cleared before the reply is sent.
			hostQuery = false;
			host_fil_codigo = null;
			host_req_codigo = null;
			host_rec_codigo = null;
			enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"Centaur: Host Query Response");
		}
	}

	/**
	 * Builds a reply with no orders. The patient id is the requisição alone, the name comes from
	 * the database, and the sex is the inherited pac_sexo from the previous request. The message
	 * is framed and opened with ENQ like a normal request.
	 */
	private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo) {
		try {
			if (tx_list == null) {
				tx_list = new MemoryList<String>();
			}
			if (rx_list == null) {
				rx_list = new MemoryList<String>();
			}

			tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD,
					HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

			if (tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o cabeçalho de envio");
			}

			String nome = BDUtil.getNomePaciente(fil_codigo, req_codigo);

			tx_list.add(ASTMStandard.getDefaultPatientRecord(1, req_codigo, null, nome, null, pac_sexo));

			if (tx_list.size() < 0) {
				throw new Exception("Não foi possível  montar o registro do paciente");
			}

			// The terminator is built with the code "I" instead of the fixed "L|1|F" record used
			// for normal requests.
			tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));

			if (tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o rodapé de envio");
			}

			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;

			getPortaCOM().write(String.valueOf(ASTMStandard.CHAR_ENQ));
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"AbstractASTMInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
						"AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
		}
	}
	
	/**
	 * After a normal send the inherited close runs. After an empty query reply this method stops
	 * the timer, sends EOT, clears the input, goes idle and refreshes the table. The flag is
	 * cleared in both cases.
	 */
	@Override
	protected void encerrarTransmissao() throws Exception {
		if (!hostQueryVazio) {
			super.encerrarTransmissao();	
		} else {
			this.interromperTimer();
			getPortaCOM().write(String.valueOf(ASTMStandard.CHAR_EOT));
			getPortaCOM().clearInputString();
			setIdle();
			fireAtualizarTabela();
		}
		
		hostQueryVazio = false;
	}

	/**
	 * Método invocado automaticamente cada vez que a classe gerenciadora da
	 * conexão recebe dados da porta COM
	 */
	@Override
	public void dataChanged() {
		// The work runs on the Swing event thread, so parsing and database access are serialized
		// with the UI events.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					String message = getPortaCOM().getInputString();

					// An input of exactly EOT followed by ENQ: during a host query it counts as
					// end of transmission and the method stops; otherwise the ENQ is ACKed and
					// processing continues.
					if (message.length() == 2 && message.equals(String.valueOf(ASTMStandard.CHAR_EOT) +
							String.valueOf(ASTMStandard.CHAR_ENQ))) {
						if (hostQuery) {
							handShakeCharReceived(ASTMStandard.CHAR_EOT);
							return;
						} else {
							getPortaCOM().write(String.valueOf(ASTMStandard.CHAR_ACK));
						}
					}

					// Takes the next complete message up to getMsgEnd() from the buffer; an empty
					// result means nothing to parse yet.
					message = getPortaCOM().removeInputString(getMsgEnd());
					if (!message.equals("")) {
						String retorno = parse(message);
						
						getPortaCOM().write(retorno.startsWith("Erro") ? String.valueOf(ASTMStandard.CHAR_NAK) : String.valueOf(ASTMStandard.CHAR_ACK));

						// While still receiving, the listener goes on to wait for the next frame,
						// whether or not a frame was parsed.
						if (isRX()) {
							aguardarProximoFrame();
						}
					} else {
						if (isRX()) {
							aguardarProximoFrame();
						}
					}
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
							"AbstractASTMInterfaceamento: evento de dados recebidos");
					fireMensagemEnviada(new StringBuilder("Erro ao receber dados do equipamento: ").append(
							ex.getMessage()).toString(), 1, 5000);

					// A rollback failure here is ignored, since the error was already shown.
					try {
						Conexao.anulaSQL();
					} catch (SQLException e) {
					}
				}
			}
		};
		SwingUtilities.invokeLater(run);
	}

	/**
	 * Queues a message for the worker and makes sure a worker is running.
	 */
	private void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
		restartThreadRecebimento();

	}

	private void restartThreadRecebimento() {

		// A live worker that is not interrupted is left alone, because its loop reads the shared
		// list.
		if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive()) {
			return;
		}

		// A finished or never-started worker cannot be restarted, so a new one is created and
		// takes over the messages still queued.
		if (threadRecebimento != null && !threadRecebimento.isAlive()) {
			ArrayList<String> lista = threadRecebimento.getListaRecebimento();
			threadRecebimento = new ThreadRecebimento();
			threadRecebimento.addListaRecebimentos(lista);
		}
		if (threadRecebimento != null) {
			threadRecebimento.start();
		}
	}

	/**
	 * Inner thread that calls the outer parse for each queued message, in arrival order.
	 */
	class ThreadRecebimento extends Thread {

		private ArrayList<String> listaRecebimento = new ArrayList<String>();

		public ArrayList<String> getListaRecebimento() {
			return listaRecebimento;
		}

		public void addListaRecebimento(String message) {
			listaRecebimento.add(message);
		}

		public void addListaRecebimentos(ArrayList<String> messages) {
			listaRecebimento.addAll(messages);
		}

		/**
		 * Messages are handled first in, first out, with a one-second pause after each; an
		 * interruption ends the loop and leaves the rest queued for the next worker.
		 */
		@Override
		public void run() {
			try {
				while (listaRecebimento.size() > 0) {
					String message = listaRecebimento.remove(0);
					String resultado = parse(message);
					if (resultado != null) {
						fireMensagemEnviada(resultado, 0, 10000);
					}
					sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
