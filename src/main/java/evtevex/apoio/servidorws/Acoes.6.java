package evtevex.apoio.servidorws;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.apoio.util.Util;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote actions for an apoiado. Each public method identifies the apoiado by the "chave"
 * parameter and works through the shared conexao, ending with arquivaSQL on success or anulaSQL on
 * any exception.
 */
public class Acoes {

	private Conexao conexao;

	/**
	 * Creates or updates a patient sent by the apoiado, matched by filial, apoiado code and the
	 * apoiado's own patient code. Only filial types C or V (either case) are handled. Any other
	 * type changes nothing and returns an empty set with no "codigo".
	 */
	public ParametroSet enviarPaciente(ParametroSet param) throws Exception {
		ParametroSet paramRetorno = new ParametroSet();
		Apoiado apoiado = new Apoiado(param.getString("chave"));

		// apoiado tem q ser Clinica ou Veterinária
		if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
			ParametroSet pac = param.getParametroSet("paciente");
			String filialString = String.valueOf(apoiado.getCodigoFilial());
			Long codigo = null;
			// The apoiado's patient code may arrive as text or as a number. A null string means it
			// came as a long, and the flag keeps that type so the insert binds it the same way.
			String codigoApoio = pac.getString("codigo");
			boolean codigoApoioStr = true;
			if (codigoApoio == null) {
				codigoApoioStr = false;
				codigoApoio = String.valueOf(pac.getLong("codigo"));
			}
			// st serves the lookup, the sequence and the auto-copy, while st1 serves the web
			// export. Both are closed in the finally block.
			Statement st = conexao.getStatement();
			Statement st1 = conexao.getStatement();
			try {
				String sql = "select pac_codigo from paciente where fil_codigo = " + apoiado.getCodigoFilial() + " and con_codigo = " + apoiado.getCodigo() + " and pac_codigoapoiado = '" + StringUtil.textoDB(codigoApoio) + "'";
				ResultSet rs = null;
				try {
					rs = st.executeQuery(sql);
					// Only the first matching row is used if more than one patient carries the
					// same apoiado code.
					if (rs.next()) {
						codigo = rs.getLong("pac_codigo");
					}
				} finally {
					if (rs != null) {
						rs.close();
					}
				}
				// fazer a inclusão do cadastro do paciente apenas se for um novo
				// paciente
				if (codigo == null) {
					// The raw sequence value is kept apart from the formatted key because the
					// auto-copy below needs both. The key depends on whether the integration type
					// is "N".
					long codigoOrigemPaciente = Long.parseLong(DBUtil.getSequencia(st, "paciente", filialString));
					codigo = Long.parseLong(DBUtil.formatarValorParaIntegracao(filialString, String.valueOf(codigoOrigemPaciente),
							!ParametrosGerais.getTipoIntegracao().equals("N"), 7));
					StringBuilder buf = new StringBuilder();
					buf.append("insert into paciente (fil_codigo, pac_codigo, bai_codigo, pac_nome, pac_sexo, ");
					buf.append("pac_datanasc, pac_vip, pac_grpsangue, pac_fatorrh, pac_fatordu, ");
					buf.append("pac_cor, pac_observ, pac_dadoclinico, pac_peso, pac_altura, ");
					buf.append("pac_matricconv, pac_titularconv, pac_profissao, pac_fumante, ");
					buf.append("pac_diabetico, pac_rg, pac_cpf, pac_estcivil, pac_numfilho, ");
					buf.append("pac_dum, cid_codigo, pac_fax, pac_celular, ");
					buf.append("pac_fonecomercial, pac_fone, pac_cep, pac_complemento, ");
					buf.append("pac_endereco, pac_tipologradouroendereco, pac_numeroendereco, pac_email, pac_anomes, pac_idade, con_codigo, ");
					buf.append("med_conselho, med_crm, med_uf, pac_fonecontato, pac_nomecontato, ");
					buf.append("pac_mae, pac_pai, pac_maladireta, pac_codigoapoiado, usr_codigo, pac_senhaweb, ");
					buf.append("usr_codalteracao, pac_datahoraalteracao, pac_datahora, pac_proprietario, pac_pelagem, ");
					buf.append("epc_codigo, rac_codigo, pac_origemapoio) ");
					// There are 51 placeholders, then the two timestamps, then 4 more, for 55
					// binds in total. The setters below must follow the column list exactly, and
					// pac_origemapoio is always true.
					buf.append("values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,");
					buf.append("?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, current_timestamp, current_timestamp, ?,?,?,?, true)");
					PreparedStatement prst = conexao.getPreparedStatement(buf.toString());
					int i = 1;
					prst.setInt(i++, apoiado.getCodigoFilial());
					prst.setLong(i++, codigo);
					prst.setString(i++, pac.getString("bairro"));
					prst.setString(i++, pac.getString("nome"));
					prst.setString(i++, pac.getString("sexo"));
					prst.setDate(i++, pac.getDate("nascimento") != null ? new java.sql.Date(pac.getDate("nascimento").getTime()) : null);
					prst.setBoolean(i++, pac.getBoolean("vip"));
					prst.setString(i++, pac.getString("grupoSangue"));
					prst.setString(i++, pac.getString("fatorRH"));
					prst.setString(i++, pac.getString("fatorDU"));
					prst.setString(i++, pac.getString("cor"));
					// On insert, HTML entities in these two texts are converted to accented
					// characters. The update path binds them as received.
					prst.setString(i++, StringUtil.converteHtmlParaAcentos(pac.getString("observacao"), true));
					prst.setString(i++, StringUtil.converteHtmlParaAcentos(pac.getString("dadosClinicos"), true));
					// An absent weight or height is stored as NULL, not 0.
					if (pac.isNull("peso")) {
						prst.setNull(i++, java.sql.Types.FLOAT);
					} else {
						prst.setFloat(i++, pac.getFloat("peso"));
					}
					if (pac.isNull("altura")) {
						prst.setNull(i++, java.sql.Types.FLOAT);
					} else {
						prst.setFloat(i++, pac.getFloat("altura"));
					}
					prst.setString(i++, pac.getString("matriculaConvenio"));
					prst.setString(i++, pac.getString("titularConvenio"));
					prst.setString(i++, pac.getString("profissao"));
					// When present, smoker and diabetic flags are stored as "S" or "N". When
					// absent, they become NULL.
					if (!pac.isNull("fumante")) {
						prst.setString(i++, pac.getBoolean("fumante") ? "S" : "N");
					} else {
						prst.setNull(i++, java.sql.Types.BOOLEAN);
					}
					if (!pac.isNull("diabetico")) {
						prst.setString(i++, pac.getBoolean("diabetico") ? "S" : "N");
					} else {
						prst.setNull(i++, java.sql.Types.BOOLEAN);
					}
					prst.setString(i++, pac.getString("rg"));
					prst.setString(i++, pac.getString("cpf"));
					prst.setString(i++, pac.getString("estadoCivil"));
					prst.setInt(i++, pac.getInt("numeroFilhos"));
					prst.setDate(i++, pac.getDate("dum") != null ? new java.sql.Date(pac.getDate("dum").getTime()) : null);
					// A value of 0 means no city, so NULL is stored instead of a reference to code
					// 0. Species and breed below follow the same rule.
					if (pac.getInt("cidade") != 0) {
						prst.setInt(i++, pac.getInt("cidade").intValue());
					} else {
						prst.setNull(i++, java.sql.Types.INTEGER);
					}
					prst.setString(i++, pac.getString("fax"));
					prst.setString(i++, pac.getString("celular"));
					prst.setString(i++, pac.getString("foneComercial"));
					prst.setString(i++, pac.getString("fone"));
					prst.setString(i++, pac.getString("cep"));
					prst.setString(i++, pac.getString("complemento"));
					prst.setString(i++, pac.getString("endereco"));
					prst.setString(i++, pac.getString("tipoLogradouro"));
					prst.setString(i++, pac.getString("numeroEndereco"));
					prst.setString(i++, pac.getString("email"));
					prst.setString(i++, pac.getString("tipoIdade"));
					prst.setInt(i++, pac.getInt("idade"));
					prst.setInt(i++, apoiado.getCodigo());
					prst.setString(i++, pac.getString("medicoConselho"));
					prst.setString(i++, pac.getString("medicoCrm"));
					prst.setString(i++, pac.getString("medicoUf"));
					prst.setString(i++, pac.getString("foneContato"));
					prst.setString(i++, pac.getString("nomeContato"));
					prst.setString(i++, pac.getString("mae"));
					prst.setString(i++, pac.getString("pai"));
					prst.setBoolean(i++, pac.getBoolean("malaDireta"));
					if (codigoApoioStr) {
						prst.setString(i++, codigoApoio);
					} else {
						prst.setLong(i++, Long.parseLong(codigoApoio));
					}
					// The same default user is recorded as creator and as last editor.
					prst.setString(i++, ParametrosLocais.getParametro("usuarioPadraoRMI"));
					// A web password is generated only when the patient is created. The update
					// leaves pac_senhaweb untouched.
					prst.setString(i++, Funcoes.gerarSenhaWeb());
					prst.setString(i++, ParametrosLocais.getParametro("usuarioPadraoRMI"));
					prst.setString(i++, pac.getString("proprietario"));
					prst.setString(i++, pac.getString("pelagem"));
					if (pac.getInt("especie") != 0) {
						prst.setInt(i++, pac.getInt("especie").intValue());
					} else {
						prst.setNull(i++, java.sql.Types.INTEGER);
					}
					if (pac.getInt("raca") != 0) {
						prst.setInt(i++, pac.getInt("raca").intValue());
					} else {
						prst.setNull(i++, java.sql.Types.INTEGER);
					}
					prst.execute();
					prst.close();
					// Follow-up steps run only after the row is written. The insert path passes
					// the new key and the raw sequence value with true, while the update path
					// passes the key twice with false.
					Util.gravaAutoCopiaPaciente(filialString, String.valueOf(codigo), String.valueOf(codigoOrigemPaciente), true, st);
					Util.exportaWebPaciente(filialString, String.valueOf(codigo), true, st1);
				} else {
					StringBuilder buf = new StringBuilder();
					buf.append("update paciente set ");
					buf.append("bai_codigo = ?, pac_nome = ?, pac_sexo = ?, pac_datanasc = ?, pac_vip = ?, pac_grpsangue = ?");
					buf.append(", pac_fatorrh = ?, pac_fatordu = ?, pac_cor = ?, pac_observ = ?, pac_dadoclinico = ?");
					buf.append(", pac_peso = ?, pac_altura = ?, pac_matricconv = ?, pac_titularconv = ?, pac_profissao = ?");
					buf.append(", pac_fumante = ?, pac_diabetico = ?, pac_rg = ?, pac_cpf = ?, pac_estcivil = ?, pac_numfilho = ?");
					buf.append(", pac_dum = ?, cid_codigo = ?, pac_fax = ?, pac_celular = ?, pac_fonecomercial = ?");
					buf.append(", pac_fone = ?, pac_cep = ?, pac_complemento = ?, pac_tipologradouroendereco = ?,  pac_endereco = ?, pac_numeroendereco = ?, pac_email = ?, pac_anomes = ?");
					buf.append(", pac_idade = ?, med_conselho = ?, med_crm = ?, med_uf = ?, pac_fonecontato = ?");
					buf.append(", pac_nomecontato = ?, pac_mae = ?, pac_pai = ?, pac_maladireta = ?");
					buf.append(", usr_codalteracao = ?, pac_datahoraalteracao = current_timestamp");
					buf.append(", pac_proprietario = ?, pac_pelagem = ?, epc_codigo = ?, rac_codigo = ?, pac_origemapoio = true");
					// The WHERE values are bound last, after all SET values.
					buf.append(" where fil_codigo = ? and pac_codigo = ? ");
					PreparedStatement prst = conexao.getPreparedStatement(buf.toString());
					int i = 1;
					prst.setString(i++, pac.getString("bairro"));
					prst.setString(i++, pac.getString("nome"));
					prst.setString(i++, pac.getString("sexo"));
					prst.setDate(i++, pac.getDate("nascimento") != null ? new java.sql.Date(pac.getDate("nascimento").getTime()) : null);
					prst.setBoolean(i++, pac.getBoolean("vip"));
					prst.setString(i++, pac.getString("grupoSangue"));
					prst.setString(i++, pac.getString("fatorRH"));
					prst.setString(i++, pac.getString("fatorDU"));
					prst.setString(i++, pac.getString("cor"));
					prst.setString(i++, pac.getString("observacao"));
					prst.setString(i++, pac.getString("dadosClinicos"));
					if (pac.isNull("peso")) {
						prst.setNull(i++, java.sql.Types.FLOAT);
					} else {
						prst.setFloat(i++, pac.getFloat("peso"));
					}
					if (pac.isNull("altura")) {
						prst.setNull(i++, java.sql.Types.FLOAT);
					} else {
						prst.setFloat(i++, pac.getFloat("altura"));
					}
					prst.setString(i++, pac.getString("matriculaConvenio"));
					prst.setString(i++, pac.getString("titularConvenio"));
					prst.setString(i++, pac.getString("profissao"));
					if (!pac.isNull("fumante")) {
						prst.setString(i++, pac.getBoolean("fumante") ? "S" : "N");
					} else {
						prst.setNull(i++, java.sql.Types.BOOLEAN);
					}
					if (!pac.isNull("diabetico")) {
						prst.setString(i++, pac.getBoolean("diabetico") ? "S" : "N");
					} else {
						prst.setNull(i++, java.sql.Types.BOOLEAN);
					}
					prst.setString(i++, pac.getString("rg"));
					prst.setString(i++, pac.getString("cpf"));
					prst.setString(i++, pac.getString("estadoCivil"));
					prst.setInt(i++, pac.getInt("numeroFilhos"));
					prst.setDate(i++, pac.getDate("dum") != null ? new java.sql.Date(pac.getDate("dum").getTime()) : null);
					if (pac.getInt("cidade") != 0) {
						prst.setInt(i++, pac.getInt("cidade").intValue());
					} else {
						prst.setNull(i++, java.sql.Types.INTEGER);
					}
					prst.setString(i++, pac.getString("fax"));
					prst.setString(i++, pac.getString("celular"));
					prst.setString(i++, pac.getString("foneComercial"));
					prst.setString(i++, pac.getString("fone"));
					prst.setString(i++, pac.getString("cep"));
					prst.setString(i++, pac.getString("complemento"));
					// In this statement the street type comes before the address, matching the SET
					// order, which differs from the insert column order.
					prst.setString(i++, pac.getString("tipoLogradouro"));
					prst.setString(i++, pac.getString("endereco"));
					prst.setString(i++, pac.getString("numeroEndereco"));
					prst.setString(i++, pac.getString("email"));
					prst.setString(i++, pac.getString("tipoIdade"));
					prst.setInt(i++, pac.getInt("idade"));
					prst.setString(i++, pac.getString("medicoConselho"));
					prst.setString(i++, pac.getString("medicoCrm"));
					prst.setString(i++, pac.getString("medicoUf"));
					prst.setString(i++, pac.getString("foneContato"));
					prst.setString(i++, pac.getString("nomeContato"));
					prst.setString(i++, pac.getString("mae"));
					prst.setString(i++, pac.getString("pai"));
					prst.setBoolean(i++, pac.getBoolean("malaDireta"));
					// Only the editing user is set here. Creator, apoiado code and web password
					// keep their stored values.
					prst.setString(i++, ParametrosLocais.getParametro("usuarioPadraoRMI"));
					prst.setString(i++, pac.getString("proprietario"));
					prst.setString(i++, pac.getString("pelagem"));
					if (pac.getInt("especie") != 0) {
						prst.setInt(i++, pac.getInt("especie").intValue());
					} else {
						prst.setNull(i++, java.sql.Types.INTEGER);
					}
					if (pac.getInt("raca") != 0) {
						prst.setInt(i++, pac.getInt("raca").intValue());
					} else {
						prst.setNull(i++, java.sql.Types.INTEGER);
					}
					prst.setInt(i++, apoiado.getCodigoFilial());
					prst.setLong(i++, codigo);
					prst.execute();
					prst.close();
					Util.gravaAutoCopiaPaciente(filialString, String.valueOf(codigo), String.valueOf(codigo), false, st);
					Util.exportaWebPaciente(filialString, String.valueOf(codigo), false, st1);
				}
				// The code returned is the server's patient key, not the apoiado's code.
				paramRetorno.setLong("codigo", codigo);
				// This is reached only after the write and both follow-ups succeed. On any
				// exception anulaSQL is attempted, and its own SQLException is swallowed so the
				// original exception propagates.
				conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					conexao.anulaSQL();
				} catch (SQLException e) {
				}
				throw ex;
			} finally {
				conexao.fecharStatement(st);
				conexao.fecharStatement(st1);
			}
		}
		return paramRetorno;
	}

	/**
	 * Returns the requisitions listed by getOperacao for this apoiado. Codes with no matching row,
	 * or whose row is marked excluded, are skipped silently, and an empty list is returned when
	 * none match.
	 */
	public ParametroSet getRequisicoes(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> requisicoes = new ArrayList<ParametroSet>();
		Statement st = conexao.getStatement();
		Statement st2 = conexao.getStatement();

		try {
			StringBuilder buf = new StringBuilder();
			buf.append("select a.req_codigoapoiado, a.req_codigo, a.sit_codigo, a.med_conselho, a.med_crm, ");
			buf.append("a.req_data, a.req_dtfatura, a.req_urgente, a.req_dataentregaprev, a.req_dclinicos, a.req_obs, ");
			buf.append("a.req_totpago, a.req_total, a.med_uf, a.req_horaentregaprev, a.req_horafatura, a.req_hora, ");
			buf.append("a.req_gestante, a.req_dum, a.req_anomes, a.req_idade, a.req_avisarpaciente, ");
			buf.append("a.req_titular, a.req_altura, a.req_peso, ");
			buf.append("a.req_datarequisicao, a.req_neonato ");
			buf.append("from requisicao a ");
			buf.append("where a.fil_codigo = ? and a.req_codigo = ? and a.req_excluida = false");
			// The statement is prepared once and rebound for each code in the loop.
			PreparedStatement prst = conexao.getPreparedStatement(buf.toString());

			String op = getOperacao(st, st2, apoiado, "requisicao", false);

			for (String r : StringUtil.getValores(op, "requisicao")) {
				// A non-numeric code throws NumberFormatException, which triggers anulaSQL for the
				// whole call.
				long codigo = Long.valueOf(StringUtil.getValor(r, "codigo"));

				prst.setInt(1, apoiado.getCodigoFilial());
				prst.setLong(2, codigo);
				ResultSet rs = conexao.executeQuery(prst);
				if (rs.next()) {
					ParametroSet req = new ParametroSet();
					// "codigoServidor" carries the server key, while "codigo" carries the
					// apoiado's own requisition code.
					req.setLong("codigoServidor", rs.getLong("req_codigo"));
					req.setString("codigo", rs.getString("req_codigoapoiado"));
					req.setInt("situacao", rs.getInt("sit_codigo"));
					req.setString("medicoConselho", rs.getString("med_conselho"));
					req.setString("medicoCrm", rs.getString("med_crm"));
					req.setString("medicoUf", rs.getString("med_uf"));
					req.setDate("data", rs.getDate("req_data"));
					req.setDate("dataFatura", rs.getDate("req_dtfatura"));
					req.setBoolean("urgente", rs.getBoolean("req_urgente"));
					req.setDate("dataEntregaPrevista", rs.getDate("req_dataentregaprev"));
					req.setString("dadosClinicos", rs.getString("req_dclinicos"));
					req.setString("observacao", rs.getString("req_obs"));
					// ResultSet.getFloat returns 0 for SQL NULL, so missing totals, height or
					// weight come back as 0.
					req.setFloat("totalPago", rs.getFloat("req_totpago"));
					req.setFloat("total", rs.getFloat("req_total"));
					req.setString("horaEntregaPrevista", Funcoes.formataData("HH:MM", rs.getTime("req_horaentregaprev")));
					req.setString("horaFatura", Funcoes.formataData("HH:MM", rs.getTime("req_horafatura")));
					req.setString("hora", Funcoes.formataData("HH:MM", rs.getTime("req_hora")));
					req.setBoolean("gestante", rs.getBoolean("req_gestante"));
					req.setDate("dum", rs.getDate("req_dum"));
					req.setString("tipoIdade", rs.getString("req_anomes"));
					req.setInt("idade", rs.getInt("req_idade"));
					req.setBoolean("avisarPaciente", rs.getBoolean("req_avisarpaciente"));
					req.setString("titular", rs.getString("req_titular"));
					req.setFloat("altura", rs.getFloat("req_altura"));
					req.setFloat("peso", rs.getFloat("req_peso"));
					req.setDate("dataRequisicao", rs.getDate("req_datarequisicao"));
					req.setBoolean("neoNatal", rs.getBoolean("req_neonato"));
					requisicoes.add(req);
				}
			}
			paramRetorno.setListParam("requisicoes", requisicoes);
			// The connection work is confirmed even though this method only reads here, and any
			// failure above leads to anulaSQL instead.
			conexao.arquivaSQL();
		} catch (Exception ex) {
			try {
				conexao.anulaSQL();
			} catch (Exception e) {
			}
			throw ex;
		} finally {
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
		}
		return paramRetorno;
	}
}
