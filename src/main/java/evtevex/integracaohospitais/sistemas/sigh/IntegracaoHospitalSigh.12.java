package evtevex.integracaohospitais.sistemas.sigh;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalCliente;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.auxiliares.BairroService;
import evtevex.service.cadastro.auxiliares.CidadeService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilderException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class IntegracaoHospitalSigh extends AbstractIntegracaoHospital {
	private static String filiaisPermitidas = Variaveis.filialPadrao;
	protected static final boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + "/debug.evtevex");

	class TipoIdade {
		private String tipoIdade = null;
		private Integer quantidade = null;

		public TipoIdade(Date dataNascimento) {
			if (dataNascimento == null || dataNascimento.compareTo(new java.util.Date()) > 0) {
				return;
			}

			int difAno = Funcoes.yearsBetween(dataNascimento);
			int difMes = Funcoes.monthBetween(dataNascimento);
			int difDia = Funcoes.daysBetween(dataNascimento);

			if (difAno > 0) {
				this.quantidade = difAno;
				this.tipoIdade = "A";
			} else if (difMes > 0) {
				this.quantidade = difMes;
				this.tipoIdade = "M";
			} else {
				this.quantidade = difDia;
				this.tipoIdade = "D";
			}
		}

	}

	

	public PacienteBean getDadosPacienteSigh(Integer registro) {

		if (ParametrosLocais.getParametro("buscarDadosBaseHospital") == null || !(Integer.parseInt(ParametrosLocais.getParametro("buscarDadosBaseHospital")) == 1))
			return null;
		
		if (ConexaoIntegracaoHospitalCliente.getConnected() && registro != null) {
			StringBuilder buf = new StringBuilder();
			buf.append(" select registro ");
			buf.append("       ,pac.nm_paciente as nome ");
			buf.append("       ,CASE WHEN sex.nm_sexo ilike 'fem%' THEN "+getTextoSql("F"));
			buf.append("             ELSE "+getTextoSql("M") + " END as sexo ");
			buf.append("       ,pac.data_nasc as datanascimento ");
			buf.append("       ,pac.observacao as observacao ");
			buf.append("       ,CASE WHEN est.descr_est_civil ilike 's%' THEN "+getTextoSql("S"));
			buf.append("             WHEN est.descr_est_civil ilike 'c%' THEN "+getTextoSql("C"));
			buf.append("             WHEN est.descr_est_civil ilike 'd%' THEN "+getTextoSql("D"));
			buf.append("             WHEN est.descr_est_civil ilike 'v%' THEN "+getTextoSql("V"));
			buf.append("             WHEN est.descr_est_civil IS NULL THEN "+getTextoSql("I"));
			buf.append("             ELSE "+getTextoSql("O") + " END as estadocivil ");
			buf.append("       ,CASE WHEN pac.diabete IS NULL THEN "+getTextoSql("I"));
			buf.append("             WHEN pac.diabete THEN "+getTextoSql("S"));
			buf.append("             ELSE "+getTextoSql("N") + " END as diabetico ");
			buf.append("       ,pac.email as email ");
			buf.append(
					"       ,CASE WHEN doccpf.numero_documento IS NOT NULL and length(doccpf.numero_documento) > 0 THEN SUBSTRING(TRANSLATE(TRANSLATE(doccpf.numero_documento, '-', ''), '.', ''), 1, 3) || '.' || SUBSTRING(TRANSLATE(TRANSLATE(doccpf.numero_documento, '-', ''), '.', ''), 4, 3) || '.' || SUBSTRING(TRANSLATE(TRANSLATE(doccpf.numero_documento, '-', ''), '.', ''), 7, 3) || '-' || SUBSTRING(TRANSLATE(TRANSLATE(doccpf.numero_documento, '-', ''), '.', ''), 10, 2) END as cpf ");
			buf.append("       ,docrg.numero_documento as rg ");
			buf.append("       ,docsus.numero_documento as cns ");
			buf.append("       ,pac.pai as pai ");
			buf.append("       ,pac.mae as mae ");
			buf.append("       ,log.logradouro as endereco ");
			buf.append("       ,ende.numero as numeroEndereco ");
			buf.append("       ,ende.complemento as complemento ");
			buf.append("       ,log.bairro_inicial as bairro ");
			buf.append("       ,log.municipio as cidade ");
			buf.append("       ,log.tp_logradouro as tipoLogradouro ");
			buf.append("       ,mun.num_ibge as codigoibge ");
			buf.append("       ,UPPER(uf.sigla) as uf ");
			buf.append(
					"       ,CASE WHEN log.cep IS NOT NULL and length(log.cep) >= 8 THEN SUBSTRING(TRANSLATE(log.cep, '-', ''), 1, 5) || '-' || SUBSTRING(TRANSLATE(log.cep, '-', ''), 6, 3) ELSE null END as cep ");
			buf.append(
					"       ,CASE WHEN pac.fone_res_1 IS NOT NULL THEN '(' || SUBSTRING(pac.fone_res_1, 1, 2) || ') ' || SUBSTRING(pac.fone_res_1, 3, 4) || '-' || SUBSTRING(pac.fone_res_1, 7, 4) ELSE null END as foneresidencial ");
			buf.append(
					"       ,CASE WHEN pac.fone_cel_1 IS NOT NULL THEN '(' || SUBSTRING(pac.fone_cel_1, 1, 2) || ') ' || SUBSTRING(pac.fone_cel_1, 3, 4) || '-' || SUBSTRING(pac.fone_cel_1, 7, 4) ELSE null END as fonecelular ");
			buf.append(
					"       ,CASE WHEN pac.fone_com_1 IS NOT NULL THEN '(' || SUBSTRING(pac.fone_com_1, 1, 2) || ') ' || SUBSTRING(pac.fone_com_1, 3, 4) || '-' || SUBSTRING(pac.fone_com_1, 7, 4) ELSE null END as fonecomercial ");
			buf.append("   from sigh.pacientes pac ");
			buf.append("   left join sigh.estados_civis est on pac.cod_est_civil = est.id_est_civil ");
			buf.append("   left join sigh.sexos sex on pac.cod_sexo = sex.id_sexo ");
			buf.append("   left join sigh.enderecos ende on pac.id_paciente = ende.cod_paciente ");
			buf.append("   left join endereco_sigh.logradouros log on ende.cod_logradouro = log.id_logradouro ");
			buf.append(
					"   left join endereco_sigh.municipios mun on mun.nm_municipio ilike coalesce(log.municipio, '') ");
			buf.append("   left join endereco_sigh.ufs uf on uf.sigla ilike coalesce(log.uf, '') ");
			buf.append("   left join sigh.tipos_documentos tprg on tprg.nm_tp_documento ilike '%civil%' ");
			buf.append("   left join sigh.tipos_documentos tpcpf on tpcpf.nm_tp_documento ilike '%cpf%' ");
			buf.append("   left join sigh.tipos_documentos tpsus on tpsus.nm_tp_documento ilike '%CNS%' ");
			buf.append(
					"   left join sigh.documentos_pacientes docrg on pac.id_paciente = docrg.cod_paciente and tprg.id_tp_documento = docrg.cod_tp_documento ");
			buf.append(
					"   left join sigh.documentos_pacientes doccpf on pac.id_paciente = doccpf.cod_paciente and tpcpf.id_tp_documento = doccpf.cod_tp_documento ");
			buf.append(
					"   left join sigh.documentos_pacientes docsus on pac.id_paciente = docsus.cod_paciente and tpsus.id_tp_documento = docsus.cod_tp_documento ");
			buf.append("  where pac.registro = " + registro);

			Statement st = ConexaoIntegracaoHospitalCliente.getStatement();

			try {

				ResultSet rs = ConexaoIntegracaoHospitalCliente.executeQuery(st, buf.toString());
				if (rs.next()) {
					FilialVO filialVO = new FilialVO();

					filialVO.setCodigo(Integer.parseInt(filialPadrao));
					TipoIdade idade = new TipoIdade(rs.getDate("datanascimento"));
					PacienteBean pacienteBean = new PacienteBean();

					pacienteBean.setFilial(filialVO);
					pacienteBean.setCodigoApoiado(rs.getString("registro"));
					if (rs.getString("nome") != null) {
						pacienteBean.setNome(rs.getString("nome").substring(0, rs.getString("nome").length() <= 80 ? rs.getString("nome").length() : 80));
					}
					pacienteBean.setSexo(rs.getString("sexo")); // M F
					pacienteBean.setDataNascimento(rs.getDate("datanascimento"));
					if (rs.getString("observacao") != null) {
						pacienteBean.setObservacao(rs.getString("observacao").substring(0, rs.getString("observacao").length() <= 500 ? rs.getString("observacao").length() : 500));
					}
					pacienteBean.setEstadoCivil(rs.getString("estadocivil"));
					pacienteBean.setDiabetico(rs.getString("diabetico"));
					if (rs.getString("email") != null) {
						pacienteBean.setEmail(rs.getString("email").substring(0, rs.getString("email").length() <= 100 ? rs.getString("email").length() : 100));
					}
					pacienteBean.setCpf(rs.getString("cpf"));
					pacienteBean.setRg(rs.getString("rg"));
					if (rs.getString("pai") != null) {
						pacienteBean.setPai(rs.getString("pai").substring(0, rs.getString("pai").length() <= 80 ? rs.getString("pai").length() : 80));
					}
					if (rs.getString("mae") != null) {
						pacienteBean.setMae(rs.getString("mae").substring(0, rs.getString("mae").length() <= 80 ? rs.getString("mae").length() : 80));
					}
					if (rs.getString("endereco") != null) {
						pacienteBean.setEndereco(rs.getString("endereco").substring(0, rs.getString("endereco").length() <= 80 ? rs.getString("endereco").length() : 80));
					}
					if (rs.getString("numeroEndereco") != null) {
						pacienteBean.setNumeroEndereco(rs.getString("numeroEndereco").substring(0, rs.getString("numeroEndereco").length() <= 15 ? rs.getString("numeroEndereco").length() : 15));
					}
					if (rs.getString("tipoLogradouro") != null) {
						pacienteBean.setTipoLogradouro(rs.getString("tipoLogradouro").substring(0, rs.getString("tipoLogradouro").length() <= 2 ? rs.getString("tipoLogradouro").length() : 2));
					}
					if (rs.getString("cns") != null) {
						pacienteBean.setCartaoSus(rs.getString("cns"));
					}
					if (rs.getString("complemento") != null) {
						pacienteBean.setComplemento(rs.getString("complemento").substring(0, rs.getString("complemento").length() <= 50 ? rs.getString("complemento").length() : 50));
					}
					pacienteBean.setFone(rs.getString("foneresidencial"));
					pacienteBean.setFoneComercial(rs.getString("fonecomercial"));
					pacienteBean.setCelular(rs.getString("fonecelular"));
					pacienteBean.setCep(rs.getString("cep"));
					pacienteBean.setSenhaWeb(Funcoes.gerarSenhaWeb());
					UsuarioVO usuario = new UsuarioVO();
					usuario.setCodigo(Variaveis.login);
					usuario.setFilial(filialVO);
					pacienteBean.setUsuario(usuario);
					pacienteBean.setDataHora(new java.util.Date());
					if (idade != null) {
						pacienteBean.setIdade(idade.quantidade);
						pacienteBean.setTipoIdade(idade.tipoIdade);
					}

					BairroVO bairroVO = new BairroService().getBairroNome(filialPadrao, rs.getString("bairro"));
					pacienteBean.setBairro(bairroVO);

					/** Cidade **/
					if (rs.getString("cidade") != null) {

						CidadeVO cidadeVO = new CidadeService().getCidadeNome(filialPadrao, rs.getString("cidade"));

						if (cidadeVO == null) {
							cidadeVO = new CidadeVO();
							cidadeVO.setFilial(filialVO);
							cidadeVO.setNome(rs.getString("cidade"));
							cidadeVO.setUf(rs.getString("uf"));
							cidadeVO.setCodigoIbge(rs.getString("codigoibge") == null ? null : Integer.parseInt(rs.getString("codigoibge")));
						}
						pacienteBean.setCidade(cidadeVO);
					}
					return pacienteBean;
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível buscar dados do paciente na base de dados hospitalar.\n" + e.getMessage(),
						e.getStackTrace());
			} finally {
				ConexaoIntegracaoHospitalCliente.fecharStatement(st);

			}
		}
		return null;
	}

	@Override
	public boolean getConectarBanco() {
		return true;
	}

	protected String xml;

	private String filialPadrao = Variaveis.filialPadrao;

	public static String getTextoSql(String texto) {

		if (Funcoes.textoVazio(texto)) {
			return "null";
		}

		return "'" + StringUtil.textoDB(texto) + "'";
	}

	public boolean getCobrancaContaPaciente(Statement st, String filial, String convenio) throws Exception {
		boolean gerarCobranca = false;
		ResultSet rs = null;

		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select COALESCE(con_integracaohospital, '') as xmlConvenio ");
			buf.append(" from convenios where fil_codigo = " + filial);
			buf.append(" and con_codigo = " + convenio);

			rs = st.executeQuery(buf.toString());

			if (rs.next()) {
				String aux = StringUtil.getValor(rs.getString("xmlConvenio"), "cobranca", true);
				gerarCobranca = (aux != null && !Funcoes.textoVazio(aux) ? aux.equalsIgnoreCase("true") : false);
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			DBUtil.fecharResultSet(rs);
		}

		return gerarCobranca;
	}

	@Override
	public void fecharConexoes() {
		ConexaoIntegracaoHospitalCliente.shutdown();
		ConexaoIntegracaoHospitalServidor.shutdown();
	}

	public static void insereIntegracaoHospital(
			ProtocoloIntegracaoHospital protocolo,
			String filial,
			String tipoOperacao, String... comando) throws XMLStringBuilderException {
		Statement stAux = Conexao.getStatement();
		IntegracaoHospitalSigh.insereIntegracaoHospital(false, stAux, () -> {
			try {
				ConexaoTemporaria.arquivaSQL();
				return true;
			} catch (Exception e) {
				return false;
			}
		}, () -> {
			try {
				ConexaoTemporaria.anulaSQL();
				return true;
			} catch (Exception e) {
				return false;
			}
		}, filiaisPermitidas, protocolo, filial, tipoOperacao, comando);
		Conexao.fecharStatement(stAux);
	}

	public static void insereIntegracaoHospital(
			boolean isColetaWeb,
			Statement stAux,
			Callable<Boolean> arquivar,
			Callable<Boolean> anular,
			String filiaisPermitidasIntegracao,
			ProtocoloIntegracaoHospital protocolo,
			String filial,
			String tipoOperacao,
			String... comando) throws XMLStringBuilderException {
		ArrayList<String> listaFiliaisPermitidas = StringUtil.explode(filiaisPermitidasIntegracao, ",");
		String codigoFilial = null;

		if (!Funcoes.textoVazio(filial)) {
			codigoFilial = new Integer(filial).toString();
		}
		if (!Funcoes.textoVazio(codigoFilial) && listaFiliaisPermitidas.contains(codigoFilial)) {
			AbstractIntegracaoHospital.insereIntegracaoHospital(isColetaWeb, stAux, () -> {
				try {
					arquivar.call();
					return true;
				} catch (Exception e) {
					return false;
				}
			}, () -> {
				try {
					anular.call();
					return true;
				} catch (Exception e) {
					return false;
				}
			}, protocolo, filial, tipoOperacao, comando);
		}
	}

	/**
	 * Verifica se o exame já foi enviado para a base integrada.
	 * 
	 * @param st
	 * @param filial
	 * @param requisicao
	 * @param exame
	 * @param material
	 * @return true se exame enviado
	 * @throws Exception
	 */
	public static boolean isExameInseridoSigh(Statement st, String filial, String requisicao, String exame,
			String material) throws Exception {
		boolean retorno = false;
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select exr_integracaohospital is not null as temIntegracao");
			buf.append("   from examerequisicao ");
			buf.append(" where fil_codigo = " + filial);
			buf.append("    and req_codigo = " + requisicao);
			buf.append("    and exa_codigo = '" + StringUtil.textoDB(exame) + "' ");
			buf.append("    and mco_codigo = " + material);

			// SELECIONA DADOS REQUISIÇÃO
			ResultSet rs = st.executeQuery(buf.toString());
			if (rs.next()) {
				retorno = rs.getBoolean("temIntegracao");
			}

			rs.close();

			return retorno;
		} catch (Exception e) {
			throw new Exception("Não foi possível verificar se o exame já foi inserido no SIGH: " + e.getMessage(), e);
		}
	}

	
	public static boolean validaExportacaoRequisicaoSituacaoI(Statement st, String filial, String requisicao, String exame, String material)
			throws Exception {
		String xml = carregarXmlHospitalEstacao(st, filial);
		boolean isExportarRequisicao = (!Funcoes.textoVazio(xml) && xml.contains("ExportarRequisicao")
				? StringUtil.getBoolean(xml, "ExportarRequisicao")
				: false);

		return isExportarRequisicao || isExameInseridoSigh(st, filial, requisicao, exame, material);
	}

	private String getCodigoPrestador(String crmPrestador, String conselho, String uf) {
		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append(
				" select codigo from sigh.v_cons_prestadores_cbos_" + StringUtil.getValor(xml, "NomeIntegracao", true));
		buf.append(" where crm_prestador = '" + StringUtil.textoDB(crmPrestador) + "'");
		buf.append(" and nm_conselho = '" + StringUtil.textoDB(conselho) + "'");
		buf.append(" and uf = '" + StringUtil.textoDB(uf) + "'");

		try {
			ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
			if (rs.next()) {
				return rs.getString("codigo");
			}
			return null;
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
			return null;
		} finally {
			ConexaoIntegracaoHospitalServidor.fecharStatement(st);
		}
	}

}
