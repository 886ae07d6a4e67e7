/*
 * Builds one S-Line XML document for each laboratory requisition and writes each as a file into a
 * directory the user picks. criarArquivo (by invoice) and gerarArquivoSemFatura (by a list of
 * requisition codes) both load the convenio configuration into the shared config record first,
 * then hand a requisition ResultSet to the private gerarArquivo. For each row, gerarArquivo
 * refills the shared conteudo buffer with tags made by getValor, encrypting some values through a
 * COM component. It then adds an operator block and an HTML rendering of the exam results, both
 * read from one per-requisition exam query. The validation and editing hooks at the end return
 * null or false, or do nothing.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.impressao.ImpressaoUtil;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class SLine extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

	/**
	 * Shared XML buffer that gerarArquivo clears at the start of each requisition row, so its
	 * content is only valid until the next row begins.
	 */
	private StringBuilder conteudo = new StringBuilder();
	/**
	 * Configuration record holding the keys filled by parseXMLConfiguracao plus con_codigo; null
	 * until criarArquivo, gerarArquivoSemFatura or configurar assigns it, and read by nearly every
	 * helper that builds a tag.
	 */
	private Registro config = null;

	/**
	 * Destination codes written into the SL_SN tag; getTipoDestinatarioPrincipal chooses among
	 * them and getSenha compares against the CHAVE_TEMPORARIA code.
	 */
	private enum TipoDestinatarioPrincipal {
		//N - Paciente sem chave permanente; é gerada uma chave temporária com senha
		CHAVE_TEMPORARIA("N"), 
		//S - Paciente possui chave permanente
		CHAVE_PERMANENTE("S"),  
		//O - Envio somente para a operadora (TAG SL_OPER)
		SOMENTE_OPERADORA("O");

		/**
		 * One-letter code emitted as the tag content.
		 */
		private String codigo = null;
		private TipoDestinatarioPrincipal(String codigo) {
			this.codigo = codigo;
		}
	}

	/**
	 * gerarArquivo writes the TEXTO_HTML code into SL_FORMATO, matching the HTML that getResultado
	 * produces for SL_TEXTO.
	 */
	private enum FormatoArquivo {
		TEXTO_HTML("HTML"), PDF("PDF");
		String codigo;
		private FormatoArquivo(String codigo) {
			this.codigo = codigo;
		}
	}

	// Campos do arquivo XML do S-Line
	private static final Campos SL_TIPO = new Campos(2, true, true, false, "SL_TIPO");
	private static final Campos SL_TITULO = new Campos(70, true, true, false, "SL_TITULO");
	private static final Campos SL_SN = new Campos(1, true, true, false, "SL_SN");
	private static final Campos SL_CHAVE = new Campos(20, true, true, true, "SL_CHAVE");
	private static final Campos SL_SENHA = new Campos(8, true, false, true, "SL_SENHA");
	private static final Campos SL_COD_DOC = new Campos(20, true, true, true, "SL_COD_DOC");
	private static final Campos SL_FORMATO = new Campos(5, true, true, false, "SL_FORMATO");
	private static final Campos SL_CHAVE_ADICIONAL = new Campos(0, false, false, false, "SL_CHAVE_ADICIONAL");
	private static final Campos SL_DATA_REALIZACAO = new Campos(19, false, true, false, "SL_DATA_REALIZACAO");
	private static final Campos SL_SMS = new Campos(0, false, false, false, "SL_SMS");
	private static final Campos SL_OPER = new Campos(0, true, false, false, "SL_OPER");
	private static final Campos SL_TEXTO = new Campos(0, true, false, false, "SL_TEXTO");
	/**
	 * These operator tags carry no SL_ prefix and are nested by getOper inside the SL_OPER content
	 * rather than emitted at the top level.
	 */
	private static final Campos SL_OPER_REGANS = new Campos(6, true, true, true, "OPER_REGANS");
	private static final Campos SL_OPER_NUMCARTEIRA = new Campos(17, true, true, true, "OPER_NUMCARTEIRA");
	/**
	 * getOper uses only this constant's tag name, opening and closing it by hand around each group
	 * of exams that share a guide.
	 */
	private static final Campos SL_OPER_NUMGUIA = new Campos(20, true, true, true, "OPER_NUMGUIA");
	private static final Campos SL_OPER_EXAME = new Campos(0, true, true, true, "OPER_EXAME");
	/**
	 * Page height in millimetres, compared in getResultado against laudo heights that
	 * ScreenUtil.getMilimetros converts to millimetres.
	 */
	private static final int ALTURA_PAGINA = 160;

	/**
	 * Prepares the invoice query once per instance with two placeholders, filial then invoice
	 * code, and returns one row per requisition with its latest exam entry date and exam count.
	 * Because the where clause tests exr columns, requisitions with no exam in an allowed
	 * situation produce no row.
	 */
	public SLine() {
		String[] situacoes = situacoesPermitidasExame(null);
		StringBuilder buf = new StringBuilder();
		buf.append(" select req.req_codigo as codigoRequisicao ");
		buf.append("       ,pac.pac_nome as nomePaciente ");
		buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
		buf.append("       ,con.con_razao as razaoSocialConvenio ");
		buf.append("       ,med.med_nome as nomeMedico ");
		buf.append("       ,pac.pac_chavesline as chavePermanentePaciente ");
		buf.append("       ,MAX(exr.exr_datadigita) as dataRealizacao ");
		buf.append("       ,pac.pac_celular as celularPaciente ");
		buf.append("       ,COUNT(exr.fil_codigo) as qtdeExamesRealizados ");
		buf.append("       ,req.req_matricula as matricula ");
		buf.append("   from faturarequisicao fre ");
		buf.append("   join fatura           fat on fre.fil_codigo = fat.fil_codigo and fre.fat_codigo = fat.fat_codigo ");
		buf.append("   join requisicao       req on fre.fil_codigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");
		buf.append("   join convenios        con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append("   join paciente         pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append("   join medico           med on req.fil_codigo = med.fil_codigo and req.med_crm    = med.med_crm    and req.med_conselho = med.med_conselho and req.med_uf = med.med_uf ");
		buf.append("   left join examerequisicao  exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
		buf.append("  where fre.fil_codigo = ? ");
		buf.append("    and fre.fat_codigo = ? ");
		buf.append("    and fat.fat_datacancelamento IS NULL ");
		buf.append("    and NOT req.req_excluida ");
		buf.append("    and exr.exr_dataexcluido IS NULL ");
		buf.append("    and exr.exr_situacao IN (");
		// Inlines the allowed situation codes as quoted literals, e.g. {"L","C","I","E"} becomes
		// IN ( 'L' , 'C' , 'I' , 'E' ).
		for (int i = 0; i < situacoes.length; i++) {
			if (i > 0) {
				buf.append(",");
			}
			buf.append(" '").append(situacoes[i]).append("' ");
		}
		buf.append(" ) ");
		buf.append("  group by req.req_codigo ");
		buf.append("          ,pac.pac_nome ");
		buf.append("          ,pac.pac_chavesline ");
		buf.append("          ,pac.pac_celular ");
		buf.append("          ,req.req_matricula ");
		buf.append("          ,pac.pac_datanasc ");
		buf.append("          ,con.con_razao ");
		buf.append("          ,med.med_nome ");

		// Kept in psResultado and reused on every gerarArquivo(owner, codigoFatura) call with
		// fresh parameter values.
		psResultado = Conexao.getPreparedStatement(buf.toString());
	}

	PreparedStatement psResultado = null;
	PreparedStatement psExames = null;

	/**
	 * Binds the default filial, parsed as an int, and the invoice code. config must already be set
	 * because the private gerarArquivo reads it right away; criarArquivo assigns it before calling
	 * here.
	 */
	public ArrayList<ArquivoFaturamentoEletronico> gerarArquivo(Object owner, int codigoFatura) throws Exception {
		psResultado.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
		psResultado.setInt(2, codigoFatura);
		ResultSet rs = psResultado.executeQuery();
		return gerarArquivo(owner, rs);
	}

	/**
	 * Generates files for explicitly listed requisitions instead of an invoice. For example, "15,
	 * 27" splits into two codes, yielding two placeholders bound as 15L and 27L after trimming. An
	 * empty or non-numeric code makes Long.parseLong throw before the query runs.
	 */
	public ArrayList<ArquivoFaturamentoEletronico> gerarArquivoSemFatura(Object owner, 
																 String codigosRequisicoes,
																 String codigoConvenio,
																 String xmlConfiguracao) throws Exception {
		String[] situacoes = situacoesPermitidasExame(null);
		String[] codigos = codigosRequisicoes.split(",");
		StringBuilder buf = new StringBuilder();
		buf.append(" select req.req_codigo as codigoRequisicao ");
		buf.append("       ,pac.pac_nome as nomePaciente ");
		buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
		buf.append("       ,con.con_razao as razaoSocialConvenio ");
		buf.append("       ,med.med_nome as nomeMedico ");
		buf.append("       ,pac.pac_chavesline as chavePermanentePaciente ");
		buf.append("       ,MAX(exr.exr_datadigita) as dataRealizacao ");
		buf.append("       ,pac.pac_celular as celularPaciente ");
		buf.append("       ,COUNT(exr.fil_codigo) as qtdeExamesRealizados ");
		buf.append("       ,req.req_matricula as matricula ");
		buf.append("   from requisicao       req ");
		buf.append("   join convenios        con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append("   join paciente         pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append("   join medico           med on req.fil_codigo = med.fil_codigo and req.med_crm    = med.med_crm    and req.med_conselho = med.med_conselho and req.med_uf = med.med_uf ");
		buf.append("   left join examerequisicao  exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
		buf.append("  where req.fil_codigo = ? ");
		buf.append("    and req.req_codigo IN (");
		// Emits one placeholder per split code, so the number of bound parameters always equals
		// codigos.length plus one for the filial.
		for (int i = 0; i < codigos.length; i++) {
			if (i > 0) {
				buf.append(",");
			}
			buf.append("?");
		}
		buf.append(") ");
		buf.append("    and NOT req.req_excluida ");
		// Exam exclusion here is tested through exr_excluido, while the invoice and exam queries
		// test exr_dataexcluido IS NULL.
		buf.append("    and NOT exr.exr_excluido ");
		buf.append("    and exr.exr_situacao IN (");
		for (int i = 0; i < situacoes.length; i++) {
			if (i > 0) {
				buf.append(",");
			}
			buf.append(" '").append(situacoes[i]).append("' ");
		}
		buf.append(" ) ");
		buf.append("  group by req.req_codigo ");
		buf.append("          ,pac.pac_nome ");
		buf.append("          ,pac.pac_chavesline ");
		buf.append("          ,pac.pac_celular ");
		buf.append("          ,req.req_matricula ");
		buf.append("          ,pac.pac_datanasc ");
		buf.append("          ,con.con_razao ");
		buf.append("          ,med.med_nome ");
		PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
		try {
			// Configuration is parsed and tagged with the given convenio before the query, so
			// gerarArquivo finds it ready.
			config = parseXMLConfiguracao(xmlConfiguracao);
			config.setValor("con_codigo", codigoConvenio);
			ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
			for (int i = 0; i < codigos.length; i++) {
				// Offset by two because parameter 1 is the filial.
				ps.setLong(i + 2, Long.parseLong(codigos[i].trim()));
			}
			ResultSet rs = ps.executeQuery();
			return gerarArquivo(owner, rs);
		}
		finally {
			// The statement is closed only after gerarArquivo has read every row, which is why
			// generation runs inside the try.
			Conexao.fecharStatement(ps);
		}
	}
	
	@SuppressWarnings("deprecation")
	private ArrayList<ArquivoFaturamentoEletronico> gerarArquivo(Object owner, ResultSet rs) throws Exception {
		ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<ArquivoFaturamentoEletronico>();
		SplashMensagem splash = SplashMensagem.getInstancia(Laboratorio.getInstancia());
		// Read before the dialog, so a null config fails here with no file written.
		boolean enviarComoOperadora = config.getBoolean("enviarComoOperadora");
		String path = null;
		JFileChooser file = ComponenteFactory.novoJFileChooser();
		file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (file.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			path = file.getSelectedFile().getAbsolutePath();
		}
		if (!Funcoes.textoVazio(path)) {
			splash.mostrar("Aguarde... Gerando arquivos.");
			// The if consumes the first row and the do-while processes it before advancing, so no
			// row is skipped and an empty result writes nothing.
			if (rs != null && rs.next()) {
				do{
					conteudo.setLength(0);
					conteudo.append("<?xml version=\"1.0\" encoding=\"iso-8859-1\" ?>");
					conteudo.append("<S_LINE>");
					conteudo.append(getValor(SL_TIPO, config.getValor("tipoDocumento").toString()));
					conteudo.append(getValor(SL_TITULO, getTituloDocumento(rs.getString("codigoRequisicao"), rs.getString("nomePaciente"))));
					// Operator mode outranks any permanent key; otherwise a non-empty permanent
					// key gives "S" and anything else "N".
					conteudo.append(getValor(SL_SN, getTipoDestinatarioPrincipal(rs.getString("chavePermanentePaciente"), enviarComoOperadora)));
					// In operator mode the key and password tags are written empty by hand instead
					// of going through getValor.
					if (!enviarComoOperadora) {
						conteudo.append(getValor(SL_CHAVE, getChaveDestinatarioPrincipal(rs.getString("chavePermanentePaciente"))));
						// getSenha receives the permanent key itself: a null key produces an
						// 8-character password, a non-empty key produces none, and an empty string
						// also produces none even though it counts as missing for the key and
						// type.
						conteudo.append(getValor(SL_SENHA, getSenha(rs.getString("chavePermanentePaciente"))));
					}
					else {
						conteudo.append("<SL_CHAVE></SL_CHAVE>");
						conteudo.append("<SL_SENHA></SL_SENHA>");
					}
					conteudo.append(getValor(SL_COD_DOC, rs.getString("codigoRequisicao")));
					conteudo.append(getValor(SL_FORMATO, FormatoArquivo.TEXTO_HTML.codigo));
					conteudo.append(getValor(SL_CHAVE_ADICIONAL, null));
					conteudo.append(getValor(SL_DATA_REALIZACAO, getDataRealizacao(rs.getDate("dataRealizacao"))));
					conteudo.append(getValor(SL_SMS, getSms(rs.getString("celularPaciente"))));
					// This one exam ResultSet feeds both calls below. getOper reads it forward,
					// then getResultado rewinds it with beforeFirst, so it must be scrollable. If
					// the query failed it is null, and getOper and getResultado each return null.
					ResultSet rsExames = pegaResultadosExames(Variaveis.filialPadrao, rs.getString("codigoRequisicao"));
					conteudo.append(getValor(SL_OPER, getOper(rs.getString("codigoRequisicao"), rs.getString("matricula"), rsExames)));
					// Age comes from the birth date formatted to text and then passed to
					// Funcoes.calculaIdade.
					conteudo.append(getValor(SL_TEXTO, getResultado(rs.getString("codigoRequisicao"), rs.getString("nomePaciente"), rs.getString("razaoSocialConvenio"),
							Funcoes.calculaIdade(Funcoes.formataData(rs.getDate("dataNascimentoPaciente"))), rs.getString("nomeMedico"), rsExames)));
					conteudo.append("</S_LINE>");
					
					//monta o nome do arquivo
					String nomeArquivo = ""; 
					// The file name follows the same tituloDocumento setting as the SL_TITULO tag.
					// A value matching no option leaves the name empty, and a non-numeric value
					// makes Integer.valueOf throw.
					int auxTituloDocumento = Integer.valueOf(config.getValor("tituloDocumento").toString());
					
					if(auxTituloDocumento == ConfigurarSLine.TituloDocumento.IDENTIFICACAO.codigo) {
						nomeArquivo = rs.getString("codigoRequisicao");
					} else if(auxTituloDocumento == ConfigurarSLine.TituloDocumento.IDENTIFICACAO_E_NOME.codigo) {
						nomeArquivo = rs.getString("codigoRequisicao") + " - " + rs.getString("nomePaciente");
					} else if(auxTituloDocumento == ConfigurarSLine.TituloDocumento.NOME_E_IDENTIFICACAO.codigo) {
						nomeArquivo = rs.getString("nomePaciente") + " - " + rs.getString("codigoRequisicao");
					} else if(auxTituloDocumento == ConfigurarSLine.TituloDocumento.NOME.codigo) {
						nomeArquivo = rs.getString("nomePaciente");
					}
					
					// arquivo supplies the name and content written to disk, while an equal but
					// separate object goes into the returned list.
					ArquivoFaturamentoEletronico arquivo = new ArquivoFaturamentoEletronico(nomeArquivo.toString(), conteudo.toString());
					retorno.add(new ArquivoFaturamentoEletronico(nomeArquivo.toString(), conteudo.toString()));
					//gravar arquivo
					String extensao = getExtensaoArquivo();
					// A null extension from getExtensaoArquivo yields a name with no dot, e.g.
					// path + "/" + "15".
					String arquivoNome = path + "/" + arquivo.getNome() + (extensao == null ? "" : "." + extensao);
					// Written with the ISO-8859-1 encoding from getCodificacaoArquivo, matching
					// the encoding declared at the top of each document.
					StringUtil.escreverArquivoTexto(arquivoNome, arquivo.getXML(), getCodificacaoArquivo());
				}while (rs.next());
			}
			splash.apagar();
			// The success message appears only when at least one row produced a file.
			if (retorno != null && !retorno.isEmpty()) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Arquivo(s) criado(s) com sucesso.", Funcoes.MENSAGEM_AVISO);
			}
		}
		return retorno;
	}

	/**
	 * Lists the requisition's billable exams with the rendered result, exam and material codes,
	 * guide and AMB code. The filial and requisition code are concatenated into the SQL text
	 * rather than bound. It returns null after showing a message if the query fails.
	 */
	private ResultSet pegaResultadosExames(String filialPadrao, String codigoRequisicao) {
		String[] situacoes = situacoesPermitidasExame(null);
		StringBuilder buf = new StringBuilder();
		buf.append(" select pegaResultadoExame(exr.fil_codigo, exr.req_codigo, exr.exa_codigo, exr.mco_codigo) as resultado ");
		buf.append("       ,exr.exa_codigo as codigoExame ");
		buf.append("       ,exr.mco_codigo as codigomaterial ");
		buf.append("       ,exr.exr_guia as guia ");
		// The AMB code comes from the methodology price table when methodology pricing is on,
		// otherwise from the plain price table. Both are aliased to amb, so readers of this
		// ResultSet see one column name.
		if (ParametrosGerais.getPrecoMetodologia()) {
			buf.append("       ,dtm.dtm_codamb as amb ");
		}
		else {
			buf.append("       ,dtp.dtp_codamb as amb ");
		}
		buf.append("   from requisicao         req ");
		buf.append("   join examerequisicao    exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
		buf.append("   join examematcoleta     emc on req.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
		buf.append("   join convenios          con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		if (ParametrosGerais.getPrecoMetodologia()) {
			buf.append("   join detalhetabelaprecometodologia dtm on exr.fil_codigo = dtm.fil_codigo and exr.exa_codigo = dtm.exa_codigo and exr.mco_codigo = dtm.mco_codigo and con.tpe_codigo = dtm.tpe_codigo and exr.met_codigo = dtm.met_codigo ");
		}
		else {
			buf.append("   join detalhetabelapreco dtp on exr.fil_codigo = dtp.fil_codigo and exr.exa_codigo = dtp.exa_codigo and exr.mco_codigo = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
		}
		buf.append("  where req.fil_codigo = ").append(filialPadrao);
		buf.append("    and req.req_codigo = ").append(codigoRequisicao);
		buf.append("    and NOT req.req_excluida ");
		buf.append("    and exr.exr_dataexcluido IS NULL ");
		buf.append("    and exr.exr_situacao IN (");
		for (int i = 0; i < situacoes.length; i++) {
			if (i > 0) {
				buf.append(",");
			}
			buf.append(" '").append(situacoes[i]).append("' ");
		}
		buf.append(" ) ");
		// Sorting by guide places exams of the same guide next to each other, which getOper relies
		// on to open one guide tag per run.
		buf.append("  order by exr.exr_guia ");

		Statement st = Conexao.getStatement();
		try {
			return Conexao.executeQuery(st, buf.toString());
		}
		catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar resultados." + e.getMessage(), e.getStackTrace());
			return null;
		}
	}

	/**
	 * Produces the SL_OPER content: ANS registration, card number, then one guide element per run
	 * of equal guides holding that run's exams. For example, guides A, A, B give the encrypted A
	 * followed by two exam tags, then the encrypted B followed by one. Any exception, including a
	 * null ResultSet or a null guide, makes the whole block null.
	 */
	private String getOper(String codigoRequisicao, String numeroCarteira, ResultSet rsExames) {
		if (codigoRequisicao == null || Funcoes.textoVazio(codigoRequisicao)) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		try {
			buf.append(getValor(SL_OPER_REGANS, config.getValor("registroAns").toString()));
			buf.append(getValor(SL_OPER_NUMCARTEIRA, numeroCarteira));
			String guia;
			String guiaAnterior = null;
			while (rsExames.next()) {
				guia = rsExames.getString("guia");
				// equalsIgnoreCase against a null previous guide is false, so the first row always
				// opens a guide tag.
				if (!guia.equalsIgnoreCase(guiaAnterior)) {
					if (guiaAnterior != null) {
						buf.append("</").append(SL_OPER_NUMGUIA.tag).append(">");
					}
					// The guide is encrypted directly, bypassing getValor, so SL_OPER_NUMGUIA's
					// length setting is not applied to it.
					buf.append("<").append(SL_OPER_NUMGUIA.tag).append(">").append(criptografar(guia));
					guiaAnterior = guia;
				}
				// The AMB code is passed through StringUtil.limpaString with "-" and "." as the
				// characters given for cleaning.
				buf.append(getValor(SL_OPER_EXAME, StringUtil.limpaString(rsExames.getString("amb"), new String[] {"-", "."})));
			}
			buf.append("</").append(SL_OPER_NUMGUIA.tag).append(">");
		}
		catch (Exception e) {
			return null;
		}
		return buf.toString();
	}

	/**
	 * Builds the HTML for SL_TEXTO: a patient, convenio and doctor header table, then one bordered
	 * div per exam laudo, with page breaks driven by estimated heights. The three statements are
	 * handed to ResultadosUtil.geraResultadoParaWeb and closed in finally. Any exception shows a
	 * message and returns null.
	 */
	private String getResultado(String codigoRequisicao, String nomePaciente, String descricaoConvenio, String idadePaciente,
			String nomeMedico, ResultSet rsExames) {

		if (codigoRequisicao == null || Funcoes.textoVazio(codigoRequisicao)) {
			return null;
		}

		StringBuilder resultadoHTML = new StringBuilder();
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();
		try {
			//1) cabeçalho
			resultadoHTML.append("<table width=100% cellspacing=2 align=left>");
			resultadoHTML.append("<tr>");
			resultadoHTML.append("<td width=80><b>Paciente:</b></td><td>").append(nomePaciente).append("</td>").
			append("<td width=20><b>Idade:</b></td><td width=80>").append(idadePaciente).append("</td>");
			resultadoHTML.append("</tr>");
			resultadoHTML.append("<tr>");
			resultadoHTML.append("<td><b>Convênio:</b></td><td colspan=3>").append(descricaoConvenio).append("</td>");
			resultadoHTML.append("</tr>");
			resultadoHTML.append("<tr>");
			resultadoHTML.append("<td><b>Médico:</b></td><td colspan=3>").append(nomeMedico).append("</td>");
			resultadoHTML.append("</tr>");
			resultadoHTML.append("</table>");
			resultadoHTML.append("<div style='clear:both; margin-bottom:20px'></div>");
			//2) dados
			int tamanho = 0;
			//vai exibir os resultados de cada exame
			rsExames.beforeFirst();
			while (rsExames.next()) {
				String xmlResultado = rsExames.getString("resultado");
				// A single exam with an empty result makes the whole text null, not just that
				// exam.
				if (xmlResultado == null || Funcoes.textoVazio(xmlResultado)) {
					return null;
				}
				
				//calcula o tamanho do laudo pra validações de altura da página.
				int tamanhoAux = new Float(ScreenUtil.getMilimetros(ImpressaoUtil.alturaResultado(xmlResultado))).intValue();

				Map mapa = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, Variaveis.filialPadrao, codigoRequisicao, 
						rsExames.getString("codigoExame"), rsExames.getString("codigoMaterial"), xmlResultado, true, false);
				String aux = (String) mapa.get("laudo");
				// Removes "<?" and "?>" sequences from the laudo before it is embedded in the
				// CDATA text.
				aux = aux.replace("?>", "");
				aux = aux.replace("<?", "");
				// Worked case: with 100 mm accumulated and a 70 mm laudo, 170 exceeds 160, so a
				// page break is inserted and the counter resets to 0. The 70 mm laudo itself is
				// not added to the counter, so the next laudo is measured from 0.
				if (tamanho + tamanhoAux > ALTURA_PAGINA) {
					tamanho = 0;
					resultadoHTML.append("\n<br style='page-break-before:always;'>\n");
				}
				else {
					tamanho += tamanhoAux;
				}
				resultadoHTML.append("<div style='clear:both; display:block; border-top:1px solid black; margin-top:10px'>");
				resultadoHTML.append(aux);
				resultadoHTML.append("</div>");
			}
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gerar HTML dos resultados." + e.getMessage(), e.getStackTrace());
			return null;
		}
		finally {
			Conexao.fecharStatement(st, st2, st3);
		}
			
		StringBuilder buf = new StringBuilder();
		// CDATA keeps the HTML markup as character data inside the SL_TEXTO element.
		buf.append("<![CDATA[").append(resultadoHTML).append("]]>");
		return buf.toString();
	}

	/**
	 * Expects exactly 13 characters in a layout like "(31)9876-5432". Characters 1–2 give the area
	 * code 31, and characters 4–12 with "-" removed give 98765432, so SMS_NUM becomes 3198765432.
	 * Any other length, an unparsable part or an empty message returns null. The message has its
	 * accents removed and is cut to 122 characters.
	 */
	private String getSms(String celular) {
		if (celular == null || celular.length() != 13) {
			return null;
		}
		try{
			int ddd = Integer.parseInt(celular.substring(1, 3));
			int numero = Integer.parseInt(celular.substring(4, 13).replaceAll("-", ""));
			String mensagem = config.getValor("mensagemSms").toString();
			if (mensagem == null || Funcoes.textoVazio(mensagem)) {
				return null;
			}
			mensagem = StringUtil.removerAcentos(mensagem);
			mensagem = substring(mensagem, 122);
			StringBuilder buf = new StringBuilder();
			buf.append("<SMS_NUM>").append(ddd).append(numero).append("</SMS_NUM>");
			buf.append("<SMS_MSG><![CDATA[").append(mensagem).append("]]></SMS_MSG>");

			return buf.toString();
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * New-document and user-resend options both return the date as yyyy-MM-ddTHH:mm:ss, which is
	 * 19 characters. Any other option, or a null date, returns null.
	 */
	@SuppressWarnings("deprecation")
	private String getDataRealizacao(Date dataRealizacao) {
		if (dataRealizacao == null) {
			return null;
		}
		
		int auxOpcaoEnvio = Integer.valueOf(config.getValor("opcaoEnvio").toString());
		
		if(auxOpcaoEnvio == ConfigurarSLine.OpcaoEnvio.NOVO_DOCUMENTO.codigo) {
			return Funcoes.formataData("yyyy-MM-dd", dataRealizacao) + "T" 
					+ Funcoes.formataData("HH:mm:ss", dataRealizacao); 
		} else if(auxOpcaoEnvio == ConfigurarSLine.OpcaoEnvio.REENVIO_SOLICITACAO_USUARIO.codigo) {
			return Funcoes.formataData("yyyy-MM-dd", dataRealizacao) + "T" 
			+ Funcoes.formataData("HH:mm:ss", dataRealizacao); 
		} else {
			return null;
		}	
	}

	/**
	 * Returns a random 8-character password when the value is null or equals the temporary-key
	 * code "N", and null for every other value.
	 */
	private String getSenha(String tipoDestinatario) {
		if (tipoDestinatario != null && !tipoDestinatario.equalsIgnoreCase(TipoDestinatarioPrincipal.CHAVE_TEMPORARIA.codigo)) {
			return null;
		}
		return Funcoes.gerarSenha(8);
	}

	/**
	 * Returns the patient's permanent key when it is non-empty. Otherwise it builds a temporary
	 * key from the installation identifier followed by a random 8-character password; getValor
	 * then limits it to the SL_CHAVE field's size.
	 */
	private String getChaveDestinatarioPrincipal(String chavePermanentePaciente) {
		if (chavePermanentePaciente != null && !Funcoes.textoVazio(chavePermanentePaciente)) {
			return chavePermanentePaciente;
		}
		String idInstalacao = config.getValor("identificadorInstalacao").toString();
		String senha = Funcoes.gerarSenha(8);
		
		return idInstalacao + senha;
	}


	private String getTipoDestinatarioPrincipal(String chavePermanentePaciente, boolean enviarComoOperadora) {
		if (enviarComoOperadora) {
			return TipoDestinatarioPrincipal.SOMENTE_OPERADORA.codigo;
		}
		if (chavePermanentePaciente != null && !Funcoes.textoVazio(chavePermanentePaciente)) {
			return TipoDestinatarioPrincipal.CHAVE_PERMANENTE.codigo; 
		}
		return TipoDestinatarioPrincipal.CHAVE_TEMPORARIA.codigo;
	}

	/**
	 * Maps the tituloDocumento option to the title text. For requisition 15 of a patient named
	 * Ana, IDENTIFICACAO_E_NOME gives "15 - Ana" and NOME_E_IDENTIFICACAO gives "Ana - 15". -1 or
	 * an unknown option gives null.
	 */
	private String getTituloDocumento(String codigoRequisicao, String nomePaciente) {
		int tituloDocumento = Integer.valueOf(config.getValor("tituloDocumento").toString());
		if (tituloDocumento == -1) {
			return null;
		}
		String retorno = null;
		if (tituloDocumento == ConfigurarSLine.TituloDocumento.IDENTIFICACAO_E_NOME.codigo) {
			retorno = codigoRequisicao + " - " + nomePaciente;
		}
		else if (tituloDocumento == ConfigurarSLine.TituloDocumento.NOME_E_IDENTIFICACAO.codigo) {
			retorno = nomePaciente + " - " + codigoRequisicao;
		}
		else if (tituloDocumento == ConfigurarSLine.TituloDocumento.NOME.codigo) {
			retorno = nomePaciente;
		}
		else if (tituloDocumento == ConfigurarSLine.TituloDocumento.IDENTIFICACAO.codigo) {
			retorno = codigoRequisicao;
		}
		else {
			return null;
		}
		return retorno;
	}

	/**
	 * Truncates to at most tamanho characters: ("abcdef", 3) gives "abc", and a shorter string is
	 * returned whole.
	 */
	private String substring(String str, int tamanho) {
		return str.substring(0, str.length() > tamanho ? tamanho : str.length());
	}

	/**
	 * Formats one field by its flags. If neither content nor tag is required, it returns "" even
	 * when a value is given. For a null value: content-only required gives "", tag-only required
	 * gives an empty element, and both required gives null. A non-null value is cut to tamanho
	 * when tamanho is positive, then encrypted if the field is marked criptografado.
	 */
	private String getValor(Campos campo, String valor) throws Exception {
		if (campo == null) {
			throw new Exception("Campo não informado.");
		}
		if (!campo.conteudoObrigatorio && !campo.tagObrigatoria) {
			return "";
		}
		if (valor == null && campo.conteudoObrigatorio && !campo.tagObrigatoria) {
			return "";
		}
		else if (valor == null && !campo.conteudoObrigatorio && campo.tagObrigatoria) {
			return "<" + campo.tag + "></" + campo.tag + ">";
		}
		else if (valor == null && campo.conteudoObrigatorio && campo.tagObrigatoria) {
			new Exception("O conteúdo do campo deve ser preenchido. TAG: " + campo.tag + ".");
			return null;
		}
		else if (valor != null && campo.criptografado) {
			return "<" + campo.tag + ">" + criptografar(campo.tamanho > 0 ? substring(valor, campo.tamanho) : valor) + "</" + campo.tag + ">";
		}
		return "<" + campo.tag + ">" + (campo.tamanho > 0 ? substring(valor, campo.tamanho) : valor) + "</" + campo.tag + ">";
	}

	/**
	 * Creates the S-Line COM object through JACOB on every call and invokes GeraCripto with the
	 * value and an empty Variant. This needs the COM class registered on the machine. A null
	 * Variant shows a message and yields null.
	 */
	private String criptografar(String valor) {
		ActiveXComponent sC= new ActiveXComponent("SLineCripto.cSLineCripto");
		Dispatch sControl = sC.getObject();
		Variant v = Dispatch.call(sControl, "GeraCripto", valor, new Variant());
		if (v == null) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "A informação não pôde ser criptografada.\n", null);
			return null;
		}
		return v.toString();
	}

	@Override
	public ArrayList<ArquivoFaturamentoEletronico> criarArquivo(Object owner, int codigoFatura, String codigoConvenio, String diretorioArquivos) {
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<ArquivoFaturamentoEletronico>();
		try {
			buf.append(" select fat.con_codigo  ");
			buf.append("       ,con.con_faturaeletronica ");
			buf.append("   from fatura    fat ");
			buf.append("   join convenios con on fat.fil_codigo = con.fil_codigo and fat.con_codigo = con.con_codigo ");
			buf.append("  where fat.fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append("    and fat.fat_codigo = ").append(codigoFatura);
			buf.append("    and fat.fat_datacancelamento is null ");
			ResultSet rs = Conexao.executeQuery(st, buf);
			if (rs.next()) {
				config = parseXMLConfiguracao(rs.getString("con_faturaeletronica"));
				config.setValor("con_codigo", rs.getString("con_codigo"));
			}
			if (config != null) {
				retorno = gerarArquivo(owner, codigoFatura);
			}
		}
		catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			}
			catch (Exception e) {
			}
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace());
			return retorno;
		}
		finally {
			Conexao.fecharStatement(st);
		}
		return retorno;
	}

	@SuppressWarnings("unused")
	private String registroToXML(Registro r) {
		StringBuilder buf = new StringBuilder("<faturamentoEletronico>");
		buf.append("<protocolo>").append(getNomeProtocolo()).append("</protocolo>");
		buf.append(StringUtil.getTag("registroAns", r.getValor("registroAns").toString()));
		buf.append(StringUtil.getTag("tipoDocumento", r.getValor("tipoDocumento").toString()));
		buf.append(StringUtil.getTag("tituloDocumento", r.getValor("tituloDocumento").toString()));
		buf.append(StringUtil.getTag("identificadorInstalacao", r.getValor("identificadorInstalacao").toString()));
		buf.append(StringUtil.getTag("opcaoEnvio", r.getValor("opcaoEnvio").toString()));
		buf.append(StringUtil.getTag("enviarSms", r.getValor("enviarSms").toString()));
		buf.append(StringUtil.getTag("mensagemSms", r.getValor("mensagemSms").toString()));
		buf.append("</faturamentoEletronico>");
		return buf.toString();
	}

	@Override
	public String configurar(JFrame parent, String xml) {
		String retorno = xml;
		ConfigurarSLine conf = new ConfigurarSLine(parent);
		conf.setXML(xml);
		conf.setVisible(true);
		if (conf.ok()) {
			retorno = conf.getXML();
			config = parseXMLConfiguracao(retorno);
		}
		return retorno;
	}

	@Override
	public boolean solicitarDiretorioNoInicio() {
		return true;
	}

	@Override
	public String[] situacoesPermitidasExame(String xml) {
		return new String [] {"L", "C", "I", "E"};
	}

	@Override
	public boolean validarCasasDecimais() {
		return true;
	}

	public static String getNomeProtocolo() {
		return "SLine";
	}

	@Override
	public Registro parseXMLConfiguracao(String xml) {
		Registro r = new Registro();
		r.setValor("registroAns", StringUtil.getValor(xml, "registroAns"));
		r.setValor("enviarSms", StringUtil.getValor(xml, "enviarSms"));
		r.setValor("identificadorInstalacao", StringUtil.getValor(xml, "identificadorInstalacao"));
		r.setValor("mensagemSms", StringUtil.getValor(xml, "mensagemSms"));
		r.setValor("opcaoEnvio", StringUtil.getValor(xml, "opcaoEnvio"));
		r.setValor("tipoDocumento", StringUtil.getValor(xml, "tipoDocumento"));
		r.setValor("tituloDocumento", StringUtil.getValor(xml, "tituloDocumento"));
		r.setValor("enviarComoOperadora", StringUtil.getBoolean(xml, "enviarComoOperadora"));
		return r;
	}

	@Override
	public String getCodificacaoArquivo() {
		return FaturamentoEletronico.CODIFICACAO.ISO_8859_1.codificacao;
	}

	@Override
	public void verificaErrosFatura(ArrayList<DadosFaturamento> requisicoes, Registro configuracaoConvenio) {
		return;
	}

	@Override
	public ArrayList<GuiaVirtual.Campo> getCamposObrigatorios(String versao) {
		return null;
	}

	@Override
	public int[] getColunasObrigatoriasSolicitados() {
		return null;
	}

	@Override
	public int[] getColunasObrigatoriasExecutados() {
		return null;
	}

	@Override
	public ArrayList<AbstractFaturamentoEletronico.ErroCampo> getCamposIncorretos(DadosFaturamento requisicao, String guia) {
		return null;
	}

	@Override
	public ArrayList<AbstractFaturamentoEletronico.ErroExame> getColunasIncorretasSolicitados(DadosFaturamento requisicao, String guia) {
		return null;
	}

	@Override
	public ArrayList<AbstractFaturamentoEletronico.ErroExame> getColunasIncorretasExecutados(DadosFaturamento requisicao, String guia) {
		return null;
	}

	@Override
	public boolean gravaAlteracoes(DadosFaturamento requisicao, String guia, Registro configuracao) {
		return false;
	}

	@Override
	public void preencheValoresCampos(DadosFaturamento requisicao, Registro configuracaoEletronico, String guia) {
		return;
	}

	@Override
	public void preencheValoresTabelas(DadosFaturamento requisicao, String guia) {
		return;
	}

	@Override
	public void getValoresPreenchidos(DadosFaturamento requisicao, ArrayList<DadosExameFaturamento> exames, Registro configuracaoEletronico) {
		return;
	}

	@Override
	public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes, DadosFaturamento requisicao, DadosFaturamento requisicaoModificada, Registro configuracaoEletronico, Registro configuracaoEletronicoModificada) {
		return;
	}

	@Override
	public Object[] getListaDadosAdicionais() {
		return null;
	}

	@Override
	public void setListaDadosAdicionais(Object[] listaDadosAdicionais) {
		return;		
	}

	@Override
	public ArrayList<AbstractFaturamentoEletronico.ErroCampoBPA> getCamposIncorretosBPA(DadosFaturamento requisicao, String guia) {
		return null;
	}

	@Override
	public ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA() {
		return null;
	}
}
