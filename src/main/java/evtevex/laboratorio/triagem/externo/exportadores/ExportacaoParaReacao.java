/*
 * Writes a batch of external-lab requisitions as an ISO-8859-1 XML lot file and records the lot
 * number in the lab's configuration. exportarExames drives the export. montaXML opens an
 * EscreverXML writer kept in the shared xml field, then writes the LOTE_ENVIO header and, for each
 * requisition, its patient, physician and exam elements. atualizaNumeroLote then stores the lot
 * unless it is a resend. The writer must be closed with fecharArquivo after montaXML, and on any
 * exception cancelar closes it and deletes the partial file. imprimeRelatorio renders the lot
 * status report, and getMaiorCodigoLote proposes the next lot code.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class ExportacaoParaReacao extends IntegracaoLabExterno implements Exportador {

	/**
	 * Writer for the lot being built. It is shared by every write helper and replaced on each
	 * montaXML call, and the catch blocks of exportarExames use it to discard a partial file.
	 */
	private EscreverXML xml;

	/**
	 * Keeps at most endIndex characters: substring("ABCDEF", 3) gives "ABC", while "AB" stays
	 * "AB". A null str throws NullPointerException.
	 */
	private String substring(String str, int endIndex) {
		return str.substring(0, str.length() > endIndex ? endIndex : str.length());
	}

	/**
	 * Escapes the five XML special characters for use inside attribute values. "&" goes first so
	 * the entities added afterwards are not escaped again: A<B & "C" becomes A&lt;B &amp;
	 * &quot;C&quot;. Null stays null, which StringBuilder.append then writes as the text "null".
	 */
	private String atributo(String valor) {
		if (valor == null) {
			return null;
		}
		return valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public ExportacaoParaReacao() {
	}

	@Override
	public String getTagCodigo() {
		return "laboratorio";
	}

	@Override
	public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoes,
			int colunaOrdenacao, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
			String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca,
			Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		StringBuilder buf = new StringBuilder();
		try {
			// arquivar is also invoked again after a successful lot update in atualizaNumeroLote;
			// its boolean result is never checked.
			arquivar.call();
			// Default file name: "E", the configured lab code run through preencheVazio to 3
			// characters, the lot run through preencheVazio to 7 characters, then ".xml".
			String nomeArquivo = "E" + Funcoes.preencheVazio(StringUtil.getValor(configuracaoLabExterno, "laboratorio"), "0", 3, 1)
					+ Funcoes.preencheVazio(numeroLote, "0", 7, Funcoes.ESQUERDA) + ".xml";
			String codigoPosto = StringUtil.getValor(configuracaoLabExterno, "posto");
			String codigoConvenio = StringUtil.getValor(configuracaoLabExterno, "convenio");
			if (isColetaWeb) {
				// Web collection path: the file is written under the default name, relative to the
				// working directory, and the lot is updated before the file is closed.
				montaXML(numeroLote, codigoConvenio, configuracaoLabExterno, requisicoes, buf, codigoPosto, nomeArquivo);
				atualizaNumeroLote(codLabExterno, numeroLote, configuracaoLabExterno, reenvio, isColetaWeb, st, arquivar, buf);
				retorno.setNomeArquivoLote(nomeArquivo);
				// The File is taken before fecharArquivo because closing nulls the writer's
				// arquivo field; its bytes are then decoded as ISO-8859-1 to match the writer's
				// encoding.
				File arquivoLote = xml.getArquivo();
				xml.fecharArquivo();
				retorno.setXmlLote(new String(Files.readAllBytes(arquivoLote.toPath()), StandardCharsets.ISO_8859_1));
				retorno.setExtensaoArquivo("xml");
				retorno.setImprimiu(true);
				return retorno;
			} else {
				// The message is passed only for a first send, since a resend is the expected way
				// to regenerate an existing lot file.
				JFileChooser chooser = ComponenteFactory.novoJFileChooser(null, Variaveis.ultimoDiretorioDialogo != null ? Variaveis.ultimoDiretorioDialogo.getAbsolutePath() : null,
						reenvio ? null : "Lote já foi criado se necessitar gerar o arquivo utilize a opção de reenvio de lote!");
				chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
				chooser.setSelectedFile(new File(nomeArquivo));
				chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de exportação Reacao (*.xml)", "xml"));
				int option = chooser.showOpenDialog(null);
				if (option == JFileChooser.APPROVE_OPTION) {
					// Desktop path: the file is closed before the lot update, so if that update
					// fails, cancelar finds no open writer and the written file stays on disk.
					montaXML(numeroLote, codigoConvenio, configuracaoLabExterno, requisicoes, buf, codigoPosto, chooser.getSelectedFile().getPath());
					xml.fecharArquivo();
					atualizaNumeroLote(codLabExterno, numeroLote, configuracaoLabExterno, reenvio, isColetaWeb, st, arquivar, buf);
					retorno.setImprimiu(true);
					return retorno;
				} else if (option == JFileChooser.CANCEL_OPTION) {
					retorno.setImprimiu(true);
					return retorno;
				}
			}
		} catch (ParseException e) {
			if (xml != null) {
				xml.cancelar();
			}
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaReacao: 62");
		} catch (Exception ex) {
			if (xml != null) {
				xml.cancelar();
			}
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportacaoParaReacao: 144");
		}
		retorno.setImprimiu(false);
		return retorno;
	}

	/**
	 * Runs only for a first send. It copies the configuration, sets its "lote" key and rewrites
	 * lae_configuracao for this lab in Variaveis.filialPadrao. It reuses the caller's buf after
	 * clearing it.
	 */
	private void atualizaNumeroLote(String codLabExterno, String numeroLote, String configuracaoLabExterno, boolean reenvio, boolean isColetaWeb, Statement st, Callable<Boolean> arquivar,
			StringBuilder buf) throws SQLException, Exception {
		if (reenvio != true) {
			// Parsing normalises the lot text: "0042" is stored as "42". Non-numeric text throws
			// NumberFormatException, which exportarExames catches.
			Integer aux = Integer.parseInt(numeroLote);
			StringBuilder conf = new StringBuilder(configuracaoLabExterno);
			StringUtil.setValor(conf, "lote", String.valueOf(aux));
			buf.setLength(0);
			buf.append(" update labexterno ");
			// aspas simples duplicadas para não quebrar o literal SQL
			buf.append("    set lae_configuracao = '").append(conf.toString().replace("'", "''")).append("' ");
			buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append("    and lae_codigo = ").append(codLabExterno);
			// Web collection runs the update on the caller's statement; the desktop path uses a
			// statement from Conexao.
			if (isColetaWeb) {
				st.executeUpdate(buf.toString());
			} else {
				Conexao.executeUpdate(Variaveis.filialPadrao, Conexao.getStatement(), buf.toString());
			}
			arquivar.call();
		}
	}

	/**
	 * Writes the whole document in order: header, then for each requisition REQUISICAO, PACIENTE,
	 * MEDICO and EXAMES, then the closing tags. buf is expected empty on entry because the header
	 * is appended without clearing it.
	 */
	private void montaXML(String numeroLote, String codigoConvenio, String configuracaoLabExterno, List<Registro> requisicoes, StringBuilder buf, String codigoPosto, String path)
			throws ParseException, SQLException {
		this.xml = new EscreverXML(path);
		buf.append("<LOTE_ENVIO LABORATORIO=\"").append(substring(Funcoes.preencheVazio(StringUtil.getValor(configuracaoLabExterno, "laboratorio"), "0", 3, Funcoes.ESQUERDA), 3))
				.append("\"");
		buf.append(" CONVENIO=\"").append(substring(Funcoes.preencheVazio(codigoConvenio, "0", 3, Funcoes.ESQUERDA), 3)).append("\"");
		// LOTE is cut to 5 characters after padding, so a lot longer than 5 characters keeps only
		// its first 5.
		buf.append(" LOTE=\"").append(substring(Funcoes.preencheVazio(numeroLote, "0", 5, Funcoes.ESQUERDA), 5)).append("\"");
		// DATA is the moment of generation, not a stored value.
		buf.append(" DATA=\"").append(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date())).append("\"> ");
		this.xml.escrever(buf.toString());
		this.xml.escrever("<REQUISICOES>");
		for (Registro r : requisicoes) {
			buf.setLength(0);
			buf.append("<REQUISICAO CD_POSTO=\"").append(substring(Funcoes.preencheVazio(codigoPosto, "0", 3, Funcoes.ESQUERDA), 3)).append("\"");
			// Requisition id is the filial code followed directly by the requisition code, each
			// through preencheZero with the configured tube digit counts.
			buf.append(" CD_REQUISICAO=\"").append(Funcoes.preencheZero(r.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial())
					+ Funcoes.preencheZero(r.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao())).append("\"");
			buf.append(" NU_SEQUENCIAL=\"").append(substring(Funcoes.preencheVazio(r.getString("req_codigo"), "0", 6, Funcoes.ESQUERDA), 6)).append("\"");
			// Date and time come from separate columns; the trailing space in the first pattern
			// separates them.
			buf.append(" DT_REQUISICAO=\"").append(Funcoes.formataData("dd/MM/yyyy ", r.getDate("req_data")) + Funcoes.formataData("HH:mm:ss", r.getDate("req_hora"))).append("\"");
			// Accents are removed and the text is cut to 255 characters before escaping, so
			// escaped entities can make the attribute longer than 255. Clinical data on the next
			// line keeps its accents.
			buf.append(" DE_OBSERVACAO=\"").append(atributo(substring(StringUtil.removerAcentos(r.getString("req_obs")), 255))).append("\"");
			buf.append(" DE_OBSERVACAO_CLINICA=\"").append(atributo(substring(r.getString("req_dclinicos"), 255))).append("\"> ");
			this.xml.escrever(buf.toString());
			escreverPaciente(r, codigoPosto, configuracaoLabExterno);
			escreverMedico(r);
			this.xml.escrever("<EXAMES>");
			escreverExames(r);
			this.xml.escrever("</EXAMES>");
			this.xml.escrever("</REQUISICAO>");
		}
		this.xml.escrever("</REQUISICOES>");
		this.xml.escrever("</LOTE_ENVIO>");
	}

	/**
	 * Builds the status model for this single lot and returns an empty array when it has no rows.
	 */
	@Override
	public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao, Statement st, int filialPadrao,
			int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {
		RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
		ModeloGridTable modelo = rel.getModeloDados(st, new String[] { String.valueOf(numeroLote) }, new String[] { String.valueOf(codLabExterno) }, colunaOrdenacao, requisicoesListaOriginal,
				filialPadrao, digitosTuboRequisicao, digitosTuboFilial);
		if (modelo.getRowCount() > 0) {
			Gerador gerador = new Gerador(impressoraRelatorio);
			Map<String, Object> variaveis = new HashMap<>();
			variaveis.put("filtroLote", numeroLote);
			String xmlRelatorio = rel.getXMLRelatorio(st);
			// Web collection renders the report to PDF bytes for the caller. The desktop branch
			// shows a modal half-zoom preview instead and then also returns an empty array.
			if (isColetaWeb) {
				gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
				return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
			} else {
				JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
				dialogo.setModal(true);
				dialogo.setSize(new Dimension(750, 600));
				dialogo.setLayout(new BorderLayout());
				gerador.setPai(dialogo.getContentPane());
				gerador.setPreVisualizar(true);
				gerador.setZoomPreVisualizar(0.5f);
				gerador.setAcaoFechar(dialogo::dispose);
				gerador.executar(xmlRelatorio, modelo, variaveis);
				ScreenUtil.centralizar(dialogo);
				// The dialog is modal, so this call blocks until the preview's close action
				// disposes it.
				dialogo.setVisible(true);
			}
		}
		return new byte[0];
	}

	/**
	 * CD_PACIENTE is normally the patient code cut to 6 characters after padding. When the config
	 * key ignorarDigitosPaciente parses as "true" (case-insensitive), it is the filial code
	 * followed by the raw, uncut patient code instead.
	 */
	private void escreverPaciente(Registro r, String codigoPosto, String configuracaoLabExterno) {
		StringBuilder buf = new StringBuilder();
		String codigoPaciente = substring(Funcoes.preencheVazio(r.getString("pac_codigo"), "0", 6, Funcoes.ESQUERDA), 6);
		if (Boolean.parseBoolean(StringUtil.getValor(configuracaoLabExterno, "ignorarDigitosPaciente"))) {
			codigoPaciente = Funcoes.preencheZero(r.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()) + r.getString("pac_codigo");
		}
		buf.append("<PACIENTE CD_POSTO_PACIENTE=\"").append(substring(Funcoes.preencheVazio(codigoPosto, "0", 3, Funcoes.ESQUERDA), 3)).append("\"");
		buf.append(" CD_PACIENTE=\"").append(codigoPaciente).append("\"");
		buf.append(" NM_PACIENTE=\"").append(atributo(substring(r.getString("pac_nome"), 60))).append("\"");
		buf.append(" ID_SEXO=\"").append(atributo(substring(r.getString("pac_sexo"), 1))).append("\"");
		// Remembered so that a ParseException in any date attribute can drop the date attributes
		// already appended. The fallback writes empty NU_IDADE and DT_NASCIMENTO and omits
		// DT_ULTIMA_MENSTRUACAO.
		int tamanhoAntesDatas = buf.length();
		try {
			buf.append(" NU_IDADE=\"").append(
					substring(Funcoes.preencheVazio(Funcoes.calculaIdade(Funcoes.formataData("dd/MM/yyyy", r.getDate("pac_datanasc")), false), "0", 3, Funcoes.ESQUERDA), 3))
					.append("\"");
			buf.append(" DT_NASCIMENTO=\"").append(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", r.getDate("pac_datanasc"))).append("\"");
			buf.append(" DT_ULTIMA_MENSTRUACAO=\"").append(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", r.getDate("req_dum"))).append("\">");
		} catch (ParseException pe) {
			buf.setLength(tamanhoAntesDatas);
			buf.append(" NU_IDADE=\"").append("\"");
			buf.append(" DT_NASCIMENTO=\"").append("\">");
		}
		this.xml.escrever(buf.toString());
		this.xml.escrever("</PACIENTE>");

	}

	/**
	 * CD_MEDICO and CD_CRM_MEDICO are built identically from med_crm, so both always carry the
	 * same value.
	 */
	private void escreverMedico(Registro r) {
		StringBuilder buf = new StringBuilder();
		buf.append("<MEDICO CD_MEDICO=\"").append(atributo(substring(Funcoes.preencheVazio(r.getString("med_crm"), "0", 7, Funcoes.ESQUERDA), 7))).append("\"");
		buf.append(" CD_CRM_MEDICO=\"").append(atributo(substring(Funcoes.preencheVazio(r.getString("med_crm"), "0", 7, Funcoes.ESQUERDA), 7))).append("\"");
		buf.append(" UF_MEDICO=\"").append(atributo(substring(r.getString("med_uf"), 2))).append("\"");
		buf.append(" NM_MEDICO=\"").append(atributo(substring(r.getString("med_nome"), 60))).append("\">");
		this.xml.escrever(buf.toString());
		this.xml.escrever("</MEDICO>");
	}

	/**
	 * Reads the requisition's exam list from its "listaexames" value and issues one recipient
	 * query per exam on a statement obtained once before the loop.
	 */
	private void escreverExames(Registro r) throws SQLException {
		List<Registro> exames = (List<Registro>) r.getValor("listaexames");
		Statement st = Conexao.getStatement();
		for (Registro exa : exames) {
			StringBuilder buf = new StringBuilder();
			StringBuilder idAmostra = new StringBuilder();
			String xmlExame = exa.getString("ele_xmllabexterno");
			int recipiente = getRecipiente(st, r.getString("fil_codigo"), r.getString("req_codigo"), exa.getString("exa_codigo"), exa.getInt("mco_codigo"));
			buf.append("<EXAME ").append("CD_EXAME=\"").append(atributo(substring(StringUtil.getValor(xmlExame, "codigo_exame"), 5))).append("\"");
			// The barcode uses only the requisition code, cut to 12 characters after padding, so
			// every exam of a requisition shares it.
			buf.append(" ID_CODIGO_BARRA=\"").append(substring(Funcoes.preencheVazio(r.getString("req_codigo"), "0", 12, Funcoes.ESQUERDA), 12)).append("\"");
			// ID_AMOSTRA_APOIO is written only when a collection recipient exists. It is filial,
			// requisition and recipient, each padded and cut to the configured tube digit counts.
			if (recipiente != 0) {
				idAmostra.append(substring(
						Funcoes.preencheVazio(r.getString("fil_codigo"), "0", ParametrosGerais.getDigitosTuboFilial(), Funcoes.ESQUERDA),
						ParametrosGerais.getDigitosTuboFilial()));
				idAmostra.append(substring(
						Funcoes.preencheVazio(r.getString("req_codigo"), "0", ParametrosGerais.getDigitosTuboRequisicao(), Funcoes.ESQUERDA),
						ParametrosGerais.getDigitosTuboRequisicao()));
				idAmostra.append(
						substring(Funcoes.preencheVazio(String.valueOf(recipiente), "0", ParametrosGerais.getDigitosTuboTubo(), Funcoes.ESQUERDA),
								ParametrosGerais.getDigitosTuboTubo()));
				buf.append(" ID_AMOSTRA_APOIO=\"").append(idAmostra).append("\"");
			}
			// A collection date that fails to format leaves DT_COLETA empty rather than dropping
			// the exam.
			try {
				buf.append(" DT_COLETA=\"").append(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", exa.getDate("exr_datamaterial"))).append("\"");
			} catch (ParseException pe) {
				buf.append(" DT_COLETA=\"").append("\"");
			}
			buf.append(" CD_MATERIAL=\"").append(atributo(substring(Funcoes.preencheVazio(StringUtil.getValor(xmlExame, "codigo_material_padrao"), "0", 12, Funcoes.ESQUERDA), 12)))
					.append("\"");
			buf.append(" DE_MATERIAL=\"").append(atributo(substring(StringUtil.getValor(xmlExame, "nome_material_padrao"), 40))).append("\">");
			this.xml.escrever(buf.toString());
			this.xml.escrever("</EXAME>");
		}
	}

	/**
	 * Buffered ISO-8859-1 writer that starts the file with the XML declaration. If opening fails,
	 * the error is shown and writer stays null, after which every escrever reports an error
	 * instead of writing. fecharArquivo ends its use; cancelar closes and deletes the file.
	 */
	class EscreverXML {

		private File arquivo;
		private BufferedWriter writer;

		public File getArquivo() {
			return this.arquivo;
		}

		public EscreverXML(String nomeArquivo) {
			try {
				this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.arquivo = new File(nomeArquivo)), StandardCharsets.ISO_8859_1));
				this.writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
			} catch (IOException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}
		}

		/**
		 * Writes the text followed by a newline (char 10) when quebra is set; IO errors are shown,
		 * not thrown, so generation continues.
		 */
		private void escrever(String texto, boolean quebra) {
			if (this.writer == null) {
				ErrorLogger.mostraMensagem(null, "O arquivo não pode ser escrito, pois não foi aberto", null, "ExportacaoParaReacao: 207");
			} else {
				try {
					this.writer.write(texto);
					if (quebra) {
						this.writer.write(10);
					}
				} catch (IOException e) {
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaReacao: 215");
				}
			}
		}

		/**
		 * Every element line written by this class ends with a newline.
		 */
		private void escrever(String texto) {
			escrever(texto, true);
		}

		/**
		 * Closing flushes the buffer. Nulling both fields makes a second close report an error and
		 * makes a later cancelar do nothing.
		 */
		public void fecharArquivo() {
			if (this.writer == null) {
				ErrorLogger.mostraMensagem(null, "Não é possivel fechar o arquivo, pois não está aberto", null, "ExportacaoParaReacao: 256");
			} else {
				try {
					this.writer.close();
					this.writer = null;
					this.arquivo = null;
				} catch (IOException e) {
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaReacao: 266");
				}
			}
		}

		/**
		 * Closes and deletes the file only while it is still open; an IOException here is ignored.
		 */
		public void cancelar() {
			if (this.writer != null) {
				try {
					this.writer.close();
					this.arquivo.delete();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns the recipient of the requisition's exam and material with ere_tipo 'C', taking the
	 * first row, or 0 when none exists. A null exam code is appended as the text null.
	 */
	private int getRecipiente(Statement st, String filial, String requisicao, String exame, int material) throws SQLException {
		StringBuilder buf = new StringBuilder("select rec_codigo from examerequisicaorecipiente a ");
		buf.append("where  fil_codigo = ").append(filial);
		buf.append(" and req_codigo = ").append(requisicao);
		buf.append(" and exa_codigo = '").append(exame == null ? null : exame.replace("'", "''")).append("' ");
		buf.append(" and mco_codigo = ").append(material);
		buf.append(" and ere_tipo = '").append("C").append("'");
		ResultSet rs = Conexao.executeQuery(st, buf);
		if (rs.next()) {
			return rs.getInt("rec_codigo");
		}
		return 0;
	}

	/**
	 * Proposes max(lex_codigo)+1 for this lab and filial. With no lots the max is NULL, so getInt
	 * returns 0, and SQL errors also yield 0.
	 */
	@Override
	public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno configuracaoLabExterno, Statement st, String filial) {
		try {
			ResultSet rs = st.executeQuery(
					"select max(lex_codigo) + 1 as codigo from loteexterno where lae_codigo = " + configuracaoLabExterno.codigoLab + " and fil_codigo = " + filial);
			if (rs.next()) {
				return rs.getInt("codigo");
			}
		} catch (SQLException e) {
		}

		return 0;
	}
}
