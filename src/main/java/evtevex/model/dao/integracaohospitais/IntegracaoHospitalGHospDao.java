/*
 * Database helpers for the G_HOSP hospital integration. They find requisitions by guide number,
 * price-table exam details, exam data, doctors (check and insert), and convenios tagged with the
 * G_HOSP protocol. Other methods update patient rows, looking up the neighborhood and city codes
 * along the way, update the export log, and link multi-guide requisitions. Some methods open their
 * own statement from Conexao or ConexaoTemporaria, while others take the caller's Statement, so
 * they share its connection and leave closing it to the caller. Text values go through
 * getTextoSql, which produces either the SQL literal null or a quoted, escaped string.
 */
package evtevex.model.dao.integracaohospitais;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.integracaohospitais.util.TipoIdade;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.DetalheTabelaPrecoVO;
import evtevex.service.cadastro.DetalheTabelaPrecoService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class IntegracaoHospitalGHospDao extends AbstractThreadDao {
	/**
	 * These constants are the field names read from the solicitacao Registro and from the address
	 * map that solicitacao holds under ENDERECO.
	 */
	private static final String NOME_PACIENTE = "nome_paciente";
	private static final String RG = "rg";
	private static final String CPF = "cpf";
	private static final String DATA_NASC =	"data_nasc";
	private static final String ENDERECO = "endereco";
	private static final String TELEFONE = "telefone";
	private static final String COMPLEMENTO = "complemento";
	private static final String NUMERO = "nro";
	private static final String CIDADE = "cidade";
	private static final String BAIRRO = "bairro";
	private static final String PRONTUARIO = "prontuario";
	private static final String SEXO = "sexo";
	private static final String IBGE = "ibge";
	private static final String CEP = "cep";
	
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * The method returns the first req_codigo whose exam has the given guide number and neither
	 * the exam nor the requisition is flagged as deleted, or null when there is none. Because the
	 * where clause tests req_excluida = false, exams with no joined requisicao row are not
	 * returned despite the left join. Any exception, including a NullPointerException from a null
	 * solicitacao, is rethrown as a RuntimeException that carries the branch, the guide and the
	 * deleted flag.
	 */
	public Integer buscaRequisicao(String filialConf, Integer solicitacao) {
		 
		StringBuilder buf = new StringBuilder();
		try {
		Statement st = Conexao.getStatement();
		buf.append(" select exr.req_codigo as codigo ");
		buf.append("   from examerequisicao exr");
		buf.append(" left join requisicao r on r.fil_codigo = exr.fil_codigo and r.req_codigo = exr.req_codigo ");
		buf.append("  where exr.fil_codigo = ").append(filialConf);
		// The guide number is compared as quoted text, for example exr_guia = '12345'.
		buf.append("    and exr_guia = ").append(!Funcoes.textoVazio(solicitacao.toString()) ? getTextoSql(solicitacao.toString()) : null);
		buf.append("    and exr_excluido = false and req_excluida = false");
		
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (! rs.next()) {
			return null;
		} else {
			return rs.getInt("codigo");
		}
	} catch (Exception e) {
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Filial",filialConf);
			chaves.put("Solicitação",solicitacao);
			chaves.put("Excluída",Boolean.FALSE);
			throw new RuntimeException("Erro ao buscar requisição: " + chaves, e);
		}
	}

	/**
	 * codigoTerceiroProcedimento and codigoMaterial are column names read from reg, not codes
	 * themselves. The key combines the branch, the price table of the convenio, the exam code and
	 * the material code. The method returns the first VO from the loaded set, or the empty VO
	 * created above when the set has no elements.
	 */
	public DetalheTabelaPrecoVO buscaExamePorCodigoAMB (String filialConf, DadosConvenios convenio, String codigoProcedimento,
								     String codigoMaterial, String processoInserirExame, Registro reg, String codigoTerceiroProcedimento) throws Exception{
		DetalheTabelaPrecoService serviceExame = new DetalheTabelaPrecoService();
		DetalheTabelaPrecoVO vo = new DetalheTabelaPrecoVO();
		StringBuilder chaveTabela = new StringBuilder();
		chaveTabela.append("where fil_codigo = ").append(filialConf);
		chaveTabela.append("  and tpe_codigo = ").append(convenio.getTabela());
		chaveTabela.append("  and exa_codigo = '").append(textoDB(reg.getString(codigoTerceiroProcedimento))).append("'");
		chaveTabela.append("  and mco_codigo= '").append(textoDB(reg.getString(codigoMaterial))).append("'");
		try {
			Set listaExames = serviceExame.loadVO(chaveTabela.toString());
			Iterator it =  listaExames.iterator();
			if(it.hasNext()){
				vo = (DetalheTabelaPrecoVO)it.next();
			}
		} catch (IntegracaoHospitalException e) {
			new IntegracaoHospitalException("Código AMB não encontrado.");
		}
		return  vo;
	}
	
	/**
	 * The query runs on the caller's statement. The exam code is quoted but codMat and codReq are
	 * not, so they must be numeric text. The method returns the first row as a Registro with the
	 * columns usuario, data, xmlExame and situacao, or null.
	 */
	public Registro buscaDadosExame(Statement stAux, String codFil, String codReq, String codExa, String codMat) throws SQLException {
		
		StringBuilder buf = new StringBuilder();
		Registro reg = null;
		
		buf.append(" select usr_codmaterial as usuario ");
		buf.append("       ,exr_datamaterial as data ");
		buf.append("       ,exr_integracaohospital as xmlExame ");
		buf.append("       ,exr_situacao as situacao ");
		buf.append("   from examerequisicao ");
		buf.append("  where fil_codigo = ").append(codFil);
		buf.append("    and req_codigo = ").append(codReq);
		buf.append("    and exa_codigo = ").append(getTextoSql(codExa));
		buf.append("    and mco_codigo = ").append(codMat);
		
		ResultSet rs = Conexao.executeQuery(stAux, buf.toString());
		
		if (rs.next()) {
			reg = new Registro(rs);
		}
		
		return reg;
	}

	/**
	 * A doctor exists when branch, CRM, council and UF all match. The count always yields one row,
	 * so the method returns false only when no such doctor exists.
	 */
	public boolean buscaDadosMedico(String filialConf, String crmIntegracao, String nomeMedico, String conselho, String uf) throws SQLException {
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select count(1) > 0 as medicoexiste ");
		buf.append("   from medico ");
		buf.append("  where fil_codigo = ").append(filialConf);
		buf.append("    and med_crm = ").append(getTextoSql(crmIntegracao));
		buf.append("    and med_conselho = ").append(getTextoSql(conselho));
		buf.append("    and med_uf = ").append(getTextoSql(uf));
		
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		return (rs.next() && rs.getBoolean("medicoexiste") ); 
	}

	/**
	 * The insert passes Variaveis.filialPadrao, not filialConf, as the branch argument to
	 * executeUpdate. The method archives the SQL, closes the statement and returns true only when
	 * at least one row was inserted.
	 */
	public boolean insereMedicoIntegracao(String filialConf, String crmIntegracao, String nomeMedico, String conselho, String uf) throws SQLException {
		Statement st = ConexaoTemporaria.getStatement();
		StringBuilder buf = new StringBuilder();
		int qtd;
		
		buf.append("insert into medico (fil_codigo, med_crm, med_nome, med_uf, med_conselho) ");
		buf.append(" values ( ");
		buf.append(filialConf);
		buf.append(", ").append(getTextoSql(crmIntegracao));
		buf.append(", ").append(getTextoSql(nomeMedico));
		buf.append(", ").append(getTextoSql(uf));
		buf.append(", ").append(getTextoSql(conselho));
		buf.append(" )");

		qtd = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
		
		if (qtd > 0) {
			ConexaoTemporaria.arquivaSQL();
			ConexaoTemporaria.fecharStatement(st);
			return true;
		}
		
		return false;
	}

	/**
	 * A convenio matches when its con_integracaohospital text contains both <protocolo>G_HOSP
	 * name</protocolo> and <codigo>convenio_id</codigo>, compared case-insensitively with ilike.
	 * The method returns the first matching row, holding con_codigo, or null.
	 */
	public Registro buscaDadosConvenio(String filCodigo, Registro dados) throws SQLException {
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		Registro reg = null;
		
		buf.append(" select con_codigo ");
		buf.append("   from convenios ");
		buf.append("  where fil_codigo = ").append(filCodigo);
		buf.append("    and con_integracaohospital ilike '%<").append("protocolo").append(">").append(ProtocoloIntegracaoHospital.G_HOSP.getNome()).append("</").append("protocolo").append(">%' ");
		buf.append("    and con_integracaohospital ilike '%<").append("codigo").append(">").append(textoDB(dados.getString("convenio_id"))).append("</").append("codigo").append(">%' ");
		
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		
		if (rs.next()) {
			reg = new Registro(rs);
		}
		
		return reg;
	}

	/**
	 * 
	 * Método responsável por atualizar os dados do paciente
	 * 
	 * @param st
	 * @param filial
	 * @param codigoPaciente
	 * @param solicitacao
	 * @return quantidade de registros atualizados
	 * @throws SQLException 
	 */
	public Integer atualizaDadosPaciente(Statement st, String filial, Integer codigoPaciente, Registro solicitacao) throws SQLException {
		// The update keys on branch, patient code and pac_codigoapoiado all together, so the
		// return value is 0 when the prontuario in the request does not match the stored one.
		StringBuilder buf = new StringBuilder();
		String nomePaciente = solicitacao.getString(NOME_PACIENTE);
		String rgPaciente = solicitacao.getString(RG);	
		String cpf = solicitacao.getString(CPF);
		// TipoIdade derives the age unit and quantity from the birth date and today's date
		// formatted yyyy-MM-dd.
		TipoIdade tipoIdade =  new TipoIdade(solicitacao.getString(DATA_NASC), Funcoes.formataData("yyyy-MM-dd" , new Date()));
		HashMap<String, String> mapaEndereco = (HashMap<String, String>)solicitacao.getValor(ENDERECO);
		String sexo = solicitacao.getString(SEXO);
		
		// Any sex value other than F or M, in either case, becomes I, and that includes an empty
		// value.
		if (Funcoes.textoVazio(sexo) || !(sexo.equalsIgnoreCase("F") || sexo.equalsIgnoreCase("M")) )
			sexo = "I";
		
		buf.append("UPDATE paciente set ");
		buf.append("  pac_nome                   = ").append(getTextoSql(nomePaciente));
		buf.append(" ,pac_anomes                 = ").append(getTextoSql(tipoIdade.getTipoIdade()));
		buf.append(" ,pac_idade                  = ").append(tipoIdade.getQuantidade());
		buf.append(" ,pac_sexo                   = ").append(getTextoSql(sexo));
		buf.append(" ,pac_cpf                    = ").append(getTextoSql(cpf));
		buf.append(" ,pac_rg                     = ").append(getTextoSql(rgPaciente));
		buf.append(" ,pac_fone                   = ").append(getTextoSql(solicitacao.getString(TELEFONE)));
		buf.append(" ,pac_complemento            = ").append(getTextoSql(solicitacao.getString(COMPLEMENTO)));
		
		// The address columns change only when the request carries an address map. COALESCE stores
		// an empty string instead of null for the street and number. The neighborhood and city
		// codes are looked up on the same statement before this update runs.
		if (carregouEndereco(mapaEndereco)) {
			buf.append(" ,pac_endereco               = ").append("COALESCE(").append(getTextoSql(mapaEndereco.get(ENDERECO))).append(", '') ");
			buf.append(" ,pac_numeroendereco         = ").append("COALESCE(").append(getTextoSql(mapaEndereco.get(NUMERO))).append(", '') ");
			buf.append(" ,bai_codigo                 = ").append(getTextoSql(getCodigoBairro(st, filial, mapaEndereco.get(BAIRRO))));
			// If no city is found, the Integer null appends as the text null, so cid_codigo is set
			// to null.
			buf.append(" ,cid_codigo                 = ").append(getCodigoMunicipio(st, filial, mapaEndereco.get(IBGE), mapaEndereco.get(CIDADE)));
			buf.append(" ,pac_tipologradouroendereco = ").append(getTextoSql("OU"));
		}
		
		// pac_senhaweb is updated only when the request has that field, so an older password is
		// kept otherwise.
		if (solicitacao.possuiCampo("pac_senhaweb")) {
			buf.append(" ,pac_senhaweb = '").append(textoDB(solicitacao.getString("pac_senhaweb"))).append("' ");
		}
		
		buf.append(" WHERE ");
		buf.append(" fil_codigo = ").append(filial);
		buf.append(" and  pac_codigo = ").append(codigoPaciente);
		// An empty prontuario becomes the SQL literal null, and the comparison = null matches no
		// row.
		buf.append(" and pac_codigoapoiado = ").append(getTextoSql(solicitacao.getString(PRONTUARIO)));
		
		return Conexao.executeUpdate(filial, st, buf.toString());
	}

	/**
	 * The city is looked up first by IBGE code, then by name with ilike, and the method returns
	 * null if neither finds it. Running the second query on the same Statement closes the first
	 * ResultSet, as JDBC defines for a Statement.
	 */
	public Integer getCodigoMunicipio(Statement st, String filial, String ibge, String nomeMunicipio) throws SQLException {
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select cid_codigo as codigo ");
		buf.append(" from cidades ");
		buf.append(" where fil_codigo = ").append(filial);
		buf.append(" and cid_codigoibge = ").append(getTextoSql(ibge));
		
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		
		if (rs.next())
			return rs.getInt("codigo");
		
		buf = new StringBuilder();
		
		buf.append(" select cid_codigo as codigo ");
		buf.append(" from cidades ");
		buf.append(" where fil_codigo = ").append(filial);
		buf.append(" and cid_nome ilike ").append(getTextoSql(nomeMunicipio));
		
		rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		
		if (rs.next())
			return rs.getInt("codigo");
		
		return null;
	}
	
	/**
	 * The method sets the status and the response text on the log row keyed by branch and
	 * eih_codigo, then archives the SQL and closes its own statement.
	 */
	public void atualizaLogExportaIntegracaoHospital(String codFil, Long codigoLog, String retorno, String statusIntegracao) throws SQLException {
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		
		buf.append("UPDATE logexportaintegracaohospital SET ");
		buf.append(" lei_situacao  = ").append(getTextoSql(statusIntegracao));
		buf.append(" , lei_retorno = ").append(getTextoSql(retorno));
		buf.append(" WHERE fil_codigo = ").append(codFil);
		buf.append("   AND eih_codigo = ").append(codigoLog);

		Conexao.executeUpdate(codFil, st, buf.toString(), true);
		Conexao.arquivaSQL();
		Conexao.fecharStatement(st);
	}

	/**
	 * The neighborhood name is matched case-insensitively. The first code is returned as text, or
	 * null, and atualizaDadosPaciente quotes it through getTextoSql.
	 */
	public String getCodigoBairro(Statement st, String filial, String nomeBairro) throws SQLException {
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select bai_codigo as codigo ");
		buf.append("   from bairro ");
		buf.append("  where fil_codigo = ").append(filial);
		buf.append("    and bai_descricao ilike ").append(getTextoSql(nomeBairro));
		
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		
		if (rs.next())
			return rs.getString("codigo");
		
		return null;
	}

	/**
	 * Only null counts as no address. An empty map passes, and its get calls then return null for
	 * every field.
	 */
	private boolean carregouEndereco(HashMap<String, String> mapaEndereco) {
		return (mapaEndereco != null);
	}
	
	/**
	 * Text that Funcoes.textoVazio reports as empty becomes the unquoted literal null. Other text
	 * is escaped by StringUtil.textoDB and wrapped in single quotes, so Rua becomes 'Rua'.
	 */
	private String getTextoSql(String texto) {
		if (Funcoes.textoVazio(texto))
			return "null";
		
		return "'"+StringUtil.textoDB(texto.toString())+"'";
	}
	
	/**
	 * Null passes through. Callers that use this helper supply the surrounding quotes themselves.
	 */
	private String textoDB(String texto) {
		return texto == null ? null : StringUtil.textoDB(texto);
	}
	
	/**
	 * The method links a parent requisition to a child with unquoted numeric values, running on
	 * the caller's statement, and returns the number of rows inserted. A null child code appends
	 * as the text null.
	 */
	public Integer adicionaRequisicaoMultiguia(Statement st, String codigoFilial, Integer codigoRequisicaoPai, Integer codigoRequisicaoFilho) throws SQLException {
		StringBuilder buf = new StringBuilder("insert into requisicaorequisicao (fil_codigo, req_codigo, req_kodigo) values (");
		buf.append(codigoFilial);
		buf.append(",");
		buf.append(codigoRequisicaoPai);
		buf.append(",");
		buf.append(codigoRequisicaoFilho);
		buf.append(")");
		
		return ConexaoTemporaria.executeUpdate(codigoFilial, st, buf);
	}
}
