/*
 * Exchanges ASTM records with the Humastar 200 through files. The export and import folders come
 * from the first configured equipment when the listener is built. enviarRequisicao saves the
 * request in inherited fields, expands the exams into distinct alternative codes, writes H, P, C,
 * one O per exam and L records into an .astm file, then updates the exam situations. parse reads
 * every .astm file in the import folder, passes each line to the RecordParser, deletes the file
 * and refreshes the table.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaFILE;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InterfaceListener extends InterfaceASTMListener {

	private ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
	private String DIRETORIO_EXPORTACAO = "";
	private String DIRETORIO_IMPORTACAO = "";
	private Timer timer;

	public InterfaceListener() {
		// The folders are read once, here, so later configuration changes are not seen by this
		// instance.
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		DIRETORIO_EXPORTACAO = c.getDiretorioExportacao();
		DIRETORIO_IMPORTACAO = c.getDiretorioImportacao();
		recordParser = new RecordParser(this);
		timer = new Timer(this);
	}

	private void extrairResultados(String arquivo) {
		// Each line goes to the record parser separately; if one line fails, it is reported and
		// the remaining lines are still processed.
		String[] linhas = arquivo.split("\n");
		for (String linha : linhas) {
			try {
				recordParser.recordFound(linha);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e
						.getStackTrace(),
						"AbstractASTMInterfaceamento: envio de requisição");
			}
		}
	}

	@Override
	public String parse(String message) {
		// The extension is matched without regard to case, so ".ASTM" and ".astm" both qualify.
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toUpperCase().endsWith(
						".astm".toUpperCase());
			}
		};
		File file = new File(DIRETORIO_IMPORTACAO);
		File[] files = file.listFiles(filter);
		// listFiles returns null when the folder is missing or unreadable. Nothing is imported
		// then, but the table is still refreshed.
		if (files != null) {
			for (File f : files) {
				try {
					extrairResultados(StringUtil.lerArquivoTexto(f));
					// Errors on single lines are caught inside extrairResultados, so a file with
					// bad lines is still deleted. A file that cannot be read stays in place and is
					// tried again on the next call.
					f.delete();
				} catch (Exception e) {
					fireMensagemEnviada(
							"Não foi possível importar o arquivo "
									+ f.getName(), 1, 10000);
				}
			}
		}
		fireAtualizarTabela();
		return null;
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo,
			String pac_exames, String acao, HashMap<String, String> mapaParametros) {
		// Enviando requisição
		try {
			// The inherited fields set here hold the unpadded codes that atualizarExames uses
			// after the file is written.
			tx_list.clear();
			rx_list.clear();
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			// With limit 0, trailing empty strings are dropped from the exam list.
			this.exames = pac_exames.split(" ", 0);
			this.ultima_acao = acao;

			Statement st = Conexao.getStatement();
			String short_name = StringUtil.removerAcentos(pac_nome);
			// The accents are removed first, then the name is cut to MAX_PATIENT_NAME_CHARS.
			if (short_name.length() > MAX_PATIENT_NAME_CHARS)
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			// The tube code joins the three codes, each padded to its configured digit count. For
			// example, "1", "123" and "1" with 2/6/2 become "0100012301".
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);
			ExameMaterial[] exa_lista;

			exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
			
			BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
			// The exams are expanded, swapped for their alternative codes and de-duplicated, so
			// each distinct code gets exactly one O record.
			exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
			
			ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			Conexao.fecharStatement(st);

			alternativos = ExamesUtil.removeDuplicados(alternativos);

			String nome = short_name;
			String sobrenome = null;
			String patient_id = req_codigo;
			String laboratory_pid = null;
			List<String> listaDados = new ArrayList<String>();
			// Records go in the order H, P, C, the O records numbered from 1, then L.
			listaDados.add(getHeader());
			listaDados.add(getPatient(codigo.toString(), pac_nome, fil_codigo, req_codigo));
			listaDados.add("C|1|||");
			Integer contador = 1;
			for (ExameMaterial exameMaterial : alternativos) {
				listaDados.add(getOrder(contador, exameMaterial));
				contador++;
			}
			listaDados.add("L||N");
			criarArquivo(listaDados, codigo.toString(), pac_exames);
			return "Enviando requisição de " + pac_nome;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"AbstractASTMInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex
						.getStackTrace(),
						"AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
			// On failure the pending SQL is discarded and the error text is returned instead of
			// null.
			return "Erro ao enviar exames: " + e.toString();
		}
	}

	private void criarArquivo(List<String> listaDados, String codigo,
			String exames) throws IOException {
		StringBuilder bui = new StringBuilder();
		for (String string : listaDados) {
			// Each record is written on its own line, ending with "\n".
			bui.append(string).append("\n");
		}
		// The file name is the tube code, then ddMMHHmm, then ".astm". Two requests for the same
		// tube within the same minute therefore get the same name.
		String arquivo = codigo + Funcoes.formataData("ddMMHHmm", new Date())
				+ ".astm";
		arquivo = DIRETORIO_EXPORTACAO + System.getProperty("file.separator")
				+ arquivo;
		// The configured port must be a PortaFILE, or the cast fails.
		PortaFILE p = (PortaFILE) getPortaCOM();
		p.createFile(arquivo);
		p.write(bui.toString());
		p.closeFile();
		// Exam situations are changed only after the file has been written and closed.
		atualizarExames();
	}

	private void atualizarExames() {
		try {
			Statement st = Conexao.getStatement();
			ExamesUtil.anexarCodigoMaterial(
					pac_exames.split(" ", 0), mco_codigo);
			String[] exms = pac_exames.split(" ", 0);
			for (String s : exms) {
				// A current situation below 2 becomes 1; otherwise it becomes 3. When curva is
				// set, each child exam in examesFilho gets the same value.
				int situacao = getExameSituacao(st, fil_codigo, int_codigo,
						req_codigo, s, mco_codigo, rec_codigo);
				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo,
						s, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
				if (curva && !examesFilho.isEmpty()) {
					for (String exame : examesFilho) {
						BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo,
								req_codigo, s, mco_codigo, exame, mco_codigo,
								rec_codigo, situacao < 2 ? 1 : 3);
					}
				}
			}
			Conexao.fecharStatement(st);
			Conexao.arquivaSQL();
			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para "
					+ pac_nome, 0, 10000);
			equipamento.atualizarTabela(0);
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n"
					+ ex.getMessage(), ex.getStackTrace());
		}
	}

	private String getOrder(Integer contador, ExameMaterial exameMaterial) {
		StringBuilder buf = new StringBuilder();
		// For example, contador 2 with exam string "GLI" gives
		// "O|2|||GLI|False||||||||||Serum|||||||||||||||".
		buf.append("O|");
		buf.append(contador).append("|||");
		buf.append(exameMaterial.getString());
		buf.append("|False").append("||||||||||Serum|||||||||||||||");
		return buf.toString();
	}

	private String getPatient(String codigo, String pac_nome, String fil_codigo, String req_codigo)
			throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("P|1||").append(codigo).append("||BIOQUIMICA|");
		buf.append(pac_nome.trim()).append("|");
		String[] dadosPaciente = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
		// The third element from getIdadeNacimentoPaciente is formatted as yyyyMMdd.
		buf.append(Funcoes.formataData("yyyyMMdd", dadosPaciente[2])).append("|HUMAN|");
		buf.append("|||||||||||||");
		return buf.toString();
	}

	private String getHeader() {
		StringBuilder bui = new StringBuilder();
		// "\\^&" in Java is the text \^&, which declares the ASTM repeat, component and escape
		// delimiters that follow the field separator '|'.
		bui.append("H|\\^&");
		bui.append("|||");
		bui.append("EVTEVEX-2|");
		bui.append("||||Host||P||");
		bui.append(ASTMStandard.getCurrentMoment());
		bui.append("");
		return bui.toString();
	}

	@Override
	public String getErroTraduzido(String erro) {
		return null;
	}

	public void recarregaAbaPendentes() {
		// Reloads the exams shown in the pending tab.
		getAba(ABA_PENDENTES).reloadExames();
	}
}
