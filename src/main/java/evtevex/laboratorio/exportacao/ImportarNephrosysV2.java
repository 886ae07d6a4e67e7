/*
 * Imports fixed-width Nephrosys text files into the local requisition tables, creating one
 * requisition per record number found in the file. The path runs actionPerformed, then
 * importaArquivo, then processaArquivo; that method validates and tokenizes the text, and
 * processaLinhas calls insereRequisicao once per record number. insereRequisicao reuses or inserts
 * the patient and then calls insereExamesRequisicao, which maps each Nephrosys exam code to a
 * local exam through getExameMatColeta. All records share one Statement, and the batch ends with
 * Conexao.arquivaSQL when no error was collected and Conexao.anulaSQL otherwise. The four
 * configuration fields must be filled, through configurar or the stored user parameter, before any
 * import starts.
 */
package evtevex.laboratorio.exportacao;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class ImportarNephrosysV2 extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

	/**
	 * Every data line must have exactly this many characters after trim. validaArquivo rejects the
	 * whole file if any non-blank line differs, and tokenizaArquivo skips lines of any other
	 * length.
	 */
	private final int TAMANHO_LINHA = 102;
	
	/**
	 * Each button registers this form as its listener, and actionPerformed dispatches on the event
	 * source.
	 */
	private JButton buttonImportar = ComponenteFactory.novoJButton("Importar", 'I', this);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	private JButton buttonConfigurar = ComponenteFactory.novoJButton("Configurar", 'C', this);
	
	private JPanel panelBotoesDireita = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{buttonImportar, buttonFechar});

	private JPanel panelBotoesEsquerda = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, buttonConfigurar);

	private JTextArea textInformacoes = new JTextArea();
	
	private JScrollPane scrollInformacoes = new JScrollPane(textInformacoes);
	
	/**
	 * Configuration shared by every record of an import. Each field stays null until
	 * carregarParametros or configurar sets it. codigoConvenio is appended unquoted and later
	 * parsed with Integer.parseInt, so it must hold digits. crmMedico is also appended unquoted.
	 */
	private String codigoConvenio = null;
	private String conselhoMedico = null;
	private String ufMedico = null;
	private String crmMedico = null;
	
	/**
	 * Set by the thread listener callbacks. While true, controlaCampos disables Importar and
	 * Fechar.
	 */
	private boolean isExecutando = false;
	
	private RequisicaoService requisicaoService = new RequisicaoService();
	
	/**
	 * User-parameter key under which gravarParametros stores the XML and carregarParametros reads
	 * it back.
	 */
	private static final String CONFIGURACAO = "ImportarNephrosysV2.configuracao";
	
	/**
	 * Exam codes checked against each file line. A record counts as a hemogram only when the
	 * number of matching lines equals this array's length of 23. Duplicates are counted, so the
	 * check is a count and not a set comparison.
	 */
	private static final int[] EXAMES_HEMOGRAMA = new int[]{9, 11, 10, 530, 531, 532, 533, 550, 12, 102, 103, 104, 105, 106, 109, 108, 107, 101, 121, 122, 110, 120, 15};
	
	/**
	 * Builds the screen first and then loads any stored configuration, so the fields exist before
	 * an import can be triggered.
	 */
	public ImportarNephrosysV2() {
		super();
		montaTela();
		carregarParametros();
	}

	private void montaTela() {
		setLayout(new BorderLayout());
		
		Funcoes.criaBarraDescricao(this, "Importação NephrosysV2", "Importação de Requisição de Exames do Nephrosys", "integracao/importar_result_nephrosys.jpg");
		
		JPanel panelInformacoes = new JPanel(new BorderLayout());
		panelInformacoes.setBorder(new TitledBorder("Informações"));
		
		JPanel panelBotoes = new JPanel(new BorderLayout());
		
		add(panelInformacoes, BorderLayout.CENTER);
		add(panelBotoes, BorderLayout.SOUTH);
		
		panelInformacoes.add(scrollInformacoes);
		
		panelBotoes.add(panelBotoesDireita, BorderLayout.EAST);
		panelBotoes.add(panelBotoesEsquerda, BorderLayout.WEST);
		
		// A monospaced font keeps the ASCII tables written by imprimeRequisicoesImportadas and
		// imprimeErros aligned.
		textInformacoes.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		textInformacoes.setEditable(false);
	}

	/**
	 * Refuses to open the chooser until all four configuration values are present. Any exception
	 * from reading or processing the file is shown through ErrorLogger and not rethrown.
	 */
	protected void importaArquivo() {
		try {
			if (!validaConfiguracoes()) {
				Funcoes.mensagem(this, "As configurações devem ser feitas antes de importar.", Funcoes.MENSAGEM_AVISO);
				return;
			}

			JFileChooser chooser = ComponenteFactory.novoJFileChooser();

			// Removing the accept-all filter leaves the .txt filter as the only choice in the
			// dialog.
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo TXT do Nephrosys (*.txt)", "txt"));

			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File file = new File(chooser.getSelectedFile().getPath());

				textInformacoes.setText("Importando exames...");

				processaArquivo(file);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Returns false at the first of the four configuration values that Funcoes.textoVazio reports
	 * empty. It returns true only when all four are filled.
	 */
	private boolean validaConfiguracoes() {
		if (Funcoes.textoVazio(codigoConvenio)) {
			return false;
		} else if (Funcoes.textoVazio(conselhoMedico)) {
			return false;
		} else if (Funcoes.textoVazio(crmMedico)) {
			return false;
		} else if (Funcoes.textoVazio(ufMedico)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns a fixed access-module code parsed from a string literal.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0910001700");
	}

	/**
	 * The finally block always writes bufInformacoes to the text area and hides the splash. On the
	 * early "layout incorreto" return the buffer is still empty, so the text area is cleared.
	 */
	private void processaArquivo(File arquivo) throws Exception {
		if (arquivo == null) {
			return;
		}

		StringBuilder bufInformacoes = new StringBuilder();
		
		SplashMensagem splash = SplashMensagem.getInstancia(this);

		try {
			splash.mostrar("Importando arquivo. Aguarde...");
			
			// The first read uses StringUtil's default decoding, and a second read as UTF-8
			// happens only if the layout check fails. Length is counted in characters, so decoding
			// multibyte accents in the wrong charset can push a line past 102 characters.
			String conteudoArquivo = StringUtil.lerArquivoTexto(arquivo);

			if (!validaArquivo(conteudoArquivo.toString())) {
				conteudoArquivo = StringUtil.lerArquivoTexto(arquivo, "utf-8");
				
				if (!validaArquivo(conteudoArquivo.toString())) {
					splash.apagar();
					Funcoes.mensagem(this, "Layout incorreto de arquivo Nephrosys.", Funcoes.MENSAGEM_AVISO);
					return;
				}
			}

			ArrayList<Exception> erros = new ArrayList<Exception>();
			
			// This stays null when tokenization throws. processaLinhas then adds "Arquivo sem
			// conteúdo." as well, so a bad record number shows two problems in the table.
			LinkedHashMap<String, ArrayList<ObjetoDados>> arquivoTokenizado = null;
			
			try {
				arquivoTokenizado = tokenizaArquivo(conteudoArquivo.toString());
			} catch (Exception e) {
				erros.add(e);
			}
			
			// Drops the file text before the database work, because only the tokenized map is
			// needed from here on.
			conteudoArquivo = null;
			System.gc();
			
			// One Statement is shared by every query and insert of the batch. The later undo or
			// keep of the work applies to all records together.
			Statement st = Conexao.getStatement();

			try {
				// processaLinhas keeps going after a failing record and collects its exception.
				// That lets the table list every problem, but any single error causes the whole
				// batch to be discarded.
				ArrayList<String> listaRequisicoesInseridas = processaLinhas(st, arquivoTokenizado, erros);

				bufInformacoes.append("Importação finalizada.");
				
				if (erros != null && erros.size() > 0) {
					// This exception has no message and is never added to erros. It only moves
					// control to the catch block, where the collected errors are printed after the
					// "Importação finalizada." already in the buffer.
					throw new Exception();
				}

				// Reached only when no error was collected. The requisition table is printed only
				// after this call returns normally.
				Conexao.arquivaSQL();
				
				imprimeRequisicoesImportadas(listaRequisicoesInseridas, bufInformacoes);
			} catch (Exception e) {
				// A failure in anulaSQL is ignored so that the problem table is still written.
				try {
					Conexao.anulaSQL();
				} catch (Exception e1) {
				}
				imprimeErros(erros, bufInformacoes);
			}
		} finally {
			textInformacoes.setText(bufInformacoes.toString());
			splash.apagar();
		}
	}

	/**
	 * Returns silently when the list is null, which happens when processaLinhas found no content.
	 * Each entry is padded to 88 characters between pipe characters so rows line up in the
	 * monospaced area.
	 */
	private void imprimeRequisicoesImportadas(ArrayList<String> listaRequisicoesInseridas, StringBuilder buf) {
		if (listaRequisicoesInseridas == null) {
			return;
		}

		buf.append("\n\nIMPORTAÇÃO FINALIZADA COM SUCESSO.\n\n");
		buf.append("+-----------------------------------------+----------------------------------------------+\n");
		buf.append("|                               REQUISIÇÕES INSERIDAS                                    |\n");
		buf.append("+-----------------------------------------+----------------------------------------------+");

		for (String req : listaRequisicoesInseridas) {
			buf.append("\n|" + StringUtil.formatarColuna(req, 88, 'e') + "|");
		}

		buf.append("\n+-----------------------------------------+----------------------------------------------+");
	}

	private void imprimeErros(ArrayList<Exception> erros, StringBuilder buf) {
		if (erros == null) {
			return;
		}

		buf.append("\n\nFORAM DETECTADOS PROBLEMAS AO IMPORTAR.\n\n");
		buf.append("+-----------------------------------------+----------------------------------------------+\n");
		buf.append("|                                      PROBLEMAS                                         |\n");
		buf.append("+-----------------------------------------+----------------------------------------------+");

		for (Exception erro : erros) {
			// A null or empty exception message is printed as the text "NullPointerException",
			// whatever the real exception type is.
			buf.append("\n|" + StringUtil.formatarColuna(Funcoes.textoVazio(erro.getMessage()) ? "NullPointerException" : erro.getMessage(), 88, 'c') + "|");
		}

		buf.append("\n+-----------------------------------------+----------------------------------------------+");
	}
	
	/**
	 * Iterates the LinkedHashMap keys in the order each record number first appeared in the file.
	 * Each record has its own try block. A line such as "Prontuário: 0000001234 - Cód. Req.: 57,
	 * Pac.: " followed by the name from the record's first line is added only after the insert
	 * succeeds.
	 */
	private ArrayList<String> processaLinhas(Statement st, LinkedHashMap<String, ArrayList<ObjetoDados>> conteudo, ArrayList<Exception> erros) throws Exception {
		if (conteudo == null) {
			erros.add(new Exception("Arquivo sem conteúdo."));
			return null;
		}
		
		ArrayList<String> listaRequisicoesInseridas = new ArrayList<String>();
		
		for (String prontuario : conteudo.keySet()) {
			try {
				ArrayList<ObjetoDados> dados = conteudo.get(prontuario);
				
				Integer codigoRequisicao = insereRequisicao(st, prontuario, dados);
				
				listaRequisicoesInseridas.add("Prontuário: " + prontuario + " - Cód. Req.: " + codigoRequisicao + ", Pac.: " + dados.get(0).getNomePaciente() + ".");
			} catch (Exception e) {
				if (erros != null) {
					erros.add(e);
				}
			}
		}

		return listaRequisicoesInseridas;
	}
	
	/**
	 * Patient data comes from the first line of the record's group. The requisition code is taken
	 * from the sequence before the insert, so a failed insert still consumes that value. Age is
	 * computed from the yyyy-MM-dd birth date against the same Date that stamps the requisition.
	 */
	private Integer insereRequisicao(Statement st, String prontuario, ArrayList<ObjetoDados> exames) throws Exception {
		ObjetoDados dados = exames.get(0);
		Date dataAux = new Date();
		Integer codigoRequisicao = getSequencialRequisicao(st);
		TipoIdade idade = new TipoIdade(dados.getDataNascimento(), dataAux, "yyyy-MM-dd");
		Integer codigoPaciente = inserePaciente(st, dados, idade, dataAux);
		
		LinkedHashMap<String, Object> chaves = new LinkedHashMap<String, Object>();

		chaves.put("fil_codigo", Variaveis.filialPadrao);
		chaves.put("con_codigo", codigoConvenio);
		
		// Loads the agreement for filialPadrao and codigoConvenio. It supplies the collection and
		// destination codes and the minimum, material percentage and tax values used below.
		ConvenioBean convenioBean = (ConvenioBean) new ConvenioService().getBean(chaves);
		
		StringBuilder buf = new StringBuilder();
		
		buf.append(" insert into requisicao ");
		buf.append("       (fil_codigo ");
		buf.append("       ,req_codigo ");
		buf.append("       ,req_prontuario ");
		buf.append("       ,con_codigo ");
		buf.append("       ,med_crm ");
		buf.append("       ,med_conselho ");
		buf.append("       ,med_uf ");
		buf.append("       ,pac_codigo ");
		buf.append("       ,req_urgente ");
		buf.append("       ,req_avisarpaciente ");
		buf.append("       ,req_imprimirseparado ");
		buf.append("       ,req_totpago ");
		buf.append("       ,req_total ");
		buf.append("       ,req_vlrexames ");
		buf.append("       ,req_vlrmateriais ");
		buf.append("       ,req_data ");
		buf.append("       ,req_hora ");
		buf.append("       ,req_gestante ");
		buf.append("       ,req_neonato ");
		buf.append("       ,req_idade ");
		buf.append("       ,req_anomes ");
		buf.append("       ,req_quarto ");
		buf.append("       ,req_leito ");
		buf.append("       ,req_desconto ");
		buf.append("       ,req_vlrdesconto ");
		buf.append("       ,req_acrescimo ");
		buf.append("       ,req_vlracrescimo ");
		buf.append("       ,req_telacoleta ");
		buf.append("       ,est_codigo ");
		buf.append("       ,usr_codigo ");
		buf.append("       ,req_datarequisicao ");
		buf.append("       ,usr_codabertura ");
		buf.append("       ,req_validadeguia ");
		buf.append("       ,req_deveguia ");
		buf.append("       ,req_guia ");
		buf.append("       ,req_excluida ");
		buf.append("       ,req_dtfatura ");
		buf.append("       ,req_horafatura ");
		buf.append("       ,col_codigo ");
		buf.append("       ,des_codigo ");
		buf.append("       ,req_senhaweb ");
		buf.append("       ,req_codigoapoiado ");
		buf.append("       ,req_valorminimo ");
		buf.append("       ,req_percentualmaterialbalcao ");
		buf.append("       ,req_totaltaxa ");
		buf.append(" ) ");
		buf.append(" values (");
		buf.append(Variaveis.filialPadrao);
		buf.append("," + codigoRequisicao);
		// Both req_prontuario and req_codigoapoiado get the ten-character record number as quoted
		// text, so leading zeros are kept.
		buf.append("," + getTextoSql(prontuario, false));					//req_prontuario
		buf.append("," + codigoConvenio);									//con_codigo
		buf.append("," + crmMedico);										//med_crm
		buf.append("," + getTextoSql(conselhoMedico, false));				//med_conselho
		buf.append("," + getTextoSql(ufMedico, false));						//med_uf
		buf.append("," + codigoPaciente);									//pac_codigo
		buf.append(",false ");												//req_urgente						
		buf.append(",false ");												//req_avisarpaciente						
		buf.append(",false ");												//req_imprimirseparado						
		buf.append(",0 ");													//req_totpago
		buf.append(",0 ");													//req_total
		buf.append(",0 ");													//req_vlrexames
		buf.append(",0 ");													//req_vlrmateriais
		// The date comes from the client's Date, while req_hora and req_horafatura take the
		// database's LOCALTIMESTAMP truncated to the minute.
		buf.append("," + getTextoSql(Funcoes.formataData("yyyy-MM-dd", dataAux), false));				//req_data
		buf.append(",date_trunc('minute', cast(LOCALTIMESTAMP as time)) ");		//req_hora
		buf.append(",false ");												//req_gestante
		buf.append(",false ");												//req_neonato
		// A null age quantity is written as 0 here. inserePaciente instead writes it as SQL null.
		buf.append(",").append(idade.getQuantidade() == null ? "0" : idade.getQuantidade());		//req_idade
		buf.append(",").append(getTextoSql(idade.getTipoIdade()));							//req_anomes
		buf.append(",null ");												//req_quarto
		buf.append(",null ");												//req_leito
		buf.append(",0 ");													//req_desconto
		buf.append(",0 ");													//req_vlrdesconto
		buf.append(",0 ");													//req_acrescimo
		buf.append(",0 ");													//req_vlracrescimo
		buf.append(",false ");												//req_telacoleta
		buf.append(","+Variaveis.codigoEstacao);									//est_codigo
		buf.append(","+getTextoSql(Variaveis.login, false));						//usr_codigo
		buf.append(",LOCALTIMESTAMP ");										//req_datarequisicao
		buf.append(",").append(getTextoSql(Variaveis.login, false));				//usr_codabertura
		buf.append(",null ");												//req_validadeguia
		buf.append(",false ");												//req_deveguia
		buf.append(",null ");												//req_guia
		buf.append(",false ");												//req_excluida
		buf.append(",").append(getTextoSql(Funcoes.formataData("yyyy-MM-dd", dataAux), false));				//req_dtfatura
		buf.append(",date_trunc('minute', cast(LOCALTIMESTAMP as time)) ");		//req_horafatura
		// Calling getCodigo requires the agreement's collection and destination to be set. An
		// exception here fails only this record and is collected as its error.
		buf.append(",").append(getTextoSql(convenioBean.getColeta().getCodigo(), false));			//col_codigo
		buf.append(",").append(getTextoSql(convenioBean.getDestino().getCodigo(), false));			//des_codigo
		buf.append(",").append(getTextoSql(Funcoes.gerarSenhaWeb(), false));		//req_senhaweb
		buf.append(",").append(getTextoSql(prontuario, false));					//req_codigoapoiado
		// getValorSql turns an empty value into 0. Calling toString first requires each of these
		// three bean values to be non-null.
		buf.append(",").append(getValorSql(convenioBean.getMinimoRequisicao().toString()));			//req_valorminimo
		buf.append(",").append(getValorSql(convenioBean.getPercentualPagamentoMaterial().toString()));	//req_percentualmaterialbalcao
		buf.append(",").append(getValorSql(convenioBean.getValorTotalTaxa().toString()));					//req_totaltaxa
		buf.append(" ) ");
		
		int qtde = Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
		
		// Exams are inserted and the requisition is exported to the web only when the insert
		// reports at least one row. Otherwise the record fails with its own message.
		if (qtde > 0) {
			insereExamesRequisicao(st, codigoRequisicao, dataAux, idade, exames);
			Util.exportaWebRequisicao(Variaveis.filialPadrao, codigoRequisicao.toString(), true);
			return codigoRequisicao;
		} else {
			throw new Exception("A requisição não foi inserida.");
		}
	}
	
	/**
	 * Collapses a complete hemogram into one exam. For example, if a record holds all 23 hemogram
	 * codes, the first matching line is looked up with isHemograma true, and every later matching
	 * line is skipped. If one code is missing, every line is mapped on its own through the
	 * pai/valor tags.
	 */
	private void insereExamesRequisicao(Statement st, Integer codigoRequisicao, Date dataRequisicao, TipoIdade idade, ArrayList<ObjetoDados> exames) throws Exception {
		ArrayList<DadosExameMaterial> listaExamesEvtevex = new ArrayList<DadosExameMaterial>();

		boolean haHemograma = verificaHaHemograma(exames);
		boolean isHemogramaInserido = false;
		
		for (ObjetoDados exame : exames) {
			boolean exameParteHemograma = haHemograma && verificaExameListaHemograma(exame);
			
			if (isHemogramaInserido && exameParteHemograma) {
				continue;
			}
			
			// isHemogramaInserido is set only after this lookup returns. A failed lookup throws
			// out of the method, so it is never left set without an exam.
			DadosExameMaterial dadosExameMaterialEvtevex = getExameMatColeta(st, exame.getCodigoExame(), idade, exameParteHemograma);
			
			if (exameParteHemograma) {
				isHemogramaInserido = true;
			}

			// Mapped exam/material pairs that listaExamesEvtevex.contains reports as already
			// present are skipped, so two file lines mapping to the same local exam give one row.
			if (listaExamesEvtevex.contains(dadosExameMaterialEvtevex)) {
				continue;
			}

			DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, dadosExameMaterialEvtevex.getCodigoMaterial(), st);
			DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao, dadosExameMaterialEvtevex.getCodigoExame(), dadosMaterial, st);
			// The agreement is reloaded for each exam, and Integer.parseInt(codigoConvenio) throws
			// if the configured code is not numeric.
			DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.parseInt(codigoConvenio), st);

			// The price fields written below are read from dadosExame after this calculation runs.
			// A non-empty method code must parse as an integer.
			ExameUtil.calculaPrecoExame(Variaveis.filialPadrao, dadosExame, dadosMaterial, dadosConvenio, false, true, false, null, null, Funcoes.textoVazio(dadosExame.getCodMetodo()) ? null : Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())), st);
			
			StringBuilder buf = new StringBuilder();

			buf.append(" insert into examerequisicao ");
			buf.append("       (fil_codigo ");
			buf.append("       ,req_codigo ");
			buf.append("       ,exa_codigo ");
			buf.append("       ,mco_codigo ");
			buf.append("       ,exr_dataetqcoleta ");
			buf.append("       ,exr_situacao ");
			buf.append("       ,exr_excluido ");
			buf.append("       ,usr_codigo ");
			buf.append("       ,exr_data ");
			buf.append("       ,exr_vlrchexame ");
			buf.append("       ,exr_vlrexame ");
			buf.append("       ,exr_vlrmaterial ");
			buf.append("       ,exr_valorporte ");
			buf.append("       ,exr_valorcusto ");
			buf.append("       ,exr_porte ");
			buf.append("       ,exr_valoruco ");
			buf.append("       ,exr_valorchexamerepasse ");
			buf.append("       ,exr_valorchrepasse ");
			buf.append("       ,exr_valorporterepasse ");
			buf.append("       ,exr_valorcustorepasse ");
			buf.append("       ,exr_porterepasse ");
			buf.append("       ,exr_valorucorepasse ");
			buf.append("       ,exr_guia ");
			buf.append("       ,exr_validadeguia ");
			buf.append("       ,exr_codautorizacao ");
			buf.append("       ,exr_custosimples ");
			buf.append("       ,met_codigo ");
			buf.append("       ,exr_ordem ");
			buf.append("       ,exr_vlrch ");
			buf.append("       ,exr_vlrbalcaoconvenio ");
			buf.append(" ) ");
			buf.append("     values (" + Variaveis.filialPadrao);
			buf.append(" ," + codigoRequisicao);										//req_codigo
			buf.append(" ," + getTextoSql(dadosExame.getCodigo()));						//exa_codigo		
			buf.append(" ," + dadosMaterial.getCodigo());								//mco_codigo
			buf.append(" ,null ");														//exr_dataetqcoleta
			// Every exam starts in situation "T", and the same value is written to the situation
			// log below.
			buf.append(" ," + getTextoSql("T"));										//exr_situacao
			buf.append(" ,false ");														//exr_excluido
			buf.append(" ," + getTextoSql(Variaveis.login, false));						//usr_codigo
			buf.append(" ," + getTextoSql(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataRequisicao), false));		//exr_data
			buf.append(" ," + dadosExame.getValorCH().doubleValue());					//exr_vlrchexame
			buf.append(" ," + dadosExame.getValorExame().doubleValue()); 				//exr_vlrexame
			buf.append(" ," + dadosExame.getValorMaterial().doubleValue());			//exr_vlrmaterial
			buf.append(" ," + dadosExame.getValorPorte().doubleValue());				//exr_valorporte
			buf.append(" ," + dadosExame.getCusto().doubleValue());					//exr_valorcusto
			buf.append(" ," + dadosExame.getPorte());									//exr_porte
			buf.append(" ,0 ");															//exr_valoruco
			buf.append(" ,0 ");															//exr_valorchexamerepasse
			buf.append(" ,0 ");															//exr_valorchrepasse
			buf.append(" ,0 ");															//exr_valorporterepasse
			buf.append(" ,0 ");															//exr_valorcustorepasse
			buf.append(" ,null ");														//exr_porterepasse
			buf.append(" ,0 ");															//exr_valorucorepasse
			buf.append(" ,null ");														//exr_guia
			buf.append(" ,null ");														//exr_validadeguia
			buf.append(" ,null ");														//exr_codautorizacao
			buf.append(" ," + requisicaoService.valorExameCustoSimples(dadosExame.getCodigo(), dadosMaterial.getCodigo(), Variaveis.filialPadrao));	//exr_custosimples
			buf.append(" ," + (Funcoes.textoVazio(dadosExame.getCodMetodo()) ? "null" : dadosExame.getCodMetodo()));															//met_codigo
			buf.append(" , " + dadosExame.getOrdem());									//exr_ordem
			buf.append(" ," + getValorSql(dadosExame.getValorCH().toString()));			//exr_vlrch
			buf.append(" ," + getValorSql(dadosExame.getPercentualBalcaoExames().toString()));		//exr_vlrbalcaoconvenio
			buf.append(" ) ");
			
			int qtde = Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
			
			// The log call uses a separate Statement from Conexao.getStatement instead of st. It
			// runs before the row count is checked, so it logs even when the insert affected no
			// rows.
			DBUtil.gravaLogSituacaoExameRequisicao(
					Conexao.getStatement(), 
					Variaveis.filialPadrao, 
					codigoRequisicao.toString(), 
					dadosExame.getCodigo(), 
					dadosMaterial.getCodigo()+"", 
					"T", 
					true);

			if (qtde == 0) {
				throw new Exception("O exame não foi inserido.");
			} else {
				listaExamesEvtevex.add(dadosExameMaterialEvtevex);
			}
		}
	}

	/**
	 * Counts matching lines, including repeats. For example, 22 distinct hemogram codes plus one
	 * of them repeated also gives 23 and returns true.
	 */
	private boolean verificaHaHemograma(ArrayList<ObjetoDados> exames) {
		int qtde = 0;
		
		for (ObjetoDados exame : exames) {
			if (verificaExameListaHemograma(exame)) {
				qtde++;
			}
		}
		
		return qtde == EXAMES_HEMOGRAMA.length;
	}

	private boolean verificaExameListaHemograma(ObjetoDados exame) {
		// Integer.parseInt throws on a non-numeric exam code. verificaHaHemograma calls this for
		// every line, so such a code fails the whole record.
		int codigoExame = Integer.parseInt(exame.getCodigoExame()); 
		
		for (int codigoExameAux : EXAMES_HEMOGRAMA) {
			if (codigoExame == codigoExameAux) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The sequence name includes the branch code, so branch 1 reads requisicao_1_sequence. A query
	 * returning no row becomes an exception for this record.
	 */
	private Integer getSequencialRequisicao(Statement st) throws Exception {
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select nextval('requisicao_").append(Variaveis.filialPadrao).append("_sequence') as codigo ");
		
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		
		if (rs.next()) {
			return rs.getInt("codigo");
		} else {
			throw new Exception("Não foi possível requisitar o sequencial para a requisição.");
		}
	}

	/**
	 * Reuses an existing patient when the file's CPF equals a stored CPF with '.' and '-' removed.
	 * For example, a stored value of 111.222.333-44 matches a file value of 11122233344. The file
	 * value is not stripped, so a punctuated file CPF does not match. An empty CPF always creates
	 * a new patient, and a reused patient is not updated.
	 */
	private Integer inserePaciente(Statement st, ObjetoDados dados, TipoIdade idade, Date dataAux) throws Exception {
		if (!Funcoes.textoVazio(dados.getCpfPaciente())) {
			StringBuilder buf = new StringBuilder();
			
			buf.append(" select pac_codigo as codigo ");
			buf.append("   from paciente ");
			buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append("   and length(trim(pac_cpf)) > 0 ");
			buf.append("   and trim(replace(replace(pac_cpf, '.', ''), '-', '')) = '").append(StringUtil.textoDB(dados.getCpfPaciente())).append("'");

			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			
			if (rs.next()) {
				return rs.getInt("codigo");
			}
		}

		Integer codigoPaciente = getSequencialPaciente(st);
		
		StringBuilder buf = new StringBuilder();

		buf.append("  insert into paciente ");
		buf.append("        (fil_codigo ");
		buf.append("        ,pac_codigo ");
		buf.append("        ,pac_nome ");
		buf.append("        ,pac_datanasc ");
		buf.append("        ,pac_sexo ");
		buf.append("        ,pac_cpf ");
		buf.append("        ,pac_senhaweb ");
		buf.append("        ,pac_anomes ");
		buf.append("        ,pac_idade ");
		buf.append(" ) ");
		
		buf.append(" values (");
		buf.append(Variaveis.filialPadrao);
		buf.append("," + codigoPaciente);
		buf.append("," + getTextoSql(dados.getNomePaciente()));
		// Appends " 00:00" to a non-empty birth date to form a timestamp. An empty date becomes
		// SQL null.
		buf.append("," + getTextoSql(Funcoes.textoVazio(dados.getDataNascimento()) ? null : dados.getDataNascimento() + " 00:00"));
		buf.append("," + getTextoSql(dados.getSexoPaciente()));
		buf.append("," + getTextoSql(dados.getCpfPaciente()));
		buf.append("," + getTextoSql(Funcoes.gerarSenhaWeb()));
		buf.append("," + getTextoSql(idade.getTipoIdade()));
		// A null quantity concatenates as the text null, which the database reads as SQL null.
		buf.append("," + idade.getQuantidade());
		buf.append(") ");
		
		int qtde = Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);

		if (qtde == 0) {
			throw new Exception("O paciente \"" + dados.getNomePaciente() + "\" não foi inserido.");
		}

		// The web export runs on its own Statement, after the insert has been confirmed.
		Util.exportaWebPaciente(Variaveis.filialPadrao, codigoPaciente.toString(), true, Conexao.getStatement());
		
		return codigoPaciente;
	}

	/**
	 * Allows uppercasing, used for the name, sex, CPF, age unit and exam code.
	 */
	private static String getTextoSql(String texto) {
		return getTextoSql(texto, true);
	}
	
	/**
	 * An empty text becomes the unquoted literal null, and anything else is escaped by
	 * StringUtil.textoDB and single-quoted. Uppercasing applies only when the caller allows it and
	 * ParametrosGerais.getUpperCase is on. For example, "Ana" becomes 'ANA'. Logins, dates, codes
	 * and the record number pass false and keep their case.
	 */
	private static String getTextoSql(String texto, boolean podeUtilizarUppercase) {
		if (Funcoes.textoVazio(texto)) {
			return "null";
		} else {
			if (podeUtilizarUppercase && ParametrosGerais.getUpperCase()) {
				return "'" + StringUtil.textoDB(texto.toString().toUpperCase()) + "'";
			} else {
				return "'" + StringUtil.textoDB(texto.toString()) + "'";
			}
		}
	}
	
	/**
	 * An empty value becomes unquoted 0, and anything else is escaped and single-quoted.
	 */
	private static String getValorSql(String texto) {
		if (Funcoes.textoVazio(texto)) {
			return "0";
		} else {
			return "'" + StringUtil.textoDB(texto.toString()) + "'";
		}
	}
	
	/**
	 * Works like getSequencialRequisicao on paciente_<branch>_sequence.
	 */
	private Integer getSequencialPaciente(Statement st) throws Exception {
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select nextval('paciente_").append(Variaveis.filialPadrao).append("_sequence') as codigo ");
		
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		
		if (rs.next()) {
			return rs.getInt("codigo");
		} else {
			throw new Exception("Não foi possí\u00advel requisitar o sequencial para o paciente.");
		}
	}
	
	/**
	 * Splits on "\n" only. The trim removes a trailing "\r", so CRLF files still give
	 * 102-character lines. Columns 0 to 9 hold the record number, which is kept as a string key
	 * with its zeros. The first invalid record number aborts the whole tokenization, so none of
	 * the file is imported.
	 */
	private LinkedHashMap<String, ArrayList<ObjetoDados>> tokenizaArquivo(String conteudo) throws Exception {
		if (Funcoes.textoVazio(conteudo)) {
			return null;
		}

		LinkedHashMap<String, ArrayList<ObjetoDados>> retorno = new LinkedHashMap<String, ArrayList<ObjetoDados>>();
		StringTokenizer tokenizer = new StringTokenizer(conteudo, "\n", false);
		// Counts only accepted lines, so skipped blank lines do not advance the number passed to
		// ObjetoDados.
		int numeroLinha = 1;

		while (tokenizer.hasMoreTokens()) {
			String linha = tokenizer.nextToken().trim();
			
			if (linha.length() != TAMANHO_LINHA) {
				continue;
			}
			
			String prontuario = linha.substring(0, 10);

			if (!Funcoes.isNumeric(prontuario)) {
				throw new Exception("Número do prontuário inválido: \"" + prontuario + "\".");
			} else if (Integer.parseInt(prontuario) == 0) {
				throw new Exception("Número do prontuário zerado.");
			}

			if (!retorno.containsKey(prontuario)) {
				ArrayList<ObjetoDados> exames = new ArrayList<ObjetoDados>();

				ObjetoDados dado = new ObjetoDados(linha, numeroLinha++);
				
				exames.add(dado);

				retorno.put(prontuario, exames);
			} else {
				retorno.get(prontuario).add(new ObjetoDados(linha, numeroLinha++));
			}
		}

		return retorno;
	}

	/**
	 * Validação simples do layout: toda linha não vazia deve ter
	 * exatamente TAMANHO_LINHA caracteres.
	 */
	private boolean validaArquivo(String conteudo) {
		// Only null or empty content fails here. Lines that are blank after trim are allowed.
		if (Funcoes.textoVazio(conteudo)) {
			return false;
		}
		
		StringTokenizer tokenizer = new StringTokenizer(conteudo, "\n", false);
		
		while (tokenizer.hasMoreTokens()) {
			String linha = tokenizer.nextToken().trim();
			
			if (linha.length() > 0 && linha.length() != TAMANHO_LINHA) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Fechar only hides the form. Configurar stays available even while controlaCampos has the
	 * other two buttons disabled.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonImportar) {
			importaArquivo();
		} else if (e.getSource() == buttonFechar) {
			setVisible(false);
		} else if (e.getSource() == buttonConfigurar) {
			configurar();
		}
	}

	
	/**
	 * Passes the current values so the dialog can show them, and reads its result right after
	 * setVisible returns. The fields are replaced and persisted only when getOK is true, so
	 * cancelling keeps the previous configuration.
	 */
	private void configurar() {
		JanelaConfiguracaoImportacaoNephrosysV2 janela = JanelaConfiguracaoImportacaoNephrosysV2.novaInstancia(
				(Window) getTopLevelAncestor(), codigoConvenio, crmMedico, conselhoMedico, ufMedico);
		
		janela.setVisible(true);
		
		if (janela.getOK()) {
			ConvenioVO convenioAux = janela.getConvenio();
			MedicoVO medicoAux = janela.getMedico();
			
			codigoConvenio = convenioAux.getCodigo().toString();
			crmMedico = medicoAux.getCrm();
			conselhoMedico = medicoAux.getConselho();
			ufMedico = medicoAux.getUf();
			
			gravarParametros();
		}
	}
	
	/**
	 * Reads the inner "configuracao" element first and then each tag from it. When no parameter is
	 * stored, all four fields stay null and imports are refused.
	 */
	private void carregarParametros() {
		if (ParametrosUsuarios.contemParametro(CONFIGURACAO)) {
			String parametros = StringUtil.getValor(ParametrosUsuarios.getValor(CONFIGURACAO), "configuracao");
			codigoConvenio = StringUtil.getValor(parametros, "convenio");
			crmMedico = StringUtil.getValor(parametros, "crm");
			conselhoMedico = StringUtil.getValor(parametros, "conselho");
			ufMedico = StringUtil.getValor(parametros, "uf");
		}
	}
	
	/**
	 * Writes the four current fields as tags inside "configuracao". If closing the element fails,
	 * the error is shown but whatever getXML returns is still saved.
	 */
	private void gravarParametros() {
		XMLStringBuilder xmlConfiguracao = new XMLStringBuilder();

		xmlConfiguracao.abrir("configuracao");
		xmlConfiguracao.escrever("convenio", codigoConvenio);
		xmlConfiguracao.escrever("crm", crmMedico);
		xmlConfiguracao.escrever("conselho", conselhoMedico);
		xmlConfiguracao.escrever("uf", ufMedico);
		
		try {
			xmlConfiguracao.fechar("configuracao");
		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, "Erro ao montar xml da configuração.\n" + e.getMessage(), e.getStackTrace());
		}
		
		ParametrosUsuarios.setValor(CONFIGURACAO, xmlConfiguracao.getXML());
	}

	public void threadIniciada(EventObject e) {
		isExecutando = true;
		
		controlaCampos();
	}

	public void threadFinalizada(EventObject e) {
		isExecutando = false;

		controlaCampos();
	}

	/**
	 * Disables Fechar and Importar while a thread runs. Configurar is not changed.
	 */
	private void controlaCampos() {
		boolean enabled = !isExecutando;
		
		buttonFechar.setEnabled(enabled);
		buttonImportar.setEnabled(enabled);
	}

	/**
	 * Maps one Nephrosys code to a local exam and material. The local layout method's age range
	 * must either match the patient's age and unit or start at 0, and its exportartexto must
	 * contain the exportarnephrosys2 tag. Hemogram lookups require <hemograma>true</hemograma>.
	 * Other lookups exclude that tag and need the code inside <pai> or <valor>. ilike makes these
	 * matches case-insensitive.
	 */
	private DadosExameMaterial getExameMatColeta(Statement st, String codigoExameNephrosys, TipoIdade idade, boolean isHemograma) throws Exception {
		if (Funcoes.textoVazio(codigoExameNephrosys)) {
			throw new Exception("O código do exame no Nephrosys V2 não foi informado.");
		}

		StringBuilder buf = new StringBuilder();
	
		buf.append(" select a.exa_codigo as codigoExame ");
		buf.append("       ,a.mco_codigo as codigoMaterial ");
		buf.append("   from examematcoleta a ");
		buf.append("   join examelayout b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
		// The where clause tests columns of c, so only rows with a matching examelayoutmetodo
		// entry are returned despite the left join.
		buf.append("   left join examelayoutmetodo c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
		buf.append("         and b.mco_codigo = c.mco_codigo and b.ela_idadeini = c.ela_idadeini and b.ela_idadefim = c.ela_idadefim ");
		buf.append("         and b.ela_idadeinitipo = c.ela_idadeinitipo and b.ela_idadefimtipo = c.ela_idadefimtipo and b.lay_codigo = c.lay_codigo ");
		buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("    and ((c.ela_idadeini <= ").append(idade.getQuantidade()); 
		buf.append("    and c.ela_idadefim >= ").append(idade.getQuantidade());
		buf.append("    and c.ela_idadeinitipo = '").append(idade.getTipoIdade()).append("' ");
		buf.append("    and c.ela_idadefimtipo = '").append(idade.getTipoIdade()).append("') ");
		buf.append("        or (c.ela_idadeini = 0 and c.ela_idadefim >= 0)) ");
		buf.append("    and c.elm_exportartexto ilike '%<").append("exportarnephrosys2").append(">%' ");
		
		String codigoExameSql = StringUtil.textoDB(codigoExameNephrosys);
		
		if (isHemograma) {
			buf.append("    and c.elm_exportartexto ilike '%<").append("hemograma").append(">true</").append("hemograma").append(">%' ");
		} else {
			buf.append("    and not c.elm_exportartexto ilike '%<").append("hemograma").append(">true</").append("hemograma").append(">%' ");
			buf.append("    and (c.elm_exportartexto ilike '%<").append("pai").append(">").append(codigoExameSql).append("</").append("pai").append(">%' ");
			buf.append(    "    or c.elm_exportartexto ilike '%<").append("valor").append(">").append(codigoExameSql).append("</").append("valor").append(">%' )");
		}
		
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		
		// Only the first returned row is used, and the query sets no order.
		if (rs.next()) {
			return new DadosExameMaterial(rs.getString("codigoExame"), rs.getInt("codigoMaterial"));
		} else {
			// ExamesNephrosys.getExame only adds a description to the error message. A null result
			// ends the message with a plain period.
			ExamesNephrosys exame = ExamesNephrosys.getExame(codigoExameNephrosys, isHemograma);
			
			if (isHemograma) {
				throw new Exception("Hemograma não localizado.");
			} else {
				throw new Exception("Nenhum exame localizado com o código do Nephrosys = \"" + codigoExameNephrosys + "\"" + (exame == null ? "." : " (" + exame.descricao + ")."));
			}
		}
	}
	
}
