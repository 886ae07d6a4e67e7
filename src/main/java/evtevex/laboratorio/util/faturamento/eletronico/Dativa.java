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

/**
 * Builds the Dativa billing text file for one invoice. The file has fixed-width records of 250
 * characters, each ending in "F" and prefixed by the literal CSMH and a record type. The order is:
 * header (0); then for each requisition an account record (1), its items (2) and a closing record
 * (3); then a batch end (4) and a trailer (9). Every record except the header starts with "\n", so
 * records are separated by newlines and the file has no trailing newline.
 */
public class Dativa extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

	private Registro regFilial;
	private Registro regConvenio;
	private Registro regFatura;
	
	/**
	 * These running values carry across every record written during one criarArquivo call.
	 * numeroRegistro gives the header 000000 and then rises by one per record in write order.
	 * totalConta holds the current account and totalLote the whole batch. criarArquivo resets them,
	 * so each file starts its sequence and totals from zero.
	 */
	private int numeroRegistro = 0;
	private int qtdeContas = 0;
	private double totalConta = 0;
	private double totalLote = 0;
	
	@Override
	public ArrayList<ArquivoFaturamentoEletronico> criarArquivo(Object owner, int codigoFatura, String codigoConvenio, String diretorioArquivos) {
		numeroRegistro = 0;
		qtdeContas = 0;
		totalConta = 0;
		totalLote = 0;
		// Two statements are needed because the requisition loop keeps its ResultSet open on st
		// while criaConta runs its item query. Under JDBC, running another query on the same
		// Statement closes the open ResultSet, which would end the loop early.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		ResultSet rsTemp;
		StringBuilder buf = new StringBuilder();
		StringBuilder retorno = new StringBuilder();
		try {
			buf.append("select fil_razaosocial, fil_cnpj from filiais_postocoleta where fil_codigo = ");
			buf.append(Variaveis.filialPadrao);
			rsTemp = Conexao.executeQuery(st, buf);
			if (rsTemp.next())
				regFilial = new Registro(rsTemp);
			
			buf.delete(0, buf.length());
			buf.append("select a.con_codigo, b.con_razao, b.tpe_codigo, b.con_faturaeletronica from fatura a ");
			buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(Variaveis.filialPadrao);
			buf.append(" and a.fat_codigo = ");
			buf.append(codigoFatura);
			buf.append(" and a.fat_datacancelamento is null ");
			rsTemp = Conexao.executeQuery(st, buf);
			if (rsTemp.next())
				regConvenio = new Registro(rsTemp);
			// Fills codigoDativa, codigoPrestador and sequencialRemessa into regConvenio from the
			// stored configuration. criaHeader, criaConta and criaItemConta read these fields.
			// When the column is null or empty, parseDadosXML returns null and nothing is merged.
			Registro r = parseDadosXML(regConvenio.getString("con_faturaeletronica"));
			if (r != null) {
				// The sequence is advanced before criaHeader runs, so the header carries the new
				// value, and the same value is saved back at the end. For example, a stored 41
				// produces 0042 in the header and 42 in the database.
				r.setValor("sequencialRemessa", r.getInt("sequencialRemessa") + 1);
				regConvenio.carregar(r);
			}
			
			buf.delete(0, buf.length());
			buf.append("select fat_dtemis, fat_dtvenc, fat_dtinicio, fat_dtfim, fat_nota, ");
			buf.append("fat_adicional, fat_despcobranca, fat_percdesconto, fat_totalmateriais, ");
			buf.append("fat_totalexamesch, fat_totalexames, fat_qtdeexames, fat_qtderequisicao, ");
			buf.append("fat_dtconferencia ");
			buf.append("from fatura ");
			buf.append("where fil_codigo = ");
			buf.append(Variaveis.filialPadrao);
			buf.append(" and fat_codigo = ");
			buf.append(codigoFatura);
			buf.append(" and fat_datacancelamento is null ");
			rsTemp = Conexao.executeQuery(st, buf);
			if (rsTemp.next())
				regFatura = new Registro(rsTemp);
			
			// The header must be built before any account so that it takes registration number
			// 000000.
			retorno.append(criaHeader(st, codigoFatura));
			
			buf.delete(0, buf.length());
			buf.append("select a.req_codigo, b.req_data, b.med_conselho, b.med_crm, b.med_uf, c.pac_nome, b.req_hora, b.req_dataentregaprev, b.req_horaentregaprev, ");
			buf.append("b.req_guia, b.req_matricula, b.req_dtfatura, b.req_horafatura ");
			buf.append("from faturarequisicao a ");
			buf.append("left join fatura fat on a.fil_codigo = fat.fil_codigo and a.fat_codigo = fat.fat_codigo ");
			buf.append("left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
			buf.append("left join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(Variaveis.filialPadrao);
			buf.append(" and a.fat_codigo = ");
			buf.append(codigoFatura);
			buf.append(" and fat.fat_datacancelamento is null ");
			buf.append(" and b.req_excluida = false ");
			// Ordering by req_codigo makes the account order, and so the registration numbers,
			// repeatable for the same invoice.
			buf.append(" order by a.req_codigo ");
			ResultSet rs = Conexao.executeQuery(st, buf);
			while (rs.next()) {
				retorno.append(criaConta(st2, new Registro(rs), codigoFatura));
			}
			
			// The batch end and trailer read qtdeContas and totalLote, so they can only be built
			// after every account has been closed.
			retorno.append(criaFimLote(codigoFatura));
			
			retorno.append(criaTrailler());
			String xml = criaXML(regConvenio);
			buf.delete(0, buf.length());
			buf.append("update convenios set con_faturaeletronica = '");
			// The XML goes inside a quoted SQL literal, which is why it passes through textoDB.
			buf.append(StringUtil.textoDB(xml));
			buf.append("' where fil_codigo = ");
			buf.append(Variaveis.filialPadrao);
			buf.append(" and con_codigo = ");
			buf.append(regConvenio.getString("con_codigo"));
			Conexao.execute(Variaveis.filialPadrao, st2, buf);
			
			// The sequence update is only kept when this call is reached. On any exception,
			// anulaSQL runs instead.
			Conexao.arquivaSQL();
		} catch (Exception ex) {
			try { Conexao.anulaSQL(); } catch (Exception ex2) {}
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Dativa (36)");
			return new ArrayList<ArquivoFaturamentoEletronico>();
		}
		// On the error path, no file is returned. The name follows the form
		// fat_<convenio>_<ddMMyyyy_HHmm>.txt. Two
		// files for the same convenio generated in the same minute get the same name.
		String nomeArquivo = "fat_" + codigoConvenio + "_" + Funcoes.formataData("ddMMyyyy_HHmm", new Date()) + "." + getExtensaoArquivo();
		ArrayList<ArquivoFaturamentoEletronico> arquivos = new ArrayList<ArquivoFaturamentoEletronico>();
		arquivos.add(new ArquivoFaturamentoEletronico(nomeArquivo, retorno.toString()));
		return arquivos;
	}

	@Override
	public Registro parseXMLConfiguracao(String xml) {
		return null;
	}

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
	public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes, DadosFaturamento requisicao, DadosFaturamento requisicaoModificada, Registro configuracaoEletronico, Registro configuracaoEletronicoModificada ) {
		
	}

	public static String getNomeProtocolo() { return "Dativa"; }
	public static String getExtensaoArquivo() { return "txt"; }
	
	/**
	 * Header record (type 0). The st and codigoFatura parameters are not read here.
	 */
	private String criaHeader(Statement st, int codigoFatura) throws Exception {
		StringBuilder linha = new StringBuilder();
		linha.append("CSMH");						// 1-4 - Literal CSMH
		linha.append("0");							// 5-5 - Identificador de registro
		linha.append("00000");						// 6-10 - Numero do lote
		linha.append("00000000");					// 11-18 - Numero da versao
		linha.append("00000000");					// 19-26 - Numero do prestador (registro 04)
		linha.append("00");							// 27-28 - Numero do plano ou convenio (sera preenchido pela Dativa)
		linha.append(Funcoes.preencheZero(Funcoes.limpaCampos(regConvenio.getString("codigoDativa"), "\\.", ",", "/", "-"), 5));				// 29-33 - Codigo Dativa do convenio
		linha.append(Funcoes.cortaString(regConvenio.getString("con_razao"), 30));		// 34-63 - Nome reduzido do convenio
		linha.append("J");							// 64-64 - Identificador de tipo de pessoa
		linha.append(Funcoes.cortaString(Funcoes.limpaCampos(regConvenio.getString("codigoPrestador"), "\\.", ",", "/", "-"), 14)); // 65-78 - Codigo do prestador solicitado pelo plano ou convenio
		linha.append(Funcoes.cortaString(regFilial.getString("fil_razaosocial"), 40));	// 79-118 - Razao social do prestador
		linha.append(Funcoes.formataData("ddMMyy", new Date()));	// 119-124 - Data da geracao do arquivo
		// The sequence number is zero-padded to 4 digits: 42 becomes 0042.
		linha.append(Funcoes.preencheZero(regConvenio.getInt("sequencialRemessa"), 4)); // 125-128 - Numero de sequencia da remessa
		linha.append(" ");							// 129-129 - Filler
		linha.append(Funcoes.preencheVazio(" ", 15, Funcoes.ESQUERDA)); 	// 130-144 - Preencher com espaco em branco
		linha.append(Funcoes.preencheZero(numeroRegistro++, 6));	// 145-150 - Numero seq do registro
		linha.append(Funcoes.preencheVazio(" ", 99, Funcoes.ESQUERDA));	// 151-249 - Preencher com espaco em branco
		linha.append("F");							// 250-250 - Indicador de fim de registro
		return linha.toString();
	}

	private int getSequenciaRemessa() {
		return 1;
	}
	
	/**
	 * Account record (type 1) for one requisition. It is followed by its item records and then the
	 * closing record, all returned as one string. qtdeContas counts accounts for the batch end and
	 * trailer.
	 */
	private String criaConta(Statement st, Registro registro, int codigoFatura) throws Exception {
		StringBuilder buf = new StringBuilder();
		StringBuilder linha = new StringBuilder();
		qtdeContas++;
		linha.append("\n");
		linha.append("CSMH");						// 1-4 - Literal CSMH
		linha.append("1");							// 5-5 - Identificador de registro
		linha.append("00000");						// 6-10 - Numero do lote
		linha.append("00000000");					// 11-18 - Numero do cod empresa
		// The guia, or req_codigo when guia is empty, cut to 8 characters, is the key repeated in
		// the item and closing records of this account.
		linha.append(Funcoes.cortaString(!Funcoes.textoVazio(registro.getString("req_guia")) ? registro.getString("req_guia") : registro.getString("req_codigo"), 8)); // 19-26 - Numero guia do conveniado (caso possua) ou numero do laudo
		linha.append("00");							// 27-28 - Numero do plano ou convenio (identificado pela Dativa a partir do codigo da tabela 2-3 do registro 000)
		linha.append("999");						// 29-31 - Numero de uma das tabelas de valores (inicializar com 999)
		linha.append(Funcoes.preencheZero(Funcoes.cortaString(!Funcoes.textoVazio(registro.getString("req_matricula")) ? registro.getString("req_matricula") : "", 18), 18));	// 32-49 - Matricula do cliente
		linha.append(Funcoes.preencheVazio("", 10, Funcoes.ESQUERDA));	// 50-59 - Numero Plano/Produto Contratado
		linha.append("5");							// 60-60 - Tipo de Atendimento
		// Positions 61-70 use req_dtfatura and req_horafatura as they are. Positions 71-80 fall
		// back to req_data and req_hora when those are null.
		linha.append(Funcoes.formataData("ddMMyy", registro.getDate("req_dtfatura")));	// 61-66 - Data de abertura do Atendimento
		linha.append(Funcoes.limpaCampos(Funcoes.formataHora(registro.getDate("req_horafatura"), false), ":"));	// 67-70 - Hora de Abertura do Atendimento
		linha.append(Funcoes.formataData("ddMMyy", !DBUtil.campoNull(registro.getString("req_dtfatura")) ? registro.getDate("req_dtfatura") : registro.getDate("req_data")));	// 71-76 - Data de Atendimento 
		linha.append(Funcoes.limpaCampos(Funcoes.formataHora(!DBUtil.campoNull(registro.getString("req_horafatura")) ? registro.getDate("req_horafatura") : registro.getDate("req_hora"), false), ":"));	// 77-80 - Hora de Atendimento
		linha.append(Funcoes.formataData("ddMMyy", regFatura.getDate("fat_dtinicio")));	// 81-86 - Data de Alta do Atendimento
		linha.append(Funcoes.formataData("ddMMyy", regFatura.getDate("fat_dtfim")));	// 87-92 - Hora de Alta do Atendimento
		linha.append("6");							// 93-93 - Tipo de Cobertura
		linha.append(Funcoes.preencheZero("", 6));	// 94-99 - CID Principal
		linha.append(Funcoes.preencheZero("", 8));	// 100-107 - Data de acidente
		linha.append(Funcoes.preencheZero(registro.getString("med_crm"), 6));
		linha.append(Funcoes.preencheVazio(registro.getString("med_uf"), 2, Funcoes.ESQUERDA));	// 114-115 - UF do medico
		linha.append(" ");							// 116-116 - Indicador de Origem do Paciente
		linha.append("00");							// 117-118 - Causas Externas ou Cateter de Oxigenio 01 = Acidente de trabalho, 02 = Acidente de transito, 03 = Outras causas 04 = Cateter Oxigenio
		linha.append(Funcoes.cortaString(!Funcoes.textoVazio(registro.getString("req_guia")) ? registro.getString("req_guia") : "", 11));	// 119-129 - Numero da Autorizacao de Internacao
		linha.append(Funcoes.cortaString(Funcoes.limpaCampos(regConvenio.getString("codigoPrestador"), "\\.", ",", "/", "-"), 9)); // 130-138 - Codigo de Prestador Principal
		linha.append(Funcoes.preencheVazio("", 6, Funcoes.ESQUERDA)); // 139-144 - Especialidade Medica
		linha.append(Funcoes.preencheZero(numeroRegistro++, 6));	// 145-150 - Numero Seq do Registro
		linha.append(Funcoes.preencheZero(Funcoes.limpaCampos(regFilial.getString("fil_cnpj"), "\\.", ",", "/", "-"), 14)); // 151-164 - CNPJ nota fiscal
		linha.append("0");							// 165-165 - Regime de Atendimento
		linha.append("N");							// 166-166 - Indicador de Obito do Paciente
		linha.append("N");							// 167-167 - Indicador de Parto do Paciente
		linha.append(Funcoes.preencheZero(registro.getString("med_crm"), 10));
		linha.append(Funcoes.preencheVazio(registro.getString("med_uf"), 2, Funcoes.ESQUERDA));	// 178-179 - UF do medico
		linha.append(Funcoes.cortaString(registro.getString("req_matricula"), 23)); // 180-202 - Numero da Matricula
		linha.append("04");							// 203-204 - Tipo de Cliente, 01 = Exames, 02 = Ambulatorial, 03 = Hospitalar, 04 = Odontologico
		linha.append("6");							// 205-205 - Tipo de Acidente, 1 = Acidente, 2 = Trabalho, 3 = Trajeto, 4 = Doenca profissional, 5 = Doenca relacinada ao trabalho, 6 = Nenhum, 7 = Outros
		linha.append("N");							// 206-206 - Maternidade
		linha.append("1");							// 207-207 - Origem do pronto Atendimento, 1 = Normal, 2 = Pronto atendimento, 3 = Outro
		linha.append(Funcoes.preencheVazio("", 42, Funcoes.ESQUERDA)); // 208-249 - Preencher com espaco em branco
		linha.append("F");							// 250-250 - Campo Fixo
		buf.delete(0, buf.length());
		// Two query variants depending on the methodology price setting. In the methodology
		// variant, examerequisicao d must be joined before c, because c matches on d.met_codigo.
		// Its dtm_codamb is aliased to dtp_codamb so criaItemConta reads a single column name in
		// both cases.
		if (ParametrosGerais.getPrecoMetodologia()) {
			buf.append(" select a.exa_codigo ");
			buf.append("       ,b.exa_descricao ");
			buf.append("       ,c.dtm_codamb as dtp_codamb ");
			buf.append("       ,d.exr_codautorizacao ");
			buf.append("       ,count(a.exa_codigo) as qtdeExecutada ");
			buf.append("       ,sum(a.fer_total) as valorTotal ");
			buf.append("   from faturaexamerequisicao a ");
			buf.append("   left join fatura fat on a.fil_codigo = fat.fil_codigo and a.fat_codigo = fat.fat_codigo ");
			buf.append("   left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
			buf.append("   left join examerequisicao d on a.fil_codigo = d.fil_codigo and a.req_codigo = d.req_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
			buf.append("   left join detalhetabelaprecometodologia c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and d.met_codigo = c.met_codigo and c.tpe_codigo = ").append(regConvenio.getString("tpe_codigo"));
			buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append("    and a.fat_codigo = ").append(codigoFatura);
			buf.append("    and a.req_codigo = ").append(registro.getString("req_codigo"));
			buf.append("    and fat.fat_datacancelamento is null ");
			// Filtering on d.exr_excluido drops rows with no matching examerequisicao, as well as
			// deleted exams.
			buf.append("    and d.exr_excluido = false ");
			// Grouping collapses repeated exams that share code, description, AMB code and
			// authorization into one item. qtdeExecutada holds the count and valorTotal the summed
			// fer_total.
			buf.append("  group by a.exa_codigo ");
			buf.append("          ,b.exa_descricao ");
			buf.append("          ,c.dtm_codamb ");
			buf.append("          ,d.exr_codautorizacao ");
			buf.append("  order by b.exa_descricao ");
		} else {
			buf.append(" select a.exa_codigo ");
			buf.append("       ,b.exa_descricao ");
			buf.append("       ,c.dtp_codamb ");
			buf.append("       ,d.exr_codautorizacao ");
			buf.append("       ,count(a.exa_codigo) as qtdeExecutada ");
			buf.append("       ,sum(a.fer_total) as valorTotal ");
			buf.append("   from faturaexamerequisicao a ");
			buf.append("   left join fatura fat on a.fil_codigo = fat.fil_codigo and a.fat_codigo = fat.fat_codigo ");
			buf.append("   left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
			buf.append("   left join detalhetabelapreco c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and c.tpe_codigo = ").append(regConvenio.getString("tpe_codigo"));
			buf.append("   left join examerequisicao d on a.fil_codigo = d.fil_codigo and a.req_codigo = d.req_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
			buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append("    and a.fat_codigo = ").append(codigoFatura);
			buf.append("    and a.req_codigo = ").append(registro.getString("req_codigo"));
			buf.append("    and fat.fat_datacancelamento is null ");
			buf.append("    and d.exr_excluido = false ");
			buf.append("  group by a.exa_codigo ");
			buf.append("          ,b.exa_descricao ");
			buf.append("          ,c.dtp_codamb ");
			buf.append("          ,d.exr_codautorizacao ");
			buf.append("  order by b.exa_descricao ");	
		}
		ResultSet rs = Conexao.executeQuery(st, buf);
		// The pre-increment numbers items from 001. The final count goes into the closing record.
		// An account with no items still gets a closing record with 000 items and a zero total.
		int numeroItem = 0;
		while (rs.next()) {
			linha.append(criaItemConta(registro, new Registro(rs), ++numeroItem));
		}
		linha.append(fechaConta(registro, numeroItem));
		return linha.toString();
	}

	/**
	 * Item record (type 2). Its value is added to totalConta, so all items must be written before
	 * fechaConta for the same account.
	 */
	private String criaItemConta(Registro registroRequisicao, Registro registro, int numeroItem) throws Exception {
		StringBuilder linha = new StringBuilder();
		linha.append("\n");
		linha.append("CSMH");						// 1-4 - Literal CSMH
		linha.append("2");							// 5-5 - Identificador de Registro
		linha.append("00000");						// 6-10 - Numero do Lote
		linha.append("00000000");					// 11-18 - Numero da Versao
		linha.append(Funcoes.cortaString(!Funcoes.textoVazio(registroRequisicao.getString("req_guia")) ? registroRequisicao.getString("req_guia") : registroRequisicao.getString("req_codigo"), 8)); // 19-26 - Numero guia do conveniado (caso possua) ou numero do laudo
		linha.append("00");							// 27-28 - Numero do plano ou convenio
		linha.append(Funcoes.preencheZero(numeroItem, 3)); // 29-31 - Numero sequencial do item
		// A null or empty AMB code is sent as "0". Dots, slashes, commas and hyphens are removed
		// before cutting to 8 characters.
		linha.append(Funcoes.cortaString(!DBUtil.campoNull(registro.getString("dtp_codamb")) && !Funcoes.textoVazio(registro.getString("dtp_codamb")) ? Funcoes.limpaCampos(registro.getString("dtp_codamb"), "\\.", "/", ",", "-") : "0", 8)); // 32-39 - Codigo do Item de Servico
		linha.append(Funcoes.cortaString(registro.getString("exa_descricao"), 50)); // 40-89 - Descricao do Item
		linha.append("N");							// 90-90 - Lateralidade
		linha.append("N");							// 91-91 - Conta LOJA
		linha.append(Funcoes.formataData("ddMMyy", registroRequisicao.getDate("req_dtfatura")));	// 92-97 - Data de Atendimento do Item 
																															//(OBS: quando for medicamento/material preencher com data de consumo)
		linha.append("0");							// 98-98 - Item Importado
		// The lookup uses the lower-case alias, matching the name the result set exposes for the
		// unquoted alias. The decimal separator is stripped whether it is a dot or a comma. For
		// example, a count of 3 becomes "00003.000", then "00003000" (8 characters).
		linha.append(Funcoes.limpaCampos(Funcoes.formataDecimal("00000.000", registro.getInt("qtdeExecutada".toLowerCase())), "\\.", ","));	// 99-106 - Quantidade do Item de Servicos (5 inteiros e 3 decimais)
		// Same rule as the quantity: 12.5 becomes "0000000012.50", then "000000001250" (12
		// characters).
		linha.append(Funcoes.limpaCampos(Funcoes.formataDecimal("0000000000.00", registro.getDouble("valorTotal".toLowerCase())), "\\.", ","));	// 107-118 - Valor do item
		totalConta += registro.getDouble("valorTotal".toLowerCase());
		linha.append("000");						// 119-121 - Tipo de Contratacao
		linha.append("   ");						// 122-124 - Numero da Via Protese
		linha.append(Funcoes.preencheZero("", 5));	// 125-129 - Percentual da Via
		linha.append("  ");							// 130-131 - Quantidade de OPME
		linha.append(" ");							// 132-132 - Origem do OPME
		linha.append(Funcoes.cortaString(Funcoes.limpaCampos(regConvenio.getString("codigoPrestador"), "\\.", ",", "/", "-"), 14)); // 133-146 - Codigo de Prestador Executante
		linha.append(Funcoes.preencheZero(numeroRegistro++, 6));	// 147-152 - Numero Seq do Registro
		linha.append(Funcoes.preencheVazio("", 6, Funcoes.ESQUERDA)); // 153-158 - Especialidade Medica
		linha.append(Funcoes.preencheVazio("", 2, Funcoes.ESQUERDA)); // 159-160 - UF Prestador = BR para data e horario do sistema
		linha.append(Funcoes.cortaString(Funcoes.limpaCampos(registro.getString("exr_codautorizacao"), "\\.", ",", "/", "-"), 10)); // 161-170 - Autorizacao
		linha.append("00");							// 171-172 - Unidade de pagamento
		linha.append(Funcoes.preencheVazio("", 8, Funcoes.ESQUERDA)); // 173-180 - Devera ser enviado se tiver valor no pagamento
		linha.append(Funcoes.preencheVazio("", 15, Funcoes.ESQUERDA)); // 181-195 - Valor Receita
		linha.append(Funcoes.preencheVazio("", 54, Funcoes.ESQUERDA)); // 196-249 - Preencher com espaco em branco
		linha.append("F");							// 250-250 - Indicador de fim de registro
		return linha.toString();
	}

	/**
	 * Closing record (type 3). Moves the account total into the batch total and zeroes it, so the
	 * next account starts from 0.
	 */
	private String fechaConta(Registro registro, int numeroItens) {
		StringBuilder linha = new StringBuilder();
		linha.append("\n");
		linha.append("CSMH");						// 1-4 - Literal CSMH 
		linha.append("3");							// 5-5 - Identificador de Registro
		linha.append("00000");						// 6-10 - Numero do Lote 
		linha.append("00000000");					// 11-18 - Numero da Versao 
		linha.append(Funcoes.cortaString(!Funcoes.textoVazio(registro.getString("req_guia")) ? registro.getString("req_guia") : registro.getString("req_codigo"), 8)); // 19-26 - Numero guia do conveniado (caso possua) ou numero do laudo
		linha.append("00");							// 27-28 - Numero do plano ou convenio
		linha.append(Funcoes.preencheZero(numeroItens, 3)); // 29-31 - Quantidade de itens da conta
		// A 15-character value: 1250.75 becomes "0000000001250.75", then "000000000125075".
		linha.append(Funcoes.limpaCampos(Funcoes.formataDecimal("0000000000000.00", totalConta), "\\.", ",")); // 32-46 - Valor da conta inclui valor do ROL + valor do evento
		linha.append(Funcoes.cortaString(registro.getString("pac_nome"), 40)); // 47-86 - Nome do paciente
		linha.append(Funcoes.preencheVazio("", 43, Funcoes.ESQUERDA)); // 87-129 - Preencher com espaco em branco
		linha.append(Funcoes.preencheVazio("", 15, Funcoes.ESQUERDA)); // 130-144 - Valor Receita Total
		linha.append(Funcoes.preencheZero(numeroRegistro++, 6)); // 145-150 - Numero Seq do Registro
		linha.append(Funcoes.preencheVazio("", 99, Funcoes.ESQUERDA)); // 151-249 - Preencher com espaco em branco
		linha.append("F"); 							// 250-250 - Indicador de fim de registro
		totalLote += totalConta;
		totalConta = 0;
		return linha.toString();
	}
	
	/**
	 * Batch end record (type 4). The account count uses 3 digits here but 5 digits in the trailer.
	 */
	private String criaFimLote(int codigoFatura) {
		StringBuilder linha = new StringBuilder();
		linha.append("\n");
		linha.append("CSMH");						// 1-4 - Literal CSMH
		linha.append("4");							// 5-5 - Identificador de registro
		linha.append("00000");						// 6-10 - Numero do lote
		linha.append("00000000");					// 11-18 - Numero da versao
		linha.append(Funcoes.preencheVazio("", "9", 8, Funcoes.ESQUERDA)); // 19-26 - Verificador de continuacao de registro
		linha.append("00");							// 27-28 - Numero do plano ou convenio (sera preenchido pela Dativa)
		linha.append(Funcoes.preencheVazio("", 10, Funcoes.ESQUERDA));	// 29-38 - Numero do prestador
		linha.append(Funcoes.preencheZero(qtdeContas, 3)); // 39-41 - Quantidade de contas (total de registros 1 do lote)
		linha.append(Funcoes.limpaCampos(Funcoes.formataDecimal("0000000000000.00", totalLote), "\\.", ",")); // 42-56 - Valor Total do Lote (registros do tipo 2)
		linha.append(Funcoes.preencheVazio("", 73, Funcoes.ESQUERDA)); // 57-129 - Preencher com espaco em branco
		linha.append(Funcoes.preencheVazio("", 15, Funcoes.ESQUERDA)); // 130-144 - Valor Total de Receita
		linha.append(Funcoes.preencheZero(numeroRegistro++, 6));// 145-150 - Numero seq do registro
		linha.append(Funcoes.preencheVazio("", 99, Funcoes.ESQUERDA));	// 151-249 - Preencher com espaco em branco
		linha.append("F");							// 250-250 - Indicador de fim de registro
		return linha.toString();
	}

	private String criaTrailler() {
		StringBuilder linha = new StringBuilder();
		linha.append("\n");
		linha.append("CSMH");						// 1-4 - Literal CSMH
		linha.append("9");							// 5-5 - Identificador de registro
		linha.append("00000");						// 6-10 - Numero do lote
		linha.append("99999999");					// 11-18 - Numero da versao
		linha.append(Funcoes.preencheVazio("", "9", 8, Funcoes.ESQUERDA)); // 19-26 - Verificador de continuacao de registro
		linha.append("00");							// 27-28 - Numero do plano ou convenio (sera preenchido pela Dativa)
		linha.append(Funcoes.preencheZero(qtdeContas, 5));	// 29-33 - Quantidade de registros (total de registros 1 de todos os lotes)
		linha.append(Funcoes.limpaCampos(Funcoes.formataDecimal("0000000000000.00", totalLote), "\\.", ",")); // 34-48 - Valor Total de Todos os Lotes
		linha.append(Funcoes.preencheVazio("", 81, Funcoes.ESQUERDA)); // 49-129 - Preencher com espaco em branco
		linha.append(Funcoes.preencheVazio("", 15, Funcoes.ESQUERDA)); // 130-144 - Valor da Receita (total de registros 2 de todos os lotes)
		linha.append(Funcoes.preencheZero(numeroRegistro++, 6));// 145-150 - Numero seq do registro
		linha.append(Funcoes.preencheVazio("", 99, Funcoes.ESQUERDA));	// 151-249 - Preencher com espaco em branco
		linha.append("F");							// 250-250 - Indicador de fim de registro
		return linha.toString();
	}
	
	/**
	 * Returns null for a null or empty configuration. A missing or non-numeric sequencialRemessa
	 * is read as 0, so the first generated file carries 1.
	 */
	private Registro parseDadosXML(String xml) {
		if (xml != null && !Funcoes.textoVazio(xml)) {
			int sequencialRemessa = 0;
			if (Funcoes.isNumeric(StringUtil.getValor(xml, "sequencialRemessa"))) {
				sequencialRemessa = Integer.parseInt(StringUtil.getValor(xml, "sequencialRemessa"));
			}
			Registro reg = new Registro();
			reg.setValor("protocolo", getNomeProtocolo());
			reg.setValor("codigoDativa", StringUtil.getValor(xml, "codigoDativa"));
			reg.setValor("sequencialRemessa", sequencialRemessa);
			reg.setValor("codigoPrestador", StringUtil.getValor(xml, "codigoPrestador"));
			return reg;
		} else {
			return null;
		}
	}
	
	/**
	 * The tags written here must match those parseDadosXML reads, or the saved sequence and codes
	 * are lost on the next read. A null record yields an empty string.
	 */
	private String criaXML(Registro r) {
		if (r == null) {
			return "";
		} else {
			StringBuilder buf = new StringBuilder("<faturamentoEletronico>");
			buf.append("<protocolo>").append(getNomeProtocolo()).append("</protocolo>");
			buf.append("<codigoDativa>").append(r.getString("codigoDativa")).append("</codigoDativa>");
			buf.append("<sequencialRemessa>").append(r.getString("sequencialRemessa")).append("</sequencialRemessa>");
			buf.append("<codigoPrestador>").append(r.getString("codigoPrestador")).append("</codigoPrestador>");
			buf.append("</faturamentoEletronico>");
			return buf.toString();
		}
	}
	
	@Override
	public String configurar(JFrame parent, String xml) {
		String retorno = xml;
		Configurar conf = new Configurar(parent);
		conf.setXML(parseDadosXML(xml));
		conf.setVisible(true);
		if (conf.ok()) {
			Registro r = new Registro();
			r.setValor("codigoDativa", conf.getCodigoDativa());
			r.setValor("sequencialRemessa", conf.getSequencia());
			r.setValor("codigoPrestador", conf.getPrestador());
			retorno = criaXML(r);
		}
		return retorno;
	}

	@Override
	public boolean solicitarDiretorioNoInicio() {
		return false;
	}

	@Override
	public String[] situacoesPermitidasExame(String xml) {
		return null;
	}

	@Override
	public boolean validarCasasDecimais() {
		// The value fields carry exactly two decimal places, so validation passes only when exam
		// prices use two places.
		return ParametrosGerais.getCasasPrecoExame() == 2;
	}

	@Override
	public String getCodificacaoArquivo() {
		// With ISO-8859-1, each character is one byte, so the fixed column positions stay aligned
		// in bytes as well as characters.
		return FaturamentoEletronico.CODIFICACAO.ISO_8859_1.codificacao;
	}

	@Override
	public void verificaErrosFatura(ArrayList<DadosFaturamento> requisicoes, Registro configuracaoConvenio) {
		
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
	public ArrayList<ErroCampo> getCamposIncorretos(DadosFaturamento requisicao, String guia) {
		return null;
	}

	@Override
	public ArrayList<AbstractFaturamentoEletronico.ErroExame> getColunasIncorretasSolicitados(DadosFaturamento requisicao,
			String guia) {
		return null;
	}

	@Override
	public ArrayList<AbstractFaturamentoEletronico.ErroExame> getColunasIncorretasExecutados(DadosFaturamento requisicao,
			String guia) {
		return null;
	}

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

	@Override
	public ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA() {
		return null;
	}
	
}
