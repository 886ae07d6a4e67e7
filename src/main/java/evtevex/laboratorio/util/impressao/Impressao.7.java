package evtevex.laboratorio.util.impressao;

import br.com.thread.openpdf.text.Document;
import br.com.thread.openpdf.text.Rectangle;
import br.com.thread.openpdf.text.pdf.DefaultFontMapper;
import br.com.thread.openpdf.text.pdf.PdfContentByte;
import br.com.thread.openpdf.text.pdf.PdfGraphics2D;
import br.com.thread.openpdf.text.pdf.PdfImportedPage;
import br.com.thread.openpdf.text.pdf.PdfReader;
import br.com.thread.openpdf.text.pdf.PdfTemplate;
import br.com.thread.openpdf.text.pdf.PdfWriter;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.impressao.Documento;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;

public class Impressao {

	// *************************************************************************************
	// IMPRESSÃO FUNÇÃO
	// *************************************************************************************

	public static java.util.Date pegaPrimeiraDataHistoricoSituacoes(final Statement st, final String filial, final String requisicao,
		final String exame, final String material, final String situacao)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append("select min(a.ers_datahora) from examerequisicaosituacoes a ");
		bui.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo = ").append(valorDB(requisicao));

		// The exam and material filter is applied only when both are filled; if either is empty,
		// the whole requisition is searched.
		if (!Funcoes.textoVazio(exame) && !Funcoes.textoVazio(material))
		{
			bui.append(" and a.exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
			bui.append(" and a.mco_codigo = ").append(valorDB(material));
		}
		// situacao must not be null, because it is trimmed before quoting.
		bui.append(" and a.ers_situacao = ").append(valorDB(situacao.trim())).append(" ");
		// The filter on b drops history rows with no matching examerequisicao row, so the left
		// join behaves like an inner join.
		bui.append(" and b.exr_excluido = false ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			// min() always returns one row, holding null when nothing matched, so that case also
			// returns null.
			if (rs.next() && !DBUtil.campoNull(rs.getString(1)))
			{
				return rs.getTimestamp(1);
			}
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return null;
	}

	public static HashMap<String, Registro> pegaDataHistoricoSituacoes(final Statement st, final String filial, final String requisicao,
		final String exame, final String material, final boolean dataMaxima, final String... situacoes)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append(" select a.ers_situacao as situacao, ");
		// The max column is added only on request, so callers must not read datahoraMax unless
		// dataMaxima was passed.
		bui.append(dataMaxima ? "\tmax(a.ers_datahora) as datahoraMax, " : "");
		bui.append(" min(a.ers_datahora) as datahoraMin ");
		bui.append(" from examerequisicaosituacoes a ");
		bui.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
		bui.append(" where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo = ").append(valorDB(requisicao));

		if (!Funcoes.textoVazio(exame) && !Funcoes.textoVazio(material))
		{
			bui.append(" and a.exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
			bui.append(" and a.mco_codigo = ").append(valorDB(material));
		}
		bui.append(" and a.ers_situacao in(");
		for (int i = 0; i < situacoes.length; i++)
		{
			bui.append(" ").append(valorDB(situacoes[i])).append(" ");

			if (i < situacoes.length - 1)
			{
				bui.append(", ");
			}
		}
		bui.append(") ");
		bui.append(" and b.exr_excluido = false ");
		bui.append(" group by a.ers_situacao ");

		final HashMap<String, Registro> map = new HashMap<String, Registro>();
		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			// Reading stops at the first group whose earliest date is null, so any groups after it
			// are not added to the map.
			while (rs.next() && !DBUtil.campoNull(rs.getString("datahoraMin")))
			{
				// Keys are the situation codes returned by the query, so a situation with no
				// history has no entry. The Registro holds datahoraMin, and also datahoraMax only
				// when dataMaxima is true.
				map.put(rs.getString("situacao"), new Registro(rs));
			}
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return map;
	}

	/**
	 * Uses the general conferencia parameter to decide which fourth situation counts as settled.
	 */
	public static boolean verificaExamesEmAndamento(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		return verificaExamesEmAndamento(st, filial, requisicao, ParametrosGerais.getConferencia());
	}

	public static boolean verificaExamesEmAndamento(final Statement st, final String filial, final String requisicao, final boolean considerarConferencia)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append("select exa_codigo, exr_situacao, exr_excluido from examerequisicao ");
		bui.append("where fil_codigo = ").append(valorDB(filial));
		bui.append(" and req_codigo = ").append(valorDB(requisicao));

		ResultSet rs = null;

		/* Verdadeiro quando algum exame não excluído tem situação preenchida
		 * fora das situações testadas em verificaSituacao */
		try
		{
			rs = st.executeQuery(bui.toString());

			while (rs.next())
			{
				if (rs.getBoolean("exr_excluido"))
				{
					continue;
				}

				if (rs.getString("exr_situacao") == null)
				{
					continue;
				}

				if (verificaSituacao(rs, considerarConferencia))
				{
					continue;
				}
				return true;
			}
		}
		finally
		{
			fechaConexao(rs);
		}
		return false;
	}

	public static boolean verificaExamesCertificadosInmetro(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		boolean retorno = false;

		final StringBuilder bui = new StringBuilder();
		bui.append("select a.exa_codigo from examerequisicao a ");
		bui.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo = ").append(valorDB(requisicao));
		bui.append(" and b.exa_inmetro = true ");
		bui.append(" and a.exr_excluido = false ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			retorno = rs.next();
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return retorno;
	}

	public static int getQuantidadeAlteracoesRequisicao(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		int retorno = 0;

		final StringBuilder bui = new StringBuilder();

		bui.append("select count(req_codigo) from requisicaolog ");
		bui.append("where fil_codigo = ").append(valorDB(filial));
		bui.append(" and req_codigo = ").append(valorDB(requisicao));
		// Type A rows are counted here, while the ComConferencia variant counts type C rows.
		bui.append(" and rlo_tipo = '").append("A").append("'");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			retorno = rs.next() ? rs.getInt(1) : 0;
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return retorno;
	}

	/**
	 * Each slot stays null when no non-excluded exam has that date.
	 */
	public static Date[] pegaUltimaDataExameRequisicao(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append(" select exr_datadigita, exr_dataassina, exr_datamaterial, exr_excluido from examerequisicao ");
		bui.append("where fil_codigo = ").append(valorDB(filial));
		bui.append(" and req_codigo = ").append(valorDB(requisicao));

		ResultSet rs = null;
		final Date[] datas = new Date[3];

		try
		{
			rs = st.executeQuery(bui.toString());

			while (rs.next())
			{
				validaUltimaData(rs, datas);
			}
		}
		finally
		{
			fechaConexao(rs);
		}
		return datas;
	}

	/**
	 * Keeps, for each of the three date columns, the latest value seen over the rows of a
	 * non-excluded exam. Index 0 is digita, 1 is assina and 2 is material.
	 */
	private static void validaUltimaData(final ResultSet rs, final Date[] datas)
		throws SQLException
	{
		final String[] campoData =
		{
			"exr_datadigita", "exr_dataassina", "exr_datamaterial"
		};

		for (int i = 0; i < 3; i++)
		{
			if (dataVazia(rs, campoData[i]))
			{
				if (datas[i] == null || datas[i].before(rs.getTimestamp(campoData[i])))
				{
					datas[i] = rs.getTimestamp(campoData[i]);
				}
			}
		}
	}

	/**
	 * True only when the row's exam is not excluded and the given column holds a date.
	 */
	private static boolean dataVazia(final ResultSet rs, final String campo)
		throws SQLException
	{
		return !rs.getBoolean("exr_excluido")
				&& rs.getTimestamp(campo) != null;
	}

	public static int getQuantidadeAlteracoesRequisicaoComConferencia(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		int retorno = 0;

		final StringBuilder bui = new StringBuilder();

		bui.append("select count(req_codigo) from requisicaolog ");
		bui.append("where fil_codigo = ").append(valorDB(filial));
		bui.append(" and req_codigo = ").append(valorDB(requisicao));
		bui.append(" and rlo_tipo = '").append("C").append("'");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			retorno = rs.next() ? rs.getInt(1) : 0;
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return retorno;
	}

	public static int getMaiorQuantidadeRetificacoesLaudo(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		int retorno = 0;

		final StringBuilder bui = new StringBuilder();

		bui.append("select count(exa_codigo), exa_codigo, mco_codigo from examerequisicaohistoricolaudo ");
		bui.append("where fil_codigo = ").append(valorDB(filial));
		bui.append(" and req_codigo = ").append(valorDB(requisicao));
		bui.append(" group by exa_codigo, mco_codigo ");
		// Only the exam/material pair with the most history rows is kept; for example, counts of 2
		// and 5 give 5. It is 0 when there is no history.
		bui.append(" order by 1 desc limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			retorno = rs.next() ? rs.getInt(1) : 0;
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return retorno;
	}

	public static Registro getDadosAlteracoesRequisicaoComConferencia(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		Registro retorno = null;

		final StringBuilder bui = new StringBuilder();

		bui.append("select a.mva_codigo, a.rlo_descricaomotivo, a.rlo_datahora, b.mva_descricao from requisicaolog a ");
		bui.append("left join motivoalteracao b on a.fil_codigo = b.fil_codigo and a.mva_codigo = b.mva_codigo ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo = ").append(valorDB(requisicao));
		bui.append(" and a.rlo_tipo = '").append("C").append("'");
		// Only the most recent log entry by rlo_codigo is returned, or null when none exists.
		// Because of the left join, mva_descricao is null when the motivo is not registered.
		bui.append(" order by a.rlo_codigo desc limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			retorno = rs.next() ? new Registro(rs) : null;
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return retorno;
	}

	public static Registro getDadosAlteracoesRequisicao(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		Registro retorno = null;

		final StringBuilder bui = new StringBuilder();

		bui.append("select a.mva_codigo, a.rlo_descricaomotivo, a.rlo_datahora, b.mva_descricao from requisicaolog a ");
		bui.append("left join motivoalteracao b on a.fil_codigo = b.fil_codigo and a.mva_codigo = b.mva_codigo ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo = ").append(valorDB(requisicao));
		bui.append(" and a.rlo_tipo = '").append("A").append("'");
		bui.append(" order by a.rlo_codigo desc limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			retorno = rs.next() ? new Registro(rs) : null;
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return retorno;
	}

	public static String pegaHashExameRequisicao(final Statement st, final String filial, final String requisicao, final String exame, final String material)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append("select exh_hash from examerequisicaohash ");
		bui.append("where fil_codigo = ").append(valorDB(filial));
		bui.append(" and req_codigo = ").append(valorDB(requisicao));
		bui.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
		bui.append(" and mco_codigo = ").append(valorDB(material));
		// The newest hash by exh_codigo is returned. An empty string is returned when there is no
		// row or the hash is null.
		bui.append(" order by exh_codigo desc limit 1 ");

		final ResultSet rs = st.executeQuery(bui.toString());

		if (rs.next() && !DBUtil.campoNull(rs.getString(1)))
		{
			return rs.getString(1);
		}
		return "";
	}

	public static String getSqlDescricaoVolumeRecipientesColetaTriagemExameRequisicao(final String filial, final String exame, final String material, final boolean isColeta)
	{
		final StringBuilder sql = new StringBuilder();

		if (isColeta)
		{
			// '990D000' formats the volume with three decimals, using the session locale's decimal
			// separator.
			sql.append(" select b.rec_descricao, to_char(a.rco_volume, '990D000') as volume from recipcoleta a ");
		}
		else
		{
			sql.append(" select b.rec_descricao, to_char(a.rtr_volume, '990D000') as volume from reciptriagem a  ");
		}
		sql.append(" left join recipientes b on a.fil_codigo = b.fil_codigo and a.rec_codigo = b.rec_codigo ");
		sql.append("where a.fil_codigo = ").append(valorDB(filial));
		sql.append(" and a.exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
		sql.append(" and a.mco_codigo = ").append(valorDB(material));
		// Ordering by rec_codigo keeps descriptions and volumes in matching positions when they
		// are joined by pegaDescricaoRecipientesColetaTriagemExameRequisicao.
		sql.append(" order by a.rec_codigo ");

		return sql.toString();
	}

	public static Date getDataImpressaoEtqTriagemInicial(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append("select a.exi_datahora as exi_datahora from examerequisicaoetiquetas a ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo=").append(valorDB(requisicao));
		bui.append(" and a.exi_tipoetiqueta = 'T'");
		// Type T labels; the earliest print time comes first. The result is null when no label was
		// printed.
		bui.append(" order by a.exi_datahora limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			if (!rs.next())
			{
				return null;
			}
			return rs.getTimestamp("exi_datahora");
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
	}

	public static Date getDataImpressaoEtqTriagemFinal(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append("select a.exi_datahora as exi_datahora from examerequisicaoetiquetas a ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo=").append(valorDB(requisicao));
		bui.append(" and a.exi_tipoetiqueta = 'T'");
		// Same as the initial query but descending, so this is the latest print time.
		bui.append(" order by a.exi_datahora desc limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			if (!rs.next())
			{
				return null;
			}
			return rs.getTimestamp("exi_datahora");
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
	}

	public static Date getDataImpressaoEtqColetaInicial(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append("select a.exi_datahora as exi_datahora from examerequisicaoetiquetas a ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo=").append(valorDB(requisicao));
		bui.append(" and a.exi_tipoetiqueta = 'C'");
		// Type C labels; the earliest print time comes first. The result is null when no label was
		// printed.
		bui.append(" order by a.exi_datahora limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			if (!rs.next())
			{
				return null;
			}
			return rs.getTimestamp("exi_datahora");
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
	}

	public static Date getDataImpressaoEtqColetaFinal(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append("select a.exi_datahora as exi_datahora from examerequisicaoetiquetas a ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo=").append(valorDB(requisicao));
		bui.append(" and a.exi_tipoetiqueta = 'C'");
		bui.append(" order by a.exi_datahora desc limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			if (!rs.next())
			{
				return null;
			}
			return rs.getTimestamp("exi_datahora");
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
	}

	/**
	 * Returns the descriptions in [0] and the volumes in [1], each joined with ", " in row order.
	 * With no rows, both are empty strings. The ResultSet is consumed and closed here.
	 */
	public static String[] pegaDescricaoRecipientesColetaTriagemExameRequisicao(final ResultSet rs)
		throws SQLException
	{

		final String[] descricaoVolume = new String[2];
		final StringBuilder descricao = new StringBuilder();
		final StringBuilder volume = new StringBuilder();

		while (rs.next())
		{
			if (descricao.length() > 0)
			{
				descricao.append(", ");
			}

			if (volume.length() > 0)
			{
				volume.append(", ");
			}
			descricao.append(rs.getString("rec_descricao"));
			volume.append(rs.getString("volume"));
		}
		descricaoVolume[0] = descricao.toString();
		descricaoVolume[1] = volume.toString();

		rs.close();

		return descricaoVolume;
	}

	private static String valorDB(final String valor)
	{
		// Every value is quoted as text, so numeric codes are also compared as string literals.
		return "'" + StringUtil.textoDB(valor) + "'";
	}

	private static void fechaConexao(final ResultSet rs)
		throws SQLException
	{
		if (rs != null)
		{
			rs.close();
		}
	}

	private static boolean verificaSituacao(final ResultSet rs, final boolean considerarConferencia)
		throws SQLException
	{
		return rs.getString("exr_situacao").equals("E")
				|| rs.getString("exr_situacao").equals("A")
				|| rs.getString("exr_situacao").equals("I")
				|| rs.getString("exr_situacao").equals(considerarConferencia
						? "C" : "L");
	}

	public static void exportarPDFParaWeb(final String filial, final String requisicao, final String codigoBaseWeb)
	{
		// The export runs on its own thread, so this returns before the PDF is sent.
		final ThreadExportaPDFWebImpressao th = new ThreadExportaPDFWebImpressao(filial, requisicao, codigoBaseWeb);
		th.start();
	}

	public static byte[] gerarPdfRelatorio(final Relatorio rel, final String layout)
	{
		final DefaultFontMapper mapper = new DefaultFontMapper();
		mapper.insertDirectory("c:/windows/fonts");

		// The layout values are multiplied by 10 before the millimetre-to-pixel conversion, so
		// they are read as centimetres: a width of 21 becomes 210 mm.
		final float w = StringUtil.getFloat(layout, "larguraPagina") * 10F;
		final float h = StringUtil.getFloat(layout, "alturaPagina") * 10F;

		final float larguraPagina = ScreenUtil.getPixelsDeMilimetros(w);
		final float alturaPaginaPixels = ScreenUtil.getPixelsDeMilimetros(h);

		final int totalPaginas = rel.getQuantidadePaginas();
		// Pixel sizes are truncated to whole units here, and these ints set both the PDF page size
		// and the Graphics2D area.
		final int largura = (int) larguraPagina;
		final int altura = (int) alturaPaginaPixels;

		final Document document = new Document(new Rectangle(0, 0, largura, altura));
		final ByteArrayOutputStream arrayPdf = new ByteArrayOutputStream();

		final PdfWriter writer = PdfWriter.getInstance(document, arrayPdf);
		writer.setFullCompression();

		document.open();

		final PdfContentByte cb = writer.getDirectContent();
		PdfTemplate tp;
		Graphics2D g2;
		PageFormat pf;

		for (int p = 0; p < totalPaginas; p++)
		{
			tp = cb.createTemplate(largura, altura);
			g2 = new PdfGraphics2D(cb, largura, altura, mapper, false, false, 0);

			pf = new PageFormat();

			// Landscape is chosen only when the page is strictly wider than tall; a square page
			// stays portrait.
			if (largura > altura)
			{
				pf.setOrientation(PageFormat.LANDSCAPE);
			}
			rel.print(g2, pf, p);
			g2.dispose();

			cb.addTemplate(tp, 0, 0);

			document.newPage();
		}
		document.close();
		writer.close();

		return arrayPdf.toByteArray();
	}

	public static byte[] gerarPdfDocumento(final Documento doc)
		throws IOException, PrinterException
	{
		final DefaultFontMapper mapper = new DefaultFontMapper();
		mapper.insertDirectory("c:/windows/fonts");
		// This flag must be set before prepararImpressao, because the page count and the print
		// area sizes below are read after preparation.
		doc.setConsiderarPDF(true);
		doc.prepararImpressao();

		final int totalPaginas = doc.getQuantidadePaginas();
		// The page size is the print area plus both margins; for example, a 500 wide area with 40
		// margins on each side gives 580.
		final int largura = doc.getLarguraAreaImpressao() + doc.getMargemDireita() + doc.getMargemEsquerda();
		final int altura = doc.getAlturaAreaImpressao() + doc.getMargemInferior() + doc.getMargemSuperior();

		final Document document = new Document(new Rectangle(0, 0, largura, altura));
		final ByteArrayOutputStream arrayPdf = new ByteArrayOutputStream();

		final PdfWriter writer = PdfWriter.getInstance(document, arrayPdf);
		writer.setFullCompression();

		document.setMargins(doc.getMargemEsquerda(), doc.getMargemDireita(), doc.getMargemSuperior(), doc.getMargemInferior());
		document.open();

		PdfContentByte cb = writer.getDirectContent();
		PdfTemplate tp;
		Graphics2D g2;
		PdfReader layoutCliente;
		PdfImportedPage ip;

		writer.setMargins(doc.getMargemEsquerda(), doc.getMargemDireita(), doc.getMargemSuperior(), doc.getMargemInferior());

		/* Máscara PDF em Base64, desenhada como fundo de cada página */
		final String mascaraPDF = doc.getMascaraPdf();

		for (int p = 0; p < totalPaginas; p++)
		{
			// With no mask, pages are drawn with no background.
			if (!Funcoes.textoVazio(mascaraPDF))
			{
				// The mask is decoded and imported again for every page. Only its first page is
				// used, and it is placed at the origin before the document content, so the content
				// is drawn over it.
				layoutCliente = new PdfReader(Base64.decodeBase64(mascaraPDF));
				ip = writer.getImportedPage(layoutCliente, 1);

				cb = writer.getDirectContent();

				cb.addTemplate(ip, 0, 0);
			}

			tp = cb.createTemplate(largura, altura);
			g2 = new PdfGraphics2D(cb, largura, altura, mapper, false, false, 0);
			doc.print(g2, new PageFormat(), p);
			g2.dispose();

			cb.addTemplate(tp, 0, 0);

			document.newPage();
		}
		document.close();
		writer.close();

		return arrayPdf.toByteArray();
	}
}
