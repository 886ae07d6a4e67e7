package evtevex.integracaohospitais.sistemas.tasy;

import evtevex.apoio.util.Util;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class IntegracaoHospitalTasy extends AbstractIntegracaoHospital {

	private String filialConf = null;
	private String usuarioConf = null;
	private String senhaConf = null;
	
	private class DadosExameMaterial {

		String codigoExame = null;
		Integer codigoMaterial = null;
		String situacao = null;

		public DadosExameMaterial(String codigoExame, Integer codigoMaterial, String situacao) {
			this.codigoExame = codigoExame;
			this.codigoMaterial = codigoMaterial;
			this.situacao = situacao;
		}

		public String getCodigoExame() {
			return codigoExame;
		}

		public Integer getCodigoMaterial() {
			return codigoMaterial;
		}

		public String getSituacao() {
			return situacao;
		}

	}

	/**
	 * Insere um paciente baseado no seu xml. Se já existir um paciente com o
	 * mesmo CPF, retorna o código dele.
	 * 
	 * @param st
	 *          JDBC Statement para executar as queries.
	 * @param cpf
	 *          CPF do paciente.
	 * @param xml
	 *          XML no padrao do Tasy.
	 * @param dataNascimento
	 *          Data de nascimento padrão "dd/MM/yyyy".
	 * @param idade
	 *          Tipo e quantidade da idade do paciente.
	 * @return Código do paciente no sistema.
	 */
	private Integer inserePaciente(Statement st, String cpf, String xml, String dataNascimento, TipoIdade idade) throws IntegracaoHospitalException {
		debug("inserindo paciente");
        
		String nomePaciente = StringUtil.getValor(xml, "NM_PACIENTE", true);
		
		try {
			if (!Funcoes.textoVazio(cpf)) {
				StringBuilder buf = new StringBuilder();
				buf.append(" select pac_codigo as codigo ");
				buf.append("   from paciente ");
				buf.append(" where fil_codigo = ").append(this.filialConf);
				buf.append("   and length(trim(pac_cpf)) > 0 ");
				buf.append("   and cast(trim(replace(replace(pac_cpf, '.', ''), '-', '')) as numeric) = cast(").append(getTextoSql(cpf)).append(" as numeric)");
				debug(buf.toString());

				try {
					ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
					if (rs.next()) {
						return rs.getInt("codigo");
					}
				} catch (Exception e) {
					HashMap<String, Object> chaves = new HashMap<String, Object>();
					chaves.put("Filial", this.filialConf);
					chaves.put("CPF", cpf);
					
					throw montaExcecao(e, "insere paciente", "N\u00e3o foi poss\u00edvel buscar paciente", chaves, null);
				}
			}

			Integer codigoPaciente = this.getSequencialPaciente(st);

			String endereco = StringUtil.getValor(xml, "DS_ENDERECO", true);
			String numeroEndereco = StringUtil.getValor(xml, "NR_ENDERECO", true);

            String nomeBairro = StringUtil.getValor(xml, "DS_BAIRRO", true);

            nomeBairro = StringUtil.limpaString(nomeBairro, new String[] {",", ".", "/", "-", " ", "\\"});

			String codigoBairro = this.getCodigoBairro(st, nomeBairro);

			String nomeMunicipio = StringUtil.getValor(xml, "DS_MUNICIPIO", true);

			Integer codigoMunicipio = this.getCodigoMunicipio(st, nomeMunicipio);

			String sexo = StringUtil.getValor(xml, "IE_SEXO", true);
			if (Funcoes.textoVazio(sexo)) {
				sexo = "I";
			} else if (!sexo.equalsIgnoreCase("F") && !sexo.equalsIgnoreCase("M")) {
				sexo = "I";
			}

			StringBuilder buf = new StringBuilder();
			buf.append("  insert into paciente ");
			buf.append("        (fil_codigo ");
			buf.append("        ,pac_codigo ");
			buf.append("        ,pac_nome ");
			buf.append("        ,pac_anomes ");
			buf.append("        ,pac_idade ");
			buf.append("        ,pac_datanasc ");
			buf.append("        ,pac_sexo ");
			buf.append("        ,pac_cpf ");

			buf.append("        ,pac_endereco ");
            buf.append("        ,pac_numeroendereco ");
			buf.append("        ,pac_complemento ");

			buf.append("        ,pac_fone ");
			buf.append("        ,pac_cep ");

			buf.append("        ,bai_codigo ");
			buf.append("        ,cid_codigo ");
			buf.append("        ,pac_senhaweb ");
			buf.append("        ,pac_peso ");
			buf.append("        ,pac_altura ");
			buf.append("        ,pac_responsavelcobranca ");
			buf.append("        ,pac_obscoleta ");

			buf.append("        ,pac_matricconv ");
			buf.append("        ,pac_tipologradouroendereco ");
			buf.append(" ) ");

			buf.append(" values (");
			buf.append(this.filialConf);
			buf.append(",").append(codigoPaciente);
			buf.append(",").append(getTextoSql(nomePaciente));
			buf.append(",").append(getTextoSql(idade.getTipoIdade()));
			buf.append(",").append(idade.getQuantidade());
			buf.append(",").append(getTextoSql(Funcoes.formataData("yyyy-MM-dd", Funcoes.getData("dd/MM/yyyy", dataNascimento))));
			buf.append(",").append(getTextoSql(sexo));
			buf.append(",").append(getTextoSql(cpf));

			buf.append(",COALESCE(").append(getTextoSql(endereco)).append(", '') ");
			buf.append(",COALESCE(").append(getTextoSql(numeroEndereco)).append(", '') ");
			buf.append(",").append(getTextoSql(StringUtil.getValor(xml, "DS_COMPLEMENTO", true)));

			buf.append(",").append(getTextoSql(StringUtil.getValor(xml, "NR_TELEFONE", true)));
			buf.append(",").append(getTextoSql(StringUtil.getValor(xml, "CD_CEP", true)));

			buf.append(",").append(getTextoSql(codigoBairro));
			buf.append(",").append(codigoMunicipio);
			buf.append(",").append(getTextoSql(Funcoes.gerarSenhaWeb()));
			buf.append(",").append(this.trataValorNumerico(StringUtil.getValor(xml, "QT_PESO", true)));
			buf.append(",").append(this.trataValorNumerico(StringUtil.getValor(xml, "QT_ALTURA_CM", true)));
			buf.append(",").append(getTextoSql(StringUtil.getValor(xml, "NM_PESSOA_RESPONSAVEL", true)));
			buf.append(",").append(getTextoSql(this.removeCData(StringUtil.getValor(xml, "DS_OBSERVACAO_COLETA", true))));
			buf.append(",").append(getTextoSql(StringUtil.getValor(xml, "CD_USUARIO_CONVENIO", true)));

			buf.append(",").append(getTextoSql("OU"));

			buf.append(") ");

			debug(buf.toString());
			int qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
			if (qtde == 0) {
				HashMap<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("Filial", this.filialConf);
				chaves.put("Paciente", codigoPaciente);
				
				throw montaExcecao(null, "insere paciente", "O paciente n\u00e3o foi inserido.", chaves, null);
			}

			debug("exportando para web");
			Util.exportaWebPaciente(this.filialConf, codigoPaciente.toString(), true, ConexaoTemporaria.getStatement());

			return codigoPaciente;
		} catch (Exception e) {
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Filial", this.filialConf);
			chaves.put("Paciente", nomePaciente);
			
			throw montaExcecao(e, "insere paciente", "N\u00e3o foi poss\u00edvel inserir o paciente", chaves, null);
		}
	}

	private String trataValorNumerico(String valor) {
		if (Funcoes.textoVazio(valor)) {
			return "null";
		}
		return valor.replace(",", ".");
	}

	private String getCodigoBairro(Statement st, String nomeBairro) throws SQLException {
		debug("buscando c\u00f3digo do bairro");
		StringBuilder buf = new StringBuilder();
		buf.append(" select bai_codigo as codigo ");
		buf.append("   from bairro ");
		buf.append("  where fil_codigo = ").append(this.filialConf);
		buf.append("    and bai_descricao ilike ").append(getTextoSql(nomeBairro));
		
		debug(buf.toString());

		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) {
			return rs.getString("codigo");
		}

		return null;
	}

	private Integer getCodigoMunicipio(Statement st, String nomeMunicipio) throws SQLException {
		debug("buscando c\u00f3digo do munic\u00edpio");
		StringBuilder buf = new StringBuilder();
		buf.append(" select cid_codigo as codigo ");
		buf.append("   from cidades ");
		buf.append("  where fil_codigo = ").append(this.filialConf);
		buf.append("    and cid_nome ilike ").append(getTextoSql(nomeMunicipio));
		
		debug(buf.toString());

		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) {
			return rs.getInt("codigo");
		}

		return null;
	}

	/**
	 * Obtém o sequencial para inserir o próximo paciente.
	 * 
	 * @param st
	 *          Statement JDBC para criar a query
	 * @return Sequencial do paciente.
	 */
	private Integer getSequencialPaciente(Statement st) throws Exception {
		debug("gerando sequencial do paciente");
		StringBuilder buf = new StringBuilder();
		buf.append(" select nextval('paciente_").append(this.filialConf).append("_sequence') as codigo ");
		
		debug(buf.toString());
		
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) {
			String codigo = rs.getString("codigo");
			
			codigo = DBUtil.formatarValorParaIntegracao(this.filialConf, String.valueOf(codigo), !ParametrosGerais.getTipoIntegracao().equals("N"), 7);
			
			return Integer.parseInt(codigo);
		}

		throw montaExcecao(null, "sequencial paciente", "N\u00e3o foi poss\u00ed\u00advel requisitar o sequencial para o paciente.", null, null);
	}

	/**
	 * Obtém o sequencial para inserir a próxima requisição.
	 * 
	 * @param st
	 *          Statement JDBC para criar a query
	 * @return Sequencial da requisição.
	 */
	private Integer getSequencialRequisicao(Statement st) throws Exception {
		debug("gerando sequencial da requisi\u00e7\u00e3o");
		StringBuilder buf = new StringBuilder();
		buf.append(" select nextval('requisicao_").append(this.filialConf).append("_sequence') as codigo ");
		
		debug(buf.toString());
		
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) {
			return rs.getInt("codigo");
		}

		throw montaExcecao(null, "sequencial requisi\u00e7\u00e3o", "N\u00e3o foi poss\u00edvel requisitar o sequencial para a requisi\u00e7\u00e3o.", null, null);
	}

	/**
	 * Integra os exames suspensos.
	 * 
	 * @param st
	 *          JDBC Statement.
	 * @param erros
	 *          Objeto com a lista de erros para adicionar os erros, caso houver.
	 */
	private void integraExamesSuspensos(Statement st, DadosErrosIntegracaoHospital erros) {
		debug("integrando exames suspensos");
		
		try {
			String xmlExamesSuspensos = this.obterListaExamesSuspensos();
			this.processaXMLExamesSuspensos(st, xmlExamesSuspensos, erros);
		} catch (IntegracaoHospitalException e) {
			erros.errosHospital.add(e);
		} catch (Exception e) {
			erros.errosHospital.add(montaExcecao(e, "integra exames suspensos", null, null, null));
		}
	}

	/**
	 * Processa o xml de exames suspensos.
	 * 
	 * @param st
	 *          JDBC Statement.
	 * @param xml
	 *          XML de exames suspensos.
	 * @param erros
	 *          Objeto com a lista de erros para adicionar os erros, caso houver.
	 * @throws Exception
	 */
	private void processaXMLExamesSuspensos(Statement st, String xml, DadosErrosIntegracaoHospital erros) throws Exception {
		if (Funcoes.textoVazio(xml)) {
			return;
		}
		
		debug("processando xml de exames suspensos");

		HashMap<Integer, ArrayList<String>> examesPrescricao = this.agrupaExamesPrescricao(StringUtil.getValores(xml, "EXAME"));
		if (examesPrescricao != null) {

			for (Integer prescricao : examesPrescricao.keySet()) {
				ArrayList<String> listaXml = examesPrescricao.get(prescricao);

				try {
					// Cancela os exames suspensos no laboratório.
					this.cancelaExamesRequisicao(st, prescricao, listaXml);

					// Registra os exames como suspenso no Tasy.
					ArrayList<String> listaXmlExamesProblemaTasy = this.registraExamesSuspensosRetornaErros(prescricao, listaXml);
					if ((listaXmlExamesProblemaTasy == null) || (listaXmlExamesProblemaTasy.size() == 0)) {
						ConexaoTemporaria.arquivaSQL();
						continue;
					}

					// Se houver algum erro ao registrar no Tasy, desfaz as alterações
					// no banco.
					try {
						ConexaoTemporaria.anulaSQL();
					} catch (Exception e) {
					}

					// Cria o log de erros.
					for (String xmlErro : listaXmlExamesProblemaTasy) {
						ArrayList<String> auxErros = new ArrayList<String>();
						auxErros.add(xmlErro);
						
						erros.errosHospital.add(montaExcecao(null, "processa xml exames suspensos", "O Tasy retornou uma 'falha' ao registrar o exame suspenso como integrado.", null, auxErros));
					}
				} catch (Exception e) {
					try {
						ConexaoTemporaria.anulaSQL();
					} catch (Exception e2) {
					}

					if (e instanceof IntegracaoHospitalException) {
						erros.errosHospital.add((IntegracaoHospitalException) e);
					} else {
						IntegracaoHospitalException novaExcecao = montaExcecao(e, "processa xml exames suspensos", "N\u00e3o foi poss\u00edvel processar xml", null, listaXml);
						
						erros.errosHospital.add(novaExcecao);
					}
				}
			}
		}
	}

	/**
	 * Registra no Tasy a lista de exames como suspensos.
	 * 
	 * @param numeroPrescricao
	 *          Número da prescrição Tasy.
	 * @param listaXmlExamesSuspensos
	 *          Lista de xmls dos exames suspensos.
	 * @return Lista de exames com problemas.
	 * @throws Exception
	 *           Caso o Tasy retorne algum erro ou haja um problema de conexão.
	 */
	private ArrayList<String> registraExamesSuspensosRetornaErros(Integer numeroPrescricao, ArrayList<String> listaXmlExamesSuspensos) throws Exception {
		if ((listaXmlExamesSuspensos == null) || (listaXmlExamesSuspensos.size() == 0)) {
			return null;
		}
		
		debug("registrando exames suspensos");

		XMLStringBuilder xmlRegistro = new XMLStringBuilder();

		xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
		xmlRegistro.abrir("LABORATORIO");
		xmlRegistro.abrir("EXAMES");

		for (String xml : listaXmlExamesSuspensos) {
			xmlRegistro.abrir("EXAME");
			xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao.toString());
			xmlRegistro.escrever("NR_SEQUENCIA", StringUtil.getValor(xml, "NR_SEQUENCIA", true));
			xmlRegistro.fechar("EXAME");
		}

		xmlRegistro.fechar("EXAMES");
		xmlRegistro.fechar("LABORATORIO");

		LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
		parametros.put("nmUsuario", this.usuarioConf);
		parametros.put("dsSenha", this.senhaConf);
		parametros.put("dsXml", xmlRegistro.getXML());

		String xmlRetorno = this.getRetornoWebService("registraExamesSuspensos", parametros);
		debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
		debug(xmlRetorno);

		if (xmlRetorno.contains("faultstring")) {
			throw new Exception(StringUtil.getValor(xmlRetorno, "faultstring"));
		}
		
		debug(xmlRetorno);
		
		return this.processaXMLRetornoExamesSuspensos(numeroPrescricao, xmlRetorno);
	}

	/**
	 * Processa o xml de retorno dos exames suspensos.
	 * 
	 * @param numeroPrescricao
	 *          Número da prescrição do Tasy.
	 * @param xmlRetorno
	 *          XML de retorno do Tasy.
	 * @return Lista de exames com problemas.
	 */
	private ArrayList<String> processaXMLRetornoExamesSuspensos(Integer numeroPrescricao, String xmlRetorno) {
		if (Funcoes.textoVazio(xmlRetorno)) {
			return null;
		}
		
		debug("processando xml de retorno de exames suspensos");

		ArrayList<String> listaErros = new ArrayList<String>();

		String[] exames = StringUtil.getValores(xmlRetorno, "EXAME");
		for (String exame : exames) {
			String sequencia = StringUtil.getValor(exame, "NR_SEQUENCIA", true);

			// O retorno está como CDATA dentro da string.
			String erro = StringUtil.getValor(exame, "DS_ERRO", true);
			erro = this.removeCData(erro);

			if (!erro.trim().equalsIgnoreCase("OK")) {
				StringBuilder buf = new StringBuilder();
				buf.append("ERRO AO REGISTRAR COMO SUSPENSO - ");
				buf.append("PRESCRI\u00c7\u00c3O = ").append(numeroPrescricao).append(", ");
				buf.append("SEQU\u00caNCIA = ").append(sequencia).append(", ");
				buf.append("ERRO = \"").append(erro).append("\"");
				
				listaErros.add(buf.toString());
			}
		}

		return (listaErros.size() > 0) ? listaErros : null;
	}

	/**
	 * Obtém o código da requisição através do número da prescrição.
	 * 
	 * @param numeroPrescricao
	 *          Número da prescrição do Tasy.
	 * @return Código da requisição, ou -1 se nenhuma for localizada.
	 */
	private Integer getRequisicaoPrescricao(Statement st, Integer numeroPrescricao) throws Exception {
		debug("buscando requisi\u00e7\u00e3o utilizando prescri\u00e7\u00e3o");
		StringBuilder buf = new StringBuilder();
		buf.append(" select req_codigo as codigo ");
		buf.append("   from requisicao ");
		buf.append("  where cast(COALESCE(req_codigoapoiado, '-1') as numeric) = ").append(numeroPrescricao);
		buf.append("    and fil_codigo = ").append(this.filialConf);
		buf.append("    and not req_excluida ");
		
		debug(buf.toString());
		
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) {
			return rs.getInt("codigo");
		}
		
		debug("Nenhum requisi\u00e7\u00e3o localizada para ser cancelada. O LOG SER\u00c1 IGNORADO.");

		return -1;
	}

	/**
	 * Localiza o exame de uma requisição a partir da sequência enviada no xml do
	 * Tasy.
	 * 
	 * @param codigoRequisicao
	 *          Código da requisição.
	 * @param numeroPrescricao
	 *          Número da prescrição.
	 * @param sequencia
	 *          Sequência do exame no xml do Tasy.
	 * @return Exame, material e situação do exame da requisição.
	 */
	private DadosExameMaterial getExameRequisicaoSequencia(Statement st, Integer codigoRequisicao, Integer numeroPrescricao, String sequencia) throws Exception {
		debug("buscando exames da requisi\u00e7\u00e3o utilizando sequencia");
		StringBuilder buf = new StringBuilder();
		buf.append(" select exa_codigo as exame ");
		buf.append("       ,mco_codigo as material ");
		buf.append("       ,exr_situacao as situacao ");
		buf.append("   from examerequisicao ");
		buf.append("  where fil_codigo = ").append(this.filialConf);
		buf.append("    and req_codigo = ").append(codigoRequisicao);
		buf.append("    and exr_integracaohospital ilike '%<").append("protocolo").append(">").append(ProtocoloIntegracaoHospital.TASY.getNome()).append("</").append("protocolo").append(">%' ");
		buf.append("    and exr_integracaohospital ilike ").append(getTextoSql("%<" + "SEQUENCIA" + ">" + sequencia + "</" + "SEQUENCIA" + ">%")).append(" ");
		
		debug(buf.toString());
		
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) {
			return new DadosExameMaterial(rs.getString("exame"), rs.getInt("material"), rs.getString("situacao"));
		}

		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("Filial", this.filialConf);
		chaves.put("Requisi\u00e7\u00e3o", codigoRequisicao);
		chaves.put("Protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
		chaves.put("Prescri\u00e7\u00e3o Tasy", numeroPrescricao);
		chaves.put("Sequencia Tasy", sequencia);
						
		throw montaExcecao(null, "localiza exame da prescri\u00e7\u00e3o", "O exame n\u00e3o foi localizado.", chaves, null);
	}

}
