/*
 * Builds the fixed-width billing file for one fatura under this layout. It queries one row per
 * billed exam, groups the rows into batches of 50, writes a header record before each batch, and
 * appends everything to the shared conteudo buffer. criarArquivo drives the run: it loads the
 * convênio's stored XML configuration, lets the user confirm it in a dialog, calls gerarArquivo,
 * then writes the configuration back with the grade counter advanced. gerarArquivo needs the
 * config field set first, and escreveCabecalho and escreveExame must append in record order.
 * getValor fills or cuts every value to the width of its Campos definition.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;

import javax.swing.JFrame;

public class UnimedCampinas extends AbstractFaturamentoEletronico implements FaturamentoEletronico
{
	/**
	 * Punctuation removed from numeric values before zero filling; for decimals this drops the
	 * separator, so the decimal places become implied digits of the field.
	 */
	private static final String[] CARACTERES_PROIBIDOS = {",", ".", "/", "-"};
	/**
	 * Number of movement records per batch: gerarArquivo starts a new header, with the next grade
	 * number, before rows 0, 50, 100 and so on.
	 */
	public static final int QTDE_EXAMES_GRADE = 50;
	/**
	 * Decimal places used when a Double or BigDecimal is written into a numeric field.
	 */
	private final int CASAS_DECIMAIS 	= 2;
	/**
	 * Parsed convênio configuration (the keys from parseXMLConfiguracao plus con_codigo). It is
	 * set by criarArquivo or configurar and read by gerarArquivo, escreveCabecalho, escreveExame
	 * and getUncpMedico.
	 */
	private Registro config          	= null;
	/**
	 * conteudo is cleared at the start of each generation, so each file holds only its own records.
	 */
	private StringBuilder conteudo      = new StringBuilder();
	/**
	 * Last query built by gerarArquivo, kept on the instance after the run.
	 */
	private String sqlFaturas        	= null;
	/**
	 * Header record layout as inclusive 1-based column ranges that follow one another without gaps
	 * up to column 293. Only the width derived from each range is used when writing, so the append
	 * order in escreveCabecalho must match this order.
	 */
	private final Campos CAB_TIPO_ARQUIVO = new Campos(1,	6, 	Campos.TIPO_CARACTER);
	private final Campos CAB_CODIGO_LOCAL = new Campos(7,	14, Campos.TIPO_ALFA_NUMERICO);
	private final Campos CAB_TIPO_LOCAL = new Campos(15,	16, Campos.TIPO_NUMERICO);
	private final Campos CAB_MES_ANO_PRODUCAO = new Campos(17,	22, Campos.TIPO_NUMERICO);
	private final Campos CAB_DATA_RECEBIMENTO = new Campos(23,	30, Campos.TIPO_ALFA_NUMERICO);
	private final Campos CAB_GRADE = new Campos(31,	36, Campos.TIPO_NUMERICO);
	private final Campos CAB_DATA_ENTREGA_ARQUIVO = new Campos(37,	44, Campos.TIPO_DATA);
	private final Campos CAB_NUMERO_UNIMED = new Campos(45,	54, Campos.TIPO_ALFA_NUMERICO);
	private final Campos CAB_VAZIO = new Campos(55,	69, Campos.TIPO_CARACTER);
	private final Campos CAB_COMPLEMENTO = new Campos(70,	293, Campos.TIPO_ALFA_NUMERICO);
	/**
	 * Movement (exam) record layout, also contiguous from column 1 to 293, written field by field
	 * in this order by escreveExame.
	 */
	private final Campos MOV_DIA_MES_ANO_HORA_MINUTO = new Campos(1,	12, Campos.TIPO_DATA_HORA);
	private final Campos MOV_NUMERO_AUTORIZACAO = new Campos(13,	23, Campos.TIPO_NUMERICO);
	private final Campos MOV_CODIGO_USUARIO = new Campos(24,	40, Campos.TIPO_NUMERICO);
	private final Campos MOV_TIPO_SERVICO = new Campos(41,	41, Campos.TIPO_NUMERICO);
	private final Campos MOV_CODIGO_SERVICO = new Campos(42,	49, Campos.TIPO_NUMERICO);
	private final Campos MOV_QUANTIDADE = new Campos(50,	56, Campos.TIPO_NUMERICO);
	/**
	 * escreveExame passes null here with zero filling, so the amount field is always written as
	 * zeros.
	 */
	private final Campos MOV_VALOR_REAIS = new Campos(57,	65, Campos.TIPO_NUMERICO);
	private final Campos MOV_CID_PRIMARIO = new Campos(66,	69, Campos.TIPO_ALFA_NUMERICO);
	private final Campos MOV_CID_SECUNDARIO = new Campos(70,	73, Campos.TIPO_ALFA_NUMERICO);
	private final Campos MOV_COD_SOLICITANTE = new Campos(74,	84, Campos.TIPO_NUMERICO);
	private final Campos MOV_COD_EXECUTANTE = new Campos(85,	95, Campos.TIPO_NUMERICO);
	private final Campos MOV_VIA_ACESSO = new Campos(96,	96, Campos.TIPO_CARACTER);
	private final Campos MOV_PARTICIPACAO_EQUIPE_MEDICA = new Campos(97,	98, Campos.TIPO_NUMERICO);
	private final Campos MOV_PACIENTE_INTERNADO = new Campos(99,	99, Campos.TIPO_CARACTER);
	private final Campos MOV_ATENDIMENTO_URGENCIA = new Campos(100,	100, Campos.TIPO_CARACTER);
	private final Campos MOV_ACIDENTE_TRABALHO = new Campos(101,	101, Campos.TIPO_CARACTER);
	private final Campos MOV_NOME_PACIENTE = new Campos(102,	201, Campos.TIPO_CARACTER);
	private final Campos MOV_SEXO_PACIENTE = new Campos(202,	202, Campos.TIPO_CARACTER);
	private final Campos MOV_ESTADO_CIVIL = new Campos(203,	203, Campos.TIPO_NUMERICO);
	private final Campos MOV_DATA_NASCIMENTO = new Campos(204,	211, Campos.TIPO_DATA);
	private final Campos MOV_CPF = new Campos(212,	241, Campos.TIPO_ALFA_NUMERICO);
	private final Campos MOV_TIPO_ORIGEM_USUARIO = new Campos(242,	242, Campos.TIPO_NUMERICO);
	private final Campos MOV_COD_ORIGEM_USUARIO = new Campos(243,	259, Campos.TIPO_ALFA_NUMERICO);
	private final Campos MOV_NACIONALIDADE = new Campos(260,	265, Campos.TIPO_CARACTER);
	private final Campos MOV_DATA_INTERNACAO = new Campos(266,	273, Campos.TIPO_CARACTER);
	private final Campos MOV_DATA_ALTA = new Campos(274,	281, Campos.TIPO_CARACTER);
	private final Campos MOV_TIPO_ALTA = new Campos(282,	283, Campos.TIPO_CARACTER);
	private final Campos MOV_UNCP_SOLICITANTE = new Campos(284,	291, Campos.TIPO_ALFA_NUMERICO);
	private final Campos MOV_TIPO_LOCAL_SOLICITANTE = new Campos(292,	293, Campos.TIPO_NUMERICO);
	
	/**
	 * Cuts texto to at most tamanho characters and returns shorter text unchanged; the filling
	 * helpers do the padding, and this only guarantees a field never grows past its width.
	 */
	private String substring(String texto, int tamanho)
	{
		return texto.substring(0, texto.length() > tamanho ? tamanho : texto.length());
	}
	
	/**
	 * Montar os valores do registro de acordo com o layout
	 * @param valor Valor do registro
	 * @param campo Objeto com as informações do campo cobertas pelo parâmetro
	 * @param usarNullBranco Se verdadeiro, valores nulos serão substituídos com espaços em branco.
	 *                       Se falso, valores nulos serão substituídos com zeros.
	 * @return Registro com o tamanho definido
	 * @throws Exception Campo não informado ou tipo de valor incompatível com o campo
	 */
	private String getValor(Object valor, Campos campo, boolean usarNullBranco) throws Exception
	{
		if (campo == null)
		{
			throw new Exception("Campo não informado.");
		}
		// Null never reaches the type checks. With usarNullBranco false the field becomes tamanho
		// zeros, so a null date also becomes zeros; otherwise it becomes tamanho spaces.
		if (valor == null)
		{
			if (!usarNullBranco)
			{
				return Funcoes.preencheZero(0, campo.tamanho);
			}
			else
			{
				return Funcoes.preencheVazio(" ", campo.tamanho, Funcoes.ESQUERDA);
			}
		}
		
		if (campo.tipo == Campos.TIPO_NUMERICO)
		{
			// Integers are zero-filled to the width and cut with substring if longer, so a value
			// with more digits than the field keeps only its leading characters.
			if (valor instanceof Integer)
			{
				Integer valorAux = Integer.valueOf(valor.toString());
				return substring(Funcoes.preencheZero(valorAux.intValue(), campo.tamanho), campo.tamanho);
			}
			else if ((valor instanceof Double) || (valor instanceof BigDecimal))
			{
				// Double and BigDecimal go through their text form, are formatted with
				// CASAS_DECIMAIS places and stripped of CARACTERES_PROIBIDOS, so the last two
				// digits are the decimals. For example, escreveExame's quantity Double 1 ends up
				// as the digits 100 zero-filled to 7 columns.
				Double valorAux = Double.valueOf(valor.toString());
				String aux = Funcoes.formataDecimal(valorAux.doubleValue(), CASAS_DECIMAIS);
				aux = StringUtil.limpaString(aux, CARACTERES_PROIBIDOS);
				return substring(Funcoes.preencheZero(aux, campo.tamanho), campo.tamanho);
			}
			else if (valor instanceof String)
			{
				// Strings such as authorisation numbers, matrícula or AMB codes lose their
				// punctuation and are then zero-filled, keeping their own digits.
				String aux = StringUtil.limpaString(valor.toString(), CARACTERES_PROIBIDOS);
				return substring(Funcoes.preencheZero(aux, campo.tamanho), campo.tamanho);
			}
			else
			{
				throw new Exception("Tipo do valor incorreto para formatação NUMÉRICA. Tipo = \""+valor.getClass()+"\".");
			}
		}
		else if ((campo.tipo == Campos.TIPO_CARACTER) || (campo.tipo == Campos.TIPO_ALFA_NUMERICO))
		{
			String valorSemAcento = campo.toString();
			// Text fields have accents removed, are filled with spaces and then cut to the width;
			// for example, a 130-character patient name keeps its first 100 characters in
			// MOV_NOME_PACIENTE.
			valorSemAcento = StringUtil.removerAcentos(valor.toString());
			return substring(Funcoes.preencheVazio(valorSemAcento, campo.tamanho, Funcoes.DIREITA), campo.tamanho);
		}
		else if (campo.tipo == Campos.TIPO_DATA)
		{
			// Date here is java.sql.Date, as imported. String dates must be dd/MM/yyyy, as the
			// configured dataEntrega is, and both forms are written as ddMMyyyy, eight characters.
			if (valor instanceof Date)
			{
				return substring(Funcoes.formataData("ddMMyyyy", (Date)valor), campo.tamanho);
			}
			else if (valor instanceof String)
			{
				java.util.Date aux = Funcoes.getData("dd/MM/yyyy", valor.toString());
				return substring(Funcoes.formataData("ddMMyyyy", aux), campo.tamanho);
			}
			else
			{
				throw new Exception("Valor data incorreto. Tipo = \""+valor.getClass()+"\".");
			}
		}
		else if (campo.tipo == Campos.TIPO_DATA_HORA)
		{
			// Time is tested before java.util.Date because it is a subclass of it; both write
			// ddMMyyyyHHmm, twelve characters, matching MOV_DIA_MES_ANO_HORA_MINUTO.
			if (valor instanceof Time)
			{
				return substring(Funcoes.formataData("ddMMyyyyHHmm", (Time)valor), campo.tamanho);
			}
			else if (valor instanceof java.util.Date)
			{
				return substring(Funcoes.formataData("ddMMyyyyHHmm", (java.util.Date)valor), campo.tamanho);
			}
			else
			{
				throw new Exception("Valor data/hora incorreto. Tipo = \""+valor.getClass()+"\".");
			}
		}
		else
		{
			throw new Exception("Tipo de dados desconhecido. Tipo = \""+valor.getClass()+"\".");
		}
	}
	
	/**
	 * Maps a generation number to a letter by offsetting from character code 65 ('A'): 1 gives A,
	 * 2 gives B, 3 gives C, while 0 or values above 26 fall outside A to Z.
	 */
	public String getLetraNumeroGeracao(int numero)
	{
		numero -= 1;
		int aux = 65 + numero;
		return String.valueOf((char)aux);
	}
	
	/**
	 * Builds the query that returns one row per exam billed in fatura codigoFatura of filial
	 * Variaveis.filialPadrao. It skips cancelled faturas and excluded requisitions, and its column
	 * aliases are what escreveCabecalho and escreveExame read.
	 */
	private String getSql(String convenio, int codigoFatura) throws SQLException
	{
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select fre.req_codigo as codigoRequisicao ");
		buf.append("       ,fre.fil_kodigo as codigoFilial ");
		buf.append("       ,req.req_data as dataRequisicao ");
		buf.append("       ,req.req_hora as horaRequisicao ");
		buf.append("       ,req.med_crm as crmMedico ");
		buf.append("       ,req.med_uf as ufMedico ");
		buf.append("       ,req.med_conselho as conselhoMedico ");
		buf.append("       ,req.req_matricula as matriculaRequisicao ");
		// A requisition whose urgent flag is null is reported as urgent ('S'), because COALESCE
		// defaults it to true.
		buf.append("       ,CASE WHEN COALESCE(req.req_urgente, true) THEN 'S' ELSE 'N' END as urgenteRequisicao ");
		// Blank authorisation codes become null, so getValor writes spaces rather than zeros for
		// them.
		buf.append("       ,CASE WHEN length(trim(exr.exr_codautorizacao)) = 0 THEN null ELSE trim(exr.exr_codautorizacao) END as autorizacaoExameRequisicao ");
		buf.append("       ,pac.pac_nome as nomePaciente ");
		// Only one CID-10 of the requisition is taken, with no ordering, for the primary CID
		// field.
		buf.append("       ,(select c10.c10_codigo ");
		buf.append("           from requisicaocid10 c10 ");
		buf.append("          where req.fil_codigo = c10.fil_codigo ");
		buf.append("            and req.req_codigo = c10.req_codigo ");
		buf.append("          limit 1) as cid10Exame ");
		buf.append("       ,fil_razaosocial as razaoSocialFilial ");
		buf.append("       ,mec.mec_codigooperadora as codigoSolicitante ");
		buf.append("       ,fer.exa_codfilho as codigoExame ");
		buf.append("       ,mco.mco_codigo as codigoMaterial ");
		// Sort key for ordering by patient name (letter N): for convênios of type T the titular
		// name is used when filled, otherwise the patient name.
		buf.append("       ,CASE WHEN con.con_titdep = 'T' THEN COALESCE(NULLIF(TRIM(req.req_titular), ''), pac.pac_nome) ELSE pac.pac_nome END as ordemPaciente ");
		// The AMB service code comes from the methodology price table or the plain price table,
		// following the same parameter that picks the det join below.
		if (ParametrosGerais.getPrecoMetodologia())
		{
			buf.append("       ,det.dtm_codamb as ambExame ");
		}
		else
		{
			buf.append("       ,det.dtp_codamb as ambExame ");
		}
		buf.append("   from faturarequisicao      fre ");
		buf.append("   join fatura                fat on fre.fil_codigo = fat.fil_codigo and fre.fat_codigo = fat.fat_codigo ");
		buf.append("   join requisicao            req on fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");
		buf.append("   join paciente              pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append("   join faturaexamerequisicao fer on fre.fil_codigo = fer.fil_codigo and fre.fat_codigo = fer.fat_codigo and fre.req_codigo = fer.req_codigo and fre.fil_kodigo = fer.fil_kodigo ");
		buf.append("   join examerequisicao       exr on fer.fil_kodigo = exr.fil_codigo and fer.req_codigo = exr.req_codigo and fer.exa_codigo = exr.exa_codigo and fer.mco_codigo = exr.mco_codigo ");
		buf.append("   left join convenios        con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append("   left join convenios \t     \tconprinc on req.fil_codigo = conprinc.fil_codigo and req.con_codigo = conprinc.con_codigo ");
		buf.append("   left join exames           exa on fer.fil_kodigo = exa.fil_codigo and fer.exa_codfilho = exa.exa_codigo ");
		buf.append("   left join examematcoleta   emc on fer.fil_kodigo = emc.fil_codigo and fer.exa_codfilho = emc.exa_codigo and fer.mco_codfilho = emc.mco_codigo ");
		buf.append("   left join materialcoleta   mco on fer.fil_kodigo = mco.fil_codigo and fer.mco_codfilho = mco.mco_codigo ");
		buf.append("   left join medico           med on req.fil_codigo = med.fil_codigo and req.med_crm = med.med_crm and req.med_conselho = med.med_conselho and req.med_uf = med.med_uf ");
		buf.append("   left join destino          des on req.fil_codigo = des.fil_codigo and req.des_codigo = des.des_codigo ");
		if (ParametrosGerais.getPrecoMetodologia())
		{
			buf.append("   left join detalhetabelaprecometodologia det on req.fil_codigo = det.fil_codigo and con.tpe_codigo = det.tpe_codigo and fer.exa_codfilho = det.exa_codigo and fer.mco_codfilho = det.mco_codigo and exr.met_codigo = det.met_codigo ");
		}
		else
		{
			buf.append("   left join detalhetabelapreco det on req.fil_codigo = det.fil_codigo and con.tpe_codigo = det.tpe_codigo and fer.exa_codfilho = det.exa_codigo and fer.mco_codfilho = det.mco_codigo ");
		}
		// With sector ordering on, this join plus the ese_default filter below keep only exams
		// that have a default sector row, and they supply set_codigo for getOrderBy.
		if (ParametrosGerais.getOrdenarSetor())
		{
			buf.append(" left join examesetor ese on exa.fil_codigo = ese.fil_codigo and exa.exa_codigo = ese.exa_codigo ");
		}
		buf.append("   join filiais_postocoleta   fil on fre.fil_codigo = fil.fil_codigo ");
		buf.append("   left join medicoconveniotiss mec on req.fil_codigo = mec.fil_codigo and req.med_uf = mec.med_uf and req.med_conselho = mec.med_conselho and req.med_crm = mec.med_crm and req.con_codigo = mec.con_codigo ");
		buf.append("  where fre.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("    and fre.fat_codigo = ").append(codigoFatura);
		buf.append("    and fat.fat_datacancelamento is null ");
		buf.append("    and not req.req_excluida ");
		if (ParametrosGerais.getOrdenarSetor())
		{
			buf.append("  and ese.ese_default = true ");
		}
		// getOrderBy runs its own query to read the convênio's ordering letter before this text is
		// complete.
		buf.append(" order by ").append(getOrderBy(convenio));
		
		return buf.toString();
	}
	
	/**
	 * Builds the ORDER BY list: an optional prefix from the convênio's con_ordemfatura letter,
	 * then conprinc.con_codigo, then exam ordering from the receipt-order parameter. Every prefix
	 * ends with a comma so conprinc.con_codigo can follow it.
	 */
	private String getOrderBy(String convenio) throws SQLException
	{
		StringBuilder buf = new StringBuilder();
		
		StringBuilder bufOrdemConvenio = new StringBuilder();
		bufOrdemConvenio.append(" select con_ordemfatura ");
		bufOrdemConvenio.append("   from convenios ");
		bufOrdemConvenio.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
		bufOrdemConvenio.append("    and con_codigo = ? ");
		
		Statement st = Conexao.getStatement();
		// Default R means plain requisition order; a null column value is treated the same way
		// below.
		String ordemFatura = "R";
		boolean convenioEncontrado = false;
		PreparedStatement psOrdem = st.getConnection().prepareStatement(bufOrdemConvenio.toString());
		try
		{
			psOrdem.setObject(1, convenio, Types.OTHER);
			ResultSet rsOrdem = psOrdem.executeQuery();
			if (rsOrdem.next())
			{
				convenioEncontrado = true;
				ordemFatura = rsOrdem.getString("con_ordemfatura");
			}
		}
		finally
		{
			psOrdem.close();
		}
		// When the convênio is not found no prefix is added, so sorting starts at
		// conprinc.con_codigo. With filial type A, the destino description leads the order.
		if (convenioEncontrado)
		{
			if (Variaveis.tipoFilialPadrao.equals("A"))
			{
				buf.append(" des.des_descricao, ");
			}
			// Each letter picks a leading key followed by filial and requisition, so exams of one
			// requisition stay together; for example, D sorts by requisition date, then
			// fer.fil_kodigo, then fer.req_codigo. An unlisted letter adds nothing.
			if ((ordemFatura != null) && !ordemFatura.equals("R"))
			{
				if (ordemFatura.equals("D"))
				{
					buf.append(" req.req_data, fer.fil_kodigo, fer.req_codigo, ");
				}
				else if (ordemFatura.equals("F"))
				{
					buf.append(" req.req_dtfatura, fer.fil_kodigo, fer.req_codigo, ");
				}
				else if (ordemFatura.equals("N"))
				{
					buf.append(" ordemPaciente, fer.fil_kodigo, fer.req_codigo, ");
				}
				else if (ordemFatura.equals("G"))
				{
					buf.append(" req.req_guia, fer.fil_kodigo, fer.req_codigo, ");
				}
				else if (ordemFatura.equals("M"))
				{
					buf.append(" req.req_matricula, fer.fil_kodigo, fer.req_codigo, ");
				}
				else if (ordemFatura.equals("E"))
				{
					buf.append(" med.med_nome, fer.fil_kodigo, fer.req_codigo, ");
				}
				else if (ordemFatura.equals("C"))
				{
					buf.append(" med.med_crm, fer.fil_kodigo, fer.req_codigo, ");
				}
				else if (ordemFatura.equals("X"))
				{
					buf.append(" req.req_data, exr.exr_guia, fer.fil_kodigo, fer.req_codigo, ");
				}
				else if (ordemFatura.equals("T"))
				{
					buf.append(" req.des_codigo, fer.fil_kodigo, fer.req_codigo, ");
				}
				else if (ordemFatura.equals("P"))
				{
					buf.append(" req.req_data, pac.pac_nome, fer.fil_kodigo, fer.req_codigo, ");
				}
			}
			else
			{
				buf.append(" fer.fil_kodigo, fer.req_codigo, ");
			}
		}
		buf.append(" conprinc.con_codigo ");
		// Receipt order A uses the exam order within the requisition. Otherwise the order is
		// sector (when enabled), then C by exam and material codes or P by page and position from
		// examematcoleta; codigoexame and codigomaterial are the select aliases.
		if (ParametrosGerais.getOrdemComprovante().equals("A"))
		{
			buf.append(" ,exr_ordem, fer.exa_codfilho, mco.mco_codigo ");
		}
		else
		{
			if (ParametrosGerais.getOrdenarSetor())
			{
				buf.append(" ,set_codigo ");
			}
			if (ParametrosGerais.getOrdemComprovante().equals("C"))
			{
				buf.append(" ,codigoexame, codigomaterial ");
			}
			else if (ParametrosGerais.getOrdemComprovante().equals("P"))
			{
				buf.append(" ,emc.emc_pagina, emc.emc_ordem, codigoexame, codigomaterial ");
			}
		}
		
		return buf.toString();
	}
	
	/**
	 * Entry point for one fatura: confirm the configuration, generate, then persist the advanced
	 * grade. Returns an empty list when the user cancels; errors call Conexao.anulaSQL and are
	 * shown through ErrorLogger rather than rethrown.
	 */
	@Override
	public ArrayList<ArquivoFaturamentoEletronico> criarArquivo(Object owner, int codigoFatura, String codigoConvenio, String diretorioArquivos)
	{
		Statement st                                = Conexao.getStatement();
		StringBuilder buf                           = new StringBuilder();
		ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<ArquivoFaturamentoEletronico>();
		
		try
		{
			buf.append(" select fat.con_codigo  ");
			buf.append("       ,con.con_faturaeletronica ");
			buf.append("   from fatura    fat ");
			buf.append("   join convenios con on fat.fil_codigo = con.fil_codigo and fat.con_codigo = con.con_codigo ");
			buf.append("  where fat.fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append("    and fat.fat_codigo = ").append(codigoFatura);
			buf.append("    and fat.fat_datacancelamento is null ");
			
			ResultSet rs = Conexao.executeQuery(st, buf);
			// When the fatura is not found or is cancelled the dialog is skipped, and generation
			// runs only if config is still set from an earlier configurar or criarArquivo call on
			// this instance.
			if (rs.next())
			{
				ConfigurarUnimedCampinas telaConf = new ConfigurarUnimedCampinas(Laboratorio.getInstancia(), true);
				telaConf.setXML(rs.getString("con_faturaeletronica"));
				telaConf.setVisible(true);
				
				if (!telaConf.ok())
				{
					Funcoes.mensagem(null, "A geração foi cancelada.", Funcoes.MENSAGEM_INFORMACAO);
					return retorno;
				}
				else
				{
					config = parseXMLConfiguracao(telaConf.getXML());
					// con_codigo is kept in config for the update below; it is not among the tags
					// written back by registroToXML.
					config.setValor("con_codigo", rs.getString("con_codigo"));
				}
			}
			
			if (config != null)
			{
				retorno = gerarArquivo(codigoFatura, codigoConvenio);
				
				// Atualizar valores do banco de dados
				String gradeAux = config.getString("grade");
				// gerarArquivo leaves grade at the number of the last header written, so the
				// stored value becomes the next unused grade; for example, a start of 7 with 120
				// exams gives headers 7, 8 and 9 and stores 10. With no exams the stored value
				// still rises by one.
				int grade = Integer.parseInt(gradeAux);
				config.setValor("grade", grade + 1);
				
				// Atualizar os valores do convênio
				buf.delete(0, buf.length());
				buf.append(" update convenios ");
				// The whole configuration, new grade included, is rewritten as XML into the
				// convênio row, so the next run continues the numbering.
				buf.append("    set con_faturaeletronica = '").append(StringUtil.textoDB(registroToXML(config))).append("' ");
				buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
				buf.append("    and con_codigo = ").append(config.getValor("con_codigo"));
				Conexao.execute(Variaveis.filialPadrao, st, buf);
				Conexao.arquivaSQL();
			}
		}
		catch (Exception ex)
		{
			try
			{
				Conexao.anulaSQL();
			}
			catch (Exception e)
			{}
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace());
		}
		finally
		{
			Conexao.fecharStatement(st);
		}
		
		return retorno;
	}
	
	/**
	 * Fills conteudo from the fatura query and returns a single file, or throws when grade,
	 * mesReferencia or numeroGeracao is missing or not numeric. The grade check runs after the
	 * query, while the month and generation checks run only after all records are written.
	 */
	private ArrayList<ArquivoFaturamentoEletronico> gerarArquivo(int codigoFatura, String codigoConvenio) throws Exception
	{
		if (config == null)
		{
			throw new Exception("XML de configuração não informado");
		}

		Statement st = Conexao.getStatement();
		try
		{
			conteudo.setLength(0);
			sqlFaturas = getSql(codigoConvenio, codigoFatura);
			ResultSet rsFatura = Conexao.executeQuery(st, sqlFaturas);

			String gradeAux = config.getString("grade");
			if ((gradeAux == null) || Funcoes.textoVazio(gradeAux) || !Funcoes.isNumeric(gradeAux))
			{
				throw new Exception("A grade da geração deve ser configurada.");
			}
			int grade = Integer.parseInt(gradeAux);
			int i = 0;
			while (rsFatura.next())
			{
				// The grade for a header is the starting grade plus the batch index, so i = 100
				// with grade 7 writes 9, and config keeps that last value.
				if ((i % QTDE_EXAMES_GRADE) == 0)
				{
					this.escreveCabecalho(rsFatura, grade + (i / QTDE_EXAMES_GRADE));
					config.setValor("grade", (grade + (i / QTDE_EXAMES_GRADE)));
				}
				this.escreveExame(rsFatura);	
				i++;
			}
		}
		finally
		{
			Conexao.fecharStatement(st);
		}
		
		// The file name is CO, the one-based month, the year text, a dot, the generation letter
		// and the laboratory id; for example, mesReferencia 2, numeroGeracao 1 and idLaboratorio 5
		// give CO3, then the year, then .A5.
		StringBuilder nomeArquivo = new StringBuilder();
		nomeArquivo.append("CO");
		String mesAux = config.getString("mesReferencia");
		if ((mesAux != null) && !Funcoes.textoVazio(mesAux) && Funcoes.isNumeric(mesAux))
		{
			int mes = Integer.parseInt(mesAux);
			// One is added to mesReferencia here and in the header's month field, so a stored 0 is
			// written as 1.
			nomeArquivo.append((mes + 1));
			nomeArquivo.append((config.getValor("anoReferencia")));
			nomeArquivo.append(".");
			String numeroGeracao = config.getString("numeroGeracao");
			if (numeroGeracao != null && Funcoes.isNumeric(numeroGeracao))
			{
				nomeArquivo.append(getLetraNumeroGeracao(Integer.parseInt(numeroGeracao)));
				nomeArquivo.append((config.getValor("idLaboratorio")));
				ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<ArquivoFaturamentoEletronico>();
				retorno.add(new ArquivoFaturamentoEletronico(nomeArquivo.toString(), conteudo.toString()));
				return retorno;
			}
			else
			{
				throw new Exception("Número da geração não informado ou inválido.");
			}
		}
		else
		{
			throw new Exception("O mês de referência deve ser configurado.");
		}
	}
	
	/**
	 * Writes one header record; grade is the batch number, and rs supplies the filial name from
	 * the batch's first row.
	 */
	private void escreveCabecalho(ResultSet rs, int grade) throws Exception
	{
		if (config == null)
		{
			Funcoes.mensagem(Laboratorio.getInstancia(), "As configurações do faturamento eletrônico não foram carregadas.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		
		// Quebrar linha, caso o conteúdo não esteja vazio
		if (conteudo.length() > 0)
		{
			conteudo.append("\n");
		}
		
		conteudo.append(this.getValor(config.getValor("tipoArquivo"), 			this.CAB_TIPO_ARQUIVO, false));
		// The local code is prefixed with UNCP and cut to eight columns, which leaves four
		// characters for codigoLocal.
		conteudo.append(this.getValor("UNCP" + config.getValor("codigoLocal"), 			this.CAB_CODIGO_LOCAL, false));
		conteudo.append(this.getValor(Integer.valueOf(9),								this.CAB_TIPO_LOCAL, false));
		// Month plus one and the year are joined as text and parsed as a number so zero filling
		// applies. For example, month index 2 with a four-digit year gives five digits padded to
		// the six columns, while indexes 9 to 11 already fill all six.
		conteudo.append(this.getValor(Integer.valueOf(Integer.parseInt((Integer.parseInt(config.getString("mesReferencia")) + 1) + config.getString("anoReferencia"))), this.CAB_MES_ANO_PRODUCAO, false));
		// The reception date and Unimed number are left as spaces, and the complement holds the
		// filial's razão social.
		conteudo.append(this.getValor(null,							 					this.CAB_DATA_RECEBIMENTO, true));
		conteudo.append(this.getValor(Integer.valueOf(grade),			 				this.CAB_GRADE, false));
		conteudo.append(this.getValor(config.getValor("dataEntrega"), 					this.CAB_DATA_ENTREGA_ARQUIVO, false));
		conteudo.append(this.getValor(null, 											this.CAB_NUMERO_UNIMED, true));
		conteudo.append(this.getValor(null, 											this.CAB_VAZIO, true));
		conteudo.append(this.getValor(rs.getString("razaoSocialFilial"), 				this.CAB_COMPLEMENTO, true));
	}
	
	/**
	 * Writes one movement record per exam row and always starts a new line, since a header is
	 * written before the first exam.
	 */
	private void escreveExame(ResultSet rs) throws Exception
	{
		if (config == null)
		{
			Funcoes.mensagem(Laboratorio.getInstancia(), "As configurações do faturamento eletrônico não foram carregadas.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		
		conteudo.append("\n");
		
		// Date and time columns are joined as text and parsed with yyyy-MM-dd HH:mm into a
		// java.util.Date for the twelve-column date-time field.
		conteudo.append(this.getValor(Funcoes.getData("yyyy-MM-dd HH:mm", rs.getString("dataRequisicao") + " " + rs.getString("horaRequisicao")), this.MOV_DIA_MES_ANO_HORA_MINUTO, false));
		conteudo.append(this.getValor(rs.getString("autorizacaoExameRequisicao"), 		this.MOV_NUMERO_AUTORIZACAO, true));
		conteudo.append(this.getValor(rs.getString("matriculaRequisicao"), 				this.MOV_CODIGO_USUARIO, true));
		conteudo.append(this.getValor(Integer.valueOf(2), 						  			this.MOV_TIPO_SERVICO, false));
		conteudo.append(this.getValor(rs.getString("ambExame"), 					this.MOV_CODIGO_SERVICO, false));
		conteudo.append(this.getValor(Double.valueOf(1), 									this.MOV_QUANTIDADE, false));
		conteudo.append(this.getValor(null,		 										this.MOV_VALOR_REAIS, false));
		// The primary CID falls back to Z00 when the requisition has none.
		conteudo.append(this.getValor(rs.getString("cid10Exame") == null ? "Z00" : rs.getString("cid10Exame"), this.MOV_CID_PRIMARIO, true));
		conteudo.append(this.getValor(null, 				this.MOV_CID_SECUNDARIO, true));
		// getInt returns 0 for an SQL null, so a doctor without an operator code gets zeros.
		conteudo.append(this.getValor(Integer.valueOf(rs.getInt("codigoSolicitante")), 					this.MOV_COD_SOLICITANTE, false));
		// The executant code comes from the configuration as text, loses its punctuation and is
		// zero-filled to eleven columns.
		conteudo.append(this.getValor(config.getString("codigoExecutante"),						this.MOV_COD_EXECUTANTE, false));
		
		// Nulls in the following fields become spaces or zeros depending on the flag, while the
		// in-patient and work-accident fields are fixed at N.
		conteudo.append(this.getValor(null, 			this.MOV_VIA_ACESSO, true));
		conteudo.append(this.getValor(null, 			this.MOV_PARTICIPACAO_EQUIPE_MEDICA, false));
		conteudo.append(this.getValor("N", 				this.MOV_PACIENTE_INTERNADO, true));
		conteudo.append(this.getValor(rs.getString("urgenteRequisicao"), 		this.MOV_ATENDIMENTO_URGENCIA, true));
		conteudo.append(this.getValor("N", 				this.MOV_ACIDENTE_TRABALHO, true));
		conteudo.append(this.getValor(rs.getString("nomePaciente"), 						this.MOV_NOME_PACIENTE, true));
		conteudo.append(this.getValor(null, 	this.MOV_SEXO_PACIENTE, true));
		conteudo.append(this.getValor(null, 			this.MOV_ESTADO_CIVIL, false));
		conteudo.append(this.getValor(null, 			this.MOV_DATA_NASCIMENTO, false));
		conteudo.append(this.getValor(null, 							this.MOV_CPF, true));
		conteudo.append(this.getValor(null, 		this.MOV_TIPO_ORIGEM_USUARIO, false));
		conteudo.append(this.getValor(null, 	this.MOV_COD_ORIGEM_USUARIO, true));
		conteudo.append(this.getValor(null, 				this.MOV_NACIONALIDADE, true));
		conteudo.append(this.getValor(null, 			this.MOV_DATA_INTERNACAO, true));
		conteudo.append(this.getValor(null, 	this.MOV_DATA_ALTA, true));
		conteudo.append(this.getValor(null, 		this.MOV_TIPO_ALTA, true));
		// The requesting doctor's UNCP comes from the doctors list in the configuration; when none
		// matches, the empty string leaves the eight columns as spaces.
		Integer uncp = this.getUncpMedico(rs.getString("conselhoMedico"), rs.getString("crmMedico"), rs.getString("ufMedico"));
		conteudo.append(this.getValor((uncp == null ? "" : "UNCP" + uncp), 	this.MOV_UNCP_SOLICITANTE, true));
		conteudo.append(this.getValor(Integer.valueOf(2), 								 	this.MOV_TIPO_LOCAL_SOLICITANTE, false));
	}
	
	/**
	 * Verifica, na configuração do convênio, se existe algum valor de conselho, crm e uf informados.
	 * @param conselho Conselho de classe do médico
	 * @param crm CRM do médico
	 * @param uf UF do médico
	 * @return O valor do uncp do médico, ou null caso não exista.
	 */
	public Integer getUncpMedico(String conselho, String crm, String uf)
	{
		String xmlMedicos = config.getString("medicos");
		if ((xmlMedicos == null) || Funcoes.textoVazio(xmlMedicos))
			return null;
		
		// Loop através do XML
		String[] arrayMedicos = StringUtil.getValores(xmlMedicos, "medico");
		// Entries are checked in order, and the first one that matches conselho, crm and uf
		// (ignoring case) and has a numeric uncp wins; a null argument never matches.
		for (int i = 0; i < arrayMedicos.length; i++)
		{
			String xmlMedico = arrayMedicos[i];
			
			// Recuperar os valores do médico
			String conselhoAux = StringUtil.getValor(xmlMedico, "conselho");
			String crmAux = StringUtil.getValor(xmlMedico, "crm");
			String ufAux = StringUtil.getValor(xmlMedico, "uf");
			String uncp = StringUtil.getValor(xmlMedico, "uncp");
			
			if (conselhoAux.equalsIgnoreCase(conselho)
				&& crmAux.equalsIgnoreCase(crm)
				&& ufAux.equalsIgnoreCase(uf)
				&& !Funcoes.textoVazio(uncp)
				&& Funcoes.isNumeric(uncp))
			{
				return Integer.parseInt(uncp);
			}
		}
		
		// Caso não encontre o médico, retornar null
		return null;
	}
	
	/**
	 * Shows the configuration dialog for xml. On OK the edited XML is returned and also parsed
	 * into config; on cancel the input xml comes back unchanged and config is left as it was.
	 */
	@Override
	public String configurar(JFrame parent, String xml)
	{
		String retorno = xml;
		
		ConfigurarUnimedCampinas conf = new ConfigurarUnimedCampinas(parent);
		conf.setXML(xml);
		conf.setVisible(true);
		
		if (conf.ok())
		{
			retorno = conf.getXML();
			config = parseXMLConfiguracao(retorno);
		}
		
		return retorno;
	}
	
	@Override
	public String[] situacoesPermitidasExame(String xml)
	{
		return null;
	}
	
	@Override
	public boolean solicitarDiretorioNoInicio()
	{
		return false;
	}
	
	/**
	 * Reads the ten configuration tags into a Registro; registroToXML writes the same ten keys
	 * back, so a key added here must be added there too.
	 */
	@Override
	public Registro parseXMLConfiguracao(String xml)
	{
		Registro r = new Registro();
		r.setValor("codigoExecutante", StringUtil.getValor(xml, "codigoExecutante"));
		r.setValor("dataEntrega", StringUtil.getValor(xml, "dataEntrega"));
		r.setValor("codigoLocal", StringUtil.getValor(xml, "codigoLocal"));
		r.setValor("tipoArquivo", StringUtil.getValor(xml, "tipoArquivo"));
		r.setValor("idLaboratorio", StringUtil.getValor(xml, "idLaboratorio"));
		r.setValor("numeroGeracao", StringUtil.getValor(xml, "numeroGeracao"));
		r.setValor("anoReferencia", StringUtil.getValor(xml, "anoReferencia"));
		r.setValor("mesReferencia", StringUtil.getValor(xml, "mesReferencia"));
		r.setValor("grade", StringUtil.getValor(xml, "grade"));
		r.setValor("medicos", StringUtil.getValor(xml, "medicos"));
		
		return r;
	}
	
	/**
	 * Serialises config into the XML stored on the convênio, with the protocol name first. Each of
	 * the ten values must be non-null, because toString is called on each.
	 */
	private String registroToXML(Registro r)
	{
		StringBuilder buf = new StringBuilder("<faturamentoEletronico>");
		buf.append("<protocolo>").append(getNomeProtocolo()).append("</protocolo>");
		buf.append(StringUtil.getTag("codigoExecutante", r.getValor("codigoExecutante").toString()));
		buf.append(StringUtil.getTag("dataEntrega", r.getValor("dataEntrega").toString()));
		buf.append(StringUtil.getTag("codigoLocal", r.getValor("codigoLocal").toString()));
		buf.append(StringUtil.getTag("tipoArquivo", r.getValor("tipoArquivo").toString()));
		buf.append(StringUtil.getTag("idLaboratorio", r.getValor("idLaboratorio").toString()));
		buf.append(StringUtil.getTag("numeroGeracao", r.getValor("numeroGeracao").toString()));
		buf.append(StringUtil.getTag("anoReferencia", r.getValor("anoReferencia").toString()));
		buf.append(StringUtil.getTag("mesReferencia", r.getValor("mesReferencia").toString()));
		buf.append(StringUtil.getTag("grade", r.getValor("grade").toString()));
		buf.append(StringUtil.getTag("medicos", r.getValor("medicos").toString()));
		buf.append("</faturamentoEletronico>");
		return buf.toString();
	}
	
	@Override
	public boolean validarCasasDecimais()
	{
		return true;
	}
	
	@Override
	public String getCodificacaoArquivo()
	{
		// The output encoding is ISO-8859-1; getValor removes accents from text fields before they
		// reach the buffer.
		return CODIFICACAO.ISO_8859_1.codificacao;
	}
	
	public static String getNomeProtocolo()
	{
		return "Unimed Campinas";
	}
	
	/**
	 * No extension is supplied, because the name built in gerarArquivo already ends in a
	 * dot-separated suffix.
	 */
	public static String getExtensaoArquivo()
	{
		return null;
	}
	
	// CLASSES
	class Campos
	{
		// Constantes
		public static final int TIPO_CARACTER = 0;
		public static final int TIPO_ALFA_NUMERICO = 1;
		public static final int TIPO_NUMERICO = 2;
		public static final int TIPO_DATA = 3;
		public static final int TIPO_DATA_HORA = 4;
		
		// Atributos
		int posIni = -1;
		int posFim = -1;
		int tamanho = -1;
		int tipo = TIPO_CARACTER;	// 0 = Caracteres, 1 = alfa-numérico, 2 = numérico, 3 = data, 4 = data/hora
		
		/**
		 * Positions are 1-based and inclusive, so the width is end minus start plus one; for
		 * example, 70 to 293 gives 224 columns and 41 to 41 gives 1.
		 */
		public Campos(int posicaoInicial, int posicaoFinal, int tipo)
		{
			this.posIni = posicaoInicial;
			this.posFim = posicaoFinal;
			this.tamanho = (posicaoFinal - posicaoInicial) + 1;
			this.tipo = tipo;
		}
	}
	
	/**
	 * This and each remaining hook for guide validation, editing, additional data and BPA either
	 * does nothing or returns null or false for this protocol.
	 */
	@Override
	public void verificaErrosFatura(ArrayList<DadosFaturamento> requisicoes, Registro configuracaoConvenio)
	{
		
	}

	@Override
	public ArrayList<ErroCampo> getCamposIncorretos(DadosFaturamento requisicao, String guia) 
	{
		return null;
	}

	@Override
	public Object[] getListaDadosAdicionais() 
	{
		return null;
	}

	@Override
	public ArrayList<GuiaVirtual.Campo> getCamposObrigatorios(String versao)
	{
		return null;
	}

	@Override
	public int[] getColunasObrigatoriasSolicitados()
	{
		return null;
	}

	@Override
	public int[] getColunasObrigatoriasExecutados()
	{
		return null;
	}

	@Override
	public ArrayList<ErroExame> getColunasIncorretasSolicitados(DadosFaturamento requisicao, String guia)
	{
		return null;
	}

	@Override
	public ArrayList<ErroExame> getColunasIncorretasExecutados(DadosFaturamento requisicao, String guia)
	{
		return null;
	}

	@Override
	public boolean gravaAlteracoes(DadosFaturamento requisicao, String guia, Registro configuracao)
	{
		return false;
	}

	@Override
	public void preencheValoresCampos(DadosFaturamento requisicao, Registro configuracaoEletronico, String guia)
	{
		
	}

	@Override
	public void preencheValoresTabelas(DadosFaturamento requisicao, String guia)
	{
		
	}

	@Override
	public void getValoresPreenchidos(DadosFaturamento requisicao, ArrayList<DadosExameFaturamento> exames, Registro configuracaoEletronico)
	{
		
	}

	@Override
	public void setListaDadosAdicionais(Object[] listaDadosAdicionais) 
	{
		
	}

	@Override
	public ArrayList<ErroCampoBPA> getCamposIncorretosBPA(DadosFaturamento requisicao, String guia)
	{
		return null;
	}
	
	@Override
	public ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA()
	{
		return null;
	}
	
	@Override
	public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes, DadosFaturamento requisicao, DadosFaturamento requisicaoModificada, 
   		Registro configuracaoEletronico, Registro configuracaoEletronicoModificada)
	{
		
	}
}
