/*
 * Imports results that the instrument exports as UTF-16LE text files, and marks requisitions as
 * sent by updating their rack and tube state. The constructor copies the directories and settings
 * of the first configured equipment, then loads from the database a map from each alternative exam
 * code to its comma-joined recipient codes. parse splits a file into one Registro per sample,
 * holding header fields and a map of result lines. parseArquivo then decodes each sample name into
 * branch and requisition, resolves every alternative code to tube, interface code and LIS exam,
 * and writes the header data and the result. buscarResultados feeds a user-chosen file to parse,
 * and enviarRequisicao with action "R" routes there too.
 */
package evtevex.laboratorio.interfaceamento.interfaces.icap6000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

public class InterfaceListener extends InterfaceArquivoListener {
	/**
	 * Key under which parse stores each sample's result map in its Registro; parseArquivo reads it
	 * back with the same key.
	 */
	private static final String RESULTADOS = "RESULTADOS";
	private static final String AVG = "Avg";
	/**
	 * Lines starting with this text are the column heading of the results block and are skipped by
	 * parse.
	 */
	private static final String ELEM = "Elem";
	/**
	 * Section markers in the file: SAMPLE_HEADER starts a new record, RESULTS switches to
	 * semicolon result lines, and INTERNAL_STANDARDS closes the current record.
	 */
	private static final String RESULTS = "[Results]";
	private static final String INTERNAL_STANDARDS = "[Internal Standards]";
	private static final String SAMPLE_HEADER = "[Sample Header]";

	private InterfaceConfiguracao configuracao;
	private String DIRETORIO_EXPORTACAO = "";
	private String DIRETORIO_IMPORTACAO = "";
	private List<String> examesFilho = new ArrayList<String>();
	/**
	 * Filled by buscaRecipientes: the key is emi_alternativo and the value is the distinct
	 * rec_codigo list joined by commas, e.g. "12,15".
	 */
	private Map<String, String> alternativosRecipientes = new HashMap<String, String>();
	private ArrayList<RequisicaoParaEnviar> requisicoesParaEnviar = new ArrayList<RequisicaoParaEnviar>();

	public InterfaceListener() {
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		configuracao = new InterfaceConfiguracao();
		configuracao.setDiretorioExportacao(c.getDiretorioExportacao());
		configuracao.setDiretorioImportacao(c.getDiretorioImportacao());
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
		DIRETORIO_EXPORTACAO = c.getDiretorioExportacao();
		DIRETORIO_IMPORTACAO = c.getDiretorioImportacao();
		// buscaRecipientes fills this same field and returns it, so the assignment keeps the map
		// it already populated.
		alternativosRecipientes = this.buscaRecipientes();
	}

	private Map<String, String> buscaRecipientes() {
		// After both loops this holds the equipment code of the last EquipamentoFilial across all
		// configurations, or "0" when there is none.
		String int_codigo = "0";
		for (ConfiguracaoSerial c : Variaveis.equipamentos) {
			for (EquipamentoFilial e : c.getEquipamentos()) {
				int_codigo = e.getEquipamento().toString();
			}
		}

		StringBuilder bui = new StringBuilder();
		// Grouping by emi_alternativo with array_agg(distinct) yields one row per alternative
		// code, with all its recipients joined by commas.
		bui.append("select emi_alternativo, array_to_string(array_agg(distinct rec_codigo), ',') as rec_codigo  ");
		bui.append("  from examematinterface a ");
		bui.append("  left join recipcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and "
				+ " a.mco_codigo = b.mco_codigo ");
		bui.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
		bui.append(" and a.int_codigo = ").append(int_codigo);
		bui.append(" and emi_alternativo is not null and emi_alternativo <> '' ");
		bui.append(" group by emi_alternativo ");
		Statement st = Conexao.getStatement();
		ResultSet rs;
		try {
			rs = st.executeQuery(bui.toString());
			while (rs.next()) {
				// Rows whose alternative code is blank after trimming are skipped; the map key
				// itself is stored untrimmed.
				if (!Funcoes.textoVazio(rs.getString("emi_alternativo").trim())) {
					alternativosRecipientes.put(rs.getString("emi_alternativo"), rs.getString("rec_codigo"));
				}
			}
			st.close();
		} catch (SQLException e) {
			// On failure the map keeps whatever rows were added before the error.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
		return alternativosRecipientes;
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo, String exames, String acao) {
		try {

			// Action "R" sends nothing; it opens the manual result import and returns an empty
			// string.
			if (acao.equals("R")) {

				this.buscarResultados(null, null);
				return "";
			}

			Statement st = Conexao.getStatement();

			// The incoming rackposition is replaced by the branch zero-padded to
			// getDigitosTuboFilial, followed by the requisition padded to
			// getDigitosTuboRequisicao. With 2 and 6 digits, branch 1 and requisition 345 give
			// "01000345", the same layout parseArquivo cuts out of SampleName.
			rackposition = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			rackposition += Funcoes.preencheZero(Long.parseLong(req_codigo),
					ParametrosGerais.getDigitosTuboRequisicao());

			// Records status 1 for the tube together with the composed position.
			this.atualizarSituacaoRackTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, 1,
					rackposition);
			Conexao.fecharStatement(st);

			Conexao.arquivaSQL();

			fireAtualizarTabela(0);
			fireAtualizarTabela(1);

			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
			return "Enviando requisição de " + pac_nome;

		} catch (Exception ex) {
			// Any failure, including a NumberFormatException from a non-numeric req_codigo, is
			// reported, and an empty string is returned.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
			return "";
		}
	}

	@Override
	public String parse(String message) {
		// The argument is a file path, not instrument data; this method returns null on every
		// path.
		File file = new File(message);
		if (!file.exists()) {
			fireExcecaoEncontrada("Arquivo não localizado: " + message);
			return null;
		}

		try {

			// Lê o arquivo passado por parâmetro
			String arquivo = StringUtil.lerArquivoTexto(message, "UTF-16LE");
			ArrayList<Registro> listaDados = new ArrayList<Registro>();

			// Percorre as linhas do arquivo verificando cada campo do registro
			StringTokenizer token = new StringTokenizer(arquivo, "\n");
			Registro reg = null;
			int posAlternativo = -1;
			int posResultado = -1;
			String alternativo = null;
			String resultado = null;
			boolean isResultado = false;
			HashMap<String, String> mapResultado = new HashMap<String, String>();
			while (token.hasMoreElements()) {
				String atributos = token.nextToken();

				// retira caracteres de controle, como retorno de carro
				atributos = StringUtil.limpaString(atributos, new String[] { "\r" }).trim();

				// Blank lines and the "Elem" heading line carry no data.
				if (Funcoes.textoVazio(atributos) || atributos.indexOf(ELEM) == 0) {
					continue;
				}

				if (atributos.contains(RESULTS)) {
					isResultado = true;
					continue;
				}

				// A record is only added when this marker follows a header: the result map is
				// attached and a clone is stored. A sample without this marker never reaches
				// listaDados.
				if (reg != null && atributos.contains(INTERNAL_STANDARDS)) {
					reg.setValor(RESULTADOS, mapResultado);
					if (reg != null) {
						listaDados.add(reg.clone());

					}
					isResultado = false;
					continue;
				}

				// Each header resets the result map and the results flag and starts a fresh
				// Registro.
				if (atributos.contains(SAMPLE_HEADER)) {
					mapResultado = new HashMap<String, String>();
					isResultado = false;
					posAlternativo = -1;
					posResultado = -1;
					reg = new Registro();
					continue;
				}
				// Every line is split both ways. Header lines are "key=value", and result lines
				// are semicolon columns.
				String[] campos = atributos.split("=");
				String[] linhaResultado = atributos.split(";");
				if (isResultado) {
					// Column 0 is the alternative exam code and column 3 the value. A result line
					// with fewer than four columns throws, which aborts the whole file before
					// parseArquivo runs.
					mapResultado.put(linhaResultado[0], linhaResultado[3]);
				}

				String campo = campos[0];
				String valor = null;

				// Only the text between the first and second "=" is kept, so "Comment=a=b" stores
				// "a"; empty values are not stored.
				if (!isResultado && campos.length > 1) {
					valor = (atributos.split("=")[1]);
					valor = StringUtil.limpaString(valor, new String[] { "\r", "\n" }).trim();
					if (Funcoes.textoVazio(valor)) {
						continue;
					}
					reg.setValor(campo, valor);
				}
			}

			// Records are processed only after the whole file has parsed; database errors thrown
			// here fall into the generic catch below.
			parseArquivo(listaDados);

		} catch (IOException e) {
			fireExcecaoEncontrada("Não foi possível ler o arquivo.\nFormato inválido.");

		} catch (Exception e) {
			fireExcecaoEncontrada("Não foi possível ler o arquivo.");
		}

		return null;
	}

	/**
	 * Grava no registro o valor da coluna indicada de uma linha de resultado
	 * 
	 * @param reg         Objeto do tipo Registro com os dados do exame
	 * @param pos         posição da coluna na linha
	 * @param isResultado indica se a linha pertence ao bloco de resultados
	 * @param atributos   linha separada por ";"
	 * @param campo       nome do campo a ser gravado
	 * @return -1 quando o valor foi gravado, senão a própria posição
	 */
	private int preencheValor(Registro reg, int pos, boolean isResultado, String atributos, String campo) {
		if (isResultado && pos > -1) {
			String valor = atributos.split(";")[pos];
			reg.setValor(campo, valor);

			return -1;
		}

		return pos;
	}

	private boolean parseArquivo(ArrayList<Registro> listaDados) throws Exception {
		int contaLinha = 0;
		// SampleName must be numeric and at least this long. With 2 and 6 digits, "01000345" gives
		// filial "01" and requisicao "000345"; any extra trailing digits are ignored.
		int tamTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		String requisicao = "";
		String filial = "";
		String tubo = "";
		String resultadoExame = "";
		Map<String, Object> dadosExame = new HashMap<String, Object>();
		for (Registro reg : listaDados) {
			String tmp = reg.getString("SampleName");
			if (Funcoes.textoVazio(reg.getString("SampleName")) || !Funcoes.isNumeric(tmp)) {
				this.fireExcecaoEncontrada("Código do tubo inválido: " + tmp);
				continue;
			}

			if (tmp.length() < tamTubo) {
				this.fireExcecaoEncontrada("Tubo fora do padrão configurado: " + tmp);
				continue;
			}

			filial = tmp.substring(0, ParametrosGerais.getDigitosTuboFilial());
			requisicao = tmp.substring(ParametrosGerais.getDigitosTuboFilial(),
					ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());

			HashMap<String, String> mapResultado = (HashMap<String, String>) reg.getValor(RESULTADOS);
			for (String alternativo : mapResultado.keySet()) {
				resultadoExame = mapResultado.get(alternativo);

				// Alternative codes that are not mapped, or whose recipient list is empty, are
				// reported and skipped.
				if (!alternativosRecipientes.containsKey(alternativo)
						|| Funcoes.textoVazio(alternativosRecipientes.get(alternativo))) {
					fireExcecaoEncontrada(
							String.format("Exame do equipamento com alternativo %s não configurado.", alternativo));
					continue;
				}

				if (!Funcoes.textoVazio(alternativo)) {
					tubo = alternativosRecipientes.get(alternativo);
					String int_codigo = null;
					// With several recipients, each is tried in order until getIntCodigo returns
					// an interface code; tubo keeps the last padded code tried.
					if (tubo.contains(",")) {
						String tubos[] = tubo.split(",");
						for (String rec : tubos) {
							tubo = Funcoes.preencheZero(rec, ParametrosGerais.getDigitosTuboTubo());
							int_codigo = getIntCodigo(filial, requisicao, rec, alternativo);
							if (int_codigo != null) {
								break;
							}
						}
					} else {
						tubo = Funcoes.preencheZero(alternativosRecipientes.get(alternativo),
								ParametrosGerais.getDigitosTuboTubo());
						int_codigo = getIntCodigo(filial, requisicao, tubo, alternativo);
					}

					if (int_codigo == null) {
						fireExcecaoEncontrada("Interfaceamento do exame " + alternativo
								+ " não encontrado para requisição " + filial + " " + requisicao + " " + tubo);
						continue;
					}

					// dadosExame is reused across samples, and its keys are overwritten with the
					// current sample's header values.
					dadosExame = this.resultadosSampleHeader(reg, dadosExame);

					// The recipient list is read again because tubo was overwritten by the first
					// loop; this search looks up the LIS exam using the resolved int_codigo.
					tubo = alternativosRecipientes.get(alternativo);
					ExameMaterial exame = null;
					if (tubo.contains(",")) {
						String tubos[] = tubo.split(",");
						for (String rec : tubos) {
							tubo = Funcoes.preencheZero(rec, ParametrosGerais.getDigitosTuboTubo());
							exame = getReqExameLIS(filial, int_codigo, requisicao, tubo, alternativo);
							if (exame != null) {
								break;
							}
						}
					} else {
						exame = getReqExameLIS(filial, int_codigo, requisicao, tubo, alternativo);
					}

					if (exame == null) {
						this.fireExcecaoEncontrada("Código LIS do exame " + alternativo
								+ " não encontrado para requisição " + filial + " " + requisicao + " " + tubo);
						continue;
					}

					// The header data is written first, then the result, with its decimal point
					// turned into a comma.
					this.atualizarDadosExame(st, st2, filial, requisicao, tubo, exame.getNomeExame(),
							exame.getCodigoMaterial().toString(), int_codigo, dadosExame, null);

					this.atualizarResultadoExame(st, st2, filial, requisicao, tubo, exame.getNomeExame(),
							exame.getCodigoMaterial(), int_codigo, this.arrumaValor(resultadoExame));
				}
			}
		}
		// An exception thrown earlier leaves before this close runs; the method otherwise always
		// returns true.
		Conexao.fecharStatement(st, st2);

		return true;
	}

	/**
	 * Copies eleven named header fields from the record into the shared map, replacing the
	 * previous sample's values.
	 */
	private Map<String, Object> resultadosSampleHeader(Registro reg, Map<String, Object> dadosExame) {
		String method = reg.getString("Method");
		dadosExame.put("Method", method);

		String user = reg.getString("Username");
		dadosExame.put("Username", user);

		String comment = reg.getString("Comment");
		dadosExame.put("Comment", comment);

		String id1 = reg.getString("Custom ID1");
		dadosExame.put("Custom ID1", id1);

		String id2 = reg.getString("Custom ID2");
		dadosExame.put("Custom ID2", id2);

		String id3 = reg.getString("Custom ID3");
		dadosExame.put("Custom ID3", id3);

		String run = reg.getString("Run Time");
		dadosExame.put("Run Time", run);

		String sample = reg.getString("Sample Type");
		dadosExame.put("Sample Type", sample);

		String mode = reg.getString("Mode");
		dadosExame.put("Mode", mode);

		String corr = reg.getString("CorrFactor");
		dadosExame.put("CorrFactor", corr);

		String repeats = reg.getString("Repeats");
		dadosExame.put("Repeats", repeats);

		return dadosExame;
	}

	private String arrumaValor(String valor) {
		// replaceAll takes a regex, hence the escaped dot; every dot is replaced, so "12.5"
		// becomes "12,5".
		return valor.replaceAll("\\.", ",");
	}

	@Override
	public void buscarResultados(Date inicio, Date termino) {
		try {

			JFileChooser chooser = ComponenteFactory.novoJFileChooser("Arquivo para importação", DIRETORIO_IMPORTACAO);
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Resultado do ICP 600", "txt"));
			if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
				parse(chooser.getSelectedFile().getPath());
			}

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}
}
