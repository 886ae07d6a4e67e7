/*
 * Builds laboratory result reports (laudos) for one requisition at a time, plus the SQL used by
 * the listing screens that lead to them. The central imprimirExames selects the exam rows to print
 * and turns them into a Documento with getDocumento. It then either renders that Documento to PDF
 * (a file or web bytes, optionally signed digitally) or sends it, with any attached result PDFs,
 * to a printer. The many imprimirExames overloads only fill defaults and end in the instance
 * method, which after a real print stamps the exams as printed, logs their situation history and
 * queues web export. The state shared by all callers is the font mapper, built once, and
 * razaoAssinatura, which each setRazaoAssinatura call overwrites.
 */
package evtevex.laboratorio.resultados;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGraphics2D;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSmartCopy;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.Orientation;
import org.apache.pdfbox.printing.PDFPageable;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.configurador.pagina.DimensoesAssinaturaDigitalDTO;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.impressao.CampoAssinaturaLaudo;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.ExameMaterialPagina;
import evtevex.laboratorio.resultados.assinaturadigital.DadosAssinaturaDigitalDTO;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirCapaLaudo;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetaLaudo;
import evtevex.model.vo.resultado.RequisicaoPaginasImpressasVO;
import evtevex.relatorio.gerador.DialogoImpressao;
import evtevex.service.integracaoaplicativo.IntegracaoAplicativoService;
import evtevex.service.resultados.RequisicaoPaginasImpressasService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.impressao.OtimizadorImagensPDF;
import evtevex.util.impressao.matricial.MapaResolverExpressoesUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpressaoResultados {

	private static String impressoraSelecionada;

	/**
	 * Key under which getRequisicao stores the requisition date, already formatted as dd/MM/yyyy,
	 * in the returned Registro.
	 */
	static final String DATA = "data";

	/**
	 * SITUACAO is the Registro key that carregarExames fills with Tipos.tipoSituacaoExame. The
	 * other names are SQL column aliases for boolean flags produced by the query builders, so code
	 * reading those rows must use the same names.
	 */
	static final String SITUACAO = "situacao";
	static final String LAUDO_IMPRESSO = "laudo_impresso";
	static final String MAPA_IMPRESSO = "mapa_impresso";
	static final String SALDO_DEVEDOR = "saldo_devedor";
	static final String LANCADO = "lancado";
	static final String CONFERIDO = "conferido";
	static final String IMPRESSO = "impresso";
	static final String ENTREGUE = "entregue";
	static final String SEM_RESULTADO = "sem_resultado";
	static final String MULTIGUIA = "multiguia";

	/**
	 * Both are built once in the static block. SELECT_EXAME ends without a where clause, so
	 * carregarExames appends the branch and requisition conditions and the ordering.
	 */
	static final String SELECT_REQUISICAO;
	static final String SELECT_EXAME;

	/**
	 * Font mapper shared by every PdfGraphics2D created in getResultadoEmBytes, so text drawn into
	 * PDFs resolves to font files in the configured directory; it is filled once when the class
	 * loads.
	 */
	static final DefaultFontMapper mapper = new DefaultFontMapper();

	/**
	 * Uppercased alias of the last certificate loaded by setRazaoAssinatura. Because it is static,
	 * getRazaoAssinatura returns the value from the most recent call made anywhere. It is null
	 * until set, and becomes null again when user cannot read the certificate.
	 */
	static String razaoAssinatura;
	
	static {
		
		// Fonts are read from the Windows font folder unless the local parameter fontesPath holds
		// a non-empty path.
		String diretorioFontes="c:/windows/fonts";
		if(null!=ParametrosLocais.getParametro("fontesPath") && !ParametrosLocais.getParametro("fontesPath").equals("")) {
			diretorioFontes = ParametrosLocais.getParametro("fontesPath");
		}
		mapper.insertDirectory(diretorioFontes);

		// Every lookup is a left join keyed by fil_codigo, so a requisition with no destination,
		// patient or priority still yields a row, with nulls in those columns. Destination, doctor
		// registration and collection codes are compared case-insensitively through upper().
		StringBuilder bui = new StringBuilder("select \n");
		bui.append("  a.fil_codigo, a.req_codigo, a.req_data, a.con_codigo, c.des_codigo, c.des_naoimprimir, c.des_impressora, \n");
		bui.append("  g.pac_codigo, g.pac_nome, h.pri_separar, h.pri_impressora, a.req_imprimirseparado \n");
		bui.append("from requisicao a \n");
		bui.append("left join convenios b ");
		bui.append(" on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo \n");
		bui.append("left join destino c ");
		bui.append("on a.fil_codigo = c.fil_codigo and upper(a.des_codigo) = upper(c.des_codigo) \n");
		bui.append("left join medico d ");
		bui.append("on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and ");
		bui.append("upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf \n");
		bui.append("left join situacao e on a.fil_codigo = e.fil_codigo and a.sit_codigo = e.sit_codigo \n");
		bui.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) \n");
		bui.append("left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo \n");
		bui.append("left join prioridade h on a.fil_codigo = h.fil_codigo and b.pri_codigo = h.pri_codigo \n");
		SELECT_REQUISICAO = bui.toString();

		bui.delete(0, bui.length());
		bui.append(" select \n");
		// row_number renumbers the stored exr_ordem as 1..n in its own order, so the order column
		// has no gaps; for example, stored orders 2, 5 and 9 come back as 1, 2 and 3.
		bui.append(" row_number() over (order by exr_ordem) as exr_ordem, \n");
		bui.append(" a.exa_codigo, b.exa_descricao, c.mco_codigo, c.mco_abreviatura, a.exr_situacao, \n");
		// The printed and map-printed flags come from whether the matching date column is filled,
		// not from the situation code.
		bui.append(" (a.exr_dataimpresso is not null) as ");
		bui.append(LAUDO_IMPRESSO);
		bui.append(" ,(a.exr_datamapa is not null) as ");
		bui.append(MAPA_IMPRESSO);
		bui.append(" \n");
		bui.append(" ,a.exr_notificacao as notificacao ");
		bui.append(" from examerequisicao a \n");
		bui.append(" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo \n");
		bui.append(" left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo \n");
		// examematcoleta, under alias d, supplies the emc_pagina and emc_ordem columns that
		// carregarExames uses in its default ordering.
		bui.append(" left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo ");
		bui.append("and a.mco_codigo = d.mco_codigo \n");
		// Only each exam's default sector is joined, so an exam that has a single default sector
		// contributes one row.
		bui.append(" left join examesetor set on a.fil_codigo = set.fil_codigo and a.exa_codigo = set.exa_codigo ");
		bui.append("and set.ese_default = true ");
		SELECT_EXAME = bui.toString();

	}

	/**
	 * Convenience form that orders by requisition code and date rather than by patient name.
	 */
	static String getSelectRequisicaoExame(String filial, String filtro, Integer codigoRequisicao, boolean filtrarSetor) {

		return getSelectRequisicaoExame(filial, filtro, codigoRequisicao, filtrarSetor, false);

	}

	/**
	 * Builds the listing of requisitions joined to their exams, with per-exam status flags. filial
	 * is either a numeric branch code, in which case a.fil_codigo = is prefixed, or a full SQL
	 * condition appended as given. With a non-null filtro, a blank one adds nothing, a non-blank
	 * one is joined with and, and codigoRequisicao narrows the result only when given. With filtro
	 * null the requisition code is always appended, so it must then be non-null. Deleted rows and
	 * exams in situation A are excluded.
	 */
	static String getSelectRequisicaoExame(String filial, String filtro, Integer codigoRequisicao, boolean filtrarSetor, boolean ordenarPorNomePaciente) {

		StringBuilder bui = new StringBuilder("select \n");
		// saldo_devedor is true when the total exceeds the amount paid or the requisition is
		// flagged as owing a guide. For example, a total of 120 with 100 paid gives 20 > 0, so the
		// flag is true.
		bui.append("  a.fil_codigo, a.req_codigo, a.req_data, (a.req_total - a.req_totpago > 0 ");
		bui.append("or a.req_deveguia = true) as ").append(SALDO_DEVEDOR).append(", \n");
		bui.append("  b.con_codigo, a.req_imprimirseparado, \n");
		bui.append("  c.des_codigo, c.des_naoimprimir, c.des_impressora, \n");
		bui.append("  g.pac_codigo, g.pac_nome, \n");
		bui.append("  h.pri_separar, h.pri_impressora, \n");
		bui.append("  (i.exr_datamapa is not null) as ").append(MAPA_IMPRESSO);
		bui.append("  ,i.exr_situacao = '").append("E").append("' as ").append(ENTREGUE);
		bui.append("  ,i.exr_situacao = '").append("I").append("' as ").append(IMPRESSO);
		bui.append("  ,i.exr_situacao = '").append("C").append("' as ").append(CONFERIDO);
		bui.append("  ,i.exr_situacao = '").append("L").append("' as ").append(LANCADO);
		bui.append("  ,trim(coalesce(i.exr_situacao, '')) = '' as ").append(SEM_RESULTADO);
		bui.append(" \nfrom requisicao a ");
		bui.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo \n");
		bui.append("left join destino c on a.fil_codigo = c.fil_codigo and upper(a.des_codigo) = upper(c.des_codigo) \n");
		bui.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) ");
		bui.append("= upper(d.med_crm) and a.med_uf = d.med_uf \n");
		bui.append("left join situacao e on a.fil_codigo = e.fil_codigo and a.sit_codigo = e.sit_codigo \n");
		bui.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) \n");
		bui.append("left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo \n");
		bui.append("left join prioridade h on a.fil_codigo = h.fil_codigo and b.pri_codigo = h.pri_codigo \n");
		bui.append("left join examerequisicao i on a.fil_codigo = i.fil_codigo and a.req_codigo = i.req_codigo \n");

		// No examesetor column is selected. The join, under the alias set, exists only so that a
		// filtro can refer to it, and it is added only when filtrarSetor is true.
		if (filtrarSetor) {

			bui.append("left join examesetor set on i.fil_codigo = set.fil_codigo and i.exa_codigo = set.exa_codigo ");
			bui.append("and set.ese_default = true ");

		}

		bui.append("where ");

		// An optional minus sign followed by digits, such as 3 or -1, counts as a branch code.
		// Anything else is taken as a ready-made condition and appended unchanged.
		if (filial.matches("\\-?\\d+")) {

			bui.append("a.fil_codigo = ");

		}

		bui.append(filial);

		if (filtro != null) {

			if (filtro.trim().length() == 0) {

				bui.append(" \n");

			} else {

				bui.append(" and ").append(filtro).append(" \n");

			}

			if (codigoRequisicao != null) {

				bui.append(" and a.req_codigo = ").append(codigoRequisicao);

			}

		} else {

			bui.append(" and a.req_codigo = ").append(codigoRequisicao);

		}

		bui.append(" and a.req_excluida = false and i.exr_excluido = false and i.exr_situacao <> '").append("A");
		bui.append("' ");

		// The group by collapses the exam join so that each combination of requisition and exam
		// situation appears once. The flag aliases impresso, mapa_impresso and lancado are grouped
		// by name.
		bui.append("group by \n");
		bui.append("  a.fil_codigo, a.req_codigo, a.req_data, a.req_total, a.req_totpago, a.req_deveguia, b.con_codigo, \n");
		bui.append("  c.des_codigo, c.des_naoimprimir, c.des_impressora, g.pac_codigo, g.pac_nome, h.pri_separar, a.req_imprimirseparado, \n");
		bui.append("  h.pri_impressora, impresso, ").append(MAPA_IMPRESSO).append(", ").append(LANCADO).append(" \n");

		bui.append(" ,i.exr_situacao ");

		bui.append("order by \n");

		// Patient ordering uses upper() so names sort without regard to case; otherwise rows come
		// by requisition code, then date.
		if (ordenarPorNomePaciente) {

			bui.append(" upper(g.pac_nome) ");

		} else {

			bui.append(" a.req_codigo, a.req_data");

		}

		return bui.toString();

	}

	/**
	 * Work-map (mapa) variant. When reqMult is numeric, it lists the requisitions linked to that
	 * one through requisicaorequisicao and skips the situation, grouping and ordering clauses.
	 * Otherwise it lists requisitions whose exams have no situation yet and are allowed on the
	 * map; in that mode the where keyword is written only when filtro is non-null. Unlike
	 * getSelectRequisicaoExame, destination, doctor and collection codes are compared without
	 * upper().
	 */
	static String getSelectRequisicaoExameMapa(String filial, String filtro, String reqMult, boolean filtrarSetor, String codigoRequisicao,
			boolean ordenarPorNomePaciente) {

		StringBuilder bui = new StringBuilder("select \n");
		bui.append("  a.fil_codigo, a.req_codigo, a.req_data, (a.req_total - a.req_totpago > 0 ");
		bui.append("or a.req_deveguia = true) as ").append(SALDO_DEVEDOR).append(", \n");
		bui.append("  b.con_codigo, a.req_imprimirseparado, \n");
		bui.append("  c.des_codigo, c.des_naoimprimir, c.des_impressora, \n");
		bui.append("  g.pac_codigo, g.pac_nome, \n");
		bui.append("  h.pri_separar, h.pri_impressora, \n");
		bui.append("  (i.exr_datamapa is not null) as ").append(MAPA_IMPRESSO);
		bui.append("  ,i.exr_situacao = '").append("E").append("' as ").append(ENTREGUE);
		bui.append("  ,i.exr_situacao = '").append("I").append("' as ").append(IMPRESSO);
		bui.append("  ,i.exr_situacao = '").append("C").append("' as ").append(CONFERIDO);
		bui.append("  ,i.exr_situacao = '").append("L").append("' as ").append(LANCADO);
		bui.append("  ,trim(coalesce(i.exr_situacao, '')) = '' as ").append(SEM_RESULTADO);

		if (reqMult == null) {

			// multiguia is true when the requisition appears as req_codigo in at least one
			// requisicaorequisicao row. The column is added only when reqMult is null, so rows
			// from the other modes do not have it.
			bui.append(", \n  (count(j.req_kodigo) > 0) as ").append(MULTIGUIA);

		}

		bui.append(" \nfrom requisicao a ");
		bui.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo \n");
		bui.append("left join destino c on a.fil_codigo = c.fil_codigo and a.des_codigo = c.des_codigo \n");
		bui.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and a.med_crm = d.med_crm ");
		bui.append("and a.med_uf = d.med_uf \n");
		bui.append("left join situacao e on a.fil_codigo = e.fil_codigo and a.sit_codigo = e.sit_codigo \n");
		bui.append("left join coletas f on a.fil_codigo = f.fil_codigo and a.col_codigo = f.col_codigo \n");
		bui.append("left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo \n");
		bui.append("left join prioridade h on a.fil_codigo = h.fil_codigo and b.pri_codigo = h.pri_codigo \n");
		bui.append("left join examerequisicao i on a.fil_codigo = i.fil_codigo and a.req_codigo = i.req_codigo \n");
		bui.append("left join examematcoleta u on i.fil_codigo = u.fil_codigo and i.exa_codigo = u.exa_codigo and i.mco_codigo = u.mco_codigo \n");
		bui.append("left join requisicaorequisicao j on a.fil_codigo = j.fil_codigo and a.req_codigo = j.req_codigo \n");

		if (filtrarSetor) {

			bui.append("left join examesetor set on i.fil_codigo = set.fil_codigo and i.exa_codigo = set.exa_codigo ");
			// In this query the sector join keeps sectors flagged ese_printmapa instead of the
			// default sector.
			bui.append("and set.ese_printmapa = true ");

		}

		// In linked-requisition mode filial must be numeric, because it is compared with
		// l.fil_codigo directly. The linked requisitions are those whose code appears in
		// req_kodigo of the rows keyed by reqMult.
		if (reqMult != null && reqMult.matches("\\-?\\d+")) {
			bui.append("left join requisicaorequisicao l on a.fil_codigo = l.fil_codigo and a.req_codigo = l.req_kodigo \n");
			bui.append("where l.fil_codigo = ").append(filial);
			bui.append(" and l.req_codigo = ").append(reqMult);
			bui.append(" and a.req_excluida = false and i.exr_excluido = false ");

		} else {

			if (filtro != null) {

				bui.append("where ");

				if (filial.matches("\\-?\\d+")) {

					bui.append("a.fil_codigo = ");

				}

				bui.append(filial);

				if (filtro.trim().length() == 0) {

					bui.append(" \n");

				} else {

					bui.append(" and ").append(filtro).append(" \n");

				}

			}

			if (codigoRequisicao != null) {

				bui.append(" and a.req_codigo = ").append(codigoRequisicao);

			}

			bui.append(" and a.req_excluida = false and i.exr_excluido = false and i.exr_situacao <> '").append("A");
			bui.append("' ");

			// Only exams still without a situation (blank, empty or null) go to the map. An
			// exam/material setting with emc_imprimirmapa null counts as allowed, which also
			// covers exams that have no such setting row.
			bui.append(" and (i.exr_situacao = ' ' or i.exr_situacao is null or i.exr_situacao = '') ");

			bui.append(" and (u.emc_imprimirmapa = true or u.emc_imprimirmapa is null) ");

			bui.append("group by \n");
			bui.append("  a.fil_codigo, a.req_codigo, a.req_data, a.req_total, a.req_totpago, a.req_deveguia, b.con_codigo, \n");
			bui.append("  c.des_codigo, c.des_naoimprimir, c.des_impressora, g.pac_codigo, g.pac_nome, h.pri_separar, a.req_imprimirseparado, \n");
			bui.append("  h.pri_impressora, impresso, ").append(MAPA_IMPRESSO).append(", ").append(LANCADO).append(" \n");

			bui.append(" ,i.exr_situacao ");

			bui.append("order by \n");

			if (ordenarPorNomePaciente) {

				bui.append(" upper(g.pac_nome) ");

			} else {

				bui.append("  a.req_codigo, a.req_data");

			}

		}

		return bui.toString();

	}

	/**
	 * Protocol listing with one row per distinct requisition, showing its date and patient name.
	 * filial is appended right after where with no numeric check, so here it must already be a
	 * full condition. filtro is added only when it is not blank.
	 */
	static String getSelectImpressaoProtocolo(String filial, String filtro, boolean ordenarPorNomePaciente) {

		StringBuilder bui = new StringBuilder();
		bui.append(" select distinct a.fil_codigo ");
		bui.append("       ,a.req_codigo ");
		bui.append("       ,a.req_data ");
		bui.append("       ,g.pac_nome ");
		bui.append("   from requisicao a ");
		bui.append("   left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
		bui.append("   left join destino c on a.fil_codigo = c.fil_codigo and upper(a.des_codigo) = upper(c.des_codigo) ");
		bui.append("   left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho ");
		bui.append("and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
		bui.append("   left join situacao e on a.fil_codigo = e.fil_codigo and a.sit_codigo = e.sit_codigo ");
		bui.append("   left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) ");
		bui.append("   left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo ");
		bui.append("   left join prioridade h on a.fil_codigo = h.fil_codigo and b.pri_codigo = h.pri_codigo ");
		bui.append("   left join examerequisicao i on a.fil_codigo = i.fil_codigo and a.req_codigo = i.req_codigo ");
		bui.append("   left join examesetor set on i.fil_codigo = set.fil_codigo and i.exa_codigo = set.exa_codigo ");
		bui.append("and set.ese_default = true ");
		bui.append("  where ").append(filial);

		if (filtro != null && filtro.trim().length() > 0) {

			bui.append(" and ").append(filtro).append(" ");

		}

		bui.append("    and a.req_excluida = false ");
		bui.append("    and i.exr_excluido = false ");
		bui.append("    and i.exr_situacao <> '").append("A").append("' ");

		bui.append("  order by ");

		if (ordenarPorNomePaciente) {

			bui.append(" g.pac_nome ");

		} else {

			bui.append(" a.req_codigo ");

		}

		return bui.toString();

	}

	/**
	 * PDF entry points. They set pdf and reimprimir to true, so exams already printed are
	 * included, and they take the conference rule from ParametrosGerais. They pass isColetaWeb
	 * false, so exams are never stamped as printed. With a file name they write a PDF instead of
	 * printing.
	 */
	public static RetornoImpressaoResultados imprimirExamesPdf(String filial, String codigoRequisicao, String arquivoPdf,
			boolean ignorarSituacoesParaPdf, String mensagemSemResultado, boolean bloqueiaNome) throws SQLException {
		return imprimirExames(null, null, filial, codigoRequisicao, true, ParametrosGerais.getConferencia(), null, null, null, true, arquivoPdf, false,
				false, null, ignorarSituacoesParaPdf, mensagemSemResultado, bloqueiaNome);
	}

	public static RetornoImpressaoResultados imprimirExamesPdf(String filial, String codigoRequisicao, String[] exames, String[] materiais,
			String arquivoPdf, boolean ignorarSituacoesParaPdf, String mensagemSemResultado, boolean bloqueiaNome) throws SQLException {
		return imprimirExames(null, null, filial, codigoRequisicao, true, ParametrosGerais.getConferencia(), null, exames, materiais, true, arquivoPdf,
				false, false, null, ignorarSituacoesParaPdf, mensagemSemResultado, bloqueiaNome);
	}
	
	public static RetornoImpressaoResultados imprimirExamesPdf(String filial, String codigoRequisicao, String[] exames, String[] materiais,
			String arquivoPdf, boolean ignorarSituacoesParaPdf, String mensagemSemResultado, boolean bloqueiaNome, boolean usarLaudoWeb) throws SQLException {
		return imprimirExames(null, null, filial, codigoRequisicao, true, ParametrosGerais.getConferencia(), null, exames, materiais, true, arquivoPdf,
				false, usarLaudoWeb, null, ignorarSituacoesParaPdf, mensagemSemResultado, bloqueiaNome);
	}

	/**
	 * Web variant. gerarPdfWeb makes the main method render under a fixed temporary name, return
	 * the bytes in RetornoImpressaoResultados, skip the agreement copies filter and leave out
	 * exams in situation L. usarLaudoWeb prefers the layout's web text.
	 */
	public static RetornoImpressaoResultados imprimirExamesPdfWeb(String filial, String codigoRequisicao, boolean bloqueiaNome) throws SQLException {
		return imprimirExames(null, null, filial, codigoRequisicao, true, ParametrosGerais.getConferencia(), null, null, null, true, "", true, true, null,
				false, "", bloqueiaNome);
	}

	/**
	 * Printer entry points. pdf is false, so the Documento goes to the printer that getImpressora
	 * resolves, or to the one picked in the dialog. Overloads that omit reimprimir treat the call
	 * as a first print, which limits rows to exams never printed.
	 */
	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, String filial, String codigoRequisicao, boolean bloqueiaNome)
			throws SQLException {
		return imprimirExames(impressoraSelecionada, c, filial, codigoRequisicao, false, ParametrosGerais.getConferencia(), null, null, null, false, "",
				false, false, null, false, "", bloqueiaNome);
	}

	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, String filial, String codigoRequisicao, boolean reimprimir, boolean bloqueiaNome)
			throws SQLException {
		return imprimirExames(impressoraSelecionada, c, filial, codigoRequisicao, reimprimir, ParametrosGerais.getConferencia(), null, null, null,
				false, "", false, false, null, false, "", bloqueiaNome);
	}

	/**
	 * Passes usarThread false, so the non-threaded imprimirAgrupados is used, and lets the caller
	 * decide whether a successful print stamps exr_dataimpresso.
	 */
	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, String filial, String codigoRequisicao, boolean reimprimir,
			boolean bloqueiaNome, boolean marcarDataImpressao) throws SQLException {
		return imprimirExames(impressoraSelecionada, c, filial, codigoRequisicao, reimprimir, ParametrosGerais.getConferencia(), null, null, null, false,
				"", false, false, null, false, "", false, bloqueiaNome, marcarDataImpressao);
	}
	
	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, String filial, String codigoRequisicao, boolean reimprimir, String arquivoPdf, boolean bloqueiaNome)
			throws SQLException {
		return imprimirExames(impressoraSelecionada, c, filial, codigoRequisicao, reimprimir, ParametrosGerais.getConferencia(), null, null, null, true,
				arquivoPdf, false, false, null, false, "", bloqueiaNome);
	}

	/**
	 * setores limits rows to exams whose default sector code is in the list. Values are appended
	 * without quotes, so the entries are expected to be numeric.
	 */
	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, String filial, String codigoRequisicao, boolean reimprimir, String[] setores, boolean bloqueiaNome)
			throws SQLException {
		return imprimirExames(impressoraSelecionada, c, filial, codigoRequisicao, reimprimir, ParametrosGerais.getConferencia(), setores, null, null,
				false, "", false, false, null, false, "", bloqueiaNome);
	}

	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, String filial, String codigoRequisicao, boolean reimprimir, String[] setores, String[] exames, boolean bloqueiaNome)
			throws SQLException {
		return imprimirExames(impressoraSelecionada, c, filial, codigoRequisicao, reimprimir, ParametrosGerais.getConferencia(), setores, exames, null, false, "", false,
				false, null, false, "", bloqueiaNome);
	}
	
	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, String filial, String codigoRequisicao, boolean reimprimir, String[] setores, String[] exames, String[] materiais, boolean bloqueiaNome)
			throws SQLException {
		return imprimirExames(impressoraSelecionada, c, filial, codigoRequisicao, reimprimir, ParametrosGerais.getConferencia(), setores, exames, materiais, false, "", false,
				false, null, false, "", bloqueiaNome);
	}

	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, String filial, String codigoRequisicao, boolean reimprimir, boolean exigeConferencia, String[] setores, String[] exames, String[] materiais, boolean bloqueiaNome)
			throws SQLException {
		return imprimirExames(impressoraSelecionada, c, filial, codigoRequisicao, reimprimir, exigeConferencia, setores, exames, materiais, false, "", false,
				false, null, false, "", bloqueiaNome);
	}

	/**
	 * Fills usarThread with true. The next overload fills marcarDataImpressao with true, so these
	 * longer forms print in the background and stamp the exams they print.
	 */
	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, String filial, String codigoRequisicao, boolean reimprimir, boolean exigeConferencia,
			String[] setores, String[] exames, String[] materiais, boolean pdf, String arquivoPdf, boolean gerarPdfWeb, boolean usarLaudoWeb, String[] grupoExames,
			boolean ignorarSituacoesParaPdf, String mensagemSemResultado, boolean bloqueiaNome) throws SQLException {
		return imprimirExames(impressoraSelecionada, c, filial, codigoRequisicao, reimprimir, exigeConferencia, setores, exames, materiais, pdf, arquivoPdf, gerarPdfWeb,
				usarLaudoWeb, grupoExames, ignorarSituacoesParaPdf, mensagemSemResultado, true, bloqueiaNome);
	}

	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, String filial, String codigoRequisicao, boolean reimprimir, boolean exigeConferencia,
			String[] setores, String[] exames, String[] materiais, boolean pdf, String arquivoPdf, boolean gerarPdfWeb, boolean usarLaudoWeb, String[] grupoExames,
			boolean ignorarSituacoesParaPdf, String mensagemSemResultado, boolean usarThread, boolean bloqueiaNomePaciente) throws SQLException {
		return imprimirExames(impressoraSelecionada, c, filial, codigoRequisicao, reimprimir, exigeConferencia, setores, exames, materiais, pdf, arquivoPdf, gerarPdfWeb,
				usarLaudoWeb, grupoExames, ignorarSituacoesParaPdf, mensagemSemResultado, usarThread, bloqueiaNomePaciente, true);
	}

	/**
	 * Opens seven statements and closes all of them in finally, even on failure. Separate
	 * statements are needed because the worker keeps several result sets open at once, and a JDBC
	 * Statement closes its current ResultSet when it runs another query. SQL errors are rethrown
	 * wrapped in a new SQLException. The remaining options come from ParametrosGerais, and errors
	 * go to dialogs because enviarErroConsole is false.
	 */
	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, String filial, String codigoRequisicao, boolean reimprimir,
			boolean exigeConferencia, String[] setores, String[] exames, String[] materiais, boolean pdf, String arquivoPdf, boolean gerarPdfWeb,
			boolean usarLaudoWeb, String[] grupoExames, boolean ignorarSituacoesParaPdf, String mensagemSemResultado, boolean usarThread, boolean bloqueiaNomePaciente, boolean marcarDataImpressao) throws SQLException {

		Statement st = Conexao.getStatement();
		Statement stTmp = Conexao.getStatement();
		Statement stConferidos = Conexao.getStatement();
		Statement stCertificado = Conexao.getStatement();
		Statement stCertificacaoUsuario = Conexao.getStatement();
		Statement stCertificacaoSetor = Conexao.getStatement();
		Statement stHash = Conexao.getStatement();

		RetornoImpressaoResultados retorno = null;

		try {

			retorno = imprimirExames(impressoraSelecionada, c, st, stTmp, stConferidos, stCertificado, stCertificacaoUsuario, filial, codigoRequisicao, reimprimir,
					exigeConferencia, setores, exames, materiais, pdf, arquivoPdf, gerarPdfWeb, usarLaudoWeb, grupoExames, ignorarSituacoesParaPdf,
					mensagemSemResultado, usarThread, bloqueiaNomePaciente, marcarDataImpressao, ParametrosGerais.getOrdenarSetor(), ParametrosGerais
							.getSequenciaImpressora(), ParametrosGerais.getLayCodigo(), false, ParametrosGerais.getDigitosTuboFilial(),
					ParametrosGerais.getDigitosTuboRequisicao(), stCertificacaoSetor, stHash);

		} catch (SQLException e) {

			throw new SQLException(e);

		} finally {

			Conexao.fecharStatement(stTmp, st, stConferidos, stCertificado, stCertificacaoUsuario, stCertificacaoSetor, stHash);

		}

		return retorno;

	}

	/**
	 * Fills utilizarAssinaturaWebUsuario with false, so signature images come from usr_assinatura.
	 * It takes considerarConferencia and the methodology-price setting from ParametrosGerais and
	 * passes imprimirParaStandalone false.
	 */
	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, Statement st, Statement stTmp, Statement stConferidos,
			Statement stCertificado, Statement stCertificacaoUsuario, String filial, String codigoRequisicao, boolean reimprimir, boolean exigeConferencia,
			String[] setores, String[] exames, String[] materiais, boolean pdf, String arquivoPdf, boolean gerarPdfWeb, boolean usarLaudoWeb, String[] grupoExames,
			boolean ignorarSituacoesParaPdf, String mensagemSemResultado, boolean usarThread, boolean bloqueiaNomePaciente, boolean marcarDataImpressao,
			boolean ordenarPorSetor, int tipoSequenciaImpressora, int layoutPadrao, boolean enviarErroConsole, int digitosFilial, int digitosRequisicao,
			Statement stCertificacaoSetor, Statement stHash) throws SQLException {

		return imprimirExames(impressoraSelecionada, c, st, stTmp, stConferidos, stCertificado, stCertificacaoUsuario, filial, codigoRequisicao, reimprimir,
				exigeConferencia, setores, exames, materiais, pdf, arquivoPdf, gerarPdfWeb, usarLaudoWeb, grupoExames, ignorarSituacoesParaPdf,
				mensagemSemResultado, usarThread, bloqueiaNomePaciente, marcarDataImpressao, ordenarPorSetor, tipoSequenciaImpressora, layoutPadrao,
				enviarErroConsole, false, ParametrosGerais.getConferencia(), false, ParametrosGerais.getPrecoMetodologia(), digitosFilial, digitosRequisicao,
				stCertificacaoSetor, stHash);

	}

	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, Statement st, Statement stTmp, Statement stConferidos,
			Statement stCertificado, Statement stCertificacaoUsuario, String filial, String codigoRequisicao, boolean reimprimir, boolean exigeConferencia,
			String[] setores, String[] exames, String[] materiais, boolean pdf, String arquivoPdf, boolean gerarPdfWeb, boolean usarLaudoWeb, String[] grupoExames,
			boolean ignorarSituacoesParaPdf, String mensagemSemResultado, boolean usarThread, boolean bloqueiaNomePaciente, boolean marcarDataImpressao,
			boolean ordenarPorSetor, int tipoSequenciaImpressora, int layoutPadrao, boolean enviarErroConsole, boolean utilizarAssinaturaWebUsuario,
			int digitosFilial, int digitosRequisicao, Statement stCertificacaoSetor, Statement stHash) throws SQLException {

		return imprimirExames(impressoraSelecionada, c, st, stTmp, stConferidos, stCertificado, stCertificacaoUsuario, filial, codigoRequisicao, reimprimir,
				exigeConferencia, setores, exames, materiais, pdf, arquivoPdf, gerarPdfWeb, usarLaudoWeb, grupoExames, ignorarSituacoesParaPdf,
				mensagemSemResultado, usarThread, bloqueiaNomePaciente, marcarDataImpressao, ordenarPorSetor, tipoSequenciaImpressora, layoutPadrao,
				enviarErroConsole, utilizarAssinaturaWebUsuario, ParametrosGerais.getConferencia(), false, ParametrosGerais.getPrecoMetodologia(), digitosFilial,
				digitosRequisicao, stCertificacaoSetor, stHash);

	}

	/**
	 * The worker is an instance method because it calls the instance helpers that store the
	 * requisition hash, so this form creates a fresh instance. It passes an empty
	 * formatoResultado, so results come from pegaResultadoExame, and isColetaWeb false, so updates
	 * go through Conexao.executeUpdate.
	 */
	public static RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, Statement st, Statement stTmp, Statement stConferidos,
			Statement stCertificado, Statement stCertificacaoUsuario, String filial, String codigoRequisicao, boolean reimprimir, boolean exigeConferencia,
			String[] setores, String[] exames, String[] materiais, boolean pdf, String arquivoPdf, boolean gerarPdfWeb, boolean usarLaudoWeb, String[] grupoExames,
			boolean ignorarSituacoesParaPdf, String mensagemSemResultado, boolean usarThread, boolean bloqueiaNomePaciente, boolean marcarDataImpressao,
			boolean ordenarPorSetor, int tipoSequenciaImpressora, int layoutPadrao, boolean enviarErroConsole, boolean utilizarAssinaturaWebUsuario,
			boolean considerarConferencia, boolean imprimirParaStandalone, boolean utilizarPrecoPorMetodologia, int digitosFilial,
			int digitosRequisicao, Statement stCertificacaoSetor, Statement stHash) throws SQLException {

		ImpressaoResultados resultado = new ImpressaoResultados();

		return resultado.imprimirExames(impressoraSelecionada, c, st, stTmp, stConferidos, stCertificado, stCertificacaoUsuario, filial, codigoRequisicao, reimprimir,
				exigeConferencia, setores, exames, materiais, pdf, arquivoPdf, gerarPdfWeb, usarLaudoWeb, grupoExames, ignorarSituacoesParaPdf,
				mensagemSemResultado, usarThread, bloqueiaNomePaciente, marcarDataImpressao, ordenarPorSetor, tipoSequenciaImpressora, layoutPadrao,
				enviarErroConsole, utilizarAssinaturaWebUsuario, considerarConferencia, imprimirParaStandalone, utilizarPrecoPorMetodologia, digitosFilial,
				digitosRequisicao, "", false, stCertificacaoSetor, stHash);

	}

	/**
	 * Runs one requisition through row selection, layout, output and bookkeeping, starting from
	 * new RetornoImpressaoResultados(false). Steps depend on each other in this order: the row
	 * query must run before getDocumento, the PDF file must be written before assinaPDF reads it
	 * back, and the exams to log are read before their situation changes.
	 */
	public RetornoImpressaoResultados imprimirExames(String impressoraSelecionada, Container c, Statement st, Statement stTmp, Statement stConferidos,
			Statement stCertificado, Statement stCertificacaoUsuario, String filial, String codigoRequisicao, boolean reimprimir, boolean exigeConferencia,
			String[] setores, String[] exames, String[] materiais, boolean pdf, String arquivoPdf, boolean gerarPdfWeb, boolean usarLaudoWeb, String[] grupoExames,
			boolean ignorarSituacoesParaPdf, String mensagemSemResultado, boolean usarThread, boolean bloqueiaNomePaciente, boolean marcarDataImpressao,
			boolean ordenarPorSetor, int tipoSequenciaImpressora, int layoutPadrao, boolean enviarErroConsole, boolean utilizarAssinaturaWebUsuario,
			boolean considerarConferencia, boolean imprimirParaStandalone, boolean utilizarPrecoPorMetodologia, int digitosFilial,
			int digitosRequisicao, String formatoResultado, boolean isColetaWeb, Statement stCertificacaoSetor, Statement stHash) throws SQLException {

		RetornoImpressaoResultados retorno = new RetornoImpressaoResultados(false);

		StringBuilder bui = new StringBuilder("");
		boolean isImpressaoRealizada = true;
		// Working copies of the exam and material filters; a group filter replaces them. The
		// parameters exames and materiais are later overwritten with the codes actually selected.
		String[] examesParaImprimir = exames;
		String[] materiaisParaImprimir = materiais;

		// Both codes must be an optional minus sign followed by digits, because they are
		// concatenated into the SQL as numbers. If either check fails, the initial retorno is
		// returned untouched.
		if (st != null && stTmp != null && validaCodigoRequisicao(codigoRequisicao) && validaCodigoRequisicao(filial)) {

			try {

				// Expands exam groups into exact exam/material pairs from examematgrupo, narrowed
				// by any exam or material filter given. If no pair matches, both working arrays
				// end up empty and the exam filter further down is not applied.
				if (grupoExames != null && grupoExames.length > 0) {

					bui.setLength(0);
					bui.append("select exa_codigo, mco_codigo ");
					bui.append("from examematgrupo ");
					bui.append("where fil_codigo = ");
					bui.append(filial);

					if (exames != null && exames.length > 0 && (materiais == null || materiais.length == 0)) {

						bui.append(" and ");
						bui.append(getExpressao("exa_codigo", exames, true));

					} else if (exames != null && exames.length > 0 || materiais != null && materiais.length > 0) {

						bui.append(" and ");
						bui.append(getExpressaoExameMaterial("exa_codigo", "mco_codigo", exames, materiais));

					}

					if (grupoExames != null && grupoExames.length > 0) {

						bui.append(" and ");
						bui.append(getExpressao("grp_codigo", grupoExames, true));

					}

					ArrayList<String> exms = new ArrayList<String>();
					ArrayList<String> mats = new ArrayList<String>();
					ResultSet rsTmp = st.executeQuery(bui.toString());

					if (rsTmp.next()) {

						do {
							exms.add(rsTmp.getString("exa_codigo"));
							mats.add(rsTmp.getString("mco_codigo"));
						} while (rsTmp.next());
					}
					examesParaImprimir = exms.toArray(new String[exms.size()]);
					materiaisParaImprimir = mats.toArray(new String[mats.size()]);
				}

				bui.setLength(0);
				bui.append("select ");
				// With a formatoResultado, every row carries that same text, passed through
				// StringUtil.textoDB, as its result instead of the stored one.
				if(Funcoes.textoVazio(formatoResultado)) {
					bui.append(" pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, ");
				} else {
					bui.append("'"+StringUtil.textoDB(formatoResultado)+"' as exr_resultado, ");
				}
				// segundavia is true when the exam already has a print date; getDocumento uses the
				// first row's value to choose the second-copy count.
				bui.append("b.exa_codigo, b.mco_codigo, (b.exr_dataimpresso is not null) as segundavia, ");
				bui.append("pegaHashResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as hash, b.exa_codigo, b.mco_codigo, ");
				bui.append("c.emc_pagina, ");
				bui.append("d.set_codigo, ");

				// Selects whether the three signature aliases (exam user, typist and signer) carry
				// the web or the regular signature image.
				if (utilizarAssinaturaWebUsuario) {

					bui.append("e.usr_assinaturaweb as assinaturaUsuario, ");
					bui.append("f.usr_assinaturaweb as assinaturaUsuarioDigitacao, ");
					bui.append("g.usr_assinaturaweb as assinaturaUsuarioConferencia, ");

				} else {

					bui.append("e.usr_assinatura as assinaturaUsuario, ");
					bui.append("f.usr_assinatura as assinaturaUsuarioDigitacao, ");
					bui.append("g.usr_assinatura as assinaturaUsuarioConferencia, ");

				}

				bui.append("h.con_nr1via, h.con_nr2via, ");
				bui.append("a.req_perguntas, ");
				bui.append("a.req_senhaweb, ");
				bui.append("i.met_referencia, j.exa_soa, j.exa_coa, j.exa_inmetro, s.set_descricao, ");
				bui.append("a.des_codigo, ");
				bui.append("a.con_codigo, ");
				bui.append("b.exr_datadigita, ");
				bui.append("b.exr_dataassina, ");
				bui.append("g.usr_codigo as codigoUsuarioAssinatura,");
				bui.append(" coalesce(req_anomes, 'A') as req_anomes , a.req_idade, b.met_codigo ");
				bui.append(" ,coalesce(b.exr_resultadoempdf, false) as ispdf, ");
				bui.append(" err.ert_resultadopdf ");
				bui.append("from requisicao a ");
				bui.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
				bui.append("left join examematcoleta c on b.fil_codigo = c.fil_codigo and ");
				bui.append("b.exa_codigo = c.exa_codigo and b.mco_codigo = c.mco_codigo ");
				bui.append("left join examesetor d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and d.ese_default = true ");
				bui.append("left join usuario e on upper(e.usr_codigo) = upper(b.usr_codigo) ");
				bui.append("left join usuario f on upper(f.usr_codigo) = upper(b.usr_coddigitador) ");
				bui.append("left join usuario g on upper(g.usr_codigo) = upper(b.usr_codassina) ");
				bui.append("left join convenios h on a.fil_codigo = h.fil_codigo and a.con_codigo = h.con_codigo ");
				bui.append("left join metodologia i on b.fil_codigo = i.fil_codigo and b.met_codigo = i.met_codigo ");
				bui.append("left join exames j on b.fil_codigo = j.fil_codigo and b.exa_codigo = j.exa_codigo ");
				bui.append("left join setores s on d.fil_codigo = s.fil_codigo and d.set_codigo = s.set_codigo ");
				bui.append("left join examerequisicaoresultado err on b.fil_codigo = err.fil_codigo and b.req_codigo = err.req_codigo and b.exa_codigo = err.exa_codigo and b.mco_codigo = err.mco_codigo ");

				// Branch type A also joins the food product tables, and further down sorts by
				// exa_inmetro first.
				if (Variaveis.tipoFilialPadrao.equals("A")) {

					bui.append("left join categoriaprodutoalimentos cpl on a.fil_codigo = cpl.fil_codigo and a.cpl_codigo = cpl.cpl_codigo ");
					bui.append("left join produtoalimentos pal on a.fil_codigo = pal.fil_codigo and pal.pal_codigo = a.pal_codigo and cpl.cpl_codigo = pal.cpl_codigo ");

				}

				bui.append("where ");

				// Unless situations are ignored for PDF, only exams with a typed result
				// (exr_datadigita set) are selected.
				if (!ignorarSituacoesParaPdf) {

					bui.append("b.exr_datadigita is not null and ");

				}

				bui.append(" a.fil_codigo = ");
				bui.append(filial);
				bui.append(" and a.req_codigo = ");
				bui.append(codigoRequisicao);
				bui.append(" and a.req_excluida = false and b.exr_excluido = false ");

				// Outside web mode the agreement must allow copies: con_nr2via above zero when
				// reprinting, or con_nr1via above zero on a first print. An agreement with zero
				// copies therefore selects nothing.
				if (!gerarPdfWeb) {

					if (reimprimir) {

						bui.append(" and h.con_nr2via > 0 ");

					} else {

						bui.append(" and h.con_nr1via > 0 ");

					}

				}

				// When conference is required only signed exams pass; otherwise exams in situation
				// A are left out. Situation O is left out whenever situations are not ignored, and
				// web output also leaves out L.
				if (exigeConferencia && !ignorarSituacoesParaPdf) {

					bui.append(" and b.exr_dataassina is not null");

				} else if (!exigeConferencia && !ignorarSituacoesParaPdf) {

					bui.append(" and b.exr_situacao != '").append("A").append("' ");

				}

				if (!ignorarSituacoesParaPdf) {

					bui.append(" and b.exr_situacao != '").append("O").append("' ");

				}

				if (gerarPdfWeb) {

					bui.append(" and b.exr_situacao != '").append("L").append("' ");

				}

				// On a first print only exams never printed are picked, so after a stamped print a
				// second call with reimprimir false finds no rows.
				if (!reimprimir) {

					bui.append(" and b.exr_dataimpresso is null");

				}

				if (setores != null && setores.length > 0) {

					bui.append(" and ");
					bui.append(getExpressao("d.set_codigo", setores, false));

				}

				if (examesParaImprimir != null && examesParaImprimir.length > 0 && (materiaisParaImprimir == null || materiaisParaImprimir.length == 0)) {

					bui.append(" and ");
					bui.append(getExpressao("b.exa_codigo", examesParaImprimir, true));

				} else if (examesParaImprimir != null && examesParaImprimir.length > 0 || materiaisParaImprimir != null && materiaisParaImprimir.length > 0) {

					bui.append(" and ");
					bui.append(getExpressaoExameMaterial("b.exa_codigo", "b.mco_codigo", examesParaImprimir, materiaisParaImprimir));

				}

				// The ordering drives page layout. Rows whose result is an uploaded PDF (ispdf
				// true) come last. Rows are then grouped by sector when requested and by
				// emc_pagina, because getDocumento starts a new result group whenever the page or
				// sector changes.
				bui.append(" order by ispdf asc, ");

				if (Variaveis.tipoFilialPadrao.equals("A")) {

					bui.append("j.exa_inmetro desc, ");

				}

				if (ordenarPorSetor) {

					bui.append("d.set_codigo, ");

				}

				bui.append("c.emc_pagina, c.emc_ordem, b.exa_codigo, b.mco_codigo ");

				// The result set must be scrollable. It is walked to the end to size the arrays
				// and rewound several times later, including by agruparResultadosPdf and by the
				// web loop.
				ResultSet res = st.executeQuery(bui.toString());

				res.last();
				int tamanho = res.getRow();
				// exames and materiais are replaced by the selected codes in row order, the order
				// the PDF merge loop uses to look up attached results.
				exames = new String[tamanho];
				materiais = new String[tamanho];

				res.beforeFirst();
				int o = 0;
				while (res.next()) {
					exames[o] = res.getString("exa_codigo");
					materiais[o] = res.getString("mco_codigo");
					o++;
				}

				res.beforeFirst();
				// When no row matches, nothing is printed or stamped and retorno keeps its initial
				// values.
				if (res.next()) {

					// capa do laudo
					if (!pdf && ParametrosLocais.isTrue("imprimirCapaLaudo")) {

						// A cover sheet is printed only outside PDF mode and only when the local
						// parameter imprimirCapaLaudo is true. The given printer is used unless it
						// is blank or the placeholder Selecionar Impressora. Otherwise a dialog
						// asks, and the choice is stored in retorno; cancelling yields an empty
						// name and no cover.
						if (!Funcoes.textoVazio(impressoraSelecionada) && !impressoraSelecionada.equals("Selecionar Impressora")) {
							ImprimirCapaLaudo.imprimir(filial, codigoRequisicao, impressoraSelecionada);
						} else {
							DialogoImpressao digImp = DialogoImpressao.novaInstancia(c, "Impressão da capa de laudo", false);
							digImp.setVisible(true);
							impressoraSelecionada = digImp.ok() ? digImp.getImpressoraSelecionada() : "";
							retorno.setImpressoraSelecionada(impressoraSelecionada);
							digImp.dispose();
							if (!Funcoes.textoVazio(impressoraSelecionada)) {
								ImprimirCapaLaudo.imprimir(filial, codigoRequisicao, impressoraSelecionada);
							}
						}
					}

					// Laudo labels are printed automatically outside PDF mode when configured, on
					// the local printer impressoraEtqLaudo, using two statements that are closed
					// right afterwards.
					if (!pdf && ParametrosLocais.isTrue("imprimirEtiquetaLaudoAutomaticamente")) {

						Statement stImpressaoLaudo = Conexao.getStatement();
						Statement stImpressaoLaudo2 = Conexao.getStatement();

						String impressora = ParametrosLocais.getParametro("impressoraEtqLaudo");
						ImprimirEtiquetaLaudo etiquetaLaudo = new ImprimirEtiquetaLaudo();
						etiquetaLaudo.imprimir(filial, codigoRequisicao, false, stImpressaoLaudo, stImpressaoLaudo2, impressora, ParametrosGerais.getLayCodigo(),
								ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());

						Conexao.fecharStatement(stImpressaoLaudo, stImpressaoLaudo2);

					}

					// Latest signing date among the requisition's exams; every assinaPDF call
					// receives it as the signature date.
					Date data = Impressao.pegaUltimaDataExameRequisicao(stTmp, filial, codigoRequisicao, "exr_dataassina");

					Map<String, Object> perguntasRequisicao = null;
					// Answers stored in req_perguntas are parsed into fields and merged over the
					// requisition data, so an answer with the same key replaces the database
					// value.
					if (!DBUtil.campoNull(res.getString("req_perguntas")) && !Funcoes.textoVazio(res.getString("req_perguntas"))) {

						perguntasRequisicao = Resultado.getCamposResultado(res.getString("req_perguntas"));
					}
					
					// For branch type A, a hash of the requisition is computed and a
					// requisicaohash row is inserted and committed now. The same hash later keys
					// the update that stores the final PDF as Base64.
					String hashRequisicao = "";
					if (!Funcoes.textoVazio(filial) && Variaveis.tipoFilialPadrao.equals("A")) {
						hashRequisicao = ExameUtil.getHashRequisicao(stHash,  filial, codigoRequisicao);
						salvaHashRequisicao(filial, codigoRequisicao, hashRequisicao, stHash);
					}

					Map<String, Object> dadosExameRequisicao = null;

					// Standalone printing uses the longer lookup, which carries the conference and
					// methodology-price settings. The normal path uses the shorter form with the
					// patient-name blocking flag.
					if (!imprimirParaStandalone) {
						dadosExameRequisicao = ExameUtil.getDadosExameRequisicao(stTmp, stConferidos, codigoRequisicao, null, null, filial, false, bloqueiaNomePaciente,
								true);
					} else {
						dadosExameRequisicao = ExameUtil.getDadosExameRequisicao(stTmp, stConferidos, codigoRequisicao, null, null, filial, false, null, false,
								considerarConferencia, utilizarPrecoPorMetodologia);
					}

					if (perguntasRequisicao != null) {

						dadosExameRequisicao.putAll(perguntasRequisicao);

					}

					String senhaWebRequisicao = res.getString("req_senhaweb");

					// Adds chaveacessorequisicao, an encrypted and Base64-encoded access key, when
					// the laudo field list asks for it.
					preencheValorCampoLaudo(stTmp, dadosExameRequisicao, filial, codigoRequisicao, senhaWebRequisicao, digitosFilial, digitosRequisicao);
					
					// Branch certificates tell the Documento whether responsible-technician
					// signatures apply. The certificate of the first row's signing user counts as
					// an RT certificate only when the branch has none.
					ResultSet rsCertificado = getCamposAssinaturaDigitalFilial(filial, stCertificado);

					boolean temCertificadoRT = false;
					boolean temCertificadoRTSub = false;
					if (rsCertificado.next()) {
						temCertificadoRT = rsCertificado.getString("certificadoRT") != null
								&& !Funcoes.textoVazio(rsCertificado.getString("certificadoRT"));
						temCertificadoRTSub = rsCertificado.getString("certificadoRTSub") != null
								&& !Funcoes.textoVazio(rsCertificado.getString("certificadoRTSub"));
					}
					
					String codUser = res.getString("codigoUsuarioAssinatura");
					ResultSet certificadoUser = getCamposAssinaturaDigitalUsuario(codUser, stCertificacaoUsuario);

					if (!temCertificadoRT && certificadoUser.next()) {
						temCertificadoRT = certificadoUser.getString("usr_certificado") != null
								&& !Funcoes.textoVazio(certificadoUser.getString("usr_certificado"));
					}

					Documento doc = getDocumento(stTmp, stConferidos, res, filial, codigoRequisicao, ignorarSituacoesParaPdf, mensagemSemResultado, pdf
							&& (!Funcoes.textoVazio(arquivoPdf) || gerarPdfWeb), bloqueiaNomePaciente, (pdf && (!Funcoes.textoVazio(arquivoPdf) || gerarPdfWeb)),
							temCertificadoRT, temCertificadoRTSub, ordenarPorSetor, exigeConferencia, utilizarPrecoPorMetodologia);
					doc.setDadosBanco(dadosExameRequisicao);

					String cabecalhoRodape = getCabecalhoRodape(stTmp, filial, codigoRequisicao, usarLaudoWeb, layoutPadrao);
					doc.setCabecalhoRodape(cabecalhoRodape);
					
					// The footer signature setting is read from nested tags of the layout text:
					// propriedades, then assinaturaRodape, then campoBanco. When it names rt and
					// the branch RT certificate exists, that certificate goes to
					// setRazaoAssinatura. Otherwise the substitute certificate is used, and as a
					// last choice the signing user's own certificate.
					String parametros = StringUtil.getValor(cabecalhoRodape, "propriedades");
					parametros = StringUtil.getValor(parametros,"assinaturaRodape");
					String usuarioAssinatura = StringUtil.getValor(parametros, "campoBanco");
					// certificadoUser is rewound because it may already have been advanced while
					// checking for an RT certificate, and the last branch below reads it again
					// with next.
					certificadoUser.beforeFirst();

					if (usuarioAssinatura.equals("rt") && !Funcoes.textoVazio(rsCertificado.getString("certificadoRT"))) {
						 setRazaoAssinatura(stTmp,stConferidos,rsCertificado, filial, codigoRequisicao, rsCertificado.getString("certificadoRT"), rsCertificado.getString("senhart"));
					} else if (!Funcoes.textoVazio(rsCertificado.getString("certificadoRTSub"))) {
							 setRazaoAssinatura(stTmp,stConferidos,rsCertificado, filial, codigoRequisicao, rsCertificado.getString("certificadoRTSub"), rsCertificado.getString("senhartsub"));
					} else if(certificadoUser.next() && certificadoUser.getString("usr_certificado") != null
							&& !Funcoes.textoVazio(certificadoUser.getString("usr_certificado"))){
						 setRazaoAssinatura(stTmp,stConferidos,certificadoUser, filial, codigoRequisicao, certificadoUser.getString("usr_certificado"), certificadoUser.getString("usr_senhacertificado"));
					}
					
					// PDF output happens when pdf is set and there is a file name or web output;
					// pdf set with neither falls through to the printer path.
					if (pdf && (!Funcoes.textoVazio(arquivoPdf) || gerarPdfWeb)) {

						if (gerarPdfWeb) {

							// Web output ignores the given name and gives the Documento a fixed
							// temporary file name; the bytes stay in memory.
							arquivoPdf = "tempEvtevex.pdf";
						}

						doc.setArquivoPdf(arquivoPdf);

						// The rendered bytes are compacted and image-optimized unless printing for
						// standalone.
						ByteArrayOutputStream arrayPdf = getResultadoEmBytes(doc, !imprimirParaStandalone);
						
						res.last();
						int contador = res.getRow();

						// grava resultado para o PDF
						if (!gerarPdfWeb) {

							// The named file is written only outside web mode. Each selected exam
							// is checked for an attached PDF result. When every selected row has
							// one, the file receives only those attached PDFs, without the
							// rendered laudo; otherwise each attached PDF found is merged with the
							// bytes built so far through ResultadosUtil.concatenarPdfs. For
							// example, with three rows that all have attachments, the third pass
							// sets contaDB to 3 and the accumulated attachments replace
							// everything.
							FileOutputStream fos = new FileOutputStream(arquivoPdf);
							byte[] pdfBytes = arrayPdf.toByteArray();
							
							byte[] bytesDB = null;

							byte[] bytesDBAux = null;
							Integer contaDB = 0;

							if (null != exames && exames.length > 0) {

								for (int posicaoExame = 0; posicaoExame < exames.length; posicaoExame++) {
									// arquivo(s) pdf
									String resultado = "";
									byte[] bytes = null;
									// bytesDB is reset on each pass, so it holds at most the
									// current exam's attachment, while bytesDBAux keeps every
									// attachment seen so far.
									bytesDB = null;

									resultado = ResultadosUtil.geraResultadoPDF(stTmp, filial, codigoRequisicao, exames[posicaoExame], materiais[posicaoExame]);
									if (!Funcoes.textoVazio(resultado)) {

										bytes = new Base64().decode(resultado);

										bytesDB = ResultadosUtil.concatenarPdfs(bytesDB, bytes, "Resultado(s)");

										bytesDBAux = ResultadosUtil.concatenarPdfs(bytesDBAux, bytes, "Resultado(s)");
										contaDB++;

									}
									// ultimo item
									if (contaDB == contador) {
										pdfBytes = bytesDBAux;
									} else {

										pdfBytes = ResultadosUtil.concatenarPdfs(bytesDB, pdfBytes, "Resultado(s)");

									}

								}

							}

							fos.write(pdfBytes);
							fos.close();

						}

						// Digital signing applies when the Documento asks for it. Each signature
						// feeds the next: existeAssinaturaConferencia tells assinaPDF to start
						// from the previously signed bytes instead of the rendered ones, so the
						// signatures stack in one PDF.
						if (doc.getAssinarDigitalmente()) {

							byte[] pdfAssinado = null;
							boolean existeAssinaturaConferencia = Boolean.FALSE;

							int margemEsquerda = doc.getMargemEsquerda();
							int margemDireita = doc.getMargemDireita();
							int margemInferior = doc.getMargemInferior();
							int posicaoHorizontalAssinatura = doc.getPosicaoHorizontalAssinatura();
							int posicaoVerticalAssinatura = doc.getPosicaoVerticalAssinatura();
							int alturaAssinaturaRodape = doc.getAlturaAssinaturaRodape();
							int alturaRodape = doc.getAlturaRodape();
							int posicaoVertitcalAbsolutaAssinatura = doc.getPosicaoVerticalAbsolutaAssinatura();
							float margemAssinatura = doc.getMargemAssinaturaDigital();
							int tipoAssinaturaRodape = doc.getAssinaturaRodape().getTipo();
							DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigital = doc.getAssinaturaRodape().getDimensoesAssinaturaDigital();
							boolean isAssinaturaEletronica = doc.getAssinaturaRodape().isImprimirAssinaturaEletronica();
							// Assinando certificado do usuario conferidor
							String tipo = getTipoCertificacao(stTmp, filial);
							ResultSet examesConferidos = getExamesAssinar(filial, codigoRequisicao, stTmp);

							if (tipo.equalsIgnoreCase("U") || (Variaveis.tipoFilialPadrao.equals("A") && tipo.equalsIgnoreCase("S"))) {

								List<String> setoresAssinados = new ArrayList<String>();
								while (examesConferidos.next()) {
									String codUsuarioConferencia = examesConferidos.getString("usr_codassina");

									if (Variaveis.tipoFilialPadrao.equals("A") && tipo.equalsIgnoreCase("S")) {
										
										// The sector query returns one row per matching exam, so a
										// sector can repeat. setoresAssinados limits each sector
										// to one signature across all signing users of the outer
										// loop.
										ResultSet certificadoUsuario = getCamposAssinaturaDigitalSetor(filial, codigoRequisicao, stCertificacaoSetor);
										
										while (certificadoUsuario.next()) {
											
											if (!setoresAssinados.contains(certificadoUsuario.getString("set_codigo"))) {
												// Makes two keys available to the signature text
												// expressions. codigoPacienteWeb joins the
												// zero-filled branch code and requisition code, and
												// dataHoraImpressao holds the current time as
												// dd/MM/yyyy HH:mm.
												dadosExameRequisicao.put("codigoPacienteWeb", Funcoes.preencheZero(filial, digitosFilial) + Funcoes.preencheZero(codigoRequisicao, digitosRequisicao));
												dadosExameRequisicao.put("dataHoraImpressao", Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));
												String assinaturaPersonalizada = trataExpressaoAssinatura(dadosExameRequisicao, certificadoUsuario);
												byte[] byteCertificadoUsuario = new Base64().decode(certificadoUsuario.getString("usr_certificado"));
												
												if (byteCertificadoUsuario != null) {
													
													String senhaCertificado = certificadoUsuario.getString("usr_senhacertificado");
													String oidLogo = certificadoUsuario.getString("usr_assinaturaweb");
													InputStream logo = null;
													if (!Funcoes.textoVazio(oidLogo)) {
														logo = new ByteArrayInputStream(Base64.decodeBase64(oidLogo));
													}
													pdfAssinado = assinaPDF(arquivoPdf, gerarPdfWeb, data, arrayPdf, pdfAssinado, existeAssinaturaConferencia, margemEsquerda,
														margemDireita, margemInferior, posicaoHorizontalAssinatura, posicaoVerticalAssinatura, alturaAssinaturaRodape, alturaRodape,
														posicaoVertitcalAbsolutaAssinatura, margemAssinatura, tipoAssinaturaRodape, dimensoesAssinaturaDigital, assinaturaPersonalizada,
														byteCertificadoUsuario, senhaCertificado, logo, "", "",isAssinaturaEletronica);
												}
												
												// Stacked signatures shift sideways. At horizontal
												// position 2 the left margin grows, and at position
												// 4 the right margin grows, by the configured
												// signature width, or by the default iText width
												// when none is set. For example, with no width set
												// and a footer signature height of 35, the margin
												// grows by 95.
												if (posicaoHorizontalAssinatura == 2) {
													margemEsquerda = dimensoesAssinaturaDigital.getLarguraAssinatura() > 0 ? margemEsquerda
															+ dimensoesAssinaturaDigital.getLarguraAssinatura() : margemEsquerda
															+ getLarguraAssinaturaDigitalPadraoItext(alturaAssinaturaRodape);
												}
												if (posicaoHorizontalAssinatura == 4) {
													margemDireita = dimensoesAssinaturaDigital.getLarguraAssinatura() > 0 ? margemDireita
															+ dimensoesAssinaturaDigital.getLarguraAssinatura() : margemDireita
															+ getLarguraAssinaturaDigitalPadraoItext(alturaAssinaturaRodape);
												}
												existeAssinaturaConferencia = Boolean.TRUE;
												setoresAssinados.add(certificadoUsuario.getString("set_codigo"));
											}
										}
									} else {
											// Type U path: one signature for each distinct signing
											// user whose certificate is stored.
											ResultSet certificadoUsuario = getCamposAssinaturaDigitalUsuario(codUsuarioConferencia, stCertificacaoUsuario);
											if (certificadoUsuario.next()) {
												dadosExameRequisicao.put("codigoPacienteWeb", Funcoes.preencheZero(filial, digitosFilial) + Funcoes.preencheZero(codigoRequisicao, digitosRequisicao));
												dadosExameRequisicao.put("dataHoraImpressao", Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));
												String assinaturaPersonalizada = trataExpressaoAssinatura(dadosExameRequisicao, certificadoUsuario);
												byte[] byteCertificadoUsuario = new Base64().decode(certificadoUsuario.getString("usr_certificado"));
										
												if (byteCertificadoUsuario != null) {
														String senhaCertificado = certificadoUsuario.getString("usr_senhacertificado");
														String oidLogo = certificadoUsuario.getString("usr_assinaturaweb");
														InputStream logo = null;
														if (!Funcoes.textoVazio(oidLogo)) {
																logo = new ByteArrayInputStream(Base64.decodeBase64(oidLogo));
															}
														pdfAssinado = assinaPDF(arquivoPdf, gerarPdfWeb, data, arrayPdf, pdfAssinado, existeAssinaturaConferencia, margemEsquerda,
																margemDireita, margemInferior, posicaoHorizontalAssinatura, posicaoVerticalAssinatura, alturaAssinaturaRodape, alturaRodape,
																posicaoVertitcalAbsolutaAssinatura, margemAssinatura, tipoAssinaturaRodape, dimensoesAssinaturaDigital, assinaturaPersonalizada,
																byteCertificadoUsuario, senhaCertificado, logo, "", "",isAssinaturaEletronica);
													}
												if (posicaoHorizontalAssinatura == 2) {
														margemEsquerda = dimensoesAssinaturaDigital.getLarguraAssinatura() > 0 ? margemEsquerda
																+ dimensoesAssinaturaDigital.getLarguraAssinatura() : margemEsquerda
																+ getLarguraAssinaturaDigitalPadraoItext(alturaAssinaturaRodape);
													}
												if (posicaoHorizontalAssinatura == 4) {
														margemDireita = dimensoesAssinaturaDigital.getLarguraAssinatura() > 0 ? margemDireita
																+ dimensoesAssinaturaDigital.getLarguraAssinatura() : margemDireita
																+ getLarguraAssinaturaDigitalPadraoItext(alturaAssinaturaRodape);
													}
												existeAssinaturaConferencia = Boolean.TRUE;
											}
									}

								}

							}

							// Branch certificate fallback. It applies only when no per-user or
							// per-sector signature was produced, the type is F, U or S (S only for
							// branch type A), and the branch has an RT certificate. The
							// Documento's signature type chooses between the RT and the substitute
							// certificate, password and logo; reason and location come from the
							// branch row.
							if (pdfAssinado == null
									&& (tipo.equalsIgnoreCase("F") || (tipo.equalsIgnoreCase("U") || (Variaveis.tipoFilialPadrao.equals("A") && tipo
											.equalsIgnoreCase("S"))))
									&& (rsCertificado.getString("certificadoRT") != null && !Funcoes.textoVazio(rsCertificado.getString("certificadoRT")))) {

								// rsCertificado is rewound and read again because earlier checks
								// may have moved its cursor.
								rsCertificado.beforeFirst();
								if (rsCertificado.next()) {

									boolean isTipoAssinaturaRT = doc.getTipoAssinaturaDigital() == CampoAssinaturaLaudo.RESPONSAVEL_TECNICO_DIGITAL;

									Base64 base64e = new Base64();
									byte[] byteCertificado = base64e.decode(isTipoAssinaturaRT ? rsCertificado.getString("certificadoRT") : rsCertificado
											.getString("certificadoRTSub"));

									if (byteCertificado != null) {

										String senhaCertificado = isTipoAssinaturaRT ? rsCertificado.getString("senhaRT") : rsCertificado.getString("senhaRTSub");

										String razao = rsCertificado.getString("razaoAssinatura");
										String local = rsCertificado.getString("localAssinatura");
										String oidLogo = isTipoAssinaturaRT ? rsCertificado.getString("logoAssinaturaRT") : rsCertificado
												.getString("logoAssinaturaRTSub");

										InputStream logo = null;

										if (!Funcoes.textoVazio(oidLogo)) {
											logo = new ByteArrayInputStream(Base64.decodeBase64(oidLogo));

										}

										pdfAssinado = assinaPDF(arquivoPdf, gerarPdfWeb, data, arrayPdf, pdfAssinado, existeAssinaturaConferencia, margemEsquerda,
												margemDireita, margemInferior, posicaoHorizontalAssinatura, posicaoVerticalAssinatura, alturaAssinaturaRodape,
												alturaRodape, posicaoVertitcalAbsolutaAssinatura, margemAssinatura, tipoAssinaturaRodape, dimensoesAssinaturaDigital,
												null, byteCertificado, senhaCertificado, logo, razao, local,isAssinaturaEletronica);

									}
								}
							}
							
							// For branch type A, the signed PDF is stored as Base64 in the
							// requisicaohash row created earlier for this hash.
							if(!Funcoes.textoVazio(filial) && Variaveis.tipoFilialPadrao.equals("A")) {
								String pdfBase64 = Base64.encodeBase64String(pdfAssinado);
								updateHashRequisicaoBase64( filial, codigoRequisicao, hashRequisicao, pdfBase64, stHash);
							}


						} else if (!Funcoes.textoVazio(filial) && Variaveis.tipoFilialPadrao.equals("A")) {	
							
							doc.setArquivoPdf("tempEvtevex.pdf");
							if (!Funcoes.objectIsNull(doc)) {
							ByteArrayOutputStream arrayPdf2 = getResultadoEmBytes(doc, !imprimirParaStandalone);
							byte[] pdfBytes = arrayPdf2.toByteArray();	
							String pdfBase64 = Base64.encodeBase64String(pdfBytes);
							updateHashRequisicaoBase64( filial, codigoRequisicao, hashRequisicao, pdfBase64, stHash);
							}
						}
						// Web output. retorno receives the rendered bytes, which are signed when
						// assinaPDF ran, since in web mode it rewrites arrayPdf. It also gets one
						// ExamesImpressos per row, with web text, hash, signing time and signer,
						// and each row's attached PDF is merged into the web PDF. Single-value
						// fields such as hash and resultadoTextoWeb are overwritten on every row,
						// so they end up holding the last row's values.
						if (gerarPdfWeb && res.first()) {

							retorno.setResultadoPdfWeb(arrayPdf.toByteArray());

							do {

								String resultadoTextoWeb = ResultadosUtil.geraResultadoTextoParaWeb(stTmp, filial, res.getString("con_codigo"),
										res.getString("des_codigo"), res.getInt("req_idade"), res.getString("req_anomes"), res.getString("exa_codigo"), res
												.getInt("mco_codigo"), res.getString("met_codigo"), res.getString("exr_resultado"), layoutPadrao);

								ExamesImpressos examesImpressos = new ExamesImpressos(res.getString("exa_codigo"), res.getInt("mco_codigo"), res
										.getString("hash"), Funcoes.formataData("yyyy-MM-dd HH:mm:ss", res.getTimestamp("exr_dataassina")), res
										.getString("codigoUsuarioAssinatura"), resultadoTextoWeb);

								retorno.getExames().add(examesImpressos);

								retorno.setResultadoTextoWeb(resultadoTextoWeb);
								retorno.setDataConferencia(res.getDate("exr_dataassina"));
								retorno.setUsuarioConferencia(res.getString("codigoUsuarioAssinatura"));
								retorno.setAssinaturaUsuarioConferencia(res.getString("assinaturaUsuarioConferencia"));
								retorno.setHash(res.getString("hash"));

								String resultadoPDF = ResultadosUtil.geraResultadoPDfDB(stTmp, filial, codigoRequisicao, res.getString("exa_codigo"), res
										.getString("mco_codigo"));

								if (!Funcoes.textoVazio(resultadoPDF)) {

									byte[] bytes = new Base64().decode(resultadoPDF);
									retorno.setResultadoPdfWeb(ResultadosUtil.concatenarPdfs(bytes, retorno.getResultadoPdfWeb(), "Resultado(s)"));

								}

							} while (res.next());

						}

					} else {

						// Printer path. The printer comes from getImpressora. The placeholder
						// Selecionar Impressora opens a dialog only when a Container exists, no
						// printer name is known yet and cover printing is off. An empty printer
						// name leaves the job unprinted and stops the exams from being stamped.
						doc.prepararImpressao();
						doc.setVariavel("dataImpressao", new Date());
						String impressora = getImpressora(stTmp, filial, codigoRequisicao, tipoSequenciaImpressora);
						impressora = Impressao.comparaNomeImpressoraReduzido(impressora);
						if (c != null && impressora.equals("Selecionar Impressora")) {
							if (Funcoes.textoVazio(impressoraSelecionada) && !ParametrosLocais.isTrue("imprimirCapaLaudo")) {
								DialogoImpressao digImp = DialogoImpressao.novaInstancia(c, "Impressão de resultados", false);
								digImp.setVisible(true);
								impressoraSelecionada = digImp.ok() ? digImp.getImpressoraSelecionada() : "";
								retorno.setImpressoraSelecionada(impressoraSelecionada);
								digImp.dispose();
							}
							impressora = impressoraSelecionada;
						}
						if (!Funcoes.textoVazio(impressora)) {

							evtevex.laboratorio.impressao.Impressao imp = new evtevex.laboratorio.impressao.Impressao(impressora);

							// Laudo pages and any attached result PDFs are combined into one Book,
							// so they go out as a single job with the Documento's copy count;
							// usarThread chooses the background call.
							Book resultadosAgrupados = agruparResultadosPdf(doc, res);
							if (usarThread) {

								imp.imprimirAgrupadosThread(resultadosAgrupados, doc.getCopias());
							} else {

								imp.imprimirAgrupados(resultadosAgrupados, doc.getCopias());

							}
							retorno.setImprimiuResultado(true);

						} else {

							isImpressaoRealizada = false;
							retorno.setImprimiuResultado(false);

						}
						
						// For branch type A, a printed laudo is also rendered to PDF and stored
						// against the requisition hash.
						if(!Funcoes.textoVazio(filial) && Variaveis.tipoFilialPadrao.equals("A")) {	
							doc.setArquivoPdf("tempEvtevex.pdf");
							if (!Funcoes.objectIsNull(doc)) {
								ByteArrayOutputStream arrayPdf2 = getResultadoEmBytes(doc, !imprimirParaStandalone);
								byte[] pdfBytes = arrayPdf2.toByteArray();	
								String pdfBase64 = Base64.encodeBase64String(pdfBytes);
								updateHashRequisicaoBase64( filial, codigoRequisicao, hashRequisicao, pdfBase64, stHash);
								}
							}

					}

					// exame(s) impresso(s)
					if ((!pdf || isColetaWeb) && marcarDataImpressao && isImpressaoRealizada) {

						// Stamping runs only outside PDF mode or for web collection, only when
						// requested, and only after a printer was found. It sets the print date
						// and user, records the page count, and then reads the exams to log before
						// changing their situation. The read has to come first because it filters
						// on the situations L/C (or C) that the update then turns into I.
						bui.delete(0, bui.length());
						bui.append("update examerequisicao set exr_dataimpresso = '");
						bui.append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date())).append("', usr_codimpressao = '");
						bui.append(Variaveis.login);
						bui.append("' where exr_datadigita is not null ");

						if (exigeConferencia) {

							bui.append("and exr_dataassina is not null ");

						}

						bui.append("and fil_codigo = ");
						bui.append(filial);
						bui.append(" and req_codigo = ");
						bui.append(codigoRequisicao);
						bui.append(" and exr_excluido = false ");

						// The same exam/material filter is applied to every statement in this
						// block, so only the exams of this print run are touched.
						if (examesParaImprimir != null && examesParaImprimir.length > 0 && (materiaisParaImprimir == null || materiaisParaImprimir.length == 0)) {

							bui.append(" and ");
							bui.append(getExpressao("exa_codigo", examesParaImprimir, true));

						} else if (examesParaImprimir != null && examesParaImprimir.length > 0 || materiaisParaImprimir != null
								&& materiaisParaImprimir.length > 0) {

							bui.append(" and ");
							bui.append(getExpressaoExameMaterial("exa_codigo", "mco_codigo", examesParaImprimir, materiaisParaImprimir));

						}

						// Web collection runs the update directly on stTmp; otherwise the update
						// goes through Conexao.executeUpdate together with the branch code.
						if (isColetaWeb) {
							stTmp.executeUpdate(bui.toString());
						} else {
							Conexao.executeUpdate(filial, stTmp, bui.toString());
						}

						registraQtdePaginasImpressas(filial, codigoRequisicao, doc.getQuantidadePaginas(), stTmp, isColetaWeb);

						bui.delete(0, bui.length());
						bui.append("select exa_codigo, mco_codigo from examerequisicao ");
						bui.append("where ");

						// On reprint the situation filter is dropped, so a history row is written
						// for every selected exam, even though only exams in L or C change
						// situation below.
						if (!reimprimir) { // força a inserção na tabela exames situação

							if (!exigeConferencia) {

								bui.append(" exr_datadigita is not null and exr_situacao in ('");
								bui.append("L").append("', '").append("C");
								bui.append("') and ");

							} else {
								bui.append(" exr_dataassina is not null and exr_situacao = '");
								bui.append("C");
								bui.append("' and ");

							}

						}

						bui.append(" fil_codigo = ");
						bui.append(filial);
						bui.append(" and req_codigo = ");
						bui.append(codigoRequisicao);
						bui.append(" and exr_excluido = false ");

						if (examesParaImprimir != null && examesParaImprimir.length > 0 && (materiaisParaImprimir == null || materiaisParaImprimir.length == 0)) {

							bui.append(" and ");
							bui.append(getExpressao("exa_codigo", examesParaImprimir, true));

						} else if (examesParaImprimir != null && examesParaImprimir.length > 0 || materiaisParaImprimir != null
								&& materiaisParaImprimir.length > 0) {

							bui.append(" and ");
							bui.append(getExpressaoExameMaterial("exa_codigo", "mco_codigo", examesParaImprimir, materiaisParaImprimir));

						}

						ArrayList<String> inserirHistorico = new ArrayList<String>();
						ArrayList<ExamesImpressos> examesImpressos = new ArrayList<ExamesImpressos>();
						ResultSet rs = stTmp.executeQuery(bui.toString());
						while (rs.next()) {
							bui.setLength(0);
							bui.append("insert into examerequisicaosituacoes(fil_codigo, req_codigo, exa_codigo, mco_codigo, usr_codigo, ers_situacao, ers_datahora) values (");
							bui.append(filial).append(", ");
							bui.append(codigoRequisicao).append(", ");
							bui.append("'").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("', ");
							bui.append(rs.getString("mco_codigo")).append(", ");
							bui.append("'").append(StringUtil.textoDB(Variaveis.login)).append("', ");
							bui.append("'").append("I").append("', ");
							bui.append("'").append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss.SSS", new Date())).append("')");

							inserirHistorico.add(bui.toString());
							examesImpressos.add(new ExamesImpressos(rs.getString("exa_codigo"), rs.getInt("mco_codigo")));

						}
						// retorno's exam list is replaced by the exams logged as printed.
						retorno.setExames(examesImpressos);

						bui.delete(0, bui.length());
						bui.append("update examerequisicao set exr_situacao = '");
						bui.append("I");
						bui.append("', usr_codimpressao = '");
						bui.append(Variaveis.login);
						bui.append("' where ");

						if (!exigeConferencia) {

							bui.append(" exr_datadigita is not null and exr_situacao in ('");
							bui.append("L").append("', '").append("C");
							bui.append("') ");

						} else {

							bui.append(" exr_dataassina is not null and exr_situacao = '");
							bui.append("C");
							bui.append("' ");

						}

						bui.append("and fil_codigo = ");
						bui.append(filial);
						bui.append(" and req_codigo = ");
						bui.append(codigoRequisicao);

						if (examesParaImprimir != null && examesParaImprimir.length > 0 && (materiaisParaImprimir == null || materiaisParaImprimir.length == 0)) {

							bui.append(" and ");
							bui.append(getExpressao("exa_codigo", examesParaImprimir, true));

						} else if (examesParaImprimir != null && examesParaImprimir.length > 0 || materiaisParaImprimir != null
								&& materiaisParaImprimir.length > 0) {

							bui.append(" and ");
							bui.append(getExpressaoExameMaterial("exa_codigo", "mco_codigo", examesParaImprimir, materiaisParaImprimir));

						}

						if (isColetaWeb) {
							stTmp.executeUpdate(bui.toString());
						} else {
							Conexao.executeUpdate(filial, stTmp, bui.toString());
						}

						for (String s : inserirHistorico) {

							if (isColetaWeb) {
								stTmp.executeUpdate(s);
							} else {
								Conexao.executeUpdate(filial, stTmp, s);
							}

						}

						// Export payload of alternating keys and values. Positions 5 and 7 hold
						// the exam and material values and are filled per row below, while the
						// other pairs stay fixed. The situation sent is I, and the date is the
						// text current_timestamp.
						ArrayList<String> tmp = new ArrayList<String>();
						tmp.add("codigoRequisicao");
						tmp.add(IntegracaoUtil.formataCodigoRequisicao(filial, codigoRequisicao, stTmp, digitosFilial, digitosRequisicao));
						tmp.add("codigoBase");
						tmp.add(ExportaWeb.getCodigoBaseWeb(st, filial));
						tmp.add("codigoExameRequisicao");
						tmp.add("");
						tmp.add("materialExameRequisicao");
						tmp.add("");
						tmp.add("situacaoExameRequisicao");
						tmp.add("I");
						tmp.add("dataEnvioExameRequisicao");
						tmp.add("current_timestamp");

						bui.delete(0, bui.length());
						bui.append("select exa_codigo, mco_codigo from examerequisicao where exr_datadigita is not null and req_codigo = ");
						bui.append(codigoRequisicao);
						bui.append(" and fil_codigo = ");
						bui.append(filial);

						if (exigeConferencia) {

							bui.append(" and exr_dataassina is not null");

						}

						if (examesParaImprimir != null && examesParaImprimir.length > 0 && (materiaisParaImprimir == null || materiaisParaImprimir.length == 0)) {

							bui.append(" and ");
							bui.append(getExpressao("exa_codigo", examesParaImprimir, true));

						} else if (examesParaImprimir != null && examesParaImprimir.length > 0 || materiaisParaImprimir != null
								&& materiaisParaImprimir.length > 0) {

							bui.append(" and ");
							bui.append(getExpressaoExameMaterial("exa_codigo", "mco_codigo", examesParaImprimir, materiaisParaImprimir));

						}

						// Queues every typed exam of the filter (only signed ones when conference
						// is required) for web export and branch replication. filial and
						// codigoRequisicao are parsed as integers because they passed the numeric
						// check at the start.
						res = st.executeQuery(bui.toString());
						while (res.next()) {
							tmp.set(5, res.getString("exa_codigo"));
							tmp.set(7, res.getString("mco_codigo"));
							DBUtil.insereExportaWebGerarResultadoPDF(filial, stTmp, "requisicaoexame", "A", true, false, tmp.toArray(new String[tmp.size()]));
							ExportaFiliais.gravaRequisicao(Integer.parseInt(filial), Integer.parseInt(codigoRequisicao), res.getString("exa_codigo"),
									res.getInt("mco_codigo"), "U", "U", stConferidos);
						}
					}
					// The Documento is attached to retorno whenever rows were found, whether or
					// not anything was printed.
					retorno.setDocumentoImpressao(doc);
				}

			} catch (IOException e) {
				String mensagem = "Falha na impressão - PDF inválido.\n Por favor, remova e importe o PDF " + "novamente.";
				if (!enviarErroConsole) {
					Funcoes.mensagem(c, mensagem, Funcoes.MENSAGEM_AVISO);
				} else {
					System.out.println("Falha na impressão - PDF inválido. " + "Requisicao: " + filial + "::" + codigoRequisicao + "\n");
					e.printStackTrace();
				}

			} catch (Exception e) {
				if (!enviarErroConsole) {
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoResultados: 339\n" + bui.toString());
				} else {
					e.printStackTrace();
				}
				retorno.setImprimiuResultado(false);
			}

			// In PDF or web mode, any PDF bytes already in retorno count as success, even when a
			// later step threw.
			if (retorno != null && retorno.getResultadoPdfWeb() != null && (pdf || gerarPdfWeb)) {

				retorno.setImprimiuResultado(true);

			}

		}

		return retorno;
	}


	/**
	 * The 32 digest bytes become 64 lowercase hex characters, two per byte; for example, byte 0x0a
	 * is written as 0a. UTF-8 encoding makes the hash independent of the platform charset. A null
	 * input throws.
	 */
	public static String gerarHashSHA256(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] hashBytes = md.digest(input.getBytes(StandardCharsets.UTF_8));

			StringBuilder sb = new StringBuilder();
			for (byte b : hashBytes) {
				sb.append(String.format("%02x", b));
			}

			return sb.toString(); // hash SHA-256 em hexadecimal
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Erro ao gerar hash", e);
		}
	}

	/**
	 * Returns the user's signature text with expressions resolved line by line, and every line,
	 * including the last, ends with a newline. A two-line text therefore becomes two resolved
	 * lines, each followed by a newline. A null or blank text yields an empty string.
	 */
	private String trataExpressaoAssinatura(Map<String, Object> dadosExameRequisicao, ResultSet rsCertificadoUsuario) throws SQLException {
		String certificadoUsuario = !Funcoes.textoVazio(rsCertificadoUsuario.getString("usr_textoassinaturadigital")) ? rsCertificadoUsuario.getString("usr_textoassinaturadigital") : "";
		
		StringBuilder assinaturaPersonalizadaExpressao = new StringBuilder();
		if(!Funcoes.textoVazio(certificadoUsuario)) {
			for (String assinatura : certificadoUsuario.split("\n")) {
				assinaturaPersonalizadaExpressao.append(parseExpressaoAssinatura(assinatura, dadosExameRequisicao)).append("\n");
			}
			
			return assinaturaPersonalizadaExpressao.toString();
		}
		
		return certificadoUsuario;
	}
	
	/**
	 * Signs the current PDF with one certificate and returns the signed bytes, or null when
	 * ResultadosUtil returns null. The source is the previously signed bytes when
	 * existeAssinaturaConferencia is true, otherwise the rendered PDF. In web mode the result also
	 * replaces the contents of arrayPdf. In file mode the rendered PDF is read from arquivoPdf,
	 * which must already be written, and the signed bytes overwrite that file. A null result
	 * overwrites nothing.
	 */
	private byte[] assinaPDF(String arquivoPdf, boolean gerarPdfWeb, Date data, ByteArrayOutputStream arrayPdf, byte[] pdfAssinado, boolean existeAssinaturaConferencia,
			int margemEsquerda, int margemDireita, int margemInferior, int posicaoHorizontalAssinatura, int posicaoVerticalAssinatura,
			int alturaAssinaturaRodape, int alturaRodape, int posicaoVertitcalAbsolutaAssinatura, float margemAssinatura, int tipoAssinaturaRodape,
			DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigital, String assinaturaPersonalizada, byte[] byteCertificadoUsuario, String senhaCertificado, InputStream logo, String razao, String local, boolean isAssinaturaEletronica) throws Exception {

		if (gerarPdfWeb) {

			ByteArrayInputStream bais = null;

			if (existeAssinaturaConferencia) {
				bais = new ByteArrayInputStream(pdfAssinado);

			} else {
				bais = new ByteArrayInputStream(arrayPdf.toByteArray());
			}

			DadosAssinaturaDigitalDTO dadosAssinatura = new DadosAssinaturaDigitalDTO.Builder()
					.pdfOriginal(bais)
					.certificado(byteCertificadoUsuario)
					.senhaCertificado(senhaCertificado)
					.assinaturaPersonalizada(assinaturaPersonalizada)
					.razao(razao)
					.local(local)
					.imagem(logo)
					.posicaoHorizontalAssinatura(posicaoHorizontalAssinatura)
					.posicaoVerticalAssinatura(posicaoVerticalAssinatura)
					.margemEsquerda(margemEsquerda)
					.margemDireita(margemDireita)
					.margemInferior(margemInferior)
					.margemAssinatura(margemAssinatura)
					.alturaAssinatura(alturaAssinaturaRodape)
					.alturaRodape(alturaRodape)
					.posicaoVerticalAbsolutaAssinatura(posicaoVertitcalAbsolutaAssinatura)
					.data(data)
					.tipoAssinaturaRodape(tipoAssinaturaRodape)
					.dimensoesAssinaturaDigital(dimensoesAssinaturaDigital)
					.isAssinaturaEletronica(isAssinaturaEletronica)
					.build();

			pdfAssinado = ResultadosUtil.assinarPdfComCertificadoDigital(dadosAssinatura);
			// The input stream is closed after signing. In file mode the file stream opened for
			// reading is closed as well, whichever stream served as the source.
			bais.close();

			if (pdfAssinado != null) {

				arrayPdf.reset();
				arrayPdf.write(pdfAssinado);

			}

		} else {

			FileInputStream fis = new FileInputStream(arquivoPdf);
			InputStream is = null;

			if (existeAssinaturaConferencia) {

				is = new ByteArrayInputStream(pdfAssinado);

			} else {
				is = fis;

			}

			DadosAssinaturaDigitalDTO dadosAssinatura = new DadosAssinaturaDigitalDTO.Builder()
					.pdfOriginal(is)
					.certificado(byteCertificadoUsuario)
					.senhaCertificado(senhaCertificado)
					.assinaturaPersonalizada(assinaturaPersonalizada)
					.razao(razao)
					.local(local)
					.imagem(logo)
					.posicaoHorizontalAssinatura(posicaoHorizontalAssinatura)
					.posicaoVerticalAssinatura(posicaoVerticalAssinatura)
					.margemEsquerda(margemEsquerda)
					.margemDireita(margemDireita)
					.margemInferior(margemInferior)
					.margemAssinatura(margemAssinatura)
					.alturaAssinatura(alturaAssinaturaRodape)
					.alturaRodape(alturaRodape)
					.posicaoVerticalAbsolutaAssinatura(posicaoVertitcalAbsolutaAssinatura)
					.data(data)
					.tipoAssinaturaRodape(tipoAssinaturaRodape)
					.dimensoesAssinaturaDigital(dimensoesAssinaturaDigital)
					.isAssinaturaEletronica(isAssinaturaEletronica)
					.build();

			pdfAssinado = ResultadosUtil.assinarPdfComCertificadoDigital(dadosAssinatura);

			is.close();
			fis.close();

			if (pdfAssinado != null) {

				FileOutputStream fosAssinado = new FileOutputStream(arquivoPdf);
				fosAssinado.write(pdfAssinado);
				fosAssinado.close();
			}
		}
		return pdfAssinado;
	}

		/**
		 * For each exam of the requisition whose default sector names a laudo signer with a
		 * certificate, returns that signer's user data plus the sector code. Rows repeat per exam,
		 * and the caller removes repeats by set_codigo. The join to examerequisicao matches only
		 * branch and exam; the requisition is restricted in the where clause.
		 */
		private ResultSet getCamposAssinaturaDigitalSetor(String filial, String codigoRequisicao, Statement st) throws Exception {

			StringBuilder buf = new StringBuilder();
			buf.append(" select s.set_assinarlaudodigital, s.usr_codlaudodigital, u.usr_nome, u.usr_senha, ");
			buf.append(" u.usr_assinatura, u.tpu_codigo, u.usr_foto, ");
			buf.append(" u.usr_lasttimelogin, u.usr_lastdtlogin, u.usr_codcoletor, ");
			buf.append(" u.fil_codigo, u.usr_alterasenha, u.usr_inativo, ");
			buf.append(" u.usr_datainativo, u.usr_assinaturaweb, u.usr_digital, ");
			buf.append(" u.usr_mensagemweb, u.usr_validadecertificado, u.usr_senhacertificado, u.usr_textoassinaturadigital, ");
			buf.append(" u.usr_certificado, s.set_codigo ");
			buf.append(" FROM usuario u ");
			buf.append(" inner join setores s on s.usr_codlaudodigital = u.usr_codigo ");

			buf.append(" inner join examesetor e on ");
			buf.append("e.fil_codigo = s.fil_codigo");
			buf.append(" and e.set_codigo = s.set_codigo ");
			buf.append("and e.ese_default = true ");

			buf.append(" inner join examerequisicao er on ");
			buf.append("er.fil_codigo = s.fil_codigo ");
			buf.append("and er.exa_codigo = e.exa_codigo ");

			buf.append(" where er.fil_codigo = ").append(filial);
			buf.append(" and er.req_codigo = ").append(codigoRequisicao);
			buf.append(" and u.usr_certificado is not null ");

			return st.executeQuery(buf.toString());

		}

	/**
	 * Default signature width derived from its height, in integer arithmetic: the height is first
	 * scaled by 100/70, then by 190%. For example, a height of 35 gives 50 and then 95, and a
	 * height of 70 gives 100 and then 190.
	 */
	private static int getLarguraAssinaturaDigitalPadraoItext(int alturaAssinatura) {

		// Ratio aplicada no ITEXT diferente

		int largura = 100 * alturaAssinatura / 70;

		largura = 190 * largura / 100;

		return largura;

	}

	/**
	 * Builds the print Book. It rewinds res to collect every row's attached PDF (ert_resultadopdf,
	 * in Base64) into one document. The Documento's own pages are added first when its first
	 * result group is not empty, followed by each attached page through PDFBox. The first group is
	 * empty when getDocumento skipped every row, for instance when no row had a result.
	 */
	private static Book agruparResultadosPdf(Documento doc, ResultSet res) throws Exception {

		byte[] resultadosExternosAgrupados = null;

		res.beforeFirst();

		int contadorPDF = 0;
		while (res.next()) {

			if (!Funcoes.textoVazio(res.getString("ert_resultadopdf"))) {
				byte[] pdfEmbytes = new Base64().decode(res.getString("ert_resultadopdf"));
				resultadosExternosAgrupados = ResultadosUtil.concatenarPdfs(resultadosExternosAgrupados, pdfEmbytes, "Resultado(s)");
				contadorPDF++;
			}
		}

		Book book = new Book();

		if (doc.getResultados().get(0).length != 0) {

			book.append(doc, doc.getFormatoPagina(), doc.getQuantidadePaginas());

		}

		if (resultadosExternosAgrupados != null) {
			PDDocument pdDoc = PDDocument.load(resultadosExternosAgrupados);

			int paginasEvtevex = doc.getResultados().get(0).length != 0 ? doc.getQuantidadePaginas() : 0;

			// PDFPageable renders the attached pages with automatic orientation, no page border
			// and a 288 dpi setting.
			PDFPageable pdfPag = new PDFPageable(pdDoc, Orientation.AUTO, false, 288f);

			for (int i = 0; i < pdfPag.getNumberOfPages(); i++) {

				book.append(pdfPag.getPrintable(i), pdfPag.getPageFormat(i));

			}

		}

		return book;

	}

	/**
	 * Renders every page of the Documento to an in-memory PDF with the com.lowagie iText API. The
	 * page size is the printable area plus margins; for example, a 500 by 700 area with margins of
	 * 40 left, 40 right, 30 top and 30 bottom gives a 580 by 760 page. When the Documento has a
	 * mask PDF, the mask's first page is drawn on every page before the content, so the content
	 * lies on top.
	 */
	public static ByteArrayOutputStream getResultadoEmBytes(Documento doc, boolean compactarPDF) throws Exception {
		// Prepares the Documento for PDF output before any size or page count is read from it.
		doc.setConsiderarPDF(true);
		doc.prepararImpressao();

		int totalPaginas = doc.getQuantidadePaginas();

		int largura = doc.getLarguraAreaImpressao() + doc.getMargemDireita() + doc.getMargemEsquerda();
		int altura = doc.getAlturaAreaImpressao() + doc.getMargemInferior() + doc.getMargemSuperior();

		Document document = new Document(new Rectangle(largura, altura));
		ByteArrayOutputStream arrayPdf = new ByteArrayOutputStream();

		PdfWriter writer = PdfWriter.getInstance(document, arrayPdf);
		writer.setFullCompression();

		document.setMargins(doc.getMargemEsquerda(), doc.getMargemDireita(), doc.getMargemSuperior(), doc.getMargemInferior());

		document.open();
		PdfContentByte cb = writer.getDirectContent();

		writer.setMargins(doc.getMargemEsquerda(), doc.getMargemDireita(), doc.getMargemSuperior(), doc.getMargemInferior());

		String mascaraPDF = doc.getMascaraPdf();

		for (int p = 0; p < totalPaginas; p++) {

			if (!Funcoes.textoVazio(mascaraPDF)) {

				PdfReader layoutCliente = new PdfReader(Base64.decodeBase64(mascaraPDF));
				PdfImportedPage ip = writer.getImportedPage(layoutCliente, 1);
				cb = writer.getDirectContent();
				cb.addTemplate(ip, 0f, 0);
			}

			PdfTemplate tp = cb.createTemplate(largura, altura);

			// Each page is drawn by the Documento's print method into a PdfGraphics2D on the
			// direct content, using the shared font mapper; disposing the graphics flushes the
			// drawing before newPage.
			Graphics2D g2 = new PdfGraphics2D(cb, largura, altura, mapper, false, false, 0);

			doc.print(g2, new PageFormat(), p);

			g2.dispose();
			cb.addTemplate(tp, 0, 0);

			document.newPage();

		}
		document.close();
		writer.close();

		// Compaction rewrites the PDF through PdfSmartCopy and then optimizes its images at the
		// Documento's configured quality.
		if (compactarPDF) {

			arrayPdf = diminuiTamanhoPDF(arrayPdf);
			arrayPdf = OtimizadorImagensPDF.retornaPDFOtimizado(arrayPdf.toByteArray(), doc.getQualidadeImagensPDF());

		}

		return arrayPdf;

	}

	/**
	 * Acts only when Impressao.CAMPOS_LAUDO contains chaveAcessoRequisicao. It builds a JSON
	 * object with three keys. c holds the zero-filled branch plus requisition code for a grouped
	 * web base, otherwise the plain requisition code. b holds the web base code, taken from the
	 * grouped base when there is one, and p holds the requisition's web password. The JSON is
	 * encrypted with IntegracaoAplicativoService, Base64-encoded and stored as
	 * chaveacessorequisicao. Failures surface as SQLException.
	 */
	private static void preencheValorCampoLaudo(Statement stTmp, Map<String, Object> dadosExameRequisicao, String filial, String codigoRequisicao, String senhaWebRequisicao,
			int digitosFilial, int digitosRequisicao) throws SQLException {

		for (int i = 0; i < Impressao.CAMPOS_LAUDO.length; i++) {

			if (Impressao.CAMPOS_LAUDO[i].equals("chaveAcessoRequisicao")) {

				String baseWeb = ExportaWeb.getCodigoBaseWeb(stTmp, filial);
				boolean agrupada = false;

				// agrupada is assigned and tested in one step; the same value later chooses which
				// code goes into c.
				if (agrupada = ExportaWeb.isBaseWebAgrupada(stTmp, filial)) {

					try {
						Map<String, Object> o = ExportaWeb.getBaseWebAgrupada(stTmp, filial);
						baseWeb = o.get("baseWeb") != null ? o.get("baseWeb").toString() : "";

					} catch (Exception e) {

						throw new SQLException(e.getMessage());

					}

				}

				String chaveAcesso = "";
				JSONObject jsonObject = new JSONObject();

				try {
					String tmp = Funcoes.preencheZero(filial, digitosFilial) + Funcoes.preencheZero(codigoRequisicao, digitosRequisicao);
					jsonObject.put("c", (agrupada ? tmp : codigoRequisicao));
					jsonObject.put("b", baseWeb);
					jsonObject.put("p", senhaWebRequisicao);

					chaveAcesso = new IntegracaoAplicativoService().encript(jsonObject.toString());
					// getBytes here uses the platform default charset.
					chaveAcesso = org.apache.commons.codec.binary.Base64.encodeBase64String(chaveAcesso.getBytes());

				} catch (JSONException e) {

					throw new SQLException(e.getCause());

				}

				dadosExameRequisicao.put("chaveacessorequisicao", chaveAcesso);

				// Stops after the first matching field name.
				break;

			}

		}

	}

	/**
	 * Stores the date, user and page count of this print through
	 * RequisicaoPaginasImpressasService. A failure only shows a message, so the rest of the
	 * stamping continues.
	 */
	private static void registraQtdePaginasImpressas(String filCodigo, String reqCodigo, Integer qtdePaginas, Statement st, boolean isColetaWeb) {

		RequisicaoPaginasImpressasService service = new RequisicaoPaginasImpressasService();
		RequisicaoPaginasImpressasVO reqPaginasImpressasVO = new RequisicaoPaginasImpressasVO();
		String data = Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date());

		reqPaginasImpressasVO.setFilCodigo(filCodigo);
		reqPaginasImpressasVO.setReqCodigo(reqCodigo);
		reqPaginasImpressasVO.setDataHora(data);
		reqPaginasImpressasVO.setUsrCodigo(Variaveis.login);
		reqPaginasImpressasVO.setQtdePaginas(qtdePaginas);

		try {
			service.registraImpressao(reqPaginasImpressasVO, st, isColetaWeb);

		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(null, "Não foi possível registrar a quantidade de paginas impressas.\n" + e.getMessage(), e.getStackTrace(),
					"Erro de impressão: 1267");

		}

	}

	/**
	 * Copies every page, numbered from 1, into a new document with PdfSmartCopy, which shares
	 * identical resources such as repeated images or fonts between pages.
	 */
	private static ByteArrayOutputStream diminuiTamanhoPDF(OutputStream inputStream) throws java.io.IOException, DocumentException {
		PdfReader reader = null;
		if (inputStream instanceof ByteArrayOutputStream) {
			reader = new PdfReader(((ByteArrayOutputStream) inputStream).toByteArray());
		} else {
			reader = new PdfReader(((FileOutputStream) inputStream).toString());
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Document document = new Document();
		PdfSmartCopy pdfCopy = new PdfSmartCopy(document, bos);
		document.open();
		int pageNumber = 0;
		while (pageNumber < reader.getNumberOfPages()) {
			++pageNumber;
			pdfCopy.addPage(pdfCopy.getImportedPage(reader, pageNumber));
		}
		document.close();
		pdfCopy.close();
		reader.close();

		return bos;

	}

	/**
	 * Reads the branch's RT and substitute certificates, passwords, logos, reason and location
	 * under the aliases the callers use. Callers rewind the result with beforeFirst, so the
	 * statement must produce a scrollable result.
	 */
	@Deprecated
	private static ResultSet getCamposAssinaturaDigitalFilial(String filial, Statement st) throws SQLException {

		StringBuilder buf = new StringBuilder();
		buf.append(" select fil_certificadort as certificadoRT ");
		buf.append("       ,fil_certificadortsub as certificadoRTSub ");
		buf.append("       ,fil_senhart as senhaRT ");
		buf.append("       ,fil_senhartsub as senhaRTSub ");
		buf.append("       ,fil_motivocertificado as razaoAssinatura ");
		buf.append("       ,fil_localcertificado as localAssinatura ");
		buf.append("       ,fil_logocertificadort as logoAssinaturaRT ");
		buf.append("       ,fil_logocertificadortsub as logoAssinaturaRTSub ");
		buf.append("  from filiais_postocoleta ");
		buf.append(" where fil_codigo = ").append(filial);

		return st.executeQuery(buf.toString());

	}
	
	/**
	 * For each distinct signing user of the requisition who has a certificate stored, loads the
	 * certificate passed in, not the user's own, and stores its first alias, uppercased, in
	 * razaoAssinatura. The last such user's pass wins; if there is no such user, the field keeps
	 * its previous value. The two statements must differ because the user query runs while the
	 * exam rows are still being read.
	 */
	public static void setRazaoAssinatura(Statement stExamesConferidos2,Statement stCertificacaoUsuario2,ResultSet rsCertificado, String filial, String codigoRequisicao, String assinatura, String senha) throws SQLException {
		
		ResultSet examesConferidos = getExamesAssinar(filial, codigoRequisicao,stExamesConferidos2);
		while (examesConferidos.next()) {
			String codUsuarioConferencia = examesConferidos.getString("usr_codassina");			
			ResultSet certificadoUsuario = getCamposAssinaturaDigitalUsuario(codUsuarioConferencia, stCertificacaoUsuario2);
			if (certificadoUsuario.next()) {
	
				Base64 base64e = new Base64();
				byte[] byteCertificadoUsuario = base64e.decode(assinatura);
	
				String senhaCertificadoUsuario = senha;
	
				InputStream certificado = new ByteArrayInputStream(byteCertificadoUsuario);
				razaoAssinatura= user(certificado, senhaCertificadoUsuario);
			}
		}
	}
			
	public static String getRazaoAssinatura() {	
		return razaoAssinatura;
	}

	/**
	 * Opens the bytes as a PKCS12 keystore with the password and returns its first alias in upper
	 * case, or null when the store cannot be loaded. Adding the BouncyCastle provider again on
	 * later calls has no effect, because Security.addProvider ignores a provider that is already
	 * installed.
	 */
	public static String user(InputStream certificado, String senhaCertificado) {
	    Security.addProvider(new BouncyCastleProvider());
	    String alias = null;
	    try {
	        KeyStore ks = KeyStore.getInstance("PKCS12");
	        ks.load(certificado, senhaCertificado.toCharArray());
	        alias = ks.aliases().nextElement();
	    } catch (NoSuchAlgorithmException | CertificateException | IOException | KeyStoreException e) {
	        e.printStackTrace();
	    }
	    if(alias != null) {
	        return alias.toUpperCase();
	    }else {
	        return null;
	    }
	}	

	/**
	 * Returns the user's row only when a certificate is stored. Single quotes in the code are
	 * doubled before it is placed between quotes; a null code is appended as the text null, so the
	 * query looks for that literal code.
	 */
	private static ResultSet getCamposAssinaturaDigitalUsuario(String usuario, Statement st) throws SQLException {

		StringBuilder buf = new StringBuilder();

		buf.append(" SELECT ");
		buf.append(" usr_codigo, usr_nome, usr_senha, ");
		buf.append(" usr_assinatura, tpu_codigo, usr_foto, ");
		buf.append(" usr_lasttimelogin, usr_lastdtlogin, usr_codcoletor, ");
		buf.append(" fil_codigo, usr_alterasenha, usr_inativo, ");
		buf.append(" usr_datainativo, usr_assinaturaweb, usr_digital, ");
		buf.append(" usr_mensagemweb, usr_validadecertificado, usr_senhacertificado, usr_textoassinaturadigital, ");
		buf.append(" usr_certificado ");
		buf.append(" FROM usuario ");

		buf.append(" where usr_codigo = ");
		buf.append("'");
		buf.append(usuario == null ? null : usuario.replace("'", "''"));
		buf.append("'");

		buf.append(" AND ");
		buf.append(" usr_certificado is not null ");

		return st.executeQuery(buf.toString());

	}

	/**
	 * One row per distinct signing user (usr_codassina) of the requisition; exams without a signer
	 * are ignored.
	 */
	private static ResultSet getExamesAssinar(String filial, String requisicao, Statement st) throws SQLException {

		StringBuilder buf = new StringBuilder();

		buf.append(" SELECT ");
		buf.append(" distinct(usr_codassina), ");
		buf.append(" fil_codigo, req_codigo ");
		buf.append(" FROM examerequisicao ");
		buf.append(" WHERE req_codigo = ");
		buf.append(requisicao);
		buf.append(" AND fil_codigo = ");
		buf.append(filial);
		buf.append(" AND usr_codassina is not null; ");

		return st.executeQuery(buf.toString());

	}	

	/**
	 * Form that obtains its own statement; on any error it shows a message and returns an empty
	 * string.
	 */
	private static String getTipoCertificacao(String filial) {

		String tipo = "";
		Statement st = Conexao.getStatement();

		try {

			tipo = getTipoCertificacao(st, filial);

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Tipo Certificação incorreto: 000");
			return tipo;
		}

		return tipo;

	}

	/**
	 * Reads fil_tipocertificacao for the branch, or returns an empty string when the branch has no
	 * row. It closes its own result set, so the statement can be reused right after, as
	 * imprimirExames does with stTmp.
	 */
	private static String getTipoCertificacao(Statement st, String filial) throws Exception {
		ResultSet rs = null;
		String tipo = "";

		StringBuilder sql = new StringBuilder();
		sql.append("select * from filiais_postocoleta where fil_codigo = ").append(filial);

		rs = st.executeQuery(sql.toString());

		if (rs.next()) {
			tipo = rs.getString("fil_tipocertificacao");
		}
		rs.close();
		return tipo;
	}

	/**
	 * Renders a Printable into a PDF whose page size equals the paper size of the PageFormat.
	 * Pages are drawn in order up to qtdePaginas. Drawing stops at the first index the Printable
	 * reports as not existing, before newPage, so no extra page is started for it.
	 */
	public static byte[] imprimirPdf(Printable printable, PageFormat configuracaoPagina, int qtdePaginas) throws Exception {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Document document = new Document(new Rectangle(new Double(configuracaoPagina.getPaper().getWidth()).floatValue(), new Double(configuracaoPagina
				.getPaper().getHeight()).floatValue()));
		PdfWriter writer = PdfWriter.getInstance(document, bos);
		document.open();
		PdfContentByte contentByte = writer.getDirectContent();
		float width = (float) configuracaoPagina.getPaper().getWidth();
		float height = (float) configuracaoPagina.getPaper().getHeight();

		for (int i = 0; i < qtdePaginas; i++) {
			Graphics2D g2d = contentByte.createGraphics(width, height, null);
			int pageReturn = printable.print(g2d, configuracaoPagina, i);
			g2d.dispose();
			if (pageReturn != Printable.PAGE_EXISTS) {
				break;
			}
			document.newPage();
		}

		document.close();
		writer.close();
		return bos.toByteArray();

	}

	/**
	 * Builds a comma-separated list of the distinct non-blank values of the named column for the
	 * given exams; for example, values SOA1 and SOA2 give SOA1, SOA2. The ps argument is replaced
	 * by a fresh prepared statement.
	 */
	private static String getSOACOA(PreparedStatement ps, String filial, String requisicao, ArrayList<ExameMaterialPagina> exames, String campo) throws SQLException {
		StringBuilder buf = new StringBuilder();

		// select SOAs
		buf.setLength(0);
		buf.append("select distinct ").append(campo).append(" from exames where fil_codigo = ");
		buf.append(filial);
		buf.append(" and (");
		for (int i = 0; i < exames.size(); i++) {
			ExameMaterialPagina exm = exames.get(i);
			buf.append(" exa_codigo = '").append(StringUtil.textoDB(exm.getCodigo())).append("' ");
			if (i < exames.size() - 1) {
				buf.append(" or ");
			}
		}
		buf.append(") ");
		ps = Conexao.getPreparedStatement(buf.toString());
		ResultSet rps = Conexao.executeQuery(ps);

		buf.setLength(0);
		while (rps.next()) {
			if (!Funcoes.textoVazio(rps.getString(1))) {
				buf.append(buf.length() > 0 ? ", " : "").append(rps.getString(1));
			}
		}

		return buf.toString();

	}

	/**
	 * Form that obtains its own statement; errors are shown and yield null.
	 */
	static Registro getRequisicao(String filial, String codigoRequisicao) {

		Statement st = Conexao.getStatement();
		Registro retorno = null;

		try {

			retorno = getRequisicao(st, filial, codigoRequisicao);

		} catch (Exception e) {

			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoResultados: 411");

			return retorno;

		} finally {

			Conexao.fecharStatement(st);

		}

		return retorno;

	}

	/**
	 * Returns the requisition with its patient name and a DATA value formatted as dd/MM/yyyy. It
	 * returns null when the code is not numeric, the requisition is deleted or missing, or the
	 * query fails. Whenever the query is attempted, the received statement is closed, so the
	 * caller cannot reuse it.
	 */
	static Registro getRequisicao(Statement st, String filial, String codigoRequisicao) {

		if (st != null && validaCodigoRequisicao(codigoRequisicao)) {

			try {

				StringBuilder buf = new StringBuilder("select a.fil_codigo, a.req_codigo, a.req_data, b.pac_nome from requisicao a ");
				buf.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
				buf.append("where a.fil_codigo = ");
				buf.append(filial);
				buf.append(" and a.req_codigo = ");
				buf.append(codigoRequisicao);
				buf.append(" and a.req_excluida = false ");

				ResultSet res = st.executeQuery(buf.toString());

				if (!res.next()) {

					return null;

				}

				Registro reg = new Registro(res);
				reg.setValor(DATA, Funcoes.formataData("dd/MM/yyyy", res.getDate("req_data")));

				return reg;

			} catch (Exception e) {

				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoResultados: 374");

			} finally {

				Conexao.fecharStatement(st);

			}

		}

		return null;

	}

	/**
	 * Form that obtains its own statement; errors are shown and the model is left as it was.
	 */
	static void carregarExames(String filial, String codigoRequisicao, ModeloResultSet modelo, boolean isMapa) {

		Statement st = Conexao.getStatement();

		try {

			carregarExames(st, filial, codigoRequisicao, modelo, isMapa);

		} catch (Exception e) {

			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoResultados: 410");

			return;

		} finally {

			Conexao.fecharStatement(st);

		}

	}

	/**
	 * Reloads the table model with the requisition's non-deleted exams; each row carries a
	 * SITUACAO value translated by Tipos.tipoSituacaoExame. Map mode orders only by exam order and
	 * codes, while the default also orders by the exam/material page and position. The model is
	 * cleared only after the query succeeds, and listeners are notified once at the end. The
	 * received statement is closed in finally.
	 */
	static void carregarExames(Statement st, String filial, String codigoRequisicao, ModeloResultSet modelo, boolean isMapa) {

		if (st != null && validaCodigoRequisicao(codigoRequisicao) && modelo != null) {

			try {

				StringBuilder buf = new StringBuilder(SELECT_EXAME);

				buf.append(" where a.fil_codigo = ");
				buf.append(filial);
				buf.append(" and a.req_codigo = ");
				buf.append(codigoRequisicao);
				buf.append(" and a.exr_excluido = false ");
				buf.append(" order by  ");
				String ordem = " a.exr_ordem, d.emc_pagina, d.emc_ordem, a.exa_codigo, a.mco_codigo ";
				if (isMapa) {
					ordem = " a.exr_ordem, a.exa_codigo, a.mco_codigo ";
				}
				buf.append(ordem);

				ResultSet res = st.executeQuery(buf.toString());

				modelo.limpar();

				while (res.next()) {

					Registro reg = new Registro(res);
					reg.setValor(SITUACAO, Tipos.tipoSituacaoExame(res.getString("exr_situacao")));

					modelo.addRegistro(reg);

				}

				modelo.fireTableDataChanged();

			} catch (Exception e) {

				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoResultados");

			} finally {

				Conexao.fecharStatement(st);

			}

		}

	}

	/**
	 * Turns the selected rows into the Documento's result groups. Rows without a result are
	 * skipped unless trocarExameSemResultado is set. A new group starts when the page changes or
	 * is -1, or, with ordenarPorSetor, when the sector changes. For example, pages 1, 1, 2 give
	 * groups of two rows and one row, and pages -1, -1 give two groups of one. The final
	 * addResultados runs even when every row was skipped, which leaves an empty first group.
	 * Errors are logged, and the partly built Documento is returned.
	 */
	public static Documento getDocumento(Statement st, Statement st2, ResultSet res, String filial, String codigoRequisicao, boolean trocarExameSemResultado,
			String mensagemSemResultado, boolean considerarPDF, boolean bloqueiaNomePaciente, boolean isGerarPDF, boolean temCertificadoRT,
			boolean temCertificadoRTSub, boolean ordenarPorSetor, boolean exigirConferencia, boolean pesquisarPrecoPorMetodologia) {

		Documento doc = new Documento();
		doc.setConsiderarPDF(considerarPDF);
		doc.setGerarPDF(isGerarPDF);
		doc.setTemCertificadoRT(temCertificadoRT);
		doc.setTemCertificadoRTSub(temCertificadoRTSub);
		try {

			ArrayList<String> arrRes = new ArrayList<String>();
			ArrayList<java.util.Hashtable<String, String>> arrAss = new ArrayList<java.util.Hashtable<String, String>>();
			ArrayList<ExameMaterialPagina> arrExame = new ArrayList<ExameMaterialPagina>();
			ArrayList<String> arrRef = new ArrayList<String>();
			ArrayList<String> arrSOA = new ArrayList<String>();
			ArrayList<String> arrCOA = new ArrayList<String>();
			ArrayList<String> arrSetor = new ArrayList<String>();
			ArrayList<Boolean> arrInmetro = new ArrayList<Boolean>();
			int ultimoSetor = -1;
			int ultimaPagina = -1;
			if (res.first()) {

				// Copy count: branch type A always uses getQtdeCopias. Other types use con_nr2via
				// when the first row was already printed, otherwise getQtdeCopias.
				String tipoFilial = getTipoFilial(st, filial);
				if (tipoFilial != null && tipoFilial.equals("A")) {
					doc.setCopias(getQtdeCopias(st, filial, res.getString("con_codigo"), res.getString("des_codigo")));
				} else {
					doc.setCopias(res.getBoolean("segundavia") ? res.getInt("con_nr2via") : getQtdeCopias(st, filial, res.getString("con_codigo"), res
							.getString("des_codigo")));
				}

				do {

					if (!Funcoes.textoVazio(res.getString("exr_resultado")) || trocarExameSemResultado) {

						String exm = res.getString("exa_codigo");
						int mat = res.getInt("mco_codigo");
						int setor = res.getInt("set_codigo");
						int pagina = res.getInt("emc_pagina");

						// && binds tighter than ||, so the page test applies only when the current
						// group has entries, while the sector test only needs a previous sector.
						if ((ordenarPorSetor && setor != ultimoSetor && ultimoSetor != -1) || (pagina == -1 || pagina != ultimaPagina) && !arrRes.isEmpty()) {

							doc.addResultados(arrExame.toArray(new ExameMaterialPagina[arrExame.size()]), arrRes.toArray(new String[arrRes.size()]),
									arrAss.toArray(new java.util.Hashtable[arrAss.size()]), arrRef.toArray(new String[arrRef.size()]),
									arrSOA.toArray(new String[arrSOA.size()]), arrCOA.toArray(new String[arrCOA.size()]),
									arrSetor.toArray(new String[arrSetor.size()]), arrInmetro.toArray(new Boolean[arrInmetro.size()]));
							arrAss.clear();
							arrRes.clear();
							arrExame.clear();
							arrRef.clear();
							arrSOA.clear();
							arrCOA.clear();
							arrSetor.clear();
							arrInmetro.clear();

						}

						java.util.Hashtable<String, String> table = new java.util.Hashtable<String, String>();
						table.put("assinaturaUsuario", res.getString("assinaturaUsuario") == null ? "" : res.getString("assinaturaUsuario"));
						table.put("assinaturaUsuarioDigitacao", res.getString("assinaturaUsuarioDigitacao") == null ? "" : res
								.getString("assinaturaUsuarioDigitacao"));
						table.put("assinaturaUsuarioConferencia", res.getString("assinaturaUsuarioConferencia") == null ? "" : res
								.getString("assinaturaUsuarioConferencia"));
						arrAss.add(table);

						// When the message for exams without result is in use, an exam counts as
						// having no result if its typing date, or its signing date when conference
						// is required, is null.
						String campoValidaSemResultado = "exr_datadigita";
						if (exigirConferencia) {

							campoValidaSemResultado = "exr_dataassina";

						}

						// Each exam's own data feed a TabelaSimbolos attached to that exam, so
						// expressions in its result resolve against that exam's values.
						Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(st, st2, codigoRequisicao, exm, String.valueOf(mat), filial, false,
								null, bloqueiaNomePaciente, exigirConferencia, pesquisarPrecoPorMetodologia);

						TabelaSimbolos tabelaSimbolo = new TabelaSimbolos();
						tabelaSimbolo.setDados(dados);

						String resultado = (trocarExameSemResultado && !Funcoes.textoVazio(mensagemSemResultado) && DBUtil.campoNull(res
								.getString(campoValidaSemResultado))) ? mensagemSemResultado : res.getString("exr_resultado");
						// Stored results may contain &apos; entities, which are turned back into
						// apostrophes; a null result becomes an empty string.
						resultado = resultado == null ? "" : resultado.replace("&apos;", "'");
						arrRes.add(resultado);

						arrExame.add(new ExameMaterialPagina(exm, mat, tabelaSimbolo));

						arrRef.add(res.getString("met_referencia"));
						arrSOA.add(res.getString("exa_soa"));
						arrCOA.add(res.getString("exa_coa"));
						arrSetor.add(res.getString("set_descricao"));
						arrInmetro.add(res.getBoolean("exa_inmetro"));

						ultimaPagina = pagina;
						ultimoSetor = setor;

					}

				} while (res.next());

				doc.addResultados(arrExame.toArray(new ExameMaterialPagina[arrExame.size()]), arrRes.toArray(new String[arrRes.size()]),
						arrAss.toArray(new java.util.Hashtable[arrAss.size()]), arrRef.toArray(new String[arrRef.size()]), arrSOA.toArray(new String[arrSOA.size()]),
						arrCOA.toArray(new String[arrCOA.size()]), arrSetor.toArray(new String[arrSetor.size()]), arrInmetro
								.toArray(new Boolean[arrInmetro.size()]));

			}

		} catch (Exception e) {

			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoResultados: 463");

		}

		return doc;

	}

	/**
	 * Returns the layout text for the requisition's agreement and destination, or an empty string
	 * for a non-numeric code or an unknown requisition. Outside web mode the first
	 * <mascaraPDF>...</mascaraPDF> block is cut out; the 13 added to the end index is the length
	 * of the closing tag. For example, A<mascaraPDF>X</mascaraPDF>B becomes AB.
	 */
	static String getCabecalhoRodape(Statement st, String filial, String codigoRequisicao, boolean usarLaudoWeb, int layoutPadrao) throws Exception {

		String cabecalho = "";

		if (st != null && validaCodigoRequisicao(codigoRequisicao)) {

			StringBuffer buf = new StringBuffer("select a.con_codigo, a.des_codigo from requisicao a ");

			buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
			buf.append("left join destino c on a.fil_codigo = c.fil_codigo and a.des_codigo = c.des_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(filial);
			buf.append(" and a.req_codigo = ");
			buf.append(codigoRequisicao);
			buf.append(" and a.req_excluida = false ");

			ResultSet res = st.executeQuery(buf.toString());

			if (res.next()) {

				cabecalho = getCabecalhoRodape(st, filial, res, usarLaudoWeb, layoutPadrao);

			}

			if (!usarLaudoWeb) {
				int mascaraPdfIni = cabecalho.indexOf("<mascaraPDF>");
				int mascaraPdfFim = cabecalho.indexOf("</mascaraPDF>") + 13;

				if (mascaraPdfIni > -1) {
					String cabecalhoSemMascara = cabecalho.substring(0, mascaraPdfIni);
					cabecalhoSemMascara = cabecalhoSemMascara + cabecalho.substring(mascaraPdfFim, cabecalho.length());
					cabecalho = cabecalhoSemMascara;
				}
			}

		}
		return cabecalho;

	}

	/**
	 * con_codigo and des_codigo are read before the layout query because, when res came from st,
	 * running that query closes res. ExameUtil.getCodigoLayout picks the layout code. The web text
	 * wins only when usarLaudoWeb is set and the text is not empty. Returns an empty string when
	 * the agreement or destination is null.
	 */
	static String getCabecalhoRodape(Statement st, String filial, ResultSet res, boolean usarLaudoWeb, int layoutPadrao) throws Exception {

		String con = res.getString("con_codigo");
		String des = res.getString("des_codigo");
		String laudo = "";

		if (con != null && des != null && st != null) {

			StringBuffer buf = new StringBuffer("select lay_cabec, lay_laudoweb ");
			buf.append(" from layout where fil_codigo = ");
			buf.append(filial);
			buf.append(" and lay_codigo = ");
			buf.append(ExameUtil.getCodigoLayout(filial, con, des, st, layoutPadrao));

			ResultSet tmp = null;
			try {
				tmp = st.executeQuery(buf.toString());

				if (tmp.next()) {
					laudo = usarLaudoWeb && !DBUtil.campoNull(tmp.getString("lay_laudoweb")) && !Funcoes.textoVazio(tmp.getString("lay_laudoweb")) ? tmp
							.getString("lay_laudoweb") : tmp.getString("lay_cabec");
				}
			} finally {
				if (tmp != null)
					tmp.close();
			}

		}

		return laudo;
	}

	/**
	 * Form that obtains its own statement; it falls back to one copy on error.
	 */
	public static int getQtdeCopias(String filial, String convenio, String destino) {

		Statement st = Conexao.getStatement();
		int retorno = 1;

		try {

			retorno = getQtdeCopias(st, filial, convenio, destino);

		} catch (Exception e) {

			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoResultados: 412");

			return retorno;

		} finally {

			Conexao.fecharStatement(st);

		}

		return retorno;

	}

	/**
	 * A positive dcl_copiaslaudo for this agreement and destination wins; otherwise the
	 * agreement's con_nr1via is used. For example, dcl_copiaslaudo 3 gives 3, while null or 0 with
	 * con_nr1via 2 gives 2. With no agreement row, or on error, the result is 1. The agreement
	 * code is appended without quotes, so it must be numeric.
	 */
	public static int getQtdeCopias(Statement st, String filial, String convenio, String destino) {

		int retorno = 1;

		try {

			StringBuilder buf = new StringBuilder(
								"select a.con_nr1via, b.dcl_copiaslaudo from convenios a ");
								buf.append("left join destinoconvlayout b ");
								buf.append("on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo and b.des_codigo = '")
								.append(StringUtil.textoDB(destino)).append("'");
								buf.append("where a.fil_codigo = ").append(filial);
								buf.append(" and a.con_codigo = ").append(convenio);
								ResultSet rs = st.executeQuery(buf.toString());

			if (rs.next()) {

				if (!DBUtil.campoNull(rs.getString("dcl_copiaslaudo")) && rs.getInt("dcl_copiaslaudo") > 0) {

					retorno = rs.getInt("dcl_copiaslaudo");

				} else {

					retorno = rs.getInt("con_nr1via");

				}

			}

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoResultados: 812");
		}

		return retorno;

	}

	/**
	 * Chooses the first non-blank printer from a sequence set by tipoSequenciaImpressora: 0 is
	 * priority then destination, 1 is destination then priority, 2 is priority only, 3 is
	 * destination only, and any other value uses neither. The local parameter impressoraLaudo is
	 * always the last candidate. For example, type 0 with no priority printer and destination
	 * printer LASER1 returns LASER1. Returns empty when no printer is set or on error.
	 */
	static String getImpressora(ResultSet res, int tipoSequenciaImpressora) {

		try {

			String impDes = res.getString("des_impressora");
			String impPri = res.getString("pri_impressora");

			ArrayList seq = new ArrayList();

			if (tipoSequenciaImpressora == 1 || tipoSequenciaImpressora == 3) {

				seq.add(impDes);

				if (tipoSequenciaImpressora == 1) {

					seq.add(impPri);

				}

			} else if (tipoSequenciaImpressora == 0 || tipoSequenciaImpressora == 2) {

				seq.add(impPri);
				if (tipoSequenciaImpressora == 0) {

					seq.add(impDes);

				}

			}

			seq.add(ParametrosLocais.getParametro("impressoraLaudo"));

			String[] imps = (String[]) seq.toArray(new String[seq.size()]);

			for (int i = 0; i < imps.length; i++) {

				if (imps[i] != null && imps[i].trim().length() > 0) {

					return imps[i];

				}

			}

			return "";

		} catch (Exception e) {

			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoResultados: 559");

			return "";

		}

	}

	/**
	 * Looks up the destination and priority printers for the requisition, matching the destination
	 * code exactly. Returns an empty string when the code is not numeric, the requisition is
	 * missing or deleted, or the query fails.
	 */
	static String getImpressora(Statement st, String filial, String codigoRequisicao, int tipoSequenciaImpressora) {

		if (st != null && validaCodigoRequisicao(codigoRequisicao)) {

			try {

				StringBuffer buf = new StringBuffer("select b.des_impressora, d.pri_impressora from requisicao a ");

				buf.append("left join destino b on a.fil_codigo = b.fil_codigo and a.des_codigo = b.des_codigo ");
				buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
				buf.append("left join prioridade d on c.fil_codigo = d.fil_codigo and c.pri_codigo = d.pri_codigo ");
				buf.append("where a.fil_codigo = ");
				buf.append(filial);
				buf.append(" and a.req_codigo = ");
				buf.append(codigoRequisicao);
				buf.append(" and a.req_excluida = false ");

				ResultSet res = st.executeQuery(buf.toString());

				if (!res.next()) {

					return "";

				}

				return getImpressora(res, tipoSequenciaImpressora);

			} catch (Exception e) {

				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoResultados: 590");

			}

		}

		return "";

	}

	/**
	 * Builds an or-list of equalities in parentheses, passing each value through
	 * StringUtil.textoDB first. For example, field exa_codigo with GLI and URE, quoted, gives
	 * (exa_codigo = 'GLI' or exa_codigo = 'URE'). A null field, or a null or empty array, yields
	 * an empty string.
	 */
	public static String getExpressao(String campo, String[] valores, boolean aspas) {

		if (campo != null && valores != null && valores.length > 0) {

			StringBuilder buf = new StringBuilder("(");

			for (int i = 0; i < valores.length; i++) {

				if (i > 0) {

					buf.append(" or ");

				}

				buf.append(campo);
				buf.append(" = ");

				if (aspas) {

					buf.append('\'');

				}

				buf.append(StringUtil.textoDB(valores[i]));

				if (aspas) {

					buf.append('\'');

				}

			}

			return buf.append(")").toString();

		}

		return "";

	}

	/**
	 * Builds an or-list of exam/material pairs, putting each pair in its own parentheses when both
	 * field names are given. For example, b.exa_codigo and b.mco_codigo with HB and 1 give
	 * ((b.exa_codigo = 'HB' and b.mco_codigo = '1')). When both arrays are present they must have
	 * the same length; if that check fails, or nothing is given, the result is just ().
	 */
	public static String getExpressaoExameMaterial(String campoExame, String campoMaterial, String[] exames, String[] materiais) {

		StringBuilder bui = new StringBuilder("(");

		if ((campoExame != null && exames != null && exames.length > 0 || campoMaterial != null && materiais != null && materiais.length > 0)
				&& (exames == null || materiais == null || exames.length == materiais.length)) {

			boolean ambos = campoExame != null && campoMaterial != null;
			int tamanho = (exames == null ? materiais : exames).length;
			for (int i = 0; i < tamanho; i++) {

				if (i > 0) {

					bui.append(" or ");

				}

				if (ambos) {

					bui.append('(');

				}

				if (exames != null) {

					bui.append(campoExame);
					bui.append(" = '");
					bui.append(StringUtil.textoDB(exames[i]));
					bui.append('\'');

				}

				if (ambos) {

					bui.append(" and ");

				}

				if (materiais != null) {

					bui.append(campoMaterial);
					bui.append(" = '");
					bui.append(StringUtil.textoDB(materiais[i]));
					bui.append('\'');

				}

				if (ambos) {

					bui.append(')');

				}

			}

		}

		return bui.append(")").toString();

	}

	/**
	 * True only for an optional minus sign followed by digits, such as 42 or -7. Null, empty text,
	 * spaces and letters all fail.
	 */
	private static boolean validaCodigoRequisicao(String codigoRequisicao) {

		return codigoRequisicao != null && codigoRequisicao.matches("\\-?\\d+");

	}

	/**
	 * Reads fil_tipobase; a branch with no row counts as C.
	 */
	static String getTipoFilial(Statement st, String filial) throws SQLException {

		StringBuilder buf = new StringBuilder("select fil_tipobase from filiais_postocoleta ");
		buf.append(" where fil_codigo = ").append(filial);

		ResultSet rs = st.executeQuery(buf.toString());

		if (rs.next()) {
			return rs.getString("fil_tipobase");
		}

		return "C";

	}

	/**
	 * Sends PDF bytes that are already built to the requisition's printer in the background. A
	 * dialog asks for a printer when the configured one is the placeholder Selecionar Impressora
	 * and none was given. retorno is created with true, unlike the false the main method starts
	 * from.
	 */
	public static RetornoImpressaoResultados imprimirResultadoPdf(String impressoraSelecionada, byte[] bytes, String filCodigo, String reqCodigo, Container c) {

		RetornoImpressaoResultados retorno = new RetornoImpressaoResultados(true);

		String impressora = getImpressora(Conexao.getStatement(), filCodigo, reqCodigo, ParametrosGerais.getSequenciaImpressora());
		impressora = Impressao.comparaNomeImpressoraReduzido(impressora);
		if (c != null && impressora.equals("Selecionar Impressora")) {
			if (Funcoes.textoVazio(impressoraSelecionada)) {
				DialogoImpressao digImp = DialogoImpressao.novaInstancia(c, "Impressão de resultados", false);
				digImp.setVisible(true);
				impressoraSelecionada = digImp.ok() ? digImp.getImpressoraSelecionada() : "";
				retorno.setImpressoraSelecionada(impressoraSelecionada);
				digImp.dispose();
			}
			impressora = impressoraSelecionada;
		}

		evtevex.laboratorio.impressao.Impressao impressao = new evtevex.laboratorio.impressao.Impressao(impressora);

		impressao.imprimirDocumentThread(bytes);

		return retorno;

	}

	/**
	 * Next value of a per-branch sequence whose name is built from the branch code; null when no
	 * row comes back.
	 */
	private Integer getSequencialRequisicao(Statement st, String filial) throws Exception {

		StringBuilder buf = new StringBuilder();
		buf.append(" select nextval('requisicaohash_ ").append(filial).append("_sequence') as codigo ");

		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());

		if (rs.next()) {
			return rs.getInt("codigo");
		}

		return null;

	}

	/**
	 * Integration type from the first parametros row, used as rhs_filial of the hash row; null
	 * when the table is empty.
	 */
	private String getRhsFilial(Statement st) throws SQLException {

		StringBuilder buf = new StringBuilder();

		buf.append(" select par_tipointegracao from parametros ");

		ResultSet rs = st.executeQuery(buf.toString());

		if (rs.next()) {
			return rs.getString("par_tipointegracao");
		}

		return null;

	}

	/**
	 * Inserts the requisition hash with a new code from DBUtil.getSequencia, the integration type
	 * and the current time. It then commits the statement's connection at once, which also commits
	 * any other pending work on that connection.
	 */
	public void salvaHashRequisicao(String filial, String codigoRequisicao, String hash, Statement st) throws SQLException {

		StringBuilder bui = new StringBuilder();
		bui.append("insert into requisicaohash (rhs_filial ,rhs_codigo ,fil_codigo , req_codigo, rhs_hash, rhs_dataimpressao) ");
		bui.append(" values ('");
		bui.append(getRhsFilial(st)).append("' , ").append(DBUtil.getSequencia(st, "requisicaohash", filial));
		bui.append(",").append(filial);
		bui.append(", ").append(codigoRequisicao).append(", ").append(StringUtil.textoDBEscape(hash));
		bui.append(",'").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
		bui.append("') ");

		st.execute(bui.toString());
		st.getConnection().commit();

	}

	/**
	 * Stores the Base64 PDF in every hash row that matches branch, requisition and hash, then
	 * commits immediately.
	 */
	public void updateHashRequisicaoBase64(String filial, String codigoRequisicao, String hash, String resultado64, Statement st) throws SQLException {
		StringBuilder bui = new StringBuilder();
		bui.append("UPDATE requisicaohash ");
		bui.append(" set rhs_resultado64 = ").append(StringUtil.textoDBEscape(resultado64));
		bui.append(" where fil_codigo =").append(filial)
		   .append(" and req_codigo = ").append(codigoRequisicao)
		   .append(" and rhs_hash=").append(StringUtil.textoDBEscape(hash));
		st.executeUpdate(bui.toString());
		st.getConnection().commit();
	}
	/**
	 * Resolves one signature line. Text containing the marker 2! goes to
	 * MapaResolverExpressoesUtil with fields taken from SMSUtil.getInformacoesSMS, and accents are
	 * removed from each resolved piece. Otherwise each [key] is replaced by the value under the
	 * lowercase trimmed key, then under the trimmed key, or by nothing. For example, CRM [crm]
	 * with crm set to 12345 gives CRM 12345. Looked-up values must be Strings, since they are
	 * cast.
	 */
	public String parseExpressaoAssinatura(String assinatura, Map<String, Object> valores) {

		StringBuilder novaAssinatura = new StringBuilder(assinatura);

		if (assinatura.contains("2!")) {
			StringBuilder bui = new StringBuilder();

			String[] expressoes = MapaResolverExpressoesUtil.resolverExpressoes(
					assinatura,
					MapaResolverExpressoesUtil.getCampos(SMSUtil.getInformacoesSMS(valores)),
					null,
					valores,
					false);

			for (int i = 0; i < expressoes.length; i++) {
				expressoes[i] = StringUtil.removerAcentos(expressoes[i]);
			}

			MapaResolverExpressoesUtil.adicionarStrings(bui, expressoes, "", false);
			novaAssinatura = bui;

		} else {

			int pos = -1;

			// Each pass searches again from the start, after the previous placeholder has been
			// replaced, until no [ remains.
			while ((pos = novaAssinatura.indexOf("[")) > -1) {
				int posFim = novaAssinatura.indexOf("]", pos);
				String chave = novaAssinatura.substring(pos+1, posFim);

				String valor = (String) valores.get(chave.trim().toLowerCase());
				if (Funcoes.textoVazio(valor)) {
					valor = (String) valores.get(chave.trim());
				}
				valor = (chave!=null && !Funcoes.textoVazio(valor)? valor : "");

				novaAssinatura.delete(pos, posFim+1);
				novaAssinatura.insert(pos, valor);
			}
		}

		return novaAssinatura.toString();
	}
}
