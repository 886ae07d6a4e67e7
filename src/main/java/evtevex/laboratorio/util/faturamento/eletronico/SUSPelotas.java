/*
 * Builds a fixed-width text billing file for one invoice under the protocol named "SUS
 * (Pelotas-RS)", and keeps two per-insurer settings (executant council and CBO) as a small XML
 * string. configurar shows a dialog, and criaXML and parseDadosXML convert between that XML and a
 * Registro. criarArquivo reads the insurer's stored XML, queries the invoice's exams, and writes
 * one line per result row, with an extra CID-10 lookup per row on a second statement. Most of the
 * remaining interface methods are empty or return null or false.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;

public class SUSPelotas extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

	/**
	 * Returns the incoming XML unchanged when the dialog is not confirmed. On confirmation it
	 * returns freshly built XML holding only the two dialog values plus the protocol name. A null
	 * or blank xml reaches the dialog as a null Registro.
	 */
	@Override
	public String configurar(JFrame parent, String xml) {
		String retorno = xml;

		ConfigurarSUSPelotas conf = new ConfigurarSUSPelotas(parent);
		conf.setXML(parseDadosXML(xml));

		// The dialog's choices are read only after setVisible returns.
		conf.setVisible(true);

		if (conf.ok()) {
			Registro r = new Registro();
			r.setValor("conselhoExecutante", conf.getConselhoExecutante());
			r.setValor("cboExecutante", conf.getCBOExecutante());

			// Produces, for example, <faturamentoEletronico><protocolo>SUS
			// (Pelotas-RS)</protocolo><conselhoExecutante>…</conselhoExecutante><cboExecutante>…</cboExecutante></faturamentoEletronico>.
			retorno = criaXML(r);
		}

		return retorno;
	}

	/**
	 * Returns a one-element list with the file, or null when the query yields no rows or any step
	 * throws.
	 */
	@Override
	public ArrayList<ArquivoFaturamentoEletronico> criarArquivo(Object owner, int codigoFatura, String codigoConvenio, String diretorioArquivos) {
		Statement st = Conexao.getStatement();
		// A second statement is needed because running the per-row CID-10 query on st would close
		// the ResultSet that the main loop is still iterating, as JDBC does when a Statement
		// executes again.
		Statement st2 = Conexao.getStatement();

		ArrayList<ArquivoFaturamentoEletronico> arquivo = null;

		try {
			StringBuilder buf = new StringBuilder();
			StringBuilder linhasArquivo = new StringBuilder();
			Registro regConvenio = null;
			ResultSet rs;

			buf.setLength(0);
			buf.append("select a.con_codigo, a.con_razao, a.tpe_codigo, a.con_faturaeletronica from convenios a ");
			buf.append("where a.fil_codigo = ");
			buf.append(Variaveis.filialPadrao);
			buf.append(" and a.con_codigo = ");
			// Parsing to long keeps only a number in the SQL text. A non-numeric code throws
			// NumberFormatException, which the catch below turns into a logged error and a null
			// result.
			buf.append(Long.parseLong(codigoConvenio.trim()));

			rs = Conexao.executeQuery(st, buf);

			if (rs.next()) {
				regConvenio = new Registro(rs);
			}

			Registro regXML = parseDadosXML(regConvenio.getString("con_faturaeletronica"));
			// An insurer with no stored configuration gets empty values, which the padding further
			// down turns into runs of '0' in the council and CBO fields.
			if (regXML == null) {
				regXML = new Registro();
				regXML.setValor("conselhoExecutante", "");
				regXML.setValor("cboExecutante", "");
			}

			// Counts exam codes per group. Because the grouping includes req_codigo and fer_ordem,
			// each result row is one exam position within one request, and contagem becomes the
			// quantity field.
			buf.setLength(0);
			buf.append("select count(e.exa_codigo) as contagem ");
			buf.append("      ,b.fil_codigo ");
			buf.append("      ,b.req_dtfatura ");
			buf.append("      ,c.pac_nome ");
			buf.append("      ,c.pac_datanasc ");
			buf.append("      ,b.req_data ");
			buf.append("      ,b.med_crm ");
			buf.append("      ,exm.exa_descricao ");
			buf.append("      ,c.pac_codigo ");
			buf.append("      ,c.pac_sexo ");
			buf.append("      ,c.pac_mae ");
			buf.append("      ,c.pac_endereco ");
			buf.append("      ,c.pac_numeroendereco ");
			buf.append("      ,c.pac_fone ");
			buf.append("      ,ba.bai_descricao ");
			buf.append("      ,c.pac_cep ");
			buf.append("      ,c.pac_cpf ");
			buf.append("      ,b.req_matricula ");
			buf.append("      ,b.req_codigo ");
			buf.append("      ,e.fer_ordem ");
			buf.append("      ,exr.exr_datadigita ");
			buf.append("      ,cid.cid_codigoibge ");
			buf.append("      ,fil.fil_cnes ");
			buf.append("      ,b.uns_codigo ");
			if (ParametrosGerais.getPrecoMetodologia()) {
				buf.append("      ,n.dtm_codamb as dtp_codamb ");
			} else {
				buf.append("      ,n.dtp_codamb ");
			}
			buf.append("  from faturarequisicao a ");
			buf.append("  left join faturaexamerequisicao e on a.fil_codigo = e.fil_codigo and a.fil_kodigo = e.fil_kodigo and a.fat_codigo = e.fat_codigo and a.req_codigo = e.req_codigo ");
			buf.append("  left join requisicao b on a.fil_kodigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
			buf.append("  left join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo ");
			buf.append("  left join fatura fat on a.fil_codigo = fat.fil_codigo and a.fat_codigo = fat.fat_codigo ");
			buf.append("  left join exames exm on e.fil_kodigo = exm.fil_codigo and e.exa_codigo = exm.exa_codigo ");
			buf.append("  left join convenios con on b.fil_codigo = con.fil_codigo and b.con_codigo = con.con_codigo ");
			buf.append("  left join bairro ba on c.fil_codigo = ba.fil_codigo and c.bai_codigo = ba.bai_codigo ");
			buf.append("  left join examerequisicao exr on b.fil_codigo = exr.fil_codigo and b.req_codigo = exr.req_codigo and e.exa_codigo = exr.exa_codigo and e.mco_codigo = exr.mco_codigo ");
			buf.append("  left join cidades cid on c.fil_codigo = cid.fil_codigo and c.cid_codigo = cid.cid_codigo ");
			buf.append("  left join filiais_postocoleta fil on b.fil_codigo = fil.fil_codigo ");
			if (ParametrosGerais.getPrecoMetodologia()) {
				buf.append("  left join detalhetabelaprecometodologia n on e.fil_codigo = n.fil_codigo and e.exa_codfilho = n.exa_codigo and e.mco_codfilho = n.mco_codigo and con.tpe_codigo = n.tpe_codigo and exr.met_codigo = n.met_codigo ");
			} else {
				buf.append("  left join detalhetabelapreco n on e.fil_codigo = n.fil_codigo and e.exa_codfilho = n.exa_codigo and e.mco_codfilho = n.mco_codigo and con.tpe_codigo = n.tpe_codigo ");
			}
			// Cancelled invoices and excluded requests are filtered out. The condition on b also
			// drops any row with no matching request, even though it is a left join.
			buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append("   and a.fat_codigo = ").append(codigoFatura);
			buf.append("   and fat.fat_datacancelamento is null ");
			buf.append("   and b.req_excluida = false ");
			buf.append(" group by b.fil_codigo ");
			buf.append("         ,b.req_dtfatura ");
			buf.append("         ,c.pac_nome ");
			buf.append("         ,c.pac_datanasc ");
			buf.append("         ,b.req_data ");
			buf.append("         ,b.med_crm ");
			buf.append("         ,exm.exa_descricao ");
			buf.append("         ,dtp_codamb ");
			buf.append("         ,c.pac_codigo ");
			buf.append("         ,c.pac_sexo ");
			buf.append("         ,c.pac_mae ");
			buf.append("         ,c.pac_endereco ");
			buf.append("         ,c.pac_numeroendereco ");
			buf.append("         ,c.pac_fone ");
			buf.append("         ,ba.bai_descricao ");
			buf.append("         ,c.pac_cep ");
			buf.append("         ,c.pac_cpf ");
			buf.append("         ,b.req_matricula ");
			buf.append("         ,b.req_codigo ");
			buf.append("         ,e.fer_ordem ");
			buf.append("         ,exr.exr_datadigita ");
			buf.append("         ,cid.cid_codigoibge ");
			buf.append("         ,fil.fil_cnes ");
			buf.append("         ,b.uns_codigo ");
			// The ordering keeps each request's exams together and in invoice order, so the file
			// lines follow that sequence.
			buf.append(" order by b.fil_codigo ");
			buf.append("         ,b.req_codigo ");
			buf.append("         ,e.fer_ordem ");

			rs = Conexao.executeQuery(st, buf);

			// Each row becomes one line whose fields are appended in the fixed order of the
			// comments below. Per those comments the widths add up to 570 characters before the
			// newline. Text fields are stripped of accents, cut to their width and space-padded.
			// Numeric codes are padded with '0'. The exam order is shifted by one, so fer_ordem 0
			// is written as 1. The attendance date is written three times for the attendance,
			// realization and finalization dates.
			while (rs.next()) {
				// 7 caracteres para o CNES
				linhasArquivo.append(StringUtil.preencheString(rs.getString("fil_cnes"), 7, '0', 1));
				// 10 caracteres para o numero de prontuario (codigo do paciente)
				linhasArquivo.append(StringUtil.preencheString(rs.getString("pac_codigo"), 10, '0', 1));
				// 50 caracteres para o nome do paciente
				linhasArquivo.append(StringUtil.preencheString(StringUtil.testaTamanhoString(StringUtil.removerAcentos(rs.getString("pac_nome")), 50), 50, ' ',
						0));
				// 10 caracteres para a data de nascimento do paciente
				if (!DBUtil.campoNull(rs.getString("pac_datanasc"))) {
					// A null birth date is written as the literal 00/00/0000 so that the field
					// still takes ten characters.
					linhasArquivo.append(Funcoes.formataData("dd/MM/yyyy", rs.getDate("pac_datanasc")));
				} else {
					linhasArquivo.append("00/00/0000");
				}
				// 1 caracter para o sexo do paciente
				linhasArquivo.append(rs.getString("pac_sexo"));
				// 2 caracteres para a origem do paciente, fixo 99
				linhasArquivo.append("99");
				// 50 caracteres para o nome da mae do paciente
				linhasArquivo.append(StringUtil.preencheString(StringUtil.testaTamanhoString(StringUtil.removerAcentos(rs.getString("pac_mae")), 50), 50, ' ',
						0));
				// 40 caracteres para o endereco do paciente
				linhasArquivo.append(StringUtil.preencheString(StringUtil
						.testaTamanhoString(StringUtil.removerAcentos(Funcoes.textoVazio(rs.getString("pac_numeroendereco")) ? rs.getString("pac_endereco") : rs
								.getString("pac_endereco").trim()
								+ ", " + rs.getString("pac_numeroendereco")), 40), 40, ' ', 0));
				// 20 caracteres para o telefone do paciente
				linhasArquivo
						.append(StringUtil.preencheString(StringUtil.testaTamanhoString(StringUtil.removerAcentos(rs.getString("pac_fone")), 20), 20, ' ',
								0));
				// 20 caracteres para o bairro do paciente
				linhasArquivo.append(StringUtil.preencheString(
						StringUtil.testaTamanhoString((!DBUtil.campoNull(rs.getString("bai_descricao")) ? StringUtil.removerAcentos(rs.getString("bai_descricao"))
								: ""), 20), 20, ' ', 0));
				// 7 caracteres para o codigo IBGE do municipio de moradia
				if (!DBUtil.campoNull(rs.getString("cid_codigoibge"))) {
					linhasArquivo.append(StringUtil.preencheString(rs.getString("cid_codigoibge"), 7, '0', 1));
				} else {
					// A missing IBGE code is written as "0" padded with '0' to seven characters,
					// i.e. seven zeros.
					linhasArquivo.append(StringUtil.preencheString("0", 7, '0', 1));
				}
				// 8 caracteres para o CEP
				linhasArquivo.append(StringUtil.preencheString(StringUtil.testaTamanhoString(StringUtil.limpaString(rs.getString("pac_cep"), new String[] { "-" }),
						8), 8, ' ', 0));
				// 11 caracteres para o CPF do paciente
				linhasArquivo.append(StringUtil.preencheString(StringUtil.testaTamanhoString(StringUtil.limpaString(rs.getString("pac_cpf"), new String[] { "-",
						".", ",", "/" }), 11), 11, ' ', 0));
				// 15 caracteres para a matricula do paciente
				linhasArquivo.append(StringUtil.preencheString(StringUtil.testaTamanhoString(StringUtil.limpaString(rs.getString("req_matricula"), new String[] {
						"-", ".", ",", "/" }), 15), 15, ' ', 0));
				// 10 caracteres para o codigo da requisicao
				linhasArquivo.append(StringUtil.preencheString(rs.getString("req_codigo"), 10, '0', 1));
				// 10 caracteres para a ordem do exame na fatura, a partir de 1
				linhasArquivo.append(StringUtil.preencheString(String.valueOf(rs.getInt("fer_ordem") + 1), 10, '0', 1));
				// 10 caracteres para a data de atendimento
				linhasArquivo.append(Funcoes.formataData("dd/MM/yyyy", rs.getDate("req_data")));
				// 10 caracteres para a data da realizacao
				linhasArquivo.append(Funcoes.formataData("dd/MM/yyyy", rs.getDate("req_data")));
				// 10 caracteres para a data de finalizacao
				linhasArquivo.append(Funcoes.formataData("dd/MM/yyyy", rs.getDate("req_data")));
				// 7 caracteres para o CRM do solicitante
				linhasArquivo.append(StringUtil.preencheString(rs.getString("med_crm"), 7, '0', 1));
				// 7 caracteres para o cod da unidade solicitante
				linhasArquivo
						.append(StringUtil.preencheString((DBUtil.campoNull(rs.getString("uns_codigo")) ? "" : rs.getString("uns_codigo")), 7, '0', 1));
				// 10 caracteres para o codigo do procedimento realizado
				linhasArquivo.append(StringUtil.preencheString(
						StringUtil.testaTamanhoString(StringUtil.limpaString(rs.getString("dtp_codamb"), new String[] { "/", ".", ",", "-" }), 10), 10, ' ',
						0));
				// 5 caracteres para a quantidade de cada procedimento
				linhasArquivo.append(StringUtil.preencheString(rs.getString("contagem"), 5, '0', 1));
				// 7 caracteres para o conselho profissional do executante
				linhasArquivo.append(StringUtil.preencheString(regXML.getString("conselhoExecutante"), 7, '0', 1));
				// 6 caracteres para o CBO do profissional que realizou
				linhasArquivo.append(StringUtil.preencheString(regXML.getString("cboExecutante"), 6, '0', 1));
				// 6 caracteres para o CID-10 da requisicao, quando houver
				buf.setLength(0);
				// Uses the filial and request of the current row, so the same lookup repeats for
				// every exam of a request. With several codes and no order by, SQL does not define
				// which one limit 1 returns.
				buf.append("select c10_codigo from requisicaocid10 where fil_codigo = ");
				buf.append(rs.getString("fil_codigo"));
				buf.append(" and req_codigo = ").append(rs.getString("req_codigo"));
				buf.append(" limit 1 ");
				ResultSet rsCid = Conexao.executeQuery(st2, buf);
				// No code, or a null one, leaves an empty string that pads to six zeros.
				String cid10 = "";
				if (rsCid.next() && !DBUtil.campoNull(rsCid.getString(1))) {
					cid10 = rsCid.getString(1);
				}
				linhasArquivo.append(StringUtil.preencheString(cid10, 6, '0', 1));
				// 1 caracter para o carater de atendimento, fixo N
				linhasArquivo.append("N");
				// 10 caracteres para o numero da autorizacao, sempre vazio
				linhasArquivo.append(StringUtil.preencheString("", 10, '0', 1));
				// 10 caracteres para a data do faturamento
				linhasArquivo.append(Funcoes.formataData("dd/MM/yyyy", new Date()));
				// 200 caracteres em branco para o nome do procedimento
				linhasArquivo.append(StringUtil.preencheString("", 200, ' ', 1));
				// Lines end with a bare line feed whatever the platform.
				linhasArquivo.append("\n");
			}

			// With no rows the list is never created, so the caller receives null.
			if (linhasArquivo.length() > 0) {
				StringBuilder nomeArquivo = new StringBuilder();

				nomeArquivo.append("SUS");
				// The file name is SUS followed by the invoice number padded with "0" to five
				// characters. The extension comes from getExtensaoArquivo.
				nomeArquivo.append(Funcoes.preencheVazio(String.valueOf(codigoFatura), "0", 5, Funcoes.ESQUERDA));

				arquivo = new ArrayList<ArquivoFaturamentoEletronico>();
				arquivo.add(new ArquivoFaturamentoEletronico(nomeArquivo.toString(), linhasArquivo.toString()));
			}

		} catch (Exception e) {
			// The rollback has its own try so that a failure there cannot replace the original
			// exception, which is the one logged with the tag "SUSPelotas: 122".
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "SUSPelotas: " + "122");
		} finally {
			// Both statements are closed on success and on failure.
			Conexao.fecharStatement(st, st2);
		}

		return arquivo;
	}

	@Override
	public String[] situacoesPermitidasExame(String xml) {
		// No list of allowed exam situations is supplied for this protocol.
		return null;
	}

	@Override
	public boolean solicitarDiretorioNoInicio() {
		return true;
	}

	/**
	 * The same name is shown to users and written into the protocolo tag of the stored XML.
	 */
	public static String getNomeProtocolo() {
		return "SUS (Pelotas-RS)";
	}

	public static String getExtensaoArquivo() {
		return "txt";
	}

	/**
	 * Returns null for null or blank input. Otherwise only the two setting tags are read from the
	 * XML, and protocolo is always set from getNomeProtocolo rather than from the XML.
	 */
	private Registro parseDadosXML(String xml) {
		if ((xml == null) || (Funcoes.textoVazio(xml))) {
			return null;
		} else {
			Registro reg = new Registro();
			reg.setValor("protocolo", SUSPelotas.getNomeProtocolo());
			reg.setValor("conselhoExecutante", StringUtil.getValor(xml, "conselhoExecutante"));
			reg.setValor("cboExecutante", StringUtil.getValor(xml, "cboExecutante"));

			return reg;
		}
	}

	/**
	 * The stored values are appended exactly as they are, with no escaping of XML characters.
	 */
	private String criaXML(Registro r) {
		if (r == null) {
			return "";
		} else {
			StringBuilder buf = new StringBuilder("<faturamentoEletronico>");

			buf.append("<protocolo>").append(SUSPelotas.getNomeProtocolo()).append("</protocolo>");

			buf.append("<conselhoExecutante>").append(r.getString("conselhoExecutante")).append("</conselhoExecutante>");
			buf.append("<cboExecutante>").append(r.getString("cboExecutante")).append("</cboExecutante>");

			buf.append("</faturamentoEletronico>");

			return buf.toString();
		}
	}

	@Override
	public boolean validarCasasDecimais() {
		return true;
	}

	@Override
	public String getCodificacaoArquivo() {
		// The generated text is meant to be written in ISO-8859-1.
		return FaturamentoEletronico.CODIFICACAO.ISO_8859_1.codificacao;
	}

	/**
	 * No per-request error check is made here, so criarArquivo writes whatever the query returns.
	 */
	@Override
	public void verificaErrosFatura(ArrayList<DadosFaturamento> requisicoes, Registro configuracaoConvenio) {
	}

	/**
	 * The guide, column and BPA members from here on supply no fields, columns or errors. They
	 * return null.
	 */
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
	public ArrayList<ErroCampo> getCamposIncorretos(DadosFaturamento requisicao, String guia) {
		return null;
	}

	@Override
	public ArrayList<ErroExame> getColunasIncorretasSolicitados(DadosFaturamento requisicao, String guia) {
		return null;
	}

	@Override
	public ArrayList<ErroExame> getColunasIncorretasExecutados(DadosFaturamento requisicao, String guia) {
		return null;
	}

	@Override
	public Registro parseXMLConfiguracao(String xml) {
		return null;
	}

	/**
	 * Returns false and stores nothing, so edits made to a guide are not persisted by this
	 * protocol.
	 */
	@Override
	public boolean gravaAlteracoes(DadosFaturamento requisicao, String guia, Registro configuracao) {
		return false;
	}

	@Override
	public void preencheValoresCampos(DadosFaturamento requisicao, Registro configuracaoEletronico, String guia) {
	}

	@Override
	public void preencheValoresTabelas(DadosFaturamento requisicao, String guia) {
	}

	@Override
	public void getValoresPreenchidos(DadosFaturamento requisicao, ArrayList<DadosExameFaturamento> exames, Registro configuracaoEletronico) {
	}

	@Override
	public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes, DadosFaturamento requisicao,
			DadosFaturamento requisicaoModificada, Registro configuracaoEletronico, Registro configuracaoEletronicoModificada) {
	}

	/**
	 * No additional data list is kept, and the setter below ignores its argument, so a get after a
	 * set still returns null.
	 */
	@Override
	public Object[] getListaDadosAdicionais() {
		return null;
	}

	@Override
	public void setListaDadosAdicionais(Object[] listaDadosAdicionais) {
	}

	@Override
	public ArrayList<ErroCampoBPA> getCamposIncorretosBPA(DadosFaturamento requisicao, String guia) {
		return null;
	}

	/**
	 * This protocol defines no required BPA fields.
	 */
	@Override
	public ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA() {
		return null;
	}
}
