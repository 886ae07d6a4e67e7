/*
 * Receives framed blood-count result blocks from a serial port and writes them into the matching
 * lab request. dataChanged reads input up to ETX and queues frames that start with STX on a
 * ThreadRecebimento. parse is the entry for one framed message: it strips the frame bytes, splits
 * the body on CR and passes field 17 as the sample code to parseRecord. parseRecord validates the
 * code and splits it into fil_codigo, req_codigo and rec_codigo using the ParametrosGerais digit
 * counts. It then maps fixed fields to result keys, separates flag codes from values, and updates
 * every exam of the request through two shared Statements. Rejections are reported through
 * fireExcecaoEncontrada, and any exception in parse ends with setIdle and Conexao.anulaSQL.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek6500j;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

	/**
	 * Index, among the CR-split fields of a block, of the field that parse reads as the sample
	 * code.
	 */
	private static final int REQUISICAO = 17;
	
	public static final String FLAG_TYPE_HIGH = "H";
	public static final String FLAG_TYPE_LOW = "L";
	/**
	 * Flag code to description. Codes are matched as substrings of a value, longer codes first, so
	 * "L" is not matched inside "LEVEL1" to "LEVEL3".
	 */
	private Map<String, String> flag = new HashMap<String, String>();
	/**
	 * Result key to display name. Its keys are the same ones trataPadrao writes, so getFlags can
	 * label each flag with the result it was found in.
	 */
	private Map<String, String> mapFlags = new HashMap<String, String>();
	public static final String FLAG_TYPE_VALOR_FORA_DO_PADRAO = "*";
	public static final String FLAG_TYPE_PLT_PODEM_ESTAR_COAGULADAS = "C";
	public static final String FLAG_TYPE_HEMOLISACAO_FRACA = "!";
	public static final String FLAG_TYPE_MUITOS_FANTASMAS_RBC = "F1";
	public static final String FLAG_TYPE_LINFOCITO_NAO_PODE_SER_ANALISADO = "F2";
	public static final String FLAG_TYPE_GRANULOCITO_NAO_PODE_SER_ANALISADO = "F3";
	public static final String FLAG_TYPE_WBC_NAO_PODE_SER_DIFERENCIADO = "F4";
	public static final String FLAG_TYPE_LEVEL_1 = "LEVEL1";
	public static final String FLAG_TYPE_LEVEL_2 = "LEVEL2";
	public static final String FLAG_TYPE_LEVEL_3 = "LEVEL3";
	public static final String FLAG_TYPE_BBL_1 = "BBL1";
	public static final String FLAG_TYPE_BBL_2 = "BBL2";
	public static final String FLAG_TYPE_BBL_3 = "BBL3";
	public static final String FLAG_TYPE_BBL_4 = "BBL4";
	public static final String FLAG_TYPE_CLOG = "CLOG";
	public static final String FLAG_TYPE_NOISE_1 = "NOISE1";
	public static final String FLAG_TYPE_NOISE_2 = "NOISE2";

	/**
	 * Consumer of queued frames. Only restartThreadRecebimento starts it, when the first frame
	 * arrives, and it is replaced once it has finished.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento(this, 5000);
	
	/** tempo de espera por uma mensagem em milissegundos */
	protected int TIME_RX = 15000;

	public InterfaceListener() {

		flag.put(FLAG_TYPE_HIGH, "High");
		flag.put(FLAG_TYPE_VALOR_FORA_DO_PADRAO, "O resutlado está fora do valor normal");
		flag.put(FLAG_TYPE_PLT_PODEM_ESTAR_COAGULADAS, "PLT podem estar coaguladas");

		flag.put(FLAG_TYPE_LOW, "Low");
		flag.put(FLAG_TYPE_HEMOLISACAO_FRACA, "Hemolisação Fraca");
		flag.put(FLAG_TYPE_MUITOS_FANTASMAS_RBC, "Muitos fantasmas RBC");
		flag.put(FLAG_TYPE_LINFOCITO_NAO_PODE_SER_ANALISADO, "Discriminação fraca de Linfócito ou Monócito");
		flag.put(FLAG_TYPE_GRANULOCITO_NAO_PODE_SER_ANALISADO, "Discriminação fraca do Granulócito");
		flag.put(FLAG_TYPE_WBC_NAO_PODE_SER_DIFERENCIADO, "Discriminação fraca de Linfócito, Monócito ou Granulócito");
		flag.put(FLAG_TYPE_LEVEL_1, "Nivel 1 de fluído do WBC ou RBC");
		flag.put(FLAG_TYPE_LEVEL_2, "Nivel 2 de fluído do WBC ou RBC");
		flag.put(FLAG_TYPE_LEVEL_3, "Nivel 3 de fluído do WBC ou RBC");
		flag.put(FLAG_TYPE_BBL_1, "Bolha 1 do WBC ou RBC");
		flag.put(FLAG_TYPE_BBL_2, "Bolha 2 do WBC ou RBC");
		flag.put(FLAG_TYPE_BBL_3, "Bolha 3 do WBC ou RBC");
		flag.put(FLAG_TYPE_BBL_4, "Bolha 4 do WBC ou RBC");
		flag.put(FLAG_TYPE_CLOG, "Entupido do WBC ou RBC");
		flag.put(FLAG_TYPE_NOISE_1, "Ruído de software do WBC ou RBC");
		flag.put(FLAG_TYPE_NOISE_2, "Ruído de hardware do WBC ou RBC");
		
		mapFlags.put("leucocitos", "Leucocitose");
		mapFlags.put("hemacias", "Hemácias (Eritrócitos)");
		mapFlags.put("hgb", "Hemoglobina");
		mapFlags.put("hct", "Hematócrito");
		mapFlags.put("vcm", "V.C.M.");
		mapFlags.put("hcm", "H.C.M.");
		mapFlags.put("mchc", "M.C.H.C.");
		mapFlags.put("rdw_cv", "R.D.W. CV");
		mapFlags.put("plaquetas", "Plaquetas");
		mapFlags.put("pct", "P.C.T.");
		mapFlags.put("vpm", "V.P.M.");
		mapFlags.put("pdw", "P.D.W.");
		mapFlags.put("linfocitos_tipicos_percentual", "% Linf. Típicos");
		mapFlags.put("monocitos_percentual", "% Monócitos");
		mapFlags.put("granulocitos_percentual", "% Granulócitos");
		mapFlags.put("linfocitos_tipicos_contagem", "Linf. Típicos");
		mapFlags.put("monocitos_contagem", "Monócitos");
		mapFlags.put("granulocitos_contagem", "Granulócitos");
	}

	/**
	 * Expects lines to be the CR-split block with at least 46 entries, because trataPadrao reads
	 * up to index 45. A null codRequisicao does nothing.
	 */
	protected void parseRecord(String codRequisicao, String[] lines) throws Exception {

		if (!Funcoes.objectIsNull( codRequisicao) ) {

			int qtde = (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo());
			String req_codigo = null;

			// Field 0 is the header, and field 4 is used both as email_alternativo and as the type
			// shown in error text.
			String dadoCabecalho = lines[0].trim();
			String email_alternativo = lines[4].trim();
			req_codigo = getCodigoApoiado( codRequisicao );

			// ignora o exame "EXP"
			if ( (Funcoes.textoVazio(email_alternativo)) && (!Funcoes.textoVazio(dadoCabecalho)) && (dadoCabecalho.equalsIgnoreCase("EXP")) )	{
				// A block whose header is EXP and whose fifth field is empty is dropped with no
				// exception reported.
				return;
			}
			
			// verifica se o tamanho do codigo da requisicao eh esperado
			int quantidadeDigitosEtiqueta = ( ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo() );
			// Rejects codes that are empty, shorter than the summed tube digit counts, or not
			// numeric. Longer codes pass, and their extra digits end up in rec_codigo.
			if (  Funcoes.textoVazio(req_codigo) || 
				  (  (!Funcoes.textoVazio(req_codigo)) && (req_codigo.length() < quantidadeDigitosEtiqueta ) ) ||
				  (! Funcoes.isNumeric(req_codigo) ) 
				) {
				fireExcecaoEncontrada(String.format("Código da amostra fora do padrão %s.", req_codigo));
				return;
			}

			// With 2 filial, 6 requisicao and 2 tubo digits, "0112345603" gives fil_codigo "01",
			// rec_codigo "03" and req_codigo "123456". req_codigo is reassigned last because the
			// two substrings before it must still read the full code.
			String fil_codigo = req_codigo.substring(0,ParametrosGerais.getDigitosTuboFilial());
			String rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
			req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
			
			String int_codigo = "";
			Map<String,Object> dados = null;
			
			dados = trataPadrao(lines, dados);
			
			// pega o codigo interno da requisicao
			int_codigo = getIntCodigo(fil_codigo,  req_codigo, rec_codigo, email_alternativo);
						
			// armazena as flags no campo de informacoes adicionais
			List<String> flags = getFlags(dados);
			// Each flag is followed by a space, so two flags give "X = High Y = Low ". The flag
			// key is added after getFlags has run, so it is never scanned for codes itself.
			if (!flags.isEmpty()) {
				StringBuilder strFlags = new StringBuilder();
				for (String str : flags) {
					strFlags.append(str).append(" ");
				}
				dados.put("flag", strFlags.toString());
			}
			
			if (Funcoes.objectIsNull(dados)) {
				fireExcecaoEncontrada(new StringBuilder("Tipo do resultado recebido não existe ou não interfaceado").toString());
				return;
			}

			if (Funcoes.textoVazio(int_codigo)) {
				fireExcecaoEncontrada(new StringBuilder(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo)
									   .append(" - ").append("Requisição não encontrada ou não interfaceada!").toString());
				return;
			}
			
			// busca o exame do mapeamento do laboratorio ja definido
			ExameMaterial exame = getReqExameLIS(fil_codigo,  int_codigo, req_codigo, rec_codigo, email_alternativo);
			if (Funcoes.objectIsNull(exame)) {
				fireExcecaoEncontrada(new StringBuilder(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo)
									   .append(" - ").append("Exame não existe ou não esta interfaceado (int: " + (int_codigo == null ? "-1" : int_codigo) + ", type: " + lines[4] + ")").toString());
				return;
			}
			
			// Both statements go to every atualizarDadosExame call and are closed after
			// Conexao.arquivaSQL. An exception before that point skips the close and reaches
			// parse's catch.
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();

			// Every exam returned for the request gets the same dados map and the same flags list.
			List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
			
			for (BDExame e : exames) {
				atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, e.getExame(), e.getMaterial(), int_codigo, dados, flags);
			}

			fireAtualizarTabela();
			
			Conexao.arquivaSQL();
			Conexao.fecharStatement(st, st2);
			
		}

	}

	
	private String getCodigoApoiado(String codRequisicao) {
		return codRequisicao;
	}


	/**
	 * For each result value, finds every known flag code in it and adds one "name = description"
	 * entry per code found. It then truncates the stored value at the earliest code position.
	 * dados is changed while its keySet is iterated, but only the values of existing keys are
	 * replaced.
	 */
	protected List<String> getFlags(Map<String, Object> dados) {
		List<String> flags = new ArrayList<String>();
		for (String key : dados.keySet()) {
			String valor = (String) dados.get(key);
			String nome = mapFlags.get(key);
			// Longer codes are matched first and blanked out, so "L" is not found inside "LEVEL1".
			List<String> codigos = new ArrayList<String>(flag.keySet());
			Collections.sort(codigos, (a, b) -> b.length() - a.length());
			String resto = valor;
			int corte = -1;
			for (String keyFlag : codigos) {
				int idx = resto.indexOf(keyFlag);
				if (idx >= 0) {
					// Codes are replaced by spaces of the same length, so positions in resto still
					// line up with valor. Example: "7,2LEVEL1" matches LEVEL1 at index 3 and
					// becomes "7,2      ". L then no longer matches, and "7,2" is stored.
					resto = resto.replace(keyFlag, keyFlag.replaceAll(".", " "));
					corte = (corte == -1) ? idx : Math.min(corte, idx);
					flags.add(nome + " = " + flag.get(keyFlag));
				}
			}
			// Values that contain no code are left unchanged.
			if (corte >= 0) {
				dados.put(key, valor.substring(0, corte));
			}
		}
		return flags;
	}


	/**
	 * The dados argument is not read; a new map is built and returned. Only field 18 and fields 29
	 * to 45 are read, and fields 19 to 28 are skipped.
	 */
	public Map<String, Object> trataPadrao(String[] lines, Map<String, Object> dados) throws Exception {
		
		dados = new HashMap<String, Object>();
		
		dados.put("leucocitos",	getValor(lines[18]));
		dados.put("hemacias", getValor(lines[29]));
		dados.put("hgb", getValor(lines[30]));
		dados.put("hct", getValor(lines[31]));
		dados.put("vcm", getValor(lines[32]));
		dados.put("hcm", getValor(lines[33]));
		dados.put("mchc", getValor(lines[34]));
		dados.put("rdw_cv", getValor(lines[35]));
		dados.put("plaquetas", getValor(lines[36]));
		dados.put("pct", getValor(lines[37]));
		dados.put("vpm", getValor(lines[38]));
		dados.put("pdw", getValor(lines[39]));
		
		dados.put("linfocitos_tipicos_percentual", getValor(lines[40])); 
		dados.put("monocitos_percentual", getValor(lines[41]));
		dados.put("granulocitos_percentual", getValor(lines[42])); 
		dados.put("linfocitos_tipicos_contagem", getValor(lines[43])); 
		dados.put("monocitos_contagem", getValor(lines[44])); 
		dados.put("granulocitos_contagem", getValor(lines[45])); 

		return dados;
	}


	/**
	 * Decimal points become commas before trimming, so " 12.5 " becomes "12,5".
	 */
	private String getValor(String valor) {
		valor = valor.replaceAll("\\.", ",").trim();
		return valor;
	}

	
	/**
	 * Efetua o parsing dos dados recebidos do equipamento
	 * 
	 * @param message
	 *            Recebida as informações do equipamento
	 * @return retorna o dado parseado
	 */
	@Override
	public String parse(String message) {
		// Returns an empty string on success and an error text otherwise. The error text differs
		// when anulaSQL itself throws.
		String msg[];
		String checksum = null;
		String codRequisicao = null;

		try {

			/* verifica o tamanho da mensagem recebida */
			int pos = message.length() - 1;

			// pos is the index of the last character, the end byte. A one-character message leaves
			// no body between the frame bytes.
			if (pos == 0) {
				fireExcecaoEncontrada(String.format("Erro ao receber bloco de dados: Tamanho do bloco incorreto (%s)!", message));
				return "Erro ao receber bloco de dados: Tamanho do bloco incorreto!";
			}

			/* separa a msg ignorando o caractere STX e o de final de mensagem */
			message = message.substring(1, pos);

			/* separa os campos da msg pelo caractere CR */
			msg = message.split(String.valueOf((char) 13));

			int i = 0;

			/* verifica o codigo da requisicao */
			int indexCr = message.indexOf(String.valueOf((char) 13));

			// indexCr is -1 when the body holds no CR, that is, a single field.
			if ((indexCr == -1) || (msg.length < 0)) {
				fireExcecaoEncontrada(String.format("Erro ao receber bloco de dados: Tamanho do bloco incorreto (%s)!",  message));
				return "Erro ao receber bloco de dados: Tamanho do bloco incorreto!";
			}

			// A block with fewer than 18 fields makes this index throw, and the catch below turns
			// that into an error reply.
			codRequisicao = msg[REQUISICAO].trim();

			if (!Funcoes.isNumeric(codRequisicao) && Funcoes.textoVazio(codRequisicao)) {
				fireExcecaoEncontrada(String.format("Erro ao receber bloco de dados: Tamanho do bloco incorreto (%s)!",  message));
				return "Erro ao receber bloco de dados: Tamanho do bloco incorreto!";
			}
			
			/* efetua o parse da mensagem recebida */
			parseRecord(codRequisicao, msg);

			return "";

		} catch (Exception ex) {
			// The failure may have happened partway through parseRecord's database work, so the
			// listener returns to idle and Conexao.anulaSQL is called.
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), String.format("AbstractABXInterfaceamento: parse messsage=\"%s\"", message));
			setIdle();
			try {
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),"AbstractABXInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
		}
	}

	
	
	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		// A receive timeout puts the listener back to idle.
		setIdle();
	}

	/**
	 * A leading line feed is dropped before the STX check. Frames that are empty or do not start
	 * with STX go to aguardarProximoFrame instead of the queue.
	 */
	@Override
	public void dataChanged() {

		try {

			// le a msg
			String message = getPortaCOM().removeInputString(getMsgEnd());
		
			if (message.startsWith("\n")) {
				message = message.substring(1, message.length());
			}

			
			if ( !message.isEmpty() && message.startsWith(getMsgStart())) {
				addListaRecebimento( message );
				return;
			}

			aguardarProximoFrame();

		} catch (Exception ex) {

			// The error display is posted to the Swing event thread through invokeLater. A failure
			// of anulaSQL in this path is ignored.
			Runnable run = new Runnable() {
				public void run() {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractABXInterfaceamento: evento de dados recebidos");
					fireMensagemEnviada("Erro ao receber dados do equipamento: "
							+ ex.getMessage(), 1, 5000);
				}
			};

			SwingUtilities.invokeLater(run);

			try {
				Conexao.anulaSQL();
			} catch (SQLException e) 	{
			}
		}

	}

	
	
	/**
	 * The message is queued before the restart, so a replacement thread receives it with the rest
	 * of the carried-over list.
	 */
	protected void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
		
		restartThreadRecebimento();
	}

	/**
	 * A thread that is still alive and not interrupted keeps consuming the queue until it finds it
	 * empty. A finished Thread, or one that already found the queue empty, cannot take more, so it
	 * is replaced and its pending messages are carried over.
	 */
	protected void restartThreadRecebimento() {
		if (!Funcoes.objectIsNull(threadRecebimento) && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) return;
		if (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {
			ArrayList<String> lista = threadRecebimento.getListaRecebimento();
			// The replacement is built with the single-argument constructor, not with the 5000
			// passed to the first one.
			threadRecebimento = new ThreadRecebimento(this);
			threadRecebimento.addListaRecebimentos(lista);
		}
		threadRecebimento.start();
	}
	
	
	@Override
	public void handShakeCharReceived(char c) {
		// nada!!!!
	}

	@Override
	public String getMsgEnd() {
		// ETX ends a frame, and dataChanged reads input up to it.
		return String.valueOf((char) 0x03);
	}

	@Override
	public String getMsgStart() {
		// A frame must start with STX to be queued.
		return String.valueOf((char) 0x02);
	}

	/**
	 * Passes TIME_RX to setRX and shows "Recebendo dados..." with a 10 000 ms argument.
	 */
	protected void aguardarProximoFrame() throws Exception {
		setRX(TIME_RX);
		fireMensagemEnviada("Recebendo dados...", 0, 10 * 1000);
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
		// envio de requisicao nao implementado
		return null;
	}

	
}
